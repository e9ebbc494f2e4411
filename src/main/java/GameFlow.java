/*
 * Runs the menu and startup screens as a numbered state machine. update is called once per frame
 * with the elapsed time. It reads keys, timers and the focused item of currentForm, chooses a
 * target state and hands it to processState. processState runs the exit step of the old state,
 * builds the new screen through FormManager or GameEngine, and stores the number in state. render
 * draws the loading, logo and fade screens itself and delegates the rest. A back stack of packed
 * state-and-focus entries is pushed by pushState and popped by state 1. State 24 is a shared
 * two-choice dialog: its text comes from messages[0] and its outcome is nextState or
 * fallbackState.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the menu and startup screens as a state machine; state numbers index GS_NAMES, and any
 * state of 100 or more is handed to GameEngine.
 */
public final class GameFlow {
    /**
     * State names indexed by state number; for example index 18 is ST_MAIN_MENU, 23 ST_PAUSE_MENU
     * and 24 ST_CONFIRM, and ST_COUNT sits at 47.
     */
    private static final String[] GS_NAMES = {
        "ST_UNDEF", "ST_POPBACK", "ST_START", "ST_INITIALIZE",
        "ST_LANGUAGE", "ST_INIT_RESOURCES", "ST_ENABLE_SOUNDS",
        "ST_ENABLE_SOUNDS_YES", "ST_ENABLE_SOUNDS_NO",
        "ST_LOGO_BOUNCE", "ST_LOGO_SPELL", "ST_LOGO_PAUSE",
        "ST_RESOURCE_PRELOAD", "ST_LOGO_FADE", "ST_SPLASH",
        "ST_SPLASH_EXTRA", "ST_CANCEL_LICENSE", "ST_SHELL_INIT",
        "ST_MAIN_MENU", "ST_SETTINGS", "ST_RESET_DATA",
        "ST_INSTRUCTIONS", "ST_ABOUT", "ST_PAUSE_MENU",
        "ST_CONFIRM", "ST_DEMO_INFO", "ST_DEMO_UPGRADE",
        "ST_DEMO_EXPIRED", "ST_DEMO_GAME_LIMIT",
        "ST_DEMO_UNAVAILABLE", "ST_UPSELL", "ST_UPSELL_TEXT",
        "ST_WAP_EXIT", "ST_DEBUG_LOG", "ST_DESTROY",
        "ST_CHOOSE_YOUR_ARMY", "ST_NEW_GAME_CONFIGURATION",
        "ST_INSTRUCTIONS_CONTROLS", "ST_INSTRUCTIONS_WAR",
        "ST_INSTRUCTIONS_RULES", "ST_INSTRUCTIONS_DICES",
        "ST_INSTRUCTIONS_VALUES", "ST_DELETE_DATA",
        "ST_PLAY_GAME_OPTIONS", "ST_HISTORY_PRESENTATION",
        "ST_NEW_MULTIPLAYER_GAME_CONFIGURATION",
        "ST_CHOOSE_YOUR_ARMY_MULTIPLAYER", "ST_COUNT"
    };
    /**
     * The form last built by FormManager.dispatch(0, ...). Slot 0 holds the item ids and slot 1 an
     * int array whose entry 3 is the focused index. update and render skip the form calls while
     * this is null, and it keeps the last built form until another replaces it.
     */
    private static Object[] currentForm;
    /**
     * Slot 0 is the text for the next confirm dialog. processState splits it at '|' into slots 1
     * and 2. getFormLabels resolves a negative id -k to messages[k], so -1 reads slot 1 and -3
     * reads slot 3.
     */
    public static final String[] messages = new String[4];
    /**
     * Set when the first demo game is started from state 35. demoPlaysLeft then drops at most once
     * per run, and the play item keeps leading to state 25 even when no plays are left.
     */
    private static boolean demoPlayCounted = false;
    /**
     * Starts at 2, which update turns into 3 by direct assignment on the first frame without
     * calling processState.
     */
    public static int state = 2;
    /**
     * The one BitmapFont created in state 3; it is also assigned to every engine font field and
     * used as the text renderer.
     */
    public static BitmapFont canvas;
    /**
     * True when the confirm dialog's item 570360375 was chosen. It is written on every confirm,
     * but only states 7 and 8 read it, to set PlatformBridge.enabled.
     */
    private static boolean soundOn;
    /**
     * Where a confirm goes when item 570360375 is chosen; it must be set before entering state 24.
     */
    private static int nextState;
    /**
     * Where a confirm goes for its other item. Leaving state 24 resets it to 1, so a confirm that
     * does not set it pops the back stack.
     */
    private static int fallbackState = 1;
    /**
     * Text for state 27, with '|' later turned into line breaks; update also sets it before state
     * 27 and when a demo confirm is redirected to 28.
     */
    private static String pendingText;
    /**
     * Holds the GameMain.upsellUrl or GameMain.demoUrl value. State 31 puts it in place of %0s,
     * and state 32 copies it to GameMain.exitUrl.
     */
    private static String displayText;
    /**
     * Back stack with a fixed depth of ten entries, each packed as state | focus << 16 by
     * pushState.
     */
    private static int[] stateStack = new int[10];
    /**
     * Number of used stateStack entries. It is set to 0 by the main menu, by any engine state of
     * 100 or more, and by state 28.
     */
    private static int stackSize = 0;
    /**
     * Draw position of the logo frame in states 9 to 11 and left edge of the fade lines in 13.
     * update resets it to logoX and logoY every frame before state 9 moves it.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Half of screen width plus logo width, computed in state 9. Example: a 240 wide screen and a
     * 120 wide logo give 180.
     */
    private static int barCenter;
    /**
     * Top margin that centers the logo vertically; it is also the largest drop of the bounce in
     * state 9.
     */
    private static int barOffset;
    /**
     * Milliseconds spent in states 9 and 13, but a frame index into sprites in state 10.
     */
    private static int progress;
    private static int logoX;
    private static int logoY;
    /**
     * Loaded by loadResources and read by states 9, 12 and 13. It is set to null when state 13
     * ends and when the main menu is built.
     */
    private static Sprite2 logo;
    /**
     * The logo frame drawn in states 9 to 11, or the image that state 14 shows through
     * GameEngine.startPaged.
     */
    private static Sprite2 currentSprite;
    /**
     * State 9 fills it with two frames derived from logo plus logo itself for states 9 and 10.
     * init replaces it with the images that state 14 steps through, and the main menu clears it.
     */
    private static Sprite2[] sprites;
    /**
     * With loadTotal, feeds GameEngine.loadProgress while state 12 waits for the loader thread.
     */
    private static int loadedCount;
    private static int loadTotal;
    /**
     * Position in the state 14 image sequence. processState advances it and resets it to 0 when
     * the sequence ends.
     */
    public static int spriteIndex;
    /**
     * Grows by one dot per rendered loading frame and goes back to one dot after three.
     */
    private static String loadingDots = ".";
    /**
     * When true, entering state 18 calls startMenuEvent once and clears it. It is set by the
     * fourth splash step, by the sound toggle, and by a confirm that returns to the main menu.
     */
    public static boolean pendingSave = false;

