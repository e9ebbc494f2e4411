/*
 * Loads a packed resource of sprite and layout tables once, then loads any of 13 groups on demand
 * and tracks which rows of each group are visible. load reads the shared tables. prepare reads one
 * group's section lists and per-row slot masks, marks a row visible and brings in the sprite data
 * for every slot set in that row's mask. release hides a row, drops sprite data that no visible
 * row still uses, and unloads the group once none of its rows is visible. Slots map through slots
 * onto 113 shared Sprite2 entries, and bits from 24 upward in an entry's packedSize record which
 * kinds of it are in use.
 */
import java.io.DataInputStream;

public final class ConfigDataLoader {
    /**
     * Twelve bucket sizes that computeId walks to find which bucket a sprite index falls in.
     */
    private static short[] stepSizes;

    /**
     * Eleven byte blocks; a non-negative flags value picks one of them for BlockSwap when a
     * sprite's bytes are loaded.
     */
    private static byte[][] chunkData;

    /**
     * Indexed by entry (0 to 112, reached through slots): rowIds holds the sprite index fed to
     * computeId, and flags holds the chunkData block to swap with, or -1 for none.
     */
    private static short[] rowIds;
    private static byte[] flags;
    /**
     * Several slots can point at the same entry through slots, and getEntry creates each Sprite2
     * the first time it is asked to.
     */
    private static Sprite2[] entries;
    /**
     * Indexed by slot (0 to 118): slots gives the entry index, and kinds gives the kind whose bit,
     * kind + 24, is set in that entry's packedSize while it is in use.
     */
    private static short[] slots;
    private static byte[] kinds;
    /**
     * Per group: a key, plus the x and y that packCoord returns for indexes 119 and above.
     */
    static int[] groupKeys;
    private static short[] groupX;
    private static short[] groupY;
    /**
     * Seven rows of paired shorts, with counts holding each row's length.
     */
    private static short[] counts;
    static short[][] pairFirst;
    static short[][] pairSecond;
    /**
     * It also serves as the global flag: it is created only after every shared table has been
     * read, so isLoaded stays false if load fails partway. Per group, it is true while prepare's
     * data for that group is held.
     */
    private static boolean[] loaded;
    /**
     * The per-group arrays from here on are filled by prepare; apart from the size fields, unload
     * sets them back to null.
     */
    private static short[] sizes;
    static byte[][] kindsByGroup;
    static short[][][] rowsByGroup;
    static int[][][] valuesByGroup;
    private static short[] extraSizes;
    static byte[][] extraKinds;
    static short[][][] extraRows;
    static int[][][] extraValues;
    private static short[] extraCounts;
    private static short[][] indexGroups;
    static short[][][] indexRows;
    static int[][][] indexValues;
    private static byte[] visibility;
    private static boolean[][] visible;
    /**
     * Per group and row, a bitmap of slots behind a 4-byte header; bit n set means slot n is used
     * by that row.
     */
    private static byte[][][] masks;
    static byte[][] maskKinds;

    public static boolean isLoaded() {
        return loaded != null;
    }

    /**
     * Returns at once when already loaded. Any exception is swallowed and leaves loaded null, so
     * callers check isLoaded, and a later call reads the stream again from the start.
     */
    public static void load() {
        if (isLoaded()) {
            return;
        }
        try {
            DataInputStream in = Strings.openStream(50332292);
            Strings.uncache(50332292);

            int i;
            // Each chunk is stored as a short length followed by that many bytes.
            chunkData = new byte[11][];
            for (i = 0; i < 11; i++) {
                chunkData[i] = new byte[in.readShort()];
                in.readFully(chunkData[i]);
            }

            stepSizes = new short[12];
            for (i = 0; i < 12; i++) {
                stepSizes[i] = in.readShort();
            }

            // entries is sized here but filled only by getEntry, one Sprite2 at a time.
            rowIds = new short[113];
            flags = new byte[113];
            entries = new Sprite2[113];
            for (i = 0; i < 113; i++) {
                rowIds[i] = in.readShort();
                flags[i] = in.readByte();
            }

            slots = new short[119];
            kinds = new byte[119];
            for (i = 0; i < 119; i++) {
                slots[i] = in.readShort();
                kinds[i] = in.readByte();
            }

            groupKeys = new int[13];
            groupX = new short[13];
            groupY = new short[13];
            for (i = 0; i < 13; i++) {
                groupKeys[i] = in.readInt();
                groupX[i] = in.readShort();
                groupY[i] = in.readShort();
            }

            // Each row is a short count followed by that many pairs of shorts; a count of 0 gives
            // empty arrays.
            counts = new short[7];
            pairFirst = new short[7][];
            pairSecond = new short[7][];
            for (short row = 0; row < 7; row++) {
                short size = in.readShort();
                counts[row] = size;
                pairFirst[row] = new short[size];
                pairSecond[row] = new short[size];
                for (i = 0; i < size; i++) {
                    pairFirst[row][i] = in.readShort();
                    pairSecond[row][i] = in.readShort();
                }
            }

            // All 13 groups get their storage here, and it stays empty until prepare reads a
            // group.
            loaded = new boolean[13];
            sizes = new short[13];
            kindsByGroup = new byte[13][];
            rowsByGroup = new short[13][][];
            valuesByGroup = new int[13][][];
            extraSizes = new short[13];
            extraKinds = new byte[13][];
            extraRows = new short[13][][];
            extraValues = new int[13][][];
            extraCounts = new short[13];
            indexGroups = new short[13][];
            indexRows = new short[13][][];
            indexValues = new int[13][][];
            visibility = new byte[13];
            visible = new boolean[13][];
            masks = new byte[13][][];
            maskKinds = new byte[13][];

            in.close();
        } catch (Exception _ex) {
        }
    }

