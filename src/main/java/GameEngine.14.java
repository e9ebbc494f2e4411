/*
 * Runs the game's screen flow as a state machine keyed on screenId. Each tick, update reads keys
 * and latched pointer events, works out a next screen id and hands it to processState; paint then
 * draws the matching screen. Ids of 100 and up belong to gameplay and go to updateGame and
 * drawGame, while lower ids cover boot, splash, loading, menus and confirmation prompts. The
 * active menu lives in pendingLayout, whose config slot 3 is the current selection. pushState
 * stacks packed screen and selection pairs in footerIndices, pointer callbacks only latch
 * coordinates, and processPointer later turns them into button hits.
 */
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameEngine implements Saveable
{
    public static boolean active;
    public static int frameRate;
    public static int barHeight;
    public static int barWidth;
    public static Panel mainPanel;
    public static int originX;
    public static boolean bottomBoxOpen;
    public static int originY;
    public static boolean isTutorialEnabled;
    public static int boxX;
    public static int boxY;
    public static Panel overlayPanel;
    public static int[] layoutValues;
    public static boolean inGame = false;
    public static boolean paused;
    public static Handler handler;
    public static int currentPlayer;
    public static int fadeCounter;
    public static int footerMode;
    public static int footerWidth;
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
    public static int lineHeight;
    public static int scrollOffset;
    public static int scrollMax;
    public static int cursorIndex;
    public static int scrollStep;
    public static int tickCount;
    public static boolean screenDirty;
    /**
     * Index 2 switches on the limited-play paths: the elapsed time limit, the play counter, and
     * the extra screens 26 to 29.
     */
    public static final boolean[] featureFlags = new boolean[3];
    public static MainCanvas canvas;
    /**
     * Screen 12 treats a null slot 0 as loading finished and moves on with progress forced to 100.
     */
    public static Thread[] loaderThreads = new Thread[4];
    public static int screenHeight;
    public static int viewWidth;
    public static int screenWidth;
    public static int centerX;
    public static String targetUrl = null;
    /**
     * While nonzero, the limited-play elapsed timer in update does not advance.
     */
    public static int timerHold = 0;
    public static String demoUrl;
    public static String backLabel;
    public static String exitLabel;
    public static int demoPlayLimit;
    /**
     * Remaining limited plays. Screen 35 decrements it and saves it as a single byte in record 2;
     * a demoPlayLimit of 0 means no limit is checked.
     */
    public static int demoPlaysLeft;
    public static int demoTimeLimit;
    public static int elapsed;
    public static String creditsText;
    /**
     * When true, showMenu builds the sound menu with its second item's enable bit cleared.
     */
    public static boolean secondOptionLocked = true;
    public static boolean fullRepaint = true;
    /**
     * Expected to be "landscape" or "portrait"; pointer callbacks ignore events while the canvas
     * shape does not match it.
     */
    public static String requiredOrientation;
    public static boolean isSoundReady = true;
    public static boolean isMusicReady = true;
    public static char[] charsA;
    public static char[] charsB;
    public static char[] charsC;
    public static char[] charsD;
    public static char[] labelE;
    public static char[] charsE;
    public static char[] charsF;
    public static boolean isBufferReady;
    public static int extraLoaded;
    public static String[] menuLabels;
    public static String[] menuValues;
    public static int selectedGroup;
    /**
     * Current menu. Slot 0 is the int[] of item ids; slot 1 is an int[] config whose index 2 is
     * the menu type and index 3 the selection; slot 5 holds an optional int[] of soft key ids. A
     * null value means no menu is active and selection is ignored.
     */
    private static Object[] pendingLayout;
    /**
     * Run-time labels addressed by negated ids, so an item id of -3 shows labelCache[3]; slot 0
     * holds the prompt text set before each switch to screen 24.
     */
    public static final String[] labelCache = new String[4];
    public static boolean isDebugOn = false;
    /**
     * Starts at 2, the first boot step; values of 100 or more mean gameplay.
     */
    public static int screenId = 2;
    public static TextRenderer menuFont;
    public static TextRenderer fontB;
    public static TextRenderer smallFont;
    public static TextRenderer titleFont;
    public static boolean confirmed;
    /**
     * Screen id that the confirmation screen 24 goes to when item 570360389 is chosen;
     * defaultScreen is used for any other choice.
     */
    public static int fontLoadCount;
    public static int defaultScreen = 1;
    private static int isHeaderShown;
    public static String currentText;
    public static String pendingUrl;
    /**
     * Stack of packed entries written by pushState, with footerIndex as its size; the back key
     * yields state 1 whenever it is nonzero outside screens 26 and 28.
     */
    public static int[] footerIndices = new int[10];
    public static int footerIndex = 0;
    private static int drawX;
    private static int drawY;
    private static int slideDistance;
    private static int amplitude;
    /**
     * Shared by the splash screens: milliseconds in screen 9, a frame index in screen 10, and a
     * growing time value driving the blinds in screen 13.
     */
    private static int splashTime;
    private static int splashX;
    private static int splashY;
    private static Sprite splashImage;
    private static Sprite currentAnim;
    /**
     * Splash frames filled by loadSpriteFrames. Frame 0 bounces in during screen 9, and screen 10
     * steps through the rest by index.
     */
    private static Sprite[] footerItems;
    private static int footerCount;
    /**
     * Denominator for the screen 12 progress bar. Together with footerCount it gives percent =
     * (footerCount + extraLoaded) * 100 / (footerTotal + 1).
     */
    private static int footerTotal;
    public static boolean introSkip = false;
    public static int lastPointerX;
    public static int lastPointerY;
    public static int pointerX;
    public static int pointerY;
    public static boolean pressedEvent;
    public static boolean releasedEvent;
    public static boolean pointerDown;
    /**
     * Set by the pointer callbacks and consumed once by processPointer, so a press or release is
     * reported for exactly one processing pass.
     */
    private static boolean downPending;
    private static boolean upPending;
    private static boolean pointerHeld;
    /**
     * Each element is an Object[] group of Button; later groups and later buttons in a group are
     * hit-tested first.
     */
    private static Vector helpList = new Vector(0, 1);
    /**
     * One enable flag per menu item, 18 in all; it is null until initMenuFlags runs and again
     * after resetMenuFlags or releaseMenuFlags.
     */
    private static boolean[] flags;
    private static Sprite buttonImage;
    private static Sprite buttonPressImage;
    private static Sprite arrowImage;
    private static Sprite arrowPressImage;
    /**
     * Index into keyOrder for the player currently being set up on screen 46.
     */
    public static int colorIndex;
    public static int orderIndex;
    public static TextRenderer currentFont;
    public static boolean finished;
    public static int lastScreenId;
    public static int loadProgress;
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
    public static void update(int delta)
    {
        tickTimers(delta);
        // Key mask 32784 or a pointer release this tick counts as a skip request for the splash
        // and loading screens.
        int skip = !isKeyDown(32784) && !releasedEvent ? 0 : 1;
        // Captured before any transition so screen 14 can check which screen came before it.
        int previousScreen = lastScreenId;
        boolean backPressed = isKeyDown(8388608);
        boolean selectPressed = isKeyDown(16777216);
        int nextState = 0;
        // Reset each tick so that only screen 9 moves the draw position away from the splash
        // origin.
        drawX = splashX;
        drawY = splashY;
        if (screenId >= 100)
        {
            nextState = updateGame(delta);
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
                    stopSounds();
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
                        else if (hasSave())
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
                                if (isSelectedCleared())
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
                        selectIndex(-1);
                        break;
                    case 43:
                        // The state is reset before either choice, so both continuing and starting
                        // over begin from reset() values.
                        GameState.getInstance().reset();
                        if (itemId == 570360332)
                        {
                            labelCache[0] = readString(570360213);
                            fontLoadCount = 36;
                            configureRect(0, 0, 0, 0, 768);
                            setDebugMode(true);
                            nextState = 24;
                            break;
                        }
                        if (itemId == 570360338)
                        {
                            stopSounds();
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
                        stopSounds();
                        nextState = 100;
                        // Consumes one limited play. The count is decremented and saved right
                        // away, and isDebugOn then blocks a second decrement in this run.
                        if (featureFlags[2] && demoPlayLimit > 0 && !isDebugOn)
                        {
                            demoPlaysLeft--;
                            saveRecord(2, 1, new byte[]{(byte) demoPlaysLeft});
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
                    initDisplay();
                    setFullScreenMode(false);
                    resize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                    selectLayout(0);
                    titleFont = new TextRenderer(144117786581401992L);
                    menuFont = new TextRenderer(144117039257092658L);
                    smallFont = new TextRenderer(144117211055784343L);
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
                    prepareResources();
                    prepareMenus();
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
                    if (stepElapsed(1, delta))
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
                    if (skip == 0 && !stepElapsed(1, delta))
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
                    if (skip == 0 && !stepElapsed(1, delta))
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
                    if (waitForInput(delta))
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
            callMenu(0, 3, new Object[]{new int[]{delta}}, pendingLayout);
        }
    }

    /**
     * Draws the current screen, then the overlay, then the active menu (command 2) on top of
     * everything.
     */
    public static void paint(Graphics graphics)
    {
        if (screenId >= 100)
        {
            drawGame(graphics);
        }
        else
        {
            switch (screenId)
            {
                case 2:
                case 3:
                case 5:
                    clearScreen(graphics);
                    drawBackground(graphics, 0);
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
                        currentAnim.draw(graphics, drawX, drawY);
                    }
                    break;
                case 12:
                    // Each paint of the loading screen waits 100 ms before drawing.
                    sleepMillis(100L);
                    fullRepaint = true;
                    splashImage.draw(graphics, splashX, splashY);
                    break;
                case 13:
                    {
                        fullRepaint = true;
                        graphics.setColor(0);
                        splashImage.draw(graphics, splashX, splashY);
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
        drawOverlay(graphics);
        if (pendingLayout != null)
        {
            callMenu(0, 2, new Object[]{graphics}, pendingLayout);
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
            stopSounds();
        }
        else if (!toggleSecond)
        {
            if (wasSoundOn)
            {
                stopSounds();
            }
            else
            {
                playSound(184549778, false);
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
        splashImage = new Sprite(loadResource(33554998));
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
        fontB = new TextRenderer(144117421509182002L);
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
        footerItems = new Sprite[spriteIds.length];
        for (int i = 0; i < spriteIds.length; i++)
        {
            footerItems[i] = new Sprite(loadResource(spriteIds[i]));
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
    public static Object[] dispatchCommand(int target, int command, Object[] args, Object[] layout)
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
        return callMenu(target, 1, new Object[]{new int[]{x, y, width, height, anchor}}, pendingLayout);
    }

    /**
     * Only menu type -5 is built here. Both entries share one enable mask, and config slot 3 keeps
     * the caller's selection so the highlight stays put.
     */
    public static void showMenu(int menuType, int selection)
    {
        if (menuType == -5)
        {
            int enabledMask = packFlags(new boolean[]{true, !secondOptionLocked});
            // Runs before pendingLayout is replaced, so the rectangle is sent to the menu that was
            // showing before this call.
            dispatchPayload(0, 0, screenWidth, 0, 0, 416);
            pendingLayout = callMenu(0, 0,
                    new Object[]{new int[]{570360153, 570360458}, new int[]{enabledMask, enabledMask, -5, selection},
                    new int[]{570360130, 32767}}, null);
        }
    }

    public static void playClickSound()
    {
        playSound(184549769, false);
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
        int offset = x + Viewport.offsetX();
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
        int offset = y + Viewport.offsetY();
        if (centered)
        {
            offset = range >> 1;
        }
        return 91 + offset * 234 / range - (getCanvasHeight() >> 1);
    }

    /**
     * Presses are dropped from screen 5 on while the canvas shape contradicts requiredOrientation;
     * otherwise the position and flags are only latched for processPointer.
     */
    public static final void pointerPressed(int x, int y)
    {
        if (requiredOrientation != null && screenId >= 5 && (requiredOrientation.equals("landscape")
                && ((Displayable) canvas).getHeight() >= ((Displayable) canvas).getWidth()
                || requiredOrientation.equals("portrait") && ((Displayable) canvas).getHeight() <= ((Displayable) canvas).getWidth()))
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
        if (requiredOrientation != null && screenId >= 6 && (requiredOrientation.equals("landscape")
                && ((Displayable) canvas).getHeight() >= ((Displayable) canvas).getWidth()
                || requiredOrientation.equals("portrait") && ((Displayable) canvas).getHeight() <= ((Displayable) canvas).getWidth()))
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
        if (requiredOrientation != null && screenId >= 6 && (requiredOrientation.equals("landscape")
                && ((Displayable) canvas).getHeight() >= ((Displayable) canvas).getWidth()
                || requiredOrientation.equals("portrait") && ((Displayable) canvas).getHeight() <= ((Displayable) canvas).getWidth()))
        {
            return;
        }
        logPointer("pointerDragged", x, y);
        pointerX = x + 0;
        pointerY = y + 0;
    }

    /**
     * Does nothing unless an event is pending or the pointer moved. Otherwise it consumes the
     * latched flags, so pressedEvent and releasedEvent last for one pass.
     */
    public static final void processPointer(int delta)
    {
        pressedEvent = downPending;
        releasedEvent = upPending;
        if (!pressedEvent && !releasedEvent && lastPointerX == pointerX && lastPointerY == pointerY)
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
                Button button = (Button) buttons[i];
                // Once a button is hit, later buttons count as missed, yet each one still has its
                // pressed state updated, which clears stale highlights.
                int hit = handled == 0 && Button.contains(button, lastPointerX, lastPointerY) ? 1 : 0;
                if (hit != 0)
                {
                    handled = 1;
                }
                Button.setPressed(button, hit != 0 && pointerDown);
                // Event 0 fires on press and event 1 on release, and only for the one button that
                // was hit.
                if (pressedEvent && hit != 0)
                {
                    Button.fire(button, 0);
                }
                if (releasedEvent && hit != 0)
                {
                    Button.fire(button, 1);
                }
            }
        }
    }

    public static final void onButtonEvent(Button button, int x, int y) {}

    private static void logPointer(String event, int x, int y) {}

    /**
     * All 18 flags start false when GameState reports flagsCleared, and true otherwise.
     */
    public static void initMenuFlags()
    {
        flags = new boolean[18];
        for (int i = 0; i < flags.length; i++)
        {
            if (GameState.getInstance().flagsCleared)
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
            buttonImage = new Sprite(loadPackedResource(570557010));
        }
        if (buttonPressImage == null)
        {
            buttonPressImage = new Sprite(loadPackedResource(570556856));
        }
        if (arrowImage == null)
        {
            arrowImage = new Sprite(loadPackedResource(33554907));
        }
        if (arrowPressImage == null)
        {
            arrowPressImage = new Sprite(loadPackedResource(33554850));
        }
    }

    /**
     * Same as drawSpriteMode with its final flag fixed to false.
     */
    public static void drawSprite(Graphics graphics, Sprite sprite, int[] frames, int x, int y, int frame, int anchor, int transform)
    {
        drawSpriteMode(graphics, sprite, frames, x, y, frame, anchor, transform, false);
    }
}
