/**
 * Keeps five countdown timers, each one-shot or repeating. start arms a slot, and tick subtracts
 * the elapsed time and returns true on the call that takes the slot to zero or below.
 */
public final class Progress {

    private static boolean[] active = new boolean[5];
    private static int[] remaining = new int[5];
    private static int[] limit = new int[5];

    public static boolean isActive() {
        return active[0];
    }

    public static void start(int slot, int duration) {
        limit[slot] = 0;
        remaining[slot] = duration;
        active[slot] = true;
    }

    public static void startDefault() {
        int slot = 1;

        start(slot, 250);
        limit[slot] = 250;
    }

    public static boolean tick(int slot, int delta) {
        boolean fired = false;

        if (active[slot]) {
            remaining[slot] -= delta;
            if (remaining[slot] <= 0) {
                if (limit[slot] > 0) {
                    // A repeating slot adds its period to the overshoot, so 250 left and a delta
                    // of 260 fires and leaves 240.
                    remaining[slot] += limit[slot];
                } else {
                    active[slot] = false;
                }
                fired = true;
            }
        }

        return fired;
    }
}