    /**
     * Returns false for a group that prepare has not loaded; row must be below that group's row
     * count.
     */
    public static boolean isVisible(int group, int row) {
        if (!loaded[group]) {
            return false;
        }
        return visible[group][row];
    }

    /**
     * Loads the group on first use, then marks the row visible and loads the sprites its mask
     * names; a row that is already visible costs nothing more. If reading the group fails, the
     * method returns without touching the row.
     */
    public static void prepare(int group, int row) {
        try {
            // The loaded flag is set only after a complete read, so a failed read leaves the group
            // unloaded and the next call reads it again.
            if (!loaded[group]) {
                DataInputStream in = Strings.openStream(group + 50332293);
                Strings.uncache(group + 50332293);

                int i;
                // The first two sections share one layout: a short entry count, then for each
                // entry a byte pair count followed by that many pairs.
                short entryCount = in.readShort();
                sizes[group] = entryCount;
                kindsByGroup[group] = new byte[entryCount];
                rowsByGroup[group] = new short[entryCount][];
                valuesByGroup[group] = new int[entryCount][];
                for (i = 0; i < entryCount; i++) {
                    byte count = in.readByte();
                    kindsByGroup[group][i] = count;
                    rowsByGroup[group][i] = new short[count];
                    valuesByGroup[group][i] = new int[count];
                    for (int j = 0; j < count; j++) {
                        rowsByGroup[group][i][j] = in.readShort();
                        // Two shorts form one int, the first as the high half: 1 then -1 gives
                        // 0x0001FFFF, which is 131071. The mask on the second short keeps its sign
                        // from spreading into the high half.
                        valuesByGroup[group][i][j] = (in.readShort() << 16) | (in.readShort() & 0xFFFF);
                    }
                }

                short extraEntryCount = in.readShort();
                extraSizes[group] = extraEntryCount;
                extraKinds[group] = new byte[extraEntryCount];
                extraRows[group] = new short[extraEntryCount][];
                extraValues[group] = new int[extraEntryCount][];
                for (i = 0; i < extraEntryCount; i++) {
                    byte count = in.readByte();
                    extraKinds[group][i] = count;
                    extraRows[group][i] = new short[count];
                    extraValues[group][i] = new int[count];
                    for (int j = 0; j < count; j++) {
                        extraRows[group][i][j] = in.readShort();
                        extraValues[group][i][j] = (in.readShort() << 16) | (in.readShort() & 0xFFFF);
                    }
                }

                // The third section has the same layout, but each value is a single short
                // multiplied by 10, so 7 becomes 70.
                short indexEntryCount = in.readShort();
                extraCounts[group] = indexEntryCount;
                indexGroups[group] = new short[indexEntryCount];
                indexRows[group] = new short[indexEntryCount][];
                indexValues[group] = new int[indexEntryCount][];
                for (i = 0; i < indexEntryCount; i++) {
                    byte count = in.readByte();
                    indexGroups[group][i] = count;
                    indexRows[group][i] = new short[count];
                    indexValues[group][i] = new int[count];
                    for (int j = 0; j < count; j++) {
                        indexRows[group][i][j] = in.readShort();
                        indexValues[group][i][j] = 10 * in.readShort();
                    }
                }

                // The row count is a signed byte, so a group holds at most 127 rows.
                byte rowCount = in.readByte();
                visibility[group] = rowCount;
                visible[group] = new boolean[rowCount];
                masks[group] = new byte[rowCount][];
                maskKinds[group] = new byte[rowCount];
                for (i = 0; i < rowCount; i++) {
                    byte[][] mask = masks[group];
                    DataInputStream stream = in;

                    int maskLength;
                    // The buffer keeps a 4-byte header before the bits: the bit count is written
                    // at offset 0, and the stream supplies everything from offset 2 onward.
                    byte[] maskData = new byte[(maskLength = in.readUnsignedShort()) + 4];
                    ByteWriter.writeShort(maskData, 0, (short) maskLength);
                    // For 119 bits, (119 + 7) / 8 is 15, so 17 bytes are read into offsets 2 to 18
                    // of a 123-byte buffer.
                    stream.readFully(maskData, 2, 2 + (maskLength + 7) / 8);

                    mask[i] = maskData;
                    maskKinds[group][i] = in.readByte();
                }

                in.close();
                loaded[group] = true;
            }
        } catch (Exception _ex) {
            return;
        }

        // Because visible is set first, a second prepare of the same row skips the load.
        if (!visible[group][row]) {
            visible[group][row] = true;
            byte[] usedSlots;
            // This is a 100-bit scratch set of sprite indexes in the same layout as the row masks:
            // the bit count 100 at offset 0, the number of set bits at offset 2, and 13 bytes of
            // bits from offset 4, 17 bytes in all.
            ByteWriter.writeShort(usedSlots = new byte[17], 0, (short) 100);
            byte[] mask = usedSlots;
            int[] loadedSpriteIds = null;

            // Load sprites
            for (int phase = 0; phase < 2; phase++) {
                // Phase 0 gathers the sprite indexes that need data and fetches them in one batch;
                // phase 1 walks the same slots again and hands each entry its bytes.
                for (int slot = 0; slot < 119; slot++) {
                    if (ByteBits.isBitSet(masks[group][row], slot)) {
                        // The sprite index comes from the slot's entry, so slots that share an
                        // entry share one index.
                        short entryIdx = rowIds[slots[slot]];
                        Sprite2 entry = getEntry(slot, true);
                        byte kind = kinds[slot];

                        // Bit kind+24 of packedSize records that this kind of the sprite is already
                        // loaded, so the sprite is not loaded a second time for the same kind.
                        if ((entry.packedSize & (1 << (kind + 24))) == 0) {
                            if (phase == 0) {
                                // Phase 1: Reserve sprite slots
                                if (entry.image == null) {
                                    // An index is counted only when its bit goes from clear to
                                    // set, so two slots naming the same index add 1, not 2.
                                    int idIndex = entryIdx;
                                    byte[] block = mask;
                                    int changedFlag = 0;
                                    int byteIndex = 4 + idIndex / 8;
                                    byte mask_byte = block[byteIndex];

                                    if (!ByteBits.isBitSet(block, idIndex)) {
                                        block[byteIndex] = (byte) (mask_byte | (1 << (idIndex % 8)));
                                        changedFlag = 1;
                                    }

                                    ByteWriter.writeShort(block, 2, (short) (ByteBits.readShort(block) + changedFlag));
                                } else {
                                    // An entry that already holds an image gets the kind
                                    // registered without any bytes being read.
                                    entry.ensureLoaded(null, kind);
                                }
                            } else {
                                // Phase 2: Load sprite data
                                byte[] imageData = Strings.loadBytes(computeId(entryIdx));

                                // When the entry names a chunk, its bytes are swapped with that
                                // chunkData block before ensureLoaded reads them, and the same
                                // swap runs on them again afterwards.
                                if (flags[slots[slot]] != -1) {
                                    BlockSwap.swapBlocks(imageData, chunkData[flags[slots[slot]]]);
                                }

                                entry.ensureLoaded(imageData, kind);

                                if (flags[slots[slot]] != -1) {
                                    BlockSwap.swapBlocks(imageData, chunkData[flags[slots[slot]]]);
                                }
                            }
                        }
                    }
                }

                if (phase == 0) {
                    // After phase 1: Load the reserved sprites
                    loadedSpriteIds = new int[ByteBits.readShort(mask)];
                    int count = 0;
                    for (int id = 0; id < 100; id++) {
                        if (ByteBits.isBitSet(mask, id)) {
                            loadedSpriteIds[count++] = computeId(id);
                        }
                    }
                    // Every collected id is fetched in one call before phase 1 reads them one by
                    // one; after phase 1, uncacheAll drops the same ids again.
                    Strings.loadAll(loadedSpriteIds);
                } else {
                    // After phase 2: Release the reserved sprites
                    Strings.uncacheAll(loadedSpriteIds);
                }
            }
        }
    }

