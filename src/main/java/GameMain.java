/*
 * Runs a MIDP game's life cycle: it reads JAD properties into static settings, builds and sizes
 * the canvas, loads and saves the settings record, and drives the frame loop that updates and
 * paints the game. createCanvas needs midlet set, loadConfig(true) sets the demo flag that
 * loadDemoConfig and loadSaveData read, and setScreenSize uses the hard-coded sizes, forced
 * orientation and double-buffer flag that loadConfig(false) sets. startGame starts a thread on the
 * canvas, and runGameLoop lets only one thread run frames at a time by comparing gameThread with
 * activeThread. The loop and paint share repaintPending, pendingUpdate and loadingScreen, and both
 * lock midlet around updating and drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain {

    // ── Platform capability flags ───────────────────────────────────────
    public static final boolean[] featureFlags = new boolean[3];

    // ── Screen / canvas ─────────────────────────────────────────────────
    public static GameCanvas canvas;
    /**
     * Source of JAD properties for getProperty, the Runnable for startThread threads, and the lock
     * that runGameLoop and paint hold around updates and drawing.
     */
    public static War midlet;
    public static Display display;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Halves are computed by unsigned shift in setScreenSize, e.g. width 240 gives 120.
     */
    public static int halfWidth;
    public static int halfHeight;

    // ── Double-buffer support ───────────────────────────────────────────
    private static boolean doubleBuffer;
    /**
     * Off-screen image used when Glu-Use-Double-Buffer is set; the loop paints into backGraphics
     * and the screen paint then copies this image.
     */
    private static Image backBuffer = null;
    private static Graphics backGraphics = null;

    // ── Demo config ─────────────────────────────────────────────────────
    public static String demoUrl;
    public static String demoUpgradePrompt;
    public static String demoUnavailableText;
    public static String demoInfoText;
    public static String demoPlayExp;
    public static String demoTimeExpPrompt;
    public static String demoTitle;
    /**
     * Zero or missing limits fall back in loadDemoConfig to 3 plays, 60000 time and 1 game;
     * demoPlaysLeft is restored from save record 2.
     */
    public static int demoPlayLimit;
    public static int demoPlaysLeft;
    public static int demoTimeLimit;
    public static int demoTimeLeft;
    public static int demoGameLimit;
    public static String defaultSettings;

    // ── Network / carrier ───────────────────────────────────────────────
    public static String wapType;
    public static String carrierDeviceId;
    public static byte carrierId;
    public static String mrcServer;
    public static int mrcGameId;
    public static String mrcUrlAppend;
    public static String upsellUrl;
    /**
     * When set at exit state 34, the loop hands it to PlatformBridge.showAlert before
     * notifyDestroyed.
     */
    public static String exitUrl = null;

    // ── Game loop ───────────────────────────────────────────────────────
    public static boolean screenDirty = true;
    public static int activeMode = 1;
    public static int keyRepeatCount = 0;
    public static boolean saveSuspended = false;
    public static boolean cheatsEnabled;
    public static boolean ignoreNotify = true;
    public static boolean releaseAllKeys = false;
    public static boolean createPlayerEveryTime = false;
    /**
     * Frame delta in ms above which a frame in states 101 to 299 calls pauseGame(false); 0 turns
     * the check off.
     */
    private static int idleThreshold = 0;
    /**
     * Per-frame wait in ms for frame mode 0, default 60 from Glu-Minimum-Delay.
     */
    private static int minDelay;
    public static int platReqMode = 0;
    public static int soundManager = -1;
    public static int nokiaGOffset;

    // ── Timing ──────────────────────────────────────────────────────────
    private static long lastFrameTime;
    private static long lastDelta;
    private static long totalTime;
    public static int frameMode = 0;

    // ── Thread management ───────────────────────────────────────────────
    public static Thread gameThread;
    /**
     * Thread currently inside the frame loop; a newer gameThread waits until this is null again.
     */
    private static Thread activeThread;
    public static Thread[] threads = new Thread[4];
    /**
     * Set by startThread just before starting a thread on midlet, so the new thread's slot and
     * arguments travel through these shared fields.
     */
    public static int threadSlot;
    public static Object[] threadArgs;

    // ── State flags ─────────────────────────────────────────────────────
    private static boolean repaintPending = true;
    /**
     * True until startGame; while set the loop skips both updates and repaints.
     */
    private static boolean paused = true;
    /**
     * Set by pauseGame and cleared at the top of each frame; while set, paint overwrites the
     * rendered frame with ClipStack.fillScreen(graphics, 0).
     */
    private static boolean pendingUpdate = false;
    /**
     * Added to the canvas height in setScreenSize, from Glu-Canvas-Variance.
     */
    private static int canvasVariance;
    /** Version string reported by MIDlet-Version */
    public static String midletVersion;
    public static String defaultVersion = "1.0";
    public static boolean firstFrame = true;
    public static String forcedOrientation;

    // ── Orientation ─────────────────────────────────────────────────────
    private static int savedWidth;
    private static int savedHeight;
    /**
     * Set by paint while the device is held against the forced orientation; the loop then skips
     * updates but keeps repainting the message.
     */
    private static boolean loadingScreen;
    /**
     * Positive values replace the measured height and width in setScreenSize.
     */
    private static int hardCodeHeight;
    private static int hardCodeWidth;
    /**
     * Canvas height last seen in state 4 with a forced orientation; a change makes paint resize
     * and re-enter state 4.
     */
    private static int lastCanvasHeight = 0;

    // ═════════════════════════════════════════════════════════════════════
    //  Init
    // ═════════════════════════════════════════════════════════════════════

    public static GameCanvas createCanvas() {
        // Must run after midlet is set, since Display.getDisplay and getProperty both use it. The
        // variance is read here so it applies to this first setScreenSize call; a non-numeric
        // value throws NumberFormatException.
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        canvasVariance = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Memory / config loading
    // ═════════════════════════════════════════════════════════════════════

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Two stages chosen by demoStage: true reads only the demo and MRC switches into
     * featureFlags[2] and [1], false reads locale, keys, sound, screen and upsell options. Numeric
     * properties go through Integer.parseInt, so a malformed value throws NumberFormatException to
     * the caller.
     */
    public static void loadConfig(boolean demoStage) {
        if (demoStage) {
            featureFlags[2] = BoolParser.parseBoolean(getProperty("Glu-Demo-Enabled", null));
            featureFlags[1] = BoolParser.parseBoolean(getProperty("Glu-Mrc-Enabled", null));
            if (featureFlags[1]) {
                carrierDeviceId = getProperty("CarrierDeviceId", null);
                carrierId = Byte.parseByte(getProperty("CarrierId", "0"));
                mrcServer = getProperty("MRC-Server", null);
                // Glu-Mrc-Game-Id has no default, so with MRC enabled a missing value makes
                // parseInt(null) throw.
                mrcGameId = Integer.parseInt(getProperty("Glu-Mrc-Game-Id", null));
                mrcUrlAppend = getProperty("Glu-MRC-URL-Append", "");
            }
        } else {
            midletVersion = getProperty("MIDlet-Version", "1.0.0");
            Strings.selectLocale(getProperty("Glu-Locale", null));
            GameEngine.selectGroup(getProperty("Glu-Locale", null));
            // Soft key codes default to -6, -7 and -8 and the icon offsets to 0 when the
            // properties are absent.
            Input.leftCode = Integer.parseInt(
                    getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
            Input.rightCode = Integer.parseInt(
                    getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
            Input.cancelCode = Integer.parseInt(
                    getProperty("Glu-Back-Key-Code", String.valueOf(-8)));
            Input.leftIconX = Integer.parseInt(
                    getProperty("Glu-Left-Key-Offset", String.valueOf(0)));
            Input.rightIconX = Integer.parseInt(
                    getProperty("Glu-Right-Key-Offset", String.valueOf(0)));
            // Glu-Key-Trans is a list of integers split on single spaces.
            String keyTransRaw = getProperty("Glu-Key-Trans", null);
            if (keyTransRaw != null && !keyTransRaw.equals("")) {
                try {
                    String val = keyTransRaw;
                    Vector tokens = new Vector();
                    int start = 0;
                    int idx;
                    while ((idx = val.indexOf(' ', start)) != -1) {
                        tokens.addElement(val.substring(start, idx));
                        start = idx + 1;
                    }
                    tokens.addElement(val.substring(start));
                    String[] strs = new String[tokens.size()];
                    tokens.copyInto(strs);
                    // The map is kept only with an even token count, e.g. "10 20 30 40" gives
                    // {10,20,30,40} while "10 20 30" is dropped. A non-numeric or empty token, as
                    // a double space yields, throws inside the try and leaves Input.keyMap as it
                    // was.
                    if ((strs.length & 0x01) == 0) {
                        int[] result = new int[strs.length];
                        for (int j = 0; j < result.length; j++) {
                            result[j] = Integer.parseInt(strs[j]);
                        }
                        Input.keyMap = result;
                    }
                } catch (Exception e) { }
            }
            Input.init(BoolParser.parseBoolean(getProperty("Glu-Softkey-Reverse", null)));
            ignoreNotify = BoolParser.parseBoolean(getProperty("Glu-Ignore-Notify", null));
            minDelay = Integer.parseInt(getProperty("Glu-Minimum-Delay", String.valueOf(60)));
            // "push" is normalised to "2"; the default is "0".
            if ((wapType = getProperty("Glu-Wap-Type", "0")).equals("push")) {
                wapType = "2";
            }
            // Upsell stays on only when Glu-Upsell-Enabled is true, the WAP type is "2" and
            // Glu-Upsell-URL is present; the URL is stored by the assignment inside the condition,
            // which only runs while the flag is still true.
            featureFlags[0] = BoolParser.parseBoolean(getProperty("Glu-Upsell-Enabled", null));
            if (!wapType.equals("2")) {
                featureFlags[0] = false;
            }
            if (featureFlags[0] && (upsellUrl = getProperty("Glu-Upsell-URL", null)) == null) {
                featureFlags[0] = false;
            }
            doubleBuffer = BoolParser.parseBoolean(getProperty("Glu-Use-Double-Buffer", null));
            // One property sets the cheat flag both here and in GameEngine.
            cheatsEnabled = GameEngine.cheatsEnabled = BoolParser.parseBoolean(getProperty("Glu-Cheats-Enable", null));
            Strings.numericIds = BoolParser.parseBoolean(getProperty("Glu-Test-Localisation", null));
            idleThreshold = Integer.parseInt(getProperty("Glu-Idle-Threshold", "0"));
            // midp20 maps to 0, sprint to 1, samsung to 2; anything else, including the default
            // "none", gives -1.
            String smName = getProperty("Glu-Sound-Manager", "none");
            if (smName.equals("midp20")) {
                soundManager = 0;
            } else if (smName.equals("sprint")) {
                soundManager = 1;
            } else if (smName.equals("samsung")) {
                soundManager = 2;
            } else {
                soundManager = -1;
            }
            createPlayerEveryTime = BoolParser.parseBoolean(getProperty("Glu-Sound-Create-Player-Everytime", null));
            BoolParser.parseBoolean(getProperty("Glu-Manual-Looping", null));
            forcedOrientation = getProperty("Glu-Force-Orientation", null);
            nokiaGOffset = Integer.parseInt(getProperty("Glu-Nokia-G-Offset", "0"));
            hardCodeHeight = Integer.parseInt(getProperty("Glu-HardCode-Height", "0"));
            hardCodeWidth = Integer.parseInt(getProperty("Glu-HardCode-Width", "0"));
            releaseAllKeys = BoolParser.parseBoolean(getProperty("Glu-Release-All-Keys", null));
            platReqMode = Integer.parseInt(getProperty("Glu-PlatReq-Mode", "0"));
        }
    }

    /**
     * Needs loadConfig(true) first, since nothing happens unless featureFlags[2] is set. A missing
     * Glu-Demo-URL clears the flag, but the other demo fields are still loaded in this call. Each
     * text property falls back to a string from Strings.loadString.
     */
    public static void loadDemoConfig() {
        if (featureFlags[2]) {
            demoTitle = Strings.loadString(570360387);
            if ((demoUrl = getProperty("Glu-Demo-URL", null)) == null) {
                featureFlags[2] = false;
            }
            GameFlow.messages[3] = getProperty("Glu-Demo-Menu", Strings.loadString(570360249));
            demoPlayLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", "0"));
            demoTimeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", "0"));
            demoGameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", "0"));
            // Zero means unset here, so absent limits become 60000 time, 1 game and 3 plays.
            demoTimeLimit = (demoTimeLimit != 0) ? demoTimeLimit : 60000;
            demoGameLimit = (demoGameLimit != 0) ? demoGameLimit : 1;
            demoPlayLimit = (demoPlayLimit != 0) ? demoPlayLimit : 3;
            demoInfoText = getProperty("Glu-Demo-Info-Text", Strings.loadString(570360278));
            demoPlayExp = getProperty("Glu-Demo-Play-Exp", Strings.loadString(570360421));
            demoTimeExpPrompt = getProperty("Glu-Demo-Time-Exp-Prompt", Strings.loadString(570360441));
            demoUpgradePrompt = getProperty("Glu-Demo-Upgrade-Prompt", Strings.loadString(570360419));
            demoUnavailableText = getProperty("Glu-Demo-Unavailable-Text", Strings.loadString(570360407));
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Save / load settings
    // ═════════════════════════════════════════════════════════════════════

    public static void loadSaveData() {
        // Record 0 holds a boolean for PlatformBridge.ready followed by the Settings data. If the
        // record is absent, or reading throws IOException (which also deletes the store), the
        // ready flag is cleared and Settings reset with defaultSettings as the default name.
        boolean ok = false;
        if (SaveStore.hasRecords(0)) {
            try {
                byte[] array = SaveStore.loadRecord(0);
                DataInputStream dis;
                PlatformBridge.ready = (dis = new DataInputStream(
                        new ByteArrayInputStream(array))).readBoolean();
                Settings.load(dis);
                ok = true;
            } catch (IOException ex) {
                SaveStore.deleteStore(0);
            }
        }
        if (!ok) {
            PlatformBridge.ready = false;
            Settings.defaultName = defaultSettings;
            Settings.resetDefaults();
        }
        if (featureFlags[2]) {
            if (SaveStore.hasRecords(2)) {
                // Plays left is the first byte of record 2, read as a signed byte; without that
                // record the full demoPlayLimit is granted, so loadDemoConfig must have run.
                demoPlaysLeft = SaveStore.loadRecord(2)[0];
            } else {
                demoPlaysLeft = demoPlayLimit;
            }
        }
    }

    /**
     * Writes record 0 in the layout loadSaveData reads: the ready flag, then Settings unless in
     * demo mode, zero-padded to 512 bytes. Data already over 512 bytes gets no padding. An
     * IOException is swallowed without retry.
     */
    public static void saveData() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
            DataOutputStream dos;
            (dos = new DataOutputStream(bos)).writeBoolean(PlatformBridge.ready);
            // Demo builds store only the ready flag, so their Settings are not written.
            if (!featureFlags[2]) {
                Settings.save(dos);
            }
            // Pad the record to a fixed 512 bytes
            for (int j = 512 - bos.size(); j-- > 0; bos.write(0)) {
            }
            bos.close();
            SaveStore.saveRecord(0, bos.toByteArray());
        } catch (IOException ex) {
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Screen / canvas helpers
    // ═════════════════════════════════════════════════════════════════════

    public static void setScreenSize(int width, int height) {
        // Logical height is the canvas height plus canvasVariance; each dimension is then replaced
        // by a positive hard-coded value and, with a forced orientation past state 4, made to
        // match it. The result fills screenWidth, screenHeight and their halves and is passed to
        // GameEngine.
        int altHeight = height + canvasVariance;
        if (hardCodeHeight > 0) {
            altHeight = hardCodeHeight;
        }
        if (hardCodeWidth > 0) {
            width = hardCodeWidth;
        }
        // Here the back buffer is created or enlarged only when the new size exceeds the current
        // one, so it never shrinks.
        if (forcedOrientation == null || GameFlow.state <= 4) {
            if (doubleBuffer && (backBuffer == null || altHeight > screenHeight || width > screenWidth)) {
                Image imgObj;
                imgObj = null;
                backBuffer = imgObj;
                backGraphics = (backBuffer = Image.createImage(width, altHeight)).getGraphics();
            }
        } else {
            // Example: landscape forced and a 240x320 canvas; 320 > 240 so the size does not
            // match, and with nothing saved the values swap to width 320, height 240. Once a
            // matching size has been seen, later mismatches reuse it instead of swapping.
            if (!(forcedOrientation.equals("landscape") && altHeight <= width)
                    && !(forcedOrientation.equals("portrait") && altHeight >= width)) {
                if (savedWidth == 0) {
                    int temp = altHeight;
                    altHeight = width;
                    width = temp;
                } else {
                    altHeight = savedWidth;
                    width = savedHeight;
                }
            } else {
                savedWidth = altHeight;
                savedHeight = width;
            }
            // With a forced orientation the buffer is always rebuilt at the raw canvas size, not
            // the swapped one.
            if (doubleBuffer) {
                backBuffer = null;
                backGraphics = (backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight())).getGraphics();
            }
        }
        screenWidth = width;
        halfWidth = width >>> 1;
        screenHeight = altHeight;
        halfHeight = altHeight >>> 1;
        // The engine's box and in-game code keep their own copy of the screen size.
        GameEngine.setupScreenSize(width, altHeight);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Main game loop (called from GameCanvas.run)
    // ═════════════════════════════════════════════════════════════════════

    public static void runGameLoop() {
        // Under the canvas lock a thread waits while another is active and returns once it is no
        // longer gameThread, so only one thread runs frames at a time.
        Thread currentThread = Thread.currentThread();
        synchronized (canvas) {
            while (activeThread != null) {
                if (gameThread != currentThread) {
                    return;
                }
                CharSearch.sleep(50L);
            }
            activeThread = currentThread;
        }
        for (;;) {
            pendingUpdate = false;
            long drawnStateID;
            long loopKey;
            // Wait until at least 10 ms have passed since the last frame
            while ((loopKey = (drawnStateID = System.currentTimeMillis()) - lastFrameTime) < 10L) {
            }
            // The spin above holds the frame until 10 ms have passed, so loopKey, the delta, is
            // always at least 10 here.
            lastFrameTime = drawnStateID;
            // Example: threshold 3000 and a 5000 ms gap in state 150 calls pauseGame(false), which
            // pushes the state and enters state 23 while this thread keeps running.
            if (idleThreshold > 0 && loopKey > idleThreshold
                    && GameFlow.state > 100 && GameFlow.state < 300) {
                pauseGame(false);
            }
            // Holding the device against the forced orientation also calls pauseGame(false) on
            // each such frame.
            if (forcedOrientation != null && GameFlow.state >= 5) {
                if ((forcedOrientation.equals("landscape") && isPortrait())
                        || (forcedOrientation.equals("portrait") && !isPortrait())) {
                    pauseGame(false);
                }
            }
            // A gap over a second reuses the previous delta so a stall does not reach the update
            // as one huge step; right after startGame that previous delta is 1000.
            if (loopKey > 1000L) {
                loopKey = lastDelta;
            }
            lastDelta = loopKey;
            // While paused or showing the orientation message, no update runs.
            if (paused || loadingScreen) {
                CharSearch.sleep(50L);
            } else {
                // Input, pointer and flow updates run under the midlet lock, the same lock paint
                // holds while drawing.
                synchronized (midlet) {
                    Input.latchPressed();
                    GameEngine.processPointerEvents((int) loopKey);
                    GameFlow.update((int) loopKey);
                }
                // State 34 ends the app: clearing gameThread makes this loop break at its end
                // check, and a set exitUrl goes to PlatformBridge.showAlert, whose exceptions are
                // ignored, before notifyDestroyed.
                if (GameFlow.state == 34) {
                    gameThread = null;
                    if (exitUrl != null) {
                        War midletCopy = midlet;
                        String exiturlCopy = exitUrl;
                        try {
                            PlatformBridge.showAlert(midletCopy, exiturlCopy);
                        } catch (Exception ex) {
                        }
                        midlet.notifyDestroyed();
                    } else {
                        midlet.notifyDestroyed();
                    }
                }
            }
            // With double buffering the frame is drawn into backGraphics first and the repaint
            // only copies that image; serviceRepaints blocks until paint has run, keeping each
            // frame in step.
            if (!paused) {
                repaintPending = true;
                if (doubleBuffer && backGraphics != null) {
                    paint(backGraphics);
                }
                canvas.repaint();
                canvas.serviceRepaints();
            }
            long mDrawnStateID = 100L;
            // Frame mode 0 waits max(-delta, minDelay), which for the positive deltas above is
            // minDelay; other modes wait 100 ms.
            if (frameMode == 0) {
                mDrawnStateID = Math.max(0L - loopKey, minDelay);
            }
            totalTime += loopKey;
            if (mDrawnStateID > 0L) {
                CharSearch.sleep(mDrawnStateID);
            }
            // Exits once pauseGame(true), state 34 or startGame clears or replaces gameThread;
            // activeThread is then cleared so a waiting thread may enter.
            if (gameThread != activeThread) {
                break;
            }
        }
        activeThread = null;
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Rendering
    // ═════════════════════════════════════════════════════════════════════

    public static void paint(Graphics graphics) {
        // Serves both back-buffer and screen graphics. With a forced orientation past state 4 and
        // the device held the other way, it draws only the two halves of Strings.loadString(0),
        // split at '|', as two lines around the centre in white (0xFFFFFF) over a filled canvas,
        // and sets loadingScreen.
        if (forcedOrientation != null && GameFlow.state >= 5) {
            if ((forcedOrientation.equals("landscape") && isPortrait())
                    || (forcedOrientation.equals("portrait") && !isPortrait())) {
                graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                String str = "";
                String str1 = "";
                String textString;
                int indexLine;
                // With no string or no '|', both lines stay empty and only the fill shows.
                if ((textString = Strings.loadString(0)) != null
                        && (indexLine = textString.indexOf('|')) != -1) {
                    str = textString.substring(0, indexLine);
                    str1 = textString.substring(indexLine + 1);
                }
                graphics.setColor(16777215);
                GameFlow.canvas.drawStringAligned(
                        graphics, str,
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - GameFlow.canvas.getLineHeight() / 2,
                        33);
                GameFlow.canvas.drawStringAligned(
                        graphics, str1,
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 + GameFlow.canvas.getLineHeight() / 2,
                        33);
                loadingScreen = true;
                return;
            }
            loadingScreen = false;
        }
        // Exceptions while drawing are swallowed, so a failed frame keeps whatever was already
        // drawn.
        try {
            synchronized (midlet) {
                // Screen paints in double-buffer mode just copy the back buffer; back-buffer and
                // unbuffered paints render the game.
                if (doubleBuffer && graphics != backGraphics) {
                    graphics.drawImage(backBuffer, 0, 0, 0);
                } else {
                    // The loop sets repaintPending before each frame and it is cleared below, so
                    // extra system repaints between frames draw nothing new.
                    if (!repaintPending) {
                        return;
                    }
                    // In state 4 with a forced orientation, a canvas height change writes the new
                    // size straight into the screen fields and re-runs state 4.
                    if (forcedOrientation != null && GameFlow.state == 4) {
                        if (lastCanvasHeight == 0) {
                            lastCanvasHeight = canvas.getHeight();
                        }
                        if (lastCanvasHeight != canvas.getHeight()) {
                            screenWidth = canvas.getWidth();
                            screenHeight = lastCanvasHeight = canvas.getHeight();
                            ClipStack.resetClip(graphics);
                            GameFlow.processState(4);
                        }
                    }
                    // firstFrame, set again by pauseGame, clears the whole screen once before the
                    // next render.
                    if (firstFrame) {
                        ClipStack.resetClip(graphics);
                        ClipStack.fillScreen(graphics, 0);
                        firstFrame = false;
                    }
                    GameFlow.render(graphics);
                    Input.paintLabels(graphics);
                    if (pendingUpdate) {
                        ClipStack.resetClip(graphics);
                        ClipStack.fillScreen(graphics, 0);
                    }
                }
                repaintPending = false;
            }
        } catch (Exception ex) {
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Pause / resume
    // ═════════════════════════════════════════════════════════════════════

    protected static void pauseGame(boolean flag) {
        // Acts only while running. flag true also stops the loop by clearing gameThread; false, as
        // the loop's idle and orientation checks pass, keeps the thread alive. In states above 100
        // except 140 the state is pushed and state 23 entered; pendingUpdate is set even when
        // already paused.
        if (!paused) {
            if (flag) {
                gameThread = null;
                paused = true;
                Strings.paused = true;
            }
            if (GameFlow.state != 140 && GameFlow.state > 100) {
                GameFlow.pushState();
                GameFlow.processState(23);
                // If the state is then 117, 193 or 194, keys are unlocked and the engine returns
                // to its default state.
                if (GameFlow.state == 117 || GameFlow.state == 193 || GameFlow.state == 194) {
                    Input.keysLocked = false;
                    GameEngine.changeState(GameEngine.defaultState);
                }
            }
            PlatformBridge.pause();
            GameEngine.isPaused = true;
            Input.clearKeys();
            firstFrame = true;
            GameEngine.refreshNeeded = true;
        }
        pendingUpdate = true;
    }

    protected static void startGame() {
        // Resumes only from paused: clears keys, resets the frame clock so the first delta is
        // short and a long one falls back to 1000, and starts a new thread on the canvas. An older
        // loop thread still running makes the new one wait in runGameLoop until it exits.
        GameEngine.refreshNeeded = true;
        if (paused) {
            Input.clearKeys();
            paused = false;
            Strings.paused = false;
            lastFrameTime = System.currentTimeMillis();
            lastDelta = 1000L;
            gameThread = new Thread(canvas);
            gameThread.start();
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Utilities
    // ═════════════════════════════════════════════════════════════════════

    public static String getProperty(String key, String defaultValue) {
        // Returns the trimmed property, or defaultValue, which may be null, when the key is
        // absent; a present but blank value gives an empty string rather than the default.
        String value;
        if ((value = midlet.getAppProperty(key)) == null) {
            return defaultValue;
        }
        return value.trim();
    }

    public static void startThread(int slot, Object[] data) {
        // Valid slots are 0 to 3. A second call replaces threadSlot and threadArgs for any thread
        // that has not read them yet, and the slot's earlier Thread reference is overwritten, not
        // stopped.
        threadSlot = slot;
        threadArgs = data;
        threads[slot] = new Thread(midlet);
        threads[slot].start();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Private helpers
    // ═════════════════════════════════════════════════════════════════════

    static boolean isPortrait() {
        // A square canvas counts as portrait.
        if (canvas.getWidth() <= canvas.getHeight()) {
            return true;
        }
        return false;
    }
}
