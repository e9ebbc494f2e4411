/**
 * Moves a point toward a target over a fixed number of steps, using a 13-int array from
 * createState that holds the position in FixedMath's fixed-point form. initMotion starts a move
 * from the current position. Each advance adds a per-step velocity plus an extra term, snaps each
 * axis that reaches its target, and counts steps, which isFinished and isAtTarget read. A separate
 * frame counter drives an alternating phase and counter through updatePhase.
 */
public final class ScreenInfo {

    /**
     * 1.0
     */
    private static final int stepPositive = FixedMath.toFixed(1);
    /**
     * -1.0
     */
    private static final int stepNegative = FixedMath.toFixed(-1);
    public static int frame;
    public static int phase;
    public static int counter;

    public static final int[] createState() {
        return new int[13];
    }

    /**
     * Fills the state as follows: 0-1 start, 2-3 fixed-point position, 4-5 target, 6 step count
     * (5), 7 steps taken, 8-9 per-step velocity, 10 the divisor 8 in fixed point, 11 mode 2, and
     * 12 a flag set to 0. The start is the current position rounded, so slots 2 and 3 must already
     * hold a position.
     */
    public static final void initMotion(int[] state, int targetX, int targetY) {
        int posX = FixedMath.roundFixed(state[2]);
        int posY = FixedMath.roundFixed(state[3]);

        int startX = posX;
        int startY = posY;
        int endX = targetX;
        int endY = targetY;

        state[0] = startX;
        state[1] = startY;
        state[2] = FixedMath.toFixed(startX);
        state[3] = FixedMath.toFixed(startY);
        state[4] = endX;
        state[5] = endY;
        state[6] = 5;
        state[7] = 0;

        int offsetX = endX - startX;
        int offsetY = endY - startY;

        int interpCount = FixedMath.toFixed(state[6]);
        // The velocity is the offset spread over the step count, so a move from 0 to 10 over 5
        // steps gives 2 units per step.
        state[8] = FixedMath.divideFixed(FixedMath.toFixed(offsetX), interpCount);
        state[9] = FixedMath.divideFixed(FixedMath.toFixed(offsetY), interpCount);

        state[10] = FixedMath.toFixed(8);
        state[11] = 2;
        state[12] = 0;

        // A move to the current position counts as done at once, because steps taken are set equal
        // to the count.
        if (startX == endX && startY == endY) {
            state[12] = 0;
            state[7] = state[6];
        } else if (state[12] > 0) {
            state[6] += 2;
        }
    }

    /**
     * Once steps taken exceed the count, further calls do nothing. The call made when they are
     * equal only moves the counter one past it, which ends isAtTarget while isFinished stays true.
     */
    public static final void advance(int[] state) {
        if (state == null) {
            return;
        }

        if (state[7] > state[6]) {
            return;
        }

        if (state[7] == state[6]) {
            state[7]++;
            return;
        }

        int diffX = FixedMath.toFixed(state[4]) - state[2];
        int diffY = FixedMath.toFixed(state[5]) - state[3];

        if (state[12] == 1 && (diffX == 0 && diffY == 0 || state[7] == state[6] - 2)) {
            state[12] = 0;
            state[7] = state[6] - 1;

            if (state[8] > 0) {
                state[2] += stepNegative;
            } else if (state[8] < 0) {
                state[2] += stepPositive;
            }

            if (state[9] > 0) {
                state[3] += stepNegative;
            } else if (state[9] < 0) {
                state[3] += stepPositive;
            }
            return;
        }

        state[2] += state[8];
        state[3] += state[9];

        // Mode 1 adds an eighth of the distance still left, easing toward the target.
        if (state[11] == 1) {
            diffX = FixedMath.toFixed(state[4]) - state[2];
            diffY = FixedMath.toFixed(state[5]) - state[3];

            state[2] += FixedMath.divideFixed(diffX, state[10]);
            state[3] += FixedMath.divideFixed(diffY, state[10]);
        } else if (state[11] == 2) {
            diffX = state[2] - FixedMath.toFixed(state[0]);
            diffY = state[3] - FixedMath.toFixed(state[1]);

            state[2] += FixedMath.divideFixed(diffX, state[10]);
            state[3] += FixedMath.divideFixed(diffY, state[10]);
        }

        boolean requestSnapX = false;
        // An axis snaps once its rounded position reaches or passes the target in its direction of
        // travel. An axis with no offset passes the <= test and snaps at once.
        if (state[8] > 0) {
            if (getX(state) >= state[4]) {
                requestSnapX = true;
            }
        } else if (getX(state) <= state[4]) {
            requestSnapX = true;
        }

        if (requestSnapX) {
            state[2] = FixedMath.toFixed(state[4]);
        }

        boolean requestSnapY = false;
        if (state[9] > 0) {
            if (getY(state) >= state[5]) {
                requestSnapY = true;
            }
        } else if (getY(state) <= state[5]) {
            requestSnapY = true;
        }

        if (requestSnapY) {
            state[3] = FixedMath.toFixed(state[5]);
        }

        // Only when both axes have snapped does the move jump to its final step. Otherwise it
        // counts one step, so the steps can run out before both axes snap.
        if (state[12] == 0 && requestSnapX && requestSnapY) {
            state[7] = state[6];
        } else {
            state[7]++;
        }
    }

    public static final int getX(int[] state) {
        return state != null ? FixedMath.roundFixed(state[2]) : 0;
    }

    public static final int getY(int[] state) {
        return state != null ? FixedMath.roundFixed(state[3]) : 0;
    }

    public static final void setX(int[] state, int posX) {
        if (state != null) {
            state[2] = FixedMath.toFixed(posX);
        }
    }

    public static final void setY(int[] state, int posY) {
        if (state != null) {
            state[3] = FixedMath.toFixed(posY);
        }
    }

    public static final boolean isFinished(int[] state) {
        return state != null && state[7] >= state[6] ? true : false;
    }

    public static final boolean isAtTarget(int[] state) {
        return state != null && state[7] == state[6] ? true : false;
    }

    public static final void resetAll() {
        frame = 0;
        phase = 0;
        phase = 0;
    }

    /**
     * While frames remain, each call counts one down and sets phase 1 and counter -1 on an even
     * remainder, or phase 0 and counter 0 on an odd one. Frame 3 gives phase 1, 0, 1 as it drops
     * to 2, 1, 0, and both stay at 0 after that.
     */
    public static final void updatePhase() {
        if (frame > 0) {
            frame--;

            if (frame % 2 == 0) {
                phase = 1;
                counter = -1;
            } else {
                phase = 0;
                counter = 0;
            }
        } else {
            phase = 0;
            counter = 0;
        }
    }
}
