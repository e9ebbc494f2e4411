/**
 * Watches key presses for three fixed three-key sequences and acts when one completes. The first
 * sets or clears GameEngine.exitPending, the second calls allocateSlot five times for the current
 * player on every completion, and the third sets or clears Battle hard mode. All patterns advance
 * on one shared step. init must run before update, because init arms every pattern and update
 * reads the arrays that release nulls.
 */
public final class Cycler {

    // Key sequences; completing one toggles its effect
    private static final int[][] PATTERNS = {
            {131072, 16384, 2048},
            {524288, 262144, 131072},
            {16384, 16384, 16384},
    };
    private static boolean[] activeFlags;
    private static boolean[] toggled;
    /**
     * Position within the sequences, shared by every pattern that is still active.
     */
    private static int step;

    public Cycler() {
        init();
    }

    public static final void init() {
        int len = PATTERNS.length;
        activeFlags = new boolean[len];
        toggled = new boolean[len];

        for (int i = 0; i < len; i++) {
            toggled[i] = false;
        }
        resetIndex();
    }

    public static final void release() {
        activeFlags = null;
        toggled = null;
    }

    private static final void resetIndex() {
        int len = PATTERNS.length;

        for (int i = 0; i < len; i++) {
            activeFlags[i] = true;
        }
        step = 0;
    }

    public static final void update() {
        // A call with Input.prevKeys at 0 returns before any reset, so step and the active flags
        // carry over to the next press.
        if (Input.prevKeys == 0) {
            return;
        }

        boolean advance = false;
        int advanceIndex = 0;
        int total = PATTERNS.length;

        // Each still-active pattern must match its key at the current step, or it drops out until
        // the next reset. If several match, advanceIndex ends on the last of them.
        for (int i = 0; i < total; i++) {
            if (activeFlags[i]) {
                if (Input.wasPressed(PATTERNS[i][step])) {
                    advance = true;
                    advanceIndex = i;
                } else {
                    activeFlags[i] = false;
                }
            }
        }

        if (advance) {
            if (++step >= PATTERNS[advanceIndex].length) {
                int index = advanceIndex;
                toggled[index] = !toggled[index];

                if (toggled[index]) {
                    if (index == 0) {
                        GameEngine.exitPending = true;
                    } else if (index == 1) {
                        GameEngine.allocateSlot(GameEngine.currentPlayer);
                        GameEngine.allocateSlot(GameEngine.currentPlayer);
                        GameEngine.allocateSlot(GameEngine.currentPlayer);
                        GameEngine.allocateSlot(GameEngine.currentPlayer);
                        GameEngine.allocateSlot(GameEngine.currentPlayer);
                        // Clearing the flag again makes this pattern fire on every completion
                        // instead of alternating on and off.
                        toggled[index] = false;
                    } else if (index == 2) {
                        Battle.setHardMode();
                    }
                } else if (index == 0) {
                    GameEngine.exitPending = false;
                } else if (index == 1) {
                } else if (index == 2) {
                    Battle.clearMode();
                }
                resetIndex();
            }
        } else {
            // A press that matches no active pattern restarts every sequence from its first key.
            resetIndex();
        }
    }
}
