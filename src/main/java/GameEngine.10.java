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
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameEngine implements Saveable {
    public static boolean active;
    public static int activeCount;
    public static int actionCode;
    public static Sprite2 aiScreen;
    public static int blinkTick;
    public static boolean paused;
    public static int animLimit;
    public static int globalAlpha;
    public static int dragIndex;
    public static Sprite activeSprite;
    public static boolean animating;
    public static boolean animating2;
    public static Sprite2 background;
    public static int[] hudValues;
    public static boolean isTouchActive = false;
    public static boolean cancelRequested = false;
    public static int selectedIndex;
    public static boolean isFullScreen;
    public static Config mapView;
    public static boolean vibrating;
    public static boolean soundEnabled;
    public static UnitGroup territories;
    public static int testID;
    public static int currentLevel;
    public static int dragTarget;
    public static int targetIndex;
    public static int frameCount;

    static boolean drawHud = true;
    public static boolean canFire = true;
    public static boolean canMove = true;
    public static boolean hudHidden = false;

    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean inBackground;
    public static Image backBuffer = null;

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

    public static Sprite2[] _sprites;
    public static Sprite2[] _effects;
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

    public static Random random = new Random(System.currentTimeMillis());
    /**
     * autoPlay and isPendingExit override the rolled values in deal; at most one is true after
     * setAutoPlay or setManualPlay.
     */
    private static boolean autoPlay, isPendingExit;

    private static final int MAX_MIDI_TIMERS = 5;
    private static final int MAX_SWF_ITEMS = 10;
    /**
     * Timer slot i is active when queueFlags[i] is set, has queueB[i] ms left, and reloads with
     * queueC[i] ms, where 0 means one-shot.
     */
    private static boolean[] queueFlags = new boolean[MAX_MIDI_TIMERS];
    private static int[] queueB = new int[MAX_MIDI_TIMERS];
    private static int[] queueC = new int[MAX_MIDI_TIMERS];
    /**
     * Four ints per saved clip, so pushes may nest at most ten deep.
     */
    private static int[] clipStack = new int[MAX_SWF_ITEMS * 4];
    private static int clipDepth = 0;

    public static Sprite iconsA;
    public static Sprite iconsB;
    private static Sprite iconsC;
    private static Sprite iconsD;
    private static Sprite iconsE;
    private static Sprite iconsF;
    private static Sprite iconsF2;
    private static Sprite iconsH;
    private static Sprite digitSprite;
    private static Sprite iconsI;
    private static Sprite screenF;
    private static Sprite screenG;
    private static Sprite iconsJ;
    public static Sprite[] counterSprites;
    private static Sprite panelSprite;
    private static Sprite panelSprite2;
    private static Sprite cellSprite;
    private static Sprite2 badgeSprite;
    private static Sprite2 badgeSprite2;
    private static int lastNumber;
    private static byte[] digitBuffer;
    public static int[] resourceIndex;

    /**
     * After this nulls the battle arrays, setBounds has to run again before reset or deal, since
     * both index those arrays without a null check.
     */
    public static void release() {
        if (isLoaded()){
            if(hasCharacterFlag(2, 0)) {
                dumpCharacter3(2, 0);
            }
            if(hasCharacterFlag(2, 1)) {
                dumpCharacter3(2, 1);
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
        // Restarts sprite 0 on frame 0 before computeBounds fills Sprite2.bounds, whose [4] entry
        // sizes the bands.
        if (_sprites[0].frame != 0) _sprites[0].start(0, true, 0);

        _sprites[0].computeBounds();

        // Example: x 0, width 240, bounds[4] 10 gives center 120, so [1]=110, [3]=130, [0]=90,
        // [2]=150; left dice land in 90..110 and right dice in 130..150.
        final int center = _nodeBounds[0] + (_nodeBounds[4] >> 1 /* / 2 */);
        final int half = Sprite2.bounds[4];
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
                final int x = _sprites[slot].x;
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
                        _sprites[slot].x = ix;
                    } else {
                        final int destX = _xArgsOffset[slot] + MOVEMENT_SPEED;
                        int ix = x - (SPEED_FACTOR + (diff / SPEED_FACTOR));
                        if (ix <= destX) {
                            ix = destX;
                            setState(slot, ANIM_STOP);
                        }
                        _sprites[slot].x = ix;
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
                        _sprites[slot].x = ix;
                    } else {
                        final int destX = _xArgsOffset[slot];
                        int ix = (x - SPEED_FACTOR);
                        if (ix <= destX) {
                            ix = destX;
                            setState(slot, ANIM_OUT);
                        }
                        _sprites[slot].x = ix;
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

                int x = _sprites[slot].x;

                _sprites[slot].computeBounds();

                if (sideOf(slot) == SIDE_LEFT) {
                    // If the die is past a limit taken from setupStateAfterAnimationDone and
                    // Sprite2.bounds[4], dX pulls it back for drawing only; the sprite's stored x
                    // is unchanged.
                    final int destX = setupStateAfterAnimationDone(
                            MapHandler.s_BetFrame) - Sprite2.bounds[4];
                    if (x > destX) dX = destX - x;
                } else {
                    final int destX = setupStateAfterAnimationDone(
                            MapHandler.m_mapnexthandler) + Sprite2.bounds[4];
                    if (x < destX) dX = destX - x;
                }

                _sprites[slot].renderAt(g, dX, dY);

                if (_xArgsDom[slot] == ANIM_BATTLE_START) {
                    final int row = slot % SLOTS_PER_PLAYER;

                    // The effect is drawn with the same offset so it stays on top of its die.
                    _effects[row].renderAt(g, dX, dY);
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
            if (Math.abs(random.nextInt()) % 100 < Odds.rightWinPercent[GoverningInstance.getInstance().flagColor]) {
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

            _sprites[indexS].x = _xArgsOffset[indexS];
            _sprites[indexT].x = _xArgsOffset[indexT];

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
                    _effects[row].start(19, false, 0);
                else _effects[row].start(20, false, 0);

                _effects[row].setOffset(_sprites[slot].x, _sprites[slot].y);
                break;
        }
        _xArgsDom[slot] = state;
    }

    private static void dropCard(final int slot) {
        // Starts the die on a random frame from the list for its variant and value.
        final int[] cds = DICE_ANIMS[_yDestOffsets[slot]][_yOffset[slot]];

        final int i = Math.abs(random.nextInt()) % cds.length;

        _sprites[slot].start(cds[i], true, 0);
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

            sW = toPixels(GoverningInstance.getInstance().tiles.sites[currentLevel].width);

            // Keeps the left target at least sW+30 px from the left screen edge, where sW is the
            // site width at currentLevel converted by toPixels.
            if (_xArgsOffset[slot] < sW + 5 + 25) {
                _xArgsOffset[slot] = sW + 5 + 25;
            }
        } else {
            final int r = _columnRanges[2] - _columnRanges[3];
            final int s = Math.abs(random.nextInt()) % (r + 1);
            x = (_nodeBounds[2]);

            _xArgsOffset[slot] = _columnRanges[2] - s;

            sW = toPixels(GoverningInstance.getInstance().tiles.sites[targetIndex].width);

            // Mirrors the left clamp: the target plus 25 must not pass screenWidth-sW-30, using
            // the site at targetIndex.
            if (_xArgsOffset[slot] + 25 > screenWidth - sW - 5 - 25) {
                _xArgsOffset[slot] = screenWidth - sW - 5 - 25;
            }
        }

        _sprites[slot].start(0, true, 0);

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
            iconsA = new Sprite(readResource(570556843));
            iconsB = new Sprite(readResource(570556964));
            iconsC = new Sprite(readResource(570556814));
            iconsD = new Sprite(readResource(570556944));
        } else if (g == 1) {
            iconsE = new Sprite(readResource(570556862));
            iconsF = new Sprite(readResource(570556833));
            iconsF2 = new Sprite(readResource(570556782));

        } else if (g == 2) {
            iconsH = new Sprite(readResource(570557035));
            digitSprite = new Sprite(readResource(570556829));
            iconsI = new Sprite(readResource(570556753));
        } else if (g == 3) {
            screenF = new Sprite(readResource(570557059));
            screenG = new Sprite(readResource(570556921));
            iconsJ = new Sprite(readResource(570556868));

            counterSprites = new Sprite[6];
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

                counterSprites[i] = new Sprite(readResource(id));
            }
        } else if (g == 5) {
            cellSprite = new Sprite(readResource(570556763));
        } else if (g != 6 && g == 7) {
            // Character data 16/0 and 17/0 are loaded only when not already flagged, then wrapped
            // in Sprite2 instances.
            if (!hasCharacterFlag(16, 0)) loadCharacter3(16, 0);

            badgeSprite = new Sprite2(16, 0);

            if (!hasCharacterFlag(17, 0)) loadCharacter3(17, 0);

            badgeSprite2 = new Sprite2(17, 0);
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
                dumpCharacter3(16, 0);
            }
            if (hasCharacterFlag(17, 0)) {
                dumpCharacter3(17, 0);
            }
            if (hasCharacterFlag(22, 1)) {
                dumpCharacter3(22, 1);
            }
            if (hasCharacterFlag(22, 2)) {
                dumpCharacter3(22, 2);
            }
            if (hasCharacterFlag(22, 0)) {
                dumpCharacter3(22, 0);
            }
            if (hasCharacterFlag(22, 5)) {
                dumpCharacter3(22, 5);
            }
            if (hasCharacterFlag(22, 4)) {
                dumpCharacter3(22, 4);
            }
            if (hasCharacterFlag(22, 3)) {
                dumpCharacter3(22, 3);
            }
        }
        iconsA = null;
        iconsB = null;
        iconsC = null;
        iconsD = null;
        iconsE = null;
        iconsF = null;
        iconsF2 = null;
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
        stopGame();
        resetGame();
    }

}
