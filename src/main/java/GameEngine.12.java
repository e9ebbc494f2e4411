/*
 * Loads and caches game data from packed resources and keeps shared static state for the game
 * loop, a list menu and unit highlighting. A resource flag is an int whose bit fields pick either
 * a plain file, named from the low 15 bits plus an extension, or an entry inside an aggregate
 * file. openStream resolves flags; readResource, readString, loadKeySet and loadResources build on
 * it, and loadAggregateToc keeps one aggregate stream open and reads forward through it.
 * loadIndexTable must run before flags that redirect through intsB or use the current group.
 * initData reads the sprite tables once, then loadArchetype and dumpArchetype load and release
 * per-archetype data on demand, while the apply methods switch units to state 1 by mask tests.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public class GameEngine implements Saveable {
	public static boolean running;

	public static int screenMode;

	public static int screenState;

	public static Controller controller;

	public static boolean needsRepaint;

	public static int tickCount;

	public static boolean active;

	public static int elapsedTime;

	public static int keyCode;

	public static boolean keyHeld;

	public static int viewX;

	public static int viewY;

	static boolean soundEnabled = true;

	public static boolean vibrationEnabled = false;

	public static int scrollX;

	public static int scrollY;

	public static int[] rowValues;

	public static int[] columnValues;

	public static int rowCount;

	public static int columnCount;

	public static int aiAttacksLeft;

	public static int cardIndexC;

	public static int continentsOwned;

	public static Sprite cursorSprite;

	public static int menuCursor = 0;

	public static int originY;

	/**
	 * Added to 2 to size the array dispatchCommand copies: group 0 gets 6 slots, since it writes
	 * up to result[5], and group 1 gets 2.
	 */
	public static final int[] bitShifts = { 4, 0 };
	
	/**
	 * Aggregate file stream left open between openStream calls, so consecutive entries are reached
	 * by skipping forward instead of reopening; loadAggregateToc closes and replaces it.
	 */
	public static DataInputStream ds2;
	
	public static String[] menuLabels;

	public static String[] menuValues;

	public static int[] intsA;

	public static int[] intsB;
	
	/**
	 * openStream resets bufferIndex to -1 on every call, and readString returns flag text instead
	 * of reading while isBufferFull is set.
	 */
	public static int bufferIndex;
	public static boolean isBufferFull;
	/**
	 * bufferSize counts entries loadResources has finished out of bufferLimit, and that loop waits
	 * while isBufferDirty is set.
	 */
	public static int bufferSize;
	public static int bufferLimit;
	public static boolean isBufferDirty;
	/**
	 * State of the open aggregate: bufferStart is its id, bufferEnd counts bytes already consumed
	 * from ds2, bufferOffsets holds each entry's tagged flag and bufferLengths each entry's start
	 * offset plus one trailing end offset.
	 */
	public static int bufferStart;
	public static int bufferEnd;
	public static int[] bufferOffsets;
	public static int[] bufferLengths;
	
	/**
	 * Bytes of the last aggregate entry opened by openStream, or null after a plain-file open;
	 * readResource returns these without reading again.
	 */
	public static byte[] dataBytes;
	
	/**
	 * Index into menuLabels and intsA chosen by selectGroup; an aggregate flag with type byte 255
	 * takes its aggregate id from intsA[intCount].
	 */
	public static int intCount;
	
	static short[] shortsA;
	
	static byte[][] bytesA;
	
	static short[] shortsB;
	
	static byte[] bytesB;
	
	static Sprite[] objectsA;
	
	static short[] shortsC;
	
	static byte[] bytesC;
	
	static int[] intsC;
	
	static short[] shortsD;

	static short[] shortsE;
	
	static short[] shortsF;
	
	static short[][] shortsGrid;
	
	static short[][] shortsGrid2;

	static boolean[] flagsA;
	
	static short[] shortsG;

	static byte[][] bytesGrid;

	static short[][][] shortsCube;

	static int[][][] intsCube;
	
	static short[] shortsH;

	static byte[][] bytesGrid2;
	
	static short[][][] shortsCube2;
	
	static int[][][] intsCube2;

	static short[] shortsI;

	static short[][] shortsGrid3;
	
	static short[][][] shortsCube3;
	
	static int[][][] intsCube3;

	static byte[] bytesD;
	
	static boolean[][] flagsGrid;
	
	static byte[][][] bytesCube;
	
	static byte[][] bytesGrid3;
	
	/**
	 * Maps each list row to a stored item value; dispatchCommand searches it to restore a position
	 * and reads it at selectedRow to save one.
	 */
	public static int[] itemIndices;
	
	public static int selectedRow;

	
	/**
	 * Ors bitMasks[i] into the result for every true flag, so flag i maps to bit bitMasks[i]; an
	 * empty array gives 0.
	 */
	public static int toMask(boolean[] flags) {
		int length = flags.length;
		
		int mask = 0;
		
		for (int i = 0; i < length; i++) {
			int bit = bitMasks[i];

			if (flags[i]) {
				mask |= bit;
			}
		}
		
		return mask;
	}

	public static int maxIndex(int value) {
		return power(2, value) - 1;
	}

	/**
	 * Handles list-menu commands by number: 0 builds the list for group 0 and restores its scroll
	 * position, 1 stores and applies the bounds array, 2 draws the overlay, 3 saves the selected
	 * row's item back. result carries state between calls and is returned; only command 0 replaces
	 * it.
	 */
	public static Object[] dispatchCommand(int group, int command, Object[] args, Object[] result) {
		switch (command) {
			case 0:
				// Copies args into a fresh array sized 2 plus bitShifts[group]: 6 slots for group
				// 0, 2 for group 1.
				result = copyArray(args, 2 + bitShifts[group], 2);
				
				if (group == 0) {
					result[5] = args[2];
					
					int[] intArray = (int[]) result[1];
					
					String[] titleStrings = null;
					
					String[] titleInts = null;
					
					// A negative third entry takes the titles from dispatchCommand2, otherwise
					// from emptyArrays; when the second array is null, startList gets null for
					// both extra arguments.
					if (intArray[2] < 0) {
						titleStrings = (String[]) dispatchCommand2(0, 0, null, result);
						
						titleInts = (String[]) dispatchCommand2(0, 1, null, result);
					} else {
						titleStrings = (String[]) emptyArrays(0, 0, null, result);
						
						titleInts = (String[]) emptyArrays(0, 1, null, result);
					}

					result[3] = titleStrings;
					
					result[4] = titleInts;
					
					startList(titleStrings, intArray[1], titleInts == null ? null : titleInts[0], titleInts == null ? null : titleInts[1]);
					
					int index = 0;
					
					// find the list position of the stored item
					for (; (index < itemIndices.length) && ((intArray[3]) != itemIndices[index]); index++) {
	
					}
					
					// If no row matches intArray[3], index ends at itemIndices.length and that is
					// the value scrollTo receives.
					scrollTo(index);
				}
	
				break;
	
			case 2:
				switch (group) {
					case 0:
						drawOverlay((Graphics) args[0]);
	
						break;
	
					default:
						break;
				}
	
				break;
	
			case 3: {
				int index = ((int[]) args[0])[0];

				switch (group) {
					case 0:
						int[] intArray = (int[]) result[1];

						// Writes the item under the current row into the same int array command 0
						// reads, so the next command 0 scrolls back to it.
						intArray[3] = itemIndices[selectedRow];

						break;

					default:
						break;
				}
				
				break;
			}
	
			case 1:
				switch (group) {
					case 0:
						// The bounds array is kept in result[2] when a result exists, then its
						// first five entries are applied.
						if (result != null) {
							result[2] = args[0];
						}
	
						int[] intArray = (int[]) args[0];
	
						setBoundsFrom(intArray[0], intArray[1], intArray[2], intArray[3], intArray[4]);
	
						break;
	
					default:
						break;
				}
	
				break;
	
			default:
				break;
		}

		return result;
	}
	
	/**
	 * Exchanges payloadB with the bytes of payloadA starting at offset 41, in place; payloadA must
	 * hold at least 41 plus payloadB.length bytes, and a second call restores both arrays.
	 */
	public static void swapPayloads(byte[] payloadA, byte[] payloadB) {
		for (int i = 0; i < payloadB.length; i++) {
			byte temp = payloadA[41 + i];
			payloadA[41 + i] = payloadB[i];
			payloadB[i] = temp;
		}
	}
	
	/**
	 * Returns a copy of address whose bytes from offset 41 are overwritten by payload; the result
	 * keeps address's length, so a 64-byte address takes a payload of at most 23 bytes.
	 */
	public static byte[] concatPayload(byte[] address, byte[] payload) {
		byte[] data = new byte[address.length];
		
		System.arraycopy(address, 0, data, 0, address.length);
		
		System.arraycopy(payload, 0, data, 41, payload.length);
		
		return data;
	}
	/**
	 * Puts every unit back to state 0, then cancels the pending action; the apply methods call
	 * this instead of filtering while active is set.
	 */
	public static final void resetAllEntries(GameState gameState) {
		Object entry = null;
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			gameState.units.items[i].switchState(0);
		}
		
		cancelAction();
	}
	
	/**
	 * Switches each unit for which testMask returns 0 to state 1. Units that pass are left as they
	 * are, so state 1 accumulates across calls until resetAllEntries runs; while active is set the
	 * shared instance is reset instead and gameState is ignored.
	 */
	public static final void applyMask(GameState gameState, int mask) {
		if (active) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}
		
		Object entry = null;
		
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.items[i];
			
			if (ArmyCalculator.testMask(unit, mask) == 0) {
				unit.switchState(1);
			}
		}
	}
	
	/**
	 * Same as applyMask but considers only units whose colorIndex equals type.
	 */
	public static void applyTypedMask(byte type, GameState gameState, int mask) {
		if (active) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.items[i];
			
			if (unit.colorIndex == type && (ArmyCalculator.testMask(unit, mask) == 0)) {
				unit.switchState(1);
			}
		}
	}
	
	/**
	 * Same filter using testMaskInverse.
	 */
	public static final void applyMaskInverse(GameState gameState, int mask) {
		if (active) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.items[i];
			
			if (ArmyCalculator.testMaskInverse(unit, mask) == 0) {
				unit.switchState(1);
			}
		}
	}
	
	/**
	 * Tests each peer of unit against unit and the mask with testLink and switches failing peers
	 * to state 1; unit itself is not changed.
	 */
	public static final void applyChildMask(Soldier unit, int mask) {
		if (active) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		
		int length = unit.peers.length;
		
		for (int i = 0; i < length; i++) {
			Soldier link = unit.peers[i];
			
			if (ArmyCalculator.testLink(unit, link, mask) == 0) {
				link.switchState(1);
			}
		}
	}
	
	/**
	 * Filters with testState and a state value instead of a mask.
	 */
	public static final void applyStateMask(GameState gameState, int state) {
		if (active) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		int count = gameState.units.size();

		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.items[i];

			if (ArmyCalculator.testState(unit, state) == 0) {
				unit.switchState(1);
			}
		}
	}

	/**
	 * Peer variant using testLinkInverse.
	 */
	public static final void applyChildMaskInverse(Soldier unit, int mask) {
		if (active) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;

		int count = unit.peers.length;
		
		for (int i = 0; i < count; i++) {
			Soldier link = unit.peers[i];
			
			if (ArmyCalculator.testLinkInverse(unit, link, mask) == 0) {
				link.switchState(1);
			}
		}
	}

	/**
	 * Reads an int count and that many ints into intsB, then an unsigned byte count of menu
	 * entries, each a UTF label, a UTF value and an int into menuLabels, menuValues and intsA. A
	 * read failure goes to logError and leaves the arrays partly filled.
	 */
	public static void loadIndexTable() {
		try {
			DataInputStream toc = openStream(538706181);

			intsB = new int[toc.readInt()];

			for (int i = 0; i < intsB.length; i++) {
				intsB[i] = toc.readInt();
			}

			int menuEntryCount = toc.readUnsignedByte();

			menuLabels = new String[menuEntryCount];

			menuValues = new String[menuEntryCount];
			
			intsA = new int[menuEntryCount];

			for (int i = 0; i < menuEntryCount; i++) {
				menuLabels[i] = toc.readUTF();

				menuValues[i] = toc.readUTF();

				intsA[i] = toc.readInt();
			}

			closeStream(toc);
		} catch (IOException e) {
			logError(e, "Cannot read INIT_DATA", 538706181);
		}
	}

	/**
	 * Stores the index of the first label equal to group; "multi" gives -1 without touching
	 * menuLabels, and an unknown name leaves 0.
	 */
	public static void selectGroup(String group) {
		intCount = 0;

		if ("multi".equals(group)) {
			intCount = -1;
		} else {
			for (int i = 0; i < menuLabels.length; i++) {
				if (menuLabels[i].equals(group)) {
					intCount = i;

					return;
				}
			}
		}
	}

	/**
	 * Resolves flag and returns the whole resource as bytes, or null when the stream is missing or
	 * reading fails.
	 */
	public static byte[] readResource(int flag) {
		// Flags with this value in bits 24 to 28 redirect: their low 15 bits index intsB, whose
		// entry is used as the real flag.
		if ((flag & 0x1f000000) == 100663296) {
			flag = intsB[flag & 0x7fff];
		}

		byte[] data = null;

		if (data == null) {
			DataInputStream resource = openStream(flag);

			if (resource != null) {
				try {
					// openStream fills dataBytes only for aggregate entries, which are already in
					// memory, so the wrapper stream is closed and those bytes returned as they
					// are.
					if (dataBytes != null) {
						data = dataBytes;

						closeStream(resource);
					} else if (bufferIndex >= 0) {
						data = readBytes(resource, bufferIndex);
					} else {
						// Plain files of unknown size are copied in tempBytes-sized chunks until
						// read returns -1.
						ByteArrayOutputStream out = new ByteArrayOutputStream();

						int read;

						while ((read = resource.read(tempBytes)) != -1) {
							out.write(tempBytes, 0, read);
						}

						data = out.toByteArray();

						out.close();

						closeStream(resource);
					}
				} catch (IOException e) {
					logError(e, "Cannot get resource", flag);
				}
			}
		}

		return data;
	}

	/**
	 * Shared 128-byte chunk buffer for readResource.
	 */
	private static byte[] tempBytes = new byte[128];

	/**
	 * Returns a stream for flag, or null when a plain file is missing or an IOException occurs.
	 * Clears dataBytes and bufferIndex first, so callers can tell afterwards which path served the
	 * request.
	 */
	public static DataInputStream openStream(int flag) {
		if ((flag & 0x1f000000) == 100663296) {
			flag = intsB[flag & 0x7fff];
		}

		bufferIndex = -1;

		dataBytes = null;

		try {
			// entry stored inside an aggregate file
			if ((flag & 0x20000000) != 0) {
				// Bits 16 to 23 name the aggregate and the low 15 bits the entry id; type 255
				// takes the aggregate from the group picked by selectGroup.
				int type = (flag & 0xff0000) >>> 0x10;

				int id = flag & 0x7fff;

				if (type == 255) {
					type = intsA[intCount] & 0x7fff;
				}

				if (type != bufferStart) {
					loadAggregateToc(type);
				}

				int index;

				// Linear search for the entry whose low 15 bits equal id; its position indexes
				// bufferLengths.
				for (index = 0; (index < bufferOffsets.length) && ((bufferOffsets[index] & 0x7fff) != id); index++) {

				}

				// bufferLengths holds start offsets followed by one end offset, so an entry's
				// length is the next start minus its own; with {20, 30, 45}, entry 1 starts at 30
				// and is 15 bytes long.
				int dataOffset = bufferLengths[index];

				int dataLength = bufferLengths[index + 1] - dataOffset;

				// the aggregate stream only moves forward, so reopen it to go back
				if (dataOffset < bufferEnd) {
					loadAggregateToc(type);
				}

				// bufferEnd is the read position of ds2, so only the gap is skipped: at 40, an
				// entry at 50 of length 15 skips 10, reads 15 and leaves the position at 65. skip
				// may return fewer bytes than asked, hence the loop.
				int skip = dataOffset - bufferEnd;

				if (skip > 0) {
					long remaining = skip;

					do {
						remaining -= ds2.skip(remaining);
					} while (remaining > 0);
				}

				// An empty entry becomes a single zero byte, which readString turns into an empty
				// string.
				if (dataLength == 0) {
					dataBytes = new byte[1];
				} else {
					dataBytes = readBytes(ds2, dataLength);
				}

				DataInputStream context = new DataInputStream(new ByteArrayInputStream(dataBytes));

				bufferEnd += skip + dataLength;

				return context;
			}

			// Plain files sit at the class-path root, named by the low 15 bits in lowercase hex,
			// so low bits 0x1a3 give "/1a3" plus an extension chosen by bits 24 to 28, ".glu" when
			// no case matches.
			String path = new StringBuffer().append("/").append(Integer.toHexString(flag & 0x7fff)).toString();

			String extension = ".glu";
			
			switch (flag & 0x1f000000) {
				case 167772160:
					extension = ".mp3";

					break;

				case 184549376:
					extension = ".mid";

					break;

				case 201326592:
					extension = ".mmf";

					break;

				case 218103808:
					extension = ".wav";

					break;

				case 234881024:
					extension = ".qcp";

					break;

				case 251658240:
					extension = ".ott";

					break;
			}

			String path2 = new StringBuffer().append(path).append(extension).toString();

			// getResourceAsStream on String's class resolves the absolute path on the class path
			// and returns null when the file is absent.
			InputStream resource = path2.getClass().getResourceAsStream(path2);

			if (resource == null) {
				return null;
			}

			DataInputStream context = new DataInputStream(resource);

			return context;
		} catch (IOException e) {
			return null;
		}
	}

	public static void closeStream(DataInputStream context) throws IOException {
		context.close();
	}

	/**
	 * Closes any previous aggregate stream, opens aggregate id as a plain file and reads its
	 * table, leaving ds2 just past it. Layout: unsigned short flags (bit 15 means consecutive ids
	 * from a stored start, bit 14 means int offsets), unsigned short entry count, optional start
	 * id, per entry an optional id and an offset, then a final int end offset.
	 */
	public static void loadAggregateToc(int id) {
		try {
			if (ds2 != null) {
				ds2.close();
			}

			bufferStart = id & 0x7fff;

			ds2 = openStream(bufferStart);

			int entriesFlag = ds2.readUnsignedShort();

			boolean imply = (entriesFlag & 0x8000) != 0;

			boolean is4Bytes = (entriesFlag & 0x4000) != 0;

			int numEntries = ds2.readUnsignedShort();

			bufferOffsets = new int[numEntries];

			bufferLengths = new int[numEntries + 1];

			// Counts header bytes as they are read so bufferEnd matches the stream position: 4 for
			// the two shorts, 2 per short offset, 4 for the final int, 2 more per offset when they
			// are ints, and 2 per id or start read. Three explicit ids with short offsets give
			// 4+6+4+6 = 20.
			bufferEnd = 4 + (2 * numEntries) + 4;

			if (is4Bytes) {
				bufferEnd += 2 * numEntries;
			}

			int start = 0;

			if (imply) {
				start = ds2.readUnsignedShort();
				bufferEnd += 2;
			}

			for (int i = 0; i < numEntries; i++) {
				if (imply) {
					bufferOffsets[i] = start + i;
				} else {
					bufferOffsets[i] = ds2.readUnsignedShort();
					bufferEnd += 2;
				}

				// Tags each id with the aggregate bit and this aggregate's number from bit 16 up,
				// making it a flag openStream routes back to this entry.
				bufferOffsets[i] |= (bufferStart << 16) | 0x20000000;

				bufferLengths[i] = is4Bytes ? ds2.readInt() : ds2.readUnsignedShort();
			}

			bufferLengths[numEntries] = ds2.readInt();
		} catch (IOException e) {
			logError(e, "Aggregate TOC seems corrupt", id);
		}
	}

	/**
	 * Returns the resource decoded as UTF-8, or null for flags 0 and 32767 or when reading fails.
	 * While isBufferFull is set, aggregate flags with type byte 255 are not read and come back as
	 * the flag's own decimal text.
	 */
	public static String readString(int flag) {
		if ((isBufferFull) && ((flag & 0x20000000) != 0) && ((flag & 0xff0000) >> 16) == 255) {
			return String.valueOf(flag);
		}

		if ((flag == 0) || (flag == 32767)) {
			return null;
		}

		try {
			String str = null;

			byte[] data = null;

			if (data == null) {
				data = readResource(flag);
			}

			if ((data.length == 1) && (data[0] == 0)) {
				str = "";
			} else {
				str = new String(data, "UTF-8");
			}

			return str;
		} catch (Exception e) {
			logError(e, "Cannot read String", flag);
		}

		return null;
	}

	/**
	 * Turns flag into a list of flags by bits 24 to 28: one value is a stream holding an int
	 * array, another an aggregate whose tagged entry flags become the list, and anything else,
	 * including a failed array read, yields a one-element array holding flag.
	 */
	public static int[] loadKeySet(int flag) {
		int[] table;

		if ((flag & 0x1f000000) == 83886080) {

			try {
				DataInputStream context = openStream(flag);

				table = readIntArray(context);

				closeStream(context);

				return table;
			} catch (Exception e) {
				logError(e, "Cannot load keyset", flag);
			}
		}

		if ((flag & 0x1f000000) == 134217728) {
			// Returns the array loadAggregateToc just built; a later table load allocates a new
			// one, so the caller's array is not altered by it.
			loadAggregateToc(flag);

			return bufferOffsets;
		}

		table = new int[1];

		table[0] = flag;

		return table;
	}

	/**
	 * Reads each flag's bytes in order, keeping a null slot for any that fail, and polls every 100
	 * ms while isBufferDirty is set before each read.
	 */
	public static byte[][] loadResources(int[] flags) {
		byte[][] result = new byte[flags.length][];

		bufferLimit = flags.length;

		bufferSize = 0;

		for (; bufferSize < flags.length; bufferSize++) {
			while (isBufferDirty) {
				sleepMillis(100L);
			}

			result[bufferSize] = readResource(flags[bufferSize]);

			// Yields after entries 0, 5, 10 and so on to let other threads run during long loads.
			if (bufferSize % 5 == 0) {
				Thread.yield();
			}
		}

		return result;
	}

	public static void prefetch(int[] flags) {
		return;
	}

	public static void markLoading(int flag) {
		return;
	}

	private static void logError(Exception e, String message, int flag) {
		return;
	}

	/**
	 * flagsA is allocated only near the end of initData, so an init that failed before that point
	 * is retried on the next call.
	 */
	public static boolean isLoaded() {
		return flagsA != null;
	}

	/**
	 * Reads fixed-size tables from one stream in file order: 46 length-prefixed palettes, 17 pack
	 * shorts, 1333 short-and-byte tint records, 1540 short-and-byte image sprite records, 22 rect
	 * records of an int and two shorts, then 20 spritemaps each a short count and that many short
	 * pairs. Only the outer per-archetype arrays are created here; loadArchetype fills them.
	 */
	public static void initData() {
		if (isLoaded()) {
			return;
		}

		try {
			logDebug("init() begin");

			logMessage2("init() acquiring data input stream");

			DataInputStream context = openStream(50332303);

			markLoading(50332303);

			logMessage2("init() reading palettes");

			logMessage2("init() paletteCount == 46");

			bytesA = new byte[46][];

			for (int i = 0; i < 46; i++) {
				bytesA[i] = new byte[context.readShort()];

				context.read(bytesA[i]);
			}

			logMessage2("init() reading pack info");

			logMessage2("init() packCount == 17");

			shortsA = new short[17];

			for (int i = 0; i < 17; i++) {
				shortsA[i] = context.readShort();
			}

			logMessage2("init() reading spriteimage info");

			logMessage2("init() imageCount == 448");

			logMessage2("init() reading tints");

			logMessage2("init() tintCount == 1333");

			shortsB = new short[1333];

			bytesB = new byte[1333];

			objectsA = new Sprite[1333];

			for (int i = 0; i < 1333; i++) {
				shortsB[i] = context.readShort();

				bytesB[i] = context.readByte();
			}

			logMessage2("init() reading imagesprites");

			logMessage2("init() imagespriteCount == 1540");

			shortsC = new short[1540];

			bytesC = new byte[1540];

			for (int i = 0; i < 1540; i++) {
				shortsC[i] = context.readShort();

				bytesC[i] = context.readByte();
			}

			logMessage2("init() reading rectsprites");

			logMessage2("init() rectspriteCount == 22");

			intsC = new int[22];

			shortsD = new short[22];

			shortsE = new short[22];

			for (int i = 0; i < 22; i++) {
				intsC[i] = context.readInt();

				shortsD[i] = context.readShort();

				shortsE[i] = context.readShort();
			}

			// Sprite indices run 0 to 1561: the first 1540 are image sprites and the 22 after them
			// rect sprites, the split isImageSprite and spritePosition rely on.
			logMessage2("init() spriteCount == 1562");

			logMessage2("init() reading spritemaps");

			logMessage2("init() spritemapCount == 20");

			shortsF = new short[20];

			shortsGrid = new short[20][];

			shortsGrid2 = new short[20][];

			for (short k = 0; k < 20; k++) {
				short sc = context.readShort();

				shortsF[k] = sc;

				shortsGrid[k] = new short[sc];

				shortsGrid2[k] = new short[sc];

				for (int j = 0; j < sc; j++) {
					shortsGrid[k][j] = context.readShort();

					shortsGrid2[k][j] = context.readShort();
				}
			}

			logMessage2("init() loading archetypes shell");

			logMessage2("init() archetypeCount == 23");

			flagsA = new boolean[23];

			shortsG = new short[23];

			bytesGrid = new byte[23][];

			shortsCube = new short[23][][];

			intsCube = new int[23][][];

			shortsH = new short[23];

			bytesGrid2 = new byte[23][];

			shortsCube2 = new short[23][][];

			intsCube2 = new int[23][][];

			shortsI = new short[23];

			shortsGrid3 = new short[23][];

			shortsCube3 = new short[23][][];

			intsCube3 = new int[23][][];

			bytesD = new byte[23];

			flagsGrid = new boolean[23][];

			bytesCube = new byte[23][][];

			bytesGrid3 = new byte[23][];

			logMessage2("init() closing data input stream");
			
			context.close();

			logInfo("init() return");
		} catch (Exception e) {
			reportError(e, "in SG_Home.init()");
		}
	}

	/**
	 * Returns the character's flagsGrid entry when its archetype is loaded after prepareArchetype,
	 * calling tickPlayer first, and false otherwise.
	 */
	public static boolean hasCharacterFlag(int archetypeIndex, int characterIndex) {
		prepareArchetype(archetypeIndex);

		if (flagsA[archetypeIndex]) {
			tickPlayer(archetypeIndex, characterIndex);
			
			return flagsGrid[archetypeIndex][characterIndex];
		}

		return false;
	}

	/**
	 * loadArchetype runs first because it allocates flagsGrid and the other per-character arrays
	 * for this archetype.
	 */
	public static void loadCharacter3(int archetypeIndex, int characterIndex) {
		clearCaches();

		logDebug("loadArchetypeCharacter() begin");

		logTrace("loadArchetypeCharacter() loading (if necessary) archetype,character", archetypeIndex, characterIndex);

		loadArchetype(archetypeIndex);
		
		loadCharacter2(archetypeIndex, characterIndex);

		logInfo("loadArchetypeCharacter() return");
	}

	/**
	 * Does nothing unless the archetype is loaded; when dumpCharacter2 returns true, the archetype
	 * is dumped too once no entry of its flagsGrid row is still true.
	 */
	public static void dumpCharacter3(int archetypeIndex, int characterIndex) {
		clearCaches();

		logDebug("dumpArchetypeCharacter() begin");

		logTrace("dumpArchetypeCharacter() dumping (if necessary) archetype,character", archetypeIndex, characterIndex);

		if (flagsA[archetypeIndex]) {
			if (dumpCharacter2(archetypeIndex, characterIndex)) {
				boolean empty = true;

				// the archetype is dumped only when none of its characters is still loaded
				for (int i = 0; i < bytesD[archetypeIndex]; i++) {
					if (flagsGrid[archetypeIndex][i]) {
						empty = false;

						break;
					}
				}

				if (empty) {
					dumpArchetype(archetypeIndex);
				} else {
					logNamed("dumpArchetypeCharacter() leaving intact enclosing archetype", archetypeIndex, "");
				}
			}
		}

		logInfo("dumpArchetypeCharacter() return");
	}

	/**
	 * Drops all 1540 image slots before releasing every archetype, so no sprite image stays
	 * referenced.
	 */
	public static void dumpAllArchetypes() {
		clearCaches();

		logDebug("dumpAllArchetypeCharacters() begin");

		logMessage2("dumpAllArchetypeCharacters() losing image references");

		for (int i = 0; i < 1540; i++) {
			setSlotImage(i, (Sprite) null);
		}

		logMessage2("dumpAllArchetypeCharacters() dumping archetypes");

		for (int i = 0; i < 23; i++) {
			dumpArchetype(i);
		}

		logInfo("dumpAllArchetypeCharacters() return");
	}

	// packs the sprite's two dimensions into one int (first << 16 | second)
	static int spritePosition(int spriteIndex) {
		int x;
		int y;

		if (isImageSprite(spriteIndex)) {
			Sprite image = getSlotImage(spriteIndex, false);

			// When bit value 4 of the slot flag is set, width and height swap: a 20 by 10 image
			// packs as (20 << 16) | 10 = 1310730, or (10 << 16) | 20 = 655380 with the bit set.
			if ((getSlotFlag(spriteIndex) & 4) == 0) {
				x = image.getWidth();
				y = image.getHeight();
			} else {
				x = image.getHeight();
				y = image.getWidth();
			}
		} else {
			// Rect sprites follow the image sprites, so index 1540 reads the first rect record.
			int index = spriteIndex - 1540;
			
			x = shortsD[index];
			y = shortsE[index];
		}

		return (x << 16 | y);
	}
	static boolean isImageSprite(int spriteIndex) {
		return spriteIndex < 1540;
	}

	static boolean isRectSprite(int spriteIndex) {
		return spriteIndex >= 1540;
	}

	/**
	 * A rect sprite whose int record is -1 counts as empty.
	 */
	static boolean isEmptyRectSprite(int spriteIndex) {
		return isRectSprite(spriteIndex) && (intsC[spriteIndex - 1540] == -1);
	}

	/**
	 * Reads an archetype from flag 50332304 plus its index, once; the loaded flag is set before
	 * reading, so a second call only logs. Layers and frames list sprite shorts with two shorts
	 * packed into one int, animations list frame shorts with a scaled value, and characters each
	 * carry a bit set and a byte.
	 */
	private static void loadArchetype(int archetypeIndex) {
		try {
			if (!flagsA[archetypeIndex]) {
				flagsA[archetypeIndex] = true;

				logMessage2("loadArchetype() acquiring data input stream");

				DataInputStream context = openStream(50332304 + archetypeIndex);

				markLoading(50332304 + archetypeIndex);

				logNamed("loadArchetype() loading archetype", archetypeIndex, "");

				logMessage2("loadArchetype() reading layers");
				
				short numLayers = context.readShort();

				shortsG[archetypeIndex] = numLayers;

				bytesGrid[archetypeIndex] = new byte[numLayers];

				shortsCube[archetypeIndex] = new short[numLayers][];

				intsCube[archetypeIndex] = new int[numLayers][];

				for (int i = 0; i < numLayers; i++) {
					byte numSprites = context.readByte();

					bytesGrid[archetypeIndex][i] = numSprites;

					shortsCube[archetypeIndex][i] = new short[numSprites];

					intsCube[archetypeIndex][i] = new int[numSprites];

					for (int j = 0; j < numSprites; j++) {
						shortsCube[archetypeIndex][i][j] = context.readShort();

						// The second short is masked to 16 bits so a negative value cannot spill
						// into the high half: shorts 3 and -1 pack to (3 << 16) | 0xffff = 262143.
						intsCube[archetypeIndex][i][j] = ((context.readShort()) << 0x10) | ((0xffff) & (context.readShort()));
					}
				}

				logMessage2("loadArchetype() reading frames");
				
				short numFrames = context.readShort();

				shortsH[archetypeIndex] = numFrames;

				bytesGrid2[archetypeIndex] = new byte[numFrames];

				shortsCube2[archetypeIndex] = new short[numFrames][];

				intsCube2[archetypeIndex] = new int[numFrames][];

				for (int i = 0; i < numFrames; i++) {
					byte listCount = context.readByte();

					bytesGrid2[archetypeIndex][i] = listCount;

					shortsCube2[archetypeIndex][i] = new short[listCount];

					intsCube2[archetypeIndex][i] = new int[listCount];

					for (int j = 0; j < listCount; j++) {
						shortsCube2[archetypeIndex][i][j] = context.readShort();

						intsCube2[archetypeIndex][i][j] = ((context.readShort()) << 0x10) | ((0xffff) & (context.readShort()));
					}
				}

				logMessage2("loadArchetype() reading animations");

				short numAnims = context.readShort();

				shortsI[archetypeIndex] = numAnims;

				shortsGrid3[archetypeIndex] = new short[numAnims];

				shortsCube3[archetypeIndex] = new short[numAnims][];

				intsCube3[archetypeIndex] = new int[numAnims][];

				for (int i = 0; i < numAnims; i++) {
					byte numFrames2 = context.readByte();

					shortsGrid3[archetypeIndex][i] = (short) numFrames2;

					shortsCube3[archetypeIndex][i] = new short[numFrames2];

					intsCube3[archetypeIndex][i] = new int[numFrames2];

					for (int j = 0; j < numFrames2; j++) {
						shortsCube3[archetypeIndex][i][j] = context.readShort();

						// Keeps ten times the file value, so 5 is stored as 50.
						intsCube3[archetypeIndex][i][j] = context.readShort() * 0xa;
					}
				}

				logMessage2("loadArchetype() reading characters");
				
				byte numChars = context.readByte();

				bytesD[archetypeIndex] = numChars;

				// flagsGrid starts all false; hasCharacterFlag and dumpCharacter3 read it.
				flagsGrid[archetypeIndex] = new boolean[numChars];

				bytesCube[archetypeIndex] = new byte[numChars][];

				bytesGrid3[archetypeIndex] = new byte[numChars];

				for (int i = 0; i < numChars; i++) {
					bytesCube[archetypeIndex][i] = readBitSet(context);

					bytesGrid3[archetypeIndex][i] = context.readByte();
				}

				logMessage2("loadArchetype() closing data input stream");
				
				context.close();
			} else {
				logValue("loadArchetype() no need to load - already loaded is archetype", archetypeIndex);
			}
		} catch (Exception e) {
			reportError(e, "in SG_Home.loadArchetype()");
		}
	}

	/**
	 * Releases the archetype's arrays and clears its loaded flag; shortsG, shortsH, shortsI and
	 * bytesD keep their old counts, so callers check flagsA before using them.
	 */
	private static void dumpArchetype(int archetypeIndex) {
		if (flagsA[archetypeIndex]) {
			logNamed("dumpArchetype() now dumping archetype", archetypeIndex, "");
			
			flagsA[archetypeIndex] = false;

			bytesGrid[archetypeIndex] = null;

			shortsCube[archetypeIndex] = (short[][]) null;

			intsCube[archetypeIndex] = (int[][]) null;

			bytesGrid2[archetypeIndex] = null;

			shortsCube2[archetypeIndex] = (short[][]) null;

			intsCube2[archetypeIndex] = (int[][]) null;

			shortsGrid3[archetypeIndex] = null;

			shortsCube3[archetypeIndex] = (short[][]) null;

			intsCube3[archetypeIndex] = (int[][]) null;

			flagsGrid[archetypeIndex] = null;

			bytesCube[archetypeIndex] = (byte[][]) null;

			bytesGrid3[archetypeIndex] = null;
		} else {
			logValue("dumpArchetype() no need to dump - already not loaded is archetype", archetypeIndex);
		}
	}

}
