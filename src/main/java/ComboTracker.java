/**
 * Detects key-press sequences and toggles engine features when one completes. Each row of
 * thresholds lists pending-flag values in order, and update checks every surviving row at the
 * shared step, once per latched key-press frame. The state is static, so constructing an instance
 * resets it; init must run before update.
 */
public class ComboTracker {

    /**
     * The third row repeats one value, so that flag seen on three key-press frames completes it.
     */
    private static final int[][] thresholds = {
            {0x00020000, 0x00004000, 0x00000800},
            {0x00080000, 0x00040000, 0x00020000},
            {0x00004000, 0x00004000, 0x00004000}
    };

    private static boolean[] active;

    private static boolean[] toggled;

    /**
     * A single column index for all rows, so every surviving row has matched the same number of
     * presses.
     */
    private static int step;

    public ComboTracker() {
        init();
    }

    public static final void init() {
        active = new boolean[thresholds.length];
        toggled = new boolean[thresholds.length];
        for (int i = 0; i < toggled.length; i++) {
            toggled[i] = false;
        }
        resetSequence();
    }

    public static final void release() {
        active = null;
        toggled = null;
    }

    private static final void resetSequence() {
        for (int i = 0; i < thresholds.length; i++) {
            active[i] = true;
        }
        step = 0;
    }

    private static final void toggle(int idx) {
        toggled[idx] = !toggled[idx];
        // Rows 0 and 2 switch exitPending or auto-play on, then off on the next completion; row 1
        // adds five slots for the current player and clears its toggle, so it fires every time.
        if (toggled[idx]) {
            if (idx == 0) {
                GameEngine.exitPending = true;
            } else if (idx == 1) {
                GameEngine.allocateSlot(GameEngine.currentPlayer);
                GameEngine.allocateSlot(GameEngine.currentPlayer);
                GameEngine.allocateSlot(GameEngine.currentPlayer);
                GameEngine.allocateSlot(GameEngine.currentPlayer);
                GameEngine.allocateSlot(GameEngine.currentPlayer);
                toggled[idx] = false;
            } else if (idx == 2) {
                GameEngine.setAutoPlay();
            }
        } else if (idx == 0) {
            GameEngine.exitPending = false;
        } else if (idx == 1) {
        } else if (idx == 2) {
            GameEngine.clearAutoPlay();
        }
    }

    public static final void update() {
        // Advances only on frames with a latched key press.
        if (Input.prevKeys == 0) {
            return;
        }

        int activeIdx = 0;
        boolean found = false;

        // If several rows match, activeIdx ends as the last of them.
        for (int i = 0; i < thresholds.length; i++) {
            if (active[i]) {
                if (GameEngine.hasPendingFlag(thresholds[i][step])) {
                    found = true;
                    activeIdx = i;
                } else {
                    active[i] = false;
                }
            }
        }

        // Example: row 0 matched on three frames moves step 0, 1, 2, 3; at 3 it toggles and all
        // rows restart.
        if (found) {
            step++;
            if (step >= thresholds[activeIdx].length) {
                toggle(activeIdx);
                resetSequence();
            }
        } else {
            resetSequence();
        }
    }

}