    /**
     * Does nothing unless the group is loaded and the row is visible.
     */
    public static void release(int group, int row) {
        boolean changed;
        if (loaded[group]) {
            if (changed = visible[group][row]) {
                visible[group][row] = false;
                // Every slot with an entry is checked, not only those in this row's mask. A slot
                // keeps its data only while some visible row of a loaded group has its bit set.
                for (int slot = 0; slot < 119; slot++) {
                    Sprite2 entry;
                    if ((entry = getEntry(slot, false)) != null) {
                        int usedByOther = 0;

                        // Check if sprite is used by other active rows
                        for (int g = 0; g < 13 && usedByOther == 0; g++) {
                            // The outer loop stops at the first group with a match; break only
                            // leaves the row loop.
                            if (loaded[g]) {
                                for (int r = 0; r < visibility[g]; r++) {
                                    if (visible[g][r] && ByteBits.isBitSet(masks[g][r], slot)) {
                                        usedByOther = 1;
                                        break;
                                    }
                                }
                            }
                        }

                        if (usedByOther == 0) {
                            byte kind = kinds[slot];
                            Sprite2 sprite = entry;
                            // Only this kind's usage bit is cleared; the data and the slot are
                            // dropped only once hasFlags reports nothing left.
                            entry.packedSize &= ~(1 << (kind + 24));

                            if (!sprite.hasFlags()) {
                                sprite.image = null;
                            }

                            if (!entry.hasFlags()) {
                                setEntry(slot, null);
                            }
                        }
                    }
                }
            }

            // Once the last visible row of the group is hidden, its per-group data is freed, and
            // prepare will read the group again.
            if (changed) {
                int anyVisible = 0;
                // Check if this group still has visible rows
                for (int r = 0; r < visibility[group]; r++) {
                    if (visible[group][r]) {
                        anyVisible = 1;
                        break;
                    }
                }

                if (anyVisible == 0) {
                    unload(group);
                }
            }
        }
    }

