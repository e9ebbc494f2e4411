/*
 * Keeps the game and device state in static fields and provides the operations on it. Card rows
 * are searched for valid triples, claimed, compacted and moved between rows through GameState's
 * levels and grid tables, while the rest reads application properties, sizes the screen, saves
 * settings and plays sounds. A row in levels holds slot numbers, with -1 marking an empty place,
 * and grid[slot] holds a card code at index 0 and the row holding that card at index 1, so every
 * row edit updates both tables. setupScreenSize reads hardHeight, hardWidth, orientation and
 * useDoubleBuffer, so readAppProperties must run before initDevice for those properties to take
 * effect. runControlLoop updates and paints each frame under a lock on war, and pauseGame and
 * resumeGame stop and restart it through canMove, animThread and musicThread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameEngine implements Saveable
{	
	/** Used for retrieving application parameters */
	private static final String                       	PARAM_VERSION                                  = "MIDlet-Version";
	/**
	 * Keys looked up through getProperty in readAppProperties; each lookup there supplies its own
	 * default for when the key is absent.
	 */
	private static final String                       	PARAM_LOCALE                                   = "Glu-Locale";
	private static final String                       	PARAM_LEFT_CODE                                = "Glu-Left-Key-Code";
	private static final String                       	PARAM_RIGHT_CODE                               = "Glu-Right-Key-Code";
	private static final String                       	PARAM_BACK_CODE                                = "Glu-Back-Key-Code";
	private static final String                       	PARAM_KEY_LEFT_OFFSET                          = "Glu-Left-Key-Offset";
	private static final String                       	PARAM_KEY_RIGHT_OFFSET                         = "Glu-Right-Key-Offset";
	private static final String                       	PARAM_KEY_TRANSLATIONS                         = "Glu-Key-Trans";
	private static final String                       	PARAM_SWAP_KEYS                                = "Glu-Softkey-Reverse";
	private static final String                        	PARAM_IGNORE_NOTIFY                            = "Glu-Ignore-Notify";
	private static final String                       	PARAM_MIN_INTERVAL                             = "Glu-Minimum-Delay";
	private static final String                       	PARAM_EXIT                                     = "Glu-Wap-Type";
	private static final String                       	PARAM_UPSELL_ENABLED                           = "Glu-Upsell-Enabled";
	private static final String                       	PARAM_UPSELL_URL                               = "Glu-Upsell-URL";
	private static final String                        	PARAM_FIX_KEY_RELEASE                          = "Glu-Fix-Key-Released";
	private static final String                       	PARAM_USE_DOUBLE_BUFFER                        = "Glu-Use-Double-Buffer";
	private static final String                        	PARAM_CHEATS_ENABLED                           = "Glu-Cheats-Enable";
	private static final String                        	PARAM_LOCALE_TEST                              = "Glu-Test-Localisation";
	private static final String                       	PARAM_FREEZE_DETECTION                         = "Glu-Idle-Threshold";
	private static final String                       	PARAM_FORCE_ORIENTATION                        = "Glu-Force-Orientation";
	private static final String                       	PARAM_NOKIA_G_VERITCAL_OFFSET                  = "Glu-Nokia-G-Offset";
	private static final String                        	PARAM_PAINT_OVERFLOW_HARDCODE_HEIGHT           = "Glu-HardCode-Height";
	private static final String                        	PARAM_PAINT_OVERFLOW_HARDCODE_WIDTH            = "Glu-HardCode-Width";
	private static final String                       	PARAM_RELEASE_ALL_KEYS                         = "Glu-Release-All-Keys";
	private static final String                       	PARAM_PLATREQ_MODE                             = "Glu-PlatReq-Mode";
	private static final String                       	PARAM_DEMO_ENABLED                             = "Glu-Demo-Enabled";

	/** The "name" to use in the JAD for WAP-Push */
	private static final String                        	WAP_PUSH                                       = "2";

	/** A constant used to indicate that a String is empty */
	public static final String                      	 EMPTY_STR                                      = "";

	public static boolean                              gameOver;
	public static int                                  defaultState;
	public static int                                  turn;
	public static int                                  phase;
	public static boolean                              isPaused;
	public static Sprite                               cursorSprite;
	public static int                                  selectedRow;
	public static boolean                              dragging;
	public static int                                  selectedSlot;
	public static int                                  targetRow;
	public static boolean                              showHints;
	public static int                                  score;
	public static boolean                              animating;
	public static int                                  animTimer;
	public static boolean                              roundOver;
	public static int                                  playerCount;
	public static int                                  currentSide;
	public static int                                  winner;
	public static Scene                                scene;
	public static boolean                              aiThinking;
	public static boolean                              menuVisible;
	public static Sprite                               iconSprite;
	public static int[]                                rowCounts;
	public static boolean                              soundLoaded                                    = false;
	public static boolean                              musicLoaded                                    = false;
	public static int                                  messageTimer;
	public static int                                  menuSelection;
	public static int[]                                highScores;
	public static int                                  difficulty;
	public static int                                  scrollOffset;
	public static int                                  pointerX;
	public static int                                  pointerY;
	/**
	 * Number of entries in resolveTargetState; getSlotValue treats slot numbers 0 to cardCount - 1
	 * as valid and answers -1 for any other.
	 */
	public static final int                            cardCount                                      = resolveTargetState.length;
	/** Feature switches: 0 = upsell, 2 = demo */
	public static final boolean[]                      featureFlags                                   = new boolean[3];
	public static GameCanvas                           canvas;
	public static War                                  war;
	/**
	 * readAppProperties fills this with the idle threshold in milliseconds; runControlLoop pauses
	 * when a frame gap exceeds it, and 0 turns the check off.
	 */
	public static int                                  threadIndex                                    = 0;
	/**
	 * Indexed by startWorker's baseRow, so only values 0 to 3 can start a worker.
	 */
	public static Thread[]                             workerThreads                                  = new Thread[4];
	/**
	 * Arguments for the next worker thread; every startWorker call overwrites both.
	 */
	public static int                                  advancePlayer;
	public static Object[]                             findUnitForCurrent;
	/**
	 * canFire is set by the loop before painting and cleared by paintScreen, so each loop pass
	 * draws at most one frame; canMove true means the loop is stopped or paused and no updates
	 * run.
	 */
	public static boolean                              canFire                                        = true;
	public static boolean                              canMove                                        = true;
	public static boolean                              debugPrints                                    = false;
	public static Display                              display;
	public static int                                  screenHeight;
	public static int                                  screenWidth;
	public static int                                  menuCursor                                     = 0;
	public static int                                  halfHeight;
	public static int                                  halfWidth;
	public static boolean                              useDoubleBuffer;
	public static Image                                backBuffer                                     = null;
	public static Graphics                             backGraphics                                   = null;
	public static String                               lastMessage                                    = null;
	/**
	 * currentTime is the time of the previous frame and lastFrameTime the last accepted frame gap,
	 * which replaces any gap over one second.
	 */
	private static long                                currentTime;
	private static long                                lastFrameTime;
	private static long                                elapsedTotal;
	private static boolean                             isElapsedRunning;
	public static int                                  frameRate                                      = 0;
	/**
	 * animThread names the thread that should run the loop and musicThread the one currently
	 * inside it; the loop keeps going only while they are the same.
	 */
	public static Thread                               animThread;
	public static Thread                               musicThread;
	public static String                               demoUrl;
	public static String                               messageA;
	public static String                               messageB;
	public static String                               infoText;
	public static String                               backLabel;
	public static String                               exitLabel;
	public static String                               title;
	public static int                                  demoPlayLimit;
	public static int                                  demoPlaysLeft;
	public static int                                  demoTimeLimit;
	public static int                                  demoGameLimit;
	public static String                               creditsText;
	public static String                               commandName;
	public static String                               commandArg;
	public static boolean                              cheatsEnabled;
	public static boolean                              debugGrid;
	public static boolean                              fixKeyRelease;
	public static boolean                              ignoreNotify                                   = true;
	/**
	 * Sleep after each frame in milliseconds when frameRate is 0; read with a default of 60.
	 */
	public static int                                  minDelay;
	public static int                                  lostCount;
	public static String                               lastResultText;
	public static boolean                              isFirstTimeOpen                                = true;
	/**
	 * readAppProperties fills isDemoMode from the release-all-keys key and demoGameCount from the
	 * platform request mode key; the demo itself is governed by featureFlags[2].
	 */
	public static boolean                              isDemoMode                                     = false;
	public static int                                  demoGameCount                                  = 0;
	public static String                               orientation;
	/**
	 * Screen size last seen in the wanted orientation; 0 means none recorded yet, which
	 * setupScreenSize answers with a swap of width and height.
	 */
	public static int                                  forcedHeight                                   = 0;
	public static int                                  forcedWidth                                    = 0;
	/**
	 * Set by paintScreen while the wrong-orientation message is shown; runControlLoop skips game
	 * updates while it is true.
	 */
	public static boolean                              isNewRecord;
	public static int                                  nokiaGOffset;
	public static int                                  hardHeight;
	public static int                                  hardWidth;
	public static boolean                              isBackEnabled                                  = false;
	public static boolean                              isForwardEnabled                               = false;
	/**
	 * Key code held down, time it was pressed and how long it must stay held before runControlLoop
	 * sends its release; -999 marks no value.
	 */
	public static int                                  lastIndex                                      = -999;
	public static long                                 keyPressTime                                   = -999L;
	public static long                                 keyHoldTime                                    = -999L;
	private static int                                 lastHeight                                     = 0;
	public static boolean                              soundEnabled                                   = true;
	public static boolean                              musicOn                                        = true;
	/**
	 * The only player started by startSound; stopSound closes it before a new one is made.
	 */
	private static Player                              currentPlayer2                                 = null;
	private static Hashtable                           playerCache                                    = null;
	public static int[]                                slotMarks;
	public static int[]                                sideMarks;
	public static Sprite[]                             unitSprites;
	public static Sprite[]                             extraSprites;
	public static int[]                                buttonX;
	public static int[]                                buttonAnim;
	public static int[]                                buttonY;
	public static int[]                                buttonTarget;
	public static int[]                                cursorPos;
	/**
	 * readAppProperties stores the left, right and back soft key codes and the left and right key
	 * offsets in these five fields, whatever their names say.
	 */
	public static int                                  buttonWidth;
	public static int                                  buttonHeight;
	public static int                                  backKeyCode;
	public static int                                  buttonCount;
	public static int                                  buttonFocus;
	/**
	 * Key translation table; readAppProperties replaces it only with an even-length list of parsed
	 * numbers.
	 */
	public static int[]                                fontWidths                                     = KeyTable.defaultTranslations;
	public static boolean                              overlayActive                                  = false;
	public static boolean                              cheatMode;
	public static boolean                              isBufferDirty;
	/**
	 * Looked up by the low 15 bits of an aliased sound id in openMidiStream to give the id
	 * actually loaded.
	 */
	public static int[]                                soundAliases;
	public static String                               locale;
	public static final String[]                       labelCache                                     = new String[4];
	public static int                                  screenId                                       = 2;
	public static TextRenderer                         textRenderer;
	public static int                                  menuWidth;
	public static int                                  menuHeight;
	public static boolean                              refreshNeeded                                  = true;

	/**
	 * Returns true if any three cards of the given row form a valid set.
	 * 
	 * @param i :
	 *            the row to check
	 * @return : true if at least one valid triplet exists
	 */
	static public boolean hasValidTriple(int i)
	{
		Object aObject = null;

		// These are the last indexes each of the three nested loops may reach; with a row of 5 and
		// a set of 3 they are 2, 3 and 4, so the loops visit all 10 index triples with N1 < N2 <
		// N3.
		final int maxpos = ArmyCalculator.getRowLength() - ArmyCalculator.getSetSize();
		final int maxpos2 = maxpos + 1;
		final int maxpos3 = maxpos2 + 1;
		// look ahead loop
		for (int N1 = 0; N1 <= maxpos; N1++)
		{
			for (int N2 = N1 + 1; N2 <= maxpos2; N2++)
			{
				for (int N3 = N2 + 1; N3 <= maxpos3; N3++)
				{
					// prepare armies to compare
					int test[] = new int[ArmyCalculator.getSetSize()];

					// Only the first three places of test are filled, so the search works on sets
					// of three; levels gives slot numbers, and isValidTriple looks up the cards
					// behind them.
					test[0] = GameState.getInstance().levels[i][N1];
					test[1] = GameState.getInstance().levels[i][N2];
					test[2] = GameState.getInstance().levels[i][N3];

					// check
					if (isValidTriple(test)) { return true; }
				}
			}
		}

		// Reached when every triple fails, including a row whose places all hold -1.
		return false;
	}

	/**
	 * Retrieve the list of valid triplets contained in a row, if any.
	 * 
	 * @param y :
	 *            the row to search
	 * @return : the array of triplets found or null
	 */
	static public int[][] findValidTriples(int y)
	{
		// Stays null when no triple is found, so callers must test for null rather than for an
		// empty array.
		int[][] thelist = null;
		Object aObject = null;

		// A row of five places yields at most ten triples, which fills this buffer exactly.
		final int maxResults = 10;
		final int maxpos = ArmyCalculator.getRowLength() - ArmyCalculator.getSetSize();
		final int maxpos2 = maxpos + 1;
		final int maxpos3 = maxpos2 + 1;

		int[][] temp = new int[maxResults][];
		int found = 0;
		// look ahead loop
		for (int N1 = 0; N1 <= maxpos; N1++)
		{
			for (int N2 = N1 + 1; N2 <= maxpos2; N2++)
			{
				for (int N3 = N2 + 1; N3 <= maxpos3; N3++)
				{
					// prepare armies to compare
					int test[] = new int[ArmyCalculator.getSetSize()];

					test[0] = GameState.getInstance().levels[y][N1];
					test[1] = GameState.getInstance().levels[y][N2];
					test[2] = GameState.getInstance().levels[y][N3];

					// check
					if (isValidTriple(test))
					{
						// The test array itself is kept, so each triple in the result is its own
						// array of slot numbers in row order.
						temp[found] = test;
						found++;
					}
				}
			}
		}

		// transform returned value
		if (found > 0)
		{
			// Copies into an array sized to the count found; the inner triples are shared with
			// temp, not copied.
			thelist = new int[found][];
			for (int i = 0; i < found; i++)
				thelist[i] = temp[i];
		}

		return thelist;
	}

	/**
	 * Returns true if all three slots are filled and their cards form a valid set
	 */
	private static boolean isValidTriple(int[] _listType)
	{
		// A null triple counts as not valid instead of throwing.
		if (_listType == null)
			return false;

		// every slot must hold a card
		if (_listType[0] == -1 || _listType[1] == -1 || _listType[2] == -1) { return false; }

		// ArmyCalculator.isValidSet is given the card codes at index 0 of each slot's grid entry,
		// not the slot numbers.
		return ArmyCalculator.isValidSet(GameState.getInstance().grid[_listType[0]][0], GameState.getInstance().grid[_listType[1]][0], GameState.getInstance().grid[_listType[2]][0]);
	}

	/**
	 * Claim a triplet of cards in a row. The cards are removed from the row and the row is compacted.
	 * 
	 * @param i :
	 *            the row holding the triplet
	 * @param _listType : the triplet of cards
	 * @return the claim value followed by one bonus flag (1 or 0) per card
	 */
	static public int[] claimTriple(int i, int[] _listType)
	{
		// hold the results
		int[] result = new int[4];

		// Bonus flags follow the claim value in the order of the triple: for triple {3, 8, 1} the
		// result is value, flag for 3, flag for 8, flag for 1.
		result[0] = ArmyCalculator.getClaimValue();
		// Each bonus is computed after its card is cleared but before compaction; getSlotSize
		// still works because removal clears only grid[cnum][1] and leaves the card code.
		result[1] = removeFromRow(i, _listType[0]);
		result[2] = removeFromRow(i, _listType[1]);
		result[3] = removeFromRow(i, _listType[2]);

		// cleanup all holes in line
		compactRow(i);

		// compactRow has closed the -1 holes, so occupied places are at the front again as
		// transferSlots needs; round then grows by one per claim whatever the bonus flags are.
		GameState.getInstance().round++;

		return result;
	}

	/**
	 * Remove all holes in a row; the free slots at the end are set to -1
	 * 
	 * @param x
	 *            the row to fix
	 */
	private static void compactRow(int x)
	{
		// hold the result line
		int[] newRow = new int[ArmyCalculator.getRowLength()];

		// usedLvls counts kept cards and is the next free place in newRow; a row {4, -1, 7, -1, 2}
		// becomes {4, 7, 2, -1, -1}, keeping order.
		int usedLvls = 0;
		for (int i = 0; i < ArmyCalculator.getRowLength(); i++)
		{
			if (GameState.getInstance().levels[x][i] != -1)
			{
				newRow[usedLvls] = GameState.getInstance().levels[x][i];
				usedLvls++;
			}
		}

		// Writes back and fills every place from usedLvls on with -1, so no stale slot numbers
		// remain at the end.
		for (int i = 0; i < ArmyCalculator.getRowLength(); i++)
		{
			if (i < usedLvls)
				GameState.getInstance().levels[x][i] = newRow[i];
			else
				GameState.getInstance().levels[x][i] = -1;
		}
	}

	/** Remove a card from a row and from its slot; returns 1 if the row earns a bonus for it, else 0 */
	private static int removeFromRow(int i, int cnum)
	{
		// Scans the whole row, so a slot number listed twice is cleared everywhere; if it is
		// absent nothing is cleared but the bonus is still computed.
		for (int n = 0; n < ArmyCalculator.getRowLength(); n++)
		{
			if (GameState.getInstance().levels[i][n] == cnum)
			{
				GameState.getInstance().levels[i][n] = -1;
				GameState.getInstance().grid[cnum][1] = -1;
			}
		}

		// hasBonus gets the row and the size of the removed card's type; a slot with no card gives
		// size -1.
		return ArmyCalculator.hasBonus(i, getSlotSize(cnum)) ? 1 : 0;
	}

	/** Retrieve the card code held in a slot */
	public static int getSlotValue(int slot)
	{
		// Empty places hold -1, and the bounds check below keeps that and any other bad number
		// from indexing grid.
		int result = -1;
		// read slot content or return -1
		if (slot >= 0 && slot < cardCount)
		{
			result = GameState.getInstance().grid[slot][0];
		}
		return result;
	}

	/**
	 * Size comes from Config for the card's type; one special type code uses the number of entries
	 * in Config.types instead, and an empty or invalid slot gives -1.
	 */
	public static int getSlotSize(int slot)
	{
		int result = -1;
		int buildType = getSlotType(slot);

		if (buildType == 570360138)
			result = Config.types.length;
		else if (buildType != -1)
			result = Config.getSize(buildType);
		return result;
	}

	/** Retrieve the card type for a given slot */
	public static int getSlotType(int slot)
	{
		int result = -1;
		// The card code indexes resolveTargetState, whose entry gives the type at index 0 and the
		// subtype at index 1.
		int cardCode = getSlotValue(slot);
		if (cardCode != -1)
			result = resolveTargetState[cardCode][0];
		return result;
	}

	/**
	 * Reads index 1 of the card's resolveTargetState entry; -1 for an empty or invalid slot.
	 */
	public static int getSlotSubtype(int slot)
	{
		int result = -1;

		int cardCode = getSlotValue(slot);
		if (cardCode != -1)
		{
			result = resolveTargetState[cardCode][1];
		}

		return result;
	}

	/**
	 * The transfer length is the free room in the destination capped by the source count: row
	 * length 5 with 3 in the destination and 4 in the source gives min(2, 4) = 2, so true.
	 */
	public static boolean canTransfer(int _src, int _dest)
	{
		// number of full slots
		int srcVal = countOccupied(_src);
		int destVal = countOccupied(_dest);

		// Up to what extent can the transfer be done?
		int xferLen = Math.min(ArmyCalculator.getRowLength() - destVal, srcVal);

		return xferLen > 0;
	}

	/**
	 * Repeats canTransfer's length calculation, so both agree on whether anything moves.
	 */
	public static void transferSlots(int _src, int _dest)
	{
		// number of full slots
		int srcVal = countOccupied(_src);
		int destVal = countOccupied(_dest);

		// Up to what extent can the transfer be done?
		int xferLen = Math.min(ArmyCalculator.getRowLength() - destVal, srcVal);
		int temp = -1;

		// Assumes both rows are compacted: the first xferLen places of the source are taken and
		// appended from place destVal of the destination.
		if (xferLen > 0)
		{
			for (int i = 0; i < xferLen; i++)
			{
				temp = GameState.getInstance().levels[_src][i];
				GameState.getInstance().levels[_src][i] = -1; // mark as moved
				GameState.getInstance().levels[_dest][destVal + i] = temp;
				// Records the card's new row so levels and grid stay in step.
				GameState.getInstance().grid[temp][1] = _dest;
			}

			// clear whatever is left in the source row
			for (int i = 0; i < ArmyCalculator.getRowLength(); i++)
			{
				// Any card that did not fit loses its row, its grid entry getting -1; with 4
				// source cards and 2 moved, the other 2 end up in no row and the source row is all
				// -1.
				temp = GameState.getInstance().levels[_src][i];
				GameState.getInstance().levels[_src][i] = -1;
				if (temp != -1)
					GameState.getInstance().grid[temp][1] = -1;
			}
		}
	}

	/** Debug helper: looks up the type name of every card in a row; the result is not used */
	public static void describeRow(int row)
	{
		String str = "";
		int slotNRID = -1;

		for (int i = 0; i < ArmyCalculator.getRowLength(); i++)
		{
			// Each place holds a slot number, so getSlotType looks the card up through grid before
			// readString is asked for the type.
			slotNRID = GameState.getInstance().levels[row][i];
			if (slotNRID != -1)
			{
				readString(getSlotType(slotNRID));
			}
			else
			{
				String none = "NONE";
			}

		} // end for
	} // end method describeRow

	public static GameCanvas initDevice()
	{
		logMessage("initDevice()");
		// The canvas must exist before setupScreenSize, which may read its size and build the back
		// buffer from it.
		canvas = new GameCanvas();

		// war is used as the MIDlet that owns the display.
		display = Display.getDisplay(war);

		// The variance is added to the reported height in setupScreenSize; a non-numeric value
		// throws NumberFormatException here.
		lostCount = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
		setupScreenSize(canvas.getWidth(), canvas.getHeight());

		return canvas;
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	public static void readAppProperties(boolean demoProps)
	{
		// The demo flag is read in a call of its own, ahead of readDemoProperties which depends on
		// it; that call reads nothing else.
		if (demoProps)
		{
			featureFlags[2] = parseBool(getProperty(PARAM_DEMO_ENABLED, null));
			return;
		}

		// read/convert all known properties
		lastResultText = getProperty(PARAM_VERSION, "1.0.0");
		selectGroup(getProperty(PARAM_LOCALE, null));
		// Key codes default to -6, -7 and -8 for left, right and back; each Integer.parseInt here
		// throws NumberFormatException on a non-numeric value, unlike the translation list below.
		buttonWidth = Integer.parseInt(getProperty(PARAM_LEFT_CODE, String.valueOf(-6)));
		buttonHeight = Integer.parseInt(getProperty(PARAM_RIGHT_CODE, String.valueOf(-7)));
		backKeyCode = Integer.parseInt(getProperty(PARAM_BACK_CODE, String.valueOf(-8)));
		buttonCount = Integer.parseInt(getProperty(PARAM_KEY_LEFT_OFFSET, String.valueOf(0)));
		buttonFocus = Integer.parseInt(getProperty(PARAM_KEY_RIGHT_OFFSET, String.valueOf(0)));

		String tmp = getProperty(PARAM_KEY_TRANSLATIONS, null);
		if ((tmp != null) && (!tmp.equals(EMPTY_STR)))
		{
			try
			{
				// Splits on character 32, a space; only an even count of numbers is accepted, so
				// "-6 35 -7 42" is kept, while an odd count or a parse error leaves the previous
				// table.
				String[] data = split(tmp, 32);
				if ((data.length & 1) == 0)
				{
					int[] translation = new int[data.length];
					for (int i = 0; i < translation.length; i++)
						translation[i] = Integer.parseInt(data[i]);
					fontWidths = translation;
				}
			}
			catch (Exception err)
			{
			}
		}
		initCommands(parseBool(getProperty(PARAM_SWAP_KEYS, null)));
		ignoreNotify = parseBool(getProperty(PARAM_IGNORE_NOTIFY, null));
		minDelay = Integer.parseInt(getProperty(PARAM_MIN_INTERVAL, String.valueOf(60)));
		// The exit type value "push" is stored as WAP_PUSH, so later checks compare against one
		// value.
		commandName = getProperty(PARAM_EXIT, "0");
		if (commandName.equals("push"))
			commandName = WAP_PUSH;

		// Upsell stays on only when the exit type is WAP_PUSH and an upsell URL is given;
		// otherwise featureFlags[0] ends false.
		featureFlags[0] = parseBool(getProperty(PARAM_UPSELL_ENABLED, null));
		if (!commandName.equals(WAP_PUSH))
			featureFlags[0] = false;
		if (featureFlags[0])
		{
			commandArg = getProperty(PARAM_UPSELL_URL, null);
			if (commandArg == null)
				featureFlags[0] = false;
		}

		fixKeyRelease = parseBool(getProperty(PARAM_FIX_KEY_RELEASE, null));
		useDoubleBuffer = parseBool(getProperty(PARAM_USE_DOUBLE_BUFFER, null));
		cheatsEnabled = parseBool(getProperty(PARAM_CHEATS_ENABLED, null));
		cheatMode = parseBool(getProperty(PARAM_LOCALE_TEST, null));
		threadIndex = Integer.parseInt(getProperty(PARAM_FREEZE_DETECTION, "0"));
		orientation = getProperty(PARAM_FORCE_ORIENTATION, null);

		nokiaGOffset = Integer.parseInt(getProperty(PARAM_NOKIA_G_VERITCAL_OFFSET, "0"));
		hardHeight = Integer.parseInt(getProperty(PARAM_PAINT_OVERFLOW_HARDCODE_HEIGHT, "0"));
		hardWidth = Integer.parseInt(getProperty(PARAM_PAINT_OVERFLOW_HARDCODE_WIDTH, "0"));

		isDemoMode = parseBool(getProperty(PARAM_RELEASE_ALL_KEYS, null));
		demoGameCount = Integer.parseInt(getProperty(PARAM_PLATREQ_MODE, "0"));
	}

	public static void readDemoProperties()
	{
		// Does nothing unless readAppProperties(true) set the demo flag earlier.
		if (featureFlags[2])
		{
			title = readString(570360399);
			demoUrl = getProperty("Glu-Demo-URL", null);
			// A missing demo URL turns the demo off, but the remaining values are still read.
			if (demoUrl == null)
				featureFlags[2] = false;
			labelCache[3] = getProperty("Glu-Demo-Menu", readString(570360264));
			// demo limits
			demoPlayLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", "0"));
			// Missing limits parse as 0; below, 0 becomes 60000 for time, 1 for games and 3 for
			// plays.
			demoTimeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", "0"));
			demoGameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", "0"));
			// Apply sensible defaults
			demoTimeLimit = (demoTimeLimit != 0) ? demoTimeLimit : 60000;
			demoGameLimit = (demoGameLimit != 0) ? demoGameLimit : 1;
			demoPlayLimit = (demoPlayLimit != 0) ? demoPlayLimit : 3;
			// demo texts
			infoText = getProperty("Glu-Demo-Info-Text", readString(570360294));
			backLabel = getProperty("Glu-Demo-Play-Exp", readString(570360432));
			exitLabel = getProperty("Glu-Demo-Time-Exp-Prompt", readString(570360454));
			messageA = getProperty("Glu-Demo-Upgrade-Prompt", readString(570360430));
			messageB = getProperty("Glu-Demo-Unavailable-Text", readString(570360420));
		}
	}

	public static void loadSettings()
	{
		boolean userData = false;
		// Record 0 holds the music flag followed by readState's data, in the order saveSettings
		// writes them.
		if (hasSavedData(0))
		{
			try
			{
				logMessage("loadSettings() Loading...");
				byte[] data = readRecord(0, 1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				musicOn = in.readBoolean();
				readState(in);
				userData = true;
			}
			catch (IOException err)
			{
				// A short or unreadable record is deleted and the defaults below apply.
				deleteSave(0);
			}
		}
		if (!userData)
		{
			logMessage("loadSettings() Using default settings...");
			// Defaults: music off, locale from creditsText and fresh high scores.
			musicOn = false;
			locale = creditsText;
			resetHighScores();
		}
		if (featureFlags[2])
		{
			if (hasSavedData(2))
			{
				// Plays left are stored as the first byte of record 2, so the value read is a
				// signed byte from -128 to 127.
				demoPlaysLeft = readRecord(2, 1)[0];
			}
			else
			{
				demoPlaysLeft = demoPlayLimit;
			}
		}
	}

	public static void saveSettings()
	{
		try
		{
			logMessage("saveSettings() Saving settings...");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(musicOn);
			// In demo mode only the music flag is written before the padding.
			if (!featureFlags[2])
			{
				writeState(out);
			}
			// pad the record to a fixed size
			int padding = 512 - bytes.size();
			// Pads the record to 512 bytes; if the data already exceeds 512 the count is negative
			// and nothing is added.
			while (padding-- > 0)
			{
				bytes.write(0);
			}
			bytes.close();
			// Record 0 is written in full each time; an IOException ends the method without any
			// report.
			writeRecord(0, 1, bytes.toByteArray());
		}
		catch (IOException err)
		{
		}
	}

	public static void setupScreenSize(int width, int height)
	{
		// lostCount corrects the reported height; nonzero hardHeight and hardWidth replace height
		// and width outright.
		int h = height + lostCount;
		if (hardHeight > 0)
		{
			h = hardHeight;
		}
		if (hardWidth > 0)
		{
			width = hardWidth;
		}
		// Forced orientation applies only once screenId is above 4.
		if (orientation != null && screenId > 4)
		{
			// With landscape forced, a report 320 wide and 240 high matches and is remembered; a
			// later 240 by 320 report is swapped to 320 by 240 if nothing was remembered, or
			// replaced by the remembered size.
			if ((orientation.equals("landscape") && h <= width) || (orientation.equals("portrait") && h >= width))
			{
				// remember the dimensions in the wanted orientation
				forcedHeight = h;
				forcedWidth = width;
			}
			else if (forcedHeight == 0)
			{
				int swap = h;
				h = width;
				width = swap;
			}
			else
			{
				h = forcedHeight;
				width = forcedWidth;
			}
			// In this branch the buffer is rebuilt on every call at the canvas's own size, not at
			// the adjusted size.
			if (useDoubleBuffer)
			{
				backBuffer = null;
				backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
				backGraphics = backBuffer.getGraphics();
			}
		}
		else if (useDoubleBuffer && (backBuffer == null || h > screenHeight || width > screenWidth))
		{
			// Outside forced orientation the buffer is only made when missing or when the new size
			// is larger in either direction, so it never shrinks.
			backBuffer = null;
			backBuffer = Image.createImage(width, h);
			backGraphics = backBuffer.getGraphics();
		}
		screenWidth = width;
		// Halves use an unsigned shift, so 241 gives 120.
		halfWidth = width >>> 1;
		screenHeight = h;
		halfHeight = h >>> 1;
	}

	public static void startControlLoop()
	{
		currentTime = System.currentTimeMillis();
		// lastFrameTime of 1000 is what the first gap over one second is replaced with.
		lastFrameTime = 1000;
		logMessage("startControlLoop() starting thread loop");
		// A new thread is started on every call; runControlLoop makes it wait while an older loop
		// thread is still running.
		animThread = new Thread(canvas);
		animThread.start();
	}

	public static void runControlLoop()
	{
		long lastTimer;
		long elapsed;
		// Poll interval of 50 ms for the handover wait and for paused frames.
		long SLEEP_DELAY = 1000 / 20;
		Thread ct = Thread.currentThread();
		// Locking canvas makes the handover check and the claim of musicThread one step, so two
		// new threads cannot both claim the loop.
		synchronized (canvas)
		{
			// wait for a previous loop thread to finish
			while (musicThread != null)
			{
				// A thread that is no longer the wanted animThread gives up without running.
				if (animThread != ct) return;
				sleepMillis(SLEEP_DELAY);
			}
			musicThread = ct;
		}
		logMessage("run() started");
		// Each pass waits out 10 ms, checks for pauses, updates under the war lock unless paused,
		// paints, sleeps, then handles key release.
		do
		{
			debugPrints = false;
			// Wait until we have sufficient time passed between frames
			do
			{
				// Busy-waits until at least 10 ms have passed since the last frame.
				lastTimer = System.currentTimeMillis();
				elapsed = (lastTimer - currentTime);
			} while (elapsed < 10);
			currentTime = lastTimer;
			// Inactivity detection
			if ((threadIndex > 0) && (elapsed > threadIndex) && ((screenId > 100) && (screenId < 300)))
			{
				// Pauses only on screens 101 to 299 when a gap exceeds the threshold, for instance
				// a threshold of 3000 and a 5000 ms gap.
				logMessage("run() Trying to pause due to inactivity.");
				pauseGame(false);
			}
			// A device held in the wrong orientation pauses the game; paintScreen then shows the
			// rotate message.
			if (orientation != null && screenId >= 5
					&& ((orientation.equals("landscape") && isPortrait()) || (orientation.equals("portrait") && !isPortrait())))
			{
				pauseGame(false);
			}
			// A gap over one second is replaced by the previous gap, so a stall does not feed one
			// huge step into the game.
			if (elapsed > 1000)
			{
				elapsed = lastFrameTime;
			}
			lastFrameTime = elapsed;
			// While paused, while isElapsedRunning is set or while the orientation message is up,
			// no update runs and the loop polls again after 50 ms.
			if (canMove || isElapsedRunning || isNewRecord)
			{
				sleepMillis(SLEEP_DELAY);
			}
			else
			{
				// Pointer input, ticks and state are updated in that order under the war lock, the
				// same lock paintScreen takes, so drawing never sees a half-updated frame.
				synchronized (war)
				{
					processPointerEvents((int) elapsed);
					processTicks((int) elapsed);
					updateState((int) elapsed);
				}
				// Screen 34 ends the program: clearing animThread makes the loop exit, and a
				// stored lastMessage is opened as a link before the MIDlet is destroyed.
				if (screenId == 34)
				{
					logMessage("run() Ending program execution now.");
					animThread = null;
					if (lastMessage != null)
					{
						logMessage("run() Pushing URL )");
						logMessage(lastMessage);
						GameCanvas.openLink(war, lastMessage);
						((MIDlet) war).notifyDestroyed();
					}
					else
					{
						logMessage("run() Exitting application here.");
						((MIDlet) war).notifyDestroyed();
					}
				}
			}
			if (!canMove)
			{
				// canFire allows paintScreen one draw per pass; with double buffering the frame is
				// drawn into the back buffer first and the repaint only copies it.
				canFire = true;
				if (useDoubleBuffer && (backGraphics != null))
				{
					paintScreen(backGraphics);
				}
				canvas.repaint();
				canvas.serviceRepaints();
			}
			// With frameRate 0 the sleep is minDelay, since -elapsed is never positive; any other
			// frameRate sleeps 100 ms. With minDelay 60 the next gap is at least 60 ms.
			long sleepTime = 1000 / (int) 10;
			if (frameRate == 0)
				sleepTime = Math.max((long) 0 - elapsed, (long) minDelay);
			elapsedTotal += elapsed;
			if (sleepTime > 0)
				sleepMillis(sleepTime);
			// A held key gets a release once it has been down for keyHoldTime plus 100 ms; with no
			// key held, sendKey(-1) runs every pass unless isBackEnabled was set, which skips it
			// once.
			if (fixKeyRelease)
			{
				if (isForwardEnabled)
				{
					if ((lastIndex > 0) && ((System.currentTimeMillis() - keyPressTime) >= (keyHoldTime + (long) 100)))
					{
						handleKey(lastIndex, false);
						isForwardEnabled = false;
					}
				}
				else
				{
					if (isBackEnabled == false)
					{
						sendKey(-1);
					}
					else
						isBackEnabled = false;
				}
			}
		} while (animThread == musicThread);
		// The loop ends when another thread has become animThread or animThread was cleared by
		// pauseGame or screen 34.
		System.out.println("ending.......");
		logMessage("run() Thread ending.");
		// Clearing musicThread lets a waiting new loop thread start.
		musicThread = null;
	}

	public static void paintScreen(Graphics g)
	{
		// While the device is in the wrong orientation, only a two-line message is drawn and
		// isNewRecord is set to hold back game updates.
		if ((orientation != null) && (screenId >= 5))
		{
			if ((orientation.equals("landscape") && isPortrait()) || (orientation.equals("portrait") && !isPortrait()))
			{
				g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
				// clear whole screen
				g.setColor(0x00000000);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				String s1 = "";
				String s2 = "";
				String delim = "|";
				String label = readString(570360433);
				int index = 0;
				if (label != null)
				{
					// The label is split at the first '|' into two lines; without one both lines
					// stay empty.
					int pos = label.indexOf(delim.charAt(0));
					if (pos != -1)
					{
						s1 = label.substring(0, pos);
						s2 = label.substring(pos + 1);
					}
				}

				g.setColor(0x00FFFFFF);
				// Both lines are anchored at their bottom edge, half a text height above and below
				// the centre.
				textRenderer.drawString(g, s1, canvas.getWidth() / 2, (canvas.getHeight() / 2) - textRenderer.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
				textRenderer.drawString(g, s2, canvas.getWidth() / 2, (canvas.getHeight() / 2) + textRenderer.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);

				isNewRecord = true;

				return;
			}
			else
				isNewRecord = false;
		}

		try
		{
			// Same lock as the game update in runControlLoop.
			synchronized (war)
			{
				// when double buffering, a paint call from the system just copies the off screen buffer
				if (useDoubleBuffer && (g != backGraphics))
				{
					g.drawImage(backBuffer, 0, 0, 0);
				}
				else
				{
					// No new frame is drawn without a completed update pass; canFire is cleared
					// after drawing.
					if (!canFire)
					{
						return;
					}

					// On screen 4 with a forced orientation, a change in canvas height sets the
					// screen fields straight from the canvas and runs processState(4) again.
					if ((orientation != null) && (screenId == 4))
					{
						if (lastHeight == 0)
						{
							lastHeight = canvas.getHeight();
						}
						if (lastHeight != canvas.getHeight())
						{
							lastHeight = canvas.getHeight();
							screenWidth = canvas.getWidth();
							screenHeight = canvas.getHeight();
							resetClip(g);
							processState(4);
						}
					}

					// After a pause isFirstTimeOpen is set, so the first frame fills the whole
					// background.
					if (isFirstTimeOpen)
					{
						resetClip(g);
						fillBackground(g, menuCursor);
						isFirstTimeOpen = false;
					}

					// Game layer first, HUD on top of it.
					paint2(g);

					drawHud(g);

					// Debug marker: a 6 by 6 box centred on menuWidth, menuHeight.
					if (cheatsEnabled && debugGrid)
					{
						g.setColor(0x00FF00FF);
						g.drawRect(menuWidth - 3, menuHeight - 3, 6, 6);
					}

					if (debugPrints)
					{
					}
				}
				canFire = false;
			}
		}
		catch (Exception err)
		{
			// errors while painting are ignored so the application keeps running
		}
	}

	protected static void pauseGame(boolean force)
	{
		logMessage("pause()");
		// Runs only while the loop is active; repeated calls while paused change nothing except
		// debugPrints.
		if (!canMove)
		{
			// force also stops the loop thread, since clearing animThread ends runControlLoop's
			// outer loop.
			if (force)
			{
				animThread = null;
				canMove = true;
				isBufferDirty = true;
			}

			// Screens above 100, except 140, save the state and run state 23; screens 117, 193 and
			// 194 also drop the overlay and return to defaultState.
			if ((screenId != 140) && (screenId > 100))
			{
				pushState2();
				processState(23);
				if ((screenId == 117) || (screenId == 193) || (screenId == 194))
				{
					overlayActive = false;
					changeState(defaultState);
				}
			}
			stopSound();
			isPaused = true;
			// Clears any held key so it is not still down after resuming.
			sendKey(-1);

			// Forces a full background redraw on the next frame.
			isFirstTimeOpen = true;
			refreshNeeded = true;
		}
		debugPrints = true;
	}

	protected static void resumeGame()
	{
		logMessage("resume()");
		refreshNeeded = true;
		// Only a stopped loop is restarted, and canMove is cleared at once, so repeated calls
		// start at most one thread.
		if (canMove)
		{
			sendKey(-1);

			canMove = false;

			isBufferDirty = false;
			// The new thread waits in runControlLoop until any old loop thread has cleared
			// musicThread.
			startControlLoop();
		}
	}

	/** Load a JAD or Manifest property into memory */
	public static String getProperty(String key, String def)
	{
		// get the property from the midlet manifest
		String val = ((MIDlet) war).getAppProperty(key);

		// determine if use the default value
		if (val == null)
		{
			// An absent key gives def; a present one is trimmed, so a value of only spaces becomes
			// an empty string.
			return def;
		}
		else
		{
			return val.trim();
		}
	}

	public static void startWorker(int baseRow, Object[] data)
	{
		advancePlayer = baseRow;
		findUnitForCurrent = data;
		// baseRow indexes workerThreads, so it must be 0 to 3; war is the Runnable of every
		// worker.
		workerThreads[baseRow] = new Thread(war);
		workerThreads[baseRow].start();
	}

	private static void logMessage(String msg)
	{
	}

	public static boolean isPortrait()
	{
		return (canvas.getWidth() <= canvas.getHeight());
	}

	public static void idleHook(int aX)
	{
	}

	public static InputStream openMidiStream(int id)
	{
		// ids of this bank are looked up in the alias table
		if ((id & 0x1f000000) == 100663296)
		{
			// Ids whose bits 24 to 28 equal the bank value tested above are remapped through
			// soundAliases by their low 15 bits.
			id = soundAliases[id & 0x7fff];
		}

		// The resource name is "/" plus the low 15 bits in lowercase hex, so 0x2A gives "/2a.mid";
		// the extension is .mid for every sound type.
		String sbuf = new StringBuffer().append("/").append(Integer.toHexString(id & 0x7fff)).toString();

		InputStream is = null;
		// getResourceAsStream gets an absolute path from the application resources and yields null
		// when the resource is missing.
		try
		{
			is = sbuf.getClass().getResourceAsStream(new StringBuffer().append(sbuf).append(".mid").toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return is;
	}

	private static Player createPlayer(int soundId)
	{
		Player player = null;
		// Bits 24 to 28 pick the MIME type; anything matching neither value below is played as
		// WAV.
		int audiotype = (soundId & 0x1f000000);
		String type;
		if (audiotype == 184549376)
		{
			type = "audio/midi";
		}
		else if (audiotype == 167772160)
		{
			type = "audio/mpeg";
		}
		else
		{
			type = "audio/x-wav";
		}
		try
		{
			// Any failure, including a missing resource, leaves player null.
			player = Manager.createPlayer(openMidiStream(soundId), type);
		}
		catch (Exception e)
		{
		}
		return player;
	}

	public static void playSoundEffect(int soundId, boolean looping)
	{
		// Sound id 0 means no sound.
		if (soundEnabled && (soundId != 0))
		{
			startSound(soundId, looping);
			return;
		}
	}

	public static void startSound(int soundId, boolean looping)
	{
		if (soundEnabled && (soundId != 0))
		{
			// Only one sound plays at a time; the previous player is closed first.
			stopSound();
			currentPlayer2 = createPlayer(soundId);

			try
			{
				// A loop count of -1 repeats until stopped; if createPlayer gave null the call
				// fails inside this try and nothing plays.
				if (looping)
					currentPlayer2.setLoopCount(-1);
				currentPlayer2.start();
			}
			catch (Exception err)
			{
			}
			return;
		}
	}

	public static void stopSound()
	{
		if (currentPlayer2 == null)
			return;

		try
		{
			// stop and deallocate failures are ignored, so close and the clearing below always
			// run.
			currentPlayer2.stop();
			currentPlayer2.deallocate();
		}
		catch (Exception _e)
		{
		}

		currentPlayer2.close();
		currentPlayer2 = null;
	}

	public static void skipTick(int soundId)
	{
	}

	public static void closePlayer(int soundId)
	{
		// Cached players are keyed by their sound id as an Integer; an id not in the cache changes
		// nothing.
		if ((soundId != 0) && (playerCache != null))
		{
			Integer key = new Integer(soundId);
			Player p = (Player) playerCache.remove(key);
			if (p != null)
			{
				p.close();
			}
			return;
		}
	}

	private static void initSprites()
	{
		// Six unit slots, three extra sprites and six entries per button table; sets (2, 0) and
		// (2, 1) are loaded before any sprite is built from them.
		unitSprites = new Sprite[6];
		extraSprites = new Sprite[3];
		buttonX = new int[6];
		buttonAnim = new int[6];
		buttonY = new int[6];
		buttonTarget = new int[6];
		cursorPos = new int[2];
		loadSprites(2, 0);
		loadSprites(2, 1);
		for (int i = 0; i < 6; i++)
		{
			// getSlotKind picks the sprite variant: kind 0 uses (2, 0), any other kind (2, 1).
			if (getSlotKind(i) == 0)
				unitSprites[i] = new Sprite(2, 0);
			else
				unitSprites[i] = new Sprite(2, 1);
			// Positions and targets start at -100 and animation at 0 until later code sets them.
			buttonX[i] = -100;
			buttonAnim[i] = 0;
			buttonY[i] = -100;
			buttonTarget[i] = -100;
		}
		for (int i = 0; i < 3; i++)
		{
			extraSprites[i] = new Sprite(2, 0);
		}
		slotMarks = new int[6];
		sideMarks = new int[4];
		// initPositions runs last, once every array here is allocated.
		initPositions();
	}
}
