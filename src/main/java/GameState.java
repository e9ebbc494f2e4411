/*
 * Holds the state of one match as a single shared instance and writes it to or reads it from a
 * data stream. reset returns the instance to the constructor's defaults. save writes the fields,
 * plus several GameEngine and Flags statics, in one fixed order, and load reads that same order
 * back, rebuilding the per-player arrays from the stored player count. The value passed to save as
 * packetId travels in the stream and comes back as load's return value.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState {
    public int count;
    public int[] cooldowns;
    public int[] targets;
    public int[] weights;
    public int[] ids;
    public boolean[] locked;
    public boolean[] visible;
    public int[] slots;
    /**
     * Starts at -1 on both the constructor path and the reset path.
     */
    public int focus = -1;
    public boolean ready;
    public boolean done;
    /**
     * Created by the first getInstance call and reused after that; reset changes it in place.
     */
    private static GameState instance;
    /**
     * A new state starts with 3 players, 2 of them human in a multiplayer game, and every human's
     * army at -1 meaning unchosen.
     */
    private GameState() {
        // cooldowns holds six entries, all -1, and counts has six rows of Tables.slotCounts.length
        // zeros; the per-player arrays are left null for load to create.
        selected = -1;
        this.count = 3;
        phase = 2;
        step = 0;
        counts = new int[6][Tables.slotCounts.length];
        used = new boolean[Tables.tileIds.length];
        scores = new int[Tables.slotCounts.length];
        index = 0;
        dirty = false;
        cooldowns = new int[6];
        pending = new boolean[6];
        for (int i = 0; i < 6; i++) {
            cooldowns[i] = -1;
        }
    }

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /**
     * Clears all fields, then rebuilds the same defaults as the constructor; pending is recreated,
     * and count-sized arrays stay null until load fills them.
     */
    public final void reset() {
        // weights, turn, score and over are not touched here and keep their values across a reset.
        units = null;
        selected = -1;
        targets = null;
        ids = null;
        locked = null;
        visible = null;
        slots = null;
        grid = null;
        levels = null;
        counts = null;
        offsets = null;
        used = null;
        cursor = -1;
        round = -1;
        paused = false;
        delay = -1;
        stance = 0;
        scores = null;
        focus = -1;
        buffer = null;
        dirty = false;
        name = null;
        moveLimit = -1;
        limit = -1;
        ready = false;
        // step is set to -1 here and then to 0 below, so it ends at 0.
        step = -1;
        done = false;
        dirty = false;
        cooldowns = null;
        focus = -1;
        selected = -1;
        this.count = 3;
        phase = 2;
        step = 0;
        counts = new int[6][Tables.slotCounts.length];
        used = new boolean[Tables.tileIds.length];
        scores = new int[Tables.slotCounts.length];
        index = 0;
        cooldowns = new int[6];
        for (int i = 0; i < 6; i++) {
            cooldowns[i] = -1;
        }
        pending = new boolean[6];
    }

    /**
     * The field order here must match load exactly, since the stream has no tags; grid, units
     * and scores are written at their current lengths, with no count prefix.
     */
    public final void save(DataOutputStream out, int packetId) throws IOException {
        // With count 3, the first block is one int for the count plus three targets, 16 bytes; the
        // next block is three times an int and two booleans, 18 bytes.
        out.writeInt(count);
        int i;
        for (i = 0; i < count; i++) {
            out.writeInt(targets[i]);
        }
        for (i = 0; i < count; i++) {
            out.writeInt(ids[i]);
            out.writeBoolean(locked[i]);
            out.writeBoolean(visible[i]);
        }
        for (i = 0; i < count; i++) {
            out.writeInt(offsets[i]);
        }
        // Exactly 5 ints are written per player, so each levels row must hold at least 5 entries.
        for (i = 0; i < count; i++) {
            for (int j = 0; j < 5; j++) {
                out.writeInt(levels[i][j]);
            }
        }
        for (i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                out.writeInt(grid[i][j]);
            }
        }
        // Units are written as type and health pairs up to units.size(), with no count in front,
        // so load must see the same number of units.
        int size = units.size();
        for (i = 0; i < size; i++) {
            Soldier tile = units.units[i];
            out.writeInt(tile.typeIndex);
            out.writeInt(tile.health);
        }
        // Exactly 18 flags are written, matching the 18 that load reads.
        for (i = 0; i < 18; i++) {
            out.writeBoolean(Flags.flags[i]);
        }
        out.writeInt(cursor);
        out.writeInt(round);
        out.writeBoolean(paused);
        out.writeInt(delay);
        out.writeByte(stance);
        for (i = 0; i < scores.length; i++) {
            out.writeInt(scores[i]);
        }
        out.writeInt(focus);
        out.writeBoolean(dirty);
        out.writeInt(moveLimit);
        out.writeInt(limit);
        out.writeInt(step);
        out.writeBoolean(done);
        out.writeInt(GameEngine.currentPlayer);
        // packetId sits between currentPlayer and selectedSlot; load returns this value to the caller and does
        // not store it.
        out.writeInt(packetId);
        out.writeInt(GameEngine.selectedSlot);
        out.writeInt(GameEngine.cardIndex);
        out.writeInt(GameEngine.objectiveIndex);
        out.writeInt(index);
    }

    public final int load(DataInputStream in) throws IOException {
        // Every per-player array is recreated at the stored count, so loading a match with a
        // different player count replaces the old arrays entirely.
        int val = in.readInt();
        this.count = val;
        this.targets = new int[val];
        int i;
        for (i = 0; i < val; i++) {
            this.targets[i] = in.readInt();
        }
        this.weights = new int[val];
        this.ids = new int[val];
        this.locked = new boolean[val];
        this.visible = new boolean[val];
        this.slots = new int[val];
        for (i = 0; i < val; i++) {
            this.weights[i] = 1;
            this.ids[i] = in.readInt();
            this.locked[i] = in.readBoolean();
            this.visible[i] = in.readBoolean();
            this.slots[i] = -1;
        }
        // Every player starts with weight 1 and slot -1, and then player 0's weight is set to 0;
        // none of these values come from the stream.
        this.weights[0] = 0;
        this.offsets = new int[val];
        for (i = 0; i < val; i++) {
            this.offsets[i] = in.readInt();
        }
        // grid and units are not allocated in this method; they must exist when their loops below
        // run, and GameEngine.initGrid runs with the player count just before them.
        GameEngine.initGrid(val);
        
        levels = new int[val][5];
        for (i = 0; i < val; i++) {
            for (int j = 0; j < 5; j++) {
                levels[i][j] = in.readInt();
            }
        }

        // Only two ints per pair are read, while save writes each pair at its full length; the
        // two sides agree only when every pair has length 2.
        for(i=0; i<grid.length; i++) for(int j=0; j<2; j++) grid[i][j] = in.readInt();

        // Health is written after resetUnit, so the stored value is the one that remains.
        int n = units.size();
        for (i = 0; i < n; i++) {
            Soldier tile = units.units[i];
            int item = in.readInt();
            int remaining = in.readInt();
            units.resetUnit(i, item);
            tile.health = remaining;
        }
        // counts is not cleared first, so each unit adds to what it already holds: a unit with
        // typeIndex 1 and colorIndex 0 adds 1 to counts[1][0]. typeIndex must be below 6, and this
        // loop covers units.units.length, not units.size().
        for (i = 0; i < units.units.length; i++) {
            counts[units.units[i].typeIndex][units.units[i].colorIndex]++;
        }
        // ready becomes true if any flag is true but is never cleared here, so when every flag is
        // false it keeps its earlier value.
        for (i = 0; i < 18; i++) {
            if (in.readBoolean()) {
                ready = true;
                Flags.flags[i] = true;
            } else {
                Flags.flags[i] = false;
            }
        }
        cursor = in.readInt();
        round = in.readInt();
        paused = in.readBoolean();
        delay = in.readInt();
        stance = in.readByte();
        for (i = 0; i < scores.length; i++) {
            scores[i] = in.readInt();
        }
        focus = in.readInt();
        dirty = in.readBoolean();
        moveLimit = in.readInt();
        limit = in.readInt();
        step = in.readInt();
        done = in.readBoolean();
        GameEngine.currentPlayer = in.readInt();
        // The player count in val is no longer needed, so val takes this int and is returned at
        // the end.
        val = in.readInt();
        GameEngine.selectedSlot = in.readInt();
        GameEngine.cardIndex = in.readInt();
        GameEngine.objectiveIndex = in.readInt();
        index = in.readInt();
        return val;
    }

    public UnitGroup units;
    public int selected;
    public int[][] levels;
    public int[] offsets;
    public int[] scores;
    public int[] buffer;
    public String name;
    public int step;
    public int cursor;
    public int round;
    public boolean paused;
    public int delay;
    public byte stance;
    public boolean dirty;
    public int moveLimit;
    public int limit;
    public int[][] grid;
    public boolean[] used;
    public int[][] counts;
    public boolean[] pending;
    public int phase;
    public int index;
    /** Deck position allocateSlot draws from next. */
    public int turn;
    /** Games played in the demo. */
    public int score;
    /** Tutorial choice of the single-player set-up screen (on: tutorial flags start unset, GameEngine.initMenuFlags). */
    public boolean over;
}