    /**
     * Sets up a plain text screen (shell font, menuStyle off, debug mode on) and returns a height.
     */
    private static int prepareTextScreen() {
        int n = 0;
        GameEngine.textRenderer = canvas;
        GameEngine.menuStyle = false;
        GameEngine.setDebugMode(true);
        // Help text height plus 10% of screen width. Example: a 240 wide screen and no help text
        // give 24.
        n = GameEngine.helpText != null
            ? GameEngine.helpText.getHeight() + GameMain.screenWidth * 10 / 100
            : GameMain.screenWidth * 10 / 100;
        return n;
    }

    /**
     * Enters newState in three passes. The first switch runs the exit step of the current state
     * and the pre-switch turns some targets into others: pop, confirm redirects, the image
     * sequence. States of 100 or more then go to GameEngine, and lower states get their screen
     * built. The loop repeats while the result is 1, so a state that ends by returning 1, such as
     * 20 after deleting the stores, pops the stack in a second pass.
     */
    public static void processState(int newState) {
        do {
            // Only entering the pause menu (23) turns Input.keepHistory off; every other target
            // turns it on.
            Input.keepHistory = newState != 23;
            boolean resetInput = false;
            Input.clearKeys();
            Input.clearTimers();
            // A finished game is disposed before any screen change, so the next screen starts
            // without the game's resources.
            if (GameEngine.gameOverFlag) {
                GameEngine.dispose();
            }
            int focus = 0;
            // This switch reads the old state: leaving settings saves data, and leaving a confirm
            // puts the fallback back to popping.
            switch (state) {
                case 19: {
                    GameMain.saveData();
                    break;
                }
                case 24: {
                    fallbackState = 1;
                    break;
                }
            }
            int softKeys = 0;
            switch (newState) {
                // Popping needs a non-empty stack, because stateStack[-1] would throw; update only
                // sends 1 when stackSize is above 0.
                case 1: {
                    // stack entries hold the state in the low 16 bits and the focused item above them
                    int entry = stateStack[--stackSize];
                    // Example: entry 131090 is 0x20012, giving state 18 with item 2 focused.
                    newState = entry & 65535;
                    focus = entry >>> 16;
                    // Popping out of the pause menu unpauses the engine and brings back the input
                    // modes saved for play.
                    if (state == 23) {
                        GameEngine.isPaused = false;
                        Input.reapplyModes();
                    }
                    // A pop that lands on the play options screen (43) keeps unwinding to the main
                    // menu, unless the pop comes from a confirm. If the stack empties first, it
                    // goes to 18 with focus 0.
                    if (state != 24 && newState == 43) {
                        while (newState != 18 && stackSize > 0) {
                            entry = stateStack[--stackSize];
                            newState = entry & 65535;
                            focus = entry >>> 16;
                        }
                        if (stackSize == 0 && newState != 18) {
                            newState = 18;
                            focus = 0;
                        }
                    }
                    break;
                }
                // Sound question at startup: the confirm dialog leads to 7 for item 570360375 and
                // to 8 otherwise. Rewriting newState to 24 lets the second switch build the
                // dialog.
                case 6: {
                    GameEngine.textRenderer = canvas;
                    GameEngine.menuStyle = true;
                    layoutForm(GameMain.halfWidth, GameMain.halfHeight, 120, 304);
                    nextState = 7;
                    fallbackState = 8;
                    messages[0] = Strings.loadString(570360124);
                    newState = 24;
                    break;
                }
                // Steps through the images, with a three-image array as the example. Indexes 0 and
                // 1 show sprites[0] and sprites[1]. Index 2 switches to the scroll screen 44.
                // Index 3 shows sprites[2] again. Index 4 releases the array and goes to the main
                // menu.
                case 14: {
                    if (spriteIndex == sprites.length - 1) {
                        newState = 44;
                        ++spriteIndex;
                        break;
                    }
                    if (spriteIndex < sprites.length) {
                        currentSprite = sprites[spriteIndex];
                        ++spriteIndex;
                        break;
                    }
                    if (spriteIndex == sprites.length) {
                        currentSprite = sprites[sprites.length - 1];
                        ++spriteIndex;
                        break;
                    }
                    sprites = null;
                    spriteIndex = 0;
                    currentSprite = null;
                    newState = 18;
                    break;
                }
                // Resets the game state, deletes stores 0 to 3, then returns 1 so the loop pops
                // back to the screen below.
                case 20: {
                    GameState.getInstance().reset();
                    for (int i = 0; i < 4; i++) {
                        SaveStore.deleteStore(i);
                    }
                    newState = 1;
                    break;
                }
                // Unless wapType is "2" or "push", the upsell text screen 31 is shown directly.
                // Otherwise a confirm leads to 32 and its fallback stays at whatever fallbackState
                // holds.
                case 30: {
                    if (!"2".equals(GameMain.wapType) && !"push".equals(GameMain.wapType)) {
                        newState = 31;
                        break;
                    }
                    displayText = GameMain.upsellUrl;
                    messages[0] = Strings.loadString(570360415);
                    nextState = 32;
                    newState = 24;
                    GameEngine.setDebugMode(false);
                    break;
                }
                // Entering the game: audio is paused and the engine is marked active before
                // GameEngine.changeState runs below.
                case 100: {
                    PlatformBridge.pause();
                    GameEngine.active = true;
                    break;
                }
            }
            // States of 100 or more belong to GameEngine. The back stack is cleared because those
            // screens never pop into the menu flow, and from the pause menu the state is applied
            // directly, not advanced.
            if (newState >= 100) {
                stackSize = 0;
                if (state != 23) {
                    // changeState may return a different state number, and that number is what
                    // gets stored in state.
                    newState = GameEngine.changeState(newState);
                } else {
                    // From the pause menu the engine state is restored without changeState, so the
                    // game continues where it stopped.
                    GameEngine.menuOpen = false;
                    GameEngine.setHudState(newState);
                }
            } else {
                switch (newState) {
                    // Language chooser. Marker -1 in the form makes getFormLabels take its labels
                    // from Strings.values.
                    case 4: {
                        GameEngine.menuStyle = true;
                        GameEngine.textRenderer = canvas;
                        layoutForm(GameMain.halfWidth, GameMain.halfHeight, 0, 240);
                        layoutForm(GameMain.halfWidth, GameMain.halfHeight, 0, 432);
                        // dispatch(0) arguments: item ids, then an int array whose entry 2 is the
                        // label marker for getFormLabels and entry 3 the initial focus, then a
                        // pair of further label ids.
                        currentForm = FormManager.dispatch(0, new Object[]{
                                Strings.ids,
                                new int[]{
                                    GameEngine.maxIndex(Strings.ids.length),
                                    GameEngine.maxIndex(Strings.ids.length),
                                    -1, focus
                                },
                                null
                            }, null);
                        // softKeys is a bit set passed to Input.applyModes; bit 2 is added below
                        // whenever the stack is not empty.
                        softKeys = 1;
                        break;
                    }
                    // Logo bounce setup. The three frames are used in turn by states 9 and 10, and
                    // all positions are derived once from the screen and logo size.
                    case 9: {
                        GameEngine.menuOpen = false;
                        int logoHeight = logo.getHeight();
                        sprites = new Sprite2[3];
                        sprites[0] = new Sprite2(logo, 38, logoHeight);
                        sprites[1] = new Sprite2(logo, 50, logoHeight);
                        sprites[2] = logo;
                        progress = 0;
                        // The shift binds after the addition, so this is (screenWidth + logoWidth)
                        // / 2.
                        barCenter = GameMain.screenWidth + logo.getWidth() >> 1;
                        // Example: a 320 high screen and a 60 high logo give 130.
                        barOffset = (GameMain.screenHeight - logoHeight) / 2;
                        logoX = (GameMain.screenWidth - logo.getWidth()) / 2;
                        logoY = barOffset;
                        PlatformBridge.routeEventAlt(184549772);
                        break;
                    }
                    case 10: {
                        progress = 0;
                        drawX = logoX;
                        drawY = logoY;
                        Progress.startDefault();
                        break;
                    }
                    case 11: {
                        currentSprite = logo;
                        Progress.start(1, 800);
                        break;
                    }
                    // Starts worker thread 0 with a loading bar area. update stays in this state
                    // until GameMain.threads[0] becomes null.
                    case 12: {
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.screenHeight - 20, GameMain.screenWidth, 20, 48);
                        GameEngine.startDialog(null, null);
                        GameMain.startThread(0, null);
                        break;
                    }
                    // Logo fade for 1000 ms; progress counts milliseconds for the line pattern in
                    // render.
                    case 13: {
                        progress = 0;
                        Progress.start(1, 1000);
                        PlatformBridge.pause();
                        PlatformBridge.resume();
                        break;
                    }
                    // The overlay image is loaded only once. Each image is shown for 3000 ms, and
                    // a null currentSprite shows nothing new.
                    case 14: {
                        if (GameEngine.overlayImage == null) {
                            GameEngine.overlayImage = new Sprite2(Strings.loadBytes(587137468));
                        }
                        if (currentSprite != null) {
                            GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                            GameEngine.startPaged(currentSprite, 3000);
                        }
                        // With three images this is the step that shows the last image again after
                        // the scroll screen, so the main menu fires startMenuEvent.
                        if (spriteIndex == 3) {
                            pendingSave = true;
                        }
                        break;
                    }
                    // Main menu, the root of the back stack. Leftovers from a game are torn down
                    // first, and the startup logo and images are released.
                    case 18: {
                        // Only when the engine was animating are its prompt, message, sprite,
                        // images and game state cleared.
                        if (GameEngine.animating2) {
                            GameEngine.reset2();
                            HudDrawer.clearPrompt();
                            HudDrawer.clearMessage();
                            GameEngine.activeSprite = null;
                            Images.release();
                            GameState.getInstance().reset();
                        }
                        GameEngine.overlayImage = null;
                        if (pendingSave) {
                            startMenuEvent();
                            pendingSave = false;
                        }
                        if (currentSprite != null) {
                            currentSprite = null;
                        }
                        if (logo != null) {
                            logo = null;
                        }
                        if (sprites != null) {
                            for (int i = 0; i < sprites.length; i++) {
                                sprites[i] = null;
                            }
                            sprites = null;
                        }
                        GameEngine.menuStyle = true;
                        GameEngine.helpText = null;
                        GameEngine.setDebugMode(true);
                        GameEngine.textRenderer = canvas;
                        GameEngine.setMenuAreaBelowLogo(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 816, true, true);
                        // One visibility flag per item. The first depends on featureFlags[2] and
                        // the fourth on featureFlags[0]; toMask packs them.
                        int layout = GameEngine.toMask(new boolean[]{
                                GameMain.featureFlags[2], true, true, GameMain.featureFlags[0], true, true, true, true
                            });
                        // The play item takes one id in demo mode (featureFlags[2]) and another
                        // otherwise; update tests for both.
                        int playId = GameMain.featureFlags[2] ? 570360436 : 570360257;
                        currentForm = FormManager.dispatch(0, new Object[]{
                                new int[]{
                                    -3, playId, 570360321, 570360279, 570360132, 570360078, 570360177, 570360106
                                },
                                new int[]{layout, layout, -2, focus},
                                new int[]{32767, 32767}
                            }, null);
                        displayText = null;
                        softKeys = 33;
                        resetInput = true;
                        // The menu stays the bottom of navigation, so back on the main menu opens
                        // the exit confirm instead of popping.
                        stackSize = 0;
                        break;
                    }
                    // Settings. buildSettingsForm uses marker -5, so the labels show the current
                    // on and off values.
                    case 19: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        buildSettingsForm(focus);
                        softKeys = 4;
                        break;
                    }
                    // Instructions list; confirm maps its five ids to states 37 to 41.
                    case 21: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        GameEngine.textRenderer = canvas;
                        layoutForm(GameMain.halfWidth, GameMain.halfHeight, 150, 432);
                        int layout = GameEngine.toMask(new boolean[]{
                                true, true, true, true, true, true
                            });
                        // The first value of the label pair here is the instructions title id
                        // rather than 32767.
                        currentForm = FormManager.dispatch(0, new Object[]{
                                new int[]{570360420, 570360437, 570360288, 570360176, 570360256},
                                new int[]{layout, layout, -2, focus},
                                new int[]{570360078, 32767}
                            }, null);
                        softKeys = 1;
                        break;
                    }
                    // About text. Both branches pass the same seven arguments except the last one,
                    // and the cheat branch also appends one more string.
                    case 22: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        String string = Strings.loadString(570360431);
                        String string2 = GameMain.cheatsEnabled
                            ? BoolParser.formatArgs(string, new String[]{
                                Strings.loadString(570360171),
                                GameMain.midletVersion,
                                Strings.loadString(570360384),
                                Strings.loadString(570360159),
                                Strings.loadString(570360212),
                                Strings.loadString(570360128),
                                "$Name: WAR_20100407-1221_J $"
                            })
                            : BoolParser.formatArgs(string, new String[]{
                                Strings.loadString(570360171),
                                GameMain.midletVersion,
                                Strings.loadString(570360384),
                                Strings.loadString(570360159),
                                Strings.loadString(570360212),
                                Strings.loadString(570360128),
                                " "
                            });
                        if (GameMain.cheatsEnabled) {
                            string2 = new StringBuffer().append(string2).append("\n\n").append(Strings.loadString(570360198)).toString();
                        }
                        // (screenHeight << 6) / 100 is 64% of the height. Example: 320 gives 204.
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth - 20, (GameMain.screenHeight << 6) / 100, 48);
                        GameEngine.startInfo(string2, Strings.loadString(570360177), null);
                        break;
                    }
                    // Pause menu. Its focus comes from the popped or pushed entry, and resetInput
                    // makes applyModes reset input.
                    case 23: {
                        PlatformBridge.pause();
                        // the "main menu" confirm text tells whether a saved game exists
                        GameEngine.inGame = Rules.isEnabled();
                        resetInput = true;
                        GameEngine.helpText = null;
                        GameEngine.setDebugMode(true);
                        GameEngine.menuStyle = true;
                        GameEngine.textRenderer = canvas;
                        layoutForm(GameMain.halfWidth, GameMain.halfHeight, 0, 432);
                        currentForm = FormManager.dispatch(0, new Object[]{
                                new int[]{570360228, 570360132, 570360078, 570360333},
                                new int[]{31, 31, -3, focus},
                                new int[]{32767, 32767}
                            }, null);
                        softKeys = 1;
                        break;
                    }
                    // Shared confirm. messages[0] is split at the first '|': "A|B" puts A in slot
                    // 1 and B in slot 2. Text without '|' goes whole into slot 1 and leaves slot 2
                    // null.
                    case 24: {
                        GameEngine.setDebugMode(false);
                        String string = messages[0];
                        String string3 = string;
                        String string4 = null;
                        if (string != null) {
                            // 124 is the character code of '|'.
                            int n9 = string.indexOf(124);
                            if (n9 != -1) {
                                string3 = string.substring(0, n9);
                                string4 = string.substring(n9 + 1);
                            }
                        }
                        messages[1] = string3;
                        messages[2] = string4;
                        layoutForm(GameMain.halfWidth, GameMain.halfHeight, 0, 432);
                        // The label pair {-1, -2} makes getFormLabels read messages[1] and
                        // messages[2].
                        currentForm = FormManager.dispatch(0, new Object[]{
                                new int[]{570360189, 570360375},
                                new int[]{3, 3, -6, focus},
                                new int[]{-1, -2}
                            }, null);
                        softKeys = 1;
                        break;
                    }
                    // Demo info text built from the configured limits; each limit line appears
                    // only when that limit is above 0.
                    case 25: {
                        prepareTextScreen();
                        String string = BoolParser.replaceAll(GameMain.demoInfoText, "|", "\n");
                        string = new StringBuffer().append(string).append("\n\n").toString();
                        // The play count line uses demoPlaysLeft, while the game line uses the
                        // limit itself.
                        if (GameMain.demoPlayLimit > 0) {
                            string = new StringBuffer().append(string).append(Strings.loadString(570360276)).append(String.valueOf(GameMain.demoPlaysLeft)).append(Strings.loadString(570360259)).toString();
                        }
                        if (GameMain.demoGameLimit > 0) {
                            string = new StringBuffer().append(string).append(Strings.loadString(570360399)).append(String.valueOf(GameMain.demoGameLimit)).append(Strings.loadString(570360113)).toString();
                        }
                        if (GameMain.demoTimeLimit > 0) {
                            // The time values are milliseconds. Example: limit 300000 and 120500
                            // used show 179 seconds.
                            int remaining = GameMain.demoTimeLimit - GameMain.demoTimeLeft;
                            string = new StringBuffer().append(string).append(Strings.loadString(570360118)).append(String.valueOf(remaining / 1000)).append(Strings.loadString(570360369)).toString();
                        }
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, 0, 150, 432);
                        GameEngine.startMessage(string, null, null, true);
                        softKeys = 3;
                        break;
                    }
                    case 26: {
                        prepareTextScreen();
                        String string = BoolParser.replaceAll(GameMain.demoUpgradePrompt, "|", "\n");
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, 0, 150, 432);
                        GameEngine.startMessage(string, null, null, true);
                        softKeys = 3;
                        break;
                    }
                    // Shows pendingText, so callers must set it before targeting 27.
                    case 27: {
                        prepareTextScreen();
                        String string = BoolParser.replaceAll(pendingText, "|", "\n");
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, 0, 150, 432);
                        GameEngine.startMessage(string, null, null, true);
                        softKeys = 3;
                        resetInput = true;
                        break;
                    }
                    // Demo game limit screen; clearing the stack means back cannot leave it by
                    // popping.
                    case 28: {
                        GameEngine.setDebugMode(true);
                        prepareTextScreen();
                        String string = BoolParser.replaceAll(GameMain.demoTimeExpPrompt, "|", "\n");
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, 0, 150, 432);
                        GameEngine.startMessage(string, null, null, true);
                        softKeys = 3;
                        // update sends back from 28 to the main menu rather than popping.
                        stackSize = 0;
                        resetInput = true;
                        break;
                    }
                    case 29: {
                        GameEngine.setDebugMode(true);
                        prepareTextScreen();
                        String string = BoolParser.replaceAll(GameMain.demoUnavailableText, "|", "\n");
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, 0, 150, 432);
                        GameEngine.startMessage(string, null, null, true);
                        softKeys = 2;
                        break;
                    }
                    // Upsell text, with %0s replaced by displayText from state 30.
                    case 31: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        String string = BoolParser.replaceAll(BoolParser.replaceAll(Strings.loadString(570360451), "|", "\n"), "%0s", displayText);
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth, GameMain.screenHeight, 176);
                        GameEngine.startMessage(string, null, null, true);
                        break;
                    }
                    // Both states pause audio, drop the engine menu and push the screen being
                    // left.
                    case 32:
                    case 34: {
                        PlatformBridge.pause();
                        Input.setModesNoFlag(0);
                        GameEngine.menuOpen = false;
                        // At this point state is still the old screen and currentForm its form, so
                        // that screen and its focus are what gets pushed.
                        pushState();
                        break;
                    }
                    // Army selection. GameEngine draws it, and confirm stores
                    // GameEngine.getShapeOrder before the game starts.
                    case 35: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        GameEngine.menuOpen = true;
                        GameEngine.setMenuArea(0, 0, 0, 0, 768);
                        GameEngine.openCharacterSelect();
                        softKeys = 3;
                        break;
                    }
                    // New game configuration: the game state and store 1 are wiped before the
                    // options screen opens.
                    case 36: {
                        GameState.getInstance().reset();
                        SaveStore.deleteStore(1);
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        GameEngine.menuOpen = true;
                        GameEngine.setMenuArea(0, 0, 0, 0, 768);
                        GameEngine.openOptions();
                        softKeys = 3;
                        break;
                    }
                    case 37: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth - 20, (GameMain.screenHeight << 6) / 100, 48);
                        String string = Strings.loadString(570360191);
                        String string2;
                        if (Input.swapped) {
                            string2 = BoolParser.replaceAll(BoolParser.replaceAll(string, "%0s", Strings.loadString(570360443)), "%1s", Strings.loadString(570360140));
                        } else {
                            string2 = BoolParser.replaceAll(BoolParser.replaceAll(string, "%0s", Strings.loadString(570360140)), "%1s", Strings.loadString(570360443));
                        }
                        GameEngine.startInfo(string2, Strings.loadString(570360437), null);
                        break;
                    }
                    case 38: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth - 20, (GameMain.screenHeight << 6) / 100, 48);
                        GameEngine.startInfo(Strings.loadString(570360167), Strings.loadString(570360420), null);
                        break;
                    }
                    case 39: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth - 20, (GameMain.screenHeight << 6) / 100, 48);
                        GameEngine.startInfo(Strings.loadString(570360365), Strings.loadString(570360288), null);
                        break;
                    }
                    case 40: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth - 20, (GameMain.screenHeight << 6) / 100, 48);
                        GameEngine.startInfo(Strings.loadString(570360295), Strings.loadString(570360176), null);
                        break;
                    }
                    case 41: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = false;
                        GameEngine.textRenderer = canvas;
                        GameEngine.setMenuArea(GameMain.halfWidth, GameMain.halfHeight, GameMain.screenWidth - 20, (GameMain.screenHeight << 6) / 100, 48);
                        GameEngine.startInfo(Strings.loadString(570360158), Strings.loadString(570360256), null);
                        break;
                    }
                    // Confirm before the new game configuration; the fallback goes to the main
                    // menu.
                    case 42: {
                        GameEngine.setDebugMode(true);
                        GameEngine.menuStyle = true;
                        GameEngine.setMenuArea(0, 0, 0, 0, 768);
                        nextState = 36;
                        fallbackState = 18;
                        messages[0] = Strings.loadString(570360207);
                        newState = 24;
                        break;
                    }
                    // Play options, with two items. Id 570360311 asks a confirm leading to 36, and
                    // id 570360319 goes straight into the game (100).
                    case 43: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        GameEngine.textRenderer = canvas;
                        layoutForm(GameMain.halfWidth, GameMain.halfHeight, 150, 432);
                        int layout = GameEngine.toMask(new boolean[]{
                                true, true, true, true, true, true
                            });
                        currentForm = FormManager.dispatch(0, new Object[]{
                                new int[]{570360311, 570360319},
                                new int[]{layout, layout, -2, focus},
                                new int[]{32767, 32767}
                            }, null);
                        softKeys = 3;
                        break;
                    }
                    // Scroll screen, left by the scroll ending or by a confirm key.
                    case 44: {
                        GameEngine.initScroll();
                        softKeys = 16;
                        break;
                    }
                    case 45: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        GameEngine.menuOpen = true;
                        GameEngine.setMenuArea(0, 0, 0, 0, 768);
                        GameEngine.openGameSetup();
                        softKeys = 3;
                        break;
                    }
                    case 46: {
                        GameEngine.setDebugMode(false);
                        GameEngine.menuStyle = true;
                        GameEngine.menuOpen = true;
                        GameEngine.setMenuArea(0, 0, 0, 0, 768);
                        GameEngine.openPlayerCharacterSelect();
                        softKeys = 3;
                        break;
                    }
                }
                // Any screen with something to pop gets soft key bit 2.
                if (stackSize > 0) {
                    softKeys |= 2;
                }
                Input.applyModes(softKeys, resetInput);
                GameEngine.refreshNeeded = true;
                GameMain.firstFrame = true;
            }
            // Only confirms that lead to 36, or to 18 with a fallback of 1, get the fast fade. Its
            // speed is a multiple of the font line height chosen by orientation and language.
            // Example: landscape, language index 1 and a 12 pixel line give 60.
            GameEngine.fastFade = false;
            if (newState == 24) {
                if (nextState == 36) {
                    if (!GameMain.isPortrait()) {
                        if (Strings.currentIndex == 1) {
                            GameEngine.fadeSpeed = canvas.getLineHeight() * 5;
                        } else {
                            GameEngine.fadeSpeed = canvas.getLineHeight() << 2;
                        }
                    } else if (Strings.currentIndex == 1) {
                        GameEngine.fadeSpeed = canvas.getLineHeight() << 2;
                    } else {
                        GameEngine.fadeSpeed = canvas.getLineHeight() * 3;
                    }
                    GameEngine.fastFade = true;
                }
                // A dirty game state gives three line heights. Otherwise landscape gives four in
                // game and two outside. Portrait gives three in game and one outside.
                if (nextState == 18 && fallbackState == 1) {
                    if (GameState.getInstance().dirty) {
                        GameEngine.fadeSpeed = canvas.getLineHeight() * 3;
                    } else if (!GameMain.isPortrait()) {
                        if (GameEngine.inGame) {
                            GameEngine.fadeSpeed = canvas.getLineHeight() << 2;
                        } else {
                            GameEngine.fadeSpeed = canvas.getLineHeight() << 1;
                        }
                    } else if (GameEngine.inGame) {
                        GameEngine.fadeSpeed = canvas.getLineHeight() * 3;
                    } else {
                        GameEngine.fadeSpeed = canvas.getLineHeight();
                    }
                    GameEngine.fastFade = true;
                    // Marks that the main menu reached through this confirm fires startMenuEvent.
                    pendingSave = true;
                }
            }
        } while (newState == 1);
        // Only the last pass's state is stored; a pop that lands on 1 went round the loop again.
        state = newState;
        // The engine's box and HUD read the current screen from their own copy.
        GameEngine.screenId = newState;
    }

    /**
     * Per-frame step: elapsed is the time passed, also added to demoCounter. It turns input and
     * timers into targetState (0 for none) and then enters that state through processState.
     */
    public static void update(int elapsed) {
        // n4 serves as an inner loop counter in state 46 and as the bounce offset in state 9.
        int n4;
        int itemId;
        int focusIndex;
        GameEngine.updateMenu(elapsed);
        // The numbers are key bit masks for Input.wasPressed: fire here, then back and confirm.
        boolean firePressed = Input.wasPressed(32784);
        // Engine item value read before processState can change it; state 14 compares it with 12.
        int n8 = GameEngine.itemS2;
        boolean backPressed = Input.wasPressed(8388608);
        boolean confirmPressed = Input.wasPressed(16777216);
        int targetState = 0;
        drawX = logoX;
        drawY = logoY;
        // In engine states, GameEngine.advanceState decides the next state and 0 means stay.
        if (state >= 100) {
            targetState = GameEngine.advanceState(elapsed);
            // The in-game menu key returns 23: the game state is kept so "resume" pops back to it.
            if (targetState == 23) {
                // The pushed entry has no focus bits, so the pop restores the engine state with
                // focus 0.
                stateStack[stackSize++] = GameEngine.screenId;
            }
            // Demo time only runs in demo mode while frameMode is 0. Passing a positive limit
            // forces state 27 with the time-expired text.
            if (GameMain.featureFlags[2] && GameMain.frameMode == 0) {
                GameMain.demoTimeLeft += elapsed;
                if (GameMain.demoTimeLimit > 0 && GameMain.demoTimeLeft > GameMain.demoTimeLimit) {
                    pendingText = GameMain.demoTimeExpPrompt;
                    targetState = 27;
                    GameEngine.setDebugMode(true);
                }
            }
        } else {
            // Back key. States 28 and 26 go to the main menu and other screens pop. On the main
            // menu it asks the exit confirm, and in demo state 27 it returns to the main menu.
            if (backPressed) {
                if (state == 28 || state == 26) {
                    targetState = 18;
                } else if (stackSize > 0) {
                    targetState = 1;
                } else if (state == 18) {
                    messages[0] = Strings.loadString(570360402);
                    if (GameMain.featureFlags[2]) {
                        nextState = 26;
                    } else {
                        nextState = 34;
                    }
                    targetState = 24;
                    pushState();
                } else if (GameMain.featureFlags[2] && state == 27) {
                    pendingText.equals(GameMain.demoPlayExp);
                    targetState = 18;
                }
            }
            // Confirm key. The first switch maps the chosen item id to a target for menu screens;
            // the second handles screens that advance on any confirm.
            if (confirmPressed && currentForm != null) {
                // currentForm[1][3] is the focused index and currentForm[0] holds the item ids, so
                // itemId is the id of the chosen item.
                focusIndex = ((int[])currentForm[1])[3];
                itemId = ((int[])currentForm[0])[focusIndex];
                switch (state) {
                    // Main menu play item. Demo mode goes to the demo info screen while plays
                    // remain, when there is no play limit, or once a play was counted; otherwise
                    // it goes to the expired screen. Outside demo mode it goes to 43 when
                    // Rules.isEnabled and to 36 otherwise.
                    case 18: {
                        if (itemId == 570360257 || itemId == 570360436) {
                            if (GameMain.featureFlags[2]) {
                                if (GameMain.demoPlayLimit == 0 || GameMain.demoPlaysLeft > 0 || demoPlayCounted) {
                                    targetState = 25;
                                } else {
                                    pendingText = GameMain.demoPlayExp;
                                    targetState = 27;
                                    GameEngine.setDebugMode(true);
                                }
                            } else if (Rules.isEnabled()) {
                                targetState = 43;
                                GameEngine.setDebugMode(false);
                            } else {
                                targetState = 36;
                            }
                            GameEngine.active = true;
                            break;
                        }
                        // Multiplayer setup starts from a reset game state; in demo mode it goes
                        // to the unavailable screen 29 instead.
                        if (itemId == 570360321) {
                            GameState.getInstance().reset();
                            targetState = 45;
                            if (GameMain.featureFlags[2]) {
                                targetState = 29;
                                GameEngine.setDebugMode(true);
                            }
                            break;
                        }
                        if (itemId == 570360132) {
                            targetState = 19;
                            break;
                        }
                        if (itemId == 570360078) {
                            targetState = 21;
                            break;
                        }
                        if (itemId == 570360177) {
                            targetState = 22;
                            break;
                        }
                        if (itemId == 570360279) {
                            targetState = 30;
                            GameEngine.setDebugMode(false);
                            break;
                        }
                        // Item -3 only leads to the upgrade screen in demo mode.
                        if (GameMain.featureFlags[2] && itemId == -3) {
                            targetState = 26;
                            GameEngine.setDebugMode(true);
                            break;
                        }
                        // Any item not matched above opens the exit confirm with 34 as its yes
                        // target.
                        messages[0] = Strings.loadString(570360402);
                        nextState = 34;
                        targetState = 24;
                        break;
                    }
                    // Each of the five instructions items opens its own text screen, 37 to 41.
                    case 21: {
                        if (itemId == 570360437) {
                            targetState = 37;
                            break;
                        }
                        if (itemId == 570360420) {
                            targetState = 38;
                            break;
                        }
                        if (itemId == 570360288) {
                            targetState = 39;
                            break;
                        }
                        if (itemId == 570360176) {
                            targetState = 40;
                            break;
                        }
                        if (itemId != 570360256) break;
                        targetState = 41;
                        break;
                    }
                    case 19: {
                        pendingSave = false;
                        if (itemId == 570360396) {
                            messages[0] = Strings.loadString(570360161);
                            nextState = 20;
                            GameEngine.setDebugMode(false);
                            targetState = 24;
                            break;
                        }
                        // The sound item toggles audio and marks pendingSave.
                        if (itemId == 570360154) {
                            toggleSound();
                            pendingSave = true;
                        }
                        // The form is rebuilt with the same focus, so getFormLabels shows the new
                        // on or off value.
                        buildSettingsForm(focusIndex);
                        break;
                    }
                    // Pause menu. The last item asks a confirm back to the main menu, and any
                    // other unmatched item pops back into the game.
                    case 23: {
                        if (itemId == 570360078) {
                            targetState = 21;
                        } else if (itemId == 570360132) {
                            targetState = 19;
                        } else if (itemId == 570360333) {
                            // The confirm text depends on a dirty game state, then on being in a
                            // game and whose turn it is; demo mode always uses one fixed text.
                            if (GameState.getInstance().dirty) {
                                messages[0] = Strings.loadString(570360386);
                            } else if (GameEngine.inGame) {
                                if (GameEngine.isHumanPlayer()) {
                                    messages[0] = Strings.loadString(570360351);
                                } else {
                                    messages[0] = Strings.loadString(570360285);
                                }
                            } else {
                                messages[0] = Strings.loadString(570360264);
                            }
                            if (GameMain.featureFlags[2]) {
                                messages[0] = Strings.loadString(570360264);
                            }
                            nextState = 18;
                            targetState = 24;
                        } else {
                            targetState = 1;
                        }
                        Input.clearKeys();
                        break;
                    }
                    // Both items start from a reset game state, and any other id leaves the target
                    // at 0.
                    case 43: {
                        GameState.getInstance().reset();
                        if (itemId == 570360311) {
                            messages[0] = Strings.loadString(570360207);
                            nextState = 36;
                            GameEngine.setMenuArea(0, 0, 0, 0, 768);
                            targetState = 24;
                            break;
                        }
                        if (itemId != 570360319) break;
                        PlatformBridge.pause();
                        targetState = 100;
                        break;
                    }
                }
                // Every real move forward records the screen left and its focus, so back returns
                // to the same item. Pops (1) and no move (0) push nothing.
                if (targetState != 0 && targetState != 1) {
                    pushState();
                }
                // Screens handled here either need no id or pick their target from it, and they
                // push explicitly where needed.
                switch (state) {
                    // The focused index selects both the string locale and the engine group by the
                    // same name.
                    case 4: {
                        Strings.selectLocale(Strings.names[((int[])currentForm[1])[3]]);
                        GameEngine.selectGroup(Strings.names[((int[])currentForm[1])[3]]);
                        targetState = 5;
                        break;
                    }
                    // Item 570360375 takes nextState and any other item takes fallbackState. In
                    // demo mode a confirm that would reach the main menu shows the game limit
                    // screen 28 instead.
                    case 24: {
                        targetState = itemId == 570360375 ? nextState : fallbackState;
                        soundOn = itemId == 570360375;
                        if (GameMain.featureFlags[2] && targetState == 18) {
                            pendingText = GameMain.demoTimeExpPrompt;
                            targetState = 28;
                        }
                        break;
                    }
                    case 25: {
                        targetState = 36;
                        pushState();
                        break;
                    }
                    case 26:
                    case 27:
                    case 28: {
                        displayText = GameMain.demoUrl;
                        targetState = 32;
                        break;
                    }
                    // Starting a demo game spends one play only once per run; the new count is
                    // saved as a single byte in record 2.
                    case 35: {
                        GameState.getInstance().selected = GameEngine.getShapeOrder();
                        PlatformBridge.pause();
                        targetState = 100;
                        if (GameMain.featureFlags[2] && GameMain.demoPlayLimit > 0 && !demoPlayCounted) {
                            GameMain.demoPlaysLeft--;
                            SaveStore.saveRecord(2, new byte[]{(byte)GameMain.demoPlaysLeft});
                            demoPlayCounted = true;
                        }
                        break;
                    }
                    // Any confirm on the configuration screen moves on to army selection and
                    // pushes it.
                    case 36: {
                        targetState = 35;
                        pushState();
                        break;
                    }
                    // Confirm skips the scroll and goes back to the image sequence.
                    case 44: {
                        GameEngine.finished = true;
                        targetState = 14;
                        break;
                    }
                    case 45: {
                        targetState = 46;
                        pushState();
                        break;
                    }
                    // Stores the order for the current player slot. Once every slot up to phase is
                    // filled, the index is clamped to the last one, the state is marked dirty and
                    // the game starts.
                    case 46: {
                        GameState.getInstance().cooldowns[GameEngine.orderIndex] = GameEngine.getShapeOrder();
                        if (++GameEngine.orderIndex >= GameState.getInstance().phase) {
                            GameEngine.orderIndex = GameState.getInstance().phase - 1;
                            GameState.getInstance().dirty = true;
                            targetState = 100;
                            break;
                        }
                        // advance to the next slot whose entry is not taken yet
                        int slot = GameEngine.colorIndex;
                        // Walks the six keyOrder entries from after colorIndex, wrapping from 5 to
                        // 0, until it finds one not used by any stored slot. Example: colorIndex 2
                        // with keyOrder[3] already stored picks 4 if that is free.
                        boolean searching = true;
                        while (searching) {
                            if (++slot >= 6) {
                                slot = 0;
                            }
                            boolean taken = false;
                            n4 = 0;
                            while (!taken && n4 < GameState.getInstance().phase) {
                                if (GameEngine.keyOrder[slot] == GameState.getInstance().cooldowns[n4]) {
                                    taken = true;
                                }
                                ++n4;
                            }
                            if (!taken) {
                                searching = false;
                                GameEngine.colorIndex = slot;
                            }
                        }
                        targetState = 46;
                        break;
                    }
                }
            }
            // Automatic moves that happen every frame whatever key was pressed.
            switch (state) {
                // Assigned directly, so state 3's loading runs on the next frame after one loading
                // screen has been drawn.
                case 2: {
                    state = 3;
                    break;
                }
                case 12: {
                    if (GameMain.threads[0] == null) {
                        GameEngine.loadProgress = 100;
                        targetState = 13;
                        break;
                    }
                    // The +1 keeps the bar under 100 until the thread ends. Example: loadTotal 3
                    // and 2 loaded give 200 / 4 = 50.
                    GameEngine.loadProgress = loadTotal == 0 ? 0 : loadedCount * 100 / (loadTotal + 1);
                    break;
                }
                case 13: {
                    // The fade ends after its 1000 ms timer or on fire; the logo is dropped since
                    // the image sequence follows.
                    if (firePressed || Progress.tick(1, elapsed)) {
                        logo = null;
                        targetState = 14;
                        break;
                    }
                    progress += elapsed;
                    break;
                }
                // Once the engine's item value reaches 12, each image is followed by the next step
                // of the sequence until finished is set, then the main menu.
                case 14: {
                    if (n8 == 12) {
                        if (!GameEngine.finished) {
                            targetState = 14;
                            break;
                        }
                        targetState = 18;
                    }
                    break;
                }
                // Startup work. Language data, configuration, screen size and the shared font are
                // set up. It goes to the language chooser when no language is chosen yet
                // (currentIndex -1), otherwise to resource loading.
                case 3: {
                    Strings.loadIndex();
                    // The engine reads its own data set through its own loader.
                    GameEngine.loadIndexTable();
                    GameMain.loadConfig(false);
                    GameMain.setScreenSize(((Displayable) GameMain.canvas).getWidth(), ((Displayable) GameMain.canvas).getHeight());
                    GameEngine.setMode2(0);
                    canvas = new BitmapFont();
                    // The engine's fonts are joined to the shell's one font.
                    GameEngine.titleFont = GameEngine.menuFont = GameEngine.smallFont = GameEngine.font = GameEngine.fontB = GameEngine.baseMenu = GameEngine.defaultRenderer = GameEngine.largeFont = GameEngine.fontD = canvas;
                    GameEngine.menuStyle = false;
                    GameEngine.textRenderer = canvas;
                    if (Strings.currentIndex == -1) {
                        targetState = 4;
                        break;
                    }
                    targetState = 5;
                    break;
                }
                // Demo settings and saves are read before resources, then the startup sound
                // question follows.
                case 5: {
                    GameMain.loadDemoConfig();
                    GameMain.loadSaveData();
                    loadResources();
                    targetState = 6;
                    break;
                }
                case 17: {
                    targetState = 18;
                    break;
                }
                // Both answers of the sound question end here, with soundOn holding which item was
                // picked.
                case 7:
                case 8: {
                    PlatformBridge.enabled = soundOn;
                    targetState = 9;
                    break;
                }
                // Scroll that runs to its end returns to the image sequence like a confirm does.
                case 44: {
                    if (GameEngine.isScrollFinished(elapsed)) {
                        GameEngine.finished = true;
                        targetState = 14;
                    }
                    break;
                }
                // Each frame adds at most 200 ms, so a long pause does not skip the bounce. Fire
                // jumps to loading, and after 1500 ms the spelling frames start.
                case 9: {
                    progress += Math.min(elapsed, 200);
                    if (firePressed) {
                        targetState = 12;
                        break;
                    }
                    if (progress > 1500) {
                        targetState = 10;
                        break;
                    }
                    // n4 runs from -250 to 249 in each 500 ms cycle.
                    int n10 = progress % 500;
                    n4 = n10 - 250;
                    // 62500 is 250 squared. The logo sits at barOffset at each cycle edge and
                    // touches 0 mid-cycle, giving three bounces.
                    drawY = barOffset * (n4 * n4) / 62500;
                    // Slides in from x = screenWidth at 0 ms to screenWidth - barCenter at 1500
                    // ms. Example: width 240, barCenter 180, 750 ms gives 150.
                    drawX = GameMain.screenWidth - barCenter + barCenter * (1500 - progress) / 1500;
                    currentSprite = sprites[0];
                    break;
                }
                // progress counts frames here, advanced by each tick of timer 1, and ends after
                // the last entry of sprites.
                case 10: {
                    if (firePressed) {
                        targetState = 12;
                        break;
                    }
                    if (Progress.tick(1, elapsed)) {
                        ++progress;
                    }
                    if (progress >= sprites.length) {
                        targetState = 11;
                        break;
                    }
                    currentSprite = sprites[progress];
                    break;
                }
                case 11: {
                    if (firePressed || Progress.tick(1, elapsed)) {
                        targetState = 12;
                    }
                    break;
                }
                // Records the exit address and moves on to 34.
                case 32: {
                    GameMain.exitUrl = displayText;
                    targetState = 34;
                }
            }
        }
        // Entering the new state happens after all checks, so only one move is made per frame.
        if (targetState != 0) {
            processState(targetState);
        }
        // The form gets its time step after any state change, so a new form receives the same
        // elapsed value.
        if (currentForm != null) {
            FormManager.dispatch(3, new Object[]{new int[]{elapsed}}, currentForm);
        }
    }

    /**
     * Draws the startup screens for states below 100 and the engine screen otherwise. The engine
     * overlay and the current form are always painted on top.
     */
    public static void render(Graphics g) {
        if (state < 100) {
            switch (state) {
                // Loading screen: black fill with the dots centered near mid-height; anchor 17 is
                // HCENTER | TOP.
                case 2: 
                case 3: 
                case 5: {
                    ClipStack.resetClip(g);
                    ClipStack.fillScreen(g, 0);
                    g.setColor(16777215);
                    g.drawString(loadingDots, GameMain.halfWidth, GameMain.screenHeight / 2, 17);
                    if (loadingDots.equals("...")) {
                        loadingDots = ".";
                        break;
                    }
                    loadingDots = loadingDots.concat(".");
                    break;
                }
                // Logo states draw the frame chosen by update at the position update computed.
                case 9: 
                case 10: 
                case 11: {
                    GameMain.firstFrame = true;
                    if (currentSprite != null) {
                        currentSprite.drawAt(g, drawX, drawY);
                        break;
                    }
                    break;
                }
                case 12: {
                    // Each loading frame sleeps 100 ms, which slows rendering while thread 0
                    // loads.
                    CharSearch.sleep(100L);
                    GameMain.firstFrame = true;
                    logo.drawAt(g, logoX, logoY);
                    break;
                }
                // Draws the logo, then ten bands of black lines across it, with more lines per
                // band as progress grows.
                case 13: {
                    GameMain.firstFrame = true;
                    g.setColor(0);
                    logo.drawAt(g, logoX, logoY);
                    // Lines per band: (height × progress × 4) / 1000 / 10, then / 3 + 1. Example:
                    // height 60 at 500 ms gives 12, then 5 lines per 6 pixel band.
                    int n = (logo.getHeight() * progress << 2) / 1000 / 10;
                    n = n / 3 + 1;
                    int n2 = 0;
                    while (n2 < 10) {
                        int n3 = logo.getWidth();
                        int n4 = drawY + logo.getHeight() * n2 / 10;
                        int n5 = 0;
                        while (n5 < n) {
                            g.drawLine(drawX, n4 + n5, drawX + n3, n4 + n5);
                            ++n5;
                        }
                        ++n2;
                    }
                }
            }
        } else {
            GameEngine.drawCurrentScreen(g);
        }
        // The engine overlay is painted after both branches, so it also shows over the startup
        // screens.
        GameEngine.paintGameScreen(g);
        if (currentForm != null) {
            FormManager.dispatch(2, new Object[]{g}, currentForm);
        }
    }

    /**
     * Sends a position and two layout values as {x, y, 0, a, b} to FormManager request 1 for the
     * form currentForm holds when called; the result is unused by the callers.
     */
    private static Object[] layoutForm(int n, int n2, int n3, int n4) {
        return FormManager.dispatch(1, new Object[]{new int[]{n, n2, 0, n3, n4}}, currentForm);
    }

    /**
     * Label callback for forms. Request 0 turns a form's item ids into display strings. Request 1
     * resolves the pair stored in slot 5 of the given array. Any other request gives null.
     */
    public static Object[] getFormLabels(int n, Object[] objectArray) {
        if (n == 0) {
            // Entry 2 of the form's int array is the label marker set when the form was built.
            int n2 = ((int[])objectArray[1])[2];
            int[] nArray = (int[])objectArray[0];
            String[] stringArray = new String[nArray.length];
            int n3 = 0;
            while (n3 < nArray.length) {
                int n4;
                String string = null;
                // Marker -1 takes labels from Strings.values. Marker -5 builds the settings
                // lines with their on/off values.
                if (n2 == -1) {
                    string = Strings.values[n3];
                } else if (n2 == -5) {
                    // Marker -5 fills only indexes 0 and 1, using PlatformBridge.enabled and
                    // PlatformBridge.ready; any other index falls back to its id.
                    if (n3 == 0) {
                        string = new StringBuffer().append(Strings.loadString(570360154)).append(" ").append(PlatformBridge.enabled ? Strings.loadString(570360181) : Strings.loadString(570360400)).toString();
                    } else if (n3 == 1) {
                        string = new StringBuffer().append(Strings.loadString(570360447)).append(" ").append(PlatformBridge.ready ? Strings.loadString(570360181) : Strings.loadString(570360400)).toString();
                    }
                }
                // negative ids refer to entries of messages
                string = string == null ? ((n4 = nArray[n3]) >= 0 ? Strings.loadString(n4) : messages[-n4]) : string;
                stringArray[n3] = string;
                ++n3;
            }
            return stringArray;
        }
        if (n == 1) {
            Object object;
            // A form without a label pair gets null.
            if ((object = objectArray[5]) == null) {
                return null;
            }
            int[] ids = (int[])object;
            int n7 = ids[0];
            int n8 = ids[1];
            String string = n7 >= 0 ? Strings.loadString(n7) : messages[-n7];
            String string2 = n8 >= 0 ? Strings.loadString(n8) : messages[-n8];
            return new String[]{string, string2};
        }
        return null;
    }

    /**
     * Settings form with two items. The second is shown only while GameMain.screenDirty is false,
     * and n becomes the focused index.
     */
    private static void buildSettingsForm(int n) {
        int n2 = GameEngine.toMask(new boolean[]{true, !GameMain.screenDirty});
        layoutForm(0, GameMain.halfHeight, 0, 416);
        currentForm = FormManager.dispatch(0, new Object[]{
                new int[]{570360154, 570360447},
                new int[]{n2, n2, -5, n},
                new int[]{570360132, 32767}
            }, null);
    }

    /**
     * Flips sound on or off and turns PlatformBridge.ready off either way.
     */
    private static void toggleSound() {
        boolean bl = PlatformBridge.enabled;
        boolean bl2 = PlatformBridge.ready;
        // enabled ends as the opposite of its old value, since false & bl is always false.
        PlatformBridge.enabled = !bl || false & bl;
        PlatformBridge.ready = false & bl2;
        // Turning sound off pauses playback, and turning it on routes the same event that starts
        // the logo screen.
        if (bl) {
            PlatformBridge.pause();
        } else {
            PlatformBridge.routeEventAlt(184549772);
        }
    }

    /**
     * Routes one fixed event; called when the main menu is entered with pendingSave set.
     */
    public static void startMenuEvent() {
        PlatformBridge.routeEventAlt(184549764);
    }

    /**
     * Loads the shell strings, the logo, a fixed run of events and the key label characters. The
     * logo must be loaded here because state 9 reads its size.
     */
    private static void loadResources() {
        Strings.loadAll(Strings.loadIntArray(622264577));
        logo = new Sprite2(ResourceLoader.loadResource(33554984));
        // The logo's raw resource is dropped from the string cache once the sprite exists.
        Strings.uncache(33554984);
        PlatformBridge.routeEvent(184549772);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(184549829);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        PlatformBridge.routeEvent(0);
        // Each label string becomes a char array for Input.
        Input.keyLabelsA = Strings.loadString(570360435).toCharArray();
        Input.keyLabelsB = Strings.loadString(570360192).toCharArray();
        Input.keyLabelsC = Strings.loadString(570360306).toCharArray();
        Input.keyLabelsD = Strings.loadString(570360106).toCharArray();
        Input.okLabel = Strings.loadString(570360406).toCharArray();
        Input.keyLabelsF = Strings.loadString(570360255).toCharArray();
        Input.keyLabelsG = Strings.loadString(570360134).toCharArray();
        Cache.loadSheet();
        GameEngine.loadIcons();
    }

    /**
     * Loads the splash images that state 14 shows, while state 12 waits for thread 0 to end.
     */
    public static void init() {
        CharSearch.sleep(20L);
        int[] nArray = Strings.loadIntArray(622264578);
        int[] nArray2 = Strings.loadIntArray(622264576);
        loadTotal = 3;
        loadedCount = 0;
        Strings.loadAll(nArray);
        // noCache is held on only while the images load and is turned off again afterwards.
        Strings.noCache = true;
        sprites = new Sprite2[nArray2.length];
        int n = 0;
        while (n < nArray2.length) {
            sprites[n] = new Sprite2(ResourceLoader.loadResource(nArray2[n]));
            ++loadedCount;
            ++n;
        }
        Strings.noCache = false;
        GameMain.defaultSettings = Strings.loadString(570360361);
        // Progress reads 3 × 100 / 4 = 75 here until state 12 sees the thread gone and sets 100.
        loadedCount = loadTotal;
    }

    /**
     * Pushes the current state with the focused item of currentForm. Example: state 18 with item 2
     * gives 18 | 2 << 16 = 131090. It needs a non-null currentForm with a focus entry.
     */
    public static void pushState() {
        stateStack[stackSize++] = state | ((int[])currentForm[1])[3] << 16;
    }
}
