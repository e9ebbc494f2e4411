import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState {
    public int count;
    public int[] keys;
    public int[] ids;
    public int[] levels;
    public int[] values;
    public boolean[] locked;
    public boolean[] hidden;
    public int[] tags;
    public int focus = -1;
    public boolean ready;
    public boolean active;
    public boolean paused;
    private static GameState instance;
    /**
     * A new state starts with 3 entries, mode 2, and every key at -1 meaning unbound.
     */
    private GameState() {
        selected = -1;
        this.count = 3;
        mode = 2;
        total = 0;
        counts = new int[6][Catalog.entries.length];
        flags = new boolean[Catalog.features.length];
        scores = new int[Catalog.entries.length];
        index = 0;
        paused = false;
        keys = new int[6];
        enabled = new boolean[6];
        for (int i = 0; i < 6; i++) {
            keys[i] = -1;
        }
    }

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /**
     * Clears all fields, then rebuilds the same defaults as the constructor; enabled is recreated,
     * and count-sized arrays stay null until read fills them.
     */
    public final void reset() {
        entries = null;
        selected = -1;
        ids = null;
        values = null;
        locked = null;
        hidden = null;
        tags = null;
        pairs = null;
        grid = null;
        counts = null;
        offsets = null;
        flags = null;
        cursor = -1;
        page = -1;
        muted = false;
        timer = -1;
        volume = 0;
        scores = null;
        focus = -1;
        extras = null;
        dirty = false;
        title = null;
        posX = -1;
        posY = -1;
        ready = false;
        total = -1;
        active = false;
        paused = false;
        keys = null;
        focus = -1;
        selected = -1;
        this.count = 3;
        mode = 2;
        total = 0;
        counts = new int[6][Catalog.entries.length];
        flags = new boolean[Catalog.features.length];
        scores = new int[Catalog.entries.length];
        index = 0;
        keys = new int[6];
        for (int i = 0; i < 6; i++) {
            keys[i] = -1;
        }
        enabled = new boolean[6];
    }

    /**
     * The field order here must match read exactly, since the stream has no tags; pairs, entries
     * and scores are written at their current lengths, with no count prefix.
     */
    public final void write(DataOutputStream out, int packetId) throws IOException {
        out.writeInt(count);
        int i;
        for (i = 0; i < count; i++) {
            out.writeInt(ids[i]);
        }
        for (i = 0; i < count; i++) {
            out.writeInt(values[i]);
            out.writeBoolean(locked[i]);
            out.writeBoolean(hidden[i]);
        }
        for (i = 0; i < count; i++) {
            out.writeInt(offsets[i]);
        }
        for (i = 0; i < count; i++) {
            for (int j = 0; j < 5; j++) {
                out.writeInt(grid[i][j]);
            }
        }
        for (i = 0; i < pairs.length; i++) {
            for (int j = 0; j < pairs[i].length; j++) {
                out.writeInt(pairs[i][j]);
            }
        }
        int size = entries.size();
        for (i = 0; i < size; i++) {
            GameTile tile = entries.items[i];
            out.writeInt(tile.colorIndex);
            out.writeInt(tile.remaining);
        }
        for (i = 0; i < 18; i++) {
            out.writeBoolean(Flags.flags[i]);
        }
        out.writeInt(cursor);
        out.writeInt(page);
        out.writeBoolean(muted);
        out.writeInt(timer);
        out.writeByte(volume);
        for (i = 0; i < scores.length; i++) {
            out.writeInt(scores[i]);
        }
        out.writeInt(focus);
        out.writeBoolean(dirty);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeInt(total);
        out.writeBoolean(active);
        out.writeInt(Counters.tally);
        // packetId sits between tally and streak; read returns this value to the caller and does
        // not store it.
        out.writeInt(packetId);
        out.writeInt(Counters.streak);
        out.writeInt(Counters.record);
        out.writeInt(Counters.bonus);
        out.writeInt(index);
    }

    public final int read(DataInputStream in) throws IOException {
        int val = in.readInt();
        this.count = val;
        this.ids = new int[val];
        int i;
        for (i = 0; i < val; i++) {
            this.ids[i] = in.readInt();
        }
        this.levels = new int[val];
        this.values = new int[val];
        this.locked = new boolean[val];
        this.hidden = new boolean[val];
        this.tags = new int[val];
        for (i = 0; i < val; i++) {
            this.levels[i] = 1;
            this.values[i] = in.readInt();
            this.locked[i] = in.readBoolean();
            this.hidden[i] = in.readBoolean();
            this.tags[i] = -1;
        }
        // Every entry starts at level 1 except the first, which starts at 0.
        this.levels[0] = 0;
        this.offsets = new int[val];
        for (i = 0; i < val; i++) {
            this.offsets[i] = in.readInt();
        }
        Allocator.allocate(val);
        
        grid = new int[val][5];
        for (i = 0; i < val; i++) {
            for (int j = 0; j < 5; j++) {
                grid[i][j] = in.readInt();
            }
        }

        // Only two ints per pair are read, while write writes each pair at its full length; the
        // two sides agree only when every pair has length 2.
        for(i=0; i<pairs.length; i++) for(int j=0; j<2; j++) pairs[i][j] = in.readInt();

        int n = entries.size();
        for (i = 0; i < n; i++) {
            GameTile tile = entries.items[i];
            int item = in.readInt();
            int remaining = in.readInt();
            entries.setItem(i, item);
            tile.remaining = remaining;
        }
        // Counts are added on top of the existing table and are not cleared first, so reading
        // twice without a reset doubles them.
        for (i = 0; i < entries.items.length; i++) {
            counts[entries.items[i].colorIndex][entries.items[i].kind]++;
        }
        for (i = 0; i < 18; i++) {
            if (in.readBoolean()) {
                // ready is set when any of the 18 flags is true and is never cleared here.
                ready = true;
                Flags.flags[i] = true;
            } else {
                Flags.flags[i] = false;
            }
        }
        cursor = in.readInt();
        page = in.readInt();
        muted = in.readBoolean();
        timer = in.readInt();
        volume = in.readByte();
        for (i = 0; i < scores.length; i++) {
            scores[i] = in.readInt();
        }
        focus = in.readInt();
        dirty = in.readBoolean();
        posX = in.readInt();
        posY = in.readInt();
        total = in.readInt();
        active = in.readBoolean();
        Counters.tally = in.readInt();
        val = in.readInt();
        Counters.streak = in.readInt();
        Counters.record = in.readInt();
        Counters.bonus = in.readInt();
        index = in.readInt();
        return val;
    }

    public PieceArray entries;
    public int selected;
    public int[][] grid;
    public int[] offsets;
    public int[] scores;
    public int[] extras;
    public String title;
    public int total;
    public int cursor;
    public int page;
    public boolean muted;
    public int timer;
    public byte volume;
    public boolean dirty;
    public int posX;
    public int posY;
    public int[][] pairs;
    public boolean[] flags;
    public int[][] counts;
    public boolean[] enabled;
    public int mode;
    public int index;
}