    /**
     * Drops every entry and unloads all 13 groups but keeps the tables from load, so prepare can
     * rebuild from there without another load.
     */
    public static void releaseAll() {
        for (int slot = 0; slot < 119; slot++) {
            setEntry(slot, null);
        }
        for (int group = 0; group < 13; group++) {
            unload(group);
        }
    }

    /**
     * Packs a width and height into one int, with x in the high 16 bits: width 20 and height 10
     * give 20 << 16 | 10 = 1310730. Indexes below 119 read the slot's sprite, which must already
     * exist, and swap the two when the kind has bit value 4 set. Indexes 119 to 131 read groupX
     * and groupY.
     */
    static int packCoord(int index) {
        int x;
        int y;
        if (isEntry(index)) {
            Sprite2 entry = getEntry(index, false);
            if ((kinds[index] & 4) == 0) {
                x = entry.getWidth();
                y = entry.getHeight();
            } else {
                x = entry.getHeight();
                y = entry.getWidth();
            }
        } else {
            int groupIndex = index - 119;
            x = groupX[groupIndex];
            y = groupY[groupIndex];
        }
        return (x << 16) | y;
    }

    static boolean isEntry(int slot) {
        return slot < 119;
    }

    /**
     * Does nothing for a group that is not loaded.
     */
    private static void unload(int group) {
        if (loaded[group]) {
            loaded[group] = false;

            // Free memory
            kindsByGroup[group] = null;
            rowsByGroup[group] = null;
            valuesByGroup[group] = null;
            extraKinds[group] = null;
            extraRows[group] = null;
            extraValues[group] = null;
            indexGroups[group] = null;
            indexRows[group] = null;
            indexValues[group] = null;
            visible[group] = null;
            masks[group] = null;
            maskKinds[group] = null;
        }
    }

    /**
     * Writes through slots, so clearing one slot clears the entry for every slot that maps to the
     * same entry.
     */
    private static void setEntry(int slot, Sprite2 entry) {
        entries[slots[slot]] = entry;
    }

    /**
     * With create false this can return null; with create true a missing entry is made and stored
     * for the slot.
     */
    static Sprite2 getEntry(int slot, boolean create) {
        Sprite2 entry = entries[slots[slot]];
        if (create && entry == null) {
            entry = new Sprite2();
            setEntry(slot, entry);
        }
        return entry;
    }

    static byte getKind(int slot) {
        return kinds[slot];
    }

    /**
     * Walks stepSizes to find the bucket that holds id, then adds that bucket number shifted left
     * 16 bits to id itself, not to the remainder. With sizes 40 and 30, id 50 passes bucket 0 (50
     * - 40 = 10, which is below 30), so it lands in bucket 1 and the result is the base plus 65536
     * plus 50.
     */
    private static int computeId(int id) {
        int group = 0;

        int remaining;
        // id must be below the sum of all 12 sizes, or the walk runs past the end of the array.
        for (remaining = id; remaining >= stepSizes[group]; remaining -= stepSizes[group++]) {
        }

        return 571146898 + (group << 16) + id;
    }
}
