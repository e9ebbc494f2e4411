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
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GameEngine implements Saveable{
    public static boolean actionBusy;
    public static int alpha;
    public static int currentPlayer3;
    public static int chosenAction;
    public static boolean gameOverFlag;
    public static boolean flagUnused;
    private static boolean[] flagsArray ;
    private static String[] labelArray;
    public static Sprite2 background;
    public static int mode;
    public static boolean paused;
    public static boolean closingDestination;
    public static int selectedSlot;
    public static int cardIndex;
    public static boolean initialized;
    public static int score;
    public static int frame;
    public static int alertTimer;
    public static Sprite activeSprite;
    public static boolean dealing;
    public static boolean animating;
    public static Sprite2 foreground;
    public static int[] counts;
    public static int objectiveIndex;
    public static boolean menuOpen;
    /**
     * Integer.MIN_VALUE marks that no pending position is set; step 68 and reset2 both put it back
     * to this value.
     */
    private static int pendingX = Integer.MIN_VALUE;
    private static int pendingY = Integer.MIN_VALUE;
	private static Config mapView;
    public static boolean animating2;
    public static boolean loadedFromSave;
	private static UnitGroup territories;
    public static int dragIndex;
    public static int selectedIndex;
    public static int coinCount;
    public static int bonusTotal;
    public static int targetIndex;
    public static int ammoCount;
	static boolean loaded = true;
	public static boolean demoMode = false;
    public static int cursorDx;
    public static int columns;
    public static int[] cardValues;
    public static int[] cardSuits;
    public static int currentPlayer;
    public static int redZoneX;
    public static int redZoneY;
    public static int delayCounter;
	private static Sprite2 layoutSprite;
	private static Sprite overlaySprite;
	public static int blinkTick;
	/**
	 * Fixed once, when the class loads, from the length of Config.entries.
	 */
	public static final int continentCount = Config.entries.length;
	/**
	 * Position matters: code that picks a name by index depends on this order of four names.
	 */
	public static final String[] shapeNames = new String[] {
        "CIRCLE",
        "TRIANGLE",
        "SQUARE",
        "JOKER"
    };
    public static boolean isTouchActive = false;
	public static int screenHeight;
	public static int screenWidth;
    private static int layoutFlags;
    private static int layoutX;
    private static int layoutY;
    public static boolean layoutDirty;
    private static int[] layoutResult = new int[2];
	public static int rowBase;
	private static char[][] rowData;
	private static int rowLength;
	private static int visibleRows;
	private static int rowCount;
	private static boolean isDragging;
	private static int scrollY;
	private static int autoScrollTimer;
    public static boolean initialized2 = true;
	public static boolean musicOn = true;
	public static boolean fastFade = false;
    public static boolean isPaused = false;
	public static int fadeSpeed = 50;
	public static boolean dismissable = false;
	private static final int[] idTableA = new int[]{
		570360080,570360379,570360436,570360157,570360204,570360134
		};
	private static final int[] idTableB = new int[]{570360342,570360316,570360127,570360178,570360442,570360359};
	private static final int[] idTableC = new int[]{
		570557003,570556796,570556710,570556804,570556728,570556994
		};
	private static final int[] idTableD = new int[]{
		570556820,570556715,570557014,570556956,570557008,570557069
		};
	/**
	 * Holds each value from 0 to 5 exactly once, so it can serve as a reordering of six slots.
	 */
	public static final int[] keyOrder = new int[] { 2, 0, 5, 3, 1, 4 };
	private static char[][] glyphRows;
	/**
	 * Fixed-point forms of 1 and -1, produced by Trig.toFixed.
	 */
	private static final int positiveKey = Trig.toFixed(1);
	private static final int negativeKey = Trig.toFixed(-1);
    public static int dragStartX;
    public static int dragStartY;
    public static int lastHit;
	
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
			mapView = new Config();
			mapView.loadSection(0);
			step = 44;
			break;
		case 44:
			mapView.loadSection(1);
			step = 48;
			break;
		case 48:
			mapView.loadSection(2);
			step = 50;
			break;
		case 50:
			mapView.loadSection(3);
			step = 52;
			break;
		case 52:
			Placement.reverse(GameState.getInstance().units);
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
		    cursorDx = 0;
		    columns = 0;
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
            // character is loaded first so the new Sprite2 has data to use.
            if (layoutSprite == null || !GameEngine.hasCharacterFlag(15, 0)) {
                GameEngine.loadCharacter3(15, 0);
                layoutSprite = new Sprite2(15, 0);
            }
            GameEngine.initFrames();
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
        cursorDx = 0;
        columns = 0;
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
		GameEngine.clearMenuFlags();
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
}
