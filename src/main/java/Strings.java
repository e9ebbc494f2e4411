/*
 * Loads resources addressed by int ids whose bits carry a type (mask 0x1F000000), an archive flag
 * (0x20000000), an archive number (bits 16 to 23) and a 15-bit entry index. Archive entries are
 * read forward from the one open archive stream, while other ids map to classpath files. Fetched
 * bytes and decoded strings share one Hashtable cache keyed by id, which noCache empties after
 * each use. loadIndex must run before indirect ids or locale-relative archives resolve, and
 * selectLocale picks the archive those use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final
class Strings {
	public static boolean numericIds;
	public static boolean noCache;
	public static boolean paused;
	/**
	 * Bytes of the open archive stream consumed so far, header included; entry offsets are
	 * compared against it.
	 */
	private static int archiveOffset;
	private static int[] entryIds;
	/**
	 * One slot longer than entryIds: the last holds the end offset, so each length is the next
	 * offset minus its own.
	 */
	private static int[] entryOffsets;
	private static DataInputStream archiveStream;
	/**
	 * Archive entry bytes from the latest openStream, reused by loadBytes instead of reading the
	 * stream again.
	 */
	private static byte[] lastBytes;
	private static byte[] copyBuffer = new byte[128];
	private static Hashtable cache = new Hashtable();
	public static String[] names;
	public static String[] values;
	public static int[] ids;
	public static int[] indirectIds;
	public static int currentIndex;
	private static int loadedLength;
	private static int currentArchive;
	private static int batchIndex;

	/**
	 * Reads the index resource: an int count and that many ints for indirectIds, then a byte count
	 * of locales, each with two UTF strings and an int. An IOException leaves the arrays partly
	 * filled.
	 */
	public static void
	loadIndex() {
		try {
			//indirect-only ids
			DataInputStream dis = openStream(538378501);
			indirectIds = new int[dis.readInt()];
			for (int i = 0; i < indirectIds.length; ++i) {
				indirectIds[i] = dis.readInt();
			}

			//locales
			int count;
			names = new String[count = (dis.readUnsignedByte())];
			values = new String[count];
			ids = new int[count];
			for (int i = 0; i < count; ++i) {
				names[i] = dis.readUTF();
				values[i] = dis.readUTF();
				ids[i] = dis.readInt();
			}

			dis.close();
		} catch (IOException exc) {
		}
	}

	public static void
	selectLocale(String name) {
		// "multi" sets -1 and an unknown name keeps locale 0; the cache is cleared since archive
		// 255 ids resolve through the chosen locale.
		currentIndex = 0;
		if (!"multi".equals(name)) {
			for (int i = 0; i < names.length; ++i) {
				if (names[i].equals(name)) {
					currentIndex = i;
					break;
				}
			}
		} else {
			currentIndex = -1;
		}
		cache.clear();
	}

	public static byte[]
	loadBytes(int id) {
		// Indirect ids are replaced by the id stored at their low 15 bits in indirectIds.
		if ((id & 0x1F000000) == 0x6000000) {
			id = indirectIds[id & 0x7FFF];
		}
		byte[] arr = null;
		Integer cacheId = new Integer(id);
		Object obj;
		if ((obj = cache.get(cacheId)) instanceof byte[]) {
			arr = (byte[]) obj;
		}
		DataInputStream lDis;
		if (arr == null && (lDis = openStream(id)) != null) {
			try {
				// A zero-length archive entry arrives as lastBytes of one zero byte, which
				// loadString reads as an empty string.
				if (lastBytes != null) {
					arr = lastBytes;
					lDis.close();
				} else if (loadedLength >= 0) {
					arr = ByteWriter.readBytes(lDis, loadedLength);
				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int read;
					while ((read = lDis.read(copyBuffer)) != -1) {
						baos.write(copyBuffer, 0, read);
					}
					arr = baos.toByteArray();
					baos.close();
					lDis.close();
				}
				if (arr != null) {
					cache.put(cacheId, arr);
				}
			} catch (IOException ignored) {
			}
		}
		if (noCache) {
			cache.remove(cacheId);
		}
		return arr;
	}

	public static DataInputStream
	openStream(int id) {
		DataInputStream dataInputStream;
		if ((id & 0x1F000000) == 0x6000000) {
			id = indirectIds[id & 0x7FFF];
		}
		loadedLength = -1;
		lastBytes = null;
		try {
			Integer cacheId = new Integer(id);
			byte[] arr = null;
			// Ids of type 0x1000000 skip the cache and are read again each time.
			if ((id & 0x1F000000) != 0x1000000) {
				Object obj = cache.get(cacheId);
				arr = obj instanceof byte[] ? (byte[]) obj : null;
			}
			if (noCache) {
				cache.remove(cacheId);
			}
			if (arr != null) {
				loadedLength = arr.length;
				return new DataInputStream(new ByteArrayInputStream(arr));
			}
			int archiveIndex;
			int entryIndex;
			if ((id & 0x20000000) != 0) {
				archiveIndex = id >>> 16 & 0xFF;
				entryIndex = id & 0x7FFF;
				if (archiveIndex == 255) {
					// Archive number 255 means the current locale's archive, taken from the low
					// bits of ids[currentIndex].
					archiveIndex = ids[currentIndex] & 0x7FFF;
				}
				if (archiveIndex != currentArchive) {
					loadArchive(archiveIndex);
				}
				//find the position of the requested entry in the archive table
				int i;
				for (i = 0; i < entryIds.length && (entryIds[i] & 0x7FFF) != entryIndex; ++i) {
				}
				int loadOffset = entryOffsets[i];
				// For example offsets 100, 140, 150 give entry 1 offset 140 and length 10.
				int loadLen = entryOffsets[i + 1] - loadOffset;
				// The stream only moves forward, so an entry behind the current position reopens
				// the archive, which resets archiveOffset to the header end.
				if (loadOffset < archiveOffset) {
					loadArchive(archiveIndex);
				}
				int loadSkip;
				if ((loadSkip = loadOffset - archiveOffset) > 0) {
					long skipped = (long) loadSkip;
					// skip may consume fewer bytes than asked, so it repeats until the gap is
					// gone.
					while ((skipped -= archiveStream.skip(skipped)) > 0L) {
					}
				}
				if (loadLen == 0) {
					lastBytes = new byte[1];
				} else {
					lastBytes = ByteWriter.readBytes(archiveStream, loadLen);
				}
				dataInputStream = new DataInputStream(new ByteArrayInputStream(lastBytes));
				archiveOffset += loadSkip + loadLen;
			} else {
				String filename;
				InputStream is;
				// Plain ids load "/" plus the lowercase hex of the low 15 bits, such as /1a for
				// 26.
				if ((is = (filename = "/" + Integer.toHexString(id & 0x7FFF)).getClass()
					.getResourceAsStream(filename)) == null) {
					return null;
				}
				dataInputStream = new DataInputStream(is);
			}
		} catch (IOException exc) {
			return null;
		}
		return dataInputStream;
	}

	private static void
	loadArchive(int archiveIndex) {
		try {
			if (archiveStream != null) {
				archiveStream.close();
			}
			DataInputStream dataStream;
			archiveStream = dataStream = openStream(archiveIndex & 0x7FFF);
			currentArchive = archiveIndex & 0x7FFF;
			dataStream = archiveStream;
			int extra;
			boolean hasLongRef = ((extra = dataStream.readUnsignedShort()) & 0x8000) != 0;
			boolean hasLongLen = (extra & 0x4000) != 0;
			entryIds = new int[extra = (dataStream = archiveStream).readUnsignedShort()];
			entryOffsets = new int[entryIds.length + 1];
			// Header size is two shorts, a short offset per entry and the final int; with flags 0
			// and 3 entries that is 4+6+4 plus 6 id bytes, 20 in all.
			archiveOffset = 4 + (entryIds.length << 1) + 4;
			if (hasLongLen) {
				archiveOffset += entryIds.length << 1;
			}
			int minId = 0;
			if (hasLongRef) {
				minId = archiveStream.readUnsignedShort();
				archiveOffset += 2;
			}
			for (int i = 0; i < entryIds.length; ++i) {
				if (hasLongRef) {
					entryIds[i] = minId + i;
				} else {
					entryIds[i] = archiveStream.readUnsignedShort();
					archiveOffset += 2;
				}
				// Tagged with the archive number and archive flag so each entry id can go straight
				// to openStream.
				entryIds[i] |= currentArchive << 16 | 0x20000000;
				entryOffsets[i] = hasLongLen ?
					archiveStream.readInt() :
					archiveStream.readUnsignedShort();
			}
			entryOffsets[entryIds.length] = archiveStream.readInt();
		} catch (IOException ignored) {
		}
	}

	public static String
	loadString(int stringId) {
		if (numericIds && (stringId & 0x20000000) != 0 && (stringId >> 16 & 0xFF) == 255) {
			return String.valueOf(stringId);
		}
		if (stringId == 0 || stringId == 32767) {
			return null;
		}
		try {
			Integer cacheId = new Integer(stringId);
			Object obj = cache.get(cacheId);
			if (obj instanceof String) {
				return (String) obj;
			}
			// The cache may hold a String or raw bytes; a null array ends in a caught exception
			// and a null result.
			byte[] arr = (byte[]) obj;
			if (arr == null) {
				arr = loadBytes(stringId);
			}
			String output = arr.length == 1 && arr[0] == 0 ?
				"" :
				new String(arr, "UTF-8");
			if (noCache) {
				cache.remove(cacheId);
			} else {
				cache.put(cacheId, output);
			}
			return output;
		} catch (Exception ignored) {
		}
		return null;
	}

	public static int[]
	loadIntArray(int id) {
		if ((id & 0x1F000000) == 0x5000000) {
			try {
				DataInputStream dis;
				int[] output = new int[(dis = openStream(id)).readShort()];
				for (int i = 0; i < output.length; ++i) {
					output[i] = dis.readInt();
				}
				dis.close();
				return output;
			} catch (Exception ignored) {
			}
		}
		// Type 0x8000000 loads that archive's table and returns its entryIds array itself; other
		// ids, or a failed 0x5000000 read, become a one-element array.
		if ((id & 0x1F000000) == 0x8000000) {
			loadArchive(id);
			return entryIds;
		}
		return new int[] { id };
	}

	public static byte[][]
	loadAll(int[] arr) {
		byte[][] output = new byte[arr.length][];
		batchIndex = 0;
		while (batchIndex < arr.length) {
			while (paused) {
				CharSearch.sleep(100L);
			}
			output[batchIndex] = loadBytes(arr[batchIndex]);
			// Yields at indexes 0, 5, 10 and so on so other threads can run.
			if (batchIndex % 5 == 0) {
				Thread.yield();
			}
			++batchIndex;
		}
		return output;
	}

	public static void
	uncacheAll(int[] arr) {
		for (int i = 0; i < arr.length; ++i) {
			// Ids with bit 0x40000000 set stay cached.
			if ((arr[i] & 0x40000000) == 0) {
				uncache(arr[i]);
			}
		}
	}

	public static void
	uncache(int key) {
		cache.remove(new Integer(key));
	}
}
