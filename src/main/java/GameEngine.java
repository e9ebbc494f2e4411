import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import java.io.DataOutputStream;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class GameEngine implements Saveable {

    // ---- from GameEngine.java ----
/*
 * Every field declared here is static, so game, shell, rendering, input, audio and demo state live
 * in one class-wide store that any code can read or write directly. Initializers run top to bottom
 * on the class's first active use, and that is the only order the code itself imposes. During that
 * pass the class reads Tables.slotCounts, Trig.toFixed and Defaults.emptyInts, and creates a Font,
 * a Random and several caches. Two string tables name the in-game and shell states by position;
 * the shell table ends with ST_COUNT at index 47, after 47 real names. In bitMasks, entry i equals
 * 1 << i, so entry 31 is Integer.MIN_VALUE because that bit is the int sign bit.
 */

/**
 * Because every field is static, all instances and all callers share a single copy; creating a
 * GameEngine object adds no state of its own.
 */


    public static boolean active = false;

    // Names of the in-game states.
    public static final String[] stateNames = new String[]{"ST_LOADING", "ST_TURN_FEEDBACK", "ST_PHASE_FEEDBACK", "ST_WARNING_FEEDBACK", "ST_ALERT_FEEDBACK", "ST_ARMIES_RECEIVED_ARMY_SUMMARY", "ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY", "ST_BATTLE_SELECT_SOURCE", "ST_BATTLE_SELECT_DEST", "ST_CONFIRM_BATTLE", "ST_BATTLE_DICE_ROLL", "ST_BATTLE_RESULT", "ST_BATTLE_RESULT_VISUAL", "ST_BATTLE_TRY_AGAIN", "ST_MOVE_OCCUPATION_SELECT_NUM", "ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE", "ST_MOVE_OCCUPATION_ARMY_ADD_DEST", "ST_WAIT_ANIMATION_TO_CHANGE_STATE", "ST_DISTRIBUTE_UNITS_SELECT_TERRITORY", "ST_DISTRIBUTE_UNITS_CONFIRM", "ST_MOVE_UNITS_SELECT_SOURCE", "ST_MOVE_UNITS_SELECT_DEST", "ST_MOVE_UNITS_CONFIRMATION", "ST_MOVE_UNITS_ARMY_REMOVE_SOURCE", "ST_MOVE_UNITS_ARMY_ADD_DEST", "ST_RECEIVED_CARD", "ST_EXCHANGE_CARD", "ST_AI_EXCHANGE_CARD", "ST_AI_DISTRIBUTE_UNITS", "ST_AI_BATTLE_SELECT_SOURCE", "ST_AI_BATTLE_SELECT_DEST", "ST_AI_BATTLE_RESULT", "ST_AI_BATTLE_RESULT_VISUAL", "ST_AI_MOVE_OCCUPATION_SELECT_NUM", "ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE", "ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST", "ST_AI_MOVE_UNITS", "ST_AI_RECEIVED_CARD", "ST_AI_TURN_SUMMARY", "ST_IN_GAME_HELP", "ST_SHOW_OBJECTIVE", "ST_STATUS_MAP", "ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT", "ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM", "ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS", "ST_PLAYER_UNDER_ATTACK_FEEDBACK", "ST_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT", "ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT", "ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM", "ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT", "ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT", "ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM", "ST_FIRST_CAMPAIGN", "ST_GAME_END_MESSAGE", "ST_GAME_OVER_MESSAGE", "ST_FINAL_ANIMATION_FADE_TO_BLACK", "ST_FINAL_BLACK_SCREEN", "ST_FINAL_FADE_TO_IMAGE", "ST_FINAL_IMAGE_SHOWN", "ST_FEEDBACK_ENEMY_JUST_ELIMINATED", "ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY", "ST_FEEDBACK_CONTINENT_CONQUERED", "ST_MOVE_OCCUPATION_ARMY_ADD_DEST_RECONSTRUCT", "ST_BATTLE_CLOSE_DESTINATION_COUNTRY", "ST_TUTORIAL_WELCOME", "ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS", "ST_TUTORIAL_HOW_SELECT_A_BASE", "ST_TUTORIAL_NEXT_BASE_BUTTON", "ST_TUTORIAL_PLACE_ARMY_POPUP_FOCUS", "ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN", "ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES", "ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT", "ST_TUTORIAL_CONTINENT_DISTRIBUTION", "ST_TUTORIAL_FIRST_ROUND_CONTINENT_DISTRIBUTION", "ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1", "ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2", "ST_TUTORIAL_BATTLE_SKIP_BUTTON", "ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS", "ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1", "ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2", "ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS", "ST_TUTORIAL_OCCUPY_TERRITORY_AUTO", "ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED", "ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS", "ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED", "ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE", "ST_TUTORIAL_ROUND_FINISH", "ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED", "ST_TUTORIAL_ENEMY_SUMMARY_FOCUS", "ST_TUTORIAL_CARDS_EXCHANGE_POPUP_SHOW_DISABLED", "ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE", "ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS", "ST_TUTORIAL_CARDS_EXCHANGE_POPUP_OBLIGATORY", "ST_WAIT_FOR_HIDE_BOTTOM_BOX", "ST_WAIT_FOR_HIDE_BOTTOM_BOX_WITHOUT_CLOSE_POPUP", "ST_SAVE_GAME", "ST_HUMAN_TURN_SUMMARY_MULTIPLAYER", "ST_MULTIPLAYER_ALERT_FEEDBACK", "ST_MOVE_CLOSE_DESTINATION_COUNTRY", "ST_GAME_END_SUMMARY", "ST_GAME_OVER_SUMMARY"};

    /**
     * Numeric statics without an initializer, such as this one and queuedState, start at 0.
     * Boolean fields start false and references start null, so arrays like flagsArray and
     * labelArray must be assigned before their elements are read or written.
     */
    public static int defaultState;
    public static int queuedState;

    public static int alertTextId;
    public static int armyCounter = 0;
    public static int battleCounter = 0;
    public static int currentPlayer3 = 0;
    public static int alternateState = 0;

    public static int actionCode = 0;

    public static boolean gameOverFlag = false;
    public static boolean isPaused = false;

    private static boolean[] flagsArray;

    private static String[] labelArray;

    public static Sprite background = null;

    public static int blinkTick = 0;
    public static boolean isAnimating = false;
    public static boolean isFeedbackShown = false;
    public static boolean exitPending = false;

    public static boolean paused = false;

    public static boolean closingDestination = false;
    public static int selectedSlot;

    public static int cardIndex;

    public static boolean actionBusy = false;
    public static int actionIndex = 0;
    public static boolean delayFlag = false;
    public static int delayCounter = 0;
    public static boolean blinkOn = false;

    public static int activeCount = 0;

    public static int animLimit = 0;
    public static int currentLevel = 0;
    public static Sprite2 activeSprite = null;

    public static boolean dealing = false;
    public static boolean animating = false;
    public static Sprite aiScreen = null;
    public static int[] cellValues;

    public static boolean bottomBoxOpen = false;
    public static boolean cardTraded = false;
    public static int objectiveIndex;
    /**
     * Starts at Integer.MIN_VALUE instead of 0, together with pendingY, so the initial value
     * cannot be mistaken for a real point at the screen origin.
     */
    private static int pendingX = Integer.MIN_VALUE;
    private static int pendingY = Integer.MIN_VALUE;
    public static Tables mapView;
    public static boolean animating2 = false;
    public static boolean cancelRequested = false;
    public static UnitGroup territories;

    public static int dragIndex;

    public static int resultFlag = 0;
    public static int coinCount = 0;
    public static int bonusTotal = 0;
    public static int targetIndex = 0;
    public static int ammoCount = 0;
    public static int bonusArmies = 0;

    static boolean drawHud = true;

    public static boolean demoMode = false;

    public static int cursorDx = 0;
    public static int columns = 0;

    public static int scrollX;

    public static int scrollY;

    public static int[] cardValues;
    public static int[] cardSuits;
    public static int cameraX;
    public static int cameraY;

    private static int animStart;

    private static int animEnd;

    private static int animTime = 0;
    private static int animFrame2 = 0;
    private static boolean isAnimRunning = false;

    private static int fadeStartTime = 0;
    private static int fadeEndTime = 0;
    private static int fadeTimer = 0;
    private static boolean isFadeDone = false;

    private static int introFrame = 0;
    private static int introStep = 0;
    private static int introTimer = 0;
    private static int introLimit;

    private static boolean instantTransition = false;

    private static int logoFrame = 0;
    private static int logoTimer = 0;
    private static long battleTimer = 0L;

    public static int currentPlayer = 0;
    public static int elapsedTicks = 0;
    public static int aiAttacksLeft = 0;
    public static int aiAttacksMade = 0;
    public static int cardIndexC = 0;
    public static int clearFlags = 0;
    public static int continentsOwned = 0;
    public static int heat = 0;
    public static int alarm = 0;
    public static int animTick;
    public static int barWidth;
    public static int barHeight;
    public static int clearFlag = 0;
    public static int cursorY = 0;
    public static int[] attackResults = createMoverState();
    public static int animState = 0;

    public static int animTimer = 0;
    private static int hintIndex;
    private static String errorMessage;
    private static int messageIndex;
    private static Sprite layoutSprite;
    /**
     * Eight entries in which 0x00 and 0x14 each appear twice, so two positions can hold the same
     * value and a search by value does not identify a unique index.
     */
    private static final int[] playerColors = {0x24, 0x00, 0x1C, 0x14, 0x01, 0x00, 0x1B, 0x14};
    private static Sprite2 activeScreenJ;
    public static Sprite2 activeScreen;

    /**
     * Allocates 100 rows of 8 shorts, 800 zeroed elements, at class initialization. Each row is
     * its own array, so one row can be replaced without touching the others.
     */
    private static short[][] mapData = new short[100][8];

    /**
     * Computed once by Trig.toFixed(18) while this class initializes, which makes Trig initialize
     * first. Being final, the value never changes afterwards.
     */
    private static final int divisorMask = Trig.toFixed(18);

    public static int actionMode = 0;
    public static boolean actionActive = false;
    public static int actionSource;
    public static int actionTarget;

    /**
     * Holds 44 rows of two ints. The second value in every row lies in 0..3, which matches the
     * four entries of shapeNames, and the last two rows are identical, both ending in 3. Because
     * cardCount is derived from this array's length, adding or removing a row changes cardCount
     * too.
     */
    public static final int[][] resolveTargetState = new int[][]{{570360098, 0}, {570360388, 1}, {570360340, 0}, {570360331, 0}, {570360161, 0}, {570360441, 1}, {570360124, 1}, {570360088, 1}, {570360165, 0}, {570360275, 2}, {570360175, 0}, {570360243, 2}, {570360228, 2}, {570360168, 1}, {570360368, 1}, {570360077, 0}, {570360179, 0}, {570360149, 1}, {570360373, 2}, {570360303, 2}, {570360231, 0}, {570360369, 1}, {570360408, 2}, {570360460, 2}, {570360249, 0}, {570360101, 2}, {570360282, 1}, {570360074, 2}, {570360240, 0}, {570360148, 1}, {570360330, 1}, {570360397, 2}, {570360288, 0}, {570360299, 2}, {570360223, 2}, {570360205, 2}, {570360291, 1}, {570360352, 0}, {570360189, 0}, {570360319, 1}, {570360353, 2}, {570360428, 1}, {570360138, 3}, {570360138, 3}};

    /**
     * Both counts copy Tables.slotCounts.length at class initialization. As final ints they keep
     * that number even if Tables.slotCounts is later given an array of a different length.
     */
    public static final int continentCount2 = Tables.slotCounts.length;
    public static final int continentCount = Tables.slotCounts.length;
    public static final String[] shapeNames = new String[]{"CIRCLE", "TRIANGLE", "SQUARE", "JOKER"};
    /**
     * Reading a static field through a null-cast reference does not throw NullPointerException,
     * because Java evaluates and discards the reference for static access. This is simply
     * resolveTargetState.length, which is 44.
     */
    public static final int cardCount = ((GameEngine)null).resolveTargetState.length;
    /**
     * Three flags, all false until assigned.
     */
    public static final boolean[] featureFlags = new boolean[3];

    public static GameCanvas canvas;
    public static War war;
    public static int threadIndex = 0;
    /**
     * Four null slots, indexed by threadIndex, which starts at 0. An index of 4 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Thread[] workerThreads = new Thread[4];
    public static int advancePlayer;
    public static Object[] findUnitForCurrent;

    public static boolean canFire = true;
    public static boolean canMove = true;

    public static boolean debugPrints = false;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static int menuCursor = 0;

    public static int originY;
    public static int originX;
    public static boolean isFullScreen;
    public static Image backBuffer = null;
    public static Graphics backGraphics = null;
    public static String lastMessage = null;

    private static long elapsedStart;
    private static long elapsedEnd;
    private static long elapsedTotal;
    private static boolean isElapsedRunning;
    public static int frameRate = 0;
    public static Thread animThread;
    public static Thread musicThread;
    public static String demoUrl;
    public static String messageA;
    public static String messageB;
    public static String infoText;
    public static String backLabel;
    public static String exitLabel;
    public static String demoLabel;
    public static int demoPlayLimit;
    public static int demoPlaysLeft;
    public static int demoTimeLimit;
    public static int elapsed;
    public static int demoGameLimit;
    public static String creditsText;
    public static String commandName;
    public static String commandArg;
    public static boolean cheatsEnabled;
    /**
     * Starts at 1, while aiLevel below has no initializer and starts at 0.
     */
    public static int difficultyLevel = 1;
    public static int aiLevel;
    public static boolean debugGrid;
    public static boolean fixKeyRelease;
    public static boolean ignoreNotify = true;
    public static boolean                              isBackEnabled                                  = false;
    public static int minDelay;
    public static int lostCount;
    public static String lastResultText;
    public static boolean isFirstTimeOpen = true;
    public static boolean isDemoMode = false;
    public static int demoGameCount = 0;
    public static String orientation;

    public static int gamesPlayed = 0;
    public static int gamesWon = 0;
    public static boolean isNewRecord;
    public static int nokiaGOffset;
    public static int hardHeight;
    public static int hardWidth;

    public static boolean isBackEnabled2 = false;
    public static boolean isForwardEnabled = false;
    /**
     * This field, keyPressTime and keyHoldTime all start at -999. That negative value differs from
     * any valid array index and from current System.currentTimeMillis readings, so the start value
     * cannot be confused with a recorded one.
     */
    public static int lastIndex = -999;
    public static long keyPressTime = -999;
    public static long keyHoldTime = -999;

    private static int lastHeight = 0;
    /**
     * Obtained during class initialization through the MIDP Font.getFont call for the small, plain
     * system face. Its exact width and height metrics depend on the device.
     */
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontOffsetX = 0;
    public static int fontOffsetY = 0;
    public static int textPosition = 0;
    public static int lineHeight = 6;
    private static String[] textLines = null;
    /**
     * One StringBuffer shared by every caller. Its text stays until someone clears it, and
     * although each StringBuffer method is synchronized, a sequence of appends from two threads
     * can still interleave.
     */
    public static StringBuffer textBuffer = new StringBuffer();
    public static int textCursor = 0;
    public static boolean isTextWrapped = false;
    /**
     * Created eagerly, unlike playerCache. As a Hashtable it throws NullPointerException on a null
     * key or value, and its individual methods are synchronized.
     */
    private static Hashtable resourceCache = new Hashtable();
    /**
     * Captured when this class initializes, at its first active use, and not necessarily when the
     * application starts.
     */
    private static long startupTime = System.currentTimeMillis();
    public static boolean isResourceLoaded = false;
    public static int loadProgress = 0;

    public static boolean isSoundReady = true;
    public static boolean isMusicReady = true;
    private static Player currentPlayer2 = null;
    /**
     * Starts null, unlike resourceCache, so it must be assigned a Hashtable before any put or get.
     */
    private static Hashtable playerCache = null;
    public static int fontSize = 70;

    public static int[] bounds;
    public static int[] laneEdges;
    /**
     * Two outer rows with six groups each, covering the values 1 to 18 exactly once. The first
     * elements run 1 to 6 and 7 to 12. Groups at positions 1, 2 and 5 carry a second value: 13, 14
     * and 15 in row 0, and 16, 17 and 18 in row 1.
     */
    public static final int[][][] continentLayout = new int[][][]{{{1}, {2, 13}, {3, 14}, {4}, {5}, {6, 15}}, {{7}, {8, 16}, {9, 17}, {10}, {11}, {12, 18}}};
    public static Sprite[] buttonSprites;
    public static Sprite[] continentArray;
    public static int[] buttonX;
    public static int[] buttonAnim;
    public static int[] buttonY;
    public static int[] buttonTarget;
    public static int elapsedTicks2 = 0;

    private static boolean isBusy = false;
    private static long busyStart;

    private static boolean endGate = false;

    private static boolean autoPlay = false;

    private static boolean isPendingExit = false;

    /**
     * The five values 0 to 4 are private and not final. They can be reassigned, and since they are
     * not compile-time constants they cannot serve as switch case labels.
     */
    private static int stateIdle = 0;
    private static int stateActive = 1;
    private static int stateWaiting = 2;
    private static int stateDone = 3;
    private static int stateError = 4;
    public static boolean isCommandShown = false;

    /**
     * Nine entries, indexed 0..8, that rise from 0 to 3, hold at 3 for indices 3 to 5, then fall
     * back to 0. The table is symmetric, so entry i equals entry 8 - i; for example, index 2 and
     * index 6 both give 2.
     */
    private static final int[] phaseTable = {0, 1, 2, 3, 3, 3, 2, 1, 0};

    /**
     * Only the array references here and in timeSlotB and timeSlotC are final. Each array's two
     * long slots can still be overwritten.
     */
    private static final long[] timeSlotA = new long[2];
    private static final long[] timeSlotB = new long[2];
    private static final long[] timeSlotC = new long[2];
    /**
     * Seeded with the clock at class initialization, so each run produces a different sequence.
     * Every caller draws from this one shared generator.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * queueA, queueFlags, queueB and queueC each have five slots, created zeroed or false at class
     * initialization.
     */
    private static int[] queueA = new int[5];
    private static boolean[] queueFlags = new boolean[5];
    private static int[] queueB = new int[5];
    private static int[] queueC = new int[5];
    /**
     * The capacity is fixed at 40, and clipDepth starts at 0. Writing at index 40 or higher throws
     * ArrayIndexOutOfBoundsException, so any depth used as an index into clipStack must stay below
     * 40.
     */
    private static int[] clipStack = new int[40];
    private static int clipDepth = 0;

    public static Sprite2 iconsA;
    public static Sprite2 iconsB;
    private static Sprite2 iconsC;
    private static Sprite2 iconsD;
    private static Sprite2 iconsE;
    private static Sprite2 iconsF;
    private static Sprite2 iconsG;
    private static Sprite2 iconsH;
    private static Sprite2 digitSprite;
    private static Sprite2 iconsI;
    private static Sprite2 screenF;
    private static Sprite2 screenG;
    private static Sprite2 iconsJ;

    public static Sprite2 frameBuffer;
    public static String menuTitle;
    public static Sprite2[] counterSprites;
    private static Sprite2 screenI;
    public static Sprite2 footerPanel;
    public static String footerText;
    public static int menuIndex;
    private static Sprite2 panelSprite;
    private static Sprite2 panelTwo;
    private static Sprite2 cellSprite;
    private static Sprite badgeSprite;
    private static Sprite badgeSprite2;
    private static Sprite modeSprite;
    private static int lastNumber;
    private static byte[] digitBuffer;
    /**
     * Seven rows of four values, with the second value always 0. The first values in decimal are
     * 160, 192, 264, 0, 294, 138 and 232, so rows are not ordered by that value.
     */
    public static final int[][] buttonLayout = new int[][]{{0xA0,0x0,0x20,0x1E},{0xC0,0x0,0x28,0x20},{0x108,0x0,0x1E,0x24},{0x0,0x0,0x24,0x1E},{0x126,0x0,0x20,0x24},{0x8A,0x0,0x16,0x1E},{0xE8,0x0,0x20,0x1E}}; 
    public static int buttonX2;
    public static int buttonY2;
    private static int buttonState;
    public static int backKeyCode;
    public static int buttonCount;
    public static int buttonFocus;
    public static boolean compactLabels;
    public static boolean isButtonEnabled;
    public static boolean isButtonVisible;
    private static Command plusCommand;
    private static Command minusCommand;
    private static char[] charBufferA;
    private static char[] charBufferB;
    public static int charCount;
    public static char[] charsA;
    public static char[] charsB;
    public static char[] charsC;
    public static char[] charsD;
    public static char[] labelE;
    public static char[] charsE;
    public static char[] charsF;

    public static Sprite2 counterA;
    public static Sprite2 counterB;
    public static Sprite2 counterC;
    private static int cursorX;
    private static int cursorY2;
    /**
     * A two-element array that starts at {0, 0}. Its contents can be changed in place by any code
     * holding the reference.
     */
    public static int[] cursorOffset = {0, 0};
    private static int plusPriority;
    private static int minusPriority;
    public static boolean isScrollEnabled = true;
    /**
     * Initially this refers to the very array held by Defaults.emptyInts, not a copy. Until
     * reassigned, a write into it would also show through Defaults.emptyInts.
     */
    public static int[] fontWidths = Defaults.emptyInts;
    public static int fontIndex;
    /**
     * A final, zero-length array. Since it has no elements to change, one instance can be handed
     * out wherever an empty char array is needed.
     */
    private static final char[] emptyChars = new char[0];
    public static int fontSpacing = 4;
    public static int animFrame;
    private static int fontAscent;
    private static int fontDescent;
    private static boolean inputActive;

    private static int fontWeight = 0;
    private static int fontFlags = 0;
    private static boolean isFontItalic = false;
    public static boolean cheatMode = false;

    // Mask for each bit, from bit 0 to bit 31.
    public static final int[] bitMasks = new int[]{1,2,4,8,16,32,64,128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864,134217728,268435456,536870912,1073741824,-2147483648};
    public static final int[] bitShifts = new int[]{4,0};
    private static int[] bufferInts = new int[3];
    public static int bufferIndex;
    public static boolean isBufferFull;
    public static boolean isBufferReady;
    public static int bufferSize;
    public static int bufferLimit;

    public static boolean isBufferDirty;
    public static int bufferStart;
    public static int bufferEnd;
    public static int[] bufferOffsets;
    public static int[] bufferLengths;
    public static DataInputStream dataStream;

    public static byte[] dataBytes;
    /**
     * A 128-byte scratch array created once. Its contents remain from the last write until
     * overwritten.
     */
    private static byte[] tempBytes = new byte[128];

    public static Hashtable helpCache = new Hashtable();

    public static String[] menuLabels;
    public static String[] menuValues;
    public static int[] intsA;
    public static int[] intsB;
    public static int intCount;
    static short[] shortsA;
    static byte[][] bytesA;
    static short[] shortsB;
    static Sprite2[] objectsA;
    static byte[] bytesB;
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

    private static int pendingX2 = 0;
    private static int pendingY2 = 0;
    public static int pendingCount = 0;

    public static String locale;

    /**
     * highScoreValues and highScoreNames both hold five slots, and highScoreCount starts at 0.
     * Names start null and values start at 0.
     */
    public static int[] highScoreValues = new int[5];
    public static String[] highScoreNames = new String[5];
    public static int highScoreCount = 0;

    private static Object[] pendingLayout;

    /**
     * The reference is final, but the four String slots start null and can be replaced at any
     * time.
     */
    public static final String[] labelCache = new String[4];

    // Names of the shell states.
    private static String[] stateNamesDebug = new String[]{
        "ST_UNDEF",
        "ST_POPBACK",
        "ST_START",
        "ST_INITIALIZE",
        "ST_LANGUAGE",
        "ST_INIT_RESOURCES",
        "ST_ENABLE_SOUNDS",
        "ST_ENABLE_SOUNDS_YES",
        "ST_ENABLE_SOUNDS_NO",
        "ST_LOGO_BOUNCE",
        "ST_LOGO_SPELL",
        "ST_LOGO_PAUSE",
        "ST_RESOURCE_PRELOAD",
        "ST_LOGO_FADE",
        "ST_SPLASH",
        "ST_SPLASH_EXTRA",
        "ST_CANCEL_LICENSE",
        "ST_SHELL_INIT",
        "ST_MAIN_MENU",
        "ST_SETTINGS",
        "ST_RESET_DATA",
        "ST_INSTRUCTIONS",
        "ST_ABOUT",
        "ST_PAUSE_MENU",
        "ST_CONFIRM",
        "ST_DEMO_INFO",
        "ST_DEMO_UPGRADE",
        "ST_DEMO_EXPIRED",
        "ST_DEMO_GAME_LIMIT",
        "ST_DEMO_UNAVAILABLE",
        "ST_UPSELL",
        "ST_UPSELL_TEXT",
        "ST_WAP_EXIT",
        "ST_DEBUG_LOG",
        "ST_DESTROY",
        "ST_CHOOSE_YOUR_ARMY",
        "ST_NEW_GAME_CONFIGURATION",
        "ST_INSTRUCTIONS_CONTROLS",
        "ST_INSTRUCTIONS_WAR",
        "ST_INSTRUCTIONS_RULES",
        "ST_INSTRUCTIONS_DICES",
        "ST_INSTRUCTIONS_VALUES",
        "ST_DELETE_DATA",
        "ST_PLAY_GAME_OPTIONS",
        "ST_HISTORY_PRESENTATION",
        "ST_NEW_MULTIPLAYER_GAME_CONFIGURATION",
        "ST_CHOOSE_YOUR_ARMY_MULTIPLAYER",
        "ST_COUNT"
    };

    public static boolean isDebugOn = false;
    /**
     * Starts at 2, while defaultScreen below starts at 1.
     */
    public static int screenId = 2;
    public static BitmapFont textRenderer;
    public static BitmapFont fontB;
    public static BitmapFont baseMenu;
    public static BitmapFont fontD;
    public static boolean isFontLoaded;
    public static int fontLoadCount;
    public static int defaultScreen = 1;
    private static int isHeaderShown;
    public static String currentText;
    public static String footerText2;
    private static boolean extraPending = false;
    /**
     * Ten zeroed slots, with footerIndex starting at 0. Indices must stay within 0..9.
     */
    public static int[] footerIndices = new int[10];
    public static int footerIndex = 0;
    private static int drawX;
    private static int drawY;
    public static int footerWidth;
    private static int amplitude;
    public static int footerMode;
    public static int boxX;
    public static int boxY;
    private static Sprite2 currentAnim;
    private static Sprite2 currentFrame;
    private static Sprite2[] footerItems;
    private static int footerCount;
    private static int footerTotal;
    public static int mode = 0;
    public static boolean isFooterLocked = false;
    public static boolean introSkip = false;
    public static int pointerX;
    public static int pointerY;
    public static int menuWidth;
    public static int menuHeight;
    public static boolean blinkFlag;
    public static boolean buttonPressed;
    public static boolean flagY;
    private static boolean isHelpShown;
    private static boolean isHelpFocused;
    private static boolean downPending;

    private static Hashtable helpCache2 = new Hashtable();
    /**
     * Created with initial capacity 0 and a capacity increment of 1. A java.util.Vector with these
     * settings grows by one slot on each append beyond its capacity, copying its storage every
     * time.
     */
    private static Vector helpList = new Vector(0, 1);
    private static boolean[] flags;
    /**
     * Eight values, which appear to be two groups of four.
     */
    private static final int[] frameDrawRegion = new int[]{0x0, 0x0, 0x1A, 0x15, 0x3, 0x3, 0x17, 0x11};
    /**
     * Holds exactly the same eight values as helpOffsetsE. They are separate arrays, so changing
     * an element of one leaves the other unchanged.
     */
    private static final int[] frameInsetRegion = new int[]{0x1, 0x15, 0x18, 0x13, 0x3, 0x3, 0x16, 0x11};
    /**
     * In each pair the fifth and sixth values plus the seventh and eighth give the third and
     * fourth: 0x10 + 0x26 = 0x36, that is 16 + 38 = 54.
     */
    private static final int[] frameSourceRegion = new int[]{0x0, 0x0, 0x36, 0x36, 0x10, 0x10, 0x26, 0x26};
    /**
     * Differs from helpOffsetsE only at index 1, where it has 0x28 (40) instead of 0x15 (21).
     */
    private static final int[] helpOffsetsD = new int[]{0x1, 0x28, 0x18, 0x13, 0x3, 0x3, 0x16, 0x11};
    private static final int[] helpOffsetsE = new int[]{0x1, 0x15, 0x18, 0x13, 0x3, 0x3, 0x16, 0x11};

    private static Sprite2 helpItemA;
    private static Sprite2 frameImage;
    private static Sprite2 buttonImage;
    private static Sprite2 buttonPressImage;
    /**
     * Four byte counters, each starting at 3. Four is also the number of rows in buttonRegions,
     * buttonIconRegions and buttonGlowRegions.
     */
    private static byte[] buttonTimers = new byte[]{3, 3, 3, 3};

    /**
     * Four rows laid end to end along the first value: each row's first value is the previous
     * row's first value plus its third. For example, 0 + 0x32 = 0x32 (50), 50 + 0x36 = 0x68 (104),
     * and 104 + 0x36 = 0x9E (158).
     */
    public static final int[][] buttonRegions = new int[][]{{0x0, 0x0, 0x32, 0x36}, {0x32, 0x2, 0x36, 0x32}, {0x68, 0x2, 0x36, 0x32}, {0x9E, 0x0, 0x32, 0x36}};
    /**
     * Every row is 26 (0x1A) square. The first values 0, 78, 26 and 52 are the four 26-wide slots
     * starting at 0, 26, 52 and 78, taken in the order first, fourth, second, third.
     */
    public static final int[][] buttonIconRegions = new int[][]{{0x0, 0x0, 0x1A, 0x1A}, {0x4E, 0x0, 0x1A, 0x1A}, {0x1A, 0x0, 0x1A, 0x1A}, {0x34, 0x0, 0x1A, 0x1A}};
    /**
     * The first and third values match buttonRegions row by row. The second value is always 0x36
     * (54) more than in buttonRegions; for example, row 1 has 2 + 54 = 56 (0x38).
     */
    public static final int[][] buttonGlowRegions = new int[][]{{0x0, 0x36, 0x32, 0x32}, {0x32, 0x38, 0x36, 0x30}, {0x68, 0x38, 0x36, 0x30}, {0x9E, 0x36, 0x32, 0x32}};

    public static int buttonFlags;

    /**
     * 0x1F is 31, which is binary 11111 with the five low bits set.
     */
    public static int gameLimit = 0x1F;
    public static int colorRed = 0x6E0E0E;
    public static int colorGreen = 0x37362A;
    public static int colorBlue = 0xa;
    public static int colorIndex;

    private static Sprite2 overlaySprite;
    private static Sprite2 overlayBackSprite;
    private static Sprite2 overlayIconSprite;
    private static int overlayX;
    private static int overlayY;
    public static boolean overlayVisible;

    public static Sprite2 helpText;
    public static Sprite2 itemK;
    public static BitmapFont activeImage;
    private static int itemX;
    private static int[] itemY;
    private static byte itemFlag;

    public static Sprite2 itemM;
    public static int itemN;
    public static int itemO;
    public static boolean finished;
    private static Object[] itemObjects;
    public static int[] itemIndices;
    private static int[] itemInts;
    public static int itemR2;
    public static int itemS2;
    public static int fadeCounter;
    public static int itemU2;
    private static char[] itemCharsA;
    private static char[] itemCharsB;
    public static boolean[] itemBooleans;
    private static int itemIndexA;
    private static int itemIndexB;
    // ---- from GameEngine.12.java ----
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

	public static boolean running;

	public static int screenState;

	public static boolean needsRepaint;

	public static int tickCount;

	public static int elapsedTime;

	public static int keyCode;

	public static boolean keyHeld;

	public static int viewX;

	public static int viewY;

	public static boolean vibrationEnabled = false;

	public static int[] rowValues;

	public static int[] columnValues;

	public static int rowCount;

	public static int columnCount;

	public static Sprite2 cursorSprite;

	/**
	 * Added to 2 to size the array dispatchCommand copies: group 0 gets 6 slots, since it writes
	 * up to result[5], and group 1 gets 2.
	 */

	
	/**
	 * Aggregate file stream left open between openStream calls, so consecutive entries are reached
	 * by skipping forward instead of reopening; loadAggregateToc closes and replaces it.
	 */
	public static DataInputStream ds2;
	
	/**
	 * openStream resets bufferIndex to -1 on every call, and readString returns flag text instead
	 * of reading while isBufferFull is set.
	 */

	/**
	 * bufferSize counts entries loadResources has finished out of bufferLimit, and that loop waits
	 * while isBufferDirty is set.
	 */

	/**
	 * State of the open aggregate: bufferStart is its id, bufferEnd counts bytes already consumed
	 * from ds2, bufferOffsets holds each entry's tagged flag and bufferLengths each entry's start
	 * offset plus one trailing end offset.
	 */

	
	/**
	 * Bytes of the last aggregate entry opened by openStream, or null after a plain-file open;
	 * readResource returns these without reading again.
	 */

	
	/**
	 * Index into menuLabels and intsA chosen by selectGroup; an aggregate flag with type byte 255
	 * takes its aggregate id from intsA[intCount].
	 */

	
	/**
	 * Maps each list row to a stored item value; dispatchCommand searches it to restore a position
	 * and reads it at lastHit to save one.
	 */

	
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
						paintGameScreen((Graphics) args[0]);
	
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
						intArray[3] = itemIndices[lastHit];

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
	
						setMenuArea(intArray[0], intArray[1], intArray[2], intArray[3], intArray[4]);
	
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
	 * this instead of filtering while actionBusy is set.
	 */
	public static final void resetAllEntries(GameState gameState) {
		Object entry = null;
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			gameState.units.units[i].switchState(0);
		}
		
		cancelAction();
	}
	
	/**
	 * Switches each unit for which testMask returns 0 to state 1. Units that pass are left as they
	 * are, so state 1 accumulates across calls until resetAllEntries runs; while actionBusy is set the
	 * shared instance is reset instead and gameState is ignored.
	 */
	public static final void applyMask(GameState gameState, int mask) {
		if (actionBusy) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}
		
		Object entry = null;
		
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.units[i];
			
			if (UnitGroup.validateUnit(unit, mask) == 0) {
				unit.switchState(1);
			}
		}
	}
	
	/**
	 * Same as applyMask but considers only units whose colorIndex equals type.
	 */
	public static void applyTypedMask(byte type, GameState gameState, int mask) {
		if (actionBusy) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.units[i];
			
			if (unit.colorIndex == type && (UnitGroup.validateUnit(unit, mask) == 0)) {
				unit.switchState(1);
			}
		}
	}
	
	/**
	 * Same filter using testMaskInverse.
	 */
	public static final void applyMaskInverse(GameState gameState, int mask) {
		if (actionBusy) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		
		int count = gameState.units.size();
		
		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.units[i];
			
			if (UnitGroup.validateSplit(unit, mask) == 0) {
				unit.switchState(1);
			}
		}
	}
	
	/**
	 * Tests each peer of unit against unit and the mask with testLink and switches failing peers
	 * to state 1; unit itself is not changed.
	 */
	public static final void applyChildMask(Soldier unit, int mask) {
		if (actionBusy) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		
		int length = unit.peers.length;
		
		for (int i = 0; i < length; i++) {
			Soldier link = unit.peers[i];
			
			if (UnitGroup.checkMerge(unit, link, mask) == 0) {
				link.switchState(1);
			}
		}
	}
	
	/**
	 * Filters with testState and a state value instead of a mask.
	 */
	public static final void applyStateMask(GameState gameState, int state) {
		if (actionBusy) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;
		int count = gameState.units.size();

		for (int i = 0; i < count; i++) {
			Soldier unit = gameState.units.units[i];

			if (UnitGroup.validateExtract(unit, state) == 0) {
				unit.switchState(1);
			}
		}
	}

	/**
	 * Peer variant using testLinkInverse.
	 */
	public static final void applyChildMaskInverse(Soldier unit, int mask) {
		if (actionBusy) {
			resetAllEntries(GameState.getInstance());
			
			return;
		}

		Object entry = null;

		int count = unit.peers.length;
		
		for (int i = 0; i < count; i++) {
			Soldier link = unit.peers[i];
			
			if (UnitGroup.checkTransfer(unit, link, mask) == 0) {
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

	/**
	 * The loader keeps no copy of what loadResources read, so there is nothing to free here.
	 */
	public static void releaseResources(int[] flags) {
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

				context.readFully(bytesA[i]);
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

			objectsA = new Sprite2[1333];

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

			// Sprite2 indices run 0 to 1561: the first 1540 are image sprites and the 22 after them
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
			logError(e, "in SG_Home.init()");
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
	public static void loadArchetypeCharacter(int archetypeIndex, int characterIndex) {
		clearCaches();

		logDebug("loadArchetypeCharacter() begin");

		logTrace("loadArchetypeCharacter() loading (if necessary) archetype,character", archetypeIndex, characterIndex);

		loadArchetype(archetypeIndex);
		
		loadCharacter(archetypeIndex, characterIndex);

		logInfo("loadArchetypeCharacter() return");
	}

	/**
	 * Does nothing unless the archetype is loaded; when dumpCharacter returns true, the archetype
	 * is dumped too once no entry of its flagsGrid row is still true.
	 */
	public static void dumpArchetypeCharacter(int archetypeIndex, int characterIndex) {
		clearCaches();

		logDebug("dumpArchetypeCharacter() begin");

		logTrace("dumpArchetypeCharacter() dumping (if necessary) archetype,character", archetypeIndex, characterIndex);

		if (flagsA[archetypeIndex]) {
			if (dumpCharacter(archetypeIndex, characterIndex)) {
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
			setSlotImage(i, (Sprite2) null);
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
			Sprite2 image = getSlotImage(spriteIndex, false);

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

				// flagsGrid starts all false; hasCharacterFlag and dumpArchetypeCharacter read it.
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
			logError(e, "in SG_Home.loadArchetype()");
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
    // ---- from GameEngine.10.java ----
/*
 * Runs a six-slot dice duel between a left and a right side, and also holds the static helpers the
 * game uses for record storage, resource loading, string handling, countdown timers and clipping.
 * setBounds lays out the battle area. deal rolls and sorts each side's values and slides the left
 * dice in. update, called every frame, sends the right dice in after 500 ms, moves every die to
 * its target column and, once all have arrived, pairs the rows in resolveContacts. paint draws the
 * same per-slot state, and checkWin is polled until every row has settled and 1.5 seconds more
 * have passed. All state is static and shared, and deal does not clear _finishing or _finishTime,
 * so reset has to run before each deal.
 */

    public static int globalAlpha;
    public static int[] hudValues;
    public static int selectedIndex;
    public static boolean vibrating;
    public static int testID;
    public static int dragTarget;
    public static int frameCount;
    public static boolean hudHidden = false;
    public static boolean inBackground;

    /**
     * Slots 0-2 belong to the left side and 3-5 to the right; the same row number on both sides
     * forms one contested pair.
     */
    private static final int NUM_SLOTS = 6;
    private static final int SLOTS_PER_PLAYER = 3;

    public static final int MOVEMENT_SPEED = 6;
    public static final int SPEED_FACTOR = 5;

    public static final int SIDE_LEFT = 0, SIDE_RIGHT = 1;

    /**
     * Per-slot lifecycle kept in _xArgsDom: HIDDEN for empty rows, IN after deal, IN_TO_STOP while
     * sliding from the edge, STOP while creeping the last pixels, OUT once at the target, then
     * SPIN1, SPIN2 or BATTLE_START as set by resolveContacts.
     */
    public static final int ANIM_HIDDEN = 0, ANIM_IN = 1, ANIM_IN_TO_STOP = 2, ANIM_STOP = 3,
            ANIM_OUT = 4;
    public static final int ANIM_BATTLE_START = 5, ANIM_SPIN1 = 6, ANIM_SPIN2 = 7;

    /**
     * _nodeBounds holds x, y, right, bottom, width and height of the battle area; _columnRanges
     * holds four x values that bound the left target band [0..1] and the right target band [3..2].
     */
    public static int[] _nodeBounds;
    public static int[] _columnRanges;

    /**
     * Indexed as [_yDestOffsets value][_yOffset value]; each entry lists frames from which
     * dropCard picks one at random, so a die value must stay in 0..5 and the variant in 0..1.
     */
    public static final int[][][] DICE_ANIMS = { {{1}, {2, 13}, {3, 14}, {4}, {5}, {6, 15}},

            {{7}, {8, 16}, {9, 17}, {10}, {11}, {12, 18}}};

    public static Sprite[] _sprites;
    public static Sprite[] _effects;
    /**
     * Target x per slot, chosen by placeCard; -100 after reset.
     */
    public static int[] _xArgsOffset;
    /**
     * Animation state per slot, one of the ANIM_ constants.
     */
    public static int[] _xArgsDom;
    /**
     * Die value per slot, 0..5, or -1 for an empty row; sorted descending within each side by
     * deal.
     */
    public static int[] _yOffset;
    /**
     * Variant per slot, 0 or 1, choosing the DICE_ANIMS table and effect frame 19 or 20.
     */
    public static int[] _yDestOffsets;
    /**
     * Two counters indexed by SIDE_LEFT and SIDE_RIGHT, filled by deal or randomSplit.
     */
    public static int[] _slotDiceResults;
    /**
     * Milliseconds since deal, capped at 500; reaching the cap sends the right side in.
     */
    public static int _dealTimer;
    private static boolean _battleActive;
    private static long _finishTime;
    /**
     * Set by checkWin once every row has settled; from then on effects stop advancing and checkWin
     * only measures elapsed time from _finishTime.
     */
    private static boolean _finishing;
    /**
     * autoPlay and isPendingExit override the rolled values in deal; at most one is true after
     * setAutoPlay or setManualPlay.
     */


    private static final int MAX_MIDI_TIMERS = 5;
    private static final int MAX_SWF_ITEMS = 10;
    /**
     * Timer slot i is active when queueFlags[i] is set, has queueB[i] ms left, and reloads with
     * queueC[i] ms, where 0 means one-shot.
     */

    /**
     * Four ints per saved clip, so pushes may nest at most ten deep.
     */

    private static Sprite2 panelSprite2;
    public static int[] resourceIndex;

    /**
     * After this nulls the battle arrays, setBounds has to run again before reset or deal, since
     * both index those arrays without a null check.
     */
    public static void release() {
        if (isLoaded()){
            if(hasCharacterFlag(2, 0)) {
                dumpArchetypeCharacter(2, 0);
            }
            if(hasCharacterFlag(2, 1)) {
                dumpArchetypeCharacter(2, 1);
            }
        }
        _sprites = null;
        _effects = null;
        _xArgsOffset = null;
        _xArgsDom = null;
        _yOffset = null;
        _yDestOffsets = null;
        _slotDiceResults = null;

        _nodeBounds = null;
        _columnRanges = null;
    }

    /**
     * Maps a side and row to a slot, e.g. SIDE_RIGHT, row 2 gives 1*3+2 = 5.
     */
    private static final int slotIndex(final int side, final int row) {
        return side * SLOTS_PER_PLAYER + row;
    }

    private static final int sideOf(final int slot) {
        return (slot < SLOTS_PER_PLAYER ? SIDE_LEFT : SIDE_RIGHT);
    }

    /**
     * Order matters: initSprites comes first so the arrays exist, then the raw bounds are stored,
     * then the column bands are derived from them.
     */
    public static void setBounds(final int x, final int y, final int w, final int H) {
        initSprites();

        _spriteTicker(x, y, w, H);

        _spriteUpdater();
    }

    /**
     * Stores both corner form and size form, so later code can read the right edge or the height
     * without recomputing.
     */
    private static void _spriteTicker(final int x, final int y, final int w, final int H) {
        _nodeBounds[0] = x;
        _nodeBounds[1] = y;
        _nodeBounds[2] = x + w;
        _nodeBounds[3] = y + H;
        _nodeBounds[4] = w;
        _nodeBounds[5] = H;
    }

    private static void _spriteUpdater() {
        // Restarts sprite 0 on frame 0 before computeBounds fills Sprite.bounds, whose [4] entry
        // sizes the bands.
        if (_sprites[0].sequenceIndex != 0) _sprites[0].startSequence(0, true, 0);

        _sprites[0].computeBounds();

        // Example: x 0, width 240, bounds[4] 10 gives center 120, so [1]=110, [3]=130, [0]=90,
        // [2]=150; left dice land in 90..110 and right dice in 130..150.
        final int center = _nodeBounds[0] + (_nodeBounds[4] >> 1 /* / 2 */);
        final int half = Sprite.boundsResult[4];
        _columnRanges[1] = center - half;
        _columnRanges[3] = center + half;
        _columnRanges[0] = _columnRanges[1] - (half << 1 /* * 2 */);
        _columnRanges[2] = _columnRanges[3] + (half << 1 /* * 2 */);
    }

    /**
     * Hides every slot with -100 sentinels and clears the finish state; _dealTimer and
     * _slotDiceResults are left alone because deal sets them.
     */
    public static void reset() {
        for (int slot = 0; slot < NUM_SLOTS; ++slot) {
            _xArgsOffset[slot] = -100;
            _xArgsDom[slot] = ANIM_HIDDEN;
            _yOffset[slot] = -100;
            _yDestOffsets[slot] = -100;
        }
        _battleActive = false;
        _finishTime = -1;
        _finishing = false;
    }

    /**
     * Movement is a fixed number of pixels per call, not scaled by delta; only the sprite
     * animation and _dealTimer use delta.
     */
    public static void update(int delta) {

        if (!_battleActive) return;

        int leftMove = 0, rightMove = 0, spin = 0;

        for (int slot = 0; slot < NUM_SLOTS; ++slot)
            if (_xArgsDom[slot] != ANIM_HIDDEN) {
                final int x = _sprites[slot].offsetX;
                final int diff = Math.abs(_xArgsOffset[slot] - x);

                // The step shrinks as the die nears its target. Example: target 100, x 20 gives
                // diff 80 and step 5+16=21, so x becomes 41; the die stops 6 px short and switches
                // to STOP, which starts its dice frame.
                if (_xArgsDom[slot] == ANIM_IN_TO_STOP) // from side to stop line
                {
                    if (sideOf(slot) == SIDE_LEFT) {
                        final int destX = _xArgsOffset[slot] - MOVEMENT_SPEED;
                        int ix = (x + (SPEED_FACTOR + (diff / SPEED_FACTOR)));
                        if (ix >= destX) {
                            ix = destX;
                            setState(slot, ANIM_STOP);
                        }
                        _sprites[slot].offsetX = ix;
                    } else {
                        final int destX = _xArgsOffset[slot] + MOVEMENT_SPEED;
                        int ix = x - (SPEED_FACTOR + (diff / SPEED_FACTOR));
                        if (ix <= destX) {
                            ix = destX;
                            setState(slot, ANIM_STOP);
                        }
                        _sprites[slot].offsetX = ix;
                    }
                } else if (_xArgsDom[slot] == ANIM_STOP) // from stop to target
                {
                    if (sideOf(slot) == SIDE_LEFT) {
                        final int destX = _xArgsOffset[slot];
                        int ix = (x + SPEED_FACTOR);
                        if (ix >= destX) {
                            ix = destX;
                            setState(slot, ANIM_OUT);
                        }
                        _sprites[slot].offsetX = ix;
                    } else {
                        final int destX = _xArgsOffset[slot];
                        int ix = (x - SPEED_FACTOR);
                        if (ix <= destX) {
                            ix = destX;
                            setState(slot, ANIM_OUT);
                        }
                        _sprites[slot].offsetX = ix;
                    }
                } else if (_xArgsDom[slot] == ANIM_BATTLE_START) {
                    final int i = slot % SLOTS_PER_PLAYER;
                    if (!_finishing) _effects[i].advance(100);
                }
                // Every visible slot animates, including IN slots that are not yet moving.
                _sprites[slot].advance(delta);
            }

        // The right side stays in IN, unmoved and undrawn, until 500 ms after deal.
        if (_dealTimer < 500) {
            _dealTimer += delta;

            if (_dealTimer >= 500) {
                _dealTimer = 500;

                sendAllIdle(SIDE_RIGHT);
            }
        }

        // resolveContacts moves slots off OUT, so it runs once per battle; with every slot hidden,
        // allIdle stays true and resolveContacts does nothing each frame.
        if (allIdle()) resolveContacts();
    }

    public static void paint(Graphics g) {
        // Hidden and IN slots are skipped, so the right dice appear only when sent in.
        if (!_battleActive) return;

        int dX = 0, dY = 0;

        for (int slot = 0; slot < NUM_SLOTS; ++slot)
            if (_xArgsDom[slot] != ANIM_HIDDEN && _xArgsDom[slot] != ANIM_IN) {
                dX = dY = 0;

                int x = _sprites[slot].offsetX;

                _sprites[slot].computeBounds();

                if (sideOf(slot) == SIDE_LEFT) {
                    // If the die is past a limit taken from setupStateAfterAnimationDone and
                    // Sprite.bounds[4], dX pulls it back for drawing only; the sprite's stored x
                    // is unchanged.
                    final int destX = getMoverX(
                            HudPanel.leftQueue) - Sprite.boundsResult[4];
                    if (x > destX) dX = destX - x;
                } else {
                    final int destX = getMoverX(
                            HudPanel.rightQueue) + Sprite.boundsResult[4];
                    if (x < destX) dX = destX - x;
                }

                _sprites[slot].paint(g, dX, dY);

                if (_xArgsDom[slot] == ANIM_BATTLE_START) {
                    final int row = slot % SLOTS_PER_PLAYER;

                    // The effect is drawn with the same offset so it stays on top of its die.
                    _effects[row].paint(g, dX, dY);
                }
            }

    }

    /**
     * lC and rC are the dice per side; values of 3 or more fill every row and 0 or less hides the
     * whole side.
     */
    public static void deal(int lC, int rC) {
        int L = 0;

        for (int i = 0; i < SLOTS_PER_PLAYER; i++) {
            final int index = slotIndex(SIDE_LEFT, i);

            if (i < lC) {
                _yOffset[index] = Math.abs(random.nextInt()) % 6;
                // With autoPlay the left always rolls 5 and the right 0..4, so the left value is
                // higher in every contested row; with isPendingExit both sides roll 0, which gives
                // ties.
                if (autoPlay) _yOffset[index] = 5;
                else if (isPendingExit) _yOffset[index] = 0;

                _xArgsDom[index] = ANIM_IN;
            } else {
                _yOffset[index] = -1;
                _xArgsDom[index] = ANIM_HIDDEN;
            }

            // The variant is rolled for every slot, hidden ones included.
            _yDestOffsets[index] = Math.abs(random.nextInt()) % 2;
        }

        for (int i = 0; i < SLOTS_PER_PLAYER; i++) {
            final int index = slotIndex(SIDE_RIGHT, i);

            if (i < rC) {
                _yOffset[index] = Math.abs(random.nextInt()) % 6;
                if (autoPlay) _yOffset[index] = Math.abs(random.nextInt()) % 5;
                else if (isPendingExit) _yOffset[index] = 0;

                _xArgsDom[index] = ANIM_IN;
            } else {
                _yOffset[index] = -1;
                _xArgsDom[index] = ANIM_HIDDEN;
            }

            _yDestOffsets[index] = Math.abs(random.nextInt()) % 2;
        }

        // Descending sort per side; -1 sorts last, so hidden rows stay at the bottom, which
        // matches _xArgsDom, which is not sorted.
        quickSort(_yOffset, 0, SLOTS_PER_PLAYER - 1);
        quickSort(_yOffset, SLOTS_PER_PLAYER, NUM_SLOTS - 1);

        _slotDiceResults[SIDE_LEFT] = 0;
        _slotDiceResults[SIDE_RIGHT] = 0;

        // Uses the same rule as resolveContacts. Example: left [4,3,1] against right [5,2,-1]: row
        // 0 counts for SIDE_LEFT since 4<=5, row 1 for SIDE_RIGHT, and row 2 is skipped as
        // uncontested, giving {1,1}.
        for (int i = 0; i < SLOTS_PER_PLAYER; ++i) {
            if (_xArgsDom[SIDE_LEFT + i] != ANIM_HIDDEN && _xArgsDom[SLOTS_PER_PLAYER + i]
                    != ANIM_HIDDEN)
                if (_yOffset[SIDE_LEFT + i] <= _yOffset[SLOTS_PER_PLAYER
                        + i]) ++_slotDiceResults[SIDE_LEFT];
                else ++_slotDiceResults[SIDE_RIGHT];
        }

        // Only the left side starts moving now; update sends the right side after 500 ms.
        sendAllIdle(SIDE_LEFT);

        _battleActive = true;
        _dealTimer = 0;
    }

    /**
     * Each round gives the right a point with probability rightWinPercent[flagColor] percent, and
     * the loop ends as soon as left reaches i or right reaches j; if either is 0 or less both
     * counters stay 0.
     */
    public static void randomSplit(int i, int j) {
        _slotDiceResults[SIDE_LEFT] = 0;
        _slotDiceResults[SIDE_RIGHT] = 0;

        while (_slotDiceResults[SIDE_LEFT] < i
                && _slotDiceResults[SIDE_RIGHT] < j) {
            if (Math.abs(random.nextInt()) % 100 < Placement.tierValues[GameState.getInstance().step]) {
                ++_slotDiceResults[SIDE_RIGHT];
                continue;
            }
            ++_slotDiceResults[SIDE_LEFT];
        }
    }

    /**
     * Counts HIDDEN and OUT slots; only when all six are idle is the battle ready to resolve.
     */
    public static boolean allIdle() {
        if (!_battleActive) return false;

        int n = 0;

        for (int slot = 0; slot < NUM_SLOTS; ++slot)
            if (_xArgsDom[slot] == ANIM_HIDDEN || _xArgsDom[slot] == ANIM_OUT) {
                ++n;
            }
        return n == NUM_SLOTS;
    }

    /**
     * Snaps both dice of each row onto their targets. A lone die gets SPIN2, the higher value gets
     * BATTLE_START and the other SPIN1, and a tie goes to the right side.
     */
    public static void resolveContacts() {
        if (!_battleActive) return;

        int indexS = 0, indexT = 0, sA = 0, sD = 0;

        for (int i = 0; i < SLOTS_PER_PLAYER; ++i) {
            indexS = slotIndex(SIDE_LEFT, i);
            indexT = slotIndex(SIDE_RIGHT, i);

            sA = _xArgsDom[indexS];
            sD = _xArgsDom[indexT];

            _sprites[indexS].offsetX = _xArgsOffset[indexS];
            _sprites[indexT].offsetX = _xArgsOffset[indexT];

            if (sA == ANIM_HIDDEN && sD == ANIM_HIDDEN)
                ;
            else if (sA != ANIM_HIDDEN && sD == ANIM_HIDDEN) {
                setState(indexS, ANIM_SPIN2);
            } else if (sA == ANIM_HIDDEN && sD != ANIM_HIDDEN) {
                setState(indexT, ANIM_SPIN2);
            } else if (_yOffset[indexS] > _yOffset[indexT]) {
                setState(indexS, ANIM_BATTLE_START);
                setState(indexT, ANIM_SPIN1);
            } else {
                setState(indexS, ANIM_SPIN1);
                setState(indexT, ANIM_BATTLE_START);
            }
        }
    }

    /**
     * The first call that finds every slot settled (BATTLE_START needs its effect finished) starts
     * the finish clock and still returns false; later calls return true once 1500 ms have passed.
     */
    public static boolean checkWin() {
        if (!_battleActive) return false;

        int n = 0;

        if (!_finishing) {
            for (int slot = 0; slot < NUM_SLOTS; ++slot) {
                if (_xArgsDom[slot] == ANIM_HIDDEN) ++n;
                else if (_xArgsDom[slot] == ANIM_SPIN2) ++n;
                else if (_xArgsDom[slot] == ANIM_SPIN1) ++n;
                else if (_xArgsDom[slot] == ANIM_BATTLE_START
                        && _effects[slot % SLOTS_PER_PLAYER].isFinished()) ++n;
            }
        }

        if (_finishing || n == NUM_SLOTS) {
            if (!_finishing) {
                _finishing = true;
                _finishTime = System.currentTimeMillis();
            } else {
                final long gap = System.currentTimeMillis() - _finishTime;
                if (gap >= 1500) return true;
            }
        }
        return false;
    }

    /**
     * Starts the slide for one side's visible slots; hidden rows stay hidden.
     */
    private static void sendAllIdle(int side) {
        int slot = side == SIDE_LEFT ? 0 : SLOTS_PER_PLAYER;
        int end = slot + SLOTS_PER_PLAYER;

        for (; slot < end; ++slot) {
            if (_xArgsDom[slot] != ANIM_HIDDEN) setState(slot, ANIM_IN_TO_STOP);
        }

    }

    /**
     * Side effects run before the new state is stored; other states are only stored.
     */
    private static void setState(final int slot, final int state) {
        switch (state) {
            case ANIM_IN_TO_STOP:
                placeCard(slot);
                break;
            case ANIM_STOP:
                dropCard(slot);
                break;
            case ANIM_BATTLE_START:
                final int row = slot % SLOTS_PER_PLAYER;

                // The row's effect starts on frame 19 or 20 by the slot's variant and is placed at
                // the die's current position.
                if (_yDestOffsets[slot] == 0)
                    _effects[row].startSequence(19, false, 0);
                else _effects[row].startSequence(20, false, 0);

                _effects[row].setOffset(_sprites[slot].offsetX, _sprites[slot].offsetY);
                break;
        }
        _xArgsDom[slot] = state;
    }

    private static void dropCard(final int slot) {
        // Starts the die on a random frame from the list for its variant and value.
        final int[] cds = DICE_ANIMS[_yDestOffsets[slot]][_yOffset[slot]];

        final int i = Math.abs(random.nextInt()) % cds.length;

        _sprites[slot].startSequence(cds[i], true, 0);
    }

    /**
     * Places the die at the area's outer edge of its side and picks a random target inside its
     * band, inclusive of both ends.
     */
    private static void placeCard(final int slot) {
        final int side = sideOf(slot);
        final int row = slot % SLOTS_PER_PLAYER;
        int x = 0, y = 0, yDest = 0, sW = 0;

        if (side == SIDE_LEFT) {
            final int r = _columnRanges[1] - _columnRanges[0];
            final int s = Math.abs(random.nextInt()) % (r + 1);
            x = (_nodeBounds[0]);
            _xArgsOffset[slot] = _columnRanges[0] + s;

            sW = HudDrawer.typeIconId(GameState.getInstance().units.units[sourceIndex].typeIndex);

            // Keeps the left target at least sW+30 px from the left screen edge, where sW is the
            // type icon of the owner at sourceIndex.
            if (_xArgsOffset[slot] < sW + 5 + 25) {
                _xArgsOffset[slot] = sW + 5 + 25;
            }
        } else {
            final int r = _columnRanges[2] - _columnRanges[3];
            final int s = Math.abs(random.nextInt()) % (r + 1);
            x = (_nodeBounds[2]);

            _xArgsOffset[slot] = _columnRanges[2] - s;

            sW = HudDrawer.typeIconId(GameState.getInstance().units.units[targetIndex].typeIndex);

            // Mirrors the left clamp: the target plus 25 must not pass screenWidth-sW-30, using
            // the site at targetIndex.
            if (_xArgsOffset[slot] + 25 > screenWidth - sW - 5 - 25) {
                _xArgsOffset[slot] = screenWidth - sW - 5 - 25;
            }
        }

        _sprites[slot].startSequence(0, true, 0);

        // Puts the die at the middle of its third of the area, e.g. height 180, row 1: y = top +
        // 60 + 30 = top + 90.
        y = _nodeBounds[1] + row * (_nodeBounds[5] / SLOTS_PER_PLAYER)
                + (_nodeBounds[5] / 6);

        _sprites[slot].setOffset(x, y);
    }

    private static void swap(int[] values, int ai, int bi) {
        int temp = values[ai];
        values[ai] = values[bi];
        values[bi] = temp;
    }

    // Partitions in descending order around the middle element.
    private static int partition(int[] values, int left, int right) {
        final int mid = (left + right) >> 1;
        final int p = values[mid];

        // Lomuto scheme: the pivot is parked at right, larger values gather at the front, and the
        // pivot is swapped into place and its final index returned.
        swap(values, mid, right);

        int store = left;
        for (int i = left; i < right; i++) {
            if (values[i] > p) swap(values, store++, i);
        }
        swap(values, store, right);
        return store;
    }

    /**
     * Sorts values[left..right] inclusive; ranges of one element or none return at once.
     */
    private static void quickSort(int[] values, int left, int right) {
        if (right > left) {
            final int k = partition(values, left, right);

            quickSort(values, left, k - 1);
            quickSort(values, k + 1, right);
        }
    }

    public static void setAutoPlay() {
        autoPlay = true;
        isPendingExit = false;
    }

    /**
     * Forces both sides to roll 0 in deal.
     */
    public static void setManualPlay() {
        autoPlay = false;
        isPendingExit = true;
    }

    /**
     * Leaves isPendingExit as it was.
     */
    public static void clearAutoPlay() {
        autoPlay = false;
    }

    /**
     * True only when store 1 exists and holds at least one record.
     */
    public static boolean takeMessage() {
        return hasSavedData(1);
    }

    /**
     * readFully reads exactly arg0 bytes or throws EOFException.
     */
    public static byte[] readBytes(DataInputStream in, int arg0) throws IOException {
        byte[] r = new byte[arg0];
        in.readFully(r);
        return r;
    }

    /**
     * Reads a signed 16-bit count, then that many ints.
     */
    public static int[] readIntArray(DataInputStream in) throws IOException {
        int[] v = new int[in.readShort()];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    public static short readShort(byte[] arr, int i) {
        // Big-endian: {0x01, 0x02} gives 0x0102 = 258.
        return (short) ((arr[i] << 8) & 0xFF00 | (arr[i + 1]) & 0xFF);
    }

    /**
     * Big-endian inverse of readShort; returns v unchanged.
     */
    public static short writeShort(byte[] arr, int i, short v) {
        arr[i] = (byte) ((v >> 8) & 0xFF);
        arr[i + 1] = (byte) (v & 0xFF);
        return v;
    }

    public static byte[] concatBytes(final byte[] arr1, final byte[] arr2) {
        // A null second part returns arr1 itself, with no copy.
        if (arr2 == null) return arr1;
        return concatPayload(arr1, arr2);
    }

    public static byte[] loadResource(final int id) {
        // When the bits under 0x1F000000 equal 0x06000000 and bits 16-23 are zero, the low 15 bits
        // index resourceIndex, and entries i and i+2 are joined.
        if ((id & 0x1F000000) == 0x06000000) {
            final int i = id & 0x00007FFF;
            if ((id & 0x00FF0000) == 0) {
                return loadResourcePair(resourceIndex[i], resourceIndex[i + 2]);
            }
        }
        return readResource(id);
    }

    public static byte[] loadResourcePair(final int id1, final int id2) {
        // The first id may recurse through loadResource; the second is always read directly.
        return concatBytes(loadResource(id1), readResource(id2));
    }

    /**
     * Repeated multiplication: power(3,4) = 81. A b of 0 or less gives 1, and overflow wraps.
     */
    public static int power(final int a, final int b) {
        int i = 0, r = 1;
        while (i++ < b) {
            r *= a;
        }
        return r;
    }

    /**
     * A negative mask compares whole values and a negative size searches the whole array;
     * otherwise size is the last index searched. arr must be sorted ascending by masked value, and
     * the index of any match or -1 is returned.
     */
    public static int binarySearch(final int arr[], final int key, int mask,
                                   int size) {
        if (mask < 0) {
            mask = -1;
        }
        if (size < 0) {
            size = arr.length - 1;
        }
        int s = 0, e = size;
        final int ks = key & mask;
        while (s <= e) {
            size = (s + e) >> 1;
            final int ns = arr[size] & mask;
            if (ks < ns) {
                e = size - 1;
            } else if (ks > ns) {
                s = size + 1;
            } else {
                return size;
            }
        }
        return -1;
    }

    /**
     * Interruption is swallowed and the call just returns early.
     */
    public static void sleepMillis(final long m) {
        try {
            Thread.sleep(m);
        } catch (Exception e) {
        }
    }

    private static String storeName(final int db) {
        // Store db 1 is named "war_1".
        return "war" + "_" + db;
    }

    /**
     * A missing store is not an error; other failures go to logError, which does nothing.
     */
    public static void deleteSave(final int db) {
        try {
            RecordStore.deleteRecordStore(storeName(db));
        } catch (final Exception e) {
            if (!(e instanceof RecordStoreNotFoundException)) {
                logError(e, "deleteRecordStore", db, -1);
            }
        }
    }

    /**
     * Opens without creating, so a missing store gives false; closeStore accepts the null.
     */
    public static boolean hasSavedData(final int db) {
        RecordStore rs = null;
        int r = 0;
        try {
            rs = RecordStore.openRecordStore(storeName(db), false);
            r = rs.getNumRecords();
        } catch (final Exception e) {
            if (!(e instanceof RecordStoreNotFoundException)) {
                logError(e, "hasSavedData", db, -1);
            }
        }
        closeStore(rs);
        return r != 0;
    }

    /**
     * Returns null when the store or the record is missing.
     */
    public static byte[] readRecord(final int db, final int id) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(storeName(db), false);
            data = rs.getRecord(id);
        } catch (final Exception e) {
            if (!(e instanceof RecordStoreNotFoundException)) {
                logError(e, "getData", db, id);
            }
        }
        closeStore(rs);
        return data;
    }

    /**
     * Opens the store, creating it if opening fails, then overwrites record id. If id does not
     * exist, addRecord stores the data under whatever new id the store assigns.
     */
    public static boolean writeRecord(final int db, final int id, final byte[] data) {
        boolean r = false;
        RecordStore rs = null;
        final String k = storeName(db);
        try {
            try {
                try {
                    rs = RecordStore.openRecordStore(k, false);
                } catch (Exception e) {
                    closeStore(rs);
                    rs = RecordStore.openRecordStore(k, true);
                }
                rs.setRecord(id, data, 0, data.length);
                r = true;
            } catch (InvalidRecordIDException ex) {
                rs.addRecord(data, 0, data.length);
                r = true;
            }
        } catch (final Exception e) {
            logError(e, "putData", db, id);
        }
        closeStore(rs);
        return r;
    }

    /**
     * Accepts null, so callers can close after a failed open.
     */
    public static void closeStore(final RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (final Exception e) {
                logError(e, "closeRMS", 0, 0);
            }
        }
    }

    // Storage errors are ignored.
    private static void logError(final Exception e, final String m,
                                 final int db, final int id) {
    }

    /**
     * Replaces %0s, %1s and so on with pm entries (null becomes empty), then any remaining %s with
     * "s": "%0s has %1s%s" with {"A","3"} gives "A has 3s".
     */
    public static String formatArgs(final String s, final String[] pm) {
        String r = s;
        for (int i = 0; i < pm.length; i++) {
            r = replaceAll(r, "%" + i + "s", pm[i]);
        }
        return replaceAll(r, "%s", "s");
    }

    /**
     * Rescans from the start after each replacement; a null replacement deletes every match.
     */
    public static String replaceAll(final String s, final String f,
                                    final String r2) {
        final String r = r2 != null ? r2 : "";
        String ss = s;
        int i = -1;
        while ((i = ss.indexOf(f)) != -1) {
            ss = ss.substring(0, i) + r + ss.substring(i + f.length());
        }
        return ss;
    }

    public static String[] toArray(final Vector v) {
        final String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /**
     * "TRUE" and "1" are true; null and anything else are false.
     */
    public static boolean parseBool(final String sb) {
        return sb != null
                && ("true".equals(sb.toLowerCase()) || "1".equals(sb));
    }

    /**
     * Splits on the character code i and keeps empty pieces, so split("a,,b", ',') gives
     * {"a","","b"}, and a string with no separator gives one element.
     */
    public static String[] split(final String v, final int i) {
        final Vector r = new Vector();
        int o = 0;
        int index = -1;
        while ((index = v.indexOf(i, o)) != -1) {
            r.addElement(v.substring(o, index));
            o = index + 1;
        }
        r.addElement(v.substring(o));
        return toArray(r);
    }

    /**
     * Timer indices run 0..4.
     */
    public static boolean isTimerActive(final int i) {
        return queueFlags[i];
    }

    public static void startTimer(final int i, final int cd) {
        queueC[i] = 0;
        queueB[i] = cd;
        queueFlags[i] = true;
    }

    /**
     * Same as startTimer but reloads with cd on every expiry.
     */
    public static void startRepeatingTimer(final int i, final int cd) {
        startTimer(i, cd);
        queueC[i] = cd;
    }

    /**
     * Returns true on the tick where time runs out. A repeating 100 ms timer ticked by 130 goes to
     * -30, then to 70, carrying the overshoot; a one-shot timer switches off.
     */
    public static boolean tickTimer(final int i, final int t) {
        boolean r = false;
        if (queueFlags[i]) {
            queueB[i] -= t;
            if (queueB[i] <= 0) {
                if (queueC[i] > 0) {
                    queueB[i] += queueC[i];
                } else {
                    queueFlags[i] = false;
                }
                r = true;
            }
        }
        return r;
    }

    public static void fillBackground(final Graphics g, final int clr) {
        g.setColor(clr);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Must be paired with popClip in last-in first-out order.
     */
    public static void pushClip(final Graphics g) {
        clipStack[clipDepth++] = g.getClipX();
        clipStack[clipDepth++] = g.getClipY();
        clipStack[clipDepth++] = g.getClipWidth();
        clipStack[clipDepth++] = g.getClipHeight();
    }

    public static void popClip(final Graphics g) {
        // Pops the most recent four values and restores that clip.
        clipDepth -= 4;
        g.setClip(clipStack[clipDepth + 0], clipStack[clipDepth + 1],
                clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
    }

    public static void resetClip(final Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Group 3 creates the counterSprites array that group 4 fills, so 3 must load before 4; group
     * 6 loads nothing.
     */
    public static void loadGroup(final int g) {
        if (g == 0) {
            iconsA = new Sprite2(readResource(570556843));
            iconsB = new Sprite2(readResource(570556964));
            iconsC = new Sprite2(readResource(570556814));
            iconsD = new Sprite2(readResource(570556944));
        } else if (g == 1) {
            iconsE = new Sprite2(readResource(570556862));
            iconsF = new Sprite2(readResource(570556833));
            iconsG = new Sprite2(readResource(570556782));

        } else if (g == 2) {
            iconsH = new Sprite2(readResource(570557035));
            digitSprite = new Sprite2(readResource(570556829));
            iconsI = new Sprite2(readResource(570556753));
        } else if (g == 3) {
            screenF = new Sprite2(readResource(570557059));
            screenG = new Sprite2(readResource(570556921));
            iconsJ = new Sprite2(readResource(570556868));

            counterSprites = new Sprite2[6];
        } else if (g == 4) {
            for (int i = 0; i < 6; i += 1) {
                int id = -1;
                if (i == 5) {
                    id = 570557063;
                } else if (i == 4) {
                    id = 570556849;
                } else if (i == 3) {
                    id = 570556838;
                } else if (i == 0) {
                    id = 570556855;
                } else if (i == 1) {
                    id = 570556770;
                } else if (i == 2) {
                    id = 570556955;
                }

                counterSprites[i] = new Sprite2(readResource(id));
            }
        } else if (g == 5) {
            cellSprite = new Sprite2(readResource(570556763));
        } else if (g != 6 && g == 7) {
            // Character data 16/0 and 17/0 are loaded only when not already flagged, then wrapped
            // in Sprite instances.
            if (!hasCharacterFlag(16, 0)) loadArchetypeCharacter(16, 0);

            badgeSprite = new Sprite(16, 0);

            if (!hasCharacterFlag(17, 0)) loadArchetypeCharacter(17, 0);

            badgeSprite2 = new Sprite(17, 0);
            digitBuffer = new byte[10];
            // Reset to Integer.MIN_VALUE, as unload also does.
            lastNumber = 0x80000000;
        }
    }

    /**
     * Releases the character data loaded by group 7 and variants 0-5 of character 22, drops every
     * sprite reference, then calls stopGame and resetGame.
     */
    public static void unload() {
        if (isLoaded()) {
            if (hasCharacterFlag(16, 0)) {
                dumpArchetypeCharacter(16, 0);
            }
            if (hasCharacterFlag(17, 0)) {
                dumpArchetypeCharacter(17, 0);
            }
            if (hasCharacterFlag(22, 1)) {
                dumpArchetypeCharacter(22, 1);
            }
            if (hasCharacterFlag(22, 2)) {
                dumpArchetypeCharacter(22, 2);
            }
            if (hasCharacterFlag(22, 0)) {
                dumpArchetypeCharacter(22, 0);
            }
            if (hasCharacterFlag(22, 5)) {
                dumpArchetypeCharacter(22, 5);
            }
            if (hasCharacterFlag(22, 4)) {
                dumpArchetypeCharacter(22, 4);
            }
            if (hasCharacterFlag(22, 3)) {
                dumpArchetypeCharacter(22, 3);
            }
        }
        iconsA = null;
        iconsB = null;
        iconsC = null;
        iconsD = null;
        iconsE = null;
        iconsF = null;
        iconsG = null;
        iconsH = null;
        digitSprite = null;
        iconsI = null;
        screenF = null;
        screenG = null;
        iconsJ = null;
        counterSprites = null;
        panelSprite = null;
        panelSprite2 = null;
        cellSprite = null;
        badgeSprite = null;
        badgeSprite2 = null;
        digitBuffer = null;
        lastNumber = 0x80000000;
        releaseModeScreen();
        releaseMenu();
    }
    // ---- from GameEngine.11.java ----
/*
 * Keeps the game's shared screen, sprite and input state in static fields, draws the HUD pieces
 * (badges, numbers, icons, panels, soft keys), and turns key, command and pointer events into bit
 * flags. Key presses go through mapKeyCode into two masks: buttonY2 for held keys and buttonState
 * for pending events. processPointer moves buttonState into buttonX2 once per call. hasFlag and
 * hasPendingFlag read the running shell's keys (Input.isHeld, Input.wasPressed). applyInput
 * chooses the two soft key labels and icon rows. drawSoftKeys
 * draws them and arms the pointer hit tests, which the next processPointer call uses once. Menu
 * and mode-screen sprites are built by the load methods and dropped by the matching release
 * methods.
 */

/**
 * All members are static, so every caller shares one copy of this input and drawing state.
 */

   public static int statRegion;
   public static int retryCount;
   static boolean enabledFlag = true;

   /**
    * Key code of the key now held while fixKeyRelease is on; -999 before any press and 0 after
    * that key is released.
    */


   /**
    * Time in milliseconds of the last press or repeat of the held key; onKeyRepeat uses it to
    * measure keyHoldTime.
    */


   /**
    * Interval between the last two repeats of the held key, or 500 after it is released.
    */


   /**
    * Number drawn by the last drawNumber call; when the next call asks for the same value, the
    * cached digitBuffer is reused.
    */

   /**
    * Ten slots of decimal digits, right-aligned, with -1 in the unused leading slots; drawNumber
    * reads and writes indices 0 to 9.
    */


   /**
    * Rows of {srcX, srcY, width, height} in counterB, indexed by the soft key icon row held in
    * cursorX or cursorY2; row 6 is the alternate frame that drawSoftKeys shows for row 0 during
    * half of each blink cycle.
    */


   /**
    * Pending flags latched by processPointer for the current frame; hasPendingFlag tests this
    * mask.
    */

   /**
    * Flags of keys pressed and not yet released; hasFlag tests this mask, and resetInput clears
    * it.
    */

   /**
    * Pending flags collected by addPending since the last processPointer call, which copies them
    * to buttonX2 and then empties this field.
    */


   /**
    * buttonCount and buttonFocus are the horizontal offsets of the left and right soft key.
    * drawSoftKeys and processPointer both use them, so the drawing and the tap areas stay lined
    * up.
    */
   public static int leftSoftKeyCode, rightSoftKeyCode;
   /**
    * Set by drawSoftKeys when the left or right soft key has been drawn, and cleared by
    * processPointer after one hit test, so a tap only counts on a key that was drawn since the
    * last test.
    */


   /**
    * Icon row in buttonLayout for the soft key chosen by the low mask bits, or -1 when that key
    * has no label.
    */

   /**
    * Icon row for the soft key chosen by the high mask bits, or -1 when that key has no label.
    */


   /**
    * Frames left to show the pressed highlight. Index 0 belongs to the cursorX key and index 1 to
    * the cursorY2 key. A tap sets the count to 3, and each drawSoftKeys pass lowers it by one.
    */


   /**
    * Priorities given to the "+" and "-" commands; onCommand tells the commands apart by these
    * numbers, and initSoftKeys swaps them when compactLabels is set.
    */


   // pairs of (incoming key code, replacement key code)


   /**
    * Marks a soft key with no label; handleSoftKey compares against it by identity, so it has to
    * be this same array, not just any empty one.
    */


   /**
    * Height of the soft key bar that drawSoftKeys reserves at the bottom of the screen; at 0
    * nothing is drawn.
    */


   /**
    * Blink counter from 0 to 9 for the animated icon row 0; frames 5 to 9 show row 6 in place of
    * row 0.
    */


   /**
    * Low-bit part (mask & 85) of the last applyInput mask, compared by isStateA.
    */

   /**
    * High-bit part (mask & 170) of the last applyInput mask, compared by isStateB.
    */


   /**
    * Copies of the last low and high soft key bits, kept only while cheatMode is on, so
    * refreshInput can apply them again.
    */


   /**
    * Screens 100 to 299 show the soft key bar only while input is active; screen 141 is an
    * exception in drawing and hit testing, and screen 32 never draws it.
    */


   public static BitmapFont font;

   /**
    * Frame choice: kind 0, 2 and 1 use frames 0, 1 and 2, or 4, 5 and 6 when selected, and kind 3
    * always uses frame 3. Any other kind passes -1 to play. The level overlay uses frame level + 5
    * and is skipped for kind 3.
    */
   public static final void drawBadge(Graphics graphics, int kind, int level, int slot, int nameId, boolean selected, int x, int y, int size) {
      int frame = -1;
      if (kind == 0) {
         if (selected) {
            frame = 4;
         } else {
            frame = 0;
         }
      } else if (kind == 2) {
         if (selected) {
            frame = 5;
         } else {
            frame = 1;
         }
      } else if (kind == 1) {
         if (selected) {
            frame = 6;
         } else {
            frame = 2;
         }
      } else if (kind == 3) {
         frame = 3;
      }

      badgeSprite.play(frame, false);
      badgeSprite.paint(graphics, x, y);
      if (kind != 3) {
         badgeSprite2.play(level + 5, false);
         badgeSprite2.paint(graphics, x, y);
      }

      int textX = x + 1;
      // The text baseline sits 22 pixels above y.
      int textY = y - 30 + 8;
      String name = readString(nameId);
      // Names longer than five characters are cut to five, trimmed and given a dot, so "Red  Army"
      // becomes "Red  ", then "Red", then "Red.".
      if (name.length() > 5) {
         String shortName = name.substring(0, 5).trim();
         name = shortName + ".";
      }

      font.drawStringAligned(graphics, name, textX, textY, 3);
   }

   public static final void drawLargeIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawSubRegion(graphics, 9, 0, 43, 60, x, y, anchor);
   }

   public static final void drawTinyMarkA(Graphics graphics, int x, int y, int anchor) {
      iconsB.drawSubRegion(graphics, 56, 13, 4, 6, x, y, anchor);
   }

   public static final void drawTinyMarkB(Graphics graphics, int x, int y, int anchor) {
      iconsB.drawSubRegion(graphics, 60, 13, 5, 7, x, y, anchor);
   }

   public static final void drawMarker(Graphics graphics, int x, int y, int anchor) {
      // A null Graphics returns at once, before any sprite is used.
      if (graphics == null) {
         return;
      }

      iconsB.drawSubRegion(graphics, 56, 0, 11, 13, x, y, anchor);
   }

   /**
    * Width comes from the digit count plus one slot for a minus sign, at 7 pixels each. Anchor bit
    * 1 centres horizontally and bit 8 right-aligns; bit 2 moves y up 5 and bit 32 moves it up the
    * full 10-pixel height. Example: -42 stores 4 and 2 in slots 8 and 9, counts 2 digits, and gets
    * width 21, so centring moves x left by 10.
    */
   public static final void drawNumber(Graphics graphics, int number, int x, int y, int anchor) {
      int digitWidth = 7;
      int digitHeight = 10;
      int drawX = x;
      int digitCount = 0;
      int pos;
      // A different number rebuilds the buffer. The same number only counts the digits already
      // stored, because the width has to be worked out again on every call.
      if (number != lastNumber) {
         lastNumber = number;
         pos = 9;
         int rest = Math.abs(number);

         // digits are stored right-aligned, unused leading slots hold -1
         do {
            digitBuffer[pos] = (byte)(rest % 10);
            rest /= 10;
            --pos;
            ++digitCount;
         } while (pos >= 0 && rest > 0);

         while (pos >= 0) {
            digitBuffer[pos] = -1;
            --pos;
         }
      } else {
         for (pos = 0; pos < 10; ++pos) {
            if (digitBuffer[pos] >= 0) {
               ++digitCount;
            }
         }
      }

      int totalWidth = (digitCount + (number < 0 ? 1 : 0)) * digitWidth;
      if ((anchor & 1) != 0) {
         drawX -= totalWidth >> 1;
      } else if ((anchor & 8) != 0) {
         drawX -= totalWidth;
      }

      if ((anchor & 2) != 0) {
         y -= 5;
      } else if ((anchor & 32) != 0) {
         y -= digitHeight;
      }

      if (number < 0) {
         // The minus sign is the 7-pixel cell at srcX 0, and digit d starts at srcX 7 + 7*d, so a
         // 3 is read from x 28.
         digitSprite.drawSubRegion(graphics, 0, 0, digitWidth, digitHeight, drawX, y, 20);
         drawX += digitWidth;
      }

      for (int i = 0; i < 10; ++i) {
         byte digit = digitBuffer[i];
         if (digit != -1) {
            digitSprite.drawSubRegion(graphics, 7 + digit * digitWidth, 0, digitWidth, digitHeight, drawX, y, 20);
            drawX += digitWidth;
         }
      }

   }

   public static final void drawSmallIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawSubRegion(graphics, 53, 0, 17, 18, x, y, anchor);
   }

   public static final void drawEmblem(Graphics graphics, int x, int y, int anchor) {
      iconsC.drawWithTransform(graphics, x, y, anchor, 0);
   }

   public static final void drawDot(Graphics graphics, int x, int y, int anchor) {
      iconsD.drawSubRegion(graphics, 0, 0, 7, 7, x, y, anchor);
   }

   public static final void drawTileRegion(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
      screenG.drawSubRegion(graphics, srcX, srcY, width, height, x, y, anchor);
   }

   public static final void drawPointer(Graphics graphics, int x, int y, int anchor) {
      iconsJ.drawSubRegion(graphics, 0, 0, 5, 7, x, y, anchor);
   }

   public static final void drawSmallGlyph(Graphics graphics, int column, int row, int x, int y, int anchor) {
      iconsI.drawSubRegion(graphics, column * 6, 7 * row, 6, 7, x, y, anchor);
   }

   public static final void drawDigit(Graphics graphics, int index, int x, int y, int anchor) {
      iconsH.drawSubRegion(graphics, 7 * index, 0, 7, 10, x, y, anchor);
   }

   /**
    * Slots 0 to 5 give widths of 51, 57, 57, 56, 57 and 44 pixels; a target value with no slot
    * gives -1 from slotIndex, and this method returns 0 for it.
    */
   public static final int getSlotWidth(int index) {
      int width = 0;
      int slot = slotIndex(index);
      if (slot == 0) {
         width = 51;
      } else if (slot == 1) {
         width = 57;
      } else if (slot == 2) {
         width = 57;
      } else if (slot == 3) {
         width = 56;
      } else if (slot == 4) {
         width = 57;
      } else if (slot == 5) {
         width = 44;
      }

      return width;
   }

   /**
    * Maps GameData targets[index] to a slot: 1 to 0, 4 to 1, 3 to 2, 2 to 3, 5 to 4 and 0 to 5;
    * any other value gives -1.
    */
   private static final int slotIndex(int index) {
      int slot = -1;
      if (GameState.getInstance().targets[index] != 0) {
         if (GameState.getInstance().targets[index] != 2) {
            if (GameState.getInstance().targets[index] == 1) {
               slot = 0;
            } else if (GameState.getInstance().targets[index] == 4) {
               slot = 1;
            } else if (GameState.getInstance().targets[index] == 3) {
               slot = 2;
            } else if (GameState.getInstance().targets[index] == 5) {
               slot = 4;
            }
         } else {
            slot = 3;
         }
      } else {
         slot = 5;
      }

      return slot;
   }

   /**
    * When useDefault is true the target lookup is skipped and counterSprites[0] is drawn.
    */
   public static final void drawCounter(Graphics graphics, int index, boolean useDefault, int x, int y, int anchor, int mode) {
      int slot = 0;
      if (!useDefault) {
         slot = slotIndex(index);
      }

      counterSprites[slot].drawWithTransform(graphics, x, y, anchor, mode);
   }

   /**
    * type picks srcX 0, 21 or 68 along the strip, and any other type reads from 0; the width
    * argument is also the source width, and the height is always 25.
    */
   public static final void drawTab(Graphics graphics, int type, int x, int y, int width, int anchor) {
      int srcX = 0;
      int srcY = 0;
      int srcWidth = width;
      int srcHeight = 25;
      int transform = 0;
      if (type == 0) {
         srcX = 0;
      } else if (type == 1) {
         srcX = 21;
      } else if (type == 2) {
         srcX = 68;
      }

      graphics.drawRegion(screenI.image, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
   }


   public static final void drawPanel(Graphics graphics, int x, int y, int anchor) {
      panelSprite.drawSubRegion(graphics, 0, 0, 71, 122, x, y, anchor);
   }

   /**
    * Types 0 and 2 pass the same values except for the flags value, which is VCENTER for type 2.
    * Type 1 takes its second value from h, and any other type passes zeros.
    */
   public static final void drawPanelPiece(Graphics graphics, int type, int x, int y, int h, int anchor) {
      int sx = 0, sy = 0, sw = 0, flags = 0;
      if (type == 0) {
         sx = 0;
         sy = 24;
         sw = 39;
      } else if (type == 1) {
         sx = 39;
         sy = h;
         sw = 25;
      } else if (type == 2) {
         sx = 0;
         sy = 24;
         sw = 39;
         flags = Graphics.VCENTER;
      }
      graphics.drawRegion(panelTwo.image, 0, sx, sy, sw, flags, x, y, anchor);
   }

   /**
    * Cells are 22 pixels wide and laid out side by side, so index 3 reads from srcX 66.
    */
   public static final void drawCell(Graphics graphics, int index, int x, int y, int anchor) {
      cellSprite.drawSubRegion(graphics, index * 22, 0, 22, 21, x, y, anchor);
   }

   public static void drawIconRegion(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
      iconsE.drawSubRegion(graphics, srcX, srcY, width, height, x, y, anchor);
   }

   public static void drawButtonIcon(Graphics graphics, int index, int x, int y, int anchor) {
      int width = 22;
      iconsF.drawSubRegion(graphics, index * width, 0, width, 15, x, y, anchor);
   }

   public static int getButtonIconWidth(int index) {
      return 22;
   }

   public static void drawWideIcon(Graphics graphics, int index, int x, int y, int anchor) {
      if (graphics == null) {
         return;
      } else {
         int width = 28;
         iconsG.drawSubRegion(graphics, index * width, 0, width, 15, x, y, anchor);
      }
   }

   public static void drawUpIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawSubRegion(graphics, 52, 37, 17, 12, x, y, anchor);
   }

   public static void drawDownIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawSubRegion(graphics, 52, 48, 17, 12, x, y, anchor);
   }


   /**
    * Calls System.gc() before loading, so the memory from earlier screens can be reclaimed first.
    * releaseMenu drops all three sprites, and drawMenuFrame draws nothing once frameBuffer is
    * null.
    */
   public static final void loadMenu(String title) {
      System.gc();
      frameBuffer = new Sprite2(readResource(570556873));
      panelSprite = new Sprite2(readResource(570556903));
      panelTwo = new Sprite2(readResource(570556824));
      menuTitle = title;
   }

   public static final void releaseMenu() {

      menuTitle = null;

      panelTwo = null;
      panelSprite = null;
      frameBuffer = null;
   }

   public static final void drawMenuFrame(Graphics graphics, int x, int y) {
      if (frameBuffer != null) {
         frameBuffer.drawWithTransform(graphics, x, y, 3, 0);
      }

   }

   /**
    * A special screen forces mode 5 and its own footer text. Either way, setMode loads the
    * matching character variant, and releaseModeScreen undoes it.
    */
   public static final void loadModeScreen(int mode, boolean special) {
      System.gc();
      footerPanel = new Sprite2(readResource(570556712));
      screenI = new Sprite2(readResource(570557058));
      if (special) {
         mode = 5;
         footerText = readString(570360184);
      } else {
         footerText = readString(570360410);
      }

      setMode(mode);
   }

   public static final void releaseModeScreen() {
      clearMode();
      footerText = null;
      screenI = null;
      footerPanel = null;
   }

   /**
    * Maps mode to a variant of character set 22: 5 to 1, 2 to 2, 1 to 0, 3 to 5, 4 to 4 and 0 to
    * 3. The variant is loaded only if its flag shows it is not loaded yet.
    */
   public static final void setMode(int mode) {
      int character = -1;
      if (mode == 5) {
         character = 1;
      } else if (mode == 2) {
         character = 2;
      } else if (mode == 1) {
         character = 0;
      } else if (mode == 3) {
         character = 5;
      } else if (mode == 4) {
         character = 4;
      } else if (mode == 0) {
         character = 3;
      }

      if (!hasCharacterFlag(22, character)) {
         loadArchetypeCharacter(22, character);
      }

      menuIndex = mode;
      modeSprite = new Sprite(22, character);
   }

   /**
    * Dumps only the first loaded variant it finds, in the order 1, 2, 0, 5, 4, 3, so it frees
    * everything only when at most one variant is loaded at a time.
    */
   public static final void clearMode() {
      if (isLoaded()) {
         if (hasCharacterFlag(22, 1)) {
            dumpArchetypeCharacter(22, 1);
         } else if (hasCharacterFlag(22, 2)) {
            dumpArchetypeCharacter(22, 2);
         } else if (hasCharacterFlag(22, 0)) {
            dumpArchetypeCharacter(22, 0);
         } else if (hasCharacterFlag(22, 5)) {
            dumpArchetypeCharacter(22, 5);
         } else if (hasCharacterFlag(22, 4)) {
            dumpArchetypeCharacter(22, 4);
         } else if (hasCharacterFlag(22, 3)) {
            dumpArchetypeCharacter(22, 3);
         }
      }

      modeSprite = null;
      menuIndex = -1;
   }

   public static final void drawFooter(Graphics graphics, int x, int y) {
      if (footerPanel != null) {
         footerPanel.drawWithTransform(graphics, x, y, 3, 0);
      }

   }

   public static final void drawMode(Graphics graphics, int x, int y) {
      if (modeSprite != null) {
         modeSprite.paint(graphics, x, y);
      }

   }

   /**
    * With swapped set, the "+" and "-" commands trade priorities, and processPointer,
    * handleSoftKey and drawSoftKeys trade the left and right keys too. Both commands use type 1,
    * which is Command.SCREEN.
    */
   public static void initSoftKeys(boolean swapped) {
      compactLabels = swapped;
      if (compactLabels) {
         plusPriority = 2;
         minusPriority = 1;
      } else {
         plusPriority = 1;
         minusPriority = 2;
      }

      counterB = new Sprite2(readResource(33554905));
      counterA = new Sprite2(readResource(33554986));
      counterC = new Sprite2(readResource(33554795));
      charCount = 60;
      labelE = "OK".toCharArray();
      plusCommand = new Command("+", 1, plusPriority);
      minusCommand = new Command("-", 1, minusPriority);
   }

   // Latches the pending input and turns taps on the on-screen soft keys into key flags.
   public static void processTicks(final int delta) {
      // Flags that the hit tests below add go into the now empty buttonState, so they show up in
      // buttonX2 only on the next call.
      buttonX2 = buttonState;
      buttonState = 0;

      if (pointerPressed && (inputActive || screenId < 100 || screenId >= 300 || screenId == 141)) {
         int flags = 0;
         final int size = counterA.getHeight();
         int leftShown = cursorX != -1 ? 1 : 0;
         int rightShown = cursorY2 != -1 ? 1 : 0;
         if (compactLabels) {
            int swap = leftShown;
            leftShown = rightShown;
            rightShown = swap;
         }

         if (isButtonEnabled) {
            // The left tap area runs from buttonCount to buttonCount + size across, in the bottom
            // strip of height size, where size is the counterA height.
            if (leftShown != 0 && pointerX >= buttonCount && pointerX <= size + buttonCount && pointerY >= screenHeight - size) {
               // A left tap raises the same flag as the "+" command (20971520), or the "-" flag
               // (10485760) when the labels are swapped, and sets the highlight for three drawn
               // frames.
               flags = compactLabels ? 10485760 : 20971520;
               cursorOffset[compactLabels ? 1 : 0] = 3;
            }

            isButtonEnabled = false;
         }

         if (isButtonVisible) {
            // The right tap area mirrors the left one from the right edge, moved in by
            // buttonFocus. If both areas matched, this one would set the flags last and win.
            if (rightShown != 0 && pointerX <= screenWidth - buttonFocus && pointerX >= screenWidth - size - buttonFocus && pointerY >= screenHeight - size) {
               flags = compactLabels ? 20971520 : 10485760;
               cursorOffset[compactLabels ? 0 : 1] = 3;
            }

            isButtonVisible = false;
         }

         if (flags != 0) {
            addPending(flags);
         }
      }
   }

   /**
    * Only repeats of the key recorded in lastIndex are timed, so keyHoldTime holds the gap between
    * the last two repeats.
    */
   public static void onKeyRepeat(int keyCode) {
      if (fixKeyRelease && keyCode == lastIndex && lastIndex > 0) {
         keyHoldTime = System.currentTimeMillis() - keyPressTime;
         keyPressTime = System.currentTimeMillis();
      }
   }

   public static void onKey(int keyCode, boolean pressed) {
      // Events are dropped on screens 5 and above while the canvas shape does not match the
      // required orientation, for example a portrait canvas when "landscape" is required.
      if (orientation != null && screenId >= 5 && (orientation.equals("landscape")
            && canvas.getHeight() >= canvas.getWidth()
            || orientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
         return;
      }
      if (isScrollEnabled && fontWidths != null) {
         // The loop runs over all pairs without stopping, so pairs chain: with (a, b) followed by
         // (b, c), a ends up as c.
         for (int n = 0; n < fontWidths.length; n += 2) {
            if (fontWidths[n] == keyCode) {
               keyCode = fontWidths[n + 1];
            }
         }
      }

      if (fixKeyRelease) {
         if (pressed) {
            isBackEnabled = true;

            // Pressing a different key first runs a nested release. That call goes through
            // resetInput, which clears every held and pending flag before the new press is
            // recorded.
            if ((keyCode != lastIndex && lastIndex > 0)) {
               onKey(keyCode, false);
            }

            if (keyCode > 0) {
               lastIndex = keyCode;
               keyPressTime = System.currentTimeMillis();
            }
         } else if (keyCode == lastIndex && lastIndex > 0) {
            lastIndex = 0;
            keyHoldTime = 500L;
         }
      }

      // Each '#' press shows the menu label for the current difficultyLevel and repaints at once,
      // then moves on to the next level. With three labels the sequence is 1, 2, 0, 1.
      if (cheatsEnabled && pressed && keyCode == Canvas.KEY_POUND) {
         selectGroup(menuLabels[difficultyLevel]);
         canvas.repaint();
         canvas.serviceRepaints();
         if (difficultyLevel <= menuLabels.length - 2) {
            ++difficultyLevel;
         } else {
            difficultyLevel = 0;
         }
      }

      fontIndex = keyCode;

      final int flag = mapKeyCode(keyCode);

      if (pressed) {
         logEvent("keyPressed", keyCode);
         // A soft key is handled as a command, and its flags are never added to the held or
         // pending masks.
         if (handleSoftKey(keyCode)) {
            return;
         }

         // The back key only raises the pending flag 10485760, which is the same flag as the "-"
         // command, and it is never marked as held.
         if (keyCode == backKeyCode) {
            addPending(10485760);
         } else {
            addFlag(flag);
            addPending(flag);
         }
      } else {
         logEvent("keyReleased", keyCode);
         // resetInput ignores its argument, so releasing any key clears all held and pending
         // flags.
         resetInput(flag);
         if (isDemoMode) {

            resetInput(-1);


            buttonX2 = 0;
            buttonState = 0;
         }
      }
   }

   private static void logEvent(String event, int keyCode) {
   }

   // Maps a key code to the game's input bit mask.
   public static int mapKeyCode(int keyCode) {
      // Number keys come first and some carry a direction bit as well: KEY_NUM2 is 262144 plus UP
      // (256), KEY_NUM4 is 65536 plus LEFT (64), and KEY_NUM5 is the FIRE value 16777232 plus
      // 32768.
      switch (keyCode) {
        case Canvas.KEY_POUND:
            return 1024;
        case Canvas.KEY_STAR:
            return 512;
        case Canvas.KEY_NUM0:
            return 1048576;
        case Canvas.KEY_NUM1:
            return 524288;
        case Canvas.KEY_NUM2:
            return 262400;
        case Canvas.KEY_NUM3:
            return 131072;
        case Canvas.KEY_NUM4:
            return 65600;
        case Canvas.KEY_NUM5:
            return 16810000;
        case Canvas.KEY_NUM6:
            return 16416;
        case Canvas.KEY_NUM7:
            return 8192;
        case Canvas.KEY_NUM8:
            return 4224;
        case Canvas.KEY_NUM9:
            return 2048;
      }
      int gameAction = 0;

      // getGameAction can throw for a code it does not accept; gameAction then stays 0, which
      // matches no case and gives the default flag.
      try {
         gameAction = canvas.getGameAction(keyCode);
      } catch (Exception e) {
      }

      switch (gameAction) {
        case Canvas.UP:
            return 256;
        case Canvas.LEFT:
            return 64;
        case Canvas.RIGHT:
            return 32;
        case Canvas.DOWN:
            return 128;
        case Canvas.FIRE:
            return 16777232;
        case Canvas.GAME_A:
            return 8;
        case Canvas.GAME_B:
            return 4;
        case Canvas.GAME_C:
            return 2;
        case Canvas.GAME_D:
            return 1;
        // Any key that is neither a number key nor a known game action maps to 33554432.
        default:
            return 33554432;
      }
   }

   /**
    * A soft key matches whether its code comes with the stored sign or the opposite one. The key
    * that maps to the "+" command uses charBufferA, and the one that maps to "-" uses charBufferB.
    * The event is taken even when that key has no label, and then nothing happens.
    */
   protected static boolean handleSoftKey(int keyCode) {
      int leftDirection = 1;
      int rightDirection = -1;
      if (compactLabels) {
         leftDirection = -1;
         rightDirection = 1;
      }

      int direction;
      if (keyCode != leftSoftKeyCode && keyCode != -leftSoftKeyCode) {
         if (keyCode != rightSoftKeyCode && keyCode != -rightSoftKeyCode) {
            return false;
         }
         direction = rightDirection;
      } else {
         direction = leftDirection;
      }

      Command command = plusCommand;
      char[] label = charBufferA;
      if (direction == -1) {
         command = minusCommand;
         label = charBufferB;
      }

      if (label != emptyChars) {
         onCommand(command, canvas);
      }

      return true;
   }

   public static boolean hasFlag(int flag) {
      return Input.isHeld(flag);
   }

   public static boolean hasPendingFlag(int flag) {
      return Input.wasPressed(flag);
   }

   public static void addPending(int flags) {
      buttonState |= flags;
   }

   public static void addFlag(int flag) {
      // 4194304 and 2097152 are never recorded as held.
      if (flag != 4194304 && flag != 2097152) {
         buttonY2 |= flag;
      }
   }

   public static void resetInput(int mask) {
      buttonY2 = 0;
      buttonState = 0;
      buttonX2 = 0;
      Input.clearKeys();
   }

   /**
    * The displayable argument is ignored. The command is recognised by its priority alone, so the
    * "+" command raises 20971520 and the "-" command raises 10485760.
    */
   public static void onCommand(final Command cmd, final Displayable displayable) {
      if (cmd != null) {
         final int priority = cmd.getPriority();
         if (priority == plusPriority) {
            addPending(20971520);
         } else if (priority == minusPriority) {
            addPending(10485760);
         }
      }
   }

   /**
    * Sets the soft keys for the given mask with input marked inactive.
    */
   public static void setSoftKeys(int mask) {
      applyInput(mask, false);
   }

   public static boolean isStateA(int state) {
      return fontAscent == state;
   }

   public static boolean isStateB(int state) {
      return fontDescent == state;
   }

   /**
    * Applies the mask again from fontWeight and fontFlags, which only change while cheatMode is
    * on; otherwise they keep their last values.
    */
   public static void refreshInput() {
      applyInput(fontWeight | fontFlags, isFontItalic);
   }

   // The low bits (0x55) pick the left soft key, the high bits (0xaa) the right one.
   public static void applyInput(int mask, boolean active) {
      if (cheatMode) {
         isFontItalic = active;
      }

      // A low-bit or high-bit part that is not exactly one of its four values, such as a low part
      // of 5 (1 | 4), falls to the default case and leaves that key without a label. Example: mask
      // 33 sets the left key to "OK" with icon row 1 and the right key to charsD with icon row 4.
      inputActive = active;
      Input.applyModes(mask, active);
      fontAscent = mask & 85;
      fontDescent = mask & 170;
      switch (mask & 85) {
      case 1:
         if (cheatMode) {
            fontWeight = 1;
         }

         charBufferA = labelE;
         cursorX = 1;
         break;
      case 4:
         if (cheatMode) {
            fontWeight = 4;
         }

         charBufferA = charsA;
         cursorX = 1;
         break;
      case 16:
         if (cheatMode) {
            fontWeight = 16;
         }

         charBufferA = charsE;
         cursorX = 5;
         break;
      case 64:
         if (cheatMode) {
            fontWeight = 64;
         }

         charBufferA = charsE;
         cursorX = 0;
         break;
      default:
         if (cheatMode) {
            fontWeight = 0;
         }

         charBufferA = emptyChars;
         cursorX = -1;
      }

      switch (mask & 170) {
      case 2:
         if (cheatMode) {
            fontFlags = 2;
         }

         charBufferB = charsB;
         cursorY2 = 2;
         break;
      case 8:
         if (cheatMode) {
            fontFlags = 8;
         }

         charBufferB = charsC;
         cursorY2 = 3;
         break;
      case 32:
         if (cheatMode) {
            fontFlags = 32;
         }

         charBufferB = charsD;
         cursorY2 = 4;
         break;
      case 128:
         if (cheatMode) {
            fontFlags = 128;
         }

         charBufferB = charsF;
         cursorY2 = 4;
         break;
      default:
         if (cheatMode) {
            fontFlags = 0;
         }

         charBufferB = emptyChars;
         cursorY2 = -1;
      }

      // On screens 100 to 299 the bar takes up height only while input is active; on all other
      // screens it always uses the counterA height.
      if (screenId >= 100 && screenId < 300) {
         if (inputActive) {
            fontSpacing = counterA.getHeight();
         } else {
            fontSpacing = 0;
         }
      } else {
         fontSpacing = counterA.getHeight();
      }
   }

   public static void drawSoftKeys(Graphics graphics) {
      if (screenId == 32) {
         return;
      } else {
         // Screen 141 always gets the bar, even though it lies in the 100 to 299 range.
         if (inputActive || !(screenId >= 100 && screenId < 300) || screenId == 141) {
            if (fontSpacing > 0) {
               resetClip(graphics);
               int left = compactLabels ? cursorY2 : cursorX;
               if (left != -1) {
                  // Icon row 0 blinks: each drawing of it advances animFrame, so when both keys
                  // use row 0 the counter moves two steps per frame.
                  if (left == 0) {
                     ++animFrame;
                     if (animFrame >= 5) {
                        left = 6;
                     }

                     animFrame %= 10;
                  }

                  int srcX = buttonLayout[left][0];
                  int srcY = buttonLayout[left][1];
                  int width = buttonLayout[left][2];
                  int height = buttonLayout[left][3];
                  int x = 2;
                  // Each key draws a 64 by 64 background from counterA at (0, 0), then the
                  // highlight from (64, 0) while its count is above zero. The icon is centred with
                  // anchor 3 at one quarter of counterA's width and half of its height.
                  int y = screenHeight - fontSpacing - 2;
                  if (counterA != null) {
                     counterA.drawSubRegion(graphics, 0, 0, 64, 64, x + buttonCount, y, 20);
                  }

                  if (left >= 0 && cursorOffset[compactLabels ? 1 : 0] > 0) {
                     if (counterA != null) {
                        counterA.drawSubRegion(graphics, 64, 0, 60, 64, x + 1 + buttonCount, y, 20);
                     }

                     cursorOffset[compactLabels ? 1 : 0]--;
                  }

                  if (counterB != null) {
                     counterB.drawSubRegion(graphics, srcX, srcY, width, height, x + (counterA.getWidth() / 2 >> 1) + buttonCount, y + (counterA.getHeight() >> 1), 3);
                  }

                  // Arms the left hit test for the next processPointer call.
                  isButtonEnabled = true;
               }

               int right = compactLabels ? cursorX : cursorY2;
               if (right != -1) {
                  if (right == 0) {
                     ++animFrame;
                     if (animFrame >= 5) {
                        right = 6;
                     }

                     animFrame %= 10;
                  }

                  int srcX = buttonLayout[right][0];
                  int srcY = buttonLayout[right][1];
                  int width = buttonLayout[right][2];
                  int height = buttonLayout[right][3];
                  int x = 0;
                  int y = 0;
                  if (counterA != null) {
                     // The right key is placed so that its half-width background ends 2 pixels
                     // from the right edge, then moved by buttonFocus.
                     x = screenWidth - counterA.getWidth() / 2 - 2;
                     y = screenHeight - fontSpacing - 2;
                     counterA.drawSubRegion(graphics, 0, 0, 64, 64, x + buttonFocus, y, 20);
                  }

                  if (right >= 0 && cursorOffset[compactLabels ? 0 : 1] > 0) {
                     counterA.drawSubRegion(graphics, 64, 0, 60, 64, x + 1 + buttonFocus, y, 20);
                     cursorOffset[compactLabels ? 0 : 1]--;
                  }

                  if (counterB != null) {
                     counterB.drawSubRegion(graphics, srcX, srcY, width, height, x + (counterA.getWidth() / 2 >> 1) + buttonFocus, y + (counterA.getHeight() >> 1), 3);
                     // The right hit test is armed only when counterB is there to draw the icon.
                     isButtonVisible = true;
                  }
               }
            }
         }
      }
   }

   /**
    * Sets both highlight counts to zero, which turns off any pressed-key highlight at once.
    */
   public static void clearHighlights() {
      for (int n = 0, elems = cursorOffset.length; n < elems; ++n) {
         cursorOffset[n] = 0;
      }
      Input.clearTimers();
   }
    // ---- from GameEngine.9.java ----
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
	public static int                                  turn;
	public static int                                  phase;
	public static boolean                              dragging;
	public static int                                  targetRow;
	public static boolean                              showHints;
	public static int                                  score;
	public static boolean                              roundOver;
	public static int                                  playerCount;
	public static int                                  currentSide;
	public static int                                  winner;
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
	/**
	 * Number of entries in resolveTargetState; getSlotValue treats slot numbers 0 to cardCount - 1
	 * as valid and answers -1 for any other.
	 */

	/** Feature switches: 0 = upsell, 2 = demo */

	/**
	 * readAppProperties fills this with the idle threshold in milliseconds; runControlLoop pauses
	 * when a frame gap exceeds it, and 0 turns the check off.
	 */

	/**
	 * Indexed by startWorker's baseRow, so only values 0 to 3 can start a worker.
	 */

	/**
	 * Arguments for the next worker thread; every startWorker call overwrites both.
	 */

	/**
	 * canFire is set by the loop before painting and cleared by paintScreen, so each loop pass
	 * draws at most one frame; canMove true means the loop is stopped or paused and no updates
	 * run.
	 */

	public static int                                  halfHeight;
	public static int                                  halfWidth;
	public static boolean                              useDoubleBuffer;
	/**
	 * currentTime is the time of the previous frame and lastFrameTime the last accepted frame gap,
	 * which replaces any gap over one second.
	 */
	private static long                                currentTime;
	private static long                                lastFrameTime;
	/**
	 * animThread names the thread that should run the loop and musicThread the one currently
	 * inside it; the loop keeps going only while they are the same.
	 */

	public static String                               title;
	/**
	 * Sleep after each frame in milliseconds when frameRate is 0; read with a default of 60.
	 */

	/**
	 * readAppProperties fills isDemoMode from the release-all-keys key and demoGameCount from the
	 * platform request mode key; the demo itself is governed by featureFlags[2].
	 */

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

	/**
	 * Key code held down, time it was pressed and how long it must stay held before runControlLoop
	 * sends its release; -999 marks no value.
	 */

	public static boolean                              musicOn                                        = true;
	/**
	 * The only player started by startSound; stopSound closes it before a new one is made.
	 */

	public static int[]                                slotMarks;
	public static int[]                                sideMarks;
	public static Sprite[]                             unitSprites;
	public static Sprite[]                             extraSprites;
	public static int[]                                cursorPos;
	/**
	 * readAppProperties stores the left and right soft key codes in leftSoftKeyCode and
	 * rightSoftKeyCode, and the back key code and the left and right key offsets in backKeyCode,
	 * buttonCount and buttonFocus, whatever the last two names say.
	 */

	/**
	 * Key translation table; readAppProperties replaces it only with an even-length list of parsed
	 * numbers.
	 */

	public static boolean                              overlayActive                                  = false;
	/**
	 * Looked up by the low 15 bits of an aliased sound id in openMidiStream to give the id
	 * actually loaded.
	 */
	public static int[]                                soundAliases;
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
		final int maxpos = UnitGroup.getRowLength() - UnitGroup.getSetSize();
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
					int test[] = new int[UnitGroup.getSetSize()];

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
		final int maxpos = UnitGroup.getRowLength() - UnitGroup.getSetSize();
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
					int test[] = new int[UnitGroup.getSetSize()];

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

		// UnitGroup.isValidSet is given the card codes at index 0 of each slot's grid entry,
		// not the slot numbers.
		return UnitGroup.isValidSet(GameState.getInstance().grid[_listType[0]][0], GameState.getInstance().grid[_listType[1]][0], GameState.getInstance().grid[_listType[2]][0]);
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
		result[0] = UnitGroup.getCost();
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
		int[] newRow = new int[UnitGroup.getRowLength()];

		// usedLvls counts kept cards and is the next free place in newRow; a row {4, -1, 7, -1, 2}
		// becomes {4, 7, 2, -1, -1}, keeping order.
		int usedLvls = 0;
		for (int i = 0; i < UnitGroup.getRowLength(); i++)
		{
			if (GameState.getInstance().levels[x][i] != -1)
			{
				newRow[usedLvls] = GameState.getInstance().levels[x][i];
				usedLvls++;
			}
		}

		// Writes back and fills every place from usedLvls on with -1, so no stale slot numbers
		// remain at the end.
		for (int i = 0; i < UnitGroup.getRowLength(); i++)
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
		for (int n = 0; n < UnitGroup.getRowLength(); n++)
		{
			if (GameState.getInstance().levels[i][n] == cnum)
			{
				GameState.getInstance().levels[i][n] = -1;
				GameState.getInstance().grid[cnum][1] = -1;
			}
		}

		// hasBonus gets the row and the size of the removed card's type; a slot with no card gives
		// size -1.
		return UnitGroup.isMatchingKind(i, getSlotSize(cnum)) ? 1 : 0;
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
	 * in Tables.nameTextIds instead, and an empty or invalid slot gives -1.
	 */
	public static int getSlotSize(int slot)
	{
		int result = -1;
		int buildType = getSlotType(slot);

		if (buildType == 570360138)
			result = Tables.nameTextIds.length;
		else if (buildType != -1)
			result = Tables.getSize(buildType);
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
		int xferLen = Math.min(UnitGroup.getRowLength() - destVal, srcVal);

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
		int xferLen = Math.min(UnitGroup.getRowLength() - destVal, srcVal);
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
			for (int i = 0; i < UnitGroup.getRowLength(); i++)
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

		for (int i = 0; i < UnitGroup.getRowLength(); i++)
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
		leftSoftKeyCode = Integer.parseInt(getProperty(PARAM_LEFT_CODE, String.valueOf(-6)));
		rightSoftKeyCode = Integer.parseInt(getProperty(PARAM_RIGHT_CODE, String.valueOf(-7)));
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
		initSoftKeys(parseBool(getProperty(PARAM_SWAP_KEYS, null)));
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
		// The other pieces read the screen centre as originX, originY and centerX.
		originX = halfWidth;
		originY = halfHeight;
		centerX = halfWidth;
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
						PlatformBridge.showAlert(war, lastMessage);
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
						onKey(lastIndex, false);
						isForwardEnabled = false;
					}
				}
				else
				{
					if (isBackEnabled == false)
					{
						resetInput(-1);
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
				textRenderer.drawStringAligned(g, s1, canvas.getWidth() / 2, (canvas.getHeight() / 2) - textRenderer.getLineHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
				textRenderer.drawStringAligned(g, s2, canvas.getWidth() / 2, (canvas.getHeight() / 2) + textRenderer.getLineHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);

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

					drawSoftKeys(g);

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
				pushState();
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
			resetInput(-1);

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
			resetInput(-1);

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
		if (PlatformBridge.enabled && (soundId != 0))
		{
			startSound(soundId, looping);
			return;
		}
	}

	public static void startSound(int soundId, boolean looping)
	{
		if (PlatformBridge.enabled && (soundId != 0))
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
		_sprites = new Sprite[6];
		_effects = new Sprite[3];
		_xArgsOffset = new int[6];
		_xArgsDom = new int[6];
		_yOffset = new int[6];
		_yDestOffsets = new int[6];
		_slotDiceResults = new int[2];
		loadArchetypeCharacter(2, 0);
		loadArchetypeCharacter(2, 1);
		for (int i = 0; i < 6; i++)
		{
			// The left side (slots 0-2) uses (2, 0), the right side (2, 1).
			if (sideOf(i) == SIDE_LEFT)
				_sprites[i] = new Sprite(2, 0);
			else
				_sprites[i] = new Sprite(2, 1);
			// Positions and targets start at -100 and animation at 0 until later code sets them.
			_xArgsOffset[i] = -100;
			_xArgsDom[i] = 0;
			_yOffset[i] = -100;
			_yDestOffsets[i] = -100;
		}
		for (int i = 0; i < 3; i++)
		{
			_effects[i] = new Sprite(2, 0);
		}
		_nodeBounds = new int[6];
		_columnRanges = new int[4];
		// reset runs last, once every array here is allocated.
		reset();
	}
    // ---- from GameEngine.13.java ----
/*
 * Holds the game's shared static state and three jobs that use it. The first is loading and
 * freeing character images through a slot table. The second is saving and resetting a five-entry
 * high score table. The third is driving the menu and screen state machine in processState.
 * Character loading runs two passes: the first marks the bank images that are needed and
 * bulk-loads them, and the second decodes each frame and releases the bank images again. Dumping a
 * character keeps any frame that another loaded character still marks. processState takes a
 * requested state, may rewrite it through the back stack or a redirect, builds that screen, and
 * then records it in screenId.
 */

	/**
	 * Base resource id for bank images. encodeImageId adds bank * LOAD_IMAGE_CUSTOM_GAP plus the
	 * offset within the bank.
	 */
	static final int LOAD_IMAGE_CUSTOM_ID  = 571146919;
	/**
	 * Spacing between the id ranges of two banks. An offset within a bank must stay below this, or
	 * its id runs into the next bank's range.
	 */
	static final int LOAD_IMAGE_CUSTOM_GAP = 0x10000;
	/**
	 * Upper bound of the slot indices scanned when loading or dumping a character, and so the span
	 * of each bitset in bytesCube.
	 */
	static final int LOAD_IMG_LIMIT4 = 1540;
	//
	private static final int LoadMax = 448;
	//    
	private static final int SIZE_OF_CHAR = 23;
	//

	public static int PopBonus;
	public static int[] startMenuItems;
	/**
	 * Five fixed entries. readState and writeState always move all five, whatever highScoreCount
	 * holds.
	 */

	public static BitmapFont defaultRenderer;
	private static boolean exitAfterMessage = false;
	/**
	 * Next free position in footerIndices. The back step in processState pops with no bounds
	 * check, so it needs this above zero.
	 */

	public static int footerOffset;
	public static boolean inputHeld;
	public static Sprite2 overlayImage;
	public static boolean menuOpen;
	public static boolean menuStyle = false;
	public static boolean fastFade = false;
	public static int fadeSpeed = 50;
    
	//============= UTILITY METHODS ====================================================================  

	private static void loadCharacter(int h, int i) {
		// Returning early keeps one load per character, so frames are never decoded twice.
		if (flagsGrid[h][i]) {
			logValue("loadCharacter() no need to load - already loaded is character", i);
			return;
		}
		logNamed("loadCharacter() loading character", i, "");
		flagsGrid[h][i] = true;
		// Bitset over bank-global image indices, filled in the first pass with the images that
		// still need data.
		byte[] bs = newBitSet(LoadMax);
		int[] is = null;
		// Pass 0 marks needed images and loads frames that need no data. Pass 1 reads each marked
		// image and decodes it into its frame.
		for (int j = 0; j < 2; j++) {
			for (int k = 0; k < LOAD_IMG_LIMIT4; k++) {
				if (getBit(bytesCube[h][i], k)) {
					int l = getSlotBase(k);
					Sprite2 ds = getSlotImage(k, true);
					byte b = getSlotFlag(k);
					// Frames already decoded, for example through a slot shared with another
					// character, are skipped in both passes.
					if ((ds.packedSize & 1 << (b + 24)) == 0) {
						if (j == 0) {
							if (ds.image == null)
								setBit(bs, l, true);
							else
								ds.ensureLoaded(null, b);
						} else {
							// By now the image sits in the bulk load issued at the end of pass 0.
							byte[] data = readResource(encodeImageId(l));
							// A palette entry is swapped into the data before decoding, and the
							// identical swap runs again once the frame is decoded.
							if (bytesB[shortsC[k]] != -1)
								swapPayloads(data, bytesA[bytesB[shortsC[k]]]);
							ds.ensureLoaded(data, b);
							if (bytesB[shortsC[k]] != -1)
								swapPayloads(data, bytesA[bytesB[shortsC[k]]]);
						}
					}
				}
			}
			if (j == 0) {
				// Turns the marked bits into resource ids. For example, with shortsA {100, 200},
				// index 150 becomes LOAD_IMAGE_CUSTOM_ID + 0x10000 + 50.
				int m = getBitCount(bs);
				is = new int[m];
				int n = 0;
				for (int k = 0; k < LoadMax; k++) {
					if (getBit(bs, k))
						is[n++] = encodeImageId(k);
				}
				logValue("loadCharacter() loading this number of images from ResMgr",
						is.length);
				loadResources(is);
			} else {
				logValue("loadCharacter() freeing this number of images from ResMgr",
						is.length);
				releaseResources(is);
			}
		}
	}

	/**
	 * Returns false when the character was not loaded. Otherwise it frees every frame that no
	 * loaded character still marks and returns true.
	 */
	private static boolean dumpCharacter(int h, int i) {
		if (!flagsGrid[h][i]) {
			logValue("dumpCharacter() no need to dump - already not loaded is character", i);
			return false;
		}
		// The flag is cleared before the scan so that this character's own bits no longer keep its
		// frames alive.
		flagsGrid[h][i] = false;
		logNamed("dumpCharacter() dumping character", i, "");
		logMessage2("dumpCharacter() searching for and losing references to unneeded images");
		for (int j = 0; j < LOAD_IMG_LIMIT4; j++) {
			// Passing false means slots with no Sprite2 are skipped rather than created.
			Sprite2 ds = getSlotImage(j, false);
			if (ds != null) {
				boolean bl = false;
				// Searches every active group for any loaded character whose bitset includes this
				// slot, and stops at the first match.
				for (int k = 0; k < SIZE_OF_CHAR && !bl; k++) {
					if (flagsA[k]) {
						for (int l = 0; l < bytesD[k]; l++) {
							if (flagsGrid[k][l] && getBit(bytesCube[k][l], j)) {
								bl = true;
								break;
							}
						}
					}
				}
				// Only this slot's frame is released. The Sprite2 itself is dropped from
				// objectsA once it holds no frames, so a later getSlotImage(…, true) builds a
				// new one.
				if (!bl) {
					ds.packedSize &= ~(1 << (getSlotFlag(j) + 24));
					if (!ds.hasFlags())
						setSlotImage(j, null);
				}
			}
		}
		return true;
	}

	static void setSlotImage(int i, Sprite2 ds) {
		// Writes through shortsC, so every slot index that shares this entry sees the new Sprite2.
		objectsA[shortsC[i]] = ds;
	}

	/**
	 * Returns the shared Sprite2 for a slot. When bl is true and none exists, it creates and stores
	 * an empty Sprite2 first, so the caller never gets null.
	 */
	static Sprite2 getSlotImage(int i, boolean bl) {
		Sprite2 ds = objectsA[shortsC[i]];
		if (bl && ds == null) {
			ds = new Sprite2();
			setSlotImage(i, ds);
		}
		return ds;
	}

	static int getSlotBase(int i) {
		return shortsB[shortsC[i]];
	}

	static byte getSlotFlag(int i) {
		return bytesC[i];
	}

	// turns a global image index into a resource id of its bank
	static int encodeImageId(int i) {
		// Walks the banks, subtracting each size until the index falls inside one. With shortsA
		// {100, 200}, 250 leaves 150 in bank 1 and gives base + 0x10000 + 150. The index must be
		// below the sum of all bank sizes.
		int j = 0;
		while (i >= shortsA[j]) {
			i -= shortsA[j];
			j++;
		}
		return LOAD_IMAGE_CUSTOM_ID + j * LOAD_IMAGE_CUSTOM_GAP + i;
	}

	private static void logDebug(String string) {
	}

	private static void logMessage2(String string) {
	}

	private static void logTrace(String string, int i, int j) {
	}

	private static void logValue(String string, int i) {
	}

	private static void logNamed(String string, int i, String string2) {
	}

	private static void logInfo(String string) {
	}

	private static void logError(Exception exception, String string) {
	}

	static void clearCaches() {
	}

	static void releaseSlot(int i) {
	}

	static void tickPlayer(int i, int j) {
	}

	static void prepareArchetype(int i) {
	}

	static void tickEnemy(int i, int j) {
	}

	public static void readState(DataInputStream dataInputStream)
			throws IOException {
		// Reads the count, then five name/value pairs, in the exact order writeState writes them.
		highScoreCount = dataInputStream.readInt();
		for (int i = 0; i < 5; i++) {
			highScoreNames[i] = dataInputStream.readUTF();
			highScoreValues[i] = dataInputStream.readInt();
		}
	}

	public static void writeState(DataOutputStream dataOutputStream)
			throws IOException {
		// The layout is an int count, then five pairs of a UTF name and an int score. Changing it
		// breaks saved data that readState reads back.
		dataOutputStream.writeInt(highScoreCount);
		for (int i = 0; i < 5; i++) {
			dataOutputStream.writeUTF(highScoreNames[i]);
			dataOutputStream.writeInt(highScoreValues[i]);
		}
	}

	public static void resetHighScores() {
		for (int i = 0; i < 5; i++) {
			// Seeds scores 50, 40, 30, 20, 10 with names built from locale plus the rank 1 to 5.
			highScoreValues[i] = (5 - i) * 10;
			highScoreNames[i] = locale + " " + (i + 1);
		}
	}

	public static int mixBits(int n, int g) {
		// The bit-2 part of n is kept, the others are shifted by g >> 2, and the result is XORed
		// with g. With n = 5 and g = 4: 4 | (10 & 2) | (2 & 1) = 6, and 4 ^ 6 = 2.
		return g
				^ ((n & 4) | (n << (g >> 2)) & 2 | (n >> (g >> 2)) & 1);
	}

	public static int prepareTextScreen() {
		int i = 0;
		textRenderer = defaultRenderer;
		menuStyle = false;
		setDebugMode(true);
		// The subtraction binds before the shift, giving (103 - h) / 2 + h + 10% of screenWidth.
		// With h = 43 and screenWidth = 240: 30 + 43 + 24 = 97.
		return (103 - helpText.getHeight() >> 1) + (helpText.getHeight() + screenWidth * 10 / 100);
	}

	/**
	 * Runs the cleanup for the screen being left (screenId still holds it), resolves the requested
	 * state, and builds the new screen. The result either stays at 100 or above, goes to a menu
	 * screen, or loops back through the back step.
	 */
	public static void processState(int nextState) {
		// cheatMode is cleared only when screen 23 is the one requested.
		if (nextState == 23)
			cheatMode = false;
		else
			cheatMode = true;
		boolean clearStack = false;
		inputHeld = false;
		buttonPressed = false;
		pointerPressed = false;
		resetInput(-1);
		clearHighlights();
		// A finished game is disposed before any new screen is built.
		if (gameOverFlag)
			dispose();
		int savedSelection = 0;
		switch (screenId) {
		case 19:
			saveSettings();
			break;
		case 24:
			defaultScreen = 1;
			break;
		default:
			break;
		}
		int flags = 0;
		switch (nextState) {
		case 1: {
			// Back step: pops the most recent entry and restores both the state and the selection
			// it held.
			int entry = footerIndices[--footerIndex];
			nextState = entry & 0xffff;
			savedSelection = entry >>> 16;
			// Leaving screen 23 by going back unpauses the game and refreshes input.
			if (screenId == 23) {
				isPaused = false;
				refreshInput();
			}
			// Outside screen 24, going back into 43 skips on down the stack to 18. If the stack
			// empties first, it lands on 18 with selection 0.
			if (screenId != 24 && nextState == 43) {
				while (nextState != 18 && footerIndex > 0) {
					int previous = footerIndices[--footerIndex];
					nextState = previous & 0xffff;
					savedSelection = previous >>> 16;
				}
				if (footerIndex == 0 && nextState != 18) {
					nextState = 18;
					savedSelection = 0;
				}
			}
			break;
		}
		// Redirects to confirmation screen 24 with its label, fontLoadCount 7 and defaultScreen 8,
		// which the second switch then builds.
		case 6:
			textRenderer = baseMenu;
			menuStyle = true;
			dispatchPayload(0, originX, originY, 0, 120, 304);
			fontLoadCount = 7;
			defaultScreen = 8;
			labelCache[0] = readString(570360122);
			nextState = 24;
			break;
		// Steps through footerItems. With three items: offsets 0 and 1 show frames 0 and 1, offset
		// 2 redirects to 44, offset 3 shows the last frame, and offset 4 tears down and goes to
		// 18.
		case 14:
			if (footerOffset == footerItems.length - 1) {
				nextState = 44;
				footerOffset++;
				break;
			}
			if (footerOffset < footerItems.length) {
				currentFrame = footerItems[footerOffset];
				footerOffset++;
				break;
			}
			if (footerOffset == footerItems.length) {
				currentFrame = footerItems[footerItems.length - 1];
				footerOffset++;
				break;
			}
			footerItems = null;
			footerOffset = 0;
			currentFrame = null;
			nextState = 18;
			break;
		// Clears the image cache and resets slots 0 to 3, then resolves to 1, so the recursive
		// call at the end performs a back step.
		case 20:
			GameState.getInstance().reset();
			for (int i = 0; i < 4; i++) {
				deleteSave(i);
			}
			nextState = 1;
			break;
		case 30:
			// Only the command names "2" and "push" reach confirmation screen 24. Any other goes
			// to message screen 31.
			if (!"2".equals(commandName) && !"push".equals(commandName)) {
				nextState = 31;
				break;
			}
			footerText2 = commandArg;
			labelCache[0] = readString(570360426);
			fontLoadCount = 32;
			nextState = 24;
			setDebugMode(false);
			break;
		case 100:
			stopSound();
			active = true;
			break;
		default:
			break;
		}
		// States 100 and above leave the menu system, and the back stack is emptied. Inside screen
		// 23 they go to setHudState. Elsewhere changeState may replace the value that becomes
		// screenId.
		if (nextState >= 100) {
			footerIndex = 0;
			if (screenId != 23) {
				nextState = changeState(nextState);
			} else {
				menuOpen = false;
				setHudState(nextState);
			}
		} else {
			switch (nextState) {
			case 4: {
				if (orientation != null)
					setupScreenSize(canvas.getWidth(), canvas.getHeight());
				menuStyle = true;
				textRenderer = baseMenu;
				dispatchPayload(0, originX, originY, 0, 0, 240);
				dispatchPayload(0, originX, originY, 0, 0, 432);
				// savedSelection is the last value of the second array, so a screen restored by a
				// back step reopens on the item it was left on.
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						startMenuItems,
						new int[] { maxIndex(startMenuItems.length),
								maxIndex(startMenuItems.length), -1, savedSelection },
						null }, null);
				flags = 1;
				break;
			}
			case 9: {
				menuOpen = false;
				// Builds two crops of currentAnim, 78 and 103 wide, plus the full sprite, and
				// centers it. footerWidth is (screenWidth + width) / 2, so 240 and 120 give 180.
				int height = currentAnim.getHeight();
				footerItems = new Sprite2[3];
				footerItems[0] = new Sprite2(currentAnim, 78, height);
				footerItems[1] = new Sprite2(currentAnim, 103, height);
				footerItems[2] = currentAnim;
				footerMode = 0;
				footerWidth = screenWidth + currentAnim.getWidth() >> 1;
				amplitude = (screenHeight - height) / 2;
				boxX = (screenWidth - currentAnim.getWidth()) / 2;
				boxY = amplitude;
				playSoundEffect(184549778, false);
				break;
			}
			case 10:
				footerMode = 0;
				drawX = boxX;
				drawY = boxY;
				startRepeatingTimer(1, 250);
				break;
			case 11:
				currentFrame = currentAnim;
				startTimer(1, 800);
				break;
			case 12:
				setMenuArea(originX, screenHeight - 20, screenWidth - 10, 20, 24);
				startDialog((String) null, (String) null);
				startWorker(0, (Object[]) null);
				break;
			case 13:
				footerMode = 0;
				startTimer(1, 1000);
				stopSound();
				closePlayer(184549778);
				break;
			case 14:
				// The overlay is read only once and kept until state 18 clears it.
				if (overlayImage == null)
					overlayImage = new Sprite2(readResource(587137483));
				if (currentFrame != null) {
					setMenuArea(originX, originY, 0, 0, 240);
					startPaged(currentFrame, 3000);
				}
				// Reaching offset 3 marks the intro to play when state 18 is next entered.
				if (footerOffset == 3)
					introSkip = true;
				break;
			case 18: {
				// Returning to the main menu from a running game tears down the game, the board
				// and the cached images first.
				if (animating2) {
					reset2();
					releaseModeScreen();
					releaseMenu();
					activeSprite = null;
					GameState.getInstance().reset();
					GameState.getInstance().reset();
				}
				overlayImage = null;
				if (currentFrame != null)
					currentFrame = null;
				if (currentAnim != null)
					currentAnim = null;
				if (footerItems != null) {
					for (int i = 0; i < footerItems.length; i++) {
						footerItems[i] = null;
					}
					footerItems = null;
				}
				if (introSkip) {
					GameFlow.startMenuEvent();
					introSkip = false;
				}
				menuStyle = true;
				helpText = null;
				setDebugMode(true);
				textRenderer = baseMenu;
				setMenuAreaBelowLogo(originX, originY, 0, 0, 816, true, true);
				// The first and fourth flags follow featureFlags[2] and featureFlags[0].
				// featureFlags[2] also chooses the first item's string id.
				int mask = toMask(new boolean[] { featureFlags[2], true, true,
						featureFlags[0], true, true, true, true });
				int firstItem = featureFlags[2] ? 570360448 : 570360272;
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { -3, firstItem, 570360339, 570360296, 570360130,
								570360079, 570360181, 570360106 },
						new int[] { mask, mask, -2, savedSelection },
						new int[] { 32767, 32767 } }, null);
				footerText2 = null;
				flags = 33;
				// Clearing the stack makes 18 the root that back steps from later screens return
				// to.
				clearStack = true;
				footerIndex = 0;
				break;
			}
			case 19:
				setDebugMode(false);
				menuStyle = true;
				showMenu(-5, savedSelection);
				flags = 4;
				break;
			case 21: {
				setDebugMode(false);
				menuStyle = true;
				textRenderer = baseMenu;
				dispatchPayload(0, originX, originY, 0, 150, 432);
				int mask = toMask(new boolean[] { true, true, true, true, true, true });
				pendingLayout = dispatchCommand(
						0,
						0,
						new Object[] {
								new int[] { 570360431, 570360449, 570360305,
										570360180, 570360271 },
								new int[] { mask, mask, -2, savedSelection },
								new int[] { 570360079, 32767 } }, null);
				flags = 1;
				break;
			}
			case 22: {
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				String text;
				if (cheatsEnabled) {
					text = formatArgs(readString(570360444), new String[] {
							readString(570360176), lastResultText, readString(570360396),
							readString(570360160), readString(570360220),
							readString(570360126), "$Name: WAR_20100430-0546_J $" });
					// This test repeats the outer one, so the extra line is appended whenever this
					// branch runs.
					if (cheatsEnabled)
						text = text + "\n\n" + readString(570360203);
				} else {
					text = formatArgs(readString(570360444), new String[] {
							readString(570360176), lastResultText, readString(570360396),
							readString(570360160), readString(570360220),
							readString(570360126), " " });
				}
				setMenuArea(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(text, readString(570360181), null);
				break;
			}
			case 23: {
				stopSound();
				clearStack = true;
				setDebugMode(true);
				menuStyle = true;
				textRenderer = baseMenu;
				dispatchPayload(0, originX, originY + 0, 0, 0, 432);
				int mask = 31;
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { 570360242, 570360130, 570360079, 570360350 },
						new int[] { 31, 31, -3, savedSelection },
						new int[] { 32767, 32767 } }, null);
				flags = 1;
				break;
			}
			case 24: {
				// Splits the cached label at its first '|'. "Quit?|Progress lost" gives the title
				// "Quit?" and the detail "Progress lost". With no '|', the whole label is the
				// title and the detail is null.
				String label = labelCache[0];
				String title = label;
				String detail = null;
				int panelY = originY;
				if (label != null) {
					int separator = label.indexOf('|');
					if (separator != -1) {
						title = label.substring(0, separator);
						detail = label.substring(separator + 1);
					}
				}
				labelCache[1] = title;
				labelCache[2] = detail;
				int okLabel = 570360193;
				int backLabel = 570360389;
				dispatchPayload(0, originX, originY, screenWidth / 3, 0, 176);
				dispatchPayload(0, originX, panelY, 0, 0, 432);
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { okLabel, backLabel },
						new int[] { 3, 3, -6, savedSelection },
						new int[] { -1, -2 } }, null);
				flags = 1;
				break;
			}
			case 25: {
				prepareTextScreen();
				String text = replaceAll(infoText, "|", "\n");
				String message = text + "\n\n";
				// Each demo limit is shown only when positive. Remaining time is integer
				// milliseconds turned into whole seconds, so 90000 - 30500 = 59500 shows 59.
				if (demoPlayLimit > 0)
					message = message + readString(570360292) + String.valueOf(demoPlaysLeft)
							+ readString(570360274);
				if (demoGameLimit > 0)
					message = message + readString(570360412) + String.valueOf(demoGameLimit)
							+ readString(570360112);
				if (demoTimeLimit > 0) {
					int remaining = demoTimeLimit - elapsed;
					message = message + readString(570360117) + String.valueOf(remaining / 1000)
							+ readString(570360381);
				}
				setMenuArea(originX, originY, 0, 150, 432);
				startMessage(message, null, null, true);
				flags = 3;
				break;
			}
			case 26: {
				prepareTextScreen();
				String text = replaceAll(messageA, "|", "\n");
				setMenuArea(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				// The default path keeps the back stack. With exitAfterMessage set, the stack is
				// emptied instead.
				if (!exitAfterMessage) {
					flags = 3;
					break;
				}
				flags = 33;
				footerIndex = 0;
				clearStack = true;
				break;
			}
			case 27: {
				prepareTextScreen();
				String text = replaceAll(footerText, "|", "\n");
				setMenuArea(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				flags = 3;
				clearStack = true;
				break;
			}
			case 28: {
				prepareTextScreen();
				String text = replaceAll(exitLabel, "|", "\n");
				setMenuArea(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				flags = 3;
				footerIndex = 0;
				clearStack = true;
				break;
			}
			case 29: {
				prepareTextScreen();
				String text = replaceAll(messageB, "|", "\n");
				setMenuArea(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				flags = 2;
				break;
			}
			case 31: {
				setDebugMode(true);
				menuStyle = false;
				textRenderer = defaultRenderer;
				String text = replaceAll(replaceAll(readString(570360462), "|", "\n"), "%0s",
						footerText2);
				setMenuArea(originX, originY, screenWidth, screenHeight, 176);
				startMessage(text, null, null, true);
				break;
			}
			case 32:
			case 34:
				stopSound();
				setSoftKeys(0);
				menuOpen = false;
				pushState();
				break;
			case 35:
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setMenuArea(0, 0, 0, 0, 768);
				openCharacterSelect();
				flags = 3;
				break;
			case 36:
				// The cache is cleared and slot 1 reset before help opens.
				GameState.getInstance().reset();
				deleteSave(1);
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setMenuArea(0, 0, 0, 0, 768);
				openOptions();
				flags = 3;
				break;
			case 37: {
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setMenuArea(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				String template = readString(570360194);
				String text;
				if (compactLabels)
					text = replaceAll(replaceAll(template, "%0s", readString(570360456)),
							"%1s", readString(570360139));
				else
					text = replaceAll(replaceAll(template, "%0s", readString(570360139)),
							"%1s", readString(570360456));
				startInfo(text, readString(570360449), null);
				break;
			}
			case 38:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setMenuArea(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360169), readString(570360431), null);
				break;
			case 39:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setMenuArea(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360377), readString(570360305), null);
				break;
			case 40:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setMenuArea(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360314), readString(570360180), null);
				break;
			case 41:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setMenuArea(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360159), readString(570360271), null);
				break;
			// Redirects to 24 after the second switch has already run, so no confirmation layout
			// is built here. fontLoadCount 36 then selects the fast fade below.
			case 42:
				setDebugMode(true);
				menuStyle = true;
				setMenuArea(0, 0, 0, 0, 768);
				fontLoadCount = 36;
				defaultScreen = 18;
				labelCache[0] = readString(570360213);
				nextState = 24;
				break;
			case 43: {
				setDebugMode(true);
				menuStyle = true;
				textRenderer = baseMenu;
				dispatchPayload(0, originX, originY, 0, 150, 432);
				int mask = toMask(new boolean[] { true, true, true, true, true, true });
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { 570360332, 570360338 },
						new int[] { mask, mask, -2, savedSelection },
						new int[] { 32767, 32767 } }, null);
				flags = 3;
				break;
			}
			case 44:
				initScroll();
				flags = 16;
				break;
			case 45:
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setMenuArea(0, 0, 0, 0, 768);
				openGameSetup();
				flags = 3;
				break;
			case 46:
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setMenuArea(0, 0, 0, 0, 768);
				openPlayerCharacterSelect();
				flags = 3;
				break;
			default:
				break;
			}
			// Flag bit 2 is added whenever a back entry exists, so the screen offers a way back.
			if (footerIndex > 0)
				flags |= 2;
			applyInput(flags, clearStack);
			musicOn = true;
			isFirstTimeOpen = true;
		}
		// Fast fade is off by default and turned on only for screen 24 when fontLoadCount is 36,
		// or when it is 18 and defaultScreen is 1. The second case also queues the intro.
		fastFade = false;
		if (nextState == 24) {
			if (fontLoadCount == 36) {
				fadeSpeed = 25;
				fastFade = true;
			}
			if (fontLoadCount == 18 && defaultScreen == 1) {
				fadeSpeed = 25;
				fastFade = true;
				introSkip = true;
			}
		}
		if (nextState == 1) {
			// A state that resolved to 1, as case 20 does, re-enters processState so that the back
			// stack is popped. Every other state becomes screenId.
			processState(nextState);
		} else {
			screenId = nextState;
		}
	}
    // ---- from GameEngine.14.java ----
/*
 * Runs the game's screen flow as a state machine keyed on screenId. Each tick, update reads keys
 * and latched pointer events, works out a next screen id and hands it to processState; paint then
 * draws the matching screen. Ids of 100 and up belong to gameplay and go to updateGame and
 * drawGame, while lower ids cover boot, splash, loading, menus and confirmation prompts. The
 * active menu lives in pendingLayout, whose config slot 3 is the current selection. pushState
 * stacks packed screen and selection pairs in footerIndices, pointer callbacks only latch
 * coordinates, and processPointer later turns them into button hits.
 */

    public static boolean isTutorialEnabled;
    public static int[] layoutValues;
    public static boolean inGame = false;
    public static int[] scores;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static int marginLeft;
    public static int marginTop;
    public static int marginRight;
    public static int marginBottom;
    public static int titleHeight;
    public static int scrollMax;
    public static int cursorIndex;
    public static int scrollStep;
    public static boolean screenDirty;
    /**
     * Index 2 switches on the limited-play paths: the elapsed time limit, the play counter, and
     * the extra screens 26 to 29.
     */

    /**
     * Screen 12 treats a null slot 0 as loading finished and moves on with progress forced to 100.
     */
    public static Thread[] loaderThreads = new Thread[4];
    public static int viewWidth;
    public static int centerX;
    public static String targetUrl = null;
    /**
     * While nonzero, the limited-play elapsed timer in update does not advance.
     */
    public static int timerHold = 0;
    /**
     * Remaining limited plays. Screen 35 decrements it and saves it as a single byte in record 2;
     * a demoPlayLimit of 0 means no limit is checked.
     */

    /**
     * When true, showMenu builds the sound menu with its second item's enable bit cleared.
     */
    public static boolean secondOptionLocked = true;
    public static boolean fullRepaint = true;
    public static int extraLoaded;
    public static int selectedGroup;
    /**
     * Current menu. Slot 0 is the int[] of item ids; slot 1 is an int[] config whose index 2 is
     * the menu type and index 3 the selection; slot 5 holds an optional int[] of soft key ids. A
     * null value means no menu is active and selection is ignored.
     */

    /**
     * Run-time labels addressed by negated ids, so an item id of -3 shows labelCache[3]; slot 0
     * holds the prompt text set before each switch to screen 24.
     */

    /**
     * Starts at 2, the first boot step; values of 100 or more mean gameplay.
     */

    public static BitmapFont menuFont;
    public static BitmapFont smallFont;
    public static BitmapFont titleFont;
    public static boolean confirmed;
    /**
     * Screen id that the confirmation screen 24 goes to when item 570360389 is chosen;
     * defaultScreen is used for any other choice.
     */

    public static String pendingUrl;
    /**
     * Stack of packed entries written by pushState, with footerIndex as its size; the back key
     * yields state 1 whenever it is nonzero outside screens 26 and 28.
     */

    private static int slideDistance;
    /**
     * Shared by the splash screens: milliseconds in screen 9, a frame index in screen 10, and a
     * growing time value driving the blinds in screen 13.
     */
    private static int splashTime;
    private static int splashX;
    private static int splashY;
    private static Sprite2 splashImage;
    /**
     * Splash frames filled by loadSpriteFrames. Frame 0 bounces in during screen 9, and screen 10
     * steps through the rest by index.
     */

    /**
     * Denominator for the screen 12 progress bar. Together with footerCount it gives percent =
     * (footerCount + extraLoaded) * 100 / (footerTotal + 1).
     */

    public static int lastPointerX;
    public static int lastPointerY;
    public static boolean releasedEvent;
    public static boolean pointerDown;
    /**
     * Set by the pointer callbacks and consumed once by processPointer, so a press or release is
     * reported for exactly one processing pass.
     */

    private static boolean upPending;
    private static boolean pointerHeld;
    /**
     * Each element is an Object[] group of Hotspot; later groups and later buttons in a group are
     * hit-tested first.
     */

    /**
     * One enable flag per menu item, 18 in all; it is null until initMenuFlags runs and again
     * after resetMenuFlags or releaseMenuFlags.
     */

    /**
     * Index into keyOrder for the player currently being set up on screen 46.
     */

    public static int orderIndex;
    public static BitmapFont currentFont;
    public static int lastScreenId;
    public static boolean altFont = false;
    /**
     * Permutation of 0 to 5 that screen 46 walks in order when it looks for the next value not yet
     * assigned to an earlier player.
     */
    public static final int[] keyOrder = {2, 0, 5, 3, 1, 4};

    /**
     * Advances one tick. Timers tick first, then keys and menu selection are read, a next state is
     * picked per screen, processState applies it, and the active menu receives the tick last.
     */
    public static void updateState(int delta)
    {
        updateMenu(delta);
        // Key mask 32784 or a pointer release this tick counts as a skip request for the splash
        // and loading screens.
        int skip = !hasPendingFlag(32784) && !releasedEvent ? 0 : 1;
        // Captured before any transition so screen 14 can check which screen came before it.
        int previousScreen = lastScreenId;
        boolean backPressed = hasPendingFlag(8388608);
        boolean selectPressed = hasPendingFlag(16777216);
        int nextState = 0;
        // Reset each tick so that only screen 9 moves the draw position away from the splash
        // origin.
        drawX = splashX;
        drawY = splashY;
        if (screenId >= 100)
        {
            nextState = advanceState(delta);
            // Limited-play time accrues only during gameplay and only while timerHold is 0. For
            // example, with demoTimeLimit 60000 and 50 ms ticks, the 1201st tick pushes elapsed
            // past the limit, which sets the exit text, stops sounds and goes to screen 27.
            if (featureFlags[2] && timerHold == 0)
            {
                elapsed += delta;
                if (demoTimeLimit > 0 && elapsed > demoTimeLimit)
                {
                    currentText = exitLabel;
                    nextState = 27;
                    stopSound();
                }
            }
        }
        else
        {
            // Back key mapping. Screens 28 and 26 return to 18, a nonempty stack yields state 1,
            // and the main menu 18 with an empty stack asks for confirmation on screen 24.
            if (backPressed)
            {
                if (screenId == 28)
                {
                    nextState = 18;
                }
                else if (screenId == 26)
                {
                    nextState = 18;
                }
                else if (footerIndex > 0)
                {
                    nextState = 1;
                }
                else if (screenId == 18)
                {
                    // The prompt text goes in labelCache[0], and fontLoadCount sets where a
                    // confirmed answer leads: 26 with the limited-play flag, 34 without it.
                    labelCache[0] = readString(570360415);
                    if (featureFlags[2])
                    {
                        fontLoadCount = 26;
                        isHeaderShown = 1;
                    }
                    else
                    {
                        fontLoadCount = 34;
                    }
                    nextState = 24;
                    pushState();
                }
                else if (featureFlags[2] && screenId == 27)
                {
                    if (currentText.equals(backLabel))
                    {
                        nextState = 18;
                    }
                    else
                    {
                        nextState = 18;
                    }
                }
            }
            if (selectPressed && pendingLayout != null)
            {
                // The selection comes from config slot 3 and indexes the id list, so itemId is the
                // id of the highlighted entry.
                int selection = ((int[]) pendingLayout[1])[3];
                int itemId = ((int[]) pendingLayout[0])[selection];
                switch (screenId)
                {
                    case 18:
                        // Either of these two ids starts a game; every other id on the main menu
                        // is handled by the chain below before the start logic runs.
                        if (itemId != 570360272 && itemId != 570360448)
                        {
                            if (itemId == 570360339)
                            {
                                GameState.getInstance().reset();
                                nextState = 45;
                                if (featureFlags[2])
                                {
                                    nextState = 29;
                                }
                                break;
                            }
                            if (itemId == 570360130)
                            {
                                nextState = 19;
                                break;
                            }
                            if (itemId == 570360079)
                            {
                                nextState = 21;
                                break;
                            }
                            if (itemId == 570360181)
                            {
                                nextState = 22;
                                break;
                            }
                            if (itemId == 570360296)
                            {
                                nextState = 30;
                                break;
                            }
                            // An id of -3 only appears in the limited-play build, and its label is
                            // read from labelCache[3].
                            if (featureFlags[2] && itemId == -3)
                            {
                                isHeaderShown = 1;
                                nextState = 26;
                                break;
                            }
                            // Any id not matched above falls through to the confirmation screen
                            // with 34 as its confirmed target.
                            labelCache[0] = readString(570360415);
                            if (featureFlags[2])
                            {
                                fontLoadCount = 34;
                            }
                            else
                            {
                                fontLoadCount = 34;
                            }
                            nextState = 24;
                            break;
                        }
                        if (featureFlags[2])
                        {
                            // A play limit of 0 means unlimited. isDebugOn also skips the check,
                            // so after one play has been consumed, later starts in the same run
                            // are allowed.
                            if (demoPlayLimit != 0 && demoPlaysLeft <= 0 && !isDebugOn)
                            {
                                currentText = backLabel;
                                nextState = 27;
                            }
                            else
                            {
                                nextState = 25;
                            }
                        }
                        else if (takeMessage())
                        {
                            nextState = 43;
                        }
                        else
                        {
                            nextState = 36;
                        }
                        active = true;
                        break;
                    case 19:
                        // Cleared on every selection here and set again only when item 570360153
                        // is chosen.
                        introSkip = false;
                        if (itemId == 570360409)
                        {
                            labelCache[0] = readString(570360163);
                            fontLoadCount = 20;
                            setDebugMode(false);
                            nextState = 24;
                            break;
                        }
                        if (itemId == 570360153)
                        {
                            setMusicState(false);
                            introSkip = true;
                        }
                        // Rebuilds the sound menu with the same selection so its on and off labels
                        // reflect the flags setMusicState just changed.
                        showMenu(-5, selection);
                        break;
                    // Maps each of five ids to screens 37 to 41. Any other id leaves nextState at
                    // 0, so the screen stays put.
                    case 21:
                        if (itemId == 570360449)
                        {
                            nextState = 37;
                            break;
                        }
                        if (itemId == 570360431)
                        {
                            nextState = 38;
                            break;
                        }
                        if (itemId == 570360305)
                        {
                            nextState = 39;
                            break;
                        }
                        if (itemId == 570360180)
                        {
                            nextState = 40;
                            break;
                        }
                        if (itemId == 570360271)
                        {
                            nextState = 41;
                        }
                        break;
                    case 23:
                        if (itemId == 570360079)
                        {
                            nextState = 21;
                        }
                        else if (itemId == 570360130)
                        {
                            nextState = 19;
                        }
                        else if (itemId == 570360350)
                        {
                            // The prompt depends on state. Unsaved changes take priority, then
                            // whether a game is running and whether the selection is cleared; the
                            // limited-play build always uses the 570360280 text.
                            if (GameState.getInstance().dirty)
                            {
                                labelCache[0] = readString(570360398);
                            }
                            else if (inGame)
                            {
                                if (isHumanPlayer())
                                {
                                    labelCache[0] = readString(570360366);
                                }
                                else
                                {
                                    labelCache[0] = readString(570360300);
                                }
                            }
                            else
                            {
                                labelCache[0] = readString(570360280);
                            }
                            if (featureFlags[2])
                            {
                                labelCache[0] = readString(570360280);
                            }
                            fontLoadCount = 18;
                            setDebugMode(true);
                            nextState = 24;
                        }
                        else
                        {
                            nextState = 1;
                        }
                        resetInput(-1);
                        break;
                    case 43:
                        // The state is reset before either choice, so both continuing and starting
                        // over begin from reset() values.
                        GameState.getInstance().reset();
                        if (itemId == 570360332)
                        {
                            labelCache[0] = readString(570360213);
                            fontLoadCount = 36;
                            setMenuArea(0, 0, 0, 0, 768);
                            setDebugMode(true);
                            nextState = 24;
                            break;
                        }
                        if (itemId == 570360338)
                        {
                            stopSound();
                            nextState = 100;
                        }
                        break;
                    default:
                        break;
                }
                // The screen and selection are pushed only for real transitions. State 0 means
                // stay, and state 1 is what the back key produces, so neither is recorded.
                if (nextState != 0 && nextState != 1)
                {
                    pushState();
                }
                // Second pass for screens whose selection does not depend on which item was
                // picked, plus the confirmation and player setup logic.
                switch (screenId)
                {
                    case 4:
                        // The chosen group label is passed on before resources load on screen 5.
                        selectGroup(menuLabels[((int[]) pendingLayout[1])[3]]);
                        nextState = 5;
                        break;
                    case 24:
                        // confirmed keeps the answer for later screens; screens 7 and 8 copy it
                        // into isSoundReady.
                        nextState = itemId == 570360389 ? fontLoadCount : defaultScreen;
                        confirmed = itemId == 570360389;
                        // In limited play, a prompt that would lead to the main menu goes to
                        // screen 28 with the exit text instead.
                        if (featureFlags[2] && nextState == 18)
                        {
                            currentText = exitLabel;
                            nextState = 28;
                        }
                        break;
                    case 25:
                        nextState = 36;
                        pushState();
                        break;
                    case 26:
                    case 27:
                    case 28:
                        // Any choice on these screens queues demoUrl, and screen 32 then copies it
                        // to targetUrl before going to 34.
                        pendingUrl = demoUrl;
                        nextState = 32;
                        break;
                    case 35:
                        GameState.getInstance().selected = getShapeOrder();
                        stopSound();
                        nextState = 100;
                        // Consumes one limited play. The count is decremented and saved right
                        // away, and isDebugOn then blocks a second decrement in this run.
                        if (featureFlags[2] && demoPlayLimit > 0 && !isDebugOn)
                        {
                            demoPlaysLeft--;
                            writeRecord(2, 1, new byte[]{(byte) demoPlaysLeft});
                            isDebugOn = true;
                        }
                        break;
                    case 36:
                        nextState = 35;
                        pushState();
                        break;
                    case 44:
                        finished = true;
                        nextState = 14;
                        break;
                    case 45:
                        nextState = 46;
                        pushState();
                        break;
                    case 46:
                        // Stores the current player's pick, then searches for the next unused
                        // value while more players (GameState phase) remain.
                        GameState.getInstance().cooldowns[orderIndex] = getShapeOrder();
                        orderIndex++;
                        if (orderIndex < GameState.getInstance().phase)
                        {
                            // pick the next color in keyOrder that no earlier player has taken
                            int candidate = colorIndex;
                            int searching = 1;
                            while (searching != 0)
                            {
                                // Wraps so the search goes round all six keyOrder entries. For
                                // example, with colorIndex 5 the next candidate is index 0,
                                // keyOrder value 2, which is accepted only if no cooldowns entry
                                // holds 2.
                                if (++candidate >= 6)
                                {
                                    candidate = 0;
                                }
                                int taken = 0;
                                for (int i = 0; taken == 0 && i < GameState.getInstance().phase; i++)
                                {
                                    if (keyOrder[candidate] == GameState.getInstance().cooldowns[i])
                                    {
                                        taken = 1;
                                    }
                                }
                                if (taken == 0)
                                {
                                    searching = 0;
                                    colorIndex = candidate;
                                }
                            }
                            nextState = 46;
                            break;
                        }
                        // After the last player, orderIndex is left on the final player and the
                        // state is marked dirty before gameplay starts.
                        orderIndex = GameState.getInstance().phase - 1;
                        GameState.getInstance().dirty = true;
                        nextState = 100;
                        break;
                    default:
                        break;
                }
            }
            // Third pass: screens that advance by themselves on timers, loading or skip input,
            // whether or not a menu is present.
            switch (screenId)
            {
                case 2:
                    // Assigned directly rather than through processState, so one painted frame
                    // shows the placeholder before screen 3's heavy setup runs.
                    screenId = 3;
                    break;
                case 3:
                    loadIndexTable();
                    readAppProperties(false);
                    setupScreenSize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                    setMode2(0);
                    titleFont = new BitmapFont(144117786581401992L);
                    menuFont = new BitmapFont(144117039257092658L);
                    smallFont = new BitmapFont(144117211055784343L);
                    altFont = false;
                    currentFont = smallFont;
                    // A selectedGroup of -1 means no group is chosen yet, so screen 4 asks for one
                    // first.
                    if (selectedGroup == -1)
                    {
                        nextState = 4;
                        break;
                    }
                    nextState = 5;
                    break;
                case 5:
                    readDemoProperties();
                    loadSettings();
                    initGameData();
                    nextState = 6;
                    break;
                case 7:
                case 8:
                    isSoundReady = confirmed;
                    nextState = 9;
                    break;
                case 9:
                    {
                        // Delta is capped at 200 ms so that one long stall cannot jump over most
                        // of the slide-in.
                        splashTime += Math.min(delta, 200);
                        if (skip != 0)
                        {
                            nextState = 12;
                            break;
                        }
                        if (splashTime > 1500)
                        {
                            nextState = 10;
                            break;
                        }
                        // bounce with a 500 ms period while sliding in over 1500 ms
                        int wave = splashTime % 500 - 250;
                        // wave runs from -250 to 249, so wave squared peaks at 62500. drawY
                        // therefore equals amplitude at each 500 ms boundary and 0 mid-period; at
                        // 125 ms it is amplitude / 4.
                        drawY = amplitude * (wave * wave) / 62500;
                        // Slides from viewWidth at 0 ms to viewWidth - slideDistance at 1500 ms.
                        // With viewWidth 240 and slideDistance 100, 750 ms gives 240 - 100 + 50 =
                        // 190.
                        drawX = viewWidth - slideDistance + slideDistance * (1500 - splashTime) / 1500;
                        currentAnim = footerItems[0];
                        break;
                    }
                case 10:
                    if (skip != 0)
                    {
                        nextState = 12;
                        break;
                    }
                    // splashTime serves as a frame index here and moves one frame each time
                    // stepElapsed reports a step; past the last frame the screen moves to 11.
                    if (tickTimer(1, delta))
                    {
                        splashTime++;
                    }
                    if (splashTime < footerItems.length)
                    {
                        currentAnim = footerItems[splashTime];
                        break;
                    }
                    nextState = 11;
                    break;
                case 11:
                    if (skip == 0 && !tickTimer(1, delta))
                    {
                        break;
                    }
                    nextState = 12;
                    break;
                case 12:
                    if (loaderThreads[0] == null)
                    {
                        loadProgress = 100;
                        nextState = 13;
                        break;
                    }
                    // Example: footerCount 3, extraLoaded 0 and footerTotal 3 give 300 / 4 = 75.
                    // The +1 keeps the divisor nonzero before footerTotal is set.
                    loadProgress = (footerCount + extraLoaded) * 100 / (footerTotal + 1);
                    break;
                case 13:
                    // The blinds keep growing with delta until a step elapses or skip is pressed.
                    // The splash image is then dropped, and screen 14 follows.
                    if (skip == 0 && !tickTimer(1, delta))
                    {
                        splashTime += delta;
                        break;
                    }
                    splashImage = null;
                    nextState = 14;
                    break;
                case 14:
                    // Only an arrival from screen 12 is handled. Until finished is set, state 14
                    // is requested again each tick, and after that the main menu 18 follows.
                    if (previousScreen == 12)
                    {
                        if (!finished)
                        {
                            nextState = 14;
                            break;
                        }
                        nextState = 18;
                    }
                    break;
                case 17:
                    nextState = 18;
                    break;
                case 32:
                    targetUrl = pendingUrl;
                    nextState = 34;
                    break;
                case 44:
                    if (isScrollFinished(delta))
                    {
                        finished = true;
                        nextState = 14;
                    }
                    break;
                default:
                    break;
            }
        }
        if (nextState != 0)
        {
            processState(nextState);
        }
        // Runs after processState, so a menu built by the transition gets its first tick (command
        // 3 with delta) in this same update.
        if (pendingLayout != null)
        {
            dispatchCommand(0, 3, new Object[]{new int[]{delta}}, pendingLayout);
        }
    }

    /**
     * Draws the current screen, then the overlay, then the active menu (command 2) on top of
     * everything.
     */
    public static void paint2(Graphics graphics)
    {
        if (screenId >= 100)
        {
            drawCurrentScreen(graphics);
        }
        else
        {
            switch (screenId)
            {
                case 2:
                case 3:
                case 5:
                    resetClip(graphics);
                    fillBackground(graphics, 0);
                    graphics.setColor(16777215);
                    // White placeholder text; anchor 17 is Graphics.HCENTER | Graphics.TOP.
                    graphics.drawString("...", centerX, screenHeight / 2, 17);
                    break;
                case 9:
                case 10:
                case 11:
                    fullRepaint = true;
                    if (currentAnim != null)
                    {
                        currentAnim.drawAt(graphics, drawX, drawY);
                    }
                    break;
                case 12:
                    // Each paint of the loading screen waits 100 ms before drawing.
                    sleepMillis(100L);
                    fullRepaint = true;
                    splashImage.drawAt(graphics, splashX, splashY);
                    break;
                case 13:
                    {
                        fullRepaint = true;
                        graphics.setColor(0);
                        splashImage.drawAt(graphics, splashX, splashY);
                        // blinds effect: ten bands that thicken over time
                        int thickness = splashImage.getHeight() * splashTime * 4 / 1000 / 10 / 3 + 1;
                        for (int band = 0; band < 10; band++)
                        {
                            int width = splashImage.getWidth();
                            // drawX and drawY equal splashX and splashY here because update resets
                            // them every tick and screen 13 leaves them alone.
                            int bandY = drawY + splashImage.getHeight() * band / 10;
                            for (int line = 0; line < thickness; line++)
                            {
                                graphics.drawLine(drawX, bandY + line, drawX + width, bandY + line);
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        paintGameScreen(graphics);
        if (pendingLayout != null)
        {
            dispatchCommand(0, 2, new Object[]{graphics}, pendingLayout);
        }
    }

    /**
     * Requires a non-null pendingLayout. For example, screen 18 with selection 2 pushes 18 | 2 <<
     * 16 = 131090.
     */
    public static void pushState()
    {
        logState("pushState() - Start");
        // low 16 bits: screen id, high bits: selected menu item
        footerIndices[footerIndex++] = screenId | ((int[]) pendingLayout[1])[3] << 16;
        logState("pushState() - end");
    }

    /**
     * Splits each stacked entry into its screen id (low 16 bits) and selection (the unsigned high
     * bits), the reverse of pushState's packing.
     */
    public static void logState(String msg)
    {
        int flag = 0;
        int value = 0;
        int index = 0;
        for (int i = 0; i < footerIndex; i++)
        {
            int item = footerIndices[i];
            int type = item & 0xffff;
            int selected = item >>> 16;
        }
    }

    private static void vibrate(int duration)
    {
        try
        {
            Display.getDisplay(GameMain.midlet).vibrate(duration);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The false & ... terms are always false. A call with false therefore inverts isSoundReady and
     * clears isMusicReady, and a call with true inverts isMusicReady and clears isSoundReady.
     */
    private static void setMusicState(boolean toggleSecond)
    {
        boolean wasSoundOn = isSoundReady;
        boolean wasMusicOn = isMusicReady;
        int toggled = 1;
        isSoundReady = !toggleSecond && !wasSoundOn || false & toggleSecond & wasSoundOn;
        isMusicReady = toggleSecond && !wasMusicOn || false & !toggleSecond & wasMusicOn;
        // Turning music on vibrates for 800 ms and stops sounds. Toggling sound on plays
        // 184549778, and toggling it off stops sounds.
        if (toggleSecond && !wasMusicOn)
        {
            vibrate(800);
            stopSound();
        }
        else if (!toggleSecond)
        {
            if (wasSoundOn)
            {
                stopSound();
            }
            else
            {
                playSoundEffect(184549778, false);
            }
        }
    }

    /**
     * Loads data for the splash and menus. splashImage must be set before screens 12 and 13 paint
     * it, and loadIcons runs last.
     */
    public static void initGameData()
    {
        loadResources(loadKeySet(622592257));
        splashImage = new Sprite2(loadResource(33554998));
        markLoading(33554998);
        idleHook(184549778);
        idleHook(184549823);
        idleHook(184549775);
        idleHook(184549701);
        idleHook(184549878);
        idleHook(184549651);
        idleHook(184549844);
        idleHook(184549640);
        idleHook(184549760);
        idleHook(184549922);
        idleHook(184549932);
        idleHook(184549897);
        charsA = readString(570360447).toCharArray();
        charsB = readString(570360195).toCharArray();
        charsC = readString(570360326).toCharArray();
        charsD = readString(570360106).toCharArray();
        labelE = readString(570360419).toCharArray();
        charsE = readString(570360270).toCharArray();
        charsF = readString(570360132).toCharArray();
        fontB = new BitmapFont(144117421509182002L);
        loadIcons();
    }

    /**
     * Fills footerItems and the progress counters that screen 12 reads. isBufferReady stays true
     * only while the sprite loop runs.
     */
    public static void loadSpriteFrames()
    {
        sleepMillis(20L);
        int[] indexes = loadKeySet(622592258);
        int[] spriteIds = loadKeySet(622592256);
        footerTotal = 3;
        footerCount = 0;
        loadResources(indexes);
        isBufferReady = true;
        footerItems = new Sprite2[spriteIds.length];
        for (int i = 0; i < spriteIds.length; i++)
        {
            footerItems[i] = new Sprite2(loadResource(spriteIds[i]));
            footerCount++;
        }
        isBufferReady = false;
        creditsText = readString(570360375);
        // Forces the count to footerTotal after the loop, so with extraLoaded 0 the progress reads
        // 3 * 100 / 4 = 75 until loader slot 0 is cleared.
        footerCount = footerTotal;
    }

    /**
     * Answers menu queries for target 0. Command 0 returns one label per item id, command 1
     * returns the left and right soft key texts, and every other case returns null.
     */
    public static Object[] dispatchCommand2(int target, int command, Object[] args, Object[] layout)
    {
        switch (target)
        {
            case 0:
                if (command == 0)
                {
                    int menuType = ((int[]) layout[1])[2];
                    int[] ids = (int[]) layout[0];
                    int length = ids.length;
                    String[] labels = new String[length];
                    for (int i = 0; i < length; i++)
                    {
                        String label = null;
                        // Menu type -1 labels come from menuValues by position. Type -5 builds
                        // "name on/off" texts for the first two entries, and any other entry falls
                        // through to the id lookup.
                        if (menuType == -1)
                        {
                            label = menuValues[i];
                        }
                        else if (menuType == -5)
                        {
                            if (i == 0)
                            {
                                label = new StringBuffer().append(readString(570360153)).append(" ")
                                        .append(isSoundReady ? readString(570360185) : readString(570360414)).toString();
                            }
                            else if (i == 1)
                            {
                                label = new StringBuffer().append(readString(570360458)).append(" ")
                                        .append(isMusicReady ? readString(570360185) : readString(570360414)).toString();
                            }
                        }
                        if (label == null)
                        {
                            // negative ids refer to runtime labels in labelCache
                            int id = ids[i];
                            label = id >= 0 ? readString(id) : labelCache[-id];
                        }
                        labels[i] = label;
                    }
                    return labels;
                }
                if (command == 1)
                {
                    // Slot 5 may be null, in which case no soft key texts are returned.
                    Object softKeys = layout[5];
                    if (softKeys == null)
                    {
                        return null;
                    }
                    int[] keyIds = (int[]) softKeys;
                    int leftId = keyIds[0];
                    int rightId = keyIds[1];
                    String left = leftId >= 0 ? readString(leftId) : labelCache[-leftId];
                    String right = rightId >= 0 ? readString(rightId) : labelCache[-rightId];
                    return new String[]{left, right};
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Packs the rectangle and anchor into one int[] for command 1 on whichever menu is current at
     * the time of the call.
     */
    public static Object[] dispatchPayload(int target, int x, int y, int width, int height, int anchor)
    {
        return dispatchCommand(target, 1, new Object[]{new int[]{x, y, width, height, anchor}}, pendingLayout);
    }

    /**
     * Only menu type -5 is built here. Both entries share one enable mask, and config slot 3 keeps
     * the caller's selection so the highlight stays put.
     */
    public static void showMenu(int menuType, int selection)
    {
        if (menuType == -5)
        {
            int enabledMask = toMask(new boolean[]{true, !secondOptionLocked});
            // Runs before pendingLayout is replaced, so the rectangle is sent to the menu that was
            // showing before this call.
            dispatchPayload(0, 0, screenWidth, 0, 0, 416);
            pendingLayout = dispatchCommand(0, 0,
                    new Object[]{new int[]{570360153, 570360458}, new int[]{enabledMask, enabledMask, -5, selection},
                    new int[]{570360130, 32767}}, null);
        }
    }

    public static void playClickSound()
    {
        playSoundEffect(184549769, false);
    }

    /**
     * Maps x from 250 to 702 onto 0 to range, clamping outside values. For example, x 476 with
     * range 100 gives 226 * 100 / 452 = 50.
     */
    public static int scaleX(int x, int range)
    {
        int offset = x - 250;
        if (offset < 0)
        {
            offset = 0;
        }
        if (offset > 452)
        {
            offset = 452;
        }
        return offset * range / 452;
    }

    /**
     * Maps y from 91 to 325 onto 0 to range with clamping. For example, y 208 with range 100 gives
     * 117 * 100 / 234 = 50.
     */
    public static int scaleY(int y, int range)
    {
        int offset = y - 91;
        if (offset < 0)
        {
            offset = 0;
        }
        if (offset > 234)
        {
            offset = 234;
        }
        return offset * range / 234;
    }

    /**
     * Works in the opposite direction from scaleX: a range position plus the viewport offset maps
     * into the 452-wide span starting at 250, minus centerX. When centered, range / 2 is used;
     * range 200 gives 250 + 226 - centerX.
     */
    public static int toLayoutX(int x, int range, boolean centered)
    {
        int offset = x + (HudPanel.getLeftMargin() + HudPanel.getCenterX());
        if (centered)
        {
            offset = range >> 1;
        }
        return 250 + offset * 452 / range - centerX;
    }

    /**
     * Same mapping as toLayoutX on the 234-high span from 91, shifted by half the canvas height.
     */
    public static int toLayoutY(int y, int range, boolean centered)
    {
        int offset = y + (HudPanel.getTopBarHeight() + HudPanel.getCenterY());
        if (centered)
        {
            offset = range >> 1;
        }
        return 91 + offset * 234 / range - (screenHeight >> 1);
    }

    /**
     * Presses are dropped from screen 5 on while the canvas shape contradicts orientation;
     * otherwise the position and flags are only latched for processPointer.
     */
    public static final void pointerPressed(int x, int y)
    {
        if (orientation != null && screenId >= 5 && (orientation.equals("landscape")
                && ((Displayable) canvas).getHeight() >= ((Displayable) canvas).getWidth()
                || orientation.equals("portrait") && ((Displayable) canvas).getHeight() <= ((Displayable) canvas).getWidth()))
        {
            return;
        }
        logPointer("pointerPressed", x, y);
        pointerX = x + 0;
        pointerY = y + 0;
        pointerHeld = true;
        downPending = true;
    }

    /**
     * Same orientation filter as pointerPressed, but from screen 6 on; it clears the held flag and
     * latches a release.
     */
    public static final void pointerReleased(int x, int y)
    {
        if (orientation != null && screenId >= 6 && (orientation.equals("landscape")
                && ((Displayable) canvas).getHeight() >= ((Displayable) canvas).getWidth()
                || orientation.equals("portrait") && ((Displayable) canvas).getHeight() <= ((Displayable) canvas).getWidth()))
        {
            return;
        }
        logPointer("pointerReleased", x, y);
        pointerX = x + 0;
        pointerY = y + 0;
        pointerHeld = false;
        upPending = true;
    }

    /**
     * Drags update the position without setting pending flags, and processPointer picks up the
     * change through its position comparison.
     */
    public static final void pointerDragged(int x, int y)
    {
        if (orientation != null && screenId >= 6 && (orientation.equals("landscape")
                && ((Displayable) canvas).getHeight() >= ((Displayable) canvas).getWidth()
                || orientation.equals("portrait") && ((Displayable) canvas).getHeight() <= ((Displayable) canvas).getWidth()))
        {
            return;
        }
        logPointer("pointerDragged", x, y);
        pointerX = x + 0;
        pointerY = y + 0;
    }

    /**
     * Does nothing unless an event is pending or the pointer moved. Otherwise it consumes the
     * latched flags, so pointerPressed and releasedEvent last for one pass.
     */
    public static final void processPointerEvents(int delta)
    {
        pointerPressed = downPending;
        releasedEvent = upPending;
        if (!pointerPressed && !releasedEvent && lastPointerX == pointerX && lastPointerY == pointerY)
        {
            return;
        }
        downPending = false;
        upPending = false;
        lastPointerX = pointerX;
        lastPointerY = pointerY;
        pointerDown = pointerHeld;
        int handled = 0;
        // topmost groups and buttons first; only the first hit button reacts
        for (int group = helpList.size() - 1; group >= 0; group--)
        {
            Object[] buttons = (Object[]) helpList.elementAt(group);
            for (int i = buttons.length - 1; i >= 0; i--)
            {
                Hotspot button = (Hotspot) buttons[i];
                // Once a button is hit, later buttons count as missed, yet each one still has its
                // pressed state updated, which clears stale highlights.
                int hit = handled == 0 && Hotspot.containsPoint(button, lastPointerX, lastPointerY) ? 1 : 0;
                if (hit != 0)
                {
                    handled = 1;
                }
                Hotspot.setPressed(button, hit != 0 && pointerDown);
                // Event 0 fires on press and event 1 on release, and only for the one button that
                // was hit.
                if (pointerPressed && hit != 0)
                {
                    Hotspot.handleEvent(button, 0);
                }
                if (releasedEvent && hit != 0)
                {
                    Hotspot.handleEvent(button, 1);
                }
            }
        }
    }

    public static final void onButtonEvent(Hotspot button, int x, int y) {}

    private static void logPointer(String event, int x, int y) {}

    /**
     * All 18 flags start false (tutorial shown) when the set-up screen's tutorial choice, GameState
     * over, is on, and true otherwise. The table is Flags.flags, which the saved game holds.
     */
    public static void initMenuFlags()
    {
        flags = Flags.flags = new boolean[18];
        for (int i = 0; i < flags.length; i++)
        {
            if (GameState.getInstance().over)
            {
                flags[i] = false;
            }
            else
            {
                flags[i] = true;
            }
        }
    }

    public static void resetMenuFlags()
    {
        flags = null;
    }

    public static void releaseMenuFlags()
    {
        flags = null;
    }

    /**
     * The flag accessors require flags to have been allocated by initMenuFlags; after a reset or
     * release the array is null.
     */
    public static boolean isMenuItemEnabled(int index)
    {
        return flags[index];
    }

    public static void enableMenuItem(int index)
    {
        flags[index] = true;
    }

    public static void disableMenuItem(int index)
    {
        flags[index] = false;
    }

    /**
     * Loads each of the four sprites only if its field is still null, so repeated calls keep the
     * existing images.
     */
    public static final void loadIcons()
    {
        if (buttonImage == null)
        {
            buttonImage = new Sprite2(readResource(570557010));
        }
        if (buttonPressImage == null)
        {
            buttonPressImage = new Sprite2(readResource(570556856));
        }
        if (helpItemA == null)
        {
            helpItemA = new Sprite2(readResource(33554907));
        }
        if (frameImage == null)
        {
            frameImage = new Sprite2(readResource(33554850));
        }
    }

    /**
     * Same as drawSpriteMode with its final flag fixed to false.
     */
    public static void drawSprite(Graphics graphics, Sprite2 sprite, int[] frames, int x, int y, int frame, int anchor, int transform)
    {
        draw9Slice(graphics, sprite, frames, x, y, frame, anchor, transform, false);
    }
    // ---- from GameEngine.15.java ----
/*
 * Draws tiled frames, labels, panels and sprite buttons, and runs one shared modal box that can be
 * a list, message, form, image or full-screen panel. Each start method resets the box through
 * setMode2, stores its content and soft-key text, then calls layout, which picks the work by the
 * mode code in itemS2: it either builds a string and wraps it with layoutText, or loads sprites
 * and sizes the box directly. Button glow is shared state: an arm or disarm method sets a bit in
 * buttonFlags and a counter in buttonTimers, and drawAnimatedButton counts that down across
 * frames. Drawing methods also do hit testing by checking whether the 1x1 point passed in lies
 * inside the drawn rectangle. Every field is static, so all callers share one box and one set of
 * button timers.
 */

    public static int fadeStep;
    public static int fadeTarget;
    public static int fadeDelay;
    public static Graphics currentGraphics = null;
    public static String statusText = null;
    /**
     * Region arrays for draw9Slice hold srcX, srcY, srcWidth, srcHeight, then edgeLeft, edgeTop,
     * edgeRight, edgeBottom. The last four are offsets from the region origin where the caps
     * start, not cap widths. So the right cap is srcWidth - edgeRight wide.
     */

    /**
     * Rows are indexed by button number 0 to 3 and give {x, y, w, h} in buttonImage.
     * buttonIconRegions serves numbers above 3 from buttonPressImage, and buttonGlowRegions gives
     * the glow overlay for the same index.
     */

    /**
     * Countdown per glow slot. Slot 0 belongs to button 0 (bit 1), slot 1 to button 3 (bit 2),
     * slot 2 to button 1 (bit 4) and slot 3 to button 2 (bit 8).
     */

    /**
     * Line height in pixels, used in place of the font height when fixedLineHeight is set.
     */

    private static Sprite2 colorSprite;
    private static Sprite2 colorSpriteAlt;
    private static Sprite2 itemT;
    private static boolean isItemActive;
    /**
     * Mode code of the box that layout switches on; set only through setMode2.
     */

    /**
     * Bit 0x40 makes layoutText size the box to the widest wrapped line instead of barWidth.
     */

    public static int lastHit;
    /**
     * Result of wrapText. Entry 1's length is taken as the line count, and entry 3 holds per-line
     * widths.
     */
    private static char textLines2[][];
    private static int textRow;
    private static int contentHeight;
    public static boolean initialized = true;
    public static boolean fixedLineHeight = false;
    public static boolean dismissable = false;
    private static final int[] idTableC = {570557003, 570556796, 570556710, 570556804, 570556728, 570556994};
    private static final int[] idTableD = {570556820, 570556715, 570557014, 570556956, 570557008, 570557069};

    /**
     * Draws the corner caps once and fills the edges and centre by repeating the middle strip
     * (edgeLeft to edgeRight), clipping the last copy. Example with frameSourceRegion at width
     * 100: the middle strip is 22 wide and the right cap is 16 wide. adjustedWidth = 100 - 16 - 0
     * = 84, so the middle tiles are 22, 22, 22 and then a clipped 2, ending at 84, and the cap
     * fills 84 to 100. The anchor 0x14 is TOP|LEFT.
     */
    public static void draw9Slice(Graphics graphics, Sprite2 sprite, int region[], int x, int y, int width, int height, int style, boolean dynamicSpacing) {
        int srcX = region[0];
        int srcY = region[1];
        int srcWidth = region[2];
        int srcHeight = region[3];
        int edgeLeft = region[4];
        int edgeTop = region[5];
        int edgeRight = region[6];
        int edgeBottom = region[7];
        int offsetX = x;
        int offsetY = y;
        // With dynamicSpacing, an odd width is drawn one pixel narrower; for example, 37 becomes
        // 36.
        if (dynamicSpacing && width % 2 != 0) {
            width--;
        }
        int midWidth = edgeRight - edgeLeft;
        int midHeight = edgeBottom - edgeTop;
        sprite.drawSubRegion(graphics, srcX, srcY, edgeLeft, edgeTop, x, y, 0x14);
        x += edgeLeft;
        boolean borderRepeating = true;
        // Equals width - (srcWidth - edgeRight), so the middle tiles stop exactly where the right
        // cap must begin. It is measured from offsetX, as is x in the loop.
        int adjustedWidth = width - edgeLeft - (srcWidth - edgeLeft - edgeRight);
        int tileWidth = midWidth;
        while (borderRepeating) {
            // The loop always draws at least once. The copy that would reach the limit is shrunk
            // to the remaining gap, and that ends the loop.
            if (x - offsetX + tileWidth >= adjustedWidth) {
                borderRepeating = false;
                tileWidth = adjustedWidth - (x - offsetX);
            }
            sprite.drawSubRegion(graphics, srcX + edgeLeft, srcY, tileWidth, edgeTop, x, y, 0x14);
            x += tileWidth;
        }
        sprite.drawSubRegion(graphics, srcX + edgeRight, srcY, srcWidth - edgeRight, edgeTop, x, y, 0x14);
        x = offsetX;
        y += edgeTop;
        // Rows of the middle band are tiled the same way. Each band draws the left edge, the tiled
        // centre and the right edge at height tileHeight, then moves y down by that height.
        int adjustedHeight = height - edgeTop - (srcHeight - edgeTop - edgeBottom);
        int tileHeight = midHeight;
        borderRepeating = true;
        while (borderRepeating) {
            if (y - offsetY + tileHeight >= adjustedHeight) {
                borderRepeating = false;
                tileHeight = adjustedHeight - (y - offsetY);
            }
            sprite.drawSubRegion(graphics, srcX, srcY + edgeTop, edgeLeft, tileHeight, x, y, 0x14);
            int centerX = x + edgeLeft;
            int centerWidth = width - edgeLeft - (srcWidth - edgeLeft - edgeRight);
            int tileCenterWidth2 = midWidth;
            boolean centerRepeating = true;
            while (centerRepeating) {
                if (centerX - offsetX + tileCenterWidth2 >= centerWidth) {
                    centerRepeating = false;
                    tileCenterWidth2 = centerWidth - (centerX - offsetX);
                }
                sprite.drawSubRegion(graphics, srcX + edgeLeft, srcY + edgeTop, tileCenterWidth2, tileHeight, centerX, y, 0x14);
                centerX += tileCenterWidth2;
            }
            sprite.drawSubRegion(graphics, srcX + edgeRight, srcY + edgeTop, srcWidth - edgeRight, tileHeight, centerX, y, 0x14);
            x = offsetX;
            y += tileHeight;
        }
        // Only the bottom row is guarded. An exception while drawing it is logged and swallowed,
        // while failures in the rows above reach the caller.
        try {
            sprite.drawSubRegion(graphics, srcX, srcY + edgeBottom, edgeLeft, srcHeight - edgeBottom, x, y, 0x14);
            x += edgeLeft;
            borderRepeating = true;
            adjustedWidth = width - edgeLeft - (srcWidth - edgeLeft - edgeRight);
            tileWidth = midWidth;
            while (borderRepeating) {
                if (x - offsetX + tileWidth >= adjustedWidth) {
                    borderRepeating = false;
                    tileWidth = adjustedWidth - (x - offsetX);
                }
                sprite.drawSubRegion(graphics, srcX + edgeLeft, srcY + edgeBottom, tileWidth, srcHeight - edgeBottom, x, y, 0x14);
                x += tileWidth;
            }
            sprite.drawSubRegion(graphics, srcX + edgeRight, srcY + edgeBottom, srcWidth - edgeRight, srcHeight - edgeBottom, x, y, 0x14);
        } catch (Exception exception) {
            System.out.println("UI_Manager->draw9SliceImage");
        }
    }

    /**
     * When flag1 is false nothing is drawn and no hit test runs, so the result is always false.
     */
    public static boolean drawLabelBox(Graphics graphics, int x, int y, int paramInt3, int paramInt4, String text, boolean flag, int paramInt5, int paramInt6, boolean flag1) {
        boolean flag2 = false;
        if (flag1) {
            flag2 = drawLabel(graphics, x, y, paramInt3, paramInt4, text, flag, paramInt5, paramInt6);
        }
        return flag2;
    }

    /**
     * Tests whether point (i, j) lies in the box before drawing. A null Graphics therefore gives a
     * pure hit test. The label text is drawn at the box centre.
     */
    private static final boolean drawLabel(Graphics graphics, int x, int y, int width, int height, String text, boolean paramBoolean1, int i, int j) {
        boolean flag = false;
        if (rectsIntersect(x, y, width, height, i, j, 1, 1)) {
            flag = true;
        }
        if (graphics == null) {
            return flag;
        }
        draw9Slice(graphics, helpItemA, frameDrawRegion, x, y, width, height, 0, true);
        baseMenu.drawStringAligned(graphics, text, x + (width >> 1), y + (height >> 1), 3);
        // The selection overlay is inset by one pixel on every side, using the even-rounded width
        // so it lines up with the frame drawn above.
        if (paramBoolean1) {
            if (width % 2 != 0) {
                width--;
            }

            drawSprite(graphics, helpItemA, frameInsetRegion, x + 1, y + 1, width - 2, height - 2, 0);
        }
        return flag;
    }

    public static void drawFrame(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        drawFrameImpl(graphics, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    private static final void drawFrameImpl(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        drawSprite(graphics, frameImage, frameSourceRegion, paramInt1, paramInt2, paramInt3, paramInt4, 0);
    }

    /**
     * paramInt6 holds alignment bits applied before drawing: bit 4 keeps x as the left edge,
     * otherwise 1 centres and 8 right-aligns; bit 0x10 keeps y as the top, otherwise 2 centres and
     * 0x20 bottom-aligns. Numbers above 3 map to icon entries, so 5 becomes icon 1. The result is
     * the hit test of point (paramInt7, paramInt8), and it is returned even when drawing is
     * skipped.
     */
    public static final boolean drawAnimatedButton(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, boolean paramBoolean, int paramInt7, int paramInt8) {
        boolean flagB = false;
        boolean flagA = false;
        if ((paramInt6 & 4) == 0) {
            if ((paramInt6 & 1) != 0) {
                paramInt2 -= getButtonWidth(paramInt1) >> 1;
            } else if ((paramInt6 & 8) != 0) {
                paramInt2 -= getButtonWidth(paramInt1);
            }
        }
        if ((paramInt6 & 0x10) == 0) {
            if ((paramInt6 & 2) != 0) {
                paramInt3 -= getButtonHeight(paramInt1) >> 1;
            } else if ((paramInt6 & 0x20) != 0) {
                paramInt3 -= getButtonHeight(paramInt1);
            }
        }
        boolean buttonType2 = false;
        if (paramInt1 > 3) {
            buttonType2 = true;
            paramInt1 = paramInt1 - 3 - 1;
        }
        int sx, sy, sw, sh;
        if (buttonType2) {
            sx = buttonIconRegions[paramInt1][0];
            sy = buttonIconRegions[paramInt1][1];
            sw = buttonIconRegions[paramInt1][2];
            sh = buttonIconRegions[paramInt1][3];
        } else {
            sx = buttonRegions[paramInt1][0];
            sy = buttonRegions[paramInt1][1];
            sw = buttonRegions[paramInt1][2];
            sh = buttonRegions[paramInt1][3];
        }
        if (rectsIntersect(paramInt2, paramInt3, sw, sh, paramInt7, paramInt8, 1, 1)) {
            flagB = true;
        }
        if (buttonType2) {
            // Nothing is drawn at the position (-10, -10), or when x is not strictly between 0 and
            // screenWidth; x == 0 is also skipped.
            if (paramInt2 != -10 || paramInt3 != -10) {
                if (paramInt2 > 0 && paramInt2 < screenWidth) {
                    buttonPressImage.drawSubRegion(graphics, sx, sy, sw, sh, paramInt2, paramInt3, 20);
                }
            }
        } else if (paramInt2 != -10 || paramInt3 != -10) {
            if (paramInt2 > 0 && paramInt2 < screenWidth) {
                buttonImage.drawSubRegion(graphics, sx, sy, sw, sh, paramInt2, paramInt3, 20);
            }
        }
        // Each call with paramBoolean set consumes one frame of an armed glow. After armButton2,
        // three draws of button 1 show the glow, and the third clears bit 4 and resets the timer
        // to 3. The countdown also runs for remapped icon indices, but the glow is drawn only for
        // plain buttons, 2 px lower.
        if (paramBoolean) {
            if (paramInt1 == 0 && (buttonFlags & 1) != 0) {
                flagA = true;
                buttonTimers[0]--;
                if (buttonTimers[0] <= 0) {
                    buttonTimers[0] = 3;
                    buttonFlags &= -2;
                }
            } else if (paramInt1 == 3 && (buttonFlags & 2) != 0) {
                flagA = true;
                buttonTimers[1]--;
                if (buttonTimers[1] <= 0) {
                    buttonTimers[1] = 3;
                    buttonFlags &= -3;
                }
            } else if (paramInt1 == 1 && (buttonFlags & 4) != 0) {
                flagA = true;
                buttonTimers[2]--;
                if (buttonTimers[2] <= 0) {
                    buttonTimers[2] = 3;
                    buttonFlags &= -5;
                }
            } else if (paramInt1 == 2 && (buttonFlags & 8) != 0) {
                flagA = true;
                buttonTimers[3]--;
                if (buttonTimers[3] <= 0) {
                    buttonTimers[3] = 3;
                    buttonFlags &= -9;
                }
            }
        }
        if (flagA) {
            int flagG = buttonGlowRegions[paramInt1][0];
            int flagH = buttonGlowRegions[paramInt1][1];
            int flagI = buttonGlowRegions[paramInt1][2];
            int flagJ = buttonGlowRegions[paramInt1][3];
            if (!buttonType2) {
                if (paramInt2 != -10 || paramInt3 != -10) {
                    if (paramInt2 > 0 && paramInt2 < screenWidth) {
                        buttonImage.drawSubRegion(graphics, flagG, flagH, flagI, flagJ, paramInt2 + 0, paramInt3 + 2, 20);
                    }
                }
            }
        }
        return flagB;
    }

    /**
     * Reads only buttonRegions, so it is valid for indices 0 to 3.
     */
    public static final int getButtonWidth(int paramInt) {
        return buttonRegions[paramInt][2];
    }

    public static final int getButtonHeight(int paramInt) {
        return buttonRegions[paramInt][3];
    }

    public static final void drawPanel(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean) {
        drawPanelImpl(graphics, paramInt1, paramInt2, paramInt3, paramInt4, paramBoolean);
    }

    /**
     * The two regions differ only in source y (21 against 40), so the flag picks between two panel
     * skins of the same shape.
     */
    private static final void drawPanelImpl(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean) {
        if (paramBoolean) {
            drawSprite(graphics, helpItemA, helpOffsetsE, paramInt1, paramInt2, paramInt3, paramInt4, 0);
        } else {
            drawSprite(graphics, helpItemA, helpOffsetsD, paramInt1, paramInt2, paramInt3, paramInt4, 0);
        }
    }

    public static final void armButton0() {
        buttonFlags |= 1;
        buttonTimers[0] = 3;
    }

    public static final void armButton1() {
        buttonFlags |= 2;
        buttonTimers[1] = 3;
    }

    public static void armButton2() {
        buttonFlags |= 4;
        buttonTimers[2] = 3;
    }

    public static void armButton3() {
        buttonFlags |= 8;
        buttonTimers[3] = 3;
    }

    /**
     * Sets the glow bit with the timer already at 0. The next counting draw takes it to -1, shows
     * one glow frame and clears the bit.
     */
    public static final void disarmButton0() {
        buttonFlags |= 1;
        buttonTimers[0] = 0;
    }

    public static final void disarmButton1() {
        buttonFlags |= 2;
        buttonTimers[1] = 0;
    }

    public static final void disarmButton2() {
        buttonFlags |= 4;
        buttonTimers[2] = 0;
    }

    public static final void disarmButton3() {
        buttonFlags |= 8;
        buttonTimers[3] = 0;
    }

    /**
     * Clears the content, text and animation tick for the new mode. If initialized is true, the
     * geometry resets to full screen and clearFlag to 0. If it is false, the previous geometry is
     * kept once and the flag is set back to true, so clearing initialized keeps the size for
     * exactly one later call.
     */
    public static void setMode2(int paramInt) {
        menuOpen = false;
        itemS2 = paramInt;
        if (initialized) {
            itemIndexA = 0;
            itemIndexB = 0;
            barWidth = screenWidth;
            barHeight = screenHeight;
            clearFlag = 0;
        } else {
            initialized = true;
        }
        itemM = null;
        itemObjects = null;
        textLines2 = (char[][]) null;
        animTick = 0;
        setText(null, null);
    }

    /**
     * The help sprite is loaded only the first time this is enabled, and it stays loaded until
     * release2 drops it.
     */
    public static void setDebugMode(boolean paramBoolean) {
        isItemActive = paramBoolean;
        if (isItemActive && helpText == null) {
            helpText = new Sprite2(readResource(587137483));
        }
    }

    /**
     * selectByMask is taken to return a pair: the chosen items and their indices. The selection
     * restarts at row 0, and text must be set before layout because layout reads the mode and
     * content.
     */
    public static void startList(String[] items, int mask, String charsA, String charsB) {
        setMode2(1);
        Object os[] = selectByMask(items, mask);
        itemObjects = (Object[]) os[0];
        itemIndices = (int[]) os[1];
        lastHit = 0;
        itemBooleans = null;
        setText(charsA, charsB);
        layout();
    }

    public static void setText(String str1, String str2) {
        itemCharsA = null;
        itemCharsB = null;
        if (str1 != null) {
            itemCharsA = str1.toCharArray();
        }
        if (str2 != null) {
            itemCharsB = str2.toCharArray();
        }
    }

    public static void startInfo(String text, String charsA, String charsB) {
        startMessage(text, charsA, charsB, false);
    }

    /**
     * Modes 2 and 11 lay out the same way, as the single string in itemObjects[0]; only the mode
     * code differs.
     */
    public static void startMessage(String text, String charsA, String charsB, boolean flag) {
        if (flag) {
            setMode2(11);
        } else {
            setMode2(2);
        }
        itemObjects = new String[]{
            text
        };
        setText(charsA, charsB);
        layout();
    }

    public static void startDialog(String charsA, String charsB) {
        startForm(charsA, charsB, false);
    }

    /**
     * dismissable is set after layout, so layout cannot read the new value.
     */
    public static void startForm(String charsA, String charsB, boolean flag) {
        setMode2(3);
        itemR2 = 0;
        setText(charsA, charsB);
        layout();
        dismissable = flag;
    }

    /**
     * A negative timer is replaced with Integer.MAX_VALUE. The box takes the image's size, so the
     * image must be non-null.
     */
    public static void startPaged(Sprite2 image, int timer) {
        setMode2(4);
        itemM = image;
        if (timer < 0) {
            timer = 2147483647;
        }
        itemR2 = timer;
        layout();
    }

    public static void release2() {
        helpText = null;
        colorSprite = null;
        colorSpriteAlt = null;
    }

    /**
     * Mode 1 (list), 2 or 11 (message) and 5 (numbered table) build text that layoutText wraps and
     * sizes. The other modes set the size directly, and modes 7 and 10 load a sprite pair chosen
     * by colorIndex, which must be 0 to 5. menuOpen is set last, whatever the mode.
     */
    private static void layout() {
        String str = null;
        // The box lays out and paints with the font the screen code chose in textRenderer.
        activeImage = textRenderer;
        switch (itemS2) {
            case 1: // '\001'
                str = buildPlainText();
                break;

            case 2: // '\002'
            case 11: // '\013'
                str = (String) itemObjects[0];
                break;

            case 3: // '\003'
                fitMenuArea(barWidth, barHeight);
                break;

            case 4: // '\004'
                fitMenuArea(itemM.getWidth(), itemM.getHeight());
                break;

            case 5: // '\005'
                str = buildNumberedText();
                break;

            case 6: // '\006'
                itemT = new Sprite2(readResource(570556754));
                fitMenuArea(screenWidth, screenHeight);
                break;

            case 7: // '\007'
                colorSprite = new Sprite2(readResource(idTableC[colorIndex]));
                colorSpriteAlt = new Sprite2(readResource(idTableD[colorIndex]));
                fitMenuArea(screenWidth, screenHeight);
                break;

            case 8: // '\b'
                fitMenuArea(screenWidth, screenHeight);
                break;

            case 9: // '\t'
                itemT = new Sprite2(readResource(570556754));
                fitMenuArea(screenWidth, screenHeight);
                break;

            case 10: // '\n'
                colorSprite = new Sprite2(readResource(idTableC[colorIndex]));
                colorSpriteAlt = new Sprite2(readResource(idTableD[colorIndex]));
                fitMenuArea(screenWidth, screenHeight);
                break;

            default:
                break;
        }
        if (str != null) {
            layoutText(str);
        }
        menuOpen = true;
    }

    /**
     * Each item becomes one line starting with '\013'. When no item wraps, a row index then equals
     * an item index, which is what scrollTo assumes for lastHit.
     */
    private static String buildPlainText() {
        StringBuffer buffer = new StringBuffer(200);
        for (int idx = 0; idx < itemObjects.length; idx++) {
            buffer.append('\013').append(itemObjects[idx]).append('\n');
        }
        return buffer.toString();
    }

    /**
     * Right-aligns the row numbers and the counts in pixels. itemInts and itemObjects must have
     * the same length, and activeImage must be set. Each '\002' is counted as one pixel of
     * padding: padTotal 23 with a space width of 5 gives 4 spaces and 3 fill characters. A
     * negative padTotal such as -7 gives spaceCount -1 and fillCount -2, so no padding is added.
     */
    private static String buildNumberedText() {
        int spaceWidth = activeImage.measureChar(' ');
        StringBuffer buffer = new StringBuffer(200);
        String sep = ". ";
        String numbers[] = new String[itemInts.length];
        int maxNumWidth = 0;
        for (int k = 0; k < itemInts.length; k++) {
            numbers[k] = String.valueOf(k + 1);
            maxNumWidth = Math.max(maxNumWidth, activeImage.measureString(numbers[k]));
        }
        int layout5A = maxNumWidth + activeImage.measureString(". ");
        for (int row = 0; row < itemInts.length; row++) {
            String countText = String.valueOf(itemInts[row]);
            int padTotal = getInnerWidth() - 1 - layout5A - activeImage.measureString((String) itemObjects[row]) - activeImage.measureString(countText);
            int leftPad = maxNumWidth - activeImage.measureString(numbers[row]);
            while (--leftPad >= 0) {
                buffer.append('\002');
            }
            buffer.append(numbers[row]).append(". ").append(itemObjects[row]);
            int spaceCount = padTotal / spaceWidth;
            int fillCount = padTotal - spaceCount * spaceWidth;
            while (--spaceCount >= 0) {
                buffer.append(' ');
            }
            while (--fillCount >= 0) {
                buffer.append('\002');
            }
            buffer.append(countText).append('\n');
        }

        return buffer.toString();
    }

    /**
     * Visible rows are capped by the view height, and contentHeight covers every line. Example: 10
     * lines, fixed height 31 and a text height of 200 give textRow 6, contentHeight 310 and a box
     * height of 190. Width gets 24 extra pixels and height 4 for the frame.
     */
    private static void layoutText(String text) {
        if (text != null) {
            textLines2 = activeImage.wrapText(text, getInnerWidth());
            int length = textLines2[1].length;
            if (fixedLineHeight) {
                textRow = Math.min(length, getInnerHeight() / gameLimit);
                contentHeight = length * gameLimit;
            } else {
                textRow = Math.min(length, getInnerHeight() / activeImage.getLineHeight());
                contentHeight = length * activeImage.getLineHeight();
            }
            scrollOffset = 0;
            int width = 0;
            if ((clearFlag & 0x40) != 0) {
                for (int k = 0; k < textLines2[3].length; k++) {
                    width = Math.max(textLines2[3][k], width);
                }
            } else {
                width = barWidth;
            }
            int rows;
            if (fixedLineHeight) {
                rows = (textRow * gameLimit);
            } else {
                rows = (textRow * activeImage.getLineHeight());
            }
            fitMenuArea(width + 4 + 0x14, rows + 4);
        }
    }

    /**
     * Only list mode scrolls. The index wraps, so -1 with 5 items becomes 4, which works for
     * indices down to -length. Scrolling happens only when the content is taller than the view,
     * and then just enough to bring lastHit into view.
     */
    public static void scrollTo(int index) {
        if (itemS2 == 1) {
            lastHit = (index + itemObjects.length) % itemObjects.length;
            if (contentHeight > getInnerHeight()) {
                int lineHeight;
                if (fixedLineHeight) {
                    lineHeight = gameLimit;
                } else {
                    lineHeight = activeImage.getLineHeight();
                }

                // firstRow is the first fully visible row. lastRow drops one more row when a
                // partial row is cut at the bottom. Example: line height 20, scrollOffset 30,
                // textRow 5 and text height 100 give rem 10, firstRow 2 and lastRow 5. A hit on
                // row 7 then sets scrollOffset to 8 * 20 - 100 = 60.
                int rem = scrollOffset % lineHeight;
                int firstRow = scrollOffset / lineHeight + (rem > 0 ? 1 : 0);
                int lastRow = firstRow + (textRow - ((lineHeight - rem) % lineHeight > getInnerHeight() % lineHeight ? 2 : 1));
                if (lastHit < firstRow) {
                    scrollOffset = lastHit * lineHeight;
                } else if (lastHit > lastRow) {
                    scrollOffset = (lastHit + 1) * lineHeight - getInnerHeight();
                }
            }
        }
    }
    // ---- from GameEngine.17.java ----
/*
 * Draws an options menu, a colour-selection menu and a vertically scrolling text screen, and
 * animates positions through plain int arrays ("movers") plus a short on/off pulse counter. The
 * menu methods run once per frame with the pointer position: they render and also report which
 * arrow or button was hit, keeping the highlighted row in static state between frames. A mover is
 * allocated by createMoverState, set up by initMover or startMove, advanced once per frame by
 * updateMover and read through getMoverX/getMoverY. All state is static, so the class acts as one
 * shared instance.
 */


    /**
     * Horizontal centre that every centred label, box and pip row in the menus is laid out around.
     */

    /**
     * Index into idTableA, idTableB and keyOrder, which all have six entries, so it must stay
     * within 0..5.
     */


    /**
     * Vertical offset of the scrolling text from the top of its box; it starts positive, below the
     * box, and only ever decreases.
     */

    private static int scrollTicks;
    /**
     * Highlighted options row (0..2); it persists across frames and moves to whichever row's arrow
     * was last hit.
     */

    /**
     * idTableA and idTableB hold string ids read by readString at colorIndex: drawColorMenu uses
     * the first for the colour name and the second for the middle button label.
     */
    private static final int[] idTableA = new int[]{
		570360080,570360379,570360436,570360157,570360204,570360134
		};
    private static final int[] idTableB = new int[]{570360342,570360316,570360127,570360178,570360442,570360359};
    private static char[][] glyphRows;
    /**
     * Fixed-point +1 and -1, which updateMover adds to step a position one unit against its
     * direction of travel.
     */
    private static final int positiveKey = Trig.toFixed(1);

    private static final int negativeKey = Trig.toFixed(-1);
    /**
     * Pulse state: bonusCount counts remaining ticks and the other two are written by updatePulse.
     */
    public static int bonusCount;
    public static int bonusStep;
    public static int bonusTotal2;

    /**
     * Chooses one of two 9x8 frames in itemT, source x 0 when filled and 9 when empty; the
     * width and height arguments are not used.
     */
    private static final void drawPip(Graphics graphics, int x, int y, int width, int height, boolean filled) {
        itemT.drawSubRegion(graphics, filled ? 0 : 9, 0, 9, 8, x, y, 36);
    }

    // Returns 0 when a left arrow was hit, 1 when a right arrow was hit, -1 otherwise.
    public static int drawOptionsMenu(Graphics graphics, int x, int y, int width, int height, int pointerX, int pointerY, boolean inGame) {
        Object unused = null;
        int result = -1;
        int counter = 0;
        y += 10;
        String text = readString(570360166);
        baseMenu.drawStringAligned(graphics, text, originX, y, 17);
        y += baseMenu.getLineHeight();
        y += 10;
        // Division binds before the shift, so the free height is split into quarters and then
        // halved. Example: screenHeight 320 and y 40 give (320-100-2)/4 = 54, then 27, so the rows
        // start at 67, 129 and 191.
        int spacing = (screenHeight - (y + 60) - 2) / 4 >> 1;
        int row1Y = y + spacing * 1 + 0;
        int row2Y = y + spacing * 2 + 35;
        int row3Y = y + spacing * 3 + 70;
        int box1Y = row1Y + textRenderer.getLineHeight() + 4;
        // Each row's arrows sit 10 pixels above the top of that row's value box.
        int arrow1Y = box1Y - 10;
        int box2Y = row2Y + textRenderer.getLineHeight() + 4;
        int arrow2Y = box2Y - 10;
        int box3Y = row3Y + textRenderer.getLineHeight() + 4;
        int arrow3Y = box3Y - 10;
        if (inGame) {
            text = readString(570360150);
        } else {
            text = readString(570360129);
        }

        textRenderer.drawStringAligned(graphics, text, originX, row1Y, 17);
        if (drawAnimatedButton(graphics, 0, 9, arrow1Y, 0, 0, 20, optionIndex == 0, pointerX, pointerY)) {
            optionIndex = 0;
            result = 0;
        }

        if (drawAnimatedButton(graphics, 3, screenWidth - 9, arrow1Y, 0, 0, 24, optionIndex == 0, pointerX, pointerY)) {
            optionIndex = 0;
            result = 1;
        }

        drawPanel(graphics, originX - 20, box1Y, 40, 35, optionIndex == 0);
        String prefix = "";
        if (inGame) {
            text = prefix + GameState.getInstance().count;
        } else {
            text = prefix + GameState.getInstance().count;
        }

        baseMenu.drawStringAligned(graphics, text, originX, box1Y + 17, 3);
        if (inGame) {
            text = readString(570360076);
        } else {
            text = readString(570360209);
        }

        textRenderer.drawStringAligned(graphics, text, originX, row2Y, 17);
        if (drawAnimatedButton(graphics, 0, 9, arrow2Y, 0, 0, 20, optionIndex == 1, pointerX, pointerY)) {
            optionIndex = 1;
            result = 0;
        }

        if (drawAnimatedButton(graphics, 3, screenWidth - 9, arrow2Y, 0, 0, 24, optionIndex == 1, pointerX, pointerY)) {
            optionIndex = 1;
            result = 1;
        }

        // In game the second row shows GameState's phase in a narrow box; otherwise a 126-pixel
        // box shows one of two strings chosen by GameState's over flag.
        if (inGame) {
            drawPanel(graphics, originX - 20, box2Y, 40, 35, optionIndex == 1);
            text = "" + GameState.getInstance().phase;
            baseMenu.drawStringAligned(graphics, text, originX, box2Y + 17, 3);
        } else {
            drawPanel(graphics, originX - 63, box2Y, 126, 35, optionIndex == 1);
            if (GameState.getInstance().over) {
                text = readString(570360191);
            } else {
                text = readString(570360334);
            }

            textRenderer.drawStringAligned(graphics, text, originX, box2Y + 17, 3);
        }

        String sectionTitle = readString(570360108);
        textRenderer.drawStringAligned(graphics, sectionTitle, originX, row3Y, 17);
        boolean showArrows = true;
        boolean showDifficulty = true;
        // Only in game, and only when phase equals count, is the third row locked: its arrows are
        // not drawn, no pips are filled and a fixed string replaces the level name.
        if (inGame && GameState.getInstance().phase == GameState.getInstance().count) {
            showArrows = false;
            showDifficulty = false;
        }

        if (showArrows) {
            if (drawAnimatedButton(graphics, 0, 9, arrow3Y, 0, 0, 20, optionIndex == 2, pointerX, pointerY)) {
                optionIndex = 2;
                result = 0;
            }

            if (drawAnimatedButton(graphics, 3, screenWidth - 9, arrow3Y, 0, 0, 24, optionIndex == 2, pointerX, pointerY)) {
                optionIndex = 2;
                result = 1;
            }
        }

        drawPanel(graphics, originX - 63, box3Y, 126, 35, optionIndex == 2);
        int pipCount = 3;
        int filledPips = 1;
        int pipX = originX - 19;
        int pipY = box3Y + 12;
        int pipRowWidth = pipCount * 9 + 6 * (pipCount - 1);
        // Step values 0, 1 and 2 fill 1, 2 and 3 pips; any other step keeps the default of one
        // filled pip.
        if (GameState.getInstance().step == 0) {
            filledPips = 1;
        } else if (GameState.getInstance().step == 1) {
            filledPips = 2;
        } else if (GameState.getInstance().step == 2) {
            filledPips = 3;
        }

        if (!showDifficulty) {
            filledPips = 0;
        }

        boolean filled;
        // Pips are drawn 15 pixels apart, starting 19 pixels left of centre, at originX-19,
        // originX-4 and originX+11.
        for (int pip = 0; pip < pipCount; ++pip) {
            filled = false;
            if (pip < filledPips) {
                filled = true;
            }

            drawPip(graphics, pipX, pipY, 0, 0, filled);
            pipX += 15;
        }

        if (GameState.getInstance().step == 0) {
            text = readString(570360087);
        } else if (GameState.getInstance().step == 1) {
            text = readString(570360082);
        } else if (GameState.getInstance().step == 2) {
            text = readString(570360119);
        }

        if (!showDifficulty) {
            text = readString(570360095);
        }

        textRenderer.drawStringAligned(graphics, text, originX, box3Y + 17, 17);
        return result;
    }

    // Returns 0 for the left arrow, 1 for the middle button, 2 for the right arrow, -1 otherwise.
    private static final int drawColorMenu(Graphics graphics, int x, int y, int width, int height, int pointerX, int pointerY, boolean showLevel) {

        Object temp = null;
        int result = -1;
        y += 8;
        String label = readString(570360109);
        baseMenu.drawStringAligned(graphics, label, originX, y, 17);
        y += baseMenu.getLineHeight();
        y += 8;
        colorSprite.drawWithTransform(graphics, originX, y, 17, 0);
        y += colorSprite.getHeight();
        // If mover is null, getMoverX and getMoverY return 0 and the pointer is drawn at
        // the origin.
        colorSpriteAlt.drawWithTransform(graphics, getMoverX(mover), getMoverY(mover), 40, 0);
        // Subtraction binds before the shift, so this centres the title image. Example:
        // screenWidth 240 and an image 200 wide give 20.
        int colX = screenWidth - colorSprite.getWidth() >> 1;
        String upper;
        if (showLevel) {
            y += 10;
            // Shows orderIndex plus one, as a one-based number, substituted into the fetched string
            // through placeholderFormat.
            label = formatArgs(readString(570360376), new String[]{"" + (orderIndex + 1)});
            upper = label.toUpperCase();
            baseMenu.drawStringAligned(graphics, upper, colX, y, 6);
            y += 10;
        } else {
            y += 18;
        }

        label = readString(570360141);
        textRenderer.drawString(graphics, label, colX, y);
        int nameY = y + textRenderer.getLineHeight();
        label = readString(idTableA[colorIndex]);
        upper = label.toUpperCase();
        textRenderer.drawString(graphics, upper, colX, nameY);
        nameY += textRenderer.getLineHeight();
        // The middle button fills the width minus 126 and is centred, leaving 63 pixels on each
        // side for the arrows. Example: screenWidth 240 gives width 114 at x 63, and screenHeight
        // 320 gives its top at 189, with the arrows at 199.
        int paintButColY = screenHeight - 60 - 21 - 50;
        int paintButRowWid = screenWidth - 126;
        int paintButColX = screenWidth - paintButRowWid >> 1;
        int paintButRowY = paintButColY + 10;
        int spare = 0;

        // The side arrows are hidden only when itemS2 is 10 and orderIndex has reached 5; the
        // middle button is always drawn.
        if (itemS2 != 10 || orderIndex < 5) {
            if (drawAnimatedButton(graphics, 0, 9, paintButRowY, 0, 0, 6, true, pointerX, pointerY)) {
                result = 0;
            }
        }

        if (drawLabelBox(graphics, paintButColX, paintButColY, paintButRowWid, 21, readString(idTableB[colorIndex]).toUpperCase(), false, pointerX, pointerY, true)) {
            result = 1;
        }

        if (itemS2 != 10 || orderIndex < 5) {
            if (drawAnimatedButton(graphics, 3, screenWidth - 9, paintButRowY, 0, 0, 10, true, pointerX, pointerY)) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * Maps colorIndex through keyOrder. Example: colorIndex 0 returns 2.
     */
    public static int getShapeOrder() {
        boolean ignored = false;
        return keyOrder[colorIndex];
    }

    public static void initScroll() {
        glyphRows = textRenderer.wrapText(readString(570360071), 300);
        scrollOffset = 330;
        setMode2(8);
        layout();
    }

    /**
     * glyphRows must already be filled by initScroll. Row 1 has one entry per line, so its length
     * is the line count. On calls where scrollTicks is a multiple of 15 the offset drops by one,
     * and the result is true once the last line's bottom is above the box top. Example: 10 lines
     * of 16 pixels finish when scrollOffset is below -160.
     */
    public static boolean isScrollFinished(int frame) {
        boolean finished = false;
        if (scrollTicks % 15 == 0) {
            --scrollOffset;
        }

        int textHeight = glyphRows[1].length * textRenderer.getLineHeight();
        if (scrollOffset + textHeight < 0) {
            finished = true;
        }

        return finished;
    }

    /**
     * Clears the whole area to black, then clips to a centred 300x320 box so lines outside it are
     * cut off. That clip is still set when the method returns.
     */
    public static void drawScroll(Graphics graphics, int x, int y, int width, int height, int pointerX, int pointerY) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        int boxX = screenWidth - 300 >> 1;
        int textY = screenHeight - 320 >> 1;
        int boxWidth = 300;
        int boxHeight = 320;
        int textX = boxX;
        int clipY = textY;
        graphics.setClip(boxX, textY, boxWidth, boxHeight);
        textY += scrollOffset;

        for (int line = 0; line < glyphRows[1].length; ++line) {
            // Row 0 supplies the characters and rows 1 and 2 give this line's two per-line values;
            // the box bounds are passed as well.
            textRenderer.drawCharSpan(graphics, glyphRows[0], glyphRows[1][line], glyphRows[2][line], textX, textY, boxX, clipY, boxWidth, boxHeight, 20);
            textY += textRenderer.getLineHeight();
        }

    }

    // Mover state: 0-1 start x/y, 2-3 fixed-point x/y, 4-5 target x/y, 6 duration, 7 tick,
    // 8-9 fixed-point step x/y, 10 easing divisor, 11 easing mode, 12 overshoot flag.
    public static final int[] createMoverState() {
        return new int[13];
    }

    /**
     * Restarts from the current rounded position, so giving a new target mid-move causes no jump.
     */
    public static final void startMove(int[] state, int targetX, int targetY, int duration, int easing, int overshoot) {
        initMover(state, Trig.roundFixed(state[2]), Trig.roundFixed(state[3]), targetX, targetY, duration, easing, overshoot);
    }

    /**
     * The per-tick step is the distance divided by the duration, in fixed point. Example: x from 0
     * to 100 over 10 ticks steps 10 per tick. Slot 10 holds duration+3, the divisor used by both
     * easing modes.
     */
    public static final void initMover(int[] state, int startX, int startY, int targetX, int targetY, int duration, int easing, int overshoot) {
        state[0] = startX;
        state[1] = startY;
        state[2] = Trig.toFixed(startX);
        state[3] = Trig.toFixed(startY);
        state[4] = targetX;
        state[5] = targetY;
        state[6] = duration;
        state[7] = 0;
        state[8] = Trig.fixedDivide(Trig.toFixed(targetX - startX), Trig.toFixed(duration));
        state[9] = Trig.fixedDivide(Trig.toFixed(targetY - startY), Trig.toFixed(duration));
        state[10] = Trig.toFixed(duration + 3);
        state[11] = easing;
        state[12] = overshoot;
        // With no distance the mover is finished at once and overshoot is cleared. Otherwise
        // overshoot adds two ticks for the overshoot and the final settle.
        if (startX == targetX && startY == targetY) {
            state[12] = 0;
            state[7] = state[6];
        } else if (state[12] >= 1) {
            state[6] += 2;
        }

    }

    /**
     * Once tick equals duration, one more call moves it past duration. After that, further calls
     * change nothing and isMoverAtTarget turns false.
     */
    public static final void updateMover(int[] state) {
        if (state != null && state[7] <= state[6]) {
            if (state[7] == state[6]) {
                ++state[7];
            } else {
                int dx = Trig.toFixed(state[4]) - state[2];
                int dy = Trig.toFixed(state[5]) - state[3];
                // For overshoot, once the target is reached or two ticks remain, the flag is
                // cleared, the tick is set to duration-1 and each moving axis steps one unit
                // against its travel. The next call then steps and clamps back onto the target.
                if (state[12] == 1 && (dx == 0 && dy == 0 || state[7] == state[6] - 2)) {
                    state[12] = 0;
                    state[7] = state[6] - 1;
                    if (state[8] > 0) {
                        state[2] += negativeKey;
                    } else if (state[8] < 0) {
                        state[2] += positiveKey;
                    }

                    if (state[9] > 0) {
                        state[3] += negativeKey;
                    } else if (state[9] < 0) {
                        state[3] += positiveKey;
                    }
                } else {
                    // Each tick adds the linear step. Easing mode 1 also adds the remaining
                    // distance divided by duration+3, so the pull is stronger while far away.
                    // Example: target 100, x at 10 and duration 10 add about 6.9. Mode 2 instead
                    // adds the distance already covered, so motion speeds up.
                    state[2] += state[8];
                    state[3] += state[9];
                    int offsetX;
                    if (state[11] == 1) {
                        offsetX = Trig.toFixed(state[4]) - state[2];
                        int offsetY = Trig.toFixed(state[5]) - state[3];
                        state[2] += Trig.fixedDivide(offsetX, state[10]);
                        state[3] += Trig.fixedDivide(offsetY, state[10]);
                    } else if (state[11] == 2) {
                        offsetX = state[2] - Trig.toFixed(state[0]);
                        int offsetY = state[3] - Trig.toFixed(state[1]);
                        state[2] += Trig.fixedDivide(offsetX, state[10]);
                        state[3] += Trig.fixedDivide(offsetY, state[10]);
                    }

                    // Rounded positions are compared against the target and snapped onto it when
                    // reached or passed. An axis with zero step starts on its target, so it counts
                    // as reached.
                    boolean reachedX = false;
                    if (state[8] > 0) {
                        if (getMoverX(state) >= state[4]) {
                            reachedX = true;
                        }
                    } else if (getMoverX(state) <= state[4]) {
                        reachedX = true;
                    }

                    if (reachedX) {
                        state[2] = Trig.toFixed(state[4]);
                    }

                    boolean reachedY = false;
                    if (state[9] > 0) {
                        if (getMoverY(state) >= state[5]) {
                            reachedY = true;
                        }
                    } else if (getMoverY(state) <= state[5]) {
                        reachedY = true;
                    }

                    if (reachedY) {
                        state[3] = Trig.toFixed(state[5]);
                    }

                    // While overshoot is still pending, the mover never ends here; ticks keep
                    // counting until the overshoot branch runs.
                    if (state[12] == 0 && reachedX && reachedY) {
                        state[7] = state[6];
                    } else {
                        ++state[7];
                    }
                }
            }
        }

    }

    /**
     * A null mover reads as position 0.
     */
    public static final int getMoverX(int[] state) {
        return state != null ? Trig.roundFixed(state[2]) : 0;
    }

    public static final int getMoverY(int[] state) {
        return state != null ? Trig.roundFixed(state[3]) : 0;
    }

    public static final void setMoverX(int[] state, int x) {
        if (state != null) {
            state[2] = Trig.toFixed(x);
        }

    }

    public static final void setMoverY(int[] state, int y) {
        if (state != null) {
            state[3] = Trig.toFixed(y);
        }

    }

    /**
     * Done once the tick reaches duration. At-target holds only while the tick equals duration
     * exactly, which ends at the next update.
     */
    public static final boolean isMoverDone(int[] state) {
        return state != null && state[7] >= state[6];
    }

    public static final boolean isMoverAtTarget(int[] state) {
        return state != null && state[7] == state[6];
    }

    /**
     * True one tick before the end, and only when no overshoot remains pending.
     */
    public static final boolean isMoverNearEnd(int[] state) {
        return state != null && state[12] == 0 && state[7] == state[6] - 1;
    }

    public static final boolean isMoverFinishing(int[] state) {
        return isMoverNearEnd(state) || isMoverDone(state);
    }

    public static final void resetPulse() {
        bonusCount = 0;
        bonusStep = 0;
        bonusTotal2 = 0;
    }

    /**
     * Two pulses give four ticks of bonusCount.
     */
    public static final void startPulse() {
        setPulseDuration(2);
        skipTick(1000);
    }

    public static final void setPulseDuration(int pulses) {
        bonusCount = pulses * 2;
    }

    /**
     * Each call uses up one tick, and even remaining counts set the on values. Example from 4: the
     * counts 3, 2, 1, 0 give off, on, off, on, and later calls stay off.
     */
    public static final void updatePulse() {
        if (bonusCount > 0) {
            --bonusCount;
            if (bonusCount % 2 == 0) {
                bonusStep = 1;
                bonusTotal2 = -1;
            } else {
                bonusStep = 0;
                bonusTotal2 = 0;
            }
        } else {
            bonusStep = 0;
            bonusTotal2 = 0;
        }

    }
    // ---- from GameEngine.2.java ----
/*
 * Holds game-wide state in static fields and the GameState singleton, and builds a game session in
 * stages. runInitStep is called again and again with the value it last returned, and each call
 * does one chunk of the work. It loads resource groups and map sections, restores the session from
 * save record 1 or sets up a fresh one, then distributes territories, tallies counts, finds each
 * entry's start position and moves the view there. Later steps read what earlier steps wrote, so
 * the order matters: territories are distributed at step 76 before step 80 counts them, and
 * positions found at step 88 are used at step 96. reset2 tears down what start-up built and puts
 * the fields back to their sentinels, and dispose clears the menu flags and labels.
 */

    public static int alpha;
    public static int chosenAction;
    public static boolean flagUnused;
    public static int frame;
    public static int alertTimer;
    public static Sprite foreground;
    public static int[] counts;
    /**
     * Integer.MIN_VALUE marks that no pending position is set; step 68 and reset2 both put it back
     * to this value.
     */

    public static boolean loadedFromSave;
	static boolean loaded = true;
    public static int redZoneX;
    public static int redZoneY;
	/**
	 * Fixed once, when the class loads, from the length of Tables.tileIds.
	 */
	public static final int CONFIG_ENTRY_COUNT = Tables.tileIds.length;
	/**
	 * Position matters: code that picks a name by index depends on this order of four names.
	 */

    private static int layoutFlags;
    private static int layoutX;
    private static int layoutY;
    public static boolean layoutDirty = true;
    private static int[] layoutResult = new int[2];
	public static int rowBase;
	private static char[][] rowData;
	private static int rowLength;
	private static int visibleRows;
	private static boolean isDragging;
	private static int autoScrollTimer;
    public static boolean initialized2 = true;
	/**
	 * Holds each value from 0 to 5 exactly once, so it can serve as a reordering of six slots.
	 */

	/**
	 * Fixed-point forms of 1 and -1, produced by Trig.toFixed.
	 */

	/**
	 * Fixed-point forms of 1 and -1, produced by Trig.toFixed.
	 */

    public static int dragStartX;
    public static int dragStartY;
	
	// Runs one start-up step and returns the next step; 100 means start-up is complete.
	private static int runInitStep(int step) {
		// Every case jumps to a step a fixed amount ahead, so a caller only has to feed the return
		// value back in until it gets 100; an unknown step falls to default and returns unchanged.
		switch (step) {
		case 0:
			animating2 = false;
			loadedFromSave = false;
			flagsArray = new boolean[2];
			closingDestination = false;
			labelArray = new String[] { GameEngine.readString(570360238),
					GameEngine.readString(570360125) };
			step = 4;
			break;
		case 4:
			GameEngine.initData();
			step = 8;
			break;
		case 8:
		    GameEngine.loadGroup(0);
		    step = 12;
		    break;
		case 12:
			GameEngine.loadGroup(1);
		    step = 16;
		    break;
		case 16:
			GameEngine.loadGroup(2);
		    step = 20;
		    break;
		case 20:
			GameEngine.loadGroup(3);
		    step = 24;
		    break;
		// Group 4 is not loaded here; step 68 loads it after the save or new-game setup is done.
		case 24:
            step = 28;
            break;
		case 28:
			GameEngine.loadGroup(5);
		    step = 32;
		    break;
		case 32:
			GameEngine.loadGroup(6);
		    step = 36;
		    break;
		case 36:
            GameEngine.loadGroup(7);
            step = 40;
            break;
		case 40:
			mapView = new Tables();
			mapView.loadState(0);
			step = 44;
			break;
		case 44:
			mapView.loadState(1);
			step = 48;
			break;
		case 48:
			mapView.loadState(2);
			step = 50;
			break;
		case 50:
			mapView.loadState(3);
			step = 52;
			break;
		case 52:
			Placement.assignUnits(GameState.getInstance().units);
			step = 56;
			break;
        case 56:
        	GameEngine.resetPointer();
            ComboTracker.init();
            step = 60;
            break;
		case 60:
			{
				// The toolbar takes the bottom 93 pixels across the full width, so with
				// screenHeight 640 its bounds start at y 547. Both screen sizes must be set before
				// this step runs.
				int toolbarHeight = 93;
				GameEngine.setBounds(0, GameEngine.screenHeight - toolbarHeight - 0, GameEngine.screenWidth,
						toolbarHeight);
				step = 64;
				break;
			}
		case 64:
			GameEngine.initMenuFlags();
			step = 68;
			break;
		case 68:
            currentPlayer = 0;
            selectedSlot = -1;
            cardIndex = -1;
            pendingX = Integer.MIN_VALUE;
            pendingY = Integer.MIN_VALUE;
            objectiveIndex = 0;
            // A save is read only when GameState is not dirty and record 1 exists.
            if (!GameState.getInstance().dirty && GameEngine.hasSavedData(1)) {
                DataInputStream eis = null;
                try {
                    byte[] eb = GameEngine.readRecord(1, 1);
                    eis = new DataInputStream(new ByteArrayInputStream(eb));
                    currentPlayer3 = GameState.getInstance().load(eis);
                    loadedFromSave = true;
                } catch (IOException e) {
                    GameEngine.deleteSave(1);
                } finally {
                    try {
                        if (eis != null) {
                            eis.close();
                        }
                    } catch (Exception ignored) {}
                }
            }
            if (!loadedFromSave) {
                // 140 is the default for a new session; a restored session keeps the value
                // returned by load.
                currentPlayer3 = 140;
                if (GameState.getInstance().dirty) {
                    GameState.getInstance().weights = new int[GameState.getInstance().count];
                    GameState.getInstance().ids = new int[GameState.getInstance().count];
                    GameState.getInstance().locked = new boolean[GameState.getInstance().count];
                    GameState.getInstance().visible = new boolean[GameState.getInstance().count];
                    GameState.getInstance().targets = GameEngine.pickUniqueIndices(GameState.getInstance().count - GameState.getInstance().phase, GameState.getInstance().phase);
                    GameState.getInstance().slots = new int[GameState.getInstance().count];
                    // The first `phase` entries take their targets from cooldowns and become empty
                    // placeholders: weight 0, id -1, not locked, not visible.
                    for (int i = 0; i < GameState.getInstance().phase; i++) {
                        GameState.getInstance().targets[i] = GameState.getInstance().cooldowns[i];
                        GameState.getInstance().weights[i] = 0;
                        GameState.getInstance().ids[i] = -1;
                        GameState.getInstance().locked[i] = false;
                        GameState.getInstance().visible[i] = false;
                        GameState.getInstance().slots[i] = -1;
                    }
                    // The remaining entries get weight 1 and their values from Placement, offset
                    // by phase. With count 5 and phase 2, entries 2 to 4 ask Placement for
                    // positions 0 to 2.
                    for (int i = GameState.getInstance().phase; i < GameState.getInstance().count; i++) {
                        GameState.getInstance().weights[i] = 1;
                        GameState.getInstance().ids[i] = Placement.getStepValue(GameState.getInstance().step, i - GameState.getInstance().phase);
                        GameState.getInstance().locked[i] = Placement.isAvailable(GameState.getInstance().step, i - GameState.getInstance().phase);
                        GameState.getInstance().visible[i] = Placement.isAllowed(GameState.getInstance().step, i - GameState.getInstance().phase);
                        GameState.getInstance().slots[i] = -1;
                    }
                } else {
                    // count goes up by one before any array is sized, so every array gets room for
                    // the new entry 0, which holds `selected` in cooldowns. With count 3, the
                    // arrays get length 4 and entries 1 to 3 query Placement with 0 to 2.
                    GameState.getInstance().count = GameState.getInstance().count + 1;
                    GameState.getInstance().cooldowns = new int[1];
                    GameState.getInstance().cooldowns[0] = GameState.getInstance().selected;
                    GameState.getInstance().weights = new int[GameState.getInstance().count];
                    GameState.getInstance().ids = new int[GameState.getInstance().count];
                    GameState.getInstance().locked = new boolean[GameState.getInstance().count];
                    GameState.getInstance().visible = new boolean[GameState.getInstance().count];
                    GameState.getInstance().slots = new int[GameState.getInstance().count];
                    GameState.getInstance().targets = GameEngine.pickUniqueIndices(GameState.getInstance().count - 1, 1);
                    GameState.getInstance().weights[0] = 0;
                    GameState.getInstance().ids[0] = -1;
                    GameState.getInstance().locked[0] = false;
                    GameState.getInstance().visible[0] = false;
                    GameState.getInstance().slots[0] = -1;
                    for (int i = 1; i < GameState.getInstance().count; i++) {
                        GameState.getInstance().weights[i] = 1;
                        GameState.getInstance().ids[i] = Placement.getStepValue(GameState.getInstance().step, i - 1);
                        GameState.getInstance().locked[i] = Placement.isAvailable(GameState.getInstance().step, i - 1);
                        GameState.getInstance().visible[i] = Placement.isAllowed(GameState.getInstance().step, i - 1);
                        GameState.getInstance().slots[i] = -1;
                    }
                }
            }
            GameEngine.loadGroup(4);
            step = 72;
			break;
		case 72:
		    if (!loadedFromSave) {
		        Rules.prepare(GameState.getInstance().step);
		    }
		    // Runs on both paths and reads targets[currentPlayer], with currentPlayer just set to
		    // 0, so targets must have at least one entry.
		    HudPanel.initialize(GameState.getInstance().targets[currentPlayer]);
		    if (!loadedFromSave) {
		        GameEngine.initGrid(GameState.getInstance().count);
		    }
		    step = 76;
			break;
		case 76:
		    dealing = false;
		    animating = false;
		    HudPanel.setMode(1, 0);
		    if (!loadedFromSave) {
		        // Only a fresh session redistributes territories; a restored one keeps the layout
		        // it loaded.
		        mapView.distribute(GameState.getInstance().targets, territories);
		    }
		    step = 80;
			break;
		case 80:
		    if (!loadedFromSave) {
		        for (int i = 0; i < GameState.getInstance().count; i++) {
		            // Only the first six columns of each row are zeroed, so counts must already
		            // have count rows of at least six entries each.
		            for (int b = 0; b < 6; b++) {
		                GameState.getInstance().counts[i][b] = 0;
		            }
		        }
		        // Tallies units by row typeIndex and column colorIndex: two units with typeIndex 1
		        // and colorIndex 3 give counts[1][3] = 2. Each typeIndex must be below count and
		        // each colorIndex below 6.
		        for (int i = 0; i < territories.units.length; i++) {
		            int w = territories.units[i].typeIndex;
		            GameState.getInstance().counts[w][territories.units[i].colorIndex]++;
		        }
		    }
		    step = 84;
			break;
		case 84:
		    wheelUnits = 0;
		    colCounter = 0;
		    cardValues = null;
		    cardSuits = null;
		    selectedIndex = -1;
		    coinCount = -1;
		    targetIndex = -1;
		    ammoCount = -1;
		    bonusTotal = -1;
		    dragIndex = -1;
		    // Freshly allocated arrays start at zero, so an entry step 88 cannot match keeps
		    // position (0, 0).
		    GameEngine.cardValues = new int[GameState.getInstance().count];
		    GameEngine.cardSuits = new int[GameState.getInstance().count];
		    step = 88;
			break;
		case 88:
			int i;
		    int k = -1;
		    for (i = 0; i < GameState.getInstance().count; i++) {
		         // findUnitIndexFor returns -1 when no unit belongs to entry i, and that entry is
		         // skipped.
		         k = GameEngine.findUnitIndexFor(i);
		   
		         if (k != -1) {
		        	 GameEngine.cardValues[i]= GameEngine.territories.units[k].originX;
		        	 GameEngine.cardSuits[i] = GameEngine.territories.units[k].originY;                
		         }
		    }
		    step = 92;
			break;
		case 92:
			GameEngine.resetPulse();
            GameEngine.resetDrag();
            // The sprite is rebuilt only when it is missing or the character flag is not set; the
            // character is loaded first so the new Sprite has data to use.
            if (layoutSprite == null || !GameEngine.hasCharacterFlag(15, 0)) {
                GameEngine.loadArchetypeCharacter(15, 0);
                layoutSprite = new Sprite(15, 0);
            }
            GameEngine.cachePanelFrameSizes();
            step = 96;
			break;
		case 96:
		    // Moves the view to the current player's position from step 88, which is (0, 0) when
		    // no unit was found for that player.
		    GameEngine.jumpTo(cardValues[currentPlayer], cardSuits[currentPlayer]);
            if (!loadedFromSave) {
                // The score is zeroed only for a fresh session, so a restored score is kept.
                GameState.getInstance().score = 0;
            }
		    step = 100;
			break;
		default:
			break;
		}
		return step;
	}
	
	/**
	 * Puts fields back to the same sentinels that steps 68 and 84 set, so a later run from step 0
	 * starts from a known state. currentPlayer3 becomes -1 here, not the 140 default used for new
	 * sessions.
	 */
	public static void reset2() {
		GameEngine.animating2 = false;
		GameEngine.flagsArray = null;
		GameEngine.closingDestination = false;
		GameEngine.labelArray = null;
		GameEngine.mapView = null;
		currentPlayer = 0;
        selectedSlot = -1;
        cardIndex = -1;
        pendingX = Integer.MIN_VALUE;
        pendingY = Integer.MIN_VALUE;
        objectiveIndex = 0;
        cardValues = null;
        cardSuits = null;
        currentPlayer3 = -1;
		dealing = false;
        animating = false;
        wheelUnits = 0;
        colCounter = 0;
        cardValues = null;
        cardSuits = null;
        selectedIndex = -1;
        coinCount = -1;
        targetIndex = -1;
        ammoCount = -1;
        bonusTotal = -1;
        dragIndex = -1;
        cardValues = null;
        cardSuits = null;
		resetDrag();
		HudPanel.reset();
		GameEngine.unload();
		Placement.reset();
		GameEngine.clearPointer();
		ComboTracker.release();
		GameEngine.release();
		GameEngine.releaseMenuFlags();
		// Archetypes are dumped only when isLoaded reports true.
		if (GameEngine.isLoaded()) {
			GameEngine.dumpAllArchetypes();
		}
		
		HudPanel.actionBar = null;
		HudPanel.tagSprite = null;
		HudPanel.frameSprite = null;
		activeSprite = null;
		
		overlaySprite = null;
		
        // territories is released only when it exists, and the field is cleared either way.
        if (territories != null) {
        	territories.release();
            }
        territories = null;
        background = null;
	}

	
	/**
	 * Clears the menu flags, the labels built at step 0 and the game-over flag, then asks for
	 * garbage collection.
	 */
	public static void dispose() {
		resetMenuFlags();
		labelArray = null;
		gameOverFlag = false;
		GameEngine.collectGarbage();
	}
    // ---- from GameEngine.3.java ----
/**
 * Holds the game's shared static state and turns a numeric HUD state code into a complete HUD
 * setup. setHudState is the single entry point. While actionBusy is set, it applies one fixed,
 * input-free layout no matter which state was asked for. Otherwise a switch on the code does the
 * work: it writes label strings from readString ids into HudPanel.pendingTopLabel and
 * pendingBottomLabel, picks a panel mode, input state and slot states (or a target rect for
 * tutorial states), and resets HudPanel.hudCounter. Several branches read other static fields at
 * call time, so actionCode, targetIndex, selectedSlot, cardTraded and compactLabels must be set
 * before the matching state is entered.
 */


    // Static state variables

    public static int deactTimer;
    /**
     * Result code read by setHudState only for the warning state 103 and the alert states 104/197.
     * State 103 gives a bottom label for -17 through -6, and 104/197 give one for -1, -3, -4, -5
     * and -18. Any other value gives an empty bottom label. It is read at the moment of the call,
     * so it must be assigned first.
     */

    public static Sprite bgSprite;
    /**
     * Read when state 153 is entered with a selectable territory. The value -1 selects one bottom
     * label and any other value selects a different one.
     */

    /**
     * When true, setHudState ignores its argument and applies panel mode (1, 0), input state 0,
     * all four slot states 0x1 and hudCounter 0. The requested state is not stored, so it has to
     * be set again after this flag is cleared.
     */

    /**
     * Starts false. State 159 shows its alert-style labels and panel mode (1, 4) only when this is
     * true and isHumanPlayer() also returns true.
     */

    /**
     * Index into Tables.nameTextIds, read only when state 130 is entered. It must lie within that
     * array, otherwise the lookup throws ArrayIndexOutOfBoundsException before any label is
     * written.
     */

    public static int cursorDy;
    /**
     * Reassigned to a new one-element array every time state 153 is entered with a selectable
     * territory. The previous array is replaced rather than reused, and the other branch of 153
     * leaves it untouched.
     */

    /**
     * Decides which of two strings is passed to replaceAll for the "%1s" token in tutorial states
     * 176 and 182. True uses string id 570360084 and false uses 570360123.
     */


    // Configures the HUD labels, panel mode, softkey slots and input mode for the given state.
    public static void setHudState(int hudState) {
        // This check comes before the switch, so it overrides every hudState value, including
        // tutorial and loading states. The locked layout never sets labels, so labels pending from
        // an earlier state remain in HudPanel.
        if (actionBusy) {
            HudPanel.setMode(1, 0);
            setSoftKeys(0);
            HudPanel.setSlotStates(1, 1, 1, 1, false);
            HudPanel.hudCounter = 0;
        } else {
            // Each case writes only the HUD parts it names, and anything it skips keeps the value
            // the previous state left. Codes with no case, such as 139 or anything below 100 or
            // above 200, fall through the switch and change nothing at all, not even hudCounter.
            switch (hudState) {
                // Loading state 100 only sets input state 0 and clears hudCounter. Panel mode,
                // slot states and labels stay as the previous state left them.
                case 100:
                    logDebug(1, "setupHudState::ST_LOADING");
                    setSoftKeys(0);
                    HudPanel.hudCounter = 0;
                    break;
                case 101:
                    logDebug(1, "setupHudState::ST_TURN_FEEDBACK");
                    // In every case of this switch, an input state that includes the 0x8 bit (0x8,
                    // 0x9, 0x18) comes with a first slot state of 0x2. One that includes 0x10
                    // (0x10, 0x18) comes with a fourth slot state of 0x2. Cases with input 0 that
                    // set slots use 0x1 for all four. New states should follow the same pairing.
                    setSoftKeys(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;

                // State 102 gets exactly the same input, mode, slots and hudCounter as 101; only
                // the log text differs.
                case 102:
                    logDebug(1, "setupHudState::ST_PHASE_FEEDBACK");
                    setSoftKeys(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 103:
                    logDebug(1, "setupHudState::ST_WARNING_FEEDBACK");
                    // The top label is the same for every warning, and only the bottom label
                    // varies with actionCode.
                    HudPanel.pendingTopLabel = readString(570360258);
                    // Java matches case labels by value, so this default, placed in the middle,
                    // still catches only codes with no label of their own. For example, actionCode
                    // -13 skips the default and reads id 570360224, while 0 or -20 give "". Codes
                    // -16, -12, -8 and -7 all share id 570360392, and -6 gives the same empty
                    // string as the default.
                    switch (actionCode) {
                        case -17:
                            HudPanel.pendingBottomLabel = readString(570360343);
                            break;
                        case -16:
                        case -12:
                            HudPanel.pendingBottomLabel = readString(570360392);
                            break;
                        case -15:
                            HudPanel.pendingBottomLabel = readString(570360073);
                            break;
                        case -14:
                            HudPanel.pendingBottomLabel = readString(570360085);
                            break;
                        default:
                            HudPanel.pendingBottomLabel = "";
                            break;
                        case -13:
                            HudPanel.pendingBottomLabel = readString(570360224);
                            break;
                        case -11:
                            HudPanel.pendingBottomLabel = readString(570360287);
                            break;
                        case -10:
                            HudPanel.pendingBottomLabel = readString(570360335);
                            break;
                        case -9:
                            HudPanel.pendingBottomLabel = readString(570360096);
                            break;
                        case -8:
                        case -7:
                            HudPanel.pendingBottomLabel = readString(570360392);
                            break;
                        case -6:
                            HudPanel.pendingBottomLabel = "";
                            break;
                    }
                    // Unlike nearly every other configured state, 103 does not reset hudCounter,
                    // so the counter keeps the previous state's value.
                    HudPanel.setMode(0x0, 3);
                    setSoftKeys(0x8);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    break;
                case 104:
                // Codes 104 and 197 share all label and input logic and differ only in the panel
                // mode picked below.
                case 197:
                    logDebug(1, "setupHudState::ST_ALERT_FEEDBACK");
                    HudPanel.pendingTopLabel = readString(570360385);
                    // Only -3, -4, -1, -5 and -18 produce a bottom label here. The codes handled
                    // by state 103, such as -10, give an empty bottom label in this state.
                    if (actionCode == -3) {
                        HudPanel.pendingBottomLabel = readString(570360253);
                    } else if (actionCode == -4) {
                        HudPanel.pendingBottomLabel = readString(570360416);
                    } else if (actionCode == -1) {
                        HudPanel.pendingBottomLabel = readString(570360403);
                    } else if (actionCode == -5) {
                        HudPanel.pendingBottomLabel = readString(570360407);
                    } else if (actionCode == -18) {
                        HudPanel.pendingBottomLabel = readString(570360111);
                    } else {
                        HudPanel.pendingBottomLabel = "";
                    }
                    // 0xc5 equals 197, so the alias code 197 gets panel mode (1, 7) and code 104
                    // gets (1, 4).
                    if (hudState == 0xc5) {
                        HudPanel.setMode(1, 7);
                    } else {
                        HudPanel.setMode(1, 4);
                    }
                    // Only actionCode -5 gets the narrower input state 0x8 and a fourth slot state
                    // of 0x1. For example, actionCode -3 gives input 0x18 and slot states (2, 1,
                    // 1, 2).
                    if (actionCode == -5) {
                        setSoftKeys(0x8);
                        HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    } else {
                        setSoftKeys(0x18);
                        HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    }
                    HudPanel.hudCounter = 0;
                    break;
                case 105:
                    logDebug(1, "setupHudState::ST_ARMIES_RECEIVED_SUMMARY");
                    setSoftKeys(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Same as 105, with input state 0x9 in place of 0x8.
                case 106:
                    logDebug(1, "setupHudState::ST_ARMIES_RECEIVED_BONUS_SUMMARY");
                    setSoftKeys(0x9);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 107:
                    // Battle source selection sets hudCounter to 1. The same holds for the other
                    // territory-selection states 118, 120, 142, 146, 147, 149 and 150, while every
                    // other configured state here sets 0 or leaves it alone.
                    logDebug(1, "setupHudState::ST_BATTLE_SELECT_SOURCE");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360290);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 1;
                    break;
                // Uses the same top label, input state and slot states as 107, but a different
                // bottom label, panel mode 3 instead of 1, and hudCounter 0.
                case 108:
                    logDebug(1, "setupHudState::ST_BATTLE_SELECT_DEST");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360351);
                    HudPanel.setMode(0x3, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Battle confirmation uses panel mode 5 with second argument 0 and an input state
                // that includes 0x8, so the first slot state is 0x2.
                case 109:
                    logDebug(1, "setupHudState::ST_CONFIRM_BATTLE");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x5, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 110 and 111 get identical settings, input 0 with mode (5, 5). State 112
                // below differs only in the second mode argument.
                case 110:
                    logDebug(1, "setupHudState::ST_BATTLE_DICE_ROLL");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x5, 0x5);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 111:
                    logDebug(1, "setupHudState::ST_BATTLE_RESULT");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x5, 0x5);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 112:
                    logDebug(1, "setupHudState::ST_BATTLE_RESULT_VISUAL");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x5, 0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 113 keeps panel mode (5, 0) from 112 but sets input 0x8, and so first slot
                // state 0x2.
                case 113:
                    logDebug(1, "setupHudState::ST_BATTLE_TRY_AGAIN");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x5, 0x0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 114 is the only non-AI state that uses panel mode 7 as its first argument.
                case 114:
                    logDebug(1, "setupHudState::ST_MOVE_OCCUPATION_SELECT_NUM");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x7, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 115 and 116 are identical, and 123 and 124 below repeat the same input 0,
                // mode (6, 0) and all-0x1 slot settings.
                case 115:
                    logDebug(1, "setupHudState::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 116:
                    logDebug(1, "setupHudState::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 117 only logs. Input state, panel mode, slots, labels and hudCounter all
                // stay as the previous state set them.
                case 117:
                    logDebug(1, "setupHudState::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                    break;
                // The input state here lacks 0x10, so the fourth slot state stays 0x1, unlike the
                // battle and movement source selections, which use 0x18 and 0x2.
                case 118:
                    logDebug(1, "setupHudState::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY");
                    setSoftKeys(0x8);
                    HudPanel.pendingTopLabel = readString(570360164);
                    HudPanel.pendingBottomLabel = readString(570360423);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                // The confirm step uses panel mode 2 with no label change, so the labels written
                // by 118 stay pending.
                case 119:
                    logDebug(1, "setupHudState::ST_DISTRIBUTE_UNITS_CONFIRM");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x2, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Follows the layout of 107 (input 0x18, all slots 0x2, hudCounter 1) with the
                // movement label ids.
                case 120:
                    logDebug(1, "setupHudState::ST_MOVE_UNITS_SELECT_SOURCE");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360190);
                    HudPanel.pendingBottomLabel = readString(570360382);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 1;
                    break;
                // Follows 108 for movement. Panel mode 4 takes the place of 3, and hudCounter goes
                // back to 0.
                case 121:
                    logDebug(1, "setupHudState::ST_MOVE_UNITS_SELECT_DEST");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360190);
                    HudPanel.pendingBottomLabel = readString(570360114);
                    HudPanel.setMode(0x4, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Movement confirmation reuses panel mode (6, 0), which the army remove and add
                // states also use.
                case 122:
                    logDebug(1, "setupHudState::ST_MOVE_UNITS_CONFIRMATION");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 123:
                    logDebug(1, "setupHudState::ST_MOVE_UNITS_ARMY_REMOVE_SOURCE");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 124:
                    logDebug(1, "setupHudState::ST_MOVE_UNITS_ARMY_ADD_DEST");
                    setSoftKeys(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 125 and 126 get exactly the same settings as 101 and 102.
                case 125:
                    logDebug(1, "setupHudState::ST_RECEIVED_CARD");
                    setSoftKeys(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 126:
                    logDebug(1, "setupHudState::ST_EXCHANGE_CARD");
                    setSoftKeys(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // AI states 127 through 137 share one label pair, input 0x18 and slot states (2,
                // 1, 1, 2), and differ only in panel mode. The labels are written again on each
                // entry, so an earlier state's labels never carry over.
                case 127:
                    logDebug(1, "setupHudState::ST_AI_EXCHANGE_CARD");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 128:
                    logDebug(1, "setupHudState::ST_AI_DISTRIBUTE_UNITS");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 129:
                    logDebug(1, "setupHudState::ST_AI_BATTLE_SELECT_SOURCE");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x3, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 130:
                    logDebug(1, "setupHudState::ST_AI_BATTLE_SELECT_DEST");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x5, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    // State 130 is the only AI state that also sets HudPanel.lastLabel.
                    // Tables.nameTextIds at targetIndex supplies the id that readString turns into
                    // that label.
                    HudPanel.lastLabel = readString(Tables.nameTextIds[targetIndex]);
                    HudPanel.hudCounter = 0;
                    break;
                case 131:
                    logDebug(1, "setupHudState::ST_AI_BATTLE_RESULT");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x5, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 132:
                    logDebug(1, "setupHudState::ST_AI_BATTLE_RESULT_VISUAL");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x5, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 133:
                    logDebug(1, "setupHudState::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x7, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 134:
                    logDebug(1, "setupHudState::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x6, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 135:
                    logDebug(1, "setupHudState::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x6, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 136 uses panel mode (6, 2), the same as 134 and 135.
                case 136:
                    logDebug(1, "setupHudState::ST_AI_MOVE_UNITS_SELECT_SOURCE");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x6, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 137:
                    logDebug(1, "setupHudState::ST_AI_RECEIVED_CARD");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // The summary uses slot states (2, 0, 0, 2) and panel mode (1, 7). State 196 uses
                // the same layout with a different top label.
                case 138:
                    logDebug(1, "setupHudState::ST_AI_TURN_SUMMARY");
                    setSoftKeys(0x18);
                    HudPanel.pendingTopLabel = readString(570360311);
                    HudPanel.pendingBottomLabel = readString(570360170);
                    HudPanel.setMode(1, 7);
                    HudPanel.setSlotStates(0x2, 0x0, 0x0, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 140 does not touch labels, mode or slots directly. It calls applyInput(1,
                // true) and then clears hudCounter.
                case 140:
                    logDebug(1, "setupHudState::ST_SHOW_OBJECTIVE");
                    applyInput(1, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Same as 140 but with applyInput(2, true), and it writes no log line.
                case 141:
                    applyInput(2, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Matches 118 in input, mode, slots and hudCounter 1, with a different top label
                // id.
                case 142:
                    logDebug(1, "setupHudState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT");
                    setSoftKeys(0x8);
                    HudPanel.pendingTopLabel = readString(570360115);
                    HudPanel.pendingBottomLabel = readString(570360423);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                case 143:
                    logDebug(1, "setupHudState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x2, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // The AI placement shows labels but sets input 0 and all slots 0x1, unlike the
                // other AI states, which use 0x18.
                case 144:
                    logDebug(1, "setupHudState::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                    setSoftKeys(0x0);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x1, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Uses panel mode (5, 0), as the battle confirmation does.
                case 145:
                    logDebug(1, "setupHudState::ST_PLAYER_UNDER_ATTACK_FEEDBACK");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x5, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Codes 146 and 149 share 118's labels and hudCounter 1, but their slot states are
                // (2, 1, 1, 1) instead of (2, 2, 2, 1).
                case 149:
                case 146:
                    setSoftKeys(0x8);
                    HudPanel.pendingTopLabel = readString(570360164);
                    HudPanel.pendingBottomLabel = readString(570360423);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                case 150:
                case 147:
                    logDebug(1, "setupHudState::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT");
                    setSoftKeys(0x8);
                    HudPanel.pendingTopLabel = readString(570360164);
                    // The bottom label is two readString results joined by one space. The second
                    // id comes from Tables.gameStageNames at GameState.getInstance().stance, so
                    // that stance must be a valid index of the array.
                    HudPanel.pendingBottomLabel = new StringBuffer().append(readString(570360218)).append(" ").append(readString(Tables.gameStageNames[GameState.getInstance().stance])).toString();
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                // Codes 148 and 151 repeat the confirm layout of 119 and 143 and leave the labels
                // from 147 or 150 pending.
                case 148:
                case 151:
                    logDebug(1, "setupHudState::ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x2, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 152:
                    logDebug(1, "setupHudState::ST_FIRST_CAMPAIGN");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 153:
                    logDebug(1, "setupHudState::ST_GAME_END_MESSAGE");
                    setSoftKeys(0x8);
                    HudPanel.pendingTopLabel = readString(570360404);
                    // When isTerritorySelectable() is true, the bottom label depends on
                    // selectedSlot, and counterSprites is rebuilt as one Sprite2 from resource
                    // 570556980. Otherwise only a third bottom label is written, and
                    // counterSprites keeps its old contents.
                    if (isTerritorySelectable()) {
                        if (selectedSlot == -1) {
                            HudPanel.pendingBottomLabel = readString(570360312);
                        } else {
                            HudPanel.pendingBottomLabel = readString(570360284);
                        }
                        counterSprites = new Sprite2[1];
                        counterSprites[0] = new Sprite2(readResource(570556980));
                    } else {
                        HudPanel.pendingBottomLabel = readString(570360355);
                    }
                    HudPanel.setMode(0x1, 0x4);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Shares the top label and panel mode (1, 4) with 153, but always uses one fixed
                // bottom label and builds no sprites.
                case 154:
                    logDebug(1, "setupHudState::ST_GAME_OVER_MESSAGE");
                    setSoftKeys(0x8);
                    HudPanel.pendingTopLabel = readString(570360404);
                    HudPanel.pendingBottomLabel = readString(570360135);
                    HudPanel.setMode(0x1, 0x4);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 155, 156 and 157 only set input 0 and clear hudCounter, like 100 but
                // without logging.
                case 155:
                    setSoftKeys(0x0);
                    HudPanel.hudCounter = 0;
                    break;
                case 156:
                    setSoftKeys(0x0);
                    HudPanel.hudCounter = 0;
                    break;
                case 157:
                    setSoftKeys(0x0);
                    HudPanel.hudCounter = 0;
                    break;
                // State 158 adds all-0x1 slot states to the 155 pattern and leaves the panel mode
                // unchanged.
                case 158:
                    setSoftKeys(0x0);
                    HudPanel.hudCounter = 0;
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    break;
                case 159:
                    // isHumanPlayer() is always called first, and cardTraded is consulted only
                    // when it returns true. If either is false, no labels are written and the
                    // panel goes to mode (1, 0), so labels pending from earlier stay in HudPanel.
                    if (isHumanPlayer() && cardTraded) {
                        HudPanel.pendingTopLabel = readString(570360385);
                        HudPanel.pendingBottomLabel = readString(570360307);
                        HudPanel.setMode(0x1, 0x4);
                    } else {
                        HudPanel.setMode(0x1, 0);
                    }
                    setSoftKeys(0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 160 gets exactly the same settings as 105.
                case 160:
                    logDebug(1, "setupHudState::ST_FIRST_ARMIES_RECEIVED_SUMMARY");
                    setSoftKeys(0x8);
                    HudPanel.setMode(0x1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 161 and 162 set the panel mode before the input state and differ only in
                // the first mode argument, 1 versus 6.
                case 161:
                    HudPanel.setMode(0x1, 0);
                    setSoftKeys(0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 162:
                    HudPanel.setMode(0x6, 0);
                    setSoftKeys(0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Repeats 108's labels, input and slot states with hudCounter 0, but uses panel
                // mode 5 instead of 3.
                case 163:
                    logDebug(1, "setupHudState::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360351);
                    HudPanel.setMode(0x5, 2);
                    setSoftKeys(0x18);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 0;
                    break;
                case 164:
                    logDebug(1, "setupHudState::ST_TUTORIAL_WELCOME");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360233);
                    HudPanel.setMode(0x0, 0x6);
                    // Tutorial states 164 to 192 use input state 0xc0 and call setTargetRect
                    // instead of setSlotStates. Most use panel mode (0, 6) with target rect (0, 0,
                    // 0, 0, 2, 2, false), and the exceptions are noted at each one.
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 165:
                    logDebug(1, "setupHudState::ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360346);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 166:
                    logDebug(1, "setupHudState::ST_TUTORIAL_HOW_SELECT_A_BASE");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360337);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    // Differs from the common tutorial target rect only in its last argument,
                    // true.
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, true);
                    HudPanel.hudCounter = 0;
                    break;
                case 167:
                    logDebug(1, "setupHudState::ST_TUTORIAL_NEXT_BASE_BUTTON");
                    setSoftKeys(0xc0);
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360383);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    // Differs from the common tutorial target rect only in its second argument, 1.
                    HudPanel.setSlotStates(0, 1, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 168:
                    logDebug(1, "setupHudState::ST_TUTORIAL_PLACE_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360390);
                    // Panel mode (2, 6) instead of (0, 6). State 169 uses the same.
                    HudPanel.setMode(0x2, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 169:
                    logDebug(1, "setupHudState::ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360378);
                    HudPanel.setMode(0x2, 0x6);
                    setSoftKeys(0xc0);
                    // Differs from the common tutorial target rect only in its third argument, 1.
                    HudPanel.setSlotStates(0, 0, 1, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 170:
                    logDebug(1, "setupHudState::ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360438);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 171:
                    logDebug(1, "setupHudState::ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360177);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 172:
                // Codes 172 and 173 produce the same labels and layout.
                case 173:
                    logDebug(1, "setupHudState::ST_TUTORIAL_CONTINENT_DISTRIBUTION");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360277);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 174:
                    logDebug(1, "setupHudState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360183);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 175:
                    logDebug(1, "setupHudState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360182);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 176:
                    logDebug(1, "setupHudState::ST_TUTORIAL_BATTLE_SKIP_BUTTON");
                    HudPanel.pendingTopLabel = readString(570360209);
                    // The bottom label is a template string passed to replaceAll with the token
                    // "%1s" and a second string, chosen by compactLabels. For example, with
                    // compactLabels true the second string comes from id 570360084.
                    String defaultSkipString = readString(570360198);
                    if (compactLabels) {
                        defaultSkipString = replaceAll(defaultSkipString, "%1s", readString(570360084));
                    } else {
                        defaultSkipString = replaceAll(defaultSkipString, "%1s", readString(570360123));
                    }
                    HudPanel.pendingBottomLabel = defaultSkipString;
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 177:
                    logDebug(1, "setupHudState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360358);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 178:
                    logDebug(1, "setupHudState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1");
                    setSoftKeys(0xc0);
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360349);
                    HudPanel.setMode(0x0, 0x6);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 179:
                    logDebug(1, "setupHudState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360151);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 180:
                    logDebug(1, "setupHudState::ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360252);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 181:
                    logDebug(1, "setupHudState::ST_TUTORIAL_OCCUPY_TERRITORY_AUTO");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360323);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 182:
                    logDebug(1, "setupHudState::ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED");
                    HudPanel.pendingTopLabel = readString(570360209);
                    // Builds its label the same way as 176, from a different template id, with the
                    // same compactLabels choice of replacement string.
                    String defaultOkString = readString(570360425);
                    if (compactLabels) {
                        defaultOkString = replaceAll(defaultOkString, "%1s", readString(570360084));
                    } else {
                        defaultOkString = replaceAll(defaultOkString, "%1s", readString(570360123));
                    }
                    HudPanel.pendingBottomLabel = defaultOkString;
                    setSoftKeys(0xc0);
                    HudPanel.setMode(0x0, 0x6);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 183:
                    logDebug(1, "setupHudState::ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360371);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 184:
                    logDebug(1, "setupHudState::ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360086);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 185:
                    logDebug(1, "setupHudState::ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360443);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 186:
                    logDebug(1, "setupHudState::ST_TUTORIAL_ROUND_FINISH");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360173);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 187:
                    logDebug(1, "newState::ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED");
                    // State 187 writes no labels and uses panel mode (0, 0). It still applies the
                    // tutorial input state and target rect.
                    HudPanel.setMode(0x0, 0x0);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 188:
                    logDebug(1, "newState::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360144);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 189:
                    logDebug(1, "newState::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360154);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 190:
                    logDebug(1, "newState::ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360136);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 191:
                    logDebug(1, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360446);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 192:
                    logDebug(1, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_OBLIGATORY");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360357);
                    HudPanel.setMode(0x0, 0x6);
                    setSoftKeys(0xc0);
                    HudPanel.setSlotStates(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Codes 193 and 194 only call HudPanel.setLayoutMode(0). Input state, slots,
                // labels and hudCounter are left as they were.
                case 193:
                    HudPanel.setLayoutMode(0);
                    break;
                case 194:
                    HudPanel.setLayoutMode(0);
                    break;
                case 195:
                    logDebug(1, "setupHudState::ST_SAVE_GAME");
                    // State 195 gets exactly the same settings as 101.
                    setSoftKeys(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 196:
                    logDebug(1, "setupHudState::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                    setSoftKeys(0x18);
                    // Uses the same input, mode (1, 7) and slot states (2, 0, 0, 2) as the AI turn
                    // summary 138, with a different top label id.
                    HudPanel.pendingTopLabel = readString(570360118);
                    HudPanel.pendingBottomLabel = readString(570360170);
                    HudPanel.setMode(1, 7);
                    HudPanel.setSlotStates(0x2, 0x0, 0x0, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 198:
                    logDebug(1, "setupHudState::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                    HudPanel.pendingTopLabel = readString(570360190);
                    HudPanel.pendingBottomLabel = readString(570360382);
                    HudPanel.setMode(0x6, 2);
                    // Input state 0x18 with all four slots 0x2, the same as 163.
                    setSoftKeys(0x18);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360351);
                    HudPanel.hudCounter = 0;
                    break;
                case 199:
                case 200:
                    // Codes 199 and 200 are the only states that use input 0x10 alone. The first
                    // slot state is 0x0 here, while the fourth stays 0x2.
                    setSoftKeys(0x10);
                    HudPanel.pendingTopLabel = readString(570360244);
                    HudPanel.pendingBottomLabel = readString(570360361);
                    HudPanel.setMode(1, 7);
                    HudPanel.setSlotStates(0x0, 0x0, 0x0, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
            }
        }
    }
    // ---- from GameEngine.4.java ----
/**
 * Holds the game's shared turn state in static fields and reacts when a screen-state animation
 * finishes. setupStateAfterAnimationDone takes the finished state's code and writes a log line for
 * it. For some codes it also plays a sound, resets the tick counter, prepares OptionMenu, or moves
 * the territory units picked by sourceIndex and targetIndex. Those indices, currentPlayer and
 * actionCode are only read here, so they must already be set before a code that uses them arrives.
 * isTerritorySelectable combines a GameState flag with selectedSlot, and swapTerritoryPositions is
 * the private helper run for the AI battle-result code.
 */


    /**
     * Gates the sound effects: every playSoundEffect call in the animation handler is skipped
     * while this is false, except the dice-roll sound.
     */

    public static int focusedSlot;
    /**
     * Read only by the warning-feedback code 103 to choose which sound to play, so it must be set
     * before that animation ends.
     */

    /**
     * Either -1, meaning no slot is selected, or an index into GameState's weights array;
     * isTerritorySelectable relies on that range.
     */

    /**
     * Starts false on class load.
     */
    public static boolean loadGameRequested = false;
    /**
     * Its units array is indexed by sourceIndex and targetIndex in the battle, move and AI
     * battle-result branches.
     */

    /**
     * Index of the acting territory in territories.units; it must be a valid index whenever codes
     * 108, 110, 121 or 131 arrive.
     */
    public static int sourceIndex;
    /**
     * Index of the defending territory; read by the dice-roll code 110 and by
     * swapTerritoryPositions.
     */

    /**
     * Passed along with the source unit when the battle or move destination step is prepared.
     */

    /**
     * Reset to 0 by every tutorial code and by the save-game code, so each of those states counts
     * from the moment its animation ends.
     */


    /**
     * Returns true only in a hot-seat game (GameState's dirty flag) when the selected slot, if any,
     * has a weight of exactly 1; with no selection (-1) only the flag matters.
     */
    public static boolean isTerritorySelectable() {
        // The -1 test comes first, so short-circuiting keeps weights from ever being indexed with
        // -1; any other value of selectedSlot must be a valid index into weights.
        return GameState.getInstance().dirty && (selectedSlot == -1 ||
                GameState.getInstance().weights[selectedSlot] == 1);
    }

    /**
     * Dispatches on the code of the state whose animation just finished. Most branches only log
     * the state's name, and a few also change shared state. Codes with no case, such as 153 to
     * 159, 162 and 192 to 194, fall to the default branch and do nothing.
     */
    public static void setupStateAfterAnimationDone(int animCode) {

        switch (animCode) {
            case 100:
                logDebug(0, "setupStateAfterAnimationDone::ST_LOADING");
                break;

            case 101:
                logDebug(0, "setupStateAfterAnimationDone::ST_TURN_FEEDBACK");
                break;

            case 102:
                logDebug(0, "setupStateAfterAnimationDone::ST_PHASE_FEEDBACK");

                // The phase-feedback sound plays only when active is set.
                if (active)
                    playSoundEffect(184549640, false);
                break;

            case 103:
                logDebug(0, "setupStateAfterAnimationDone::ST_WARNING_FEEDBACK");

                // Chooses the warning sound from actionCode: -6 plays its own effect, while -17
                // through -7 and every other value play one shared effect, each only when active
                // is set.
                switch (actionCode) {
                    case -17:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -16:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -15:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -14:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -13:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -12:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -11:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -10:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -9:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -8:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -7:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    // The only warning code whose sound differs from the default branch.
                    case -6:
                        if (active)
                            playSoundEffect(184549760, false);
                        break;

                    default:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;
                }
                break;

            // Codes 104 and 197 share this branch and log the same alert-feedback name.
            case 104:
            case 197:
                logDebug(0, "setupStateAfterAnimationDone::ST_ALERT_FEEDBACK");
                break;

            case 105:
                logDebug(0, "setupStateAfterAnimationDone::ST_ARMIES_RECEIVED_ARMY_SUMMARY");
                break;

            case 106:
                logDebug(0, "setupStateAfterAnimationDone::ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY");
                break;

            case 107:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_SELECT_SOURCE");

                // Entering battle source selection sets paused to true; nothing in the shown code
                // clears it.
                paused = true;
                break;

            case 108:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_SELECT_DEST");

                // Prepares the destination step from the chosen source territory for
                // currentPlayer, starts action 0 on that index, then switches the source unit to
                // state 3; sourceIndex must already point at the attacking territory.
                applyChildMask(territories.units[sourceIndex], currentPlayer);
                startAction(0, sourceIndex);
                territories.units[sourceIndex].switchState(3);
                break;

            case 109:
                logDebug(0, "setupStateAfterAnimationDone::ST_CONFIRM_BATTLE");
                break;

            case 110:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_DICE_ROLL");

                // The attacker keeps one army behind, so it rolls health minus one dice, capped at
                // 3. For example, health 5 gives min(4, 3) = 3, health 2 gives 1, and health 1
                // gives 0.
                int attacker_dice = Math.min(territories.units[sourceIndex].health - 1, 3);
                // The defender may roll one die per army with no reserve, capped at 3. For
                // example, health 2 gives 2 and health 7 gives 3.
                int enemy_dice = Math.min(territories.units[targetIndex].health, 3);
                // Clears the previous roll before the new counts are dealt, so earlier dice do not
                // carry into this battle.
                reset();
                deal(attacker_dice, enemy_dice);
                // Unlike the other sounds in this method, the dice sound is not gated by active.
                playSoundEffect(184549823, false);
                break;

            case 111:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_RESULT");
                break;

            case 112:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_RESULT_VISUAL");
                break;

            case 113:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_TRY_AGAIN");
                break;

            case 114:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_OCCUPATION_SELECT_NUM");

                // The occupation-count sound plays only when active is set.
                if (active) {
                    playSoundEffect(184549651, false);
                }
                break;

            case 115:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                break;

            case 116:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                break;

            case 117:
                logDebug(0, "setupStateAfterAnimationDone::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                break;

            case 118:
                logDebug(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY");
                break;

            case 119:
                logDebug(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_CONFIRM");
                break;

            case 120:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_SELECT_SOURCE");

                // Move-units source selection also sets paused, matching the battle
                // source-selection code 107.
                paused = true;
                break;

            case 121:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_SELECT_DEST");

                // Mirrors the battle destination branch but uses setAnteriors and action 1, so a
                // move and an attack are started as different actions on the same source index.
                applyChildMaskInverse(territories.units[sourceIndex], currentPlayer);
                startAction(1, sourceIndex);
                territories.units[sourceIndex].switchState(3);
                break;

            case 122:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_CONFIRMATION");
                break;

            case 123:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_ARMY_REMOVE_SOURCE");
                break;

            case 124:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_ARMY_ADD_DEST");
                break;

            case 125:
                logDebug(0, "setupStateAfterAnimationDone::ST_RECEIVED_CARD");

                // The card-received sound plays only when active is set.
                if (active) {
                    playSoundEffect(184549878, false);
                }
                break;

            case 126:
                logDebug(0, "setupStateAfterAnimationDone::ST_EXCHANGE_CARD");
                break;

            case 127:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_EXCHANGE_CARD");
                // Makes the HUD panel visible once the AI card-exchange animation is done.
                HudPanel.showBars = true;
                break;

            case 128:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_DISTRIBUTE_UNITS");
                break;

            case 129:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_SELECT_SOURCE");
                break;

            case 130:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_SELECT_DEST");
                break;

            case 131:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_RESULT");

                // Sends the attacker and defender units toward new positions using both
                // sourceIndex and targetIndex, so both must be valid here.
                swapTerritoryPositions();
                break;

            case 132:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_RESULT_VISUAL");
                break;

            case 133:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                break;

            case 134:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                break;

            case 135:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                break;

            case 136:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_MOVE_UNITS_SELECT_SOURCE");
                break;

            case 137:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_RECEIVED_CARD");
                break;

            case 138:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_TURN_SUMMARY");
                break;

            case 139:
                logDebug(0, "setupStateAfterAnimationDone::ST_IN_GAME_HELP");
                break;

            case 140:
                logDebug(0, "setupStateAfterAnimationDone::ST_SHOW_OBJECTIVE");
                break;

            case 141:
                logDebug(0, "setupStateAfterAnimationDone::ST_STATUS_MAP");
                break;

            case 142:
                logDebug(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT");
                break;

            case 143:
                logDebug(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM");
                break;

            case 144:
                logDebug(0, "setupStateAfterAnimationDone::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                break;

            case 145:
                logDebug(0, "setupStateAfterAnimationDone::ST_PLAYER_UNDER_ATTACK_FEEDBACK");
                break;

            case 146:
                logDebug(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                break;

            // Codes 147 and 150 share one branch and log the same name.
            case 147:
            case 150:
                logDebug(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT");
                break;

            case 148:
                logDebug(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                break;

            case 149:
                logDebug(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                break;

            case 151:
                logDebug(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                break;

            case 152:
                logDebug(0, "setupStateAfterAnimationDone::ST_FIRST_CAMPAIGN");
                break;

            case 160:
                logDebug(0, "setupStateAfterAnimationDone::ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY");
                break;

            case 161:
                // Code 161 writes no log line; it only plays its sound, and only when active is
                // set.
                if (active) {
                    playSoundEffect(184549897, false);
                }
                break;

            case 163:
                logDebug(0, "setupStateAfterAnimationDone::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                break;

            case 164:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_WELCOME");
                // Each tutorial step restarts elapsedTicks at 0 so the step's own timing starts
                // fresh.
                elapsedTicks = 0;
                break;

            case 165:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS");
                // Calls OptionMenu.init with the popup code this step refers to and then hide at
                // once. Steps 168, 177 to 179, 183 to 185 and 189 to 191 use the same pair with
                // their own codes.
                OptionMenu.init((byte) -10);
                OptionMenu.hide();
                elapsedTicks = 0;
                // Only this tutorial step sets isFeedbackShown, in addition to preparing menu code
                // -10.
                isFeedbackShown = true;
                break;

            case 166:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_HOW_SELECT_A_BASE");
                elapsedTicks = 0;
                break;

            case 167:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_NEXT_BASE_BUTTON");
                elapsedTicks = 0;
                break;

            case 168:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_PLACE_FOCUS");
                OptionMenu.init((byte) -2);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 169:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN");
                elapsedTicks = 0;
                break;

            case 170:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES");
                elapsedTicks = 0;
                break;

            case 171:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT");
                elapsedTicks = 0;
                break;

            case 172:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONTINENT_DISTRIBUTION");
                elapsedTicks = 0;
                break;

            case 173:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_FIRST_ROUND_CONTINENT_DISTRIBUTION");
                elapsedTicks = 0;
                break;

            case 174:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1");
                elapsedTicks = 0;
                break;

            case 175:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2");
                elapsedTicks = 0;
                break;

            case 176:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_BATTLE_SKIP_BUTTON");
                elapsedTicks = 0;
                break;

            case 177:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS");
                // The three confirm-battle tutorial steps, 177 to 179, all use menu code -4.
                OptionMenu.init((byte) -4);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 178:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1");
                OptionMenu.init((byte) -4);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 179:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2");
                OptionMenu.init((byte) -4);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 180:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS");
                elapsedTicks = 0;
                break;

            case 181:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_OCCUPY_TERRITORY_AUTO");
                elapsedTicks = 0;
                break;

            case 182:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED");
                elapsedTicks = 0;
                break;

            case 183:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS");
                OptionMenu.init((byte) -6);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 184:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED");
                // Card-received steps 184 and 185 share menu code -7; the card-exchange steps 189
                // to 191 later share -9.
                OptionMenu.init((byte) -7);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 185:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE");
                OptionMenu.init((byte) -7);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 186:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ROUND_FINISH");
                elapsedTicks = 0;
                break;

            case 187:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED");
                elapsedTicks = 0;
                break;

            case 188:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                elapsedTicks = 0;
                break;

            case 189:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_SHOW_DISABLED");
                OptionMenu.init((byte) -9);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 190:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE");
                OptionMenu.init((byte) -9);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 191:
                logDebug(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS");
                OptionMenu.init((byte) -9);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 195:
                logDebug(0, "setupStateAfterAnimationDone::ST_SAVE_GAME");

                // The save-game state resets elapsedTicks as the tutorial steps do.
                elapsedTicks = 0;
                break;

            case 196:
                logDebug(0, "setupStateAfterAnimationDone::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                break;

            case 198:
                logDebug(0, "setupStateAfterAnimationDone::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                break;

            case 199:
                logDebug(0, "setupStateAfterAnimationDone::ST_GAME_END_SUMMARY");
                break;

            case 200:
                logDebug(0, "setupStateAfterAnimationDone::ST_GAME_OVER_SUMMARY");
                break;

            // Unknown or unlisted codes are ignored without logging.
            default:
                break;
        }
    }

    // Moves the source and target banners toward each other's position
    private static void swapTerritoryPositions() {
        // Both origins are read before either unit is changed, so the second setState call gets
        // the first unit's original position and not an updated one.
        int sourceX = territories.units[sourceIndex].originX,
                sourceY = territories.units[sourceIndex].originY;
        int targetX = territories.units[targetIndex].originX,
                targetY = territories.units[targetIndex].originY;

        // When the selection is shown, each unit is sent to the other's origin. For example, with
        // source at (50, 80) and target at (120, 60), the source goes to (120, 60) and the target
        // to (50, 80).
        if (!isSelectionVisible()) {
            // With the selection hidden, the two unit targets are rebuilt from offsets of 10. With
            // the same numbers, sourceX becomes 120 - 10 = 110 and is handed to the target unit,
            // which ends at (110, 60).
            sourceX = territories.units[targetIndex].originX - 10;
            sourceY = territories.units[targetIndex].originY;

            // This one is handed to the source unit: 50 + 10 = 60, so the source unit ends at (60,
            // 80), 10 to the right of its own origin.
            targetX = territories.units[sourceIndex].originX + 10;
            targetY = territories.units[sourceIndex].originY;
        }

        // Both units enter state 7 with the swapped coordinates. The source gets the target's
        // position (or its own origin shifted right) and the target gets the source's position (or
        // its own origin shifted left).
        territories.units[sourceIndex].setState(7, targetX, targetY);
        territories.units[targetIndex].setState(7, sourceX, sourceY);
    }
    // ---- from GameEngine.5.java ----
/**
 * Runs the game's per-tick state machine over shared static fields. advanceState switches on
 * screenId, reads pointer input, pending-key flags and option-menu results, updates territory
 * armies and the GameState singleton, and returns the number of the state to enter next, or 0 when
 * nothing in the tick picks one. Loading, intro, modal and objective states return early. Every
 * other state falls through to a common tail that advances the map, HUD, menu and territory
 * animations and then applies HUD-button overrides. Source and target territory indices and the
 * chosen army count stay in static fields between ticks, so select, confirm and apply states must
 * run in order.
 */

    /**
     * Set true when a feedback or confirm state hands control on. The tail clears it for a fixed
     * set of feedback states when no HUD button is dispatched.
     */

    /**
     * State restored when a transition finishes and returned when the flagsArray[0] modal is
     * dismissed. It also stands in for state 117 when the status map records where to return.
     */

    /**
     * Return target for the feedback and warning states. Selection states set it to themselves
     * before routing a rejected pick to 103. Consumers reset it to -1 after reading it, except on
     * the actionCode -18 path, which keeps it for state 104.
     */

    /**
     * Text id set just before a return to state 102.
     */

    /**
     * State that 193 and 194 return once HudPanel stops loading, as in 160 setting it to 166
     * before entering 193.
     */
    public static int loadingReturnState;
    /**
     * Target of waiting state 195. Alert state 104 sets it to 101 when actionCode is -5.
     */

    /**
     * Holds either a nonzero check result from ArmyCalculator for the warning state, or one of -1,
     * -3, -4, -5 and -18, which alert states 104 and 197 use to choose where to go.
     */

    /**
     * Set only when dismissing the flagsArray[0] modal returns state 18.
     */

    /**
     * While true, a HUD button is never dispatched and the tail's input-reset branch runs instead.
     */

    /**
     * Index 0 marks a blocking modal that holds up the whole tick. Index 1 asks for one tick of
     * cleanup after it is dismissed. It must hold at least two entries before advanceState runs.
     */

    public static int stepIndex;
    public static boolean closeDestination;
    /**
     * Index of the player who has won. It is set before every route to 153 and to most routes to
     * 154.
     */

    public static int selectedPlayer;
    /**
     * When true, the AI path skips confirmation state 145 and elimination notice 159.
     */
    public static boolean quickAi;
    /**
     * State recorded when the status map 141 opens, and returned when a radar tap or flag 2097152
     * closes it.
     */

    /**
     * State 144 is two-phase: distributing armies sets this flag, and later ticks add elapsedTime
     * to aiDelayTimer until it passes 2000.
     */
    public static boolean aiDelayActive;
    public static int aiDelayTimer;
    /**
     * States 157 and 155 move this toward animLimit and clamp it there. Every state except 145
     * that reaches the switch pins it to animLimit.
     */

    public static int[] playerOrder;
    /**
     * Set true whenever a confirm state accepts an option-menu choice.
     */

    /**
     * Result of canTransfer when a conquest in state 162 eliminates a player.
     */

    /**
     * Index into GameState weights and count for the objective screen, state 140.
     * objectiveRevealed tells whether the entry at this index has been shown yet.
     */

    public static boolean objectiveRevealed;
    /**
     * Both start at Integer.MIN_VALUE. The engine later writes a territory position here, or a map
     * point converted from a radar tap.
     */

    public static boolean redrawMap;
    /**
     * units is indexed by the territory index that mapView.territoryAt returns. It is -1 when no
     * territory is hit, and every selection state checks for that.
     */

    /**
     * Source and target indices persist across the select, confirm and apply states. Move-source
     * deselection sets the source back to -1.
     */
    public static int summaryIndex;
    /**
     * Army count chosen in an occupation or move menu. One state subtracts it from the source, and
     * the next state adds it to the target.
     */

    /**
     * wheelUnits and colCounter are added to pointerX and pointerY to turn screen taps into map
     * coordinates for territoryAt.
     */

    /**
     * When nonzero, the AI continuing its attacks from state 135 focuses the camera on the
     * captured territory.
     */

    /**
     * Added to in state 111, which exits once the sum is non-negative, so its starting value sets
     * the wait.
     */

    /**
     * Added to by every timed state and compared against that state's threshold. This method never
     * resets it.
     */

    /**
     * Radar scroll offsets, added to the tap position before it is converted to map coordinates.
     */
    public static int radarOffsetX;
    public static int radarOffsetY;
    public static int menuOffsetX;
    public static int menuOffsetY;
    public static final String[] CARD_SYMBOLS = {"CIRCLE", "TRIANGLE", "SQUARE", "JOKER"};
    public static final int LAYOUT_COUNT = ((GameEngine) null).resolveTargetState.length;
    public static final boolean[] optionFlags = new boolean[3];
    /**
     * Used to place the cheat button strip 60 to 110 pixels above the bottom of the screen.
     */

    public static int menuPage = 0;
    public static int menuItemCount;
    /**
     * Also used here as the step counter of the status map key sequence, with values 0, 1 and 2.
     */

    /**
     * Cleared only by warning state 103 and by the tail's input-reset branch, so a press can reach
     * more than one state check in the same tick.
     */
    public static boolean pointerPressed;
    public static boolean keyPressed;
    public static boolean dragEnabled;
    /**
     * Loading progress. runInitStep takes the old value and returns the new one.
     */
    public static int percentDone;

    /**
     * Runs one tick of the game state machine and returns the requested next state.
     */
    public static int advanceState(int elapsedTime) {
        // 0 is what the method returns when no branch picks a next state.
        int newState = 0;

        // Loading runs alone and skips all per-frame updates. For example, if runInitStep moves
        // 60 to 100, the method returns currentPlayer3; at 99 it returns 0.
        if (screenId == 100) {
            percentDone = runInitStep(percentDone);
            if (percentDone >= 100) {
                animating2 = true;
                newState = currentPlayer3;
            }
            return newState;
        }

        // Grows by 2 per tick whatever elapsedTime is. With animLimit 10 and a start at 0 it
        // clamps and returns 158 on the fifth tick.
        if (screenId == 157) {
            delayCounter += 2;
            if (delayCounter >= animLimit) {
                delayCounter = animLimit;
                newState = 158;
            }
            return newState;
        }

        // The intro waits for more than 15000 accumulated elapsedTime, the 32784 key mask or a
        // tap. Leaving it stops sound, deletes save slot 1, sets introSkip and resets before
        // returning 18.
        if (screenId == 158) {
            elapsedTicks += elapsedTime;
            if (elapsedTicks > 15000 || hasPendingFlag(32784) || pointerPressed) {
                stopSound();
                deleteSave(1);
                newState = 18;
                introSkip = true;
                reset2();
            }
            return newState;
        }

        // Keeps the counter at its limit outside state 145, so the clamped value is what later
        // states see.
        if (screenId != 145) {
            delayCounter = animLimit;
        }

        // Runs before the switch, so this tick's switch already handles defaultState rather than
        // the state that was animating.
        if (isTransitionDone()) {
            screenId = defaultState;
            setupStateAfterAnimationDone(screenId);
        }

        int checkResult = 0;
        int firstIndex = -1;
        int secondIndex = -1;

        // While the modal is up, the tick stops here and returns 0. Flag 16 or a tap returns
        // defaultState and arms flagsArray[1], so the next tick runs the cleanup.
        if (flagsArray[0]) {
            if (hasFlag(16) || pointerPressed) {
                newState = defaultState;
                if (newState == 18) {
                    gameOverFlag = true;
                }
                flagsArray[0] = false;
                flagsArray[1] = true;
            }
            return newState;
        }

        // Cleanup tick: clears animating and both modal flags, then carries on with normal
        // processing in the same call.
        if (flagsArray[1]) {
            animating = false;
            flagsArray[1] = false;
            flagsArray[0] = false;
        }
        // An active option menu takes the input first. Otherwise flag 16 or 4194304 confirms. In
        // dirty mode the first confirm only reveals the entry, and later confirms move
        // objectiveIndex on. Example with count 3 and weights {5,0,4}: revealed 0, confirm goes to
        // 1 with weight 0, back to 140 unrevealed. Confirm reveals 1, then confirm goes to 2 with
        // weight 4, returning 152.
        if (screenId == 140) {
            logDebug(3, "tick::ST_SHOW_OBJECTIVE");
            if (OptionMenu.isActive()) {
                OptionMenu.updateInput(elapsedTime);
                if (OptionMenu.hasResult()) {
                    OptionMenu.deactivate();
                }
            } else if (hasFlag(16) || hasPendingFlag(4194304)) {
                if (GameState.getInstance().dirty) {
                    resetInput(-1);
                    if (!objectiveRevealed) {
                        objectiveRevealed = true;
                    } else {
                        objectiveIndex++;
                        if (objectiveIndex >= GameState.getInstance().count) {
                            newState = 152;
                        } else if (GameState.getInstance().weights[objectiveIndex] == 0) {
                            objectiveRevealed = false;
                            newState = 140;
                        } else {
                            newState = 152;
                        }
                    }
                } else {
                    newState = 152;
                }
            }
            return newState;
        }
        // Only -2 runs the state switch; any other value flashes that HUD slot instead. In the
        // tail, -2 is nonzero and matches no action, so the switch's choice survives; 0, or any
        // button while paused, discards it in favour of 23.
        int button = HudPanel.findPressedSlot();

        // The status map always runs its switch case, whatever the HUD reports.
        if (screenId == 141) {
            button = -2;
        }

        if (button == -2) {
            switch (screenId) {
                // In dirty mode the state waits only for an option-menu result. Otherwise it waits
                // for 2500 elapsedTime or a skip input. Either way, a pending flag for the current
                // player, together with isHumanPlayer, goes to alert 104 with actionCode -18
                // and leaves queuedState for 104 to return later.
                case 101: {
                    logDebug(3, "tick::ST_TURN_FEEDBACK");
                    if (GameState.getInstance().dirty) {
                        if (OptionMenu.hasResult()) {
                            int nextState;
                            if (GameState.getInstance().pending[currentPlayer] && isHumanPlayer()) {
                                GameState.getInstance().pending[currentPlayer] = false;
                                actionCode = -18;
                                nextState = 104;
                            } else {
                                nextState = queuedState;
                                queuedState = -1;
                            }
                            active = true;
                            return nextState;
                        }
                        break;
                    }

                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 2500 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    int nextState;
                    if (GameState.getInstance().pending[currentPlayer] && isHumanPlayer()) {
                        GameState.getInstance().pending[currentPlayer] = false;
                        actionCode = -18;
                        nextState = 104;
                    } else {
                        nextState = queuedState;
                        queuedState = -1;
                    }
                    active = true;
                    return nextState;
                }
                // Waits for 2000 elapsedTime or a skip, closes the option menu and returns the
                // queued state, clearing the queue.
                case 102: {
                    logDebug(3, "tick::ST_PHASE_FEEDBACK");
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 2000 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    active = true;
                    OptionMenu.deactivate();
                    int nextState = queuedState;
                    queuedState = -1;
                    return nextState;
                }
                // Only layout type 3 leaves this state here. It closes the bottom bar when
                // shouldCloseBar allows. Once the bar is open and 10000 elapsedTime or a skip has
                // come, it clears input and switches screenId straight to queuedState, returning
                // 0 in that tick.
                case 103:
                    logDebug(3, "tick::ST_WARNING_FEEDBACK");
                    elapsedTicks += elapsedTime;
                    if (HudPanel.layoutType == 3 && shouldCloseBar(HudPanel.slideTop)) {
                        closeBottomBar();
                    }
                    if (HudPanel.layoutType == 3 && isMoverDone(HudPanel.slideTop)
                            && (elapsedTicks > 10000 || hasPendingFlag(32784) || pointerPressed)) {
                        dragEnabled = false;
                        keyPressed = false;
                        pointerPressed = false;
                        resetInput(-1);
                        active = true;
                        pointerPressed = false;
                        setHudState(queuedState);
                        setupStateAfterAnimationDone(queuedState);
                        screenId = queuedState;
                        queuedState = -1;
                    }
                    break;
                // Times out after 30000 elapsedTime or on flag 16 or a tap, then routes on
                // actionCode. -3 shows an alert and queues 120 via 102. -1 and -4 clear the queue
                // and advance the player. -5 goes through 195 to 101. -18 returns the kept
                // queuedState. Any other code stays here.
                case 104:
                case 197:
                    logDebug(3, "tick::ST_ALERT_FEEDBACK");
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 30000 && !hasFlag(16) && !pointerPressed) {
                        break;
                    }
                    if (actionCode == -3) {
                        alertTextId = 570360324;
                        queuedState = 120;
                        return 102;
                    }
                    if (actionCode != -4 && actionCode != -1) {
                        if (actionCode == -5) {
                            alternateState = 101;
                            return 195;
                        }
                        if (actionCode == -18) {
                            int nextState = queuedState;
                            queuedState = -1;
                            return nextState;
                        }
                        break;
                    }
                    queuedState = -1;
                    return nextTurnState();
                // Choice 1 picks the bonus summary 106 only if an exchange set bonusReceived and
                // at least one card territory is owned. Otherwise it picks 146 when hasAnyUnlock
                // is true, else 118. ComboTracker updates only while the choice is pending.
                case 105:
                    logDebug(3, "tick::ST_ARMIES_RECEIVED_ARMY_SUMMARY");
                    if (OptionMenu.hasResult() && OptionMenu.selected == 1) {
                        int nextState;
                        if (GameState.getInstance().done && GameState.getInstance().buffer.length > 0) {
                            nextState = 106;
                        } else if (hasAnyUnlock()) {
                            nextState = 146;
                        } else {
                            nextState = 118;
                        }
                        return nextState;
                    }
                    ComboTracker.update();
                    break;
                // Waits for 5000 elapsedTime, or either of two flag masks, or a tap, then goes on
                // like 105 does when it has no bonus.
                case 106: {
                    logDebug(3, "tick::ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY");
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 5000 && !hasPendingFlag(20971520) && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    int nextState;
                    if (hasAnyUnlock()) {
                        nextState = 146;
                    } else {
                        nextState = 118;
                    }
                    return nextState;
                }
                // A tap counts only if no popup took it through handleInput and it lands inside
                // HudPanel.layoutRects. A valid source moves on to target selection 108. A nonzero
                // check is stored in actionCode and shown through warning 103, which returns here.
                case 107: {
                    logDebug(3, "tick::ST_BATTLE_SELECT_SOURCE");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.findTile(territories, pointerX + wheelUnits, pointerY + colCounter);
                        if (territory != -1) {
                            int check = UnitGroup.validateSplit(territories.units[territory], currentPlayer);
                            if (check == 0) {
                                sourceIndex = territory;
                                return 108;
                            }
                            actionCode = check;
                            queuedState = 107;
                            return 103;
                        }
                    }
                    break;
                }
                // Check results: 0 stores the target and goes to confirm 109. 2 drops back to
                // source selection. 1 makes the tapped territory the new source and stays here.
                // Anything else is a warning that returns to 108.
                case 108: {
                    logDebug(3, "tick::ST_BATTLE_SELECT_DEST");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.findTile(territories, pointerX + wheelUnits, pointerY + colCounter);
                        if (territory != -1) {
                            int check = UnitGroup.checkMerge(territories.units[sourceIndex], territories.units[territory], currentPlayer);
                            if (check == 0) {
                                targetIndex = territory;
                                return 109;
                            }
                            if (check == 2) {
                                return 107;
                            }
                            if (check == 1) {
                                sourceIndex = territory;
                                return 108;
                            }
                            actionCode = check;
                            queuedState = 108;
                            return 103;
                        }
                    }
                    break;
                }
                case 113:
                    logDebug(3, "tick::ST_BATTLE_TRY_AGAIN");
                    // falls through
                case 109:
                    // Option 2 cancels back to target selection; option 1 opens the bottom box and
                    // starts the dice roll 110. Any other result waits.
                    logDebug(3, "tick::ST_CONFIRM_BATTLE");
                    if (OptionMenu.hasResult()) {
                        if (OptionMenu.selected == 2) {
                            return 108;
                        }
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            return 110;
                        }
                    }
                    break;
                case 110:
                    logDebug(3, "tick::ST_BATTLE_DICE_ROLL");
                    if (checkWin()) {
                        return 111;
                    }
                    break;
                // The long cast widens elapsedTime before it is added.
                case 111:
                    logDebug(3, "tick::ST_BATTLE_RESULT");
                    battleTimer += (long) elapsedTime;
                    if (battleTimer >= 0L) {
                        return 112;
                    }
                    break;
                // Acts only when both territories have settled. A source left with one army
                // returns to source selection and records its position in pendingX and pendingY. A
                // target with armies left offers another try through 113. An emptied target is
                // taken away from its old owner's continent count before isAlive is asked, and an
                // owner with nothing left is recorded in cursor for later elimination.
                case 112:
                    logDebug(3, "tick::ST_BATTLE_RESULT_VISUAL");
                    if (territories.units[sourceIndex].canAct() && territories.units[targetIndex].canAct()) {
                        if (territories.units[sourceIndex].health == 1) {
                            int nextState = 107;
                            pendingX = territories.units[sourceIndex].originX;
                            pendingY = territories.units[sourceIndex].originY;
                            return nextState;
                        }
                        if (UnitGroup.checkMerge(territories.units[sourceIndex], territories.units[targetIndex], currentPlayer) == 0) {
                            if (territories.units[targetIndex].health > 0) {
                                return 113;
                            }
                            int prevOwner = territories.units[targetIndex].typeIndex;
                            GameState.getInstance().counts[prevOwner][territories.units[targetIndex].colorIndex]--;
                            if (!UnitGroup.isAvailable(prevOwner)) {
                                GameState.getInstance().cursor = prevOwner;
                            }
                            return 114;
                        }
                    }
                    break;
                // The chosen count is kept in bonusArmies for the two apply states that follow.
                case 114:
                    logDebug(3, "tick::ST_MOVE_OCCUPATION_SELECT_NUM");
                    if (OptionMenu.hasResult() && OptionMenu.selected == 1) {
                        bonusArmies = OptionMenu.chosen;
                        int nextState = 115;
                        active = true;
                        return nextState;
                    }
                    break;
                // Armies leave the source in one tick and reach the target in the next, so each
                // change can refresh and animate on its own.
                case 115:
                    logDebug(3, "tick::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    territories.units[sourceIndex].health -= bonusArmies;
                    territories.units[sourceIndex].refresh();
                    return 116;
                // The continent count goes to the attacker, read from the source before setOwner,
                // and 162 then waits for the target's animation.
                case 116: {
                    logDebug(3, "tick::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    int owner = territories.units[sourceIndex].typeIndex;
                    GameState.getInstance().counts[owner][territories.units[targetIndex].colorIndex]++;
                    territories.units[targetIndex].health += bonusArmies;
                    territories.units[targetIndex].refresh();
                    territories.units[targetIndex].reassignType(territories.units[sourceIndex].typeIndex);
                    return 162;
                }
                case 117:
                    logDebug(3, "TICK::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                    // Only the 4194304 flag can move on from this state, and only when
                    // isHumanPlayer is false.
                    if (!isHumanPlayer() && hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    break;
                // Four placement states share one handler. 147 and 150 check against
                // GameState.stance with checkContinentPlacement, and the others use
                // checkPlacement. Success goes to the paired confirm state: 118 to 119, 142 to
                // 143, 147 to 148, 150 to 151. A failure queues the same state and shows warning
                // 103.
                case 118:
                case 142:
                case 147:
                case 150: {
                    logDebug(3, "tick::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.findTile(territories, pointerX + wheelUnits, pointerY + colCounter);
                        if (territory != -1) {
                            int check;
                            if (screenId != 147 && screenId != 150) {
                                check = UnitGroup.validateUnit(territories.units[territory], currentPlayer);
                            } else {
                                check = UnitGroup.validateType(GameState.getInstance().stance, territories.units[territory], currentPlayer);
                            }
                            if (check == 0) {
                                sourceIndex = territory;
                                if (screenId == 142) {
                                    newState = 143;
                                } else if (screenId == 118) {
                                    newState = 119;
                                } else if (screenId == 147) {
                                    newState = 148;
                                } else if (screenId == 150) {
                                    newState = 151;
                                }
                                return newState;
                            }
                            actionCode = check;
                            if (screenId == 142) {
                                queuedState = 142;
                            } else if (screenId == 118) {
                                queuedState = 118;
                            } else if (screenId == 147) {
                                queuedState = 147;
                            } else if (screenId == 150) {
                                queuedState = 150;
                            }
                            return 103;
                        }
                    }
                    break;
                }
                case 119:
                case 143:
                case 148:
                case 151:
                    logDebug(3, "tick::ST_DISTRIBUTE_UNITS_CONFIRM");
                    if (OptionMenu.hasResult()) {
                        // Option 2 returns each confirm state to its paired selection state.
                        if (OptionMenu.selected == 2) {
                            if (screenId == 143) {
                                newState = 142;
                                break;
                            }
                            if (screenId == 119) {
                                newState = 118;
                                break;
                            }
                            if (screenId == 151) {
                                newState = 150;
                                break;
                            }
                            if (screenId == 148) {
                                newState = 147;
                                break;
                            }
                            if (screenId == 151) {
                                newState = 150;
                            }
                            break;
                        }
                        // The chosen armies are added and checked for a win before any per-state
                        // bookkeeping, so a placement that wins goes straight to 153.
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            territories.units[sourceIndex].health += OptionMenu.chosen;
                            territories.units[sourceIndex].refresh();
                            if (Rules.hasWon(currentPlayer)) {
                                selectedSlot = currentPlayer;
                                return 153;
                            }
                            // Continent placement takes from scores[stance]. When that reaches 0,
                            // it looks from stance up to index 5 for the next positive score.
                            // Example: scores {0,0,3,0,0,0} with stance 1 used up finds 2, sets
                            // stance to 2 and returns 146 to start again. If no score is left it
                            // returns 118.
                            if (screenId == 148) {
                                GameState.getInstance().scores[GameState.getInstance().stance] -= OptionMenu.chosen;
                                newState = 118;
                                if (GameState.getInstance().scores[GameState.getInstance().stance] <= 0) {
                                    for (int temp = GameState.getInstance().stance; temp < 6; temp++) {
                                        if (GameState.getInstance().scores[temp] > 0) {
                                            GameState.getInstance().stance = (byte) temp;
                                            newState = 146;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                newState = 147;
                                break;
                            }
                            // Same bookkeeping as 148, but it moves on to 149 when another
                            // continent score is left, else to 142.
                            if (screenId == 151) {
                                GameState.getInstance().scores[GameState.getInstance().stance] -= OptionMenu.chosen;
                                newState = 142;
                                if (GameState.getInstance().scores[GameState.getInstance().stance] <= 0) {
                                    for (int temp = GameState.getInstance().stance; temp < 6; temp++) {
                                        if (GameState.getInstance().scores[temp] > 0) {
                                            GameState.getInstance().stance = (byte) temp;
                                            newState = 149;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                newState = 150;
                                break;
                            }
                            // Ordinary placement uses up GameState.limit. While some is left, 119
                            // and 143 go back to their selection states.
                            GameState.getInstance().limit -= OptionMenu.chosen;
                            if (GameState.getInstance().limit <= 0) {
                                // In 143, placing the last army passes play to the next player
                                // modulo targets.length. Example with three targets: player 2
                                // wraps to 0, which ends the round with actionCode -5 through 197
                                // in dirty mode, else through 104.
                                if (screenId == 143) {
                                    currentPlayer = (currentPlayer + 1) % GameState.getInstance().targets.length;
                                    if (currentPlayer == 0) {
                                        if (GameState.getInstance().dirty) {
                                            actionCode = -5;
                                            newState = 197;
                                            break;
                                        }
                                        actionCode = -5;
                                        newState = 104;
                                        break;
                                    }
                                    // The next player's reinforcements are capped at 999, so 1200
                                    // becomes 999. The army summary 160 is shown, through feedback
                                    // 101 in dirty mode. When isHumanPlayer is false the next
                                    // turn goes to state 144 instead.
                                    if (isHumanPlayer()) {
                                        GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                                        if (GameState.getInstance().limit > 999) {
                                            GameState.getInstance().limit = 999;
                                        }
                                        if (GameState.getInstance().dirty) {
                                            queuedState = 160;
                                            newState = 101;
                                            break;
                                        }
                                        newState = 160;
                                        break;
                                    }
                                    newState = 144;
                                    break;
                                }
                                // State 119 with its limit used up shows an alert and queues
                                // attack-source selection 107 behind feedback 102.
                                alertTextId = 570360268;
                                queuedState = 107;
                                newState = 102;
                                break;
                            }
                            if (screenId == 119) {
                                newState = 118;
                                break;
                            }
                            if (screenId == 143) {
                                newState = 142;
                            }
                        }
                    }
                    break;
                // Same tap filtering as attack source selection. A valid move source goes to
                // target selection 121, and a failure shows a warning that returns here.
                case 120: {
                    logDebug(3, "tick::ST_MOVE_UNITS_SELECT_SOURCE");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.findTile(territories, pointerX + wheelUnits, pointerY + colCounter);
                        if (territory != -1) {
                            int check = UnitGroup.validateExtract(territories.units[territory], currentPlayer);
                            if (check == 0) {
                                sourceIndex = territory;
                                return 121;
                            }
                            actionCode = check;
                            queuedState = 120;
                            return 103;
                        }
                    }
                    break;
                }
                case 121: {
                    boolean popupWorked = handleInput(elapsedTime);
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.findTile(territories, pointerX + wheelUnits, pointerY + colCounter);
                        if (territory != -1) {
                            // Tapping the source again deselects it and returns to source
                            // selection.
                            if (sourceIndex == territory) {
                                sourceIndex = -1;
                                return 120;
                            }
                            // Check results: 0 stores the target, records movableArmies from the
                            // source as moveLimit and opens the count menu 122. 4 returns to
                            // source selection. 3 makes the tapped territory the new source.
                            // Anything else is a warning that returns to 121.
                            int check = UnitGroup.checkTransfer(territories.units[sourceIndex], territories.units[territory], currentPlayer);
                            if (check == 0) {
                                targetIndex = territory;
                                GameState.getInstance().moveLimit = UnitGroup.getFreeSlots(territories.units[sourceIndex]);
                                return 122;
                            }
                            if (check == 4) {
                                return 120;
                            }
                            if (check == 3) {
                                sourceIndex = territory;
                                return 121;
                            }
                            actionCode = check;
                            queuedState = 121;
                            return 103;
                        }
                    }
                    break;
                }
                case 122:
                    if (OptionMenu.hasResult()) {
                        if (OptionMenu.selected == 2) {
                            return 121;
                        }
                        // The target's incomingArmies grows by the chosen count before any armies
                        // move.
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            bonusArmies = OptionMenu.chosen;
                            territories.units[targetIndex].spare += bonusArmies;
                            return 123;
                        }
                    }
                    break;
                // Moving armies takes two ticks: 123 subtracts from the source, 124 adds to the
                // target. Play then returns to 120 for another move unless the move won.
                case 123:
                    territories.units[sourceIndex].health = territories.units[sourceIndex].health - bonusArmies;
                    territories.units[sourceIndex].refresh();
                    return 124;
                case 124: {
                    territories.units[targetIndex].health = territories.units[targetIndex].health + bonusArmies;
                    territories.units[targetIndex].refresh();
                    int nextState = 120;
                    if (Rules.hasWon(currentPlayer)) {
                        selectedSlot = currentPlayer;
                        nextState = 153;
                    }
                    return nextState;
                }
                case 125:
                    // Acts on option 0 without asking hasResult. Dirty mode shows the multiplayer
                    // turn summary 196; otherwise the turn ends at once.
                    if (OptionMenu.selected == 0) {
                        active = true;
                        if (GameState.getInstance().dirty) {
                            return 196;
                        }
                        return nextActivePlayer();
                    }
                    break;
                case 126:
                    if (OptionMenu.hasResult()) {
                        if (OptionMenu.selected == 2) {
                            return 105;
                        }
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            // exchangeCards returns an array whose element 0 is added to limit,
                            // which is then capped at 999. cardTerritory gives the territory of
                            // each of the three cards in the chosen combo.
                            int[] exchange = claimTriple(currentPlayer, OptionMenu.cardCombos[OptionMenu.chosen]);
                            int first = getSlotSize(OptionMenu.cardCombos[OptionMenu.chosen][0]);
                            int second = getSlotSize(OptionMenu.cardCombos[OptionMenu.chosen][1]);
                            int third = getSlotSize(OptionMenu.cardCombos[OptionMenu.chosen][2]);
                            GameState.getInstance().done = true;
                            // A first pass counts the owned card territories to size the array,
                            // and a second pass fills it in card order. Example: owning the first
                            // and third gives {first, third}. State 105 checks this length.
                            int ownedCount = 0;
                            if (UnitGroup.isMatchingKind(currentPlayer, first)) {
                                ownedCount++;
                            }
                            if (UnitGroup.isMatchingKind(currentPlayer, second)) {
                                ownedCount++;
                            }
                            if (UnitGroup.isMatchingKind(currentPlayer, third)) {
                                ownedCount++;
                            }
                            GameState.getInstance().buffer = new int[ownedCount];
                            int territoryId = 0;
                            int slot = 0;
                            for (int card = 0; card < 3; card++) {
                                if (card == 0) {
                                    territoryId = first;
                                } else if (card == 1) {
                                    territoryId = second;
                                } else if (card == 2) {
                                    territoryId = third;
                                }
                                if (UnitGroup.isMatchingKind(currentPlayer, territoryId)) {
                                    GameState.getInstance().buffer[slot] = territoryId;
                                    slot++;
                                }
                            }
                            GameState.getInstance().limit += exchange[0];
                            if (GameState.getInstance().limit > 999) {
                                GameState.getInstance().limit = 999;
                            }
                            return 105;
                        }
                    }
                    break;
                // Moves on to distribution in the next tick unless the 4194304 flag advances the
                // screen first.
                case 127:
                    logDebug(3, "TICK::ST_AI_EXCHANGE_CARD");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    return 128;
                case 128: {
                    logDebug(3, "TICK::ST_AI_DISTRIBUTE_UNITS");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // The AI places the whole limit at once, and the limit is then zeroed. A win
                    // goes to 153 in dirty mode, else 154.
                    Placement.applyToGroup(currentPlayer, GameState.getInstance().limit);
                    GameState.getInstance().limit = 0;
                    int nextState = 129;
                    if (Rules.hasWon(currentPlayer)) {
                        selectedSlot = currentPlayer;
                        if (GameState.getInstance().dirty) {
                            nextState = 153;
                        } else {
                            nextState = 154;
                        }
                    }
                    return nextState;
                }
                // AI attack pacing: 129 waits past 300 elapsedTime, 130 past 700 and 131 past
                // 2500, each compared with the shared elapsedTicks.
                case 129:
                    logDebug(3, "TICK::ST_AI_BATTLE_SELECT_SOURCE");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 300) {
                        return 130;
                    }
                    break;
                case 130:
                    logDebug(3, "TICK::ST_AI_BATTLE_RESULT");
                    // Unless quickAi is set, an attack on an owner whose weight is 0 stops at
                    // state 145 until option 1 is chosen.
                    if (!quickAi && GameState.getInstance().weights[territories.units[targetIndex].typeIndex] == 0) {
                        return 145;
                    }
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 700) {
                        return 131;
                    }
                    break;
                case 131:
                    logDebug(3, "TICK::ST_AI_BATTLE_RESULT");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 2500) {
                        return 132;
                    }
                    break;
                case 132:
                    logDebug(3, "TICK::ST_AI_BATTLE_RESULT_VISUAL");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // After both sides settle, a source with more than one army and an emptied
                    // target counts as a capture. It uses the same continent-count and elimination
                    // bookkeeping as the human path, then goes to 133. Any other outcome returns
                    // to 129 for the next attack.
                    if (territories.units[sourceIndex].canAct() && territories.units[targetIndex].canAct()) {
                        if (territories.units[sourceIndex].health != 1 && territories.units[targetIndex].health <= 0) {
                            int prevOwner = territories.units[targetIndex].typeIndex;
                            GameState.getInstance().counts[prevOwner][territories.units[targetIndex].colorIndex]--;
                            if (!UnitGroup.isAvailable(prevOwner)) {
                                GameState.getInstance().cursor = prevOwner;
                            }
                            return 133;
                        }
                        return 129;
                    }
                    break;
                case 133:
                    logDebug(3, "TICK::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // Occupation waits for HudPanel.isReady before any armies move.
                    if (HudPanel.isReady()) {
                        return 134;
                    }
                    break;
                case 134:
                    logDebug(3, "TICK::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // bonusArmies is subtracted here. This method does not set it on the AI path.
                    territories.units[sourceIndex].health -= bonusArmies;
                    territories.units[sourceIndex].refresh();
                    return 135;
                case 135:
                    logDebug(3, "TICK::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // Precedence after the target animation: a pending elimination comes first,
                    // then a win, then further attacks.
                    if (territories.units[targetIndex].isBuilt()) {
                        int nextState;
                        if (GameState.getInstance().cursor != -1) {
                            Rules.eliminatePlayer(GameState.getInstance().cursor, currentPlayer);
                            // quickAi handles the elimination at once through resolveTargetState;
                            // otherwise the notice state 159 runs first.
                            if (quickAi) {
                                nextState = resolveTargetState(newState);
                            } else {
                                nextState = 159;
                            }
                        } else if (Rules.hasWon(currentPlayer)) {
                            selectedSlot = currentPlayer;
                            if (GameState.getInstance().dirty) {
                                nextState = 153;
                            } else {
                                nextState = 154;
                            }
                        } else {
                            nextState = 129;
                            if (fadeStartTime != 0) {
                                startInstantScroll(territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                            }
                        }
                        return nextState;
                    }
                    break;
                case 136: {
                    logDebug(3, "TICK::ST_AI_MOVE_UNITS");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // AI move phase. A win goes to 153 in dirty mode or 154; otherwise the card
                    // state 137 follows.
                    Placement.stealPoints(currentPlayer);
                    int nextState;
                    if (Rules.hasWon(currentPlayer)) {
                        selectedSlot = currentPlayer;
                        if (GameState.getInstance().dirty) {
                            nextState = 153;
                        } else {
                            nextState = 154;
                        }
                    } else {
                        nextState = 137;
                    }
                    return nextState;
                }
                case 137:
                    logDebug(3, "TICK::ST_AI_RECEIVED_CARD");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    return nextTurnState();
                case 138:
                    logDebug(3, "tick::ST_AI_TURN_SUMMARY");
                    // Ends the turn only after the summary has stopped scrolling and a confirm
                    // flag is set.
                    if (!handleInput2(elapsedTime) && (hasPendingFlag(4194304) || hasFlag(16))) {
                        newState = nextActivePlayer();
                    }
                    break;
                case 141:
                    logDebug(3, "tick::ST_STATUS_MAP");
                    // A tap in the top-left 50 by 50 pixel square toggles debugGrid.
                    if (pointerPressed && pointerY > 0 && pointerY <= 50 && pointerX > 0 && pointerX <= 50) {
                        debugGrid = !debugGrid;
                    }
                    // key sequence that toggles the debug grid
                    if (hasPendingFlag(8192)) {
                        // Each matching key moves aiLevel one step, and the first key restarts the
                        // sequence at any step. Only the third step toggles debugGrid.
                        aiLevel = 1;
                    } else if (hasPendingFlag(4096) && aiLevel == 1) {
                        aiLevel = 2;
                    } else if (hasPendingFlag(2048) && aiLevel == 2) {
                        aiLevel = 0;
                        debugGrid = !debugGrid;
                    }
                    // Cheat strip: six buttons 40 pixels wide across a band from screenHeight
                    // minus 110 to screenHeight minus 60. With screenHeight 320 that band runs
                    // from just above y 210 to y 260. The key flags below give the same six
                    // actions in the same order.
                    if (cheatsEnabled && debugGrid) {
                        if (pointerPressed && pointerY > screenHeight - 60 - 50 && pointerY <= screenHeight - 60) {
                            if (pointerX > 0 && pointerX <= 40) {
                                selectedSlot = currentPlayer;
                                newState = 153;
                            } else if (pointerX > 40 && pointerX <= 80) {
                                newState = 154;
                            } else if (pointerX > 80 && pointerX <= 120) {
                                GameState.getInstance().cursor = 0;
                                newState = 159;
                            } else if (pointerX > 120 && pointerX <= 160) {
                                GameState.getInstance().delay = 0;
                                newState = 161;
                            } else if (pointerX > 160 && pointerX <= 200) {
                                setAutoPlay();
                            } else if (pointerX > 200 && pointerX <= 239) {
                                setManualPlay();
                            }
                        }
                        if (hasPendingFlag(524288)) {
                            selectedSlot = currentPlayer;
                            newState = 153;
                        } else if (hasPendingFlag(262144)) {
                            newState = 154;
                        } else if (hasPendingFlag(131072)) {
                            GameState.getInstance().cursor = 0;
                            newState = 159;
                        } else if (hasPendingFlag(65536)) {
                            GameState.getInstance().delay = 0;
                            newState = 161;
                        } else if (hasPendingFlag(32768)) {
                            setAutoPlay();
                        } else if (hasPendingFlag(16384)) {
                            setManualPlay();
                        }
                    }
                    // Taps and flags are ignored while updateAnimation reports a scroll or panel move.
                    if (!updateAnimation(elapsedTime)) {
                        if (pointerPressed) {
                            // The radar band starts 2 pixels below the ticker line. A tap inside it
                            // is offset by the radar scroll and scaled to the map's usable width
                            // and height, with topMargin added back. The map is centred there and
                            // the status map closes to actionIndex.
                            int radarTop = textRenderer.getLineHeight() + 2;
                            if (pointerY >= radarTop && pointerY <= radarTop + (getPanelHeight() - radarTop)) {
                                int radarX = alarm + pointerX;
                                int radarY = animTick + pointerY - radarTop;
                                pendingX = scaleX(radarX, mapView.width - mapView.rightMargin);
                                pendingY = mapView.topMargin + scaleY(radarY, mapView.height - mapView.topMargin - mapView.bottomMargin);
                                jumpTo(pendingX, pendingY);
                                return actionIndex;
                            }
                        }
                        if (hasPendingFlag(2097152)) {
                            return actionIndex;
                        }
                    }
                    break;
                case 144:
                    logDebug(3, "TICK::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                    // After distribution, later ticks add elapsedTime until more than 2000 has
                    // passed, then pass play to the next player. The round ends with actionCode -5
                    // when isHumanPlayer is true; otherwise 144 runs again for that player.
                    if (aiDelayActive) {
                        aiDelayTimer += elapsedTime;
                        if (aiDelayTimer > 2000) {
                            aiDelayActive = false;
                            currentPlayer = (currentPlayer + 1) % GameState.getInstance().targets.length;
                            int nextState;
                            if (isHumanPlayer()) {
                                if (GameState.getInstance().dirty) {
                                    actionCode = -5;
                                    nextState = 197;
                                } else {
                                    actionCode = -5;
                                    nextState = 104;
                                }
                            } else {
                                nextState = 144;
                            }
                            return nextState;
                        }
                        break;
                    }
                    // The first tick here places the whole limit, checks for a win and then starts
                    // the delay, returning 0.
                    Placement.applyToGroup(currentPlayer, GameState.getInstance().limit);
                    GameState.getInstance().limit = 0;
                    if (Rules.hasWon(currentPlayer)) {
                        selectedSlot = currentPlayer;
                        int nextState;
                        if (GameState.getInstance().dirty) {
                            nextState = 153;
                        } else {
                            nextState = 154;
                        }
                        return nextState;
                    }
                    aiDelayActive = true;
                    break;
                case 145:
                    // Reads the option selection directly, like state 125.
                    if (OptionMenu.selected == 1) {
                        return 131;
                    }
                    break;
                // The continent init states go on to their selection states, 147 and 150, in the
                // next tick.
                case 146:
                    logDebug(3, "tick::ST_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                    newState = 147;
                    break;
                case 149:
                    logDebug(3, "tick::ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                    newState = 150;
                    break;
                case 152: {
                    // waits until every territory has finished animating
                    int territoryCount = territories.units.length;
                    int doneCount = 0;
                    for (int index = 0; index < territoryCount; index++) {
                        if (territories.units[index].isBuilt()) {
                            doneCount++;
                        }
                    }
                    if (doneCount == territoryCount) {
                        // Once everything is settled, the current player's reinforcements are
                        // computed and capped at 999, and the summary 160 is shown, through
                        // feedback 101 in dirty mode.
                        GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                        if (GameState.getInstance().limit > 999) {
                            GameState.getInstance().limit = 999;
                        }
                        int nextState;
                        if (GameState.getInstance().dirty) {
                            queuedState = 160;
                            nextState = 101;
                        } else {
                            nextState = 160;
                        }
                        return nextState;
                    }
                    break;
                }
                // Waits up to 20000 elapsedTime or for a skip input, then opens end summary 199.
                case 153:
                    delayCounter = 9;
                    delayCounter = 9;
                    if (delayCounter == 9) {
                        elapsedTicks += elapsedTime;
                        if (elapsedTicks <= 20000 && !hasPendingFlag(32784) && !pointerPressed) {
                            break;
                        }
                        return 199;
                    }
                    break;
                // Same wait as 153, leading to end summary 200.
                case 154:
                    delayCounter = 9;
                    delayCounter = 9;
                    if (delayCounter == 9) {
                        elapsedTicks += elapsedTime;
                        if (elapsedTicks <= 20000 && !hasPendingFlag(32784) && !pointerPressed) {
                            break;
                        }
                        return 200;
                    }
                    break;
                // delayCounter ends equal to animLimit here, so this state always returns 156 in
                // the same tick.
                case 155:
                    delayCounter += 2;
                    delayCounter = animLimit;
                    if (delayCounter >= animLimit) {
                        delayCounter = animLimit;
                        return 156;
                    }
                    break;
                // After 500 elapsedTime it enters 157, whose counter run leads to 158 and then
                // state 18.
                case 156:
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 500) {
                        return 157;
                    }
                    break;
                // After 5000 elapsedTime or a skip, resolveTargetState picks the next state. cursor
                // goes back to -1 so the capture states do not eliminate the same player again.
                case 159:
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 5000 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    newState = resolveTargetState(newState);
                    GameState.getInstance().cursor = -1;
                    break;
                case 160:
                    logDebug(3, "tick::ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY");
                    // On first confirmation, hint 6 is marked seen and shown through state 193,
                    // which returns 166 when loading ends. Later confirmations go to 149 when
                    // hasAnyUnlock is true, else 142.
                    if (OptionMenu.hasResult() && OptionMenu.selected == 1) {
                        if (!isMenuItemEnabled(6)) {
                            enableMenuItem(6);
                            battleCounter = 166;
                            return changeState(193);
                        }
                        int nextState;
                        if (hasAnyUnlock()) {
                            nextState = 149;
                        } else {
                            nextState = 142;
                        }
                        return nextState;
                    }
                    ComboTracker.update();
                    break;
                case 161: {
                    // Continent notice: after 5000 elapsedTime or a skip, GameState.delay is
                    // cleared back to -1 before the win checks.
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 5000 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    active = true;
                    GameState.getInstance().delay = -1;
                    if (Rules.hasWon(currentPlayer)) {
                        selectedSlot = currentPlayer;
                        newState = 153;
                        break;
                    }
                    // Looks for another living player for whom hasWon is true; the first one found
                    // becomes winner. In dirty mode with no other human, 153 is forced even
                    // without a winner. Any result other than 153 or 154 resumes attacking at 107.
                    int player = 0;
                    while (player < GameState.getInstance().targets.length) {
                        if (!UnitGroup.isAvailable(player) || !Rules.hasWon(player) || player == currentPlayer) {
                            player++;
                            continue;
                        }
                        selectedSlot = player;
                        if (GameState.getInstance().dirty) {
                            newState = 153;
                        } else {
                            newState = 154;
                        }
                        break;
                    }
                    if (GameState.getInstance().dirty && !hasUnclaimedItem()) {
                        newState = 153;
                    }
                    if (newState != 154 && newState != 153) {
                        newState = 107;
                    }
                    break;
                }
                // Waits for the captured territory's animation. Gaining its whole continent stores
                // the continent in GameState.delay. Precedence: an elimination to 159, then the
                // continent notice 161, then a win to 153, and otherwise more attacks at 107 with
                // the target's position kept in pendingX and pendingY.
                case 162:
                    if (territories.units[targetIndex].isBuilt()) {
                        byte continent = territories.units[targetIndex].colorIndex;
                        if (Rules.ownsContinent(currentPlayer, continent)) {
                            GameState.getInstance().delay = continent;
                        }
                        int nextState;
                        if (GameState.getInstance().cursor != -1) {
                            cardTraded = canTransfer(GameState.getInstance().cursor, currentPlayer);
                            Rules.eliminatePlayer(GameState.getInstance().cursor, currentPlayer);
                            nextState = 159;
                        } else if (GameState.getInstance().delay != -1) {
                            nextState = 161;
                        } else if (Rules.hasWon(currentPlayer)) {
                            selectedSlot = currentPlayer;
                            nextState = 153;
                        } else {
                            nextState = 107;
                            pendingX = territories.units[targetIndex].originX;
                            pendingY = territories.units[targetIndex].originY;
                        }
                        return nextState;
                    }
                    break;
                // Sets closeDestination and returns to attack-target selection.
                case 163:
                    logDebug(3, "tick::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                    closeDestination = true;
                    newState = 108;
                    break;
                // State 187 lies inside the menu range handled after the switch, so a confirm or
                // back flag there can replace its 188.
                case 187:
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 250) {
                        newState = 188;
                    }
                    break;
                case 193:
                    if (HudPanel.isReady()) {
                        newState = battleCounter;
                    }
                    break;
                case 194:
                    if (HudPanel.isReady()) {
                        newState = battleCounter;
                    }
                    break;
                // Dirty mode goes on to alternateState at once; otherwise it waits past 1000
                // elapsedTime.
                case 195:
                    if (GameState.getInstance().dirty) {
                        newState = alternateState;
                        break;
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 1000) {
                        newState = alternateState;
                    }
                    break;
                case 196:
                    logDebug(3, "tick::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                    // An open option menu is dealt with first. Its result closes it, shows menu 24
                    // and resets the HUD slot states before the summary can be confirmed.
                    if (OptionMenu.isActive()) {
                        if (OptionMenu.hasResult()) {
                            OptionMenu.deactivate();
                            setSoftKeys(24);
                            HudPanel.setSlotStates(2, 0, 0, 2, false);
                        }
                        break;
                    }
                    if (!handleInput2(elapsedTime) && (hasPendingFlag(4194304) || hasFlag(16))) {
                        newState = nextActivePlayer();
                    }
                    break;
                case 198:
                    logDebug(3, "tick::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                    closeDestination = true;
                    newState = 121;
                    break;
                case 199:
                case 200:
                    logDebug(3, "tick::ST_GAME_END_SUMMARY");
                    if (OptionMenu.isActive()) {
                        if (OptionMenu.hasResult()) {
                            OptionMenu.deactivate();
                        }
                        break;
                    }
                    // Both end summaries go to 155 once scrolling has stopped and a confirm flag
                    // is set, starting the closing sequence 155, 156, 157, 158 and then 18.
                    if (!handleInput2(elapsedTime) && (hasPendingFlag(4194304) || hasFlag(16))) {
                        newState = 155;
                    }
                    break;
                default:
                    break;
            }
            // States 164 to 192 act as menus after the switch, and their result replaces newState.
            // Flag 4194304 or 16 goes to advanceScreen; flag 2097152 alone goes to
            // skipScreens.
            if (screenId >= 164 && screenId <= 192) {
                if (!hasPendingFlag(4194304) && !hasFlag(16)) {
                    if (hasPendingFlag(2097152)) {
                        newState = skipScreens();
                    }
                } else {
                    newState = advanceScreen();
                }
            }
        } else {
            HudPanel.flashSlot(button);
        }

        // From here on every state that reached the switch, or flashed a slot, updates its
        // animations, HUD, scrolling and transition, whatever state it returns.
        if (aiScreen != null) {
            // aiScreen always advances by a fixed 100, not by elapsedTime.
            aiScreen.advance(100);
        }
        if (mapView != null) {
            mapView.refreshSprites();
        }

        OptionMenu.updateInput(elapsedTime);
        updatePulse();
        HudPanel.update(elapsedTime, drawHud);
        clampScroll(elapsedTime);
        updateMomentum(elapsedTime);
        updateTransition(elapsedTime);
        update(elapsedTime);
        territories.applyToAll(elapsedTime);
        // Outside the status map, flag 1048576 with HUD slot 2 in state 2 opens the map,
        // overriding the switch's choice. State 117 records defaultState as its return point
        // instead of itself.
        if (screenId != 141 && isHumanPlayer() && HudPanel.slotStates[2] == 2 && hasFlag(1048576)) {
            if (screenId == 117) {
                actionIndex = defaultState;
            } else {
                actionIndex = screenId;
            }
            dealing = false;
            newState = 141;
        }
        // HUD buttons: 2 opens the status map, 3 advances the screen, 1 selects the next unit, 4
        // and 5 drive the menu. Each one replaces the switch's result.
        if (button != 0 && !isPaused) {
            if (button == 2) {
                if (screenId == 117) {
                    actionIndex = defaultState;
                } else {
                    actionIndex = screenId;
                }
                dealing = false;
                newState = 141;
            } else if (button == 3) {
                newState = advanceScreen(newState);
            } else if (button == 1) {
                selectNextControllableUnit();
            } else if (button == 4) {
                newState = advanceScreen();
            } else if (button == 5) {
                newState = skipScreens();
            }
        } else {
            // Reached when the button value is 0 or the game is paused. The listed feedback and
            // confirm states lose active, pending input is cleared, 117 falls back to defaultState
            // and the method returns 23.
            if (screenId == 103 || screenId == 101 || screenId == 102 || screenId == 125 || screenId == 161 || screenId == 114) {
                active = false;
            }

            dragEnabled = false;
            keyPressed = false;
            pointerPressed = false;
            resetInput(-1);
            newState = 23;
            if (screenId == 117) {
                screenId = defaultState;
            }

            clearHighlights();
        }
        return newState;
    }
    /**
     * True on the tick the HUD's bottom box (its slideTop mover) stands at its place.
     */
    private static boolean shouldCloseBar(int[] bar) {
        return isMoverAtTarget(bar);
    }

    /**
     * Slides the HUD's side buttons away, as HudPanel.updateSlide does while closing is false, so
     * the box text stays uncovered.
     */
    private static void closeBottomBar() {
        HudPanel.closing = false;
    }
    // ---- from GameEngine.6.java ----
/*
 * Holds the game's global screen, turn and map-view state in static fields, and drives both the
 * turn flow and per-frame drawing. The turn helpers read the GameState singleton and currentPlayer
 * and return a numeric state code for the caller to apply; nextActivePlayer also moves
 * currentPlayer on to the next living player. Drawing enters at drawCurrentScreen, which picks by
 * screenId and hands off to drawScreen and drawState. drawState paints the objective screen, a
 * transition, or the wrapped map layers, then the picture screens, HUD, option slot and overlays
 * in a fixed back-to-front order. Geometry helpers test points against boxes, and linear searches
 * over territories.units return the first match, or -1 or null. territories, mapView, the fonts
 * and GameState must all be set up before these methods run, because every method dereferences
 * them without checking.
 */

	public static int DAYS_OF_WEEK;
	/**
	 * Counter from 0 to 1 used with blinkOn by drawState on screen 145 to flip blinkOn every two
	 * frames.
	 */

	/**
	 * Player index chosen by resolveTargetState: the player who has won, either the current player
	 * or the first other living player.
	 */

	/** Pairs of x/y offsets for the labels drawn over the AI screen. */

	/** Map renderer. */

	/** Index of the unit last picked when cycling through the current player's units. */
	public static int cycleIndex;
	/**
	 * Map scroll position; it is passed as the x argument to every layer draw and drives the
	 * horizontal wrap checks, while colCounter is passed as the y argument.
	 */

	/**
	 * Per-player saved map position; nextTurnState writes entries indexed by currentPlayer, so
	 * both arrays need one slot per player.
	 */

	/** Non-zero while the transition is drawn instead of the map. */

	/**
	 * Index into GameState targets; nextActivePlayer advances it modulo targets.length.
	 */

	public static Object[] objectPool;
	/**
	 * MIDlet display handle.
	 */

	/**
	 * Screen width in pixels.
	 */

	/**
	 * Current state code; the drawing and turn methods branch on it, and it starts at 2.
	 */

	public static BitmapFont largeFont;
	/**
	 * While bonusCount is above zero, drawState shifts the map by bonusStep and bonusTotal2 and
	 * then shifts it back.
	 */


	/**
	 * Cycles through the current player's units: each call resumes just after the last pick, and
	 * the search wraps so all units are tried once.
	 */
	private static void selectNextControllableUnit()
	{
		int unitCount = territories.units.length;
		// Example: with 10 units and cycleIndex 8, the search order is 9, 0, 1, up to 8. With no
		// units the loop body never runs, so the modulo never divides by zero.
		int searchIndex = (cycleIndex == -1) ? 0 : (cycleIndex + 1);
		for (int i = 0; i < unitCount; i++)
		{
			int index = (searchIndex + i) % unitCount;
			// A unit is skipped if it belongs to another player, if isUnitAt reports something at
			// its origin with argument 15, or if its state is neither 1 nor 3. If every unit is
			// skipped, cycleIndex and the view stay unchanged.
			if (territories.units[index].typeIndex != currentPlayer
					|| isUnitAt(territories.units[index].originX,
							territories.units[index].originY, 15)
					|| (territories.units[index].state != 1
							&& territories.units[index].state != 3)) continue;
			cycleIndex = index;
			// The picked unit's origin goes through onTouchPressed, so the effect is the same as a
			// touch on that unit.
			onTouchPressed(territories.units[cycleIndex].originX,
					territories.units[cycleIndex].originY);
			return;
		}
	}

	/**
	 * Chooses the next state code from GameState: 154 when the state is not dirty and the cursor
	 * is 0, and 161 when cleared with a delay other than -1. Otherwise it uses 153 or 154 when a
	 * player has won, with 107 (cleared) or 129 (not cleared) as the fallback when none has. It
	 * also clears activeScreen.
	 */
	private static int resolveTargetState(int current)
	{
		int jumper = GameState.getInstance().delay;
		activeScreen = null;
	
	
		boolean handled = false;
		if (!GameState.getInstance().dirty
				&& GameState.getInstance().cursor == 0) {
			current = 154;
			handled = true;
		}
		if (!handled) {
			if (isHumanPlayer()) {
				if (jumper != -1) {
					current = 161;
				}
				else {
					if (!Rules.hasWon(currentPlayer)) {
						// The first other living player who has won becomes selectedSlot. If
						// no such player exists, current keeps its passed-in value until the
						// checks below.
						for (int ii = 0; ii < GameState.getInstance().targets.length; ++ii) {
							if (!UnitGroup.isAvailable(ii)
									|| !Rules.hasWon(ii)
									|| ii == currentPlayer) continue;
							selectedSlot = ii;
							if (GameState.getInstance().dirty) {
								current = 153;
								break;
							}
							current = 154;
							break;
						}
						// This check runs even after a winner was found, so a dirty state with
						// no unclaimed item always ends in 153.
						if (GameState.getInstance().dirty && !hasUnclaimedItem())
						{
							current = 153;
						}
						// If the caller passed 153 or 154 and no winner was found, that value is
						// kept instead of the fallback.
						if (current != 154 && current != 153) {
							current = 107;
						}
					}
					else {
						selectedSlot = currentPlayer;
						current = 153;
					}
				}
			}
			else {
				if (!Rules.hasWon(currentPlayer)) {
					for (int ii = 0; ii < GameState.getInstance().targets.length; ++ii) {
						if (ii == currentPlayer
								|| !UnitGroup.isAvailable(ii)
								|| !Rules.hasWon(ii)) continue;
						selectedSlot = ii;
						// Only the not-cleared path checks the opponent's weight; a weight of 0
						// forces 153 whatever the dirty flag says.
						if (GameState.getInstance().weights[ii] == 0) {
							current = 153;
							break;
						}
						if (GameState.getInstance().dirty) {
							current = 153;
							break;
						}
						current = 154;
						break;
					}
					if (GameState.getInstance().dirty && !hasUnclaimedItem())
					{
						current = 153;
					}
					if (current != 154 && current != 153) {
						current = 129;
					}
				}
				else {
					selectedSlot = currentPlayer;
					if (GameState.getInstance().dirty) {
						current = 153;
					}
					else {
						current = 154;
					}
				}
			}
		}
		return current;
	}

	/**
	 * Maps the current screenId to the following state. Cases not listed return nextState
	 * unchanged, so the caller stays where it is.
	 */
	private static final int advanceScreen(int nextState)
	{
		if (isHumanPlayer())
		{
			switch (screenId)
			{
				case 104:
				case 197:
				{
					// Screens 104 and 197 only set elapsedTicks to 30000 and keep the passed
					// state.
					elapsedTicks = 30000;
					break;
				}
				case 107:
				case 108:
				{
					// Queues 120 to follow the intermediate state 102, together with the text id
					// to show there.
					alertTextId = 570360324;
					queuedState = 120;
					nextState = 102;
					break;
				}
				case 120:
				case 121:
				case 122:
				case 123:
				case 124:
				{
					nextState = nextTurnState();
					break;
				}
				case 196:
				{
					// While the option menu is open, the passed state is kept, so the player
					// change waits until the menu closes.
					if (!OptionMenu.isActive())
					{
						nextState = nextActivePlayer();
					}
					break;
				}
				case 199:
				case 200:
				{
					nextState = 155;
					break;
				}
			}
		}
		else if (screenId == 199 || screenId == 200)
		{
			nextState = 155;
		}
		else if (screenId != 138)
		{
			if (exitPending)
			{
				animating = false;
				nextState = 138;
			}
			else
			{
				// Not cleared and not exiting: marks an action busy, resets the entries and the
				// HUD, and opens the option menu. nextState is returned untouched.
				actionBusy = true;
				resetAllEntries(GameState.getInstance());
				cancelAction();
				HudPanel.setMode(1, 0);
				setSoftKeys(0);
				HudPanel.setSlotStates(1, 1, 1, 1, false);
				HudPanel.hudCounter = 0;
				OptionMenu.init((byte) -15);
			}
		}
		else
		{
			nextState = nextActivePlayer();
		}
		return nextState;
	}

	/**
	 * Reports completion only on screen 117: either everything is idle (no animation, no target,
	 * HUD ready) or an action is busy.
	 */
	private static boolean isTransitionDone()
	{
		boolean retVal = false;
		if (screenId == 117)
		{
			if (!isAnimating && hasNoTarget() && HudPanel.isReady() && isIdle())
			{
				retVal = true;
			}
			// The animation flag is checked before it is cleared, so a call made while animating
			// returns false (unless actionBusy), and the next call can return true.
			if (isAnimating)
			{
				isAnimating = false;
			}
			if (actionBusy)
			{
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Ends the current player's turn. The returned state depends on whether the selection was
	 * cleared, on reinforcements, on the dirty flag and on whether the player is still alive.
	 */
	private static int nextTurnState()
	{
		int nextState = -1;
		if (isHumanPlayer())
		{
			// Saves where the view was for this player: the scroll offset plus the HUD's left
			// margin and centre, and likewise for y with the top bar height.
			cardValues[currentPlayer] = wheelUnits + (HudPanel.getLeftMargin() + HudPanel.getCenterX());
			cardSuits[currentPlayer] = colCounter + (HudPanel.getTopBarHeight() + HudPanel.getCenterY());
			if (UnitGroup.canUpgrade(currentPlayer))
			{
				OptionMenu.slot = allocateSlot(currentPlayer);
				nextState = 125;
			}
			else if (GameState.getInstance().dirty)
			{
				nextState = 196;
			}
			else
			{
				nextState = nextActivePlayer();
			}
		}
		else
		{
			// On this path the slot is allocated but its result is not stored in OptionMenu.slot.
			if (UnitGroup.canUpgrade(currentPlayer)) allocateSlot(currentPlayer);
			if (!UnitGroup.isAvailable(currentPlayer))
			{
				nextState = nextActivePlayer();
			}
			else
			{
				animating = false;
				nextState = 138;
			}
		}
		return nextState;
	}

	/**
	 * Advances to the next player still alive and returns the state that starts its turn.
	 */
	private static int nextActivePlayer()
	{
		boolean retry = false;
		do
		{
			// Precondition: at least one player must be alive, because the loop only leaves when
			// it finds one. Example: with 4 players, current 3 and player 0 dead, it skips 0 and
			// stops at 1.
			currentPlayer = (currentPlayer + 1) % GameState.getInstance().targets.length;
			if (UnitGroup.isAvailable(currentPlayer))
			{
				retry = true;
				alternateState = 101;
				return 195;
			}
			else
			{
				retry = false;
			}
		}
		while (!retry);
		return -1;
	}

	/**
	 * Paints the frame for the current screen state.
	 */

	public static void drawCurrentScreen(Graphics graphics)
	{
		// State 100 draws nothing at all, so the previous frame's pixels remain.
		if (screenId == 100)
		{
			return;
		}
		
		Graphics g = graphics;
		Object top = null;
		if (screenId == 158)
		{
			// Screen 158 shows only one of two banners, chosen by currentLevel; if neither value
			// matches, nothing is drawn.
			if (currentLevel == 570556712)
			{
				drawScrollBanner(g);
			}
			else if (currentLevel == 570556873)
			{
				drawSelectionBanner(g);
			}
			return;
		}
		if (screenId == 156 || screenId == 157)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		else
		{
			// States 156 and 157 get a black screen instead of the state's scene; every other
			// state is drawn in full first.
			drawScreen(graphics, screenId);
		}
		if (screenId == 155)
		{
			// State 155 is drawn by drawScreen first and then covered in black.
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		else if (screenId == 157)
		{
			// Anchor 3 is Graphics.HCENTER | VCENTER, so the sprite is centred on the screen
			// origin point.
			activeSprite.drawWithTransform(graphics, originX, originY, 3, 0);
		}
		else if (screenId == 159)
		{
			drawTitleBar(g);
		}
		else if (screenId == 161)
		{
			drawStatusPanel(g);
		}
		if (cheatsEnabled && debugGrid && screenId == 141)
		{
			graphics.setColor(0xFF00FF);
			// Debug row of six 40-pixel boxes whose top edge is 110 pixels above the bottom.
			// Example: at a height of 320 they start at y 210, and the last one is 39 wide so the
			// row ends at x 239.
			graphics.drawRect(0, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(40, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(80, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(120, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(160, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(200, (screenHeight - 60) - 50, 39, 40);
		}
	}

	/**
	 * Fills the background and draws the given state; errors while drawing are only printed.
	 */
	public static void drawScreen(Graphics graphics, int state)
	{
		// The fill comes first, so any area the state does not paint shows this colour. A failing
		// state draw is printed rather than thrown, so the frame still finishes.
		fillBackground(graphics, 0x34888A);
		try
		{
			drawState(graphics, state);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Always returns null.
	 */
	public static Object[] emptyArrays(int num, int num2, Object[] a,
			Object[] b)
	{
		return null;
	}

	/**
	 * Keeps the first entries from the game state and fills the rest with
	 * random values from 0 to 5 that are not used yet.
	 */
	private static int[] pickUniqueIndices(int total, int fixed)
	{
		// Precondition: cooldown entries must be 0 to 5, and total plus fixed should not exceed 6.
		// If all six values are already used, the probe ends on a taken value and repeats it.
		int total2 = total + fixed;
		boolean[] used = new boolean[6];
		int[] result = new int[total2];
		int k = -1;
		int i = 0;
		for (i = 0; i < fixed; i++)
		{
			result[i] = k = GameState.getInstance().cooldowns[i];
			used[k] = true;
		}
		for (i = fixed; i < total2; i++)
		{
			// On a collision the probe walks forward modulo 6 to the first free value. Example:
			// with 0 and 2 used, drawing 2 probes 2, then 3, and takes 3.
			k = randomInRange(0, 5);
			if (used[k])
			{
				int j = k;
				for (int idx = 0; idx < 6; idx++)
				{
					k = (j + idx) % 6;
					if (!used[k])
					{
						break;
					}
				}
			}
			result[i] = k;
			used[k] = true;
		}
		return result;
	}

	private static void drawState(Graphics graphics, int state)
	{
		Graphics g = graphics;
		Image top = null;
		
		// State 140 is the objective screen: black fill, a title in the large font at y 10, then a
		// body. It returns early and skips all the map and HUD painting below.
		if (state == 140)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int topY = 0;
			int screenY = 0;
			int screenWidth = GameEngine.screenWidth;
			int xPos = 0;
			int yPos = (screenY += 10);
			// Anchor 17 is Graphics.HCENTER | TOP, so the text is centred horizontally on originX.
			largeFont.drawStringAligned(graphics, readString(570360105), originX, yPos, 17);
			yPos += largeFont.getLineHeight();
			if (GameState.getInstance().dirty)
			{
				if (objectiveRevealed)
				{
					// The space left between the title and a 60-pixel bottom strip, minus 2.
					// Example: with a height of 320 and yPos 30 it is 228, so the background is
					// centred at y 144.
					int availHeight = ((screenHeight - (yPos + 60)) - 2);
					background.paint(graphics, originX,
							yPos + (availHeight >> 1));
					background.computeBounds();
					// wrapText gives the characters in [0], and per-line offsets and lengths in
					// [1] and [2]; [1].length is the line count. The wrap width comes from
					// Sprite.bounds after computeBounds, so computeBounds must run first.
					char[][] msg = textRenderer.wrapText(
							Rules.getObjectiveText(objectiveIndex),
							Sprite.boundsResult[4] - 20);
					int msgHeight = 0;
					msgHeight += msg[1].length * textRenderer.getLineHeight();
					for (int i = 0; i < msg[1].length; i++)
					{
						textRenderer.drawCharSpan(graphics, msg[0],
								msg[1][i], msg[2][i], originX, (yPos + (availHeight >> 1))
										- (msgHeight >> 1), 0, 0, screenWidth, screenHeight, 17);
						yPos += textRenderer.getLineHeight();
					}
				}
				else
				{
					int screenMidY;
					int num3;
					

					screenMidY = originY;
					int objKey = -1;
					// The heading key depends on the target value 0 to 5 of the objective player.
					// Any other value leaves the key at -1.
					int currentSection = GameState.getInstance().targets[objectiveIndex];
					if (currentSection == 5)
					{
						objKey = 570360127;
					}
					else if (currentSection == 2)
					{
						objKey = 570360342;
					}
					else if (currentSection == 0)
					{
						objKey = 570360316;
					}
					else if (currentSection == 1)
					{
						objKey = 570360442;
					}
					else if (currentSection == 4)
					{
						objKey = 570360359;
					}
					else if (currentSection == 3)
					{
						objKey = 570360178;
					}
					char[][] titleLines = textRenderer.wrapText(
							readString(objKey), screenWidth - 32);
					// The title is placed so its last line ends 4 pixels above originY. The
					// description is then centred around originY plus 8, because of the two
					// 4-pixel steps.
					num3 = screenMidY - titleLines[1].length * largeFont.getLineHeight() - 4;
					for (int i = 0; i < titleLines[1].length; i++)
					{
						largeFont.drawCharSpan(graphics, titleLines[0],
								titleLines[1][i], titleLines[2][i], originX, num3, 0, 0,
								screenWidth, screenHeight, 17);
						num3 += largeFont.getLineHeight();
					}
					screenMidY += 4;
					
					char[][] desc = textRenderer.wrapText(
							readString(570360137), screenWidth - 32);
					int descHeight = 0;
					descHeight += desc[1].length * textRenderer.getLineHeight();
					screenMidY += 4;
					for (int i = 0; i < desc[1].length; i++)
					{
						textRenderer.drawCharSpan(graphics, desc[0],
								desc[1][i], desc[2][i], originX, screenMidY - (descHeight >> 1),
								0, 0, screenWidth, screenHeight, 17);
						screenMidY += textRenderer.getLineHeight();
					}
				}
			}
			else
			{
				
				int availHeight = ((screenHeight - (yPos + 60)) - 2);
				background.paint(graphics, originX, yPos
						+ (availHeight >> 1));
				
				background.computeBounds();
				char[][] msg = textRenderer.wrapText(
						Rules.getObjectiveText(objectiveIndex),
						Sprite.boundsResult[4] - 20);
				int msgHeight = 0;
				msgHeight += msg[1].length * textRenderer.getLineHeight();
				for (int i = 0; i < msg[1].length; i++)
				{
					textRenderer.drawCharSpan(graphics, msg[0],
							msg[1][i], msg[2][i], originX, (yPos + (availHeight >> 1))
									- (msgHeight >> 1), 0, 0, screenWidth, screenHeight, 17);
					yPos += textRenderer.getLineHeight();
				}
			}
			
			if (GameState.getInstance().dirty)
			{
				OptionMenu.paintSlot(
						graphics, originX, originY, 48);
			}
			return;
		}
		else if (fadeStartTime != 0)
		{
			drawTransition(g);			
		}
		else
		{
			// shake offset
			if (bonusCount > 0)
			{
				
				// The shift is undone right after the map layers, so the HUD and overlays drawn
				// later do not shake.
				graphics.translate(bonusStep, bonusTotal2);
			}
			drawMapLayers(g);
			if (bonusCount > 0)
			{
				graphics.translate(-bonusStep, -bonusTotal2);
			}
		}
		
		if (screenId == 154)
		{
			g = graphics;
			if (top != null)
			{
				g.drawImage(top, 0, 0, 0);
			}
		}
		drawHud = true;
		// These states paint city info over the map and turn the HUD off for this frame.
		if ((state == 138) || (state == 187) || (state == 188) || (state == 196)
				|| (state == 199) || (state == 200) || (state == 155))
		{
			drawHud = false;
			paintCityInfo(g, state, 0, 0);
			if (GameState.getInstance().dirty && state == 196)
			{
				OptionMenu.paintSlot(
						graphics, originX, originY, 48);
			}
		}
		if (screenId == 155)
		{
			g = graphics;
			if (top != null)
			{
				g.drawImage(top, 0, 0, 0);
			}
		}
		if (screenId == 145)
		{
			// Trace: on with tick 0 goes to tick 1, then turns off; off with tick 1 goes to tick
			// 0, then turns on. So blinkOn flips every two frames.
			if (blinkOn)
			{
				if (blinkTick < 1)
				{
					blinkTick++;
				}
				else
				{
					blinkOn = false;
				}
			}
			else if (blinkTick > 0)
			{
				blinkTick--;
			}
			else
			{
				blinkOn = true;
			}
			g = graphics;
			if (top != null)
			{
				g.drawImage(top, 0, 0, 0);
			}
		}
		// For the listed states, the option slot is drawn at the HUD's half slide height instead
		// of at originY.
		if (state != 165 && state != 185 && state != 184 && state != 190
				&& state != 184 && state != 190 && state != 191 && state != 192
				&& state != 189 && state != 177 && state != 178 && state != 179
		&& state != 183 && state != 168 && state != 194)
		{
			OptionMenu.paintSlot(
					graphics, originX, originY, 48);

		}
		else
		{
			int yPos2 = HudPanel.getHalfSlideHeight();
			// State 184 lifts any y below 86 up to exactly 86; for example, 60 becomes 86.
			if ((state == 184) && ((yPos2 - 86) < 0))
			{
				yPos2 += Math.abs((yPos2 - 86));
			}
			OptionMenu.paintSlot(graphics, originX, yPos2, 48);
		}
		
		if (aiScreen != null)
		{
			
			// Each picture screen clips the picture to the band from y 17 to 251 (234 pixels high)
			// and centres it at y 134, the middle of that band. Some variants black out the areas
			// above and below and draw a line at y 15 and y 252.
			if (state == 176)
			{
				
				drawHud = false;
				fillBackground(g, 0x34888A);
				graphics.setClip(0, 17, screenWidth, 0xea);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				// The height screenHeight minus 251 makes the lower bar reach exactly to the
				// bottom edge.
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				int x = HudPanel.barRects[3][0];
				int y = HudPanel.barRects[3][1];
				int w = HudPanel.barRects[3][2];
				int h = HudPanel.barRects[3][3];
			}
			else if ((state == 174) || (state == 175))
			{
				drawHud = false;
				fillBackground(g, 0x34888A);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// black bars above and below the picture
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
			}
			else if ((state == 178) || (state == 179))
			{
				
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				String firstLabel = readString(570360081);
				String secondLabel = readString(570360286);
				String thirdLabel = readString(570360217);
				// cellValues holds x/y pairs added to the picture centre, so it needs at least 6
				// entries here, 10 for state 190 and 12 for state 185.
				textRenderer.drawStringAligned(graphics, firstLabel, centerX2
						+ cellValues[0], centerY + cellValues[1], 3);
				textRenderer.drawStringAligned(graphics, secondLabel, centerX2
						+ cellValues[2], centerY + cellValues[3], 3);
				textRenderer.drawStringAligned(graphics, thirdLabel, centerX2
						+ cellValues[4], centerY + cellValues[5], 3);
			}
			else if ((state == 178) || (state == 179))
			{
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				String firstLabel = readString(570360081);
				String secondLabel = readString(570360286);
				String thirdLabel = readString(570360217);
				textRenderer.drawStringAligned(graphics, firstLabel, centerX2
						+ cellValues[0], centerY + cellValues[1], 3);
				textRenderer.drawStringAligned(graphics, secondLabel, centerX2
						+ cellValues[2], centerY + cellValues[3], 3);
				textRenderer.drawStringAligned(graphics, thirdLabel, centerX2
						+ cellValues[4], centerY + cellValues[5], 3);
			}
			else if (state == 190)
			{
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				final String[] str = { readString(570360428),
						readString(570360368), readString(570360288),
						readString(570360408), readString(570360397) };
				// labels longer than five characters are cut and end with a dot
				for (int i = 0; i < str.length; i++)
				{
					// Example: a nine-character label "abcd efgh" is cut to "abcd ", trimmed to
					// "abcd" and becomes "abcd.".
					if (str[i].length() > 5)
					{
						str[i] = str[i].substring(0, 5);
						str[i] = str[i].trim();
						str[i] += '.';
					}
				}
				for (int i = 0; i < str.length; i++)
				{
					fontD.drawStringAligned(graphics, str[i], centerX2
							+ cellValues[i * 2], centerY + cellValues[i * 2 + 1], 3);
				}
			}
			else if (state == 185)
			{
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				final String[] str = { readString(570360428),
						readString(570360368), readString(570360319),
						readString(570360428), readString(570360288),
						readString(570360408) };
				for (int i = 0; i < str.length; i++)
				{
					if (str[i].length() > 5)
					{
						str[i] = str[i].substring(0, 5);
						str[i] = str[i].trim();
						str[i] += '.';
					}
				}
				for (int i = 0; i < str.length; i++)
				{
					fontD.drawStringAligned(graphics, str[i], centerX2
							+ cellValues[i * 2], centerY + cellValues[i * 2 + 1], 3);
				}
			}
			else if (state == 182)
			{
				drawHud = false;
				// The colour fill is repeated after setting the clip; both fills use the same
				// colour, and the second is confined to the band.
				fillBackground(g, 0x34888A);
				graphics.setClip(0, 17, screenWidth, 234);
				fillBackground(g, 0x34888A);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.paint(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
			}
		}
		// The HUD is painted after the scene so it lies on top; drawHud is false whenever a
		// full-screen view above took the whole display.
		HudPanel.paint(graphics, drawHud);
		
		paint(g);
	
		HudPanel.drawAllSlots(g);
		
		// While an action is busy, the option slot is painted again so it appears above the HUD
		// and the overlays.
		if (actionBusy)
		{
			OptionMenu.paintSlot(
					graphics, originX, originY, 48);
		}
		// The map screen is painted last, over everything else; states 170 and 171 then paint the
		// HUD once more with the flag off.
		if (state == 141 || state == 170 || state == 171)
		{
			drawHud = false;
			paintMapScreen(g, 0, 0);
			if ((screenId == 170) || (screenId == 171))
			{
				HudPanel.paint(g, drawHud);
			}
		}
	}

	/**
	 * Draws the four map layers, with the wrapped background pass between layers 1 and 2.
	 */
	private static void drawMapLayers(Graphics graphics)
	{
		drawMapLayer(graphics, 0);
		drawMapLayer(graphics, 1);
		// The action targets are drawn between layers 1 and 2, so layers 2 and 3 are painted over
		// them.
		drawBackgroundWrap(graphics);
		drawMapLayer(graphics, 2);
		drawMapLayer(graphics, 3);
	}

	/**
	 * Handle horizontal map wrapping -- draw again one map width to the left or
	 * right when wheelUnits is near the map edges.
	 */
	private static void drawBackgroundWrap(Graphics graphics)
	{
		int mapWidth = mapView.getWidth();
		drawActionTargets(graphics, wheelUnits, colCounter);
		// Example: with a map width of 1000 and a screen width of 240, a wheelUnits of 900 also
		// draws at -100, so the start of the map fills the right side. A wheelUnits of -50 also
		// draws at 950.
		if (wheelUnits > mapWidth - screenWidth)
		{
			drawActionTargets(graphics, wheelUnits - mapWidth, colCounter);
		}
		else if (wheelUnits < 0)
		{
			drawActionTargets(graphics, wheelUnits + mapWidth, colCounter);
		}
	}

	/**
	 * Draw a single map layer by index with wrapping support.
	 */
	private static void drawMapLayer(Graphics graphics, int mode)
	{
		int mapWidth = mapView.getWidth();
		mapView.paint(graphics, mode, wheelUnits, colCounter);
		// Only one extra copy is drawn, so the wrap covers the gap only while the screen is no
		// wider than the map.
		if (wheelUnits > mapWidth - screenWidth)
		{
			mapView.paint(graphics, mode, wheelUnits - mapWidth, colCounter);
		}
		else if (wheelUnits < 0)
		{
			mapView.paint(graphics, mode, wheelUnits + mapWidth, colCounter);
		}
	}

	/**
	 * Render a single map layer at given position.
	 */
	private static void drawLayerAt(Graphics graphics, int mode,
			int x, int y)
	{
		mapView.paint(graphics, mode, x, y);
	}

	/**
	 * Draws all four layers at one fixed position, with no wrap copy and no pass between the
	 * layers.
	 */
	private static void drawAllLayers(Graphics graphics, int x,
			int y)
	{
		drawLayerAt(graphics, 0, x, y);
		drawLayerAt(graphics, 1, x, y);
		drawLayerAt(graphics, 2, x, y);
		drawLayerAt(graphics, 3, x, y);
	}

	/**
	 * Whether the source and target units both lie inside the view box
	 * centred between them.
	 */
	public static boolean isSelectionVisible()
	{
		int[] xOffsets = { territories.units[sourceIndex].originX,
				territories.units[targetIndex].originX };
		int[] yOffsets = { territories.units[sourceIndex].originY,
				territories.units[targetIndex].originY };
		// The x positions are passed through wrapPoint before the midpoint is taken, so units on
		// opposite sides of the map edge are measured across the wrap.
		int[] tempBounds = wrapPoint(xOffsets[0], xOffsets[1]);
		int centerPosX = tempBounds[0]
				+ ((tempBounds[1] - tempBounds[0]) >> 1);
		int centerPosY = yOffsets[0]
				+ ((yOffsets[1] - yOffsets[0]) >> 1);
		// The view box starts 10 pixels in from the midpoint minus the summed layoutRects origin
		// values, and is 20 pixels narrower and shorter than layoutRects[2] and [3]. This leaves a
		// 10-pixel margin on every side.
		int cameraPosX = centerPosX
				- (HudPanel.layoutRects[0] + HudPanel.layoutRects[4]) + 10;
		int cameraPosY = centerPosY
				- (HudPanel.layoutRects[1] + HudPanel.layoutRects[5]) + 10;
		return bothPointsInside(
				tempBounds[0], yOffsets[0], tempBounds[1], yOffsets[1],
				new int[] { cameraPosX, cameraPosY, HudPanel.layoutRects[2] - 20,
						HudPanel.layoutRects[3] - 20 });
	}

	public static boolean bothPointsInside(int x1,
			int y1, int x2, int y2, int[] box)
	{
		return (pointInside(x1, y1, box))
				&& (pointInside(x2, y2, box));
	}

	public static boolean pointInside(int pointX,
			int pointY, int[] box)
	{
		// Because of the 1x1 rectangle and the strict tests, a box at x 20 with width 100 accepts
		// x values from 19 to 120.
		return rectsIntersect(
				pointX, pointY, 1, 1, box[0], box[1], box[2], box[3]);
	}

	/**
	 * The comparisons are strict, so rectangles that only touch at an edge still count as
	 * intersecting.
	 */
	public static boolean rectsIntersect(int x1,
			int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if (x1 > x2 + w2)
		{
			return false;
		}
		if (x1 + w1 < x2)
		{
			return false;
		}
		if (y1 > y2 + h2)
		{
			return false;
		}
		if (y1 + h1 < y2)
		{
			return false;
		}
		return true;
	}

	/**
	 * Linear search: returns index of the first unit that matches the given
	 * type for the current player. Returns -1 if not found.
	 */
	private static int findUnitIndex(byte type)
	{
		int slot = -1;
		int j = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// A return value of 0 from matchesType means a match; the loop stops at the first one.
			if (UnitGroup.validateType(type,
					territories.units[i], currentPlayer) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	private static int findUnitForCurrent()
	{
		return findUnitIndexFor(currentPlayer);
	}

	/**
	 * Linear search: returns index of the first unit that matches the given
	 * player. Returns -1 if not found.
	 */
	
	private static int findUnitIndexFor(
			int num)
	{
		int slot = -1;
		int j = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// As in the other searches, 0 from matchesOwner means the unit matches the given
			// player.
			if (UnitGroup.validateUnit(
					territories.units[i], num) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Linear search: returns index of the first unit that matches the current
	 * player. Returns -1 if not found.
	 */
	
	private static int findUnitByRelation()
	{
		int slot = -1;
		int j = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// The first unit for which matchesRelation returns 0 against currentPlayer wins.
			if (UnitGroup.validateSplit(
					territories.units[i], currentPlayer) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Linear search: finds a unit by its kind, returns it or null if not found.
	 */
	
	public static Soldier findUnitById(int searchId)
	{
		Soldier cs = null;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// Compares each unit's kind field, not its position in the array, and returns the
			// first unit found.
			if (territories.units[i].kind == searchId)
			{
				cs = territories.units[i];
				break;
			}
		}
		return cs;
	}

	private static int findUnitIndexByState()
	{
		int slot = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// The same first-match scan as the other searches, using matchesState with
			// currentPlayer; 0 means a match and -1 means none.
			if (UnitGroup.validateExtract(
					territories.units[i], currentPlayer) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}
    // ---- from GameEngine.7.java ----
/*
 * Moves a camera over a map that wraps horizontally, runs the screen transitions and the info
 * panel, and decides which territories the current player may attack from and into. handleInput
 * changes two scroll speeds from touch or key flags, and clampScroll caps those speeds and adds
 * them to colCounter and wheelUnits. Touch targets are a current point and a queued point, each
 * with a dwell count, and Integer.MIN_VALUE marks an empty point; updateMomentum eases the view
 * toward the current point and then promotes the queued one. fadeStartTime holds a transition
 * state from 0 to 4, which updateTransition advances and drawTransition paints. preparePanel must
 * run before openPanel or cachePanelFrameSizes touch layoutSprite.
 */

// Camera scrolling, screen transitions, the info panel and territory attack rules.

	public static Sprite attackScreen;
	/**
	 * Width and height pairs filled by cachePanelFrameSizes.
	 */
	private static int[] frameSizes = new int[12];
	public static int subState;
	public static UnitGroup unitGroup;
	public static boolean dialogVisible;
	/**
	 * While this is null the wrapping helpers return positions unchanged.
	 */

	public static boolean inputLocked;
	/**
	 * Horizontal scroll offset: adding the left margin and centerX gives the map x at screen
	 * centre. clampScroll wraps it by one map width rather than clamping it.
	 */
	public static int wheelUnits;
	/**
	 * Vertical scroll offset, kept between 0 and mapH - screenHeight by clampScroll.
	 */
	public static int colCounter;
	/**
	 * Horizontal scroll speed, changed in steps of 2 and capped at ±23.
	 */
	private static int yAxisCounter;
	/**
	 * Vertical scroll speed, with the same steps and cap as yAxisCounter.
	 */
	private static int refreshCounter;
	/**
	 * Current camera target in map coordinates, with animStart as its dwell. animEnd, animTime and
	 * animFrame2 hold the queued target and its dwell.
	 */

	/**
	 * Transition state: 0 idle, 1 line drop, 2 black, 3 split screen, 4 black before a jump.
	 */

	public static int panelStartX;
	public static int panelStartY;
	public static int savedScrollX;
	public static int savedScrollY;
	public static int panelScrollX;
	public static int panelScrollY;
	public static int panelWidth;
	public static int panelHeight;
	public static int[] panelLayout;
	public static int panelIndex;
	private static int titleOffset;
	private static int titleX;
	private static String titleText;
	private static int titleTimer;
	public static final String[] CARD_NAMES = { "CIRCLE", "TRIANGLE", "SQUARE", "JOKER" };
	public static final int BONUS_TABLE_SIZE = resolveTargetState.length;
	public static final boolean[] attackMask = new boolean[3];

	/**
	 * Linear search of unitA's cachedBounds list. canAttack uses it as the adjacency test, so a
	 * territory missing from that list can never be attacked from unitA.
	 */
	private static boolean isLinked(int unitA, int unitB) {
		int offset = -1;
		int length = territories.units[unitA].cachedBounds.length;
		for (int i = 0; i < length; i++) {
			if (territories.units[unitA].cachedBounds[i] == unitB) {
				return true;
			}
		}
		return false;
	}

	/** Brings two x positions onto the same side of the horizontally wrapping map. */
	public static int[] wrapPoint(int v1, int v2) {
		if (mapView != null) {
			int mapWidth = mapView.getWidth();
			int mapWidthDiv2 = mapWidth >> 1;
			// Only pairs more than half a map apart are shifted. Example with width 1000, v1 50
			// and v2 900: the gap is 850, so if wheelUnits < 500 then v2 becomes -100; otherwise
			// v1 becomes 1050.
			if (Math.abs(v2 - v1) > mapWidthDiv2) {
				if (wheelUnits < mapWidthDiv2) {
					if (v2 > mapWidthDiv2)
						v2 -= mapWidth;
					else
						v1 -= mapWidth;
				} else if (v2 > mapWidthDiv2) {
					v1 += mapWidth;
				} else {
					v2 += mapWidth;
				}
			}
		}
		return new int[] { v1, v2 };
	}

	/**
	 * Picks the copy of tx (tx or tx ± map width) within half a map of the screen-centre column,
	 * so targets are reached the short way. Example with width 1000 and centre 900: tx 100 becomes
	 * 1100.
	 */
	public static int wrapX(int tx) {
		if (mapView != null) {
			int mapWidth = mapView.getWidth();
			int mapWidthDiv2 = mapWidth >> 1;
			int matrixMapSize = wheelUnits + (HudPanel.getLeftMargin() + HudPanel.getCenterX());
			if (Math.abs(tx - matrixMapSize) > mapWidthDiv2) {
				if (matrixMapSize < mapWidthDiv2)
					tx -= mapWidth;
				else
					tx += mapWidth;
			}
		}
		return tx;
	}

	/**
	 * A top touch zone from HudPanel wins and clears any touch target. Otherwise the key flags map
	 * to the diagonal positions 4 to 7. Positions 1, 4 and 5 push the vertical speed negative, and
	 * 2, 6 and 7 push it positive. Positions 0, 4 and 6 push the horizontal speed negative, and 3,
	 * 5 and 7 push it positive. Returns true when any position was found.
	 */
	private static boolean handleInput(int code) {
		int position = HudPanel.findTouchedTop();
		if (position != -1) {
			resetDrag();
		} else if (hasFlag(524288)) {
			position = 4;
		} else if (hasFlag(131072)) {
			position = 5;
		} else if (hasFlag(8192)) {
			position = 6;
		} else if (hasFlag(2048)) {
			position = 7;
		}

		if (position == 1 || position == 4 || position == 5) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			refreshCounter -= 2;
			armButton2();
		} else if (position == 2 || position == 6 || position == 7) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			refreshCounter += 2;
			armButton3();
		} else if (refreshCounter > 0) {
			refreshCounter = refreshCounter > 2 ? refreshCounter - 2 : 0;
		} else if (refreshCounter < 0) {
			refreshCounter = refreshCounter < -2 ? refreshCounter + 2 : 0;
		}

		if (position == 0 || position == 4 || position == 6) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			yAxisCounter -= 2;
			armButton0();
		} else if (position == 3 || position == 5 || position == 7) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			yAxisCounter += 2;
			armButton1();
		} else if (yAxisCounter > 0) {
			yAxisCounter = yAxisCounter > 2 ? yAxisCounter - 2 : 0;
		} else if (yAxisCounter < 0) {
			yAxisCounter = yAxisCounter < -2 ? yAxisCounter + 2 : 0;
		}

		return position >= 0;
	}

	/**
	 * Speeds are capped first, so one call moves at most 23 pixels per axis.
	 */
	private static void clampScroll(int maxScrollDiff) {
		refreshCounter = refreshCounter > 23 ? 23 : refreshCounter;
		refreshCounter = refreshCounter < -23 ? -23 : refreshCounter;
		yAxisCounter = yAxisCounter > 23 ? 23 : yAxisCounter;
		yAxisCounter = yAxisCounter < -23 ? -23 : yAxisCounter;

		colCounter += refreshCounter;
		wheelUnits += yAxisCounter;

		int mapW = mapView.getWidth();
		int mapH = mapView.getHeight();
		int minY = 0;
		int maxY = mapH - screenHeight;

		if (colCounter > maxY) {
			colCounter = maxY;
		} else if (colCounter < minY) {
			colCounter = minY;
		}

		int currentMatrixMapCol = cameraX - (HudPanel.getLeftMargin() + HudPanel.getCenterX());

		// The map wraps horizontally; the pending camera target wraps with it.
		if (wheelUnits > 0 && wheelUnits > mapW - 140) {
			wheelUnits -= mapW;
			// The target moves with the map only when it lies in the same out-of-range band. The
			// MIN_VALUE check keeps an empty target empty. Example with mapW 1000: wheelUnits 870
			// is past 860, so it becomes -130.
			if (currentMatrixMapCol > mapW - 140 && cameraX != Integer.MIN_VALUE) {
				cameraX -= mapW;
			}
		} else if (wheelUnits < -screenWidth + 70) {
			wheelUnits += mapW;
			if (currentMatrixMapCol < -screenWidth + 70 && cameraX != Integer.MIN_VALUE) {
				cameraX += mapW;
			}
		}
	}

	public static void resetScroll() {
		resetDrag();
		yAxisCounter = 0;
		refreshCounter = 0;
	}

	/**
	 * Empties both targets. Because isAnimRunning is false and no target is set, the next
	 * updateMomentum sets it to true.
	 */
	private static void resetDrag() {
		cameraX = Integer.MIN_VALUE;
		cameraY = Integer.MIN_VALUE;
		animStart = 0;
		animEnd = Integer.MIN_VALUE;
		animTime = Integer.MIN_VALUE;
		animFrame2 = 0;
		isAnimRunning = false;
	}

	/**
	 * During a transition in states 1 to 3, the press starts a state-4 transition toward the
	 * point, which ends in jumpTo. Otherwise the point becomes the current target with no dwell
	 * and no queued target.
	 */
	public static void onTouchPressed(int x, int y) {
		if (fadeStartTime != 0 && fadeStartTime != 4) {
			startInstantScroll(x, y);
		} else {
			updateTouch(x, y, 0, Integer.MIN_VALUE, Integer.MIN_VALUE, 0);
		}
	}

	private static void updateTouch(int touchX, int touchY, int dwell, int touchX2, int touchY2, int dwell2) {
		if (actionBusy) {
			return;
		}
		// A press matching the stored target, or one of its wrapped copies, keeps the stored
		// coordinates, so a repeated press is not wrapped again. Clearing isAnimRunning restarts
		// the easing.
		if (!isNearPoint(touchX, touchY, cameraX, cameraY)) {
			cameraX = wrapX(touchX);
			cameraY = touchY;
		}
		animStart = dwell;
		if (!isNearPoint(touchX2, touchY2, animEnd, animTime)) {
			animEnd = wrapX(touchX2);
			animTime = touchY2;
		}
		animFrame2 = dwell2;
		isAnimRunning = false;
	}

	/**
	 * Box test: both axes must be within threshold. x is also compared against cx shifted one map
	 * width either way, so points across the wrap seam count as near.
	 */
	private static boolean isNearWithin(int x, int y, int cx, int cy, int threshold) {
		if (Math.abs(y - cy) <= threshold) {
			if (Math.abs(x - cx) <= threshold) {
				return true;
			}
			if (mapView != null) {
				int mapSize = mapView.getWidth();
				return Math.abs(x - (cx + mapSize)) <= threshold || Math.abs(x - (cx - mapSize)) <= threshold;
			}
		}
		return false;
	}

	private static boolean isNearPoint(int x, int y, int cx, int cy) {
		return isNearWithin(x, y, cx, cy, 0);
	}

	/** Moves the camera step by step towards its target, then switches to the queued target. */
	private static void updateMomentum(int dt) {
		// The running branch counts down the reached target's dwell by dt. When the dwell runs out
		// it promotes the queued target and its dwell.
		if (isAnimRunning) {
			animStart -= dt;
			if (animStart <= 0) {
				cameraX = animEnd;
				cameraY = animTime;
				animStart = animFrame2;
				animEnd = Integer.MIN_VALUE;
				animTime = Integer.MIN_VALUE;
				animFrame2 = 0;
				isAnimRunning = false;
			}
		} else if (cameraX != Integer.MIN_VALUE && cameraY != Integer.MIN_VALUE) {
			boolean isXEnd = false;
			boolean isYEnd = false;
			int topBar = HudPanel.getTopBarHeight();
			int centerY = HudPanel.getCenterY();
			int yDiff = cameraY - (colCounter + topBar + centerY);
			int camYDiffAmt = Math.abs(yDiff);
			// Each step moves 10 plus a tenth of the remaining distance; for example, 200 gives a
			// 30-pixel step. Once the distance is at most 10 plus a tenth of itself (11 or less),
			// the view snaps onto the target and that axis' speed is zeroed.
			if (camYDiffAmt > 10 + camYDiffAmt / 10) {
				colCounter += (yDiff < 0 ? -10 : 10) + yDiff / 10;
				int minY = 0;
				int maxY = mapView.getHeight() - screenHeight;
				// Going past the vertical range also ends the vertical axis, because an
				// out-of-range target could never be reached.
				if (colCounter > maxY || colCounter < minY) {
					isYEnd = true;
				}
			} else {
				colCounter += yDiff;
				refreshCounter = 0;
				isYEnd = true;
			}
			int xDiff = cameraX - (wheelUnits + HudPanel.getLeftMargin() + HudPanel.getCenterX());
			int camXDiffAmt = Math.abs(xDiff);
			if (camXDiffAmt > 10 + camXDiffAmt / 10) {
				wheelUnits += (xDiff < 0 ? -10 : 10) + xDiff / 10;
			} else {
				wheelUnits += xDiff;
				yAxisCounter = 0;
				isXEnd = true;
			}
			// The dwell countdown starts only once both axes have arrived.
			isAnimRunning = isXEnd && isYEnd;
		} else {
			// With no current target, the next call counts down the remaining dwell and then
			// promotes the queued target.
			isAnimRunning = true;
		}
	}

	/**
	 * Goes through onTouchPressed, so a running transition turns this into a jump.
	 */
	private static void focusUnit(int unitIndex) {
		onTouchPressed(territories.units[unitIndex].originX, territories.units[unitIndex].originY);
	}

	private static boolean isUnitAt(int x, int y, int threshold) {
		int centerRow = colCounter + (HudPanel.getTopBarHeight() + HudPanel.getCenterY());
		return isNearWithin(x, y, wheelUnits + (HudPanel.getLeftMargin() + HudPanel.getCenterX()), centerRow, threshold);
	}

	/**
	 * Centres the screen on (x, y) at once and empties both targets. animStart is 0 and
	 * isAnimRunning is true, so nothing further waits.
	 */
	private static void jumpTo(int x, int y) {
		if (actionBusy) {
			return;
		}
		// A state-4 transition toward the same point also starts, but the camera moves now
		// regardless.
		if (fadeStartTime != 0) {
			startInstantScroll(x, y);
		}
		colCounter = y - (HudPanel.getTopBarHeight() + HudPanel.getCenterY());
		wheelUnits = x - (HudPanel.getLeftMargin() + HudPanel.getCenterX());
		cameraX = Integer.MIN_VALUE;
		cameraY = Integer.MIN_VALUE;
		animStart = 0;
		animEnd = Integer.MIN_VALUE;
		animTime = Integer.MIN_VALUE;
		animFrame2 = 0;
		isAnimRunning = true;
	}

	private static boolean hasNoTarget() {
		return cameraX == Integer.MIN_VALUE || cameraY == Integer.MIN_VALUE;
	}

	/**
	 * Runs only from state 0. It stores two view origins for the state-3 split screen: the left
	 * one offset by half of centerX, the right one by one and a half centerX.
	 */
	private static final void startZoom(int x1, int y1, int x2, int y2) {
		if (actionBusy) {
			return;
		}
		if (fadeStartTime != 0) {
			return;
		}
		int centerX = HudPanel.getCenterX();
		int centerY = HudPanel.getCenterY();
		introFrame = x1 - (centerX >> 1);
		introStep = y1 - centerY;
		introTimer = x2 - (centerX >> 1) - centerX;
		introLimit = y2 - centerY;
		fadeEndTime = 0;
		fadeStartTime = 1;
	}

	private static final void startAnimatedScroll(int targetCol, int targetRow) {
		beginTransition(targetCol, targetRow, true);
	}

	private static final void startInstantScroll(int targetCol, int targetRow) {
		beginTransition(targetCol, targetRow, false);
	}

	/**
	 * instantTransition takes the animated flag. When it is true the transition ends by setting
	 * the scroll directly after resetScroll; when false it ends through jumpTo.
	 */
	private static final void beginTransition(int targetCol, int targetRow, boolean animated) {
		logoFrame = targetCol;
		logoTimer = targetRow;
		fadeStartTime = 4;
		isFadeDone = false;
		instantTransition = animated;
	}

	/**
	 * State 3 counts as idle because updateTransition never leaves it.
	 */
	private static final boolean isIdle() {
		return fadeStartTime == 3 || fadeStartTime == 0;
	}

	/**
	 * In state 1 the line grows by fadeTimer, which rises by 10 per call while it is under 100,
	 * until the line passes screenHeight + 10. States 2 and 4 each last two calls, using
	 * isFadeDone as a one-call delay.
	 */
	private static final void updateTransition(int elapsedMs) {
		if (fadeStartTime != 0) {
			if (fadeStartTime == 1) {
				fadeEndTime += fadeTimer;
				if (fadeTimer < 100) {
					fadeTimer += 10;
				}
				if (fadeEndTime > screenHeight + 10) {
					fadeStartTime = 2;
					isFadeDone = false;
				}
			} else if (fadeStartTime == 2) {
				if (isFadeDone) {
					isFadeDone = false;
					fadeStartTime = 3;
				} else {
					isFadeDone = true;
				}
			} else if (fadeStartTime != 3 && fadeStartTime == 4) {
				if (isFadeDone) {
					isFadeDone = false;
					// The state is cleared before jumpTo, so jumpTo does not start another
					// transition.
					fadeStartTime = 0;
					if (instantTransition) {
						resetScroll();
						wheelUnits = logoFrame;
						colCounter = logoTimer;
					} else {
						jumpTo(logoFrame, logoTimer);
					}
				} else {
					isFadeDone = true;
				}
			}
		}
	}

	private static final void drawTransition(Graphics graphics) {
		// The side lines are shorter than the centre line, which tapers the falling tip.
		if (fadeStartTime == 1) {
			drawMapLayers(graphics);
			int centerX = originX;
			graphics.setColor(0);
			graphics.drawLine(centerX, 0, centerX, fadeEndTime);
			graphics.drawLine(centerX - 1, 0, centerX - 1, fadeEndTime - 2);
			graphics.drawLine(centerX - 2, 0, centerX - 2, fadeEndTime - 5);
			graphics.drawLine(centerX - 3, 0, centerX - 3, fadeEndTime - 6);
			graphics.drawLine(centerX + 1, 0, centerX + 1, fadeEndTime - 2);
			graphics.drawLine(centerX + 2, 0, centerX + 2, fadeEndTime - 5);
		} else if (fadeStartTime != 2 && fadeStartTime != 4) {
			if (fadeStartTime == 3) {
				// Split screen: one map view on each half, divided by a black bar.
				int halfWidth = screenWidth >> 1;
				// Each map copy is clipped to its own half, and only the right half gets layers 0
				// to 2. The full clip is restored before the divider is drawn.
				graphics.setClip(0, 0, halfWidth, screenHeight);
				fillBackground(graphics, 3442826);
				drawAllLayers(graphics, introFrame, introStep);
				graphics.setClip(halfWidth, 0, halfWidth + 1, screenHeight);
				fillBackground(graphics, 3442826);
				drawAllLayers(graphics, introTimer, introLimit);
				drawLayerAt(graphics, 0, introTimer, introLimit);
				drawLayerAt(graphics, 1, introTimer, introLimit);
				drawLayerAt(graphics, 2, introTimer, introLimit);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.drawLine(halfWidth, 0, halfWidth, screenHeight);
				graphics.drawLine(halfWidth - 1, 0, halfWidth - 1, screenHeight);
				graphics.drawLine(halfWidth - 2, 0, halfWidth - 2, screenHeight);
				graphics.drawLine(halfWidth + 1, 0, halfWidth + 1, screenHeight);
				graphics.drawLine(halfWidth + 2, 0, halfWidth + 2, screenHeight);
			}
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	public static boolean isOpponentTurn() {
		return currentPlayer != 0;
	}

	/** The HUD's player-flag bar (HudPanel, Images) shows unless the HUD is hidden. */
	public static boolean hasSelection() {
		return !hudHidden;
	}

	public static boolean isHumanPlayer() {
		// True when the current player's playerTypes entry is 0.
		return GameState.getInstance().weights[currentPlayer] == 0;
	}

	/** Returns the first territory the current player can attack from, or -1. */
	public static int findAttackSource() {
		int result = -1;
		int length = territories.units.length;
		// Scans every territory in index order, so the lowest qualifying index wins.
		for (int i = 0; i < length; i++) {
			if (canAttackFrom(i)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/** Returns the first territory the selected territory can attack, or -1. */
	public static int findAttackTarget() {
		int result = -1;
		int offset = -1;
		int length = territories.units[sourceIndex].cachedBounds.length;
		// Follows the order of the cachedBounds list, so the first attackable neighbour listed is
		// returned.
		for (int i = 0; i < length; i++) {
			int target = territories.units[sourceIndex].cachedBounds[i];
			if (canAttack(sourceIndex, target)) {
				result = target;
				break;
			}
		}
		return result;
	}

	public static boolean canAttackFrom(int unitIndex) {
		// The checks run left to right and stop at the first failure, so the neighbour scan runs
		// last. At least one troop must stay behind, so one troop is never enough.
		return Tables.isValidTile(unitIndex) && GameState.getInstance().units != null
				&& currentPlayer == territories.units[unitIndex].typeIndex
				&& territories.units[unitIndex].health - 1 > 0 && hasAttackTarget(unitIndex);
	}

	private static boolean hasAttackTarget(int unitIndex) {
		int offset = -1;
		int length = territories.units[unitIndex].cachedBounds.length;
		for (int i = 0; i < length; i++) {
			if (canAttack(unitIndex, territories.units[unitIndex].cachedBounds[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean canAttack(int from, int to) {
		boolean allowed = Tables.isValidTile(to) && isLinked(from, to)
				&& territories.units[from].typeIndex != territories.units[to].typeIndex;
		// Example with limit 20: an attacker of 10 gives 10 + 5 = 15, which may hit 15 defenders
		// but not 16. Above the limit (10 in mode 2) there is no strength check.
		int limit = 20;
		if (GameState.getInstance().step == 2) {
			limit = 10;
		}
		// Small armies need at least two thirds of the defender's strength.
		if (allowed && territories.units[from].health <= limit) {
			int attackerTroops = territories.units[from].health;
			int defenderTroops = territories.units[to].health;
			allowed = allowed && attackerTroops + attackerTroops / 2 >= defenderTroops;
		}
		return allowed;
	}

	private static final void logDebug(int level, String message) {}

	public static final void preparePanel() {
		// Sprite 15 is loaded only when it is missing or unloaded, so repeated calls reuse it.
		if (mapView != null) {
			mapView.releaseCache();
		}
		if (layoutSprite == null || !hasCharacterFlag(15, 0)) {
			loadArchetypeCharacter(15, 0);
			layoutSprite = new Sprite(15, 0);
		}
	}

	public static final void releasePanel() {}

	public static final void openPanel(boolean animate) {
		// Must come first, because the lines below read layoutSprite and Sprite.frameInfo after
		// update.
		preparePanel();
		titleTimer = 0;
		titleOffset = 0;
		titleX = originX;
		titleText = readString(570360308).toUpperCase();
		panelIndex = 0;
		layoutSprite.play(0, false);
		layoutSprite.computeBounds();
		panelWidth = Sprite.boundsResult[4];
		panelHeight = Sprite.boundsResult[5];
		// The starting scroll comes from the camera position relative to the map bounds, moved
		// down by one text line plus 2.
		panelScrollX = toLayoutX(wheelUnits, mapView.left - mapView.marginX, animate);
		panelScrollY = toLayoutY(colCounter - mapView.top, mapView.bottom - mapView.top - mapView.marginY, animate);
		int lineHeight = textRenderer.getLineHeight() + 2;
		panelScrollY += lineHeight;
		panelStartX = panelScrollX;
		panelStartY = panelScrollY;
		savedScrollX = wheelUnits;
		savedScrollY = colCounter;
		// The layout is built once, for height screenHeight - 105, and reused on later openings.
		if (panelLayout == null) {
			panelLayout = buildPanelLayout();
			layoutPanel(panelLayout, screenHeight - 105);
		}
		clampPanelScroll();
	}

	public static final void clampPanelScroll() {
		// The lower bound is checked first. Example with panelWidth 400 and screenWidth 240: 200
		// is clamped to 158.
		if (panelScrollX < 0) {
			panelScrollX = 0;
		} else if (panelScrollX >= 0 + panelWidth - screenWidth - 2) {
			panelScrollX = 0 + panelWidth - screenWidth - 2;
		}
		if (panelScrollY < 0) {
			panelScrollY = 0;
		} else if (panelScrollY >= 0 + panelHeight - getPanelViewHeight()) {
			panelScrollY = 0 + panelHeight - getPanelViewHeight();
		}
	}

	public static final int getPanelViewHeight() {
		if (panelLayout == null) {
			return screenHeight - 165;
		}
		// The base height grows by however much content exceeds the height the layout was built
		// for. Example with screenHeight 320 and content 250: 155 + 35 = 190.
		int extra = panelContentHeight(panelLayout) - (screenHeight - 105);
		return screenHeight - 165 + extra;
	}

	/** One entry per frame in frameSizes: the y at which that frame starts in the panel. */
	public static final int[] buildPanelLayout() {
		return new int[frameSizes.length >> 1];
	}

	/**
	 * Stacks the frames top to bottom. When they are shorter than height, the space left over is
	 * shared out between the gaps, so the last frame ends at height.
	 */
	public static final void layoutPanel(int[] layout, int height) {
		int total = 0;
		for (int i = 0; i < layout.length; i++) {
			total += frameSizes[(i << 1) + 1];
		}
		int spare = height > total && layout.length > 1 ? height - total : 0;
		int y = 0;
		for (int i = 0; i < layout.length; i++) {
			layout[i] = y + (i > 0 ? spare * i / (layout.length - 1) : 0);
			y += frameSizes[(i << 1) + 1];
		}
	}

	/** Bottom of the last frame placed by layoutPanel. */
	public static final int panelContentHeight(int[] layout) {
		int last = layout.length - 1;
		return layout[last] + frameSizes[(last << 1) + 1];
	}

	/** Stores width and height of the panel frames 4, 6, 5, 3, 7 and 2, in that order. */
	public static void cachePanelFrameSizes() {
		// Every read needs setAnimation and update first, because update refills the shared
		// Sprite.frameInfo.
		layoutSprite.play(4, false);
		layoutSprite.computeBounds();
		frameSizes[0] = Sprite.boundsResult[0];
		frameSizes[1] = Sprite.boundsResult[1];
		layoutSprite.play(6, false);
		layoutSprite.computeBounds();
		frameSizes[2] = Sprite.boundsResult[0];
		frameSizes[3] = Sprite.boundsResult[1];
		layoutSprite.play(5, false);
		layoutSprite.computeBounds();
		frameSizes[4] = Sprite.boundsResult[0];
		frameSizes[5] = Sprite.boundsResult[1];
		layoutSprite.play(3, false);
		layoutSprite.computeBounds();
		frameSizes[6] = Sprite.boundsResult[0];
		frameSizes[7] = Sprite.boundsResult[1];
		layoutSprite.play(7, false);
		layoutSprite.computeBounds();
		frameSizes[8] = Sprite.boundsResult[0];
		frameSizes[9] = Sprite.boundsResult[1];
		layoutSprite.play(2, false);
		layoutSprite.computeBounds();
		frameSizes[10] = Sprite.boundsResult[0];
		frameSizes[11] = Sprite.boundsResult[1];
	}
    // ---- from GameEngine.8.java ----
/*
 * Draws a scrollable territory map for two screens, a map view with an info panel and a titled
 * city view, and turns key flags and pointer touches into scroll offsets. All state lives in
 * static fields: alarm and animTick hold the horizontal and vertical scroll, barWidth and
 * barHeight the map size, and clearFlag, cursorY and attackResults the sliding info panel.
 * centerViewOnMap, which calls initMapLayer, must run before painting so that the sprites and the
 * map size exist. Each paint method also serves as its own hit test: the input handlers repaint
 * into a small offscreen image with the pointer position and read back which arrow or bar was
 * touched. Every scroll change is then clamped back into the map bounds.
 */

/**
 * Every member is static, so the class acts as one shared module rather than per-instance state.
 */

  /**
   * Six x,y pairs for the six fixed labels drawn over the map; each pair is offset by the map
   * origin and shifted by the scroll, like the map sprite.
   */

  public static int pendingEvent;
  public static int scrollMenu;

  /**
   * Horizontal scroll of the map in pixels, subtracted from every map x; kept between 0 and
   * barWidth - screenWidth - 2.
   */

  /**
   * Vertical scroll of the map in pixels, subtracted from every map y; its upper bound depends on
   * the screen, either the map area height or the HUD layout Y.
   */

  /**
   * Width and height of the map sprite's first frame, set by centerViewOnMap and used as scroll
   * limits.
   */

  /**
   * Panel state: 0 and 1 are rest positions, upper and lower; 2 means the panel is sliding, and
   * when the slide ends it takes the value of cursorY.
   */

  /**
   * Target panel position, 0 upper and 1 lower; it also picks the toggle icon and one of the
   * ticker messages.
   */

  /**
   * Mover state for the sliding info panel, filled by initMover and advanced by updateMover;
   * getMoverY reads the panel's current top from it.
   */

  /**
   * Ticker phase: 0 waits, 2 slides the text out to the left, 1 slides the next text in.
   */

  /**
   * X position at which the ticker text is drawn; updateAnimation moves it 15 px per call.
   */

  private static String tickerText;
  /**
   * Alternates between 0 and 1 each time the ticker leaves the screen, which chooses the next
   * message.
   */

  /**
   * Eight values handed to draw9Slice when the city view's header strip is drawn.
   */

  /**
   * Cleared with &= 0 whenever the up or down arrow is hidden at its scroll limit.
   */


  /**
   * Draws the main map screen and finds the touchable element under the pointer.
   *
   * @return the touched element's id, or -1 if none
   */
  public static final int paintMapScreen(Graphics graphics, int touchX, int touchY) {
    // Stays -1 unless a control is hit; later hits overwrite earlier ones, so the panel bar (4)
    // takes priority over the arrows.
    int touchedRegion = -1;
    int xOffset = 0;
    int yOffset = 0;
    int menuWidth = screenWidth;
    int menuHeight = screenHeight;
    graphics.setColor(0);
    graphics.setClip(0, 0, menuWidth, menuHeight);
    graphics.fillRect(0, 0, menuWidth, menuHeight);
    textRenderer.drawStringAligned(graphics, tickerText, hintIndex, yOffset, 17);
    yOffset += textRenderer.getLineHeight();
    yOffset += 2;
    // The map area is what getMapAreaHeight leaves after the ticker line and a 2 px gap.
    int mapHeight = getPanelHeight() - yOffset;
    // The 2 px inset on each side keeps the map and its badges inside the map area.
    graphics.setClip(xOffset + 2, yOffset, menuWidth - 4, mapHeight);
    // Frame 0 is drawn as the map; frame 1 is only measured, and its bounds offset every army
    // badge below.
    layoutSprite.play(0, false);
    layoutSprite.paint(graphics, xOffset - alarm + 0, yOffset - animTick + 0);
    layoutSprite.play(1, false);
    layoutSprite.computeBounds();
    int textX = 0;
    int textY = 0;
    int fontHeight = 0;
    int spriteOffsetX = Sprite.boundsResult[2];
    int spriteOffsetY = Sprite.boundsResult[1];
    int midBlockY = xOffset + GameEngine.mapView.coords[6];
    int midY = yOffset + GameEngine.mapView.coords[7];
    // The six labels share the map's scroll, so they stay pinned to map positions.
    String label1 = readString(570360309);
    textRenderer.drawStringAligned(graphics, label1, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.mapView.coords[8];
    midY = yOffset + GameEngine.mapView.coords[9];
    String label2 = readString(570360452);
    textRenderer.drawStringAligned(graphics, label2, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.mapView.coords[4];
    midY = yOffset + GameEngine.mapView.coords[5];
    String label3 = readString(570360250);
    textRenderer.drawStringAligned(graphics, label3, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.mapView.coords[0];
    midY = yOffset + GameEngine.mapView.coords[1];
    String label4 = readString(570360236);
    textRenderer.drawStringAligned(graphics, label4, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.mapView.coords[10];
    midY = yOffset + GameEngine.mapView.coords[11];
    String label5 = readString(570360234);
    textRenderer.drawStringAligned(graphics, label5, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.mapView.coords[2];
    midY = yOffset + GameEngine.mapView.coords[3];
    String label6 = readString(570360439);
    textRenderer.drawStringAligned(graphics, label6, midBlockY - alarm + 0, midY - animTick + 0, 6);
    // On screen 170 all badges blink together: blinkTick counts 0 to 10 and badges are drawn only
    // for 6 to 10, five of every eleven frames.
    if (GameEngine.screenId == 170) {
      GameEngine.blinkTick++;
      if (GameEngine.blinkTick > 10) {
        GameEngine.blinkTick = 0;
      }
    }
    for (int i = 0; i < GameEngine.mapView.labels.length; i++) {
      if (GameEngine.screenId != 170 || GameEngine.blinkTick >= 6) {
        // Each label row holds a territory index and its map x,y; the badge colour comes from the
        // owner's target entry and the number from the territory's health.
        int territoryIndex = GameEngine.mapView.labels[i][0];
        int x = xOffset + GameEngine.mapView.labels[i][1] - alarm + 0 + spriteOffsetX;
        int y = yOffset + GameEngine.mapView.labels[i][2] - animTick + 0 + spriteOffsetY;
        int color = GameState.getInstance().targets[GameEngine.territories.units[territoryIndex].typeIndex];
        int armyCount = GameEngine.territories.units[territoryIndex].health;
        // Only the last three decimal digits are split out, and leading zeros lower the count: 57
        // gives digits 0,5,7 with count 2, while 0 still shows one digit.
        int digitCount = 3;
        int[] digitArr = new int[3];
        digitArr[2] = armyCount % 10;
        armyCount /= 10;
        digitArr[1] = armyCount % 10;
        armyCount /= 10;
        digitArr[0] = armyCount % 10;
        if (digitArr[0] == 0) {
          if (digitArr[1] == 0) digitCount -= 2; else digitCount--;
        }
        // 4 px per digit plus 1 px gaps plus 5 px padding; for 2 digits that is 8 + 2 + 5 = 15,
        // half 7, so the badge is roughly centred on the label x.
        int borderWidth = 4 * digitCount + (1 + (digitCount - 1));
        borderWidth += 5;
        int borderHalf = borderWidth >> 1;
        int borderStartX = x - borderHalf;
        int borderStartY = y;
        // Owner colour values 0 to 5 set the frame colour; any other value keeps whatever colour
        // is already set.
        switch (color) {
          case 0:
            graphics.setColor(0x0eff02);
            break;
          case 1:
            graphics.setColor(0xff0000);
            break;
          case 2:
            graphics.setColor(0x02d4ff);
            break;
          case 3:
            graphics.setColor(0xf7bd00);
            break;
          case 4:
            graphics.setColor(0xffffff);
            break;
          case 5:
            graphics.setColor(0x4f4747);
            break;
        }
        // The frame and the fill widen by 5 px per extra digit, giving 12, 17 or 22 px of fill for
        // 1, 2 or 3 digits.
        graphics.drawRect(borderStartX - 1, borderStartY - 1, 12 + 1 + (digitCount - 1) * 5, 11);
        graphics.setColor(0x8e8581);
        graphics.fillRect(borderStartX, borderStartY, 12 + (digitCount - 1) * 5, 10 - 0);
        int digitStartX = borderStartX + 3;
        // Drawing starts at the first significant digit; each digit advances 4 px in either
        // branch, plus 1 px between digits.
        for (int dpos = 3 - digitCount; dpos < digitArr.length; dpos++) {
          int digit = digitArr[dpos];
          if (digit == 1) {
            drawSmallGlyph(graphics, digit, color, digitStartX, borderStartY + 2, 20);
            digitStartX += 4;
          } else {
            drawSmallGlyph(graphics, digit, color, digitStartX, borderStartY + 2, 20);
            digitStartX += 4;
          }
          if (dpos < digitArr.length - 1) digitStartX++;
        }
      }
    }
    // No arrows on screens 170 and 171; elsewhere each arrow is drawn only while further scrolling
    // in its direction is possible.
    if (GameEngine.screenId != 170 && GameEngine.screenId != 171) {
      if (GameEngine.alarm > 0
          && GameEngine.drawAnimatedButton(graphics, 0, xOffset + 5, yOffset + (mapHeight >> 1), 0, 0, 6, true, touchX, touchY)) {
        touchedRegion = 0;
      }
      if (GameEngine.alarm < GameEngine.barWidth - screenWidth - 2
          && GameEngine.drawAnimatedButton(graphics, 3, xOffset + menuWidth - 5, yOffset + (mapHeight >> 1), 0, 0, 10, true, touchX, touchY)) {
        touchedRegion = 1;
      }
      if (GameEngine.animTick > 0) {
        if (GameEngine.drawAnimatedButton(
            graphics, 1, xOffset + (menuWidth >> 1), yOffset + 5, 0, 0, 17, true, touchX, touchY)) {
          touchedRegion = 2;
        }
      } else {
        // With no room to scroll back, the arrow is hidden and buttonFlags is reset.
        GameEngine.buttonFlags &= 0;
      }
      // The vertical arrow limit is barHeight - screenHeight + 95 while the panel rests low
      // (clearFlag 1), and +165 otherwise, including during a slide; with barHeight 400 and
      // screenHeight 320 that gives 175 or 245.
      int scrollLimit = (GameEngine.clearFlag == 1
          ? GameEngine.barHeight - GameEngine.screenHeight + 95
          : GameEngine.barHeight - GameEngine.screenHeight + 165);
      if (GameEngine.animTick < scrollLimit) {
        if (GameEngine.drawAnimatedButton(
            graphics, 2, xOffset + (menuWidth >> 1), yOffset + mapHeight - 5, 0, 0, 33, true, touchX, touchY)) {
          touchedRegion = 3;
        }
      } else {
        GameEngine.buttonFlags &= 0;
      }
    }
    // The current player's colour swatch sits at the bottom-left corner of the map.
    GameEngine.drawCell(graphics, GameState.getInstance().targets[GameEngine.currentPlayer], xOffset + 5, yOffset + mapHeight - 4, 20 + 16);
    // The clip is widened to the full screen for the text and panel below the map.
    graphics.setClip(xOffset, yOffset, menuWidth, menuHeight);
    int contentTop = yOffset + mapHeight;
    contentTop++;
    graphics.setColor(0x6c6a5a);
    graphics.drawLine(xOffset, contentTop, xOffset + menuWidth, contentTop);
    contentTop += 4;
    textRenderer.drawString(graphics, readString(570360105), xOffset + 5, contentTop);
    yOffset = contentTop + textRenderer.getLineHeight();
    // The player description is upper-cased and wrapped to the width minus 10 px of margins; row 0
    // holds the characters, and rows 1 and 2 hold one entry per line that drawChars uses to draw
    // that line.
    char[][] textLines = textRenderer.wrapText(Rules.getDescription(GameEngine.currentPlayer).toUpperCase(), menuWidth - 10);
    for (int i = 0; i < textLines[1].length; i++) {
      textRenderer.drawCharSpan(graphics, textLines[0], textLines[1][i], textLines[2][i], xOffset + 5, yOffset, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 20);
      yOffset += textRenderer.getLineHeight();
    }
    // offsetY is how far the panel sits below its upper rest position: 0 when up, 69 when fully
    // down (60 + 8 + 1 from showLowerPanel).
    int offsetY = GameEngine.getMoverY(GameEngine.attackResults) - (GameEngine.screenHeight - 105);
    // contentTop therefore equals the mover's current y.
    contentTop = GameEngine.screenHeight - 105 + offsetY;
    graphics.setColor(0x8e8581);
    graphics.drawLine(xOffset, contentTop, xOffset + menuWidth, contentTop);
    contentTop++;
    graphics.setColor(0x655248);
    graphics.fillRect(xOffset, contentTop, menuWidth, textRenderer.getLineHeight() + (2 << 0));
    // The whole bar is the touch target that toggles the panel (region 4).
    if (GameEngine.rectsIntersect(xOffset, contentTop, menuWidth, textRenderer.getLineHeight() + 2, touchX, touchY, 1, 1)) {
      touchedRegion = 4;
    }
    // cursorY 0 draws the collapse icon and 1 the expand icon; other values draw none.
    if (GameEngine.cursorY == 0) {
      GameEngine.drawDownIcon(graphics, xOffset + 4, contentTop, 20);
    } else if (GameEngine.cursorY == 1) {
      GameEngine.drawUpIcon(graphics, xOffset + 4, contentTop, 20);
    }
    textRenderer.drawStringAligned(graphics, readString(570360317), xOffset + 25, contentTop, 20);
    contentTop += textRenderer.getLineHeight() + 2 - 0;
    graphics.setColor(0x000000);
    graphics.drawLine(xOffset, contentTop, xOffset + menuWidth, contentTop);
    contentTop++;
    graphics.setColor(0x8e8581);
    graphics.fillRect(xOffset, contentTop, menuWidth, 64 + 4);
    contentTop += 4;
    // Five slots are spread with equal gaps, each 43 px plus armyStep apart; at width 240,
    // armyStep is 25/6 = 4 and the slots start at x 4, 51, 98, 145 and 192.
    int armyStep = (GameEngine.screenWidth - 215) / 6;
    for (int slot = 0; slot < 5; slot++) {
      // -1 marks an empty slot; filled slots are placed 21 px right of and 30 px below the slot
      // origin, empty ones at the origin.
      if (GameState.getInstance().levels[GameEngine.currentPlayer][slot] != -1) {
        int armyId = GameState.getInstance().levels[GameEngine.currentPlayer][slot];
        int type = GameEngine.getSlotType(armyId);
        int value = GameEngine.getSlotSubtype(armyId);
        int size = GameEngine.getSlotSize(armyId);
        int r = GameEngine.getSlotValue(armyId);
        drawBadge(graphics, value, r, size, type, UnitGroup.isMatchingKind(GameEngine.currentPlayer, size), xOffset + armyStep + slot * (17 * 2 + 9 + armyStep) + 21, contentTop + 30, 0);
      } else {
        GameEngine.drawLargeIcon(graphics, xOffset + armyStep + slot * (17 * 2 + 9 + armyStep), contentTop, 20);
      }
    }
    String infoText = readString(570360222).toUpperCase() + UnitGroup.getCost();
    int infoWidth = textRenderer.measureString(infoText);
    infoWidth += 15;
    int infoX = xOffset + (menuWidth - infoWidth >> 1);
    // Subtracting offsetY cancels the slide, so the bottom info strip stays put and is drawn over
    // the moving slot panel.
    int infoY = contentTop + (60 - offsetY);
    infoY += 4;
    graphics.setColor(0x000000);
    graphics.drawLine(xOffset, infoY, xOffset + menuWidth, infoY);
    infoY++;
    graphics.setColor(0x8e8581);
    graphics.drawLine(xOffset, infoY, xOffset + menuWidth, infoY);
    infoY++;
    graphics.setColor(0x655248);
    graphics.fillRect(xOffset, infoY, menuWidth, menuHeight - infoY);
    // The icon and the text are centred vertically in the strip that fills the rest of the screen.
    infoY += (menuHeight - infoY >> 1);
    GameEngine.drawSmallIcon(graphics, infoX, infoY, 6);
    infoX += 15;
    textRenderer.drawStringAligned(graphics, infoText, infoX, infoY, 6);
    // updateAnimation reads this value as a hit test: 0 to 3 are the arrows and 4 is the panel
    // bar.
    return touchedRegion;
  }

  /**
   * Runs the top guide text's animation and the map screen's input.
   *
   * @param result the time passed, added to the guide text's timer
   * @return true when input or a panel move was handled, otherwise false
   */
  public static final boolean updateAnimation(int result) {
    int loc = 0;
    boolean animated = false;
    // Time passed in is accumulated; after 5000 ms in state 0 the ticker starts sliding out.
    if (animState == 0) {
      animTimer += result;
      if (animTimer >= 5000) {
        animTimer = 0;
        animState = 2;
      }
    } else if (animState == 2) {
      hintIndex -= 15;
      // Once the text has moved half its width past the left edge, the next message is chosen and
      // starts half its width beyond the right edge.
      if (hintIndex <= loc - textRenderer.measureString(tickerText) / 2) {
        messageIndex = 1 - messageIndex;
        hintIndex = screenWidth + textRenderer.measureString(tickerText) / 2;
        // messageIndex 0 always gives the same message; 1 gives a message that depends on cursorY,
        // and any other cursorY keeps the old text.
        if (messageIndex == 0) {
          tickerText = readString(570360308).toUpperCase();
        } else if (cursorY == 1) {
          tickerText = readString(570360304).toUpperCase();
        } else if (cursorY == 0) {
          tickerText = readString(570360186).toUpperCase();
        }
        animState = 1;
      }
    } else if (animState == 1) {
      hintIndex -= 15;
      // The slide-in stops at originX and the wait starts again.
      if (hintIndex <= originX) {
        hintIndex = originX;
        animState = 0;
      }
    }
    // While the panel slides, scroll and fire input is ignored; the mover advances one step per
    // call and clearFlag returns to cursorY when it finishes.
    if (clearFlag == 2) {
      updateMover(attackResults);
      clampScroll();
      if (isMoverDone(attackResults)) clearFlag = cursorY;
      animated = true;
    } else {
      // Key flags 64, 32, 256 and 128 drive the four scroll directions, and 1048576 toggles the
      // panel.
      boolean scrollUp = hasFlag(64);
      boolean scrollDown = hasFlag(32);
      boolean scrollLeft = hasFlag(256);
      boolean scrollRight = hasFlag(128);
      boolean fire = hasFlag(1048576);
      // With a pointer event pending, the screen is repainted into a throwaway 10x10 image only to
      // learn which control lies under pointerX, pointerY.
      if ((releasedEvent || pointerPressed)) {
        Graphics g = Image.createImage(10, 10).getGraphics();
        int n = paintMapScreen(g, pointerX, pointerY);
        if (n != -1) {
          if (n == 0) scrollUp = true;
          else if (n == 1) scrollDown = true;
          else if (n == 2) scrollLeft = true;
          else if (n == 3) scrollRight = true;
          else if (n == 4) fire = true;
        }
      }
      // Only one action runs per call, in this priority order; each scroll moves 10 px and then
      // calls its matching armButton method.
      if (scrollUp) {
        if (alarm > loc) alarm -= 10;
        armButton0();
      } else if (scrollDown) {
        if (alarm < loc + barWidth - screenWidth - 2) alarm += 10;
        armButton1();
      } else if (scrollLeft) {
        if (animTick > loc) animTick -= 10;
        armButton2();
      } else if (scrollRight) {
        // The vertical limit here is barHeight minus getPanelHeight().
        if (animTick < loc + barHeight - getPanelHeight()) animTick += 10;
        armButton3();
      } else if (fire) {
        if (clearFlag == 1) {
          showUpperPanel();
        } else if (clearFlag == 0) {
          showLowerPanel();
        }
      }
      // A 10 px step can overshoot, so clampMenu brings the offsets back into range.
      if (scrollUp || scrollDown || scrollLeft || scrollRight) clampScroll();
      // True whenever an action was requested, even if the offset was already at its limit.
      animated = scrollUp || scrollRight || scrollLeft || scrollDown || fire;
    }
    return animated;
  }

  /** Moves the info panel to its lower position. */
  public static final void showLowerPanel() {
    // cursorY records the target, and clearFlag 2 blocks input until the mover arrives; the lower
    // stop is 69 px below the upper one, e.g. 284 on a 320 px screen.
    cursorY = 1;
    clearFlag = 2;
    startMove(attackResults, 0, GameEngine.screenHeight - 105 + 60 + 8 + 1, 5, 2, 0);
  }

  /** Moves the info panel to its upper position. */
  public static final void showUpperPanel() {
    // The upper stop is 105 px above the bottom, e.g. 215 on a 320 px screen.
    cursorY = 0;
    clearFlag = 2;
    startMove(attackResults, 0, GameEngine.screenHeight - 105, 5, 2, 0);
  }

  /** Sets up the map and the resources it uses. */
  public static final void initMapLayer() {
    // The reset is skipped while the map view does not exist yet.
    if (mapView != null) mapView.refresh();
    // If character 15,0 is not loaded, it is loaded and the cached sprite is dropped so that it is
    // rebuilt from the new data.
    if (!GameEngine.hasCharacterFlag(15, 0)) {
      loadArchetypeCharacter(15, 0);
      GameEngine.layoutSprite = null;
    }
    if (GameEngine.layoutSprite == null) GameEngine.layoutSprite = new Sprite(15, 0);
    // The header frame sprite used by paintCityInfo is created once and kept.
    if (activeScreenJ == null) activeScreenJ = new Sprite2(GameEngine.readResource(570556923));
    // The ticker starts on message 0 (see updateAnimation).
    tickerText = readString(570360308).toUpperCase();
  }

  /** Moves the view to the first territory in use, or to the map centre if there is none. */
  public static final void centerViewOnMap(boolean type) {
    // Whether to fall back to the map centre is decided below from the territories, whatever type
    // was passed in.
    GameEngine.initMapLayer();
    layoutSprite.play(0, false);
    layoutSprite.computeBounds();
    // Frame 0's bounds at indices 4 and 5 give the map size that every scroll limit uses.
    barWidth = Sprite.boundsResult[4];
    barHeight = Sprite.boundsResult[5];
    alarm = 0;
    animTick = 0;
    // The info panel starts at the rest stop that cursorY names (see showUpperPanel/showLowerPanel).
    setMoverY(attackResults, GameEngine.screenHeight - 105 + (cursorY == 1 ? 60 + 8 + 1 : 0));
    layoutSprite.play(1, false);
    layoutSprite.computeBounds();
    int spriteOffsetX = Sprite.boundsResult[0];
    int spriteOffsetY = Sprite.boundsResult[1];
    int i = 0;
    boolean flag = false;
    // Scrolls to the first label whose territory is marked used, placing it at originX, originY on
    // screen with frame 1's bounds as the offset.
    while (i < mapView.labels.length) {
      int n = mapView.labels[i][0];
      if (!GameState.getInstance().used[n]) {
        i++;
        continue;
      }
      alarm = Sprite.boundsResult[0] + mapView.labels[i][1] - originX;
      animTick = Sprite.boundsResult[1] + mapView.labels[i][2] - originY;
      flag = true;
      type = false;
      break;
    }
    if (!flag) type = true;
    // Fallback: the map centre is scaled from mapView units to sprite pixels; width 100 and
    // barWidth 480 give 50*480/100 = 240, so alarm = 240 - originX.
    if (type) {
      int j = mapView.width >> 1;
      int k = mapView.height >> 1;
      j = j * barWidth / mapView.width;
      k = k * barHeight / mapView.height;
      alarm = j - originX;
      // Vertically, the centre is placed half the HUD layout height from the top.
      animTick = k - (GameEngine.getPanelHeight() >> 1);
    }
    // Clamps the result to the same ranges that clampScroll uses.
    if (alarm < 0) alarm = 0;
    else if (alarm >= GameEngine.barWidth - GameEngine.screenWidth - 2)
      alarm = GameEngine.barWidth - GameEngine.screenWidth - 2;
    if (animTick < 0) animTick = 0;
    else if (animTick >= GameEngine.barHeight - GameEngine.getPanelHeight())
      animTick = GameEngine.barHeight - GameEngine.getPanelHeight();
  }

  /**
   * Draws the region map screen with its title text.
   *
   * @return the touched scroll button's id, or -1 if none
   */
  public static final int paintCityInfo(Graphics g, int screenType, int pointerX, int pointerY) {
    int touchedRegion = -1;
    int paddingX = 0;
    int paddingY = 0;
    int width = screenWidth;
    int height = screenHeight;
    // mode is the player whose name and colour are shown; -1 hides the corner swatches.
    int mode = currentPlayer;
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    drawSprite(g, activeScreenJ, playerColors, paddingX, paddingY, width, 20, 20);
    String topText = "";
    boolean isFullScreen = false;
    // Screens 199, 200 and 155 are full-screen variants: with no selected slot the title depends
    // on isVictory, otherwise it names the selected player.
    if ((screenType == 199 || screenType == 200 || screenType == 155)) isFullScreen = true;
    if (isFullScreen) {
      if (selectedSlot == -1) {
        if (!isOpponentTurn()) {
          mode = -1;
          topText = readString(570360404);
        } else {
          mode = -1;
          topText = readString(570360410);
        }
      } else {
        mode = selectedSlot;
        String playerName = getModeName(mode);
        // The player name is substituted into the template string.
        topText = formatArgs(readString(570360091), new String[]{playerName});
      }
    } else {
      String playerName = getModeName(mode);
      topText = formatArgs(readString(570360262), new String[]{playerName});
    }
    topText = topText.toUpperCase();
    int topTextY = paddingY + (textRenderer.getLineHeight());
    textRenderer.drawStringAligned(g, topText, paddingX + (width >> 1), topTextY, 20 + 13);
    int mapStartY = 20;
    int mapWidth = width;
    // The map runs from y 20 down to 73 px above the bottom of the screen.
    int mapHeight = screenHeight - 73;
    g.setClip(paddingX, mapStartY, mapWidth, mapHeight);
    layoutSprite.play(0, false);
    layoutSprite.paint(g, paddingX - alarm + 0, mapStartY - animTick + 0);
    layoutSprite.play(1, false);
    layoutSprite.computeBounds();
    int textWidth = 0;
    int textX = 0;
    int textHeight = 0;
    int spriteOffsetX = Sprite.boundsResult[2];
    int spriteOffsetY = Sprite.boundsResult[1];
    int labelX = paddingX + GameEngine.mapView.coords[6];
    int labelY = mapStartY + GameEngine.mapView.coords[7];
    String label1 = readString(570360309);
    textRenderer.drawStringAligned(g, label1, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.mapView.coords[8];
    labelY = mapStartY + GameEngine.mapView.coords[9];
    String label2 = readString(570360452);
    textRenderer.drawStringAligned(g, label2, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.mapView.coords[4];
    labelY = mapStartY + GameEngine.mapView.coords[5];
    String label3 = readString(570360250);
    textRenderer.drawStringAligned(g, label3, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.mapView.coords[0];
    labelY = mapStartY + GameEngine.mapView.coords[1];
    String label4 = readString(570360236);
    textRenderer.drawStringAligned(g, label4, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.mapView.coords[10];
    labelY = mapStartY + GameEngine.mapView.coords[11];
    String label5 = readString(570360234);
    textRenderer.drawStringAligned(g, label5, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.mapView.coords[2];
    labelY = mapStartY + GameEngine.mapView.coords[3];
    String label6 = readString(570360439);
    textRenderer.drawStringAligned(g, label6, labelX - alarm + 0, labelY - animTick + 0, 6);
    // Unlike the map screen, blinkTick advances here on every paint.
    blinkTick++;
    if (blinkTick > 10) {
      blinkTick = 0;
    }
    for (int i = 0; i < mapView.labels.length; i++) {
      int territoryIndex = mapView.labels[i][0];
      // Territories marked used blink and are shown only while blinkTick is 6 to 10, except on
      // full-screen variants; all others are always drawn.
      if ((isFullScreen || !GameState.getInstance().used[territoryIndex] || blinkTick >= 6)) {
        int x = paddingX + mapView.labels[i][1] - alarm + 0 + spriteOffsetX;
        int y = mapStartY + mapView.labels[i][2] - animTick + 0 + spriteOffsetY;
        int color = GameState.getInstance().targets[territories.units[territoryIndex].typeIndex];
        int armyCount = territories.units[territoryIndex].health;
        int digitCount = 3;
        int[] digits = new int[3];
        digits[2] = armyCount % 10;
        armyCount /= 10;
        digits[1] = armyCount % 10;
        armyCount /= 10;
        digits[0] = armyCount % 10;
        if (digits[0] == 0) {
          if (digits[1] == 0) {
            digitCount = 1;
          } else {
            digitCount = 2;
          }
        }
        int borderWidth = 4 * digitCount + (1 + (digitCount - 1));
        borderWidth += 5;
        int borderHalf = borderWidth >> 1;
        int digitX = x - borderHalf;
        int borderY = y;
        switch (color) {
          case 0:
            g.setColor(0x0eff02);
            break;
          case 1:
            g.setColor(0xff0000);
            break;
          case 2:
            g.setColor(0x02d4ff);
            break;
          case 3:
            g.setColor(0xf7bd00);
            break;
          case 4:
            g.setColor(0xffffff);
            break;
          case 5:
            g.setColor(0x4f4747);
            break;
        }
        g.drawRect(digitX - 1, borderY - 1, 12 + 1 + (digitCount - 1) * 5, 11);
        g.setColor(0x8e8581);
        g.fillRect(digitX, borderY, 12 + (digitCount - 1) * 5, 10 - 0);
        digitX += 3;
        for (int digitPos = 3 - digitCount; digitPos < digits.length; digitPos++) {
          int digit = digits[digitPos];
          if (digit == 1) {
            drawSmallGlyph(g, digit, color, digitX, borderY + 2, 20);
            digitX += 4;
          } else {
            drawSmallGlyph(g, digit, color, digitX, borderY + 2, 20);
            digitX += 4;
          }
          if (digitPos < digits.length - 1) {
            digitX++;
          }
        }
      }
    }
      // Arrows are omitted on screens 187 and 188.
      if ((screenId != 188
            && screenId != 187)) {
          if (alarm > 0) {
            if (drawAnimatedButton(g, 0, paddingX + 5,
                  (mapHeight >> 1) + 27 + 2,
                  0, 0,
                  6, true, pointerX, pointerY)) {
                touchedRegion = 0;
            }
          }
          if (alarm < 0 + barWidth - screenWidth - 2) {
            if (drawAnimatedButton(g, 3, paddingX + mapWidth - 5,
                  (mapHeight >> 1) + 27 + 2,
                  0, 0,
                  10, true, pointerX, pointerY)) {
                touchedRegion = 1;
            }
          }
          if (animTick > 0) {
            if(drawAnimatedButton(g, 1, paddingX + (mapWidth >> 1),
                mapStartY + 5,
                0, 0,
                17, true, pointerX, pointerY)) {
                touchedRegion = 2;
            }
          } else {
              buttonFlags &= 0;
          }
          // The vertical limit here is barHeight minus the HUD layout Y from getPanelHeight.
          if (animTick < barHeight - getPanelHeight()) {
            if (drawAnimatedButton(g, 2, paddingX + (mapWidth >> 1),
                mapHeight - 5,
                0, 0,
                33, true, pointerX, pointerY)) {
                touchedRegion = 3;
            }
          } else {
              buttonFlags &= 0;
          }
      }
    // The clip is reset so the swatches at both top corners are not cut off by the map clip.
    g.setClip(0, 0, width, height);
    if (mode != -1) {
      drawCell(
          g,
          GameState.getInstance().targets[mode],
          0,
          0,
          20);
      drawCell(
          g,
          GameState.getInstance().targets[mode],
          screenWidth - 22,
          0,
          20);
    }
    // handleInput2 reads 0 to 3 as the four scroll arrows.
    return touchedRegion;
  }

  /**
   * Handles the scrolling.
   *
   * @param up not used.
   * @return true while the view is moving, otherwise false
   */
  public static final boolean handleInput2(int up) {
    // The parameter is never read; scrolling depends only on key flags and the pointer.
    int x = 0;
    boolean scrollUp = hasFlag(64);
    boolean scrollDown = hasFlag(32);
    boolean scrollLeft = hasFlag(256);
    boolean scrollRight = hasFlag(128);
    // Same hit-test approach as updateAnimation, but through the city view paint with the current
    // screenId.
    if ((releasedEvent || pointerPressed)) {
      Graphics g = Image.createImage(10, 10).getGraphics();
      int n = paintCityInfo(g, screenId, pointerX, pointerY);
      if (n != -1) {
        if (n == 0) {
          scrollUp = true;
        } else if (n == 1) {
          scrollDown = true;
        } else if (n == 2) {
          scrollLeft = true;
        } else if (n == 3) {
          scrollRight = true;
        }
      }
    }
    // One direction per call; each moves 10 px and then calls its matching disarmButton method.
    if (scrollUp) {
      if (alarm > x) {
        alarm -= 10;
      }
      disarmButton0();
    } else if (scrollDown) {
      if (alarm < x + barWidth - screenWidth - 2) {
        alarm += 10;
      }
      disarmButton1();
    } else if (scrollLeft) {
      if (animTick > x) {
        animTick -= 10;
      }
      disarmButton2();
    } else if (scrollRight) {
      if (animTick < x + barHeight - getPanelHeight()) {
        animTick += 10;
      }
      disarmButton3();
    }
    if (scrollUp || scrollDown || scrollLeft || scrollRight) {
      clampScroll();
    }
    // There is no fire action on this screen, so only the four scroll directions count.
    return scrollUp || scrollRight || scrollLeft || scrollDown;
  }

  /**
   * The vertical scroll limit for the city view and for centring comes from the HUD layout.
   */
  private static final int getPanelHeight() {
    return HudPanel.getLayoutY();
  }

  /** Keeps the map's display position within its allowed range. */
  public static final void clampScroll() {
    // The horizontal range is 0 to barWidth - screenWidth - 2; barWidth 480 and screenWidth 240
    // allow 0 to 238.
    if (alarm < 0) {
      alarm = 0;
    } else if (alarm >= 0 + barWidth - screenWidth - 2) {
      alarm = 0 + barWidth - screenWidth - 2;
    }
    // The vertical range is 0 to barHeight minus the HUD layout Y.
    if (animTick < 0) {
      animTick = 0;
    } else if (animTick >= 0 + barHeight - getPanelHeight()) {
      animTick = 0 + barHeight - getPanelHeight();
    }
  }
    // ---- from src/GameEngine.java ----
/*
 * Runs the game's screen-by-screen flow: changeState takes a numeric state id, clears the flags
 * every state starts from, then uses one large switch to set up the menus, map focus, unit
 * highlights, AI choices and tutorial images for that state. Nearly all shared data lives in
 * public static fields and in the GameState singleton, so entering a state both reads values left
 * by earlier states and overwrites them for later ones. Many cases redirect by calling changeState
 * again. A feature's first use goes to a tutorial popup through state 193, and an alert state is
 * used when no move is possible. After the switch, a pending touch point is replayed and the HUD
 * is told the new state. The return value tells the caller whether the state runs now or waits for
 * an animation.
 */

// Game state machine: changeState sets up the screen, map and menus of each game state.

    /**
     * Receives the state id whenever changeState returns 117 instead of the id itself, so the
     * deferred state can be picked up later.
     */

    /**
     * Turn step queued by the turn feedback screen, with -1 meaning none. When GameState is not
     * dirty, case 101 always overwrites it with 126 or 127. When it is dirty, case 101 fills it
     * only while it is still -1.
     */

    /**
     * String id read for the phase feedback text in case 102. A value of -1 leaves the text empty.
     */

    /**
     * Tutorial state id written by every first-use gate just before it redirects to state 193.
     * Each value written here is one of the tutorial cases, 164 to 192, of the switch.
     */

    /**
     * Alert reason stored before moving to state 104. Cases 102 and 107 write -1 when
     * findUnitIndexByState also finds nothing, and -3 otherwise. Cases 102 and 120 write -4 when
     * findUnitIndexByState finds nothing.
     */

    /**
     * Turn titles. Case 101 uses entry 0 when isHumanPlayer holds and entry 1 on the other
     * branch.
     */

    /**
     * Steers focusing in cases 108 and 121. Case 108 focuses the source unit only while this is
     * false and then clears it. Case 121 sets it to true after its own check, so the next entry to
     * either state skips the focus call.
     */

    /**
     * Player index whose name goes into the text of case 157 when GameState is dirty.
     */

    /**
     * While true, changeState leaves OptionMenu open, and the AI cases 129, 130 and 131 start
     * elapsedTicks at 300, 700 and 2500 instead of 0. Cases 138, 153 and 154 clear it.
     */

    /**
     * Holds one of the two constants assigned by cases 153 and 154. Case 156 picks its sound by
     * which one is stored, and case 157 branches on it.
     */

    /**
     * Bounds pairs copied from Sprite.bounds for tutorial images. Entries 2k and 2k+1 belong to
     * the k-th animation measured in cases 176, 178, 179, 185 and 190. Each of those cases
     * allocates a new array of 2, 6, 10 or 12 entries.
     */

    /**
     * Player index whose name case 140 puts into the objective text when GameState is dirty.
     */

    /**
     * Deferred touch point. Integer.MIN_VALUE in either coordinate means none is pending.
     * changeState replays a pending point through onTouchPressed and then resets both coordinates
     * to the sentinel, so a point is used at most once.
     */

    /**
     * Units on the map. sourceIndex and targetIndex index its units array directly, so both must
     * hold valid indices before any state that uses them is entered.
     */

    /**
     * Armies to move into a conquered territory. Case 114 sets it to 1 when only one army can
     * move, and case 133 takes it from Placement.rollOffset. Case 135 adds it to the target and
     * then resets it to 0.
     */

    /**
     * Per-player x coordinate. Case 143 stores the chosen unit's originX here, and case 101 passes
     * it back to onTouchPressed, together with cardSuits, for that player's turn.
     */

    /**
     * Many cases start startAnimatedScroll(wheelUnits, colCounter) only when this is non-zero. Cases
     * 114, 115, 135, 180 and 181 focus or touch a unit only when it is zero.
     */

    /**
     * Reset to 0 each time a battle result state, 111 or 131, is entered.
     */

    /**
     * Attack budget for the AI turn, taken from Placement.rollCount in case 101. Case 129 compares
     * it with aiAttacksMade.
     */

    /**
     * Entry 2 enables the demo game limit check in case 101, together with a non-zero
     * demoGameLimit.
     */

    public static Object[] objectSlots;
    /**
     * Number of turns allowed before case 101 ends the demo through processState(28). A value of 0
     * turns the check off.
     */

    /**
     * Damage applied on a battle result: entry 0 goes to the source unit and entry 1 to the target
     * unit, in cases 112 and 132.
     */

    /**
     * True after entering any state except 23, and false only for state 23.
     */


    // Enters the given state; returns it when it runs at once, else stores it and returns 117
    // (wait for the animation before changing state).
    public static int changeState(int stateId) {
        // Set on every entry, so leaving state 23 turns the flag back on.
        if (stateId == 23) {
            cheatMode = false;
        } else {
            cheatMode = true;
        }
        // Stays 0 for states that must wait for an animation. Cases that set it to 1 are returned
        // to the caller at once, and the rest are parked in defaultState while 117 is returned.
        int holdState = 0;
        isFeedbackShown = false;
        aiScreen = null;
        // State 194 keeps the HUD panel where it is; every other state resets its x offset.
        if (stateId != 194) {
            HudPanel.scrollOffset = 0;
        }
        // The menu survives a state change only while actionBusy is set or when entering 194,
        // which waits for the bottom box without closing the popup.
        if (!actionBusy && stateId != 194) {
            OptionMenu.deactivate();
        }
        // Outside the tutorial range 164 to 192, every variant 0 to 6 of character sheet 20 that
        // the tutorial cases may have loaded is dumped. The tutorial images are therefore freed as
        // soon as play leaves the tutorial.
        if (stateId < 164 || stateId > 192) {
            aiScreen = null;
            if (isLoaded()) {
                if (hasCharacterFlag(20, 0)) {
                    dumpArchetypeCharacter(20, 0);
                }
                if (hasCharacterFlag(20, 5)) {
                    dumpArchetypeCharacter(20, 5);
                }
                if (hasCharacterFlag(20, 6)) {
                    dumpArchetypeCharacter(20, 6);
                }
                if (hasCharacterFlag(20, 3)) {
                    dumpArchetypeCharacter(20, 3);
                }
                if (hasCharacterFlag(20, 1)) {
                    dumpArchetypeCharacter(20, 1);
                }
                if (hasCharacterFlag(20, 4)) {
                    dumpArchetypeCharacter(20, 4);
                }
                if (hasCharacterFlag(20, 2)) {
                    dumpArchetypeCharacter(20, 2);
                }
            }
        }
        // Summary and status screens keep the current map view; every other state reapplies
        // mapView when one exists.
        if (!isSummaryState(stateId) && mapView != null) {
            mapView.refresh();
        }
        resetPulse();
        HudPanel.clearSlotFlash();
        // Per-entry flags cleared before the switch, so a case only needs to set the ones it uses.
        releasedEvent = false;
        buttonPressed = false;
        pointerPressed = false;
        cycleIndex = -1;
        menuOpen = false;
        isPaused = false;
        // Each case logs its own label, prepares its screen and either breaks to the shared ending
        // or returns early through another changeState call. An early return skips the pending
        // touch replay and setHudState here, because the nested call runs them for the state it
        // enters.
        switch (stateId) {
            case 100:
                logDebug(0, "newState::ST_LOADING");
                // Loading screen. Input is disabled, a form with a loading text is started and the
                // state returns at once through holdState.
                release2();
                setMenuArea(originX, originY, screenWidth, 10, 48);
                startForm(readString(570360394), null, true);
                percentDone = 0;
                menuOpen = true;
                Input.keysLocked = true;
                holdState = 1;
                animating2 = false;
                break;
            case 101:
                logDebug(0, "newState::ST_TURN_FEEDBACK");
                // A player who cannot receive armies is skipped: the turn moves to whatever state
                // nextActivePlayer returns, and that call's result is passed up unchanged.
                if (!UnitGroup.isAvailable(currentPlayer)) {
                    return changeState(nextActivePlayer());
                }
                // Starts a fresh turn: turn flags in GameState are cleared, cursor and delay go
                // back to -1, stance goes to 0, and no card has been traded yet.
                Placement.onEmpty(currentPlayer);
                bottomBoxOpen = false;
                coinCount = -1;
                GameState.getInstance().paused = false;
                GameState.getInstance().cursor = -1;
                GameState.getInstance().delay = -1;
                GameState.getInstance().done = false;
                GameState.getInstance().stance = 0;
                cardTraded = false;
                // Clears the spare count on every territory so nothing carries over from the
                // previous turn.
                for (int index = 0; index < territories.size(); index++) {
                    territories.units[index].spare = 0;
                }
                // The turn sound plays only while active is set, with a different effect depending
                // on isHumanPlayer.
                if (active) {
                    if (isHumanPlayer()) {
                        playSoundEffect(184549844, false);
                    } else {
                        playSoundEffect(184549932, false);
                    }
                }
                elapsedTicks = 0;
                if (isHumanPlayer()) {
                    // Demo limit: the turn counter in GameState.score rises on each such turn, and
                    // the game switches to state 28 once it passes demoGameLimit. With a limit of
                    // 3, turns 1 to 3 go on and the fourth calls processState(28) and returns 28
                    // at once.
                    if (featureFlags[2] && demoGameLimit != 0) {
                        GameState.getInstance().score++;
                        if (GameState.getInstance().score > demoGameLimit) {
                            int index = 28;
                            processState(index);
                            return index;
                        }
                    }
                    // Queues the card exchange step 126 to follow this feedback. When GameState is
                    // dirty, a step already queued is kept.
                    if (!GameState.getInstance().dirty) {
                        queuedState = 126;
                    } else if (queuedState == -1) {
                        queuedState = 126;
                    }
                    GameState.getInstance().name = labelArray[0];
                    // Clears the per-territory used flags so every territory can take part again
                    // this turn.
                    for (int index = 0; index < GameState.getInstance().used.length; index++) {
                        GameState.getInstance().used[index] = false;
                    }
                    // When GameState is dirty, a 14-type menu with an upper-cased info text is
                    // shown; otherwise the plain 8-type menu.
                    if (GameState.getInstance().dirty) {
                        OptionMenu.init((byte) -14);
                        OptionMenu.infoText = readString(570360418).toUpperCase();
                    } else {
                        OptionMenu.init((byte) -8);
                    }
                    // Touches the point stored for this player in case 143, so the map returns to
                    // the unit that player picked.
                    onTouchPressed(cardValues[currentPlayer], cardSuits[currentPlayer]);
                } else {
                    // First-use gate, repeated across many cases: when menu item n is not yet
                    // enabled it is enabled, the tutorial state to show is written to
                    // battleCounter, and the flow moves to state 193 instead of this one. Because
                    // the item is enabled before redirecting, the same state entered later skips
                    // the gate and runs normally.
                    if (!isMenuItemEnabled(1)) {
                        enableMenuItem(1);
                        battleCounter = 186;
                        return changeState(193);
                    }
                    // The AI's number of attacks for this turn is rolled here, and its attack
                    // count restarts from 0.
                    aiAttacksLeft = Placement.rollCount(1, currentPlayer);
                    aiAttacksMade = 0;
                    for (int index = 0; index < GameState.getInstance().used.length; index++) {
                        GameState.getInstance().used[index] = false;
                    }
                    // Finds the first player index whose weight is exactly 1, or -1 if none. With
                    // weights {0, 1, 1} the result is 1.
                    int index = -1;
                    for (int otherIndex = 0; otherIndex < GameState.getInstance().weights.length; otherIndex++) {
                        if (GameState.getInstance().weights[otherIndex] == 1 && index == -1) {
                            index = otherIndex;
                        }
                    }
                    // When GameState is not dirty and the current player is not that index, the
                    // feedback screen is skipped and the AI goes straight to its card exchange,
                    // state 127.
                    if (!GameState.getInstance().dirty && currentPlayer != index) {
                        return changeState(127);
                    }
                    if (!GameState.getInstance().dirty) {
                        queuedState = 127;
                    } else if (queuedState == -1) {
                        queuedState = 127;
                    }
                    GameState.getInstance().name = labelArray[1];
                    if (GameState.getInstance().dirty) {
                        OptionMenu.init((byte) -14);
                        OptionMenu.infoText = readString(570360172).toUpperCase();
                    } else {
                        OptionMenu.init((byte) -8);
                    }
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(wheelUnits, colCounter);
                    }
                }
                // resetAllEntries followed by cancelAction appears in most cases. It clears the
                // per-territory marks and any action in progress before the case applies its own
                // highlights.
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 102:
                {
                    logDebug(0, "newState::ST_PHASE_FEEDBACK");
                    coinCount = -1;
                    // An attack phase with nothing to attack ends in the alert state 104. The
                    // reason is -1 when there is also nothing to move, and -3 when a move is still
                    // possible.
                    if (queuedState == 107 && findAttackSource() == -1) {
                        if (findUnitIndexByState() == -1) {
                            actionCode = -1;
                            return changeState(104);
                        }
                        actionCode = -3;
                        return changeState(104);
                    }
                    // A move phase with nothing to move ends in alert 104 with reason -4.
                    if (queuedState == 120 && findUnitIndexByState() == -1) {
                        actionCode = -4;
                        return changeState(104);
                    }
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    elapsedTicks = 0;
                    String text = "";
                    // The title stays empty unless an alert text id was set.
                    if (alertTextId != -1) {
                        text = readString(alertTextId);
                    }
                    GameState.getInstance().name = text;
                    OptionMenu.init((byte) -8);
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(wheelUnits, colCounter);
                    }
                    break;
                }
            case 103:
                logDebug(0, "newState::ST_WARNING_FEEDBACK");
                elapsedTicks = 0;
                break;
            case 104:
            case 197:
                logDebug(0, "newState::ST_ALERT_FEEDBACK");
                elapsedTicks = 0;
                // Alert states replay a pending touch here rather than at the end of the method.
                // The sentinels are reset right away, so the shared check after the switch finds
                // nothing left to replay.
                if (pendingX != Integer.MIN_VALUE && pendingY != Integer.MIN_VALUE) {
                    onTouchPressed(pendingX, pendingY);
                }
                pendingX = Integer.MIN_VALUE;
                pendingY = Integer.MIN_VALUE;
                break;
            case 105:
                logDebug(0, "newState::ST_ARMIES_RECEIVED_SUMMARY");
                // Armies received this turn: the base count for the current player, plus the bonus
                // when GameState.done is set.
                GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                if (GameState.getInstance().done) {
                    GameState.getInstance().limit += UnitGroup.getCapacity();
                }
                OptionMenu.init((byte) -10);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 106:
                logDebug(0, "newState::ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY");
                elapsedTicks = 0;
                // Each unit index listed in GameState.buffer gains 2 health and is refreshed so
                // its display matches. A null buffer adds nothing.
                if (GameState.getInstance().buffer != null) {
                    int length = GameState.getInstance().buffer.length;
                    int counter = 0;
                    for (int otherIndex = 0; otherIndex < length; otherIndex++) {
                        int unitIndex = GameState.getInstance().buffer[otherIndex];
                        GameState.getInstance().units.units[unitIndex].health += 2;
                        GameState.getInstance().units.units[unitIndex].refresh();
                    }
                }
                OptionMenu.init((byte) -11);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 107:
                logDebug(0, "newState::ST_BATTLE_SELECT_SOURCE");
                // Same no-target check as case 102, but done on entry so the player never sees an
                // empty source selection.
                if (findAttackSource() == -1) {
                    if (findUnitIndexByState() == -1) {
                        actionCode = -1;
                        return changeState(104);
                    }
                    actionCode = -3;
                    return changeState(104);
                }
                if (!isMenuItemEnabled(8)) {
                    enableMenuItem(8);
                    battleCounter = 174;
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Highlights the territories the current player may attack from.
                applyMaskInverse(GameState.getInstance(), currentPlayer);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 108:
                logDebug(0, "newState::ST_BATTLE_SELECT_DEST");
                cancelAction();
                resetAllEntries(GameState.getInstance());
                applyMaskInverse(GameState.getInstance(), currentPlayer);
                // Starts a battle-type action, type 0, from the chosen source and marks the source
                // unit with display state 3.
                startAction(0, sourceIndex);
                territories.units[sourceIndex].switchState(3);
                if (!closingDestination) {
                    focusUnit(sourceIndex);
                }
                closingDestination = false;
                break;
            case 109:
                logDebug(0, "newState::ST_CONFIRM_BATTLE");
                // First-use gate for the battle confirmation, with tutorial state 177.
                if (!isMenuItemEnabled(9)) {
                    enableMenuItem(9);
                    battleCounter = 177;
                    return changeState(193);
                }
                OptionMenu.init((byte) -4);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Both ends of the battle are put in display state 3, and a type 0 action links
                // them.
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                // When the selection is visible, the touch point is the midpoint of the two units.
                // It is computed as sourceX + ((targetX - sourceX) >> 1), because shift binds more
                // loosely than subtraction. Source x 40 and target x 100 give 40 + 30 = 70. The
                // arithmetic shift rounds toward minus infinity for odd negative gaps. Otherwise
                // the view zooms to frame both units.
                if (isSelectionVisible()) {
                    onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 110:
                logDebug(0, "newState::ST_BATTLE_DICE_ROLL");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // The dice roll state only swaps territory positions.
                swapTerritoryPositions();
                break;
            case 111:
                {
                    logDebug(0, "newState::ST_BATTLE_RESULT");
                    battleTimer = 0L;
                    int dieA = _slotDiceResults[0];
                    int dieB = _slotDiceResults[1];
                    // Conquest: the target unit's type slot in GameState is assigned to the
                    // current player.
                    GameState.getInstance().slots[territories.units[targetIndex].typeIndex] = currentPlayer;
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    break;
                }
            case 112:
                {
                    logDebug(0, "newState::ST_BATTLE_RESULT_VISUAL");
                    int dieA = _slotDiceResults[0];
                    int dieB = _slotDiceResults[1];
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    // Die A damages the attacker and die B the defender.
                    territories.units[sourceIndex].takeDamage(dieA);
                    territories.units[targetIndex].takeDamage(dieB);
                    break;
                }
            case 113:
                logDebug(0, "newState::ST_BATTLE_TRY_AGAIN_AGAIN");
                // Sets up the same confirmation view as state 109 for a repeated attack, but
                // without its first-use gate.
                OptionMenu.init((byte) -4);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                break;
            case 114:
                logDebug(0, "newState::ST_MOVE_OCCUPATION_SELECT_NUM");
                // Occupation keeps GameState paused while armies move, and a type 1 (move) action
                // links source and target.
                GameState.getInstance().paused = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                // The number of movable armies is the source health minus 1, capped at 3. Only
                // when that comes to exactly 1 is the count chosen automatically. Health 2 gives
                // min(1, 3) = 1 and goes straight to state 115, through the tutorial state 181 the
                // first time. Health 5 gives 3, and health 1 gives 0; both fall through to the
                // selection menu.
                if (Math.min(territories.units[sourceIndex].health - 1, 3) == 1) {
                    bonusArmies = 1;
                    if (!isMenuItemEnabled(10)) {
                        enableMenuItem(10);
                        // The occupation sound plays before redirecting to the tutorial, and again
                        // on the direct path, so it is heard once on either path.
                        if (active) {
                            playSoundEffect(184549651, false);
                        }
                        battleCounter = 181;
                        return changeState(193);
                    }
                    if (active) {
                        playSoundEffect(184549651, false);
                    }
                    return changeState(115);
                }
                // With more than one choice, the selection menu gets its own first-use gate, with
                // tutorial state 180.
                if (!isMenuItemEnabled(11)) {
                    enableMenuItem(11);
                    battleCounter = 180;
                    return changeState(193);
                }
                OptionMenu.init((byte) -5);
                // With no fade running, the view focuses on the conquered territory.
                if (fadeStartTime == 0) {
                    focusUnit(targetIndex);
                }
                break;
            case 115:
                logDebug(0, "newState::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                GameState.getInstance().paused = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                if (fadeStartTime == 0) {
                    focusUnit(targetIndex);
                }
                break;
            case 116:
                logDebug(0, "newState::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                GameState.getInstance().paused = true;
                // Marks the destination as used for this turn before the move action starts.
                GameState.getInstance().used[targetIndex] = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 117:
                // The wait state performs no setup; it only stores itself in defaultState through
                // the shared ending.
                logDebug(0, "newState::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                break;
            case 118:
                // Unit distribution. Gate 4 leads to tutorial state 169, and case 141 also enables
                // item 4, so opening the status map marks this tutorial as seen.
                if (!isMenuItemEnabled(4)) {
                    enableMenuItem(4);
                    battleCounter = 169;
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                applyMask(GameState.getInstance(), currentPlayer);
                break;
            case 119:
                logDebug(0, "newState::ST_DISTRIBUTE_UNITS_CONFIRM");
                // Confirmation of a single territory: a 2-type menu, with the source highlighted
                // and focused.
                OptionMenu.init((byte) -2);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                focusUnit(sourceIndex);
                break;
            case 120:
                logDebug(0, "newState::ST_MOVE_UNITS_SELECT_SOURCE");
                // A move phase with no movable unit goes straight to alert 104 with reason -4.
                if (findUnitIndexByState() == -1) {
                    actionCode = -4;
                    return changeState(104);
                }
                if (!isMenuItemEnabled(12)) {
                    enableMenuItem(12);
                    battleCounter = 182;
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Highlights the territories the current player may move armies from.
                applyStateMask(GameState.getInstance(), currentPlayer);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 121:
                logDebug(0, "newState::ST_MOVE_UNITS_SELECT_DEST");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                applyStateMask(GameState.getInstance(), currentPlayer);
                territories.units[sourceIndex].switchState(3);
                if (!closingDestination) {
                    focusUnit(sourceIndex);
                }
                // Set after the focus check, so the next entry to 108 or 121 skips focusing the
                // source.
                closingDestination = true;
                break;
            case 122:
                logDebug(0, "newState::ST_MOVE_UNITS_CONFIRMATION");
                // The move confirmation links source and target with a type 1 action and focuses
                // the destination.
                if (!isMenuItemEnabled(13)) {
                    enableMenuItem(13);
                    battleCounter = 183;
                    return changeState(193);
                }
                OptionMenu.init((byte) -6);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                focusUnit(targetIndex);
                break;
            case 123:
                // The army-removal step of a move only re-marks both units and restarts the link;
                // the counts are changed elsewhere.
                logDebug(0, "newState::ST_MOVE_UNITS_ARMY_REMOVE_SOURCE");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 124:
                logDebug(0, "newState::ST_MOVE_UNITS_ARMY_ADD_DEST");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 125:
                logDebug(0, "newState::ST_RECEIVED_CARD");
                // Card received: gate 14 leads to tutorial 184, then a 7-type menu.
                if (!isMenuItemEnabled(14)) {
                    enableMenuItem(14);
                    battleCounter = 184;
                    return changeState(193);
                }
                OptionMenu.init((byte) -7);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 126:
                logDebug(0, "newState::ST_EXCHANGE_CARD");
                // The exchange value is capped at 999, for example a computed 1200 is stored as
                // 999.
                GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                if (GameState.getInstance().limit > 999) {
                    GameState.getInstance().limit = 999;
                }
                GameState.getInstance().ready = false;
                // When the player already holds at least the maximum, the exchange is marked ready
                // through GameState.ready. Two gates, 15 then 16, may redirect to tutorials 192
                // and 190 before the menu appears.
                if (countOccupied(currentPlayer) >= UnitGroup.getRowLength()) {
                    GameState.getInstance().ready = true;
                    if (!isMenuItemEnabled(15)) {
                        enableMenuItem(15);
                        battleCounter = 192;
                        return changeState(193);
                    }
                    if (!isMenuItemEnabled(16)) {
                        enableMenuItem(16);
                        battleCounter = 190;
                        return changeState(193);
                    }
                    OptionMenu.init((byte) -9);
                } else {
                    // Below the maximum, a player with no bonus available skips the exchange and
                    // goes to the armies summary, state 105.
                    if (UnitGroup.getKindScore(currentPlayer) == 0) {
                        return changeState(105);
                    }
                    if (!isMenuItemEnabled(16)) {
                        enableMenuItem(16);
                        battleCounter = 189;
                        return changeState(193);
                    }
                    OptionMenu.init((byte) -9);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 127:
                logDebug(0, "newState::ST_AI_EXCHANGE_CARD");
                // AI exchange: the base value is set first, and a valid triple adds its value on
                // top.
                GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                describeRow(currentPlayer);
                if (hasValidTriple(currentPlayer)) {
                    int chosen = -1;
                    int[][] triples = findValidTriples(currentPlayer);
                    // Only the first valid triple is claimed. claimed[0] is its army value, and
                    // claimed[i + 1] equal to 1 means region i of the triple gives a bonus.
                    int[] claimed = claimTriple(currentPlayer, triples[0]);
                    GameState.getInstance().limit += claimed[0];
                    // For each bonus region, the unit found by getSlotSize for that region's entry
                    // in the triple gains 2 health and is refreshed.
                    for (int otherIndex = 0; otherIndex < UnitGroup.getSetSize(); otherIndex++) {
                        if (claimed[otherIndex + 1] == 1) {
                            int slotSize = getSlotSize(triples[0][otherIndex]);
                            GameState.getInstance().units.units[slotSize].health += 2;
                            GameState.getInstance().units.units[slotSize].refresh();
                        }
                    }
                }
                // The cap is applied after the triple bonus, so the total including the bonus
                // never exceeds 999.
                if (GameState.getInstance().limit > 999) {
                    GameState.getInstance().limit = 999;
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 128:
                logDebug(0, "newState::ST_AI_DISTRIBUTE_UNITS");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 129:
                {
                    logDebug(0, "newState::ST_AI_BATTLE_SELECT_SOURCE");
                    // The attempt count rises before the check. With a budget of 3, attempts 1 to
                    // 3 select a source and the fourth goes to the AI move phase, state 136. The
                    // same happens at once when no selectable unit is found.
                    int found = findAttackSource();
                    aiAttacksMade++;
                    if (found != -1 && aiAttacksMade <= aiAttacksLeft) {
                        sourceIndex = found;
                        elapsedTicks = 0;
                        resetAllEntries(GameState.getInstance());
                        cancelAction();
                        territories.units[sourceIndex].switchState(3);
                        if (actionBusy) {
                            // When actionBusy, the tick counter starts at 300 rather than 0.
                            elapsedTicks = 300;
                        }
                        focusUnit(sourceIndex);
                        break;
                    }
                    return changeState(136);
                }
            case 130:
                logDebug(0, "newState::ST_AI_BATTLE_SELECT_DEST");
                elapsedTicks = 0;
                if (actionBusy) {
                    elapsedTicks = 700;
                }
                // The AI's target is chosen here and then linked to the source with a battle
                // action.
                targetIndex = findAttackTarget();
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                focusUnit(targetIndex);
                break;
            case 131:
                logDebug(0, "newState::ST_AI_BATTLE_RESULT");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                battleTimer = 0L;
                elapsedTicks = 0;
                if (actionBusy) {
                    elapsedTicks = 2500;
                }
                // As in case 111, the target's type slot becomes the current player's, here before
                // the zoom or touch on the battle midpoint.
                GameState.getInstance().slots[territories.units[targetIndex].typeIndex] = currentPlayer;
                if (isSelectionVisible()) {
                    onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 132:
                {
                    logDebug(0, "newState::ST_AI_BATTLE_RESULT_VISUAL");
                    // The AI battle damage is rolled from the attacker's health and the defender's
                    // army count. After reset, randomSplit runs, and its dice are read from
                    // _slotDiceResults and applied to attacker and defender in that order.
                    int reduction = Placement.rollReduction(currentPlayer, territories.units[sourceIndex].health);
                    int count = territories.units[targetIndex].health;
                    reset();
                    randomSplit(reduction, count);
                    elapsedTicks = 0;
                    int dieA = _slotDiceResults[0];
                    int dieB = _slotDiceResults[1];
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    territories.units[sourceIndex].takeDamage(dieA);
                    territories.units[targetIndex].takeDamage(dieB);
                    if (isSelectionVisible()) {
                        onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                        break;
                    }
                    startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                    break;
                }
            case 133:
                logDebug(0, "newState::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                GameState.getInstance().paused = true;
                // The AI picks how many armies follow into the conquered territory from the source
                // health; case 135 later applies that number.
                bonusArmies = Placement.rollOffset(currentPlayer, territories.units[sourceIndex].health);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                if (isSelectionVisible()) {
                    onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 134:
                logDebug(0, "newState::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                GameState.getInstance().paused = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 135:
                {
                    logDebug(0, "newState::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    // Counts one conquest in GameState.counts, indexed by the attacker's type and
                    // the target's color.
                    int typeIdx = territories.units[sourceIndex].typeIndex;
                    GameState.getInstance().counts[typeIdx][territories.units[targetIndex].colorIndex]++;
                    GameState.getInstance().paused = true;
                    GameState.getInstance().used[targetIndex] = true;
                    // Adds the moving armies to the target. Only when some were moved is the
                    // target refreshed and retyped to the attacker's type.
                    territories.units[targetIndex].health += bonusArmies;
                    if (bonusArmies != 0) {
                        territories.units[targetIndex].refresh();
                        territories.units[targetIndex].reassignType(territories.units[sourceIndex].typeIndex);
                    }
                    // Cleared after use so the same armies are never added twice.
                    bonusArmies = 0;
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    territories.units[sourceIndex].switchState(3);
                    territories.units[targetIndex].switchState(3);
                    startActionWith(1, sourceIndex, targetIndex);
                    if (fadeStartTime == 0) {
                        focusUnit(targetIndex);
                    }
                    break;
                }
            case 136:
                logDebug(0, "newState::ST_AI_MOVE_UNITS");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 137:
                logDebug(0, "newState::ST_AI_RECEIVED_CARD");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 138:
                logDebug(0, "newState::ST_AI_TURN_SUMMARY");
                // The AI summary runs at once. It closes the action and the menu, hides the HUD
                // bars and recenters the map, using animating to choose the style.
                holdState = 1;
                actionBusy = false;
                OptionMenu.deactivate();
                HudPanel.showBars = false;
                centerViewOnMap(animating);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                // The gate sits after the setup, so the summary view is already prepared when the
                // tutorial 187 redirect happens.
                if (!isMenuItemEnabled(17)) {
                    enableMenuItem(17);
                    battleCounter = 187;
                    return changeState(193);
                }
                break;
            case 140:
                logDebug(0, "newState::ST_SHOW_OBJECTIVE");
                holdState = 1;
                // When GameState is dirty, the objective menu shows the objective player's name
                // and the objective stays hidden until he confirms; otherwise it shows at once.
                if (GameState.getInstance().dirty) {
                    OptionMenu.init((byte) -13);
                    String name = getModeName(objectiveIndex);
                    OptionMenu.infoText = formatArgs(readString(570360418), new String[]{name}).toUpperCase();
                    objectiveRevealed = false;
                } else {
                    objectiveRevealed = true;
                }
                if (!hasCharacterFlag(18, 0)) {
                    loadArchetypeCharacter(18, 0);
                }
                // Character 18 variant 0 is loaded only if missing, then used as the background
                // sprite.
                background = new Sprite(18, 0);
                break;
            case 141:
                logDebug(0, "newState::ST_STATUS_MAP");
                holdState = 1;
                // Enables item 4 unconditionally; state 118 checks that item, so it will no longer
                // redirect to its tutorial.
                enableMenuItem(4);
                if (!isMenuItemEnabled(2)) {
                    enableMenuItem(2);
                    battleCounter = 170;
                    return changeState(193);
                }
                centerViewOnMap(dealing);
                break;
            case 142:
                logDebug(0, "newState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT");
                if (!isMenuItemEnabled(6)) {
                    enableMenuItem(6);
                    battleCounter = 166;
                    return changeState(193);
                }
                // When the current player has no unit to place, the flow moves to the state
                // returned by nextTurnState.
                if (findUnitForCurrent() == -1) {
                    return changeState(nextTurnState());
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                applyMask(GameState.getInstance(), currentPlayer);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 143:
                logDebug(0, "newState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM");
                if (!isMenuItemEnabled(7)) {
                    enableMenuItem(7);
                    battleCounter = 168;
                    return changeState(193);
                }
                OptionMenu.init((byte) -2);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                // Saves the chosen unit's position for this player; case 101 touches it again at
                // the start of that player's turn.
                cardValues[currentPlayer] = territories.units[sourceIndex].originX;
                cardSuits[currentPlayer] = territories.units[sourceIndex].originY;
                focusUnit(sourceIndex);
                break;
            case 144:
                logDebug(0, "newState::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                // AI first-round placement: the army budget comes from exchangeValue, the bars are
                // hidden and the delay counter restarts.
                GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                HudPanel.showBars = false;
                delayFlag = false;
                delayCounter = 0;
                OptionMenu.init((byte) -3);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 145:
                logDebug(0, "newState::ST_PLAYER_UNDER_ATTACK_FEEDBACK");
                // Under-attack feedback: shows the attacker and defender linked by a battle
                // action, with a 12-type menu.
                activeCount = 0;
                elapsedTicks = 0;
                OptionMenu.init((byte) -12);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 146:
            case 149:
                {
                    // Scores the six regions starting from the current stance. A region gets a
                    // bonus score only if the current player may occupy it; all others, and those
                    // below the stance, get 0.
                    byte stance = GameState.getInstance().stance;
                    for (int index = 0; index < 6; index++) {
                        GameState.getInstance().scores[index] = 0;
                        if (index >= stance && Rules.ownsContinent(currentPlayer, index)) {
                            GameState.getInstance().scores[index] = UnitGroup.getWeight(index);
                        }
                    }
                    // The first region from the stance onward with a positive score becomes the
                    // new stance, and its territory is touched. With stance 2 and scores {…, 0, 4,
                    // …} at indexes 2 and 3, the stance becomes 3. When no region scores, the
                    // stance is unchanged and nothing is touched.
                    for (int index = stance; index < 6; index++) {
                        if (GameState.getInstance().scores[index] > 0) {
                            GameState.getInstance().stance = (byte) index;
                            int terr = findUnitIndex(GameState.getInstance().stance);
                            onTouchPressed(territories.units[terr].originX, territories.units[terr].originY);
                            break;
                        }
                    }
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    break;
                }
            case 147:
            case 150:
                logDebug(0, "newState::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT");
                // A player with no unit to place skips ahead to nextTurnState, before any tutorial
                // gate can fire.
                if (findUnitForCurrent() == -1) {
                    return changeState(nextTurnState());
                }
                if (!isMenuItemEnabled(5)) {
                    enableMenuItem(5);
                    // Both entry states share gate 5 but record different tutorial states, 172 for
                    // 147 and 173 for 150.
                    if (stateId == 147) {
                        battleCounter = 172;
                    } else if (stateId == 150) {
                        battleCounter = 173;
                    }
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Highlights only the current player's territories in the region stored as the
                // stance.
                applyTypedMask(GameState.getInstance().stance, GameState.getInstance(), currentPlayer);
                break;
            case 148:
            case 151:
                logDebug(0, "newState::ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                if (!isMenuItemEnabled(7)) {
                    enableMenuItem(7);
                    battleCounter = 168;
                    return changeState(193);
                }
                OptionMenu.init((byte) -2);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                focusUnit(sourceIndex);
                break;
            case 152:
                logDebug(0, "newState::ST_FIRST_CAMPAIGN");
                if (!isMenuItemEnabled(0)) {
                    enableMenuItem(0);
                    battleCounter = 164;
                    return changeState(193);
                }
                // The first campaign restarts the build stage of every territory at 0.
                for (int index = 0; index < territories.units.length; index++) {
                    territories.units[index].buildStage = 0;
                }
                OptionMenu.init((byte) -1);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 153:
                // Cases 153 and 154 differ only in the constant they store in currentLevel. Both
                // close the menu, clear actionBusy and restart the counters, with a limit of 10.
                OptionMenu.deactivate();
                actionBusy = false;
                elapsedTicks = 0;
                activeCount = 0;
                animLimit = 10;
                currentLevel = 570556873;
                break;
            case 154:
                OptionMenu.deactivate();
                actionBusy = false;
                elapsedTicks = 0;
                activeCount = 0;
                animLimit = 10;
                currentLevel = 570556712;
                break;
            case 155:
                activeCount = 0;
                animLimit = 10;
                holdState = 1;
                break;
            case 156:
                elapsedTicks = 0;
                // The sound depends on which of the two constants case 153 or 154 stored; any
                // other value plays nothing.
                if (currentLevel == 570556873) {
                    playSoundEffect(184549775, false);
                } else if (currentLevel == 570556712) {
                    playSoundEffect(184549701, false);
                }
                holdState = 1;
                break;
            case 157:
                {
                    activeCount = 0;
                    animLimit = 10;
                    // A level other than the second constant, when player 0 has not won, shows a text
                    // menu drawn into frameBuffer. The text names selectedSlot when GameState is
                    // dirty.
                    boolean canAct = !isOpponentTurn();
                    if (currentLevel != 570556712 && !canAct) {
                        cycleIndex = -1;
                        String emptyText = "";
                        String text;
                        if (GameState.getInstance().dirty) {
                            String label = getModeName(selectedSlot);
                            text = formatArgs(readString(570360091), new String[]{label}).toUpperCase();
                        } else {
                            text = readString(570360424);
                        }
                        releaseMenu();
                        loadMenu(text);
                        activeSprite = frameBuffer;
                    } else {
                        // Otherwise the level is forced to the second constant, and the game
                        // restarts on the first target. A screen-sized image with the scroll
                        // banner becomes the active sprite.
                        currentLevel = 570556712;
                        reset2();
                        int firstTarget = GameState.getInstance().targets[0];
                        releaseMenu();
                        loadModeScreen(firstTarget, canAct);
                        Image image = Image.createImage(screenWidth, screenHeight);
                        drawScrollBanner(image.getGraphics());
                        Object placeholder = null;
                        activeSprite = new Sprite2(image);
                    }
                    holdState = 1;
                    break;
                }
            case 158:
                elapsedTicks = 0;
                holdState = 1;
                break;
            case 159:
                {
                    elapsedTicks = 0;
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    clearMode();
                    // Mode is cleared first and reset from the target under the cursor only when a
                    // cursor is set; case 101 sets it to -1.
                    int cursorPos = GameState.getInstance().cursor;
                    if (cursorPos != -1) {
                        setMode(GameState.getInstance().targets[cursorPos]);
                    }
                    break;
                }
            case 160:
                logDebug(0, "newState::ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY");
                // First armies summary: gate 3 leads to tutorial 165, then the same 10-type menu
                // as state 105.
                if (!isMenuItemEnabled(3)) {
                    enableMenuItem(3);
                    battleCounter = 165;
                    return changeState(193);
                }
                OptionMenu.init((byte) -10);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 161:
                elapsedTicks = 0;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 162:
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 163:
                logDebug(0, "newState::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                break;
            case 164:
                logDebug(0, "newState::ST_TUTORIAL_WELCOME");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 165:
                logDebug(0, "newState::ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS");
                // Computes the same army total as case 105 so the tutorial popup can show it.
                GameState.getInstance().limit = UnitGroup.minBonus(GameState.getInstance(), currentPlayer);
                if (GameState.getInstance().done) {
                    GameState.getInstance().limit += UnitGroup.getCapacity();
                }
                break;
            case 166:
                logDebug(0, "newState::ST_TUTORIAL_HOW_SELECT_A_BASE");
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 167:
                logDebug(0, "newState::ST_TUTORIAL_NEXT_BASE_BUTTON");
                // Each tutorial image loads the needed variant of character sheet 20 only if it is
                // missing; the dump loop at the top frees it once play leaves the tutorial range.
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                aiScreen.play(0, true);
                break;
            case 168:
                logDebug(0, "newState::ST_TUTORIAL_PLACE_ARMY_POPUP_FOCUS");
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                aiScreen.play(28, true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                // The touch point sits 36 pixels above the unit's origin.
                onTouchPressed(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY - 36);
                break;
            case 169:
                logDebug(0, "newState::ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN");
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                aiScreen.play(0, true);
                break;
            case 170:
                logDebug(0, "newState::ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES");
                holdState = 1;
                centerViewOnMap(true);
                break;
            case 171:
                logDebug(0, "newState::ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT");
                holdState = 1;
                break;
            case 172:
                logDebug(0, "newState::ST_TUTORIAL_CONTINENT_DISTRIBUTION");
                break;
            case 173:
                logDebug(0, "newState::ST_TUTORIAL_FIRST_ROUND_CONTINENT_DISTRIBUTION");
                break;
            case 174:
                {
                    logDebug(0, "newState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1");
                    holdState = 1;
                    int chosen = -1;
                    // Picks the sheet 20 variant from the current player's target: 5→5, 2→6, 0→3,
                    // 1→1, 4→4, 3→2. Any other value leaves -1.
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadArchetypeCharacter(20, chosen);
                    }
                    aiScreen = new Sprite(20, chosen);
                    // Target 3 plays animation 29 in place of 1; cases 175 and 176 follow the same
                    // pattern with 30 and 31.
                    if (GameState.getInstance().targets[currentPlayer] == 3) {
                        aiScreen.play(29, true);
                    } else {
                        aiScreen.play(1, true);
                    }
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(wheelUnits, colCounter);
                    }
                    break;
                }
            case 175:
                {
                    logDebug(0, "newState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2");
                    holdState = 1;
                    int chosen = -1;
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadArchetypeCharacter(20, chosen);
                    }
                    aiScreen = new Sprite(20, chosen);
                    if (GameState.getInstance().targets[currentPlayer] == 3) {
                        aiScreen.play(30, true);
                        break;
                    }
                    aiScreen.play(2, true);
                    break;
                }
            case 176:
                {
                    logDebug(0, "newState::ST_TUTORIAL_BATTLE_SKIP_BUTTON");
                    holdState = 1;
                    int chosen = -1;
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadArchetypeCharacter(20, chosen);
                    }
                    aiScreen = new Sprite(20, chosen);
                    // Plays animation 5 once only to measure it, keeps its bounds in cellValues,
                    // then switches to the looping animation.
                    cellValues = new int[2];
                    aiScreen.play(5, false);
                    aiScreen.computeBounds();
                    cellValues[0] = Sprite.boundsResult[0];
                    cellValues[1] = Sprite.boundsResult[1];
                    if (GameState.getInstance().targets[currentPlayer] == 3) {
                        aiScreen.play(31, true);
                        break;
                    }
                    aiScreen.play(3, true);
                    break;
                }
            case 177:
                logDebug(0, "newState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS");
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                aiScreen.play(28, true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                if (isSelectionVisible()) {
                    // Battle midpoint as in case 109, shifted 36 pixels up for the popup.
                    int index = territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1);
                    int otherIndex = territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1);
                    otherIndex -= 36;
                    onTouchPressed(index, otherIndex);
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 178:
                logDebug(0, "newState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1");
                holdState = 1;
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                // Measures animations 7, 8 and 9 in turn. Each pair is read right after its
                // computeBounds, so it belongs to the animation just played. Animation 6 then
                // loops.
                cellValues = new int[6];
                aiScreen.play(7, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite.boundsResult[0];
                cellValues[1] = Sprite.boundsResult[1];
                aiScreen.play(8, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite.boundsResult[0];
                cellValues[3] = Sprite.boundsResult[1];
                aiScreen.play(9, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite.boundsResult[0];
                cellValues[5] = Sprite.boundsResult[1];
                aiScreen.play(6, true);
                break;
            case 179:
                logDebug(0, "newState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2");
                holdState = 1;
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                // Same measuring pattern with animations 11 to 13, then animation 10 loops.
                cellValues = new int[6];
                aiScreen.play(11, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite.boundsResult[0];
                cellValues[1] = Sprite.boundsResult[1];
                aiScreen.play(12, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite.boundsResult[0];
                cellValues[3] = Sprite.boundsResult[1];
                aiScreen.play(13, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite.boundsResult[0];
                cellValues[5] = Sprite.boundsResult[1];
                aiScreen.play(10, true);
                break;
            case 180:
                logDebug(0, "newState::ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS");
                // The target is touched 36 pixels above its origin only while no fade is running.
                if (fadeStartTime == 0) {
                    onTouchPressed(territories.units[targetIndex].originX, territories.units[targetIndex].originY - 36);
                }
                break;
            case 181:
                logDebug(0, "newState::ST_TUTORIAL_OCCUPY_TERRITORY_AUTO");
                if (fadeStartTime == 0) {
                    onTouchPressed(territories.units[targetIndex].originX, territories.units[targetIndex].originY - 36);
                }
                break;
            case 182:
                {
                    logDebug(0, "newState::ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED");
                    int chosen = -1;
                    // Same variant choice as case 174, followed by the looping animation 27.
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadArchetypeCharacter(20, chosen);
                    }
                    aiScreen = new Sprite(20, chosen);
                    aiScreen.play(27, true);
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(wheelUnits, colCounter);
                    }
                    break;
                }
            case 183:
                logDebug(0, "newState::ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                // Highlights the move and touches 36 pixels above the destination.
                onTouchPressed(territories.units[targetIndex].originX, territories.units[targetIndex].originY - 36);
                break;
            case 184:
                logDebug(0, "newState::ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED");
                // isAnimating is set for this tutorial step; cases 189 and 192 set it too.
                isAnimating = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 185:
                logDebug(0, "newState::ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE");
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                // Measures animations 21 to 26, filling 12 entries, then animation 20 loops.
                cellValues = new int[12];
                aiScreen.play(21, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite.boundsResult[0];
                cellValues[1] = Sprite.boundsResult[1];
                aiScreen.play(22, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite.boundsResult[0];
                cellValues[3] = Sprite.boundsResult[1];
                aiScreen.play(23, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite.boundsResult[0];
                cellValues[5] = Sprite.boundsResult[1];
                aiScreen.play(24, false);
                aiScreen.computeBounds();
                cellValues[6] = Sprite.boundsResult[0];
                cellValues[7] = Sprite.boundsResult[1];
                aiScreen.play(25, false);
                aiScreen.computeBounds();
                cellValues[8] = Sprite.boundsResult[0];
                cellValues[9] = Sprite.boundsResult[1];
                aiScreen.play(26, false);
                aiScreen.computeBounds();
                cellValues[10] = Sprite.boundsResult[0];
                cellValues[11] = Sprite.boundsResult[1];
                aiScreen.play(20, true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 186:
                logDebug(0, "newState::ST_TUTORIAL_ROUND_FINISH");
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 187:
                logDebug(0, "newState::ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED");
                holdState = 1;
                HudPanel.showBars = false;
                centerViewOnMap(true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 188:
                logDebug(0, "newState::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                holdState = 1;
                HudPanel.showBars = false;
                centerViewOnMap(true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 189:
                logDebug(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_SHOW_DISABLED");
                isAnimating = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 190:
                logDebug(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE");
                if (!hasCharacterFlag(20, 0)) {
                    loadArchetypeCharacter(20, 0);
                }
                aiScreen = new Sprite(20, 0);
                // Measures animations 15 to 19, filling 10 entries, then animation 14 loops.
                cellValues = new int[10];
                aiScreen.play(15, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite.boundsResult[0];
                cellValues[1] = Sprite.boundsResult[1];
                aiScreen.play(16, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite.boundsResult[0];
                cellValues[3] = Sprite.boundsResult[1];
                aiScreen.play(17, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite.boundsResult[0];
                cellValues[5] = Sprite.boundsResult[1];
                aiScreen.play(18, false);
                aiScreen.computeBounds();
                cellValues[6] = Sprite.boundsResult[0];
                cellValues[7] = Sprite.boundsResult[1];
                aiScreen.play(19, false);
                aiScreen.computeBounds();
                cellValues[8] = Sprite.boundsResult[0];
                cellValues[9] = Sprite.boundsResult[1];
                aiScreen.play(14, true);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 191:
                logDebug(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS");
                break;
            case 192:
                logDebug(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_OBLIGATORY");
                isAnimating = true;
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 193:
                logDebug(0, "newState::ST_WAIT_FOR_HIDE_BOTTOM_BOX");
                // Every first-use gate lands here, with the tutorial state already stored in
                // battleCounter. The state is returned at once.
                holdState = 1;
                break;
            case 194:
                logDebug(0, "newState::ST_WAIT_FOR_HIDE_BOTTOM_BOX_WITHOUT_CLOSE_POPUP");
                // Same as 193, except that the top of changeState neither resets HudPanel.scrollOffset nor
                // deactivates the menu for this id.
                holdState = 1;
                break;
            case 195:
                logDebug(0, "newState::ST_SAVE_GAME");
                // Progress is saved only when GameState is not dirty.
                if (GameState.getInstance().dirty) {
                    break;
                }
                saveProgress();
                break;
            case 196:
                logDebug(0, "newState::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                holdState = 1;
                // With GameState dirty, the summary shows the current player's name in a 13-type
                // menu; the bars are then hidden and the map recentered.
                if (GameState.getInstance().dirty) {
                    OptionMenu.init((byte) -13);
                    String name = getModeName(currentPlayer);
                    OptionMenu.infoText = formatArgs(readString(570360090), new String[]{name}).toUpperCase();
                }
                HudPanel.showBars = false;
                centerViewOnMap(animating);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            case 198:
                logDebug(0, "newState::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                break;
            case 199:
            case 200:
                logDebug(0, "newState::ST_GAME_OVER_SUMMARY");
                holdState = 1;
                // Game over uses the same setup as the multiplayer turn summary, 196.
                if (GameState.getInstance().dirty) {
                    OptionMenu.init((byte) -13);
                    String name = getModeName(currentPlayer);
                    OptionMenu.infoText = formatArgs(readString(570360090), new String[]{name}).toUpperCase();
                }
                HudPanel.showBars = false;
                centerViewOnMap(animating);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(wheelUnits, colCounter);
                }
                break;
            default:
                break;
        }
        // Replays a touch point still pending after the switch and then clears it, so no point is
        // carried into the next state.
        if (pendingX != Integer.MIN_VALUE && pendingY != Integer.MIN_VALUE) {
            onTouchPressed(pendingX, pendingY);
        }
        pendingX = Integer.MIN_VALUE;
        pendingY = Integer.MIN_VALUE;
        // The HUD is told the new state even when it is deferred.
        setHudState(stateId);
        // States marked to run now return their own id. All others are stored in defaultState, and
        // 117 tells the caller to wait for the animation.
        if (holdState != 0) {
            return stateId;
        }
        defaultState = stateId;
        return 117;
    }

    // States for which changeState leaves the map view as it is.
    public static boolean isSummaryState(int stateId) {
        // Covers the status map screens 141, 170 and 171, the turn summaries 138, 187, 188 and
        // 196, game over 199 and 200, and state 155. changeState calls mapView.apply for every
        // other state.
        return stateId == 141 || stateId == 170 || stateId == 171 || stateId == 138 || stateId == 187 || stateId == 188 || stateId == 196 || stateId == 199
                || stateId == 200 || stateId == 155;
    }
    // ---- from GameScreen.java ----
/*
 * Static state and drawing helpers for the game's main screen, all shared through static fields
 * rather than instances. Other code sets the screen size, origin, menu index, current player and
 * action fields, and the methods here read them. The methods draw framed banners and panels from
 * resource sprites and strings, step through chained message screens, and track the attack or move
 * pointer, drawing dotted connectors between territories. They also build a card grid and
 * per-player slot table in the GameState singleton, keep a small bit set with a size and count
 * header, and save progress as a fixed-size record.
 */

/**
 * Every member is static, so a value written by one caller is seen by every draw and logic method
 * that follows.
 */


	public static int turnCount;

	/**
	 * The fixed-point form of 18 divides the summed x and y distance in drawConnector, giving
	 * about one dot per 18 pixels of travel.
	 */


	/** Source territory id for action-mode picks. */


	/**
	 * Sets the number of rows in the card grid built by initGrid and the modulus used for card ids
	 * and round-robin allocation.
	 */


	/**
	 * Draws a title block from top to bottom: a three-line separator, a black caption bar, an
	 * 80-pixel strip of the activeScreen sprite with the right icon, and a closing separator.
	 */
	public static final void drawTitleBar(Graphics graphics) {
		int yStart = 0;
		// Centres vertically on (screenHeight - 86) / 2, so a 320-pixel screen starts at y 117.
		int ySelection = (screenHeight - 86) >> 1;
		// Despite its name, this holds the screen width and serves as the horizontal span of every
		// line and bar.
		int height = screenWidth;
		int selectionHeight = 62;

		String string = "";
		// Only menuIndex 0 to 5 picks a caption, and each caption joins two strings with a space;
		// any other index leaves an empty caption in a single 20-pixel bar.
		switch(menuIndex) {
		case 0:
			string = readString(570360316) + " " + readString(570360121);
			break;
		case 1:
			string = readString(570360442) + " " + readString(570360121);
			break;
		case 2:
			string = readString(570360342) + " " + readString(570360121);
			break;
		case 3:
			string = readString(570360178) + " " + readString(570360121);
			break;
		case 4:
			string = readString(570360359) + " " + readString(570360121);
			break;
		case 5:
			string = readString(570360127) + " " + readString(570360121);
		break;
		default:
			break;
		}
            
		graphics.setClip(0, 0, screenWidth, screenHeight);
		String string0 = "";
		String string1 = "";
		int yMid = 0;
		if(string != null) {
			// A '|' in the caption splits it into two lines in a 40-pixel bar; yMid keeps the
			// split position, and -1 marks a single line.
			yMid = string.indexOf('|');
			if(yMid != -1) {
				string0 = string.substring(0, yMid);
				string1 = string.substring(yMid + 1);
				// Two-line title: leave room for the extra line
				ySelection = (screenHeight - 86 - 20) >> 1;
			}
		}
        
		// Three-pixel separator line
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;

		if(yMid != -1) {
			graphics.setColor(0);
			graphics.fillRect(yStart, ySelection, screenWidth, 40);
			baseMenu.drawStringAligned(graphics, string0.toUpperCase(), yStart + (height >> 1), ySelection + 10,
					Graphics.HCENTER | Graphics.VCENTER);
			baseMenu.drawStringAligned(graphics, string1.toUpperCase(), yStart + (height >> 1), 20 + ySelection + 10,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			graphics.setColor(0);
			graphics.fillRect(yStart, ySelection, screenWidth, 20);
			baseMenu.drawStringAligned(graphics, string.toUpperCase(), yStart + (height >> 1), ySelection + 10,
					Graphics.HCENTER | Graphics.VCENTER);
		}
              
                
		if(yMid != -1) {
			ySelection += 40;
		} else {
			ySelection += 20;
		}
        
		// The sprite is drawn at 62 - (150 - ySelection), which is ySelection - 88, so its row 88
		// lines up with the top of the clip; with ySelection 140 the sprite sits at y 52 and the
		// icon at y 140.
		int selectionHeightScaled =150 - ySelection;
                
		// The clip limits the sprite to an 80-pixel band below the caption, and the closing
		// separator is drawn just past that band.
		graphics.setClip(yStart, ySelection, height, 80);
		// The sprite is decoded on first use and then reused from activeScreen on later frames.
		if(activeScreen == null) {
			activeScreen = new Sprite2(readResource(570556712));
		}
		activeScreen.drawAt(graphics, 0, selectionHeight - selectionHeightScaled);
        
		drawMode(graphics, 207, 150 - selectionHeightScaled);
        

		// The full clip is restored so the closing separator below the strip is not cut off.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int yButtonStart = ySelection + 80;
                
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
	}




    
	/**
	 * Draws a framed status panel: a separator, a header caption, a strip with a centre sprite
	 * flanked by a side sprite tiled to both screen edges, an icon and label chosen by
	 * GameState.delay, and a closing separator.
	 */
	public static final void drawStatusPanel(Graphics graphics) {
		int yStart = 0;
		int height = screenWidth;
		int ySelection = (screenHeight - 86) >> 1;
                
            
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;

		graphics.setColor(0);
		graphics.fillRect(yStart, ySelection, screenWidth, 20);
		baseMenu.drawStringAligned(graphics, readString(570360246), yStart + (height >> 1),
				ySelection + 10, Graphics.HCENTER | Graphics.VCENTER);
		ySelection += 20;
        

		// Unlike activeScreen, both strip sprites are decoded again on every call.
		Sprite2 sprite = new Sprite2(readResource(570557013));
                
		Sprite2 sprite0 = new Sprite2(readResource(570556760));
                
		graphics.setClip(yStart, ySelection, height, sprite0.getHeight());
		// xLeft and xRight are the centre piece's left and right edges; with width 240 and a
		// 100-pixel centre piece they are 70 and 170.
		int xLeft = yStart + ((height - sprite0.getWidth()) >> 1);
		int xRight = yStart + ((height - sprite0.getWidth()) >> 1) + sprite0.getWidth();
                
		// Centre piece, then tile the side piece outwards in both directions
		sprite0.drawWithTransform(graphics, yStart + (height >> 1), ySelection, Graphics.TOP
				| Graphics.HCENTER, 0);
		// Right-anchored tiles are stepped leftwards until the next tile would lie wholly off the
		// left edge.
		while (xLeft + sprite.getWidth() >= 0) {
			sprite.drawWithTransform(graphics, xLeft, ySelection, Graphics.TOP
					| Graphics.RIGHT, 0);
			xLeft -= sprite.getWidth();
		}
		// Left-anchored tiles are stepped rightwards until their start passes the right edge.
		while (xRight <= height) {
			sprite.drawWithTransform(graphics, xRight, ySelection, Graphics.TOP
					| Graphics.LEFT, 0);
			xRight += sprite.getWidth();
		}
        
		String string0 = null;
		int atlasIndex = -1;
		// Only delay values 0 to 5 choose an icon and label.
		if(GameState.getInstance().delay == 0) {
			atlasIndex = 570556835;
			string0 = readString(570360439);
		} else if(GameState.getInstance().delay == 4) {
			atlasIndex = 570556764;
			string0 = readString(570360234);
		} else if(GameState.getInstance().delay == 1) {
			atlasIndex = 570556702;
			string0 = readString(570360236);
		} else if(GameState.getInstance().delay == 3) {
			atlasIndex = 570556910;
			string0 = readString(570360250);
		} else if(GameState.getInstance().delay == 5) {
			atlasIndex = 570557043;
			string0 = readString(570360452);
		} else if(GameState.getInstance().delay == 2) {
			atlasIndex = 570556909;
			string0 = readString(570360309);
		}
            
                
		Sprite2 sprite1 = new Sprite2(readResource(atlasIndex));
		// The icon and the label share the strip's vertical midpoint, so the text is drawn over
		// the icon.
		sprite1.drawWithTransform(graphics, yStart + (height >> 1), ySelection
				+ (sprite0.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
		baseMenu.drawStringAligned(graphics, string0, yStart + (height >> 1), ySelection
				+ (sprite0.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);

		graphics.setClip(0, 0, screenWidth, screenHeight);
		int yButtonStart = ySelection + sprite0.getHeight();
                
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
        
	}


	/**
	 * Draws the left icon at the origin and the right icon, then, once elapsedTicks reaches 1000,
	 * the footer text inside a frame of a left cap, tiled middle pieces and a right cap.
	 */
	public static final void drawScrollBanner(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
                
		drawFooter(graphics, originX, originY);
		// overflow is how far footerPanel is taller than the screen, clamped at 0, and half of it
		// lifts the right icon above y 82; a 360-pixel panel on a 320-pixel screen puts the icon
		// at y 62.
		int overflow = 0;
		if(footerPanel != null) {
			overflow = footerPanel.getHeight() - screenHeight;
		}
		if(overflow < 0) {
			overflow = 0;
		}
		drawMode(graphics, 207, 82 - (overflow >> 1));
    

		if(elapsedTicks < 1000) {
			return;
		}
		int width = baseMenu.measureString(footerText);
		width += 8;
		// The 42 covers the two 21-pixel caps, which centres the whole frame; on a 240-pixel
		// screen, 100 pixels of text plus 8 of padding gives x = (240 - 108 - 42) / 2 = 45.
		int x = ((screenWidth - width - 42) >> 1);
		int y = (screenHeight - 20);
		drawTab(graphics, 0, x, y, 21, 36);
		x += 21;
		int xStartOfPatch = x;
		int widthWanted = width;
		int segmentWidth = 27;
		boolean filling = true;
		// Tile the middle piece until the text width is covered
		while (filling) {
			// The last middle piece is trimmed so the pieces add up to exactly widthWanted; for 60
			// pixels they are 27, 27 and 6.
			if(x - xStartOfPatch + segmentWidth >= widthWanted) {
				filling = false;
				segmentWidth = widthWanted - (x - xStartOfPatch);
			}
			drawTab(graphics, 1, x, y, segmentWidth, 36);
			x += segmentWidth;
		}
		baseMenu.drawStringAligned(graphics, footerText, xStartOfPatch + (widthWanted >> 1), y - 12,
				Graphics.HCENTER | Graphics.VCENTER);
		// x now sits just past the last middle piece, so the right cap closes the frame there.
		drawTab(graphics, 2, x, y, 21, 36);
	}




	/**
	 * Draws the menu at the origin, then, after 1000 ticks, a panel and a header band at y 56
	 * holding menuTitle; GameState.dirty chooses between a capped band fitted to the text and a
	 * full-width band with no caps.
	 */
	public static final void drawSelectionBanner(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
                
		drawMenuFrame(graphics, originX, originY);

		if(elapsedTicks < 1000) {
			return;
		}
        
		drawPanel(graphics, originX, 14, 17);
        
		int width = baseMenu.measureString(menuTitle);
		width += 8;
		// The 48 covers the two 24-pixel caps; the caps and 26-pixel middle pieces are sized
		// differently from the footer frame in drawScrollBanner.
		int x = ((screenWidth - width - 48) >> 1);

		int y = 56;
            
		if(!GameState.getInstance().dirty) {
			drawPanelPiece(graphics, 0, x, y, 24, 36);
		}
            


		x += 24;
		int xStartOfPatch = x;
		int widthWanted = width;
		int segmentWidth = 26;
		boolean filling = true;
            
		if(GameState.getInstance().dirty) {
			// Full-width band
			x = 0;
			// It tiles screenWidth / 26 + 1 pieces, so the last piece may overhang; on a 240-pixel
			// screen 10 pieces cover 260 pixels.
			for (int i = 0; i < (screenWidth / 26) + 1; i++) {
				drawPanelPiece(graphics, 1, x + (i * 26), y, 26, 36);
            
			}
		} else {
			while (filling) {
				if(x - xStartOfPatch + segmentWidth >= widthWanted) {
					filling = false;
					segmentWidth = widthWanted - (x - xStartOfPatch);
				}
				drawPanelPiece(graphics, 1, x, y, segmentWidth, 36);
				x += segmentWidth;
			}
		}


		// The dirty band uses textRenderer, while the capped band uses baseMenu and gets its right
		// cap after the text.
		if(GameState.getInstance().dirty) {
			textRenderer.drawStringAligned(graphics, menuTitle, xStartOfPatch + (widthWanted >> 1),
					y - 12, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			baseMenu.drawStringAligned(graphics, menuTitle, xStartOfPatch + (widthWanted >> 1), y - 12,
					Graphics.HCENTER | Graphics.VCENTER);
			drawPanelPiece(graphics, 2, x, y, 24, 36);
		}
			 
            
	}


    
	/**
	 * Takes the absolute value of both bounds and orders them, so the result is inclusive of both
	 * ends whatever their order; (-7, 3) yields a value from 3 to 7.
	 */
	public static final int randomInRange(int i, int i0) {
		int min = Math.abs(i);
		int max = Math.abs(i0);
		if(min == max) {
			return min;
		}
		if(min > max) {
			int temp = max;
			max = min;
			min = temp;
		}
		return min + (Math.abs(random.nextInt()) % ((max - min) + 1));
	}
    
	/**
	 * Returns the next screen id in a chain of message screens; it first clears the button flags
	 * and the soft key. A pending MessageQueue message is shown instead and 0 is returned.
	 */
	private final static int advanceScreen() {
		releasedEvent = false;
		buttonPressed = false;
		pointerPressed = false;
		resetInput(-1);
		int next = 0;
		if(HudPanel.hasMoreText()) {
			HudPanel.advanceText();
		} else {
			// Chains step one screen at a time, such as 174, 175, 176, then 194. When a chain
			// reaches 194, battleCounter is set for the screen that follows, and unlisted ids
			// return 0.
			switch(screenId) {
				case 164:
				next = 194;
				battleCounter = 152;
				break;
				case 165:
				next = 194;
				battleCounter = 160;
				break;
				case 166:
				next = 167;
				break;
				case 167:
				next = 194;
				// Which battleCounter is set depends on whether the current player has any of
				// rules 0 to 5 enabled.
				if(hasAnyUnlock()) {
					battleCounter = 149;
				} else {
					battleCounter = 142;
				}
				break;
				case 168:
				next = 194;
				if(hasAnyUnlock()) {
					battleCounter = 151;
				} else {
					battleCounter = 143;
				}
				break;
				case 169:
				next = 194;
				battleCounter = 118;
				break;
				case 170:
				next = 171;
				break;
				case 171:
				dealing = true;
				next = 141;
				break;
				case 172:
				next = 194;
				battleCounter = 147;
				break;
				case 173:
				next = 194;
				battleCounter = 150;
				break;
				case 174:
				next = 175;
				break;
				case 175:
				next = 176;
				break;
				case 176:
				next = 194;
				battleCounter = 107;
				break;
				case 177:
				next = 178;
				break;
				case 178:
				next = 179;
				break;
				case 179:
				next = 194;
				battleCounter = 109;
				break;
				case 180:
				next = 194;
				battleCounter = 114;
				break;
				case 181:
				next = 194;
				battleCounter = 115;
				break;
				case 182:
				next = 194;
				battleCounter = 120;
				break;
				case 183:
				next = 194;
				battleCounter = 122;
				break;
				case 184:
				next = 185;
				break;
				case 185:
				next = 194;
				battleCounter = 125;
				break;
				case 186:
				next = 194;
				alternateState = 101;
				battleCounter = 195;
				break;
				case 187:
				next = 188;
				break;
				case 188:
				animating = true;
				next = 138;
				break;
				case 189:
				next = 190;
				break;
				case 190:
				// When GameState.ready is set, 190 jumps to 126 and bypasses 191.
				if(GameState.getInstance().ready) {
					next = 126;
					break;
				}
				next = 191;
				break;
				case 191:
				next = 194;
				battleCounter = 126;
				break;
				// Only 192 leads to 193, and it sets battleCounter as well.
				case 192:
				next = 193;
				battleCounter = 126;
				break;
				default:
				break;
			}
		}
		return next;
	}
    
	// Jumps straight to the last screen of each chain
	private static int skipScreens() {
		// Applies the side effects of each chain's final step without walking through the middle
		// screens, and unlike advanceScreen it neither checks MessageQueue nor clears the flags.
		// For 189 to 192 it always returns 193, even where advanceScreen would go through 191 or
		// 126.
		int next = 0;
		switch(screenId) {
			case 164:
			next = 194;
			battleCounter = 152;
			break;
			case 165:
			next = 194;
			battleCounter = 160;
			break;
			case 166:
			case 167:
			next = 194;
			if(hasAnyUnlock()) {
				battleCounter = 149;
			} else {
				battleCounter = 142;
			}
			break;
			case 168:
			next = 194;
			if(hasAnyUnlock()) {
				battleCounter = 151;
			} else {
				battleCounter = 143;
			}
			break;
			case 169:
			next = 194;
			battleCounter = 118;
			break;
			case 170:
			case 171:
			dealing = true;
			next = 141;
			break;
			case 172:
			next = 194;
			battleCounter = 147;
			break;
			case 173:
			next = 194;
			battleCounter = 150;
			break;
			case 174:
			case 175:
			case 176:
			next = 194;
			battleCounter = 107;
			break;
			case 177:
			case 178:
			case 179:
			next = 194;
			battleCounter = 109;
			break;
			case 180:
			case 181:
			next = 194;
			battleCounter = 114;
			break;
			case 182:
			next = 194;
			battleCounter = 120;
			break;
			case 183:
			next = 194;
			battleCounter = 122;
			break;
			case 184:
			case 185:
			next = 194;
			battleCounter = 125;
			break;
			case 186:
			next = 194;
			alternateState = 101;
			battleCounter = 195;
			break;
			case 187:
			case 188:
			animating = true;
			next = 138;
			break;
			case 189:
			case 190:
			case 191:
			case 192:
			next = 193;
			battleCounter = 126;
			break;
			default:
			break;
		}
		return next;
	}
	
	public static boolean hasAnyUnlock() {
		boolean uf2, uf4, uf5, uf0;
		uf2 = Rules.ownsContinent(currentPlayer, 2);
		uf4 = Rules.ownsContinent(currentPlayer, 4);
		uf5 = Rules.ownsContinent(currentPlayer, 5);
		uf0 = Rules.ownsContinent(currentPlayer, 0);
		// The non-short-circuit | means all six rules are queried every time; the result is true
		// if any of them is enabled.
		return uf2 | uf4 | uf5 | Rules.ownsContinent(currentPlayer, 1) | uf0
				| Rules.ownsContinent(currentPlayer, 3);
	}





	/**
	 * Serializes the GameState together with alternateState, pads the data with zeros, and writes
	 * it as record 1, 1.
	 */
	private final static void saveProgress() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(buffer);
			GameState.getInstance().save(out, alternateState);
			// Pad the record to 1024 bytes
			int i = 1024 - buffer.size();
			while (i-- > 0) {
				buffer.write(0);
			}
			buffer.close();
			writeRecord(1, 1, buffer.toByteArray());
		} catch (IOException ignored) {}
	}


	/**
	 * Maps the slot's target value 0 to 5 to a mode name, using the same string ids as the
	 * captions in drawTitleBar.
	 */
	public static final String getModeName(int slot) {
		int gameMode = -1;
		int mode = GameState.getInstance().targets[slot];
		if(mode == 5) {
			gameMode = 570360127;
		} else if(mode == 2) {
			gameMode = 570360342;
		} else if(mode == 0) {
			gameMode = 570360316;
		} else if(mode == 1) {
			gameMode = 570360442;
		} else if(mode == 4) {
			gameMode = 570360359;
		} else if(mode == 3) {
			gameMode = 570360178;
		}
		return readString(gameMode);
	}

	
	public static boolean hasUnclaimedItem() {
		// The scan covers targets.length indices and returns at the first index that
		// ArmyCalculator reports as unlocked while its weight is still 0.
		for (int i = 0; i < GameState.getInstance().targets.length; i++) {
			if(UnitGroup.isAvailable(i) && GameState.getInstance().weights[i] == 0) {
				return true;
			}
		}
		return false;
	}
	
	public static Object[] copyArray(Object[] objArray, int newSize, int count) {
		// Copies the first count elements into a new array of newSize, leaving the rest null; a
		// count larger than either array throws IndexOutOfBoundsException.
		Object[] newArray = new Object[newSize];
		System.arraycopy(objArray, 0, newArray, 0, count);
		return newArray;
	}

	// Returns {selected elements, their original indices}
	public static Object[] selectByMask(Object[] array, int mask) {
		// Only the first 32 elements can be picked. Element i is kept when mask contains every bit
		// of bitMasks[i], and the first pass counts the matches so the second pass can fill arrays
		// of the exact size.
		int n = array.length;
		int maskBits = 32;
		int m = Math.min(n, maskBits);
		int selectedCount = 0;
		for(int i = 0; i < m; i++) {
			int bit = bitMasks[i];
			if((mask & bit) == bit) {
				selectedCount++;
			}
		}
		Object[] selected = new Object[selectedCount];
		int[] indices = new int[selectedCount];
		int index = 0;
		for(int i = 0; i < m; i++) {
			int bit = bitMasks[i];
			if((mask & bit) == bit) {
				selected[index] = array[i];
				indices[index] = i;
				index++;
			}
		}
		return new Object[] {selected, indices};
	}

	// -------- Action-pointer state (attack / move) --------
	public static void resetPointer() {
		// -1 means no territory, and drawActionTargets draws nothing while actionActive is false.
		actionActive = false;
		actionSource = -1;
		actionTarget = -1;
	}

    
	public static void clearPointer() {
		actionActive = false;
		actionSource = -1;
		actionTarget = -1;
	}

	public static void startAction(int mode, int source) {
		// Starting an action while actionBusy is set cancels the pointer instead of starting a new
		// one.
		if(actionBusy) {
			cancelAction();
			return;
		}
		actionActive = true;
		actionMode = mode;
		actionSource = source;
		// The target stays -1 until one is chosen.
		actionTarget = -1;
	}

	public static void startActionWith(int mode, int source, int target) {
		if(actionBusy) {
			cancelAction();
			return;
		}
		actionActive = true;
		actionMode = mode;
		actionSource = source;
		actionTarget = target;
	}

    
	public static void cancelAction() {
		actionActive = false;
		actionSource = -1;
		actionTarget = -1;
	}

    
    
	public static void drawActionTargets(Graphics graphics, int offsetX, int offsetY) {
		if((!actionActive) || actionBusy) {
			return;
		}
		UnitGroup track = territories;
		int selected = -1;
		// Each entry of the source node's cachedBounds is used as the id of a neighbouring node.
		int count = track.units[actionSource].cachedBounds.length;
		// adjacent is declared outside the loop, so for a mode other than 0 or 1 it stays false
		// and no connector is drawn.
		boolean adjacent = false;
		for(int i = 0; i < count; i++) {
			int targetCode = track.units[actionSource].cachedBounds[i];
			if(actionMode == 0) {
				// A return of 0 from checkAttack or checkMove counts as a permitted step.
				adjacent = UnitGroup.checkMerge(track.units[actionSource], track.units[targetCode],
						currentPlayer) == 0;
			} else if(actionMode == 1) {
				adjacent = UnitGroup.checkTransfer(track.units[actionSource], track.units[targetCode],
						currentPlayer) == 0;
			}
			// A neighbour with state 3 gets connector kind 1, any other non-zero state gets kind
			// 0, and state 0 gets none.
			if(adjacent && track.units[targetCode].state == 3) {
				drawConnector(graphics, 1, actionSource, targetCode, offsetX, offsetY);
			} else if(adjacent && track.units[targetCode].state != 0) {
				drawConnector(graphics, 0, actionSource, targetCode, offsetX, offsetY);
			}
		}
	}

	// Draws a dotted line of icons between two territories
	private static void drawConnector(Graphics graphics, int kind, int sourceCode, int targetCode,
			int offsetX, int offsetY) {
		// Works in Trig fixed point. It orders the endpoints from top to bottom, takes the x pair
		// from wrapPoint, and places max(5, round((distX + distY) / 18)) dots at equal steps; with
		// distX 90 and distY 36 it places 7 dots, about 12.9 pixels apart in x.
		UnitGroup track = territories;
		int xLo = 0;
		int xHi = 0;
		int yLo = 0;
		int yHi = 0;
		int signX = 0;
		int signY = 0;
		int x = 0;
		int y = 0;
		int xl = 0;
		int yl = 0;
		int x0 = Trig.toFixed(offsetX);
		int y0 = Trig.toFixed(offsetY);
		int xStart = 0;
		int xEnd = 0;
		int yStart = 0;
		int yEnd = 0;
		int xSrc = Trig.toFixed(track.units[sourceCode].originX);
		int ySrc = Trig.toFixed(track.units[sourceCode].originY);
		int xDst = Trig.toFixed(track.units[targetCode].originX);
		int yDst = Trig.toFixed(track.units[targetCode].originY);
		// Swapping the endpoints when the target lies higher makes the walk always start from the
		// upper endpoint.
		if(yDst < ySrc) {
			xSrc = Trig.toFixed(track.units[targetCode].originX);
			ySrc = Trig.toFixed(track.units[targetCode].originY);
			xDst = Trig.toFixed(track.units[sourceCode].originX);
			yDst = Trig.toFixed(track.units[sourceCode].originY);
		}
		Trig.abs(xDst - xSrc);
		int distY = Trig.abs(yDst - ySrc);
        
		int[] tmp = wrapPoint(Trig.roundFixed(xSrc), Trig.roundFixed(xDst));
		int xFrom = Trig.toFixed(tmp[0]);
		int xTo = Trig.toFixed(tmp[1]);
		int distX = Trig.abs(xTo - xFrom);
            
		int length = Trig.roundFixed(Trig.fixedDivide(distX + distY, divisorMask));
		int segCount = length < 5 ? 5 : length;
		int segCountFixed = Trig.toFixed(segCount);
		int dx = Trig.fixedDivide(distX, segCountFixed);
		int dy = Trig.fixedDivide(distY, segCountFixed);
		int xCur = xFrom;
		int yCur = ySrc;
        
		for(int i = 0; i < segCount; i++) {
			// Screen coordinates are found by subtracting the map offset in fixed point and
			// converting back to whole pixels.
			int px = Trig.roundFixed(xCur - x0);
			int py = Trig.roundFixed(yCur - y0);
			if(kind == 1) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, and the -2, -3 shift moves the icon
				// relative to the path point.
				drawTinyMarkB(graphics, px - 2, py - 3, 20);
			} else {
				drawTinyMarkA(graphics, px - 2, py - 3, 20);
			}
			// Each axis is clamped at its end value so rounding in dx or dy never carries a dot
			// past the endpoint.
			if(xTo > xFrom) {
				xCur += dx;
				if(xCur > xTo) {
					xCur = xTo;
				}
			} else {
				xCur -= dx;
				if(xCur < xTo) {
					xCur = xTo;
				}
			}
			if(yDst > ySrc) {
				yCur += dy;
				if(yCur > yDst) {
					yCur = yDst;
				}
			} else {
				yCur -= dy;
				if(yCur < yDst) {
					yCur = yDst;
				}
			}
		}
	}


	// Bit set layout: [0..1] size, [2..3] count of set bits, [4..] bits
	public static byte[] newBitSet(int size) {
		// Allocates the 4-byte header plus one byte per 8 bits, rounded up, so size 10 takes 6
		// bytes; the count field starts at 0 in the new array.
		byte[] bitSet = new byte[4 + ((size + 7) / 8)];
		writeShort(bitSet, 0, (short)size);
		return bitSet;
	}

	public static byte[] readBitSet(DataInputStream dis) throws IOException {
		int size = dis.readUnsignedShort();
		byte[] bitSet = new byte[4 + size];
		writeShort(bitSet, 0, (short)size);
		// The stored count and bit bytes are read straight into offset 2, so the stream must hold
		// them in the same layout that follows its size field.
		dis.readFully(bitSet, 2, 2 + ((size + 7) / 8));
		return bitSet;
	}

	/**
	 * Bit p lives in byte 4 + p / 8 under mask 1 << (p % 8), so position 10 is mask 0x04 in byte
	 * 5. The count changes only when the bit actually flips.
	 */
	public static void setBit(byte[] bitSet, int position, boolean value) {
		int delta = 0;
		int index = 4 + (position / 8);
		byte current = bitSet[index];
		if(value) {
			if(!getBit(bitSet, position)) {
				bitSet[index] = (byte)(current | (1 << (position % 8)));
				delta = 1;
			}
		} else if(getBit(bitSet, position)) {
			bitSet[index] = (byte)(current & ~(1 << (position % 8)));
			delta = -1;
		}
		writeShort(bitSet, 2, (short)(getBitCount(bitSet) + delta));
	}

	public static boolean getBit(byte[] bitSet, int position) {
		return (bitSet[4 + (position / 8)] & (1 << (position % 8))) != 0;
	}

	public static int getBitCount(byte[] bitSet) {
		// Masking with 0xffff reads the count as unsigned, so values up to 65535 stay positive.
		return 0xffff & readShort(bitSet, 2);
	}

	/**
	 * Builds grid[card] as {random id, owner player} and levels[player][slot] as card indices,
	 * filling both with -1 for unset entries and resetting turn and round.
	 */
	public static void initGrid(int players) {
		GameState.getInstance().grid = new int[cardCount][2];
		GameState.getInstance().levels = new int[players][UnitGroup.getRowLength()];
		for(int card = 0; card < cardCount; card++) {
			for(int player = 0; player < 2; player++) {
				GameState.getInstance().grid[card][player] = -1;
			}
		}
		for(int player = 0; player < players; player++) {
			for(int card = 0; card < UnitGroup.getRowLength(); card++) {
				GameState.getInstance().levels[player][card] = -1;
			}
		}
		GameState.getInstance().turn = 0;
		GameState.getInstance().round = 0;

		// Assign each card a random distinct id.
		int previous = -1;
		int card = 0;
		while (card < cardCount) {
			// A value already used in column 0 triggers a search for an unused one; rows not yet
			// assigned still hold -1, so they never count as collisions.
			int value = (Math.abs(random.nextInt())) % cardCount;
			if(isSlotTaken(value)) {
				for(int attempt = 0; attempt < cardCount; attempt++) {
					value = (value + 1) % cardCount;
					if(!isSlotTaken(value)) {
						break;
					}
				}
			}
			GameState.getInstance().grid[card][0] = value;
			card++;
		}
	}

	private static boolean isSlotTaken(int slot) {
		for (int i = 0; i < cardCount; i++) {
			if(GameState.getInstance().grid[i][0] == slot) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the player's slots holding a card index, with -1 marking an empty slot.
	 */
	public static int countOccupied(int player) {
		int count = 0;
		for (int i = 0; i < UnitGroup.getRowLength(); i++) {
			if(GameState.getInstance().levels[player][i] != -1) {
				count++;
			}
		}
		return count;
	}


	/**
	 * Finds the player's first empty slot and returns -1 when there is none. It then scans cards
	 * round-robin from turn for one with no owner, stores it, and moves turn past it; with 42
	 * cards, turn 40 and cards 40 and 41 owned, it picks card 0 and sets turn to 1.
	 */
	public static int allocateSlot(int player) {
		int limit = 0;
		while (limit < UnitGroup.getRowLength() && GameState.getInstance().levels[player][limit] != -1) {
			limit++;
		}
		if(limit == UnitGroup.getRowLength()) {
			return -1;
		}
		int chosen = -1;
		for(int step = 0; step < cardCount; step++) {
			chosen = (GameState.getInstance().turn + step) % cardCount;
			if(GameState.getInstance().grid[chosen][1] == -1) {
				GameState.getInstance().levels[player][limit] = chosen;
				GameState.getInstance().grid[chosen][1] = player;
				GameState.getInstance().turn = (chosen + 1) % cardCount;
				break;
			}
		}
		return chosen;
	}
    // ---- from GameEngine.16.java ----

    public static int pointsScreenTimer;
    public static boolean afterPlacement;
    public static boolean pointsScreenActive;
    public static int pendingPoints;
    public static int pointsScreenState;
    public static int bonusFlashTimer;
    public static int bonusPoints;
    public static Sprite2 unitSprite;
    public static int animationFrame;
    public static boolean animationPlaying;
    public static int animationTimer;
    public static int currentBackgroundAlt;
    public static int displayHeight;
    public static String demoText;
    public static BitmapFont fontSelected;
    public static int targetingStep;
    private static boolean showLogo;
    public static Sprite2 logoSprite;
    public static Sprite2 pointsOverlaySprite;
    private static int optionIndex;
    private static int[] mover;
    private static byte scrollDirection;
    public static Sprite2 pointsScreenSprite;
    public static int displayedPoints;
    public static int targetPoints;
    public static int pointsScreenDuration;
    /** Start and size computed by the span layout helpers. */

    /** Wrapped text: characters, line starts and line lengths. */

    private static int lastDragY;
    private static int keyRepeatTimer;
    public static boolean drawEnabled = true;
    public static boolean offsetTitle = false;
    public static int boxTitleOffset = 50;
    public static boolean alwaysDrawBackground = false;

    public static void updateMenu(int delta) {
        if (!menuOpen) {
            return;
        }
        elapsedTime += delta;
        int confirm = !hasPendingFlag(32784) && !releasedEvent ? 0 : 1;
        boolean up = hasPendingFlag(256);
        boolean down = hasPendingFlag(128);
        boolean left = hasPendingFlag(64);
        boolean right = hasPendingFlag(32);
        // key repeat while up or down is held
        if (hasFlag(384)) {
            if (!up && !down) {
                keyRepeatTimer -= delta;
                if (keyRepeatTimer <= 0) {
                    if (hasFlag(256)) {
                        up = true;
                    } else if (hasFlag(128)) {
                        down = true;
                    }
                    keyRepeatTimer = 150;
                }
            } else {
                keyRepeatTimer = 500;
            }
        }
        int x = itemIndexA;
        int width = barWidth;
        int y = itemIndexB + (offsetTitle ? boxTitleOffset : 0);
        int height = barHeight;
        switch (itemS2) {
            case 1:
                if (up) {
                    scrollTo(lastHit - 1);
                    return;
                }
                if (down) {
                    scrollTo(lastHit + 1);
                    return;
                }
                if ((pointerPressed || releasedEvent) && !dragging) {
                    int rowHeight;
                    if (fixedLineHeight) {
                        rowHeight = gameLimit;
                    } else {
                        rowHeight = activeImage.getLineHeight();
                    }
                    int partial = scrollOffset % rowHeight;
                    int firstRow = scrollOffset / rowHeight + (partial > 0 ? 1 : 0);
                    int lastRow = firstRow + (textRow - ((rowHeight - partial) % rowHeight > getInnerHeight() % rowHeight ? 2 : 1));
                    if (contentHeight > height) {
                        width >>= 1;
                        x += width >> 1;
                    }
                    y += 2;
                    if (pointerPressed) {
                        int rowY = y + partial + 0;
                        for (int row = firstRow; row <= lastRow; row++) {
                            if (lastPointerX >= x && lastPointerX < x + width && lastPointerY >= rowY && lastPointerY < rowY + rowHeight) {
                                if (lastHit == row) {
                                    addPending(16777216);
                                } else {
                                    scrollTo(row);
                                }
                                return;
                            }
                            rowY += rowHeight;
                        }
                    }
                }
                x = itemIndexA;
                width = barWidth;
                y = itemIndexB;
                height = barHeight;
                break;
            case 2:
            case 5:
            case 11:
                break;
            case 4:
                if (!isTimerActive(0)) {
                    startTimer(0, itemR2);
                } else {
                    displayedPoints = targetPoints;
                    displayedPoints = targetPoints;
                    boolean timerDone = false;
                    if (displayedPoints >= targetPoints) {
                        timerDone = tickTimer(0, delta);
                    }
                    if (timerDone || confirm != 0) {
                        itemS2 = 12;
                    }
                }
                return;
            case 6:
                {
                    int upTouched = 0;
                    int downTouched = 0;
                    int leftTouched = 0;
                    int rightTouched = 0;
                    if (pointerPressed) {
                        int hit = drawOptionsMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, lastPointerX, lastPointerY, false);
                        if (hit != -1) {
                            if (hit == 0) {
                                leftTouched = 1;
                            } else if (hit == 1) {
                                rightTouched = 1;
                            }
                        }
                    }
                    if (!up && upTouched == 0) {
                        if ((down || downTouched != 0) && optionIndex < 2) {
                            optionIndex++;
                        }
                    } else if (optionIndex > 0) {
                        optionIndex--;
                    }
                    if (!left && leftTouched == 0) {
                        if (!right && rightTouched == 0) {
                            return;
                        }
                        playClickSound();
                        if (optionIndex == 0) {
                            if (GameState.getInstance().count < 5) {
                                GameState.getInstance().count++;
                                return;
                            }
                            GameState.getInstance().count = 2;
                            return;
                        }
                        if (optionIndex == 1) {
                            GameState.getInstance().over = !GameState.getInstance().over;
                            return;
                        }
                        if (optionIndex == 2) {
                            if (GameState.getInstance().step < 2) {
                                GameState.getInstance().step++;
                                return;
                            }
                            GameState.getInstance().step = 0;
                        }
                        return;
                    }
                    playClickSound();
                    if (optionIndex == 0) {
                        if (GameState.getInstance().count > 2) {
                            GameState.getInstance().count--;
                            return;
                        }
                        GameState.getInstance().count = 5;
                        return;
                    }
                    if (optionIndex == 1) {
                        GameState.getInstance().over = !GameState.getInstance().over;
                        return;
                    }
                    if (optionIndex == 2) {
                        if (GameState.getInstance().step > 0) {
                            GameState.getInstance().step--;
                            return;
                        }
                        GameState.getInstance().step = 2;
                    }
                    return;
                }
            case 7:
                if (pointerPressed) {
                    int hit = drawColorMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, lastPointerX, lastPointerY, false);
                    if (hit != -1) {
                        if (hit == 0) {
                            left = true;
                        } else if (hit != 1 && hit == 2) {
                            right = true;
                        }
                    }
                }
                if (isMoverDone(mover)) {
                    if (left) {
                        playClickSound();
                        scrollDirection = -1;
                    } else if (right) {
                        playClickSound();
                        scrollDirection = 1;
                    }
                    if (left || right) {
                        startMove(mover, screenWidth + 200, screenHeight, 5, 2, 0);
                    }
                }
                updateMover(mover);
                if (isMoverAtTarget(mover) && scrollDirection != 0) {
                    if (scrollDirection == -1) {
                        if (colorIndex == 0) {
                            colorIndex = 5;
                        } else {
                            colorIndex--;
                        }
                    } else if (scrollDirection == 1) {
                        if (colorIndex == 5) {
                            colorIndex = 0;
                        } else {
                            colorIndex++;
                        }
                    }
                    colorSprite = new Sprite2(readResource(idTableC[colorIndex]));
                    colorSpriteAlt = new Sprite2(readResource(idTableD[colorIndex]));
                    scrollDirection = 0;
                    startMove(mover, screenWidth, screenHeight, 8, 1, 0);
                }
                return;
            case 9:
                {
                    int upTouched = 0;
                    int downTouched = 0;
                    int leftTouched = 0;
                    int rightTouched = 0;
                    if (pointerPressed) {
                        int hit = drawOptionsMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, lastPointerX, lastPointerY, true);
                        if (hit != -1) {
                            if (hit == 0) {
                                leftTouched = 1;
                            } else if (hit == 1) {
                                rightTouched = 1;
                            }
                        }
                    }
                    if (!up && upTouched == 0) {
                        if (down || downTouched != 0) {
                            if (GameState.getInstance().phase == GameState.getInstance().count) {
                                if (optionIndex < 1) {
                                    optionIndex++;
                                }
                            } else if (optionIndex < 2) {
                                optionIndex++;
                            }
                        }
                    } else if (optionIndex > 0) {
                        optionIndex--;
                    }
                    if (!left && leftTouched == 0) {
                        if (!right && rightTouched == 0) {
                            return;
                        }
                        playClickSound();
                        if (optionIndex == 0) {
                            if (GameState.getInstance().count < 6) {
                                GameState.getInstance().count++;
                                return;
                            }
                            GameState.getInstance().count = 3;
                            if (GameState.getInstance().phase > 3) {
                                GameState.getInstance().phase = 3;
                            }
                            return;
                        }
                        if (optionIndex == 1) {
                            if (GameState.getInstance().phase < GameState.getInstance().count) {
                                GameState.getInstance().phase++;
                                return;
                            }
                            GameState.getInstance().phase = 2;
                            return;
                        }
                        if (optionIndex == 2) {
                            if (GameState.getInstance().step < 2) {
                                GameState.getInstance().step++;
                                return;
                            }
                            GameState.getInstance().step = 0;
                        }
                        return;
                    }
                    playClickSound();
                    if (optionIndex == 0) {
                        if (GameState.getInstance().count > 3) {
                            GameState.getInstance().count--;
                            GameState.getInstance().phase = Math.min(GameState.getInstance().count, GameState.getInstance().phase);
                            return;
                        }
                        GameState.getInstance().count = 6;
                        GameState.getInstance().phase = Math.min(GameState.getInstance().count, GameState.getInstance().phase);
                        return;
                    }
                    if (optionIndex == 1) {
                        if (GameState.getInstance().phase > 2) {
                            GameState.getInstance().phase--;
                            return;
                        }
                        GameState.getInstance().phase = GameState.getInstance().count;
                        return;
                    }
                    if (optionIndex == 2) {
                        if (GameState.getInstance().step > 0) {
                            GameState.getInstance().step--;
                            return;
                        }
                        GameState.getInstance().step = 2;
                    }
                    return;
                }
            case 10:
                if (pointerPressed) {
                    int hit = drawColorMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, lastPointerX, lastPointerY, true);
                    if (hit != -1) {
                        if (hit == 0) {
                            left = true;
                        } else if (hit != 1 && hit == 2) {
                            right = true;
                        }
                    }
                }
                if (isMoverDone(mover)) {
                    if (left) {
                        playClickSound();
                        scrollDirection = -1;
                    } else if (right) {
                        playClickSound();
                        scrollDirection = 1;
                    }
                    if (left || right) {
                        // look for the previous character not yet taken by a player
                        int index = colorIndex;
                        int searching = 1;
                        while (searching != 0) {
                            if (--index < 0) {
                                index = 5;
                            }
                            int taken = 0;
                            for (int slot = 0; taken == 0 && slot < GameState.getInstance().phase; slot++) {
                                if (keyOrder[index] == GameState.getInstance().cooldowns[slot]) {
                                    taken = 1;
                                }
                            }
                            if (taken == 0) {
                                searching = 0;
                            }
                        }
                        if (index != colorIndex) {
                            startMove(mover, screenWidth + 200, screenHeight, 5, 2, 0);
                        }
                    }
                }
                updateMover(mover);
                if (isMoverAtTarget(mover) && scrollDirection != 0) {
                    if (scrollDirection == -1) {
                        int index = colorIndex;
                        int searching = 1;
                        while (searching != 0) {
                            if (--index < 0) {
                                index = 5;
                            }
                            int taken = 0;
                            for (int slot = 0; taken == 0 && slot < GameState.getInstance().phase; slot++) {
                                if (keyOrder[index] == GameState.getInstance().cooldowns[slot]) {
                                    taken = 1;
                                }
                            }
                            if (taken == 0) {
                                searching = 0;
                                colorIndex = index;
                            }
                        }
                    } else if (scrollDirection == 1) {
                        int index = colorIndex;
                        int searching = 1;
                        while (searching != 0) {
                            if (++index > 5) {
                                index = 0;
                            }
                            int taken = 0;
                            for (int slot = 0; taken == 0 && slot < GameState.getInstance().phase; slot++) {
                                if (keyOrder[index] == GameState.getInstance().cooldowns[slot]) {
                                    taken = 1;
                                }
                            }
                            if (taken == 0) {
                                searching = 0;
                                colorIndex = index;
                            }
                        }
                    }
                    colorSprite = new Sprite2(readResource(idTableC[colorIndex]));
                    colorSpriteAlt = new Sprite2(readResource(idTableD[colorIndex]));
                    scrollDirection = 0;
                    startMove(mover, screenWidth, screenHeight, 8, 1, 0);
                }
                return;
            default:
                return;
        }
        if (contentHeight <= height) {
            return;
        }
        int step;
        if (fixedLineHeight) {
            step = gameLimit;
        } else {
            step = activeImage.getLineHeight();
        }
        // touch dragging scrolls the list
        if (pointerPressed) {
            if (lastPointerX >= x && lastPointerX < x + width && lastPointerY >= y && lastPointerY < y + height) {
                dragging = true;
                lastDragY = lastPointerY;
            }
        } else if (dragging) {
            if (!pointerDown && !pointerPressed) {
                dragging = false;
            } else {
                step = lastDragY - lastPointerY;
                if (step > 0) {
                    down = true;
                } else if (step < 0) {
                    step = -step;
                    up = true;
                }
                lastDragY = lastPointerY;
            }
        }
        if (up) {
            scrollOffset = Math.max(0, scrollOffset - step);
        } else if (down) {
            scrollOffset = Math.min(contentHeight - getInnerHeight(), scrollOffset + step);
        }
    }

    public static void paintGameScreen(Graphics graphics) {
        if (!menuOpen) {
            return;
        }
        if (!drawEnabled) {
            sleepMillis(85L);
        } else {
            int x = itemIndexA;
            int y = itemIndexB;
            int width = barWidth;
            int height = barHeight;
            if (itemS2 != 3 || alwaysDrawBackground) {
                fillBackground(graphics, 0);
            }
            if (offsetTitle) {
                y += boxTitleOffset;
                drawWrappedTitle(graphics, x, y, width, height);
            } else {
                drawTitle(graphics, x, y, width, height);
            }
            if (showLogo && logoSprite != null) {
                int logoX = centerX;
                logoSprite.drawWithTransform(graphics, logoX, 5, 17, 0);
            }
            graphics.setClip(x, y, width, height);
            switch (itemS2) {
                case 1:
                    drawSelectionHighlight(graphics, x, y, width, height);
                    drawLines(graphics, x, y, width, height);
                    break;
                case 2:
                case 5:
                case 11:
                    drawLines(graphics, x, y, width, height);
                    break;
                case 3:
                    // loading progress bar
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(colorGreen);
                    graphics.drawLine(x, y, x + width, y);
                    graphics.drawLine(x, y + colorBlue - 1, x + width, y + colorBlue - 1);
                    graphics.setColor(colorRed);
                    graphics.fillRect(x, y + 2, width * loadProgress / 100, colorBlue - 4);
                    drawEnabled = true;
                    break;
                case 4:
                    itemM.drawAt(graphics, x, y);
                    if (featureFlags[2] && GameFlow.spriteIndex == 3) {
                        activeImage.drawStringAligned(graphics, demoText, centerX, screenHeight - screenHeight / 5, 3);
                    }
                    if (GameFlow.spriteIndex == 3 && displayedPoints >= targetPoints && overlayImage.getHeight() != itemM.getHeight() && overlayImage.getWidth() != itemM.getWidth()) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        overlayImage.drawAt(graphics, centerX - overlayImage.getWidth() / 2, screenHeight / 2 + 0);
                    }
                    break;
                case 6:
                    {
                        drawOptionsMenu(graphics, x, y, width, height, 0, 0, false);
                        break;
                    }
                case 7:
                    {
                        drawColorMenu(graphics, x, y, width, height, 0, 0, false);
                        break;
                    }
                case 8:
                    drawScroll(graphics, x, y, width, height, 0, 0);
                    break;
                case 9:
                    {
                        drawOptionsMenu(graphics, x, y, width, height, 0, 0, true);
                        break;
                    }
                case 10:
                    {
                        drawColorMenu(graphics, x, y, width, height, 0, 0, true);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static void drawTitle(Graphics graphics, int x, int y, int width, int height) {
        if (itemCharsA == null && itemCharsB == null) {
            return;
        }
        int rowHeight = activeImage.getLineHeight() + 2;
        int middleX = x + (width >> 1);
        if (itemCharsB != null) {
            y -= rowHeight;
            activeImage.drawChars(graphics, itemCharsB, middleX, y);
        }
        if (itemCharsA != null) {
            if (screenId == 19) {
                activeImage.drawCharSpan(graphics, itemCharsA, 0, itemCharsA.length, middleX, 25, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 3);
            } else if (screenId == 22) {
                activeImage.drawCharSpan(graphics, itemCharsA, 0, itemCharsA.length, middleX, 25, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 3);
            } else if (screenId != 21 && screenId != 37 && screenId != 40 && screenId != 39 && screenId != 41 && screenId != 38) {
                activeImage.drawChars(graphics, itemCharsA, middleX, y - rowHeight);
            } else {
                activeImage.drawCharSpan(graphics, itemCharsA, 0, itemCharsA.length, middleX, 25, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 3);
            }
        }
    }

    private static void drawWrappedTitle(Graphics graphics, int x, int y, int width, int height) {
        if (itemCharsA == null && itemCharsB == null) {
            return;
        }
        int bottom = y;
        if (itemCharsA != null) {
            char[][] wrapped = activeImage.wrapText(new String(itemCharsA), width - 20);
            int lineY = bottom - (wrapped[1].length + 1) * activeImage.getLineHeight();
            for (int line = 0; line < wrapped[1].length; line++) {
                activeImage.drawCharSpan(graphics, wrapped[0], wrapped[1][line], wrapped[2][line], x + (width >> 1), lineY, 0, 0, screenWidth, screenHeight, 17);
                lineY += activeImage.getLineHeight();
            }
        }
    }

    private static void drawSelectionHighlight(Graphics graphics, int x, int y, int width, int height) {
        if (contentHeight > height) {
            width -= 20;
        }
        graphics.setColor(colorRed);
        if (fixedLineHeight) {
            graphics.fillRect(x, y + lastHit * gameLimit, screenWidth - x, gameLimit);
        } else {
            graphics.fillRect(x, y + lastHit * activeImage.getLineHeight(), screenWidth - x, activeImage.getLineHeight());
        }
    }

    private static void drawLines(Graphics graphics, int x, int y, int width, int height) {
        if (textLines2 == null) {
            return;
        }
        // scroll bar when the text is taller than the area
        if (contentHeight > height) {
            int barWidth = 8;
            int thumbHeight = Math.max(10, (height << 10) / contentHeight * height >> 10);
            int barX = x + width - barWidth;
            int thumbY = y + ((scrollOffset << 10) / (contentHeight - height) * (height - thumbHeight) >> 10);
            if (screenId == 22 || screenId == 21 || screenId == 37 || screenId == 40 || screenId == 39 || screenId == 41 || screenId == 38 || screenId == 26 || screenId == 28
                    || screenId == 25 || screenId == 27 || screenId == 29) {
                graphics.setColor(colorGreen);
                graphics.drawRect(barX, y, barWidth - 1, height - 1);
                graphics.setColor(colorRed);
                graphics.fillRect(barX + 2, thumbY + 2, barWidth - 4, thumbHeight - 4 - 1);
            }
        }
        int rowHeight;
        if (fixedLineHeight) {
            rowHeight = gameLimit;
        } else {
            rowHeight = activeImage.getLineHeight();
        }
        int partial = scrollOffset % rowHeight;
        int rowY = y - partial;
        int firstRow = scrollOffset / rowHeight;
        int endRow = firstRow + textRow;
        if (partial > 0) {
            endRow++;
        }
        if (textLines2[1].length > textRow && (rowHeight - partial) % rowHeight < height % rowHeight) {
            endRow++;
        }
        int row = firstRow;
        while (row < endRow) {
            int visible = 1;
            int anchor = 6;
            int offset = 0;
            int textX = x;
            char[] chars = textLines2[0];
            char[] starts = textLines2[1];
            char[] lengths = textLines2[2];
            // leading control characters set blinking and alignment of the line
            while (true) {
                int done = 0;
                if (row >= starts.length) {
                    done = 1;
                    visible = 0;
                } else {
                    switch (chars[starts[row] + offset]) {
                        case '\u0003':
                            visible = elapsedTime % 500 < 250 ? 1 : 0;
                            break;
                        case '\u000b':
                            anchor = 3;
                            textX = x + (width >> 1) - (width % 2 << 1);
                            break;
                        case '\f':
                            anchor = 10;
                            textX += getInnerWidth();
                            break;
                        default:
                            done = 1;
                            break;
                    }
                }
                if (done != 0) {
                    if (screenId != 22 && screenId != 21 && screenId != 37 && screenId != 40 && screenId != 39 && screenId != 41 && screenId != 38 && screenId != 26
                            && screenId != 28 && screenId != 25 && screenId != 27 && screenId != 29 && screenId != 31) {
                        graphics.setColor(1710618);
                        graphics.drawLine(0, rowY, screenWidth, rowY);
                        graphics.drawLine(0, rowY + rowHeight, screenWidth, rowY + rowHeight);
                    }
                    if (visible != 0) {
                        if (itemS2 == 11) {
                            anchor = 3;
                            textX = x + (width >> 1) - (width % 2 << 1);
                        }
                        activeImage.drawCharSpan(graphics, chars, starts[row] + offset, lengths[row] - offset, textX, rowY + (rowHeight >> 1), x, y, width, height, anchor);
                    }
                    rowY += rowHeight;
                    row++;
                    break;
                }
                offset++;
            }
        }
    }

    private static int getInnerWidth() {
        return barWidth - 4 - 10;
    }

    private static int getInnerHeight() {
        return barHeight - 4;
    }

    public static void setMenuArea(int x, int y, int width, int height, int align) {
        menuOpen = false;
        itemIndexA = x;
        itemIndexB = y;
        barWidth = width;
        barHeight = height;
        clearFlag = align;
        alignSpan(itemIndexA, barWidth, screenWidth, (clearFlag & 0x10) != 0, (clearFlag & 2) != 0, (clearFlag & 0x100) != 0, (clearFlag & 0x40) != 0);
        itemIndexA = layoutResult[0];
        barWidth = layoutResult[1];
        alignSpan(itemIndexB, barHeight, screenHeight, (clearFlag & 0x20) != 0, (clearFlag & 8) != 0, (clearFlag & 0x200) != 0, (clearFlag & 0x80) != 0);
        itemIndexB = layoutResult[0];
        barHeight = layoutResult[1];
        initialized = false;
    }

    public static void setMenuAreaBelowLogo(int x, int y, int width, int height, int align, boolean belowLogo, boolean unusedFlag) {
        menuOpen = false;
        itemIndexA = x;
        itemIndexB = y;
        barWidth = width;
        barHeight = height;
        clearFlag = align;
        setMenuArea(x, y, width, height, align);
        if (belowLogo && logoSprite != null) {
            itemIndexB += 5 + logoSprite.getHeight() + 5;
            barHeight -= 60;
        }
        initialized = false;
    }

    private static void fitMenuArea(int maxWidth, int maxHeight) {
        fitSpan(itemIndexA, barWidth, maxWidth, (clearFlag & 0x10) != 0, (clearFlag & 2) != 0, (clearFlag & 0x40) != 0);
        itemIndexA = layoutResult[0];
        barWidth = layoutResult[1];
        fitSpan(itemIndexB, barHeight, maxHeight, (clearFlag & 0x20) != 0, (clearFlag & 8) != 0, (clearFlag & 0x80) != 0);
        itemIndexB = layoutResult[0];
        barHeight = layoutResult[1];
        clearFlag = 0;
    }

    private static void alignSpan(int start, int size, int available, boolean center, boolean end, boolean fill, boolean stretch) {
        if (fill || stretch) {
            if (center) {
                size = available;
            } else if (end) {
                size = start;
            } else {
                size = available - start;
            }
        }
        if (center) {
            start -= size >> 1;
        } else if (end) {
            start -= size;
        }
        layoutResult[0] = start;
        layoutResult[1] = size;
    }

    private static void fitSpan(int start, int size, int limit, boolean center, boolean end, boolean fit) {
        if (fit) {
            if (center) {
                start += size - limit >> 1;
            } else if (end) {
                start = size - limit;
            }
            size = limit;
        }
        layoutResult[0] = start;
        layoutResult[1] = size;
    }

    public static void openCharacterSelect() {
        mover = createMoverState();
        initMover(mover, screenWidth, screenHeight, screenWidth, screenHeight, 5, 0, 0);
        setMode2(7);
        layout();
    }

    public static void openPlayerCharacterSelect() {
        mover = createMoverState();
        initMover(mover, screenWidth, screenHeight, screenWidth, screenHeight, 5, 0, 0);
        setMode2(10);
        layout();
    }

    public static void openOptions() {
        optionIndex = 0;
        setMode2(6);
        layout();
    }

    public static void openGameSetup() {
        orderIndex = 0;
        optionIndex = 0;
        colorIndex = 0;
        for (int slot = 0; slot < 6; slot++) {
            GameState.getInstance().cooldowns[slot] = -1;
        }
        setMode2(9);
        layout();
    }
}
