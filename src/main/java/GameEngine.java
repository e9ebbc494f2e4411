/*
 * Every field declared here is static, so game, shell, rendering, input, audio and demo state live
 * in one class-wide store that any code can read or write directly. Initializers run top to bottom
 * on the class's first active use, and that is the only order the code itself imposes. During that
 * pass the class reads Config.continents, Trig.toFixed and Defaults.emptyInts, and creates a Font,
 * a Random and several caches. Two string tables name the in-game and shell states by position;
 * the shell table ends with ST_COUNT at index 47, after 47 real names. In bitMasks, entry i equals
 * 1 << i, so entry 31 is Integer.MIN_VALUE because that bit is the int sign bit.
 */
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

/**
 * Because every field is static, all instances and all callers share a single copy; creating a
 * GameEngine object adds no state of its own.
 */
public class GameEngine implements Saveable {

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

    public static Sprite2 background = null;

    public static int blinkTick = 0;
    public static boolean isAnimating = false;
    public static boolean isFeedbackShown = false;
    public static boolean exitPending = false;

    public static boolean paused = false;

    public static boolean closingDestination = false;
    public static int selectedSlot;

    public static int cardIndex;

    public static boolean actionBusy = false;
    /**
     * Created once at class initialization with twelve zero entries. Any index outside 0..11
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int[] frameCoords = new int[12];
    public static int actionIndex = 0;
    public static boolean delayFlag = false;
    public static int delayCounter = 0;
    public static boolean blinkOn = false;

    public static int activeCount = 0;

    public static int animLimit = 0;
    public static int currentLevel = 0;
    public static Sprite activeSprite = null;

    public static boolean dealing = false;
    public static boolean animating = false;
    public static Sprite2 aiScreen = null;
    public static int[] cellValues;

    public static boolean bottomBoxOpen = false;
    public static boolean cardTraded = false;
    public static int objectiveIndex;
    public static boolean isTouchActive = false;
    /**
     * Starts at Integer.MIN_VALUE instead of 0, together with pendingY, so the initial value
     * cannot be mistaken for a real point at the screen origin.
     */
    private static int pendingX = Integer.MIN_VALUE;
    private static int pendingY = Integer.MIN_VALUE;
    public static Config mapView;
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

    private static int scrollX;

    private static int scrollY;

    public static int[] cardValues;
    public static int[] cardSuits;
    private static int cameraX;
    private static int cameraY;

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
    public static int[] attackResults;
    public static int animState = 0;

    private static int animTimer = 0;
    private static int hintIndex;
    private static String errorMessage;
    private static int messageIndex;
    private static Sprite2 layoutSprite;
    /**
     * Eight entries in which 0x00 and 0x14 each appear twice, so two positions can hold the same
     * value and a search by value does not identify a unique index.
     */
    private static final int[] playerColors = {0x24, 0x00, 0x1C, 0x14, 0x01, 0x00, 0x1B, 0x14};
    private static Sprite activeScreenJ;
    public static Sprite activeScreen;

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
     * Both counts copy Config.continents.length at class initialization. As final ints they keep
     * that number even if Config.continents is later given an array of a different length.
     */
    public static final int continentCount2 = Config.continents.length;
    public static final int continentCount = Config.continents.length;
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
    public static boolean isBackEnabled = true;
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
    private static int loadProgress = 0;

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
    public static Sprite2[] buttonSprites;
    public static Sprite2[] continentArray;
    public static int[] buttonX;
    public static int[] buttonAnim;
    public static int[] buttonY;
    public static int[] buttonTarget;
    public static int[] battleDice;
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

    public static Sprite iconsA;
    public static Sprite iconsB;
    private static Sprite iconsC;
    private static Sprite iconsD;
    private static Sprite iconsE;
    private static Sprite iconsF;
    private static Sprite iconsG;
    private static Sprite iconsH;
    private static Sprite digitSprite;
    private static Sprite iconsI;
    private static Sprite screenF;
    private static Sprite screenG;
    private static Sprite iconsJ;

    public static Sprite frameBuffer;
    public static String menuTitle;
    public static Sprite[] counterSprites;
    private static Sprite screenI;
    public static Sprite footerPanel;
    public static String footerText;
    public static int menuIndex;
    private static Sprite panelSprite;
    private static Sprite panelTwo;
    private static Sprite cellSprite;
    private static Sprite2 badgeSprite;
    private static Sprite2 badgeSprite2;
    private static Sprite2 modeSprite;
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
    public static int buttonWidth;
    public static int buttonHeight;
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

    public static Sprite counterA;
    public static Sprite counterB;
    public static Sprite counterC;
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
    static Sprite[] objectsA;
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
    public static TextRenderer textRenderer;
    public static TextRenderer fontB;
    public static TextRenderer baseMenu;
    public static TextRenderer fontD;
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
    private static int footerWidth;
    private static int amplitude;
    private static int footerMode;
    private static int boxX;
    private static int boxY;
    private static Sprite currentAnim;
    private static Sprite currentFrame;
    private static Sprite[] footerItems;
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

    private static Sprite helpItemA;
    private static Sprite frameImage;
    private static Sprite buttonImage;
    private static Sprite buttonPressImage;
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

    private static Sprite overlaySprite;
    private static Sprite overlayBackSprite;
    private static Sprite overlayIconSprite;
    private static int overlayX;
    private static int overlayY;
    private static boolean overlayVisible;

    public static int itemCount;
    public static Sprite helpText;
    public static Sprite itemK;
    public static TextRenderer activeImage;
    private static int itemX;
    private static int[] itemY;
    private static byte itemFlag;

    public static Sprite itemM;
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

}
