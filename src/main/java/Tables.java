/*
 * Loads and draws the map. loadState reads a layout of up to six labelled sprites and, as a
 * separate step, a board of linked territory entries into GameEngine.territories; paint draws that
 * board with culling and blinking, and findTile hit-tests it. Static tables tie tile ids to
 * territory indices and split them into six typed groups. distribute deals pieces to the GameState
 * slots, and assignSlot tries the groups in an order derived from each slot's offset, with
 * applyOrder placing one tile per call. releaseCache and refresh drop the layout sprites and
 * rebuild them from the coordinates kept at load time.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Tables {

    /**
     * String ids passed to Strings.loadString for the labels of the layout sprites; sprite i is
     * labelled with entry swapOrder[i].
     */
    public static final int[] spriteIds = {
            570360426,
            570360223,
            570360292,
            570360234,
            570360221,
            570360439,
    };

    /**
     * Tile resource ids, 42 in all. A tile's position in this table is the index that indexOfTile
     * returns and that isValidTile and findTile check against the board.
     */
    public static final int[] tileIds = {
            570360097,
            570360376,
            570360322,
            570360126,
            570360160,
            570360428,
            570360163,
            570360229,
            570360088,
            570360260,
            570360166,
            570360172,
            570360175,
            570360310,
            570360355,
            570360076,
            570360216,
            570360218,
            570360286,
            570360150,
            570360359,
            570360356,
            570360449,
            570360102,
            570360233,
            570360395,
            570360266,
            570360073,
            570360227,
            570360149,
            570360309,
            570360385,
            570360272,
            570360214,
            570360200,
            570360283,
            570360275,
            570360335,
            570360184,
            570360299,
            570360336,
            570360416,
    };
    /**
     * The same 42 territory names as tileIds, in the engine's string ids (read with
     * GameEngine.readString). Both string tables are sorted alike, so the n-th smallest id of one
     * is the n-th smallest of the other; the AI border tables (UnitPlacement.hashes,
     * Placement.idTable) pair up the same way.
     */
    public static final int[] nameTextIds = {
            570360098, 570360388, 570360340, 570360124, 570360161, 570360441, 570360165,
            570360243, 570360088, 570360275, 570360168, 570360175, 570360179, 570360331,
            570360368, 570360077, 570360228, 570360231, 570360303, 570360149, 570360373,
            570360369, 570360460, 570360101, 570360249, 570360408, 570360282, 570360074,
            570360240, 570360148, 570360330, 570360397, 570360288, 570360223, 570360205,
            570360299, 570360291, 570360352, 570360189, 570360319, 570360353, 570360428,
    };
    /** The six continent names in the engine's string ids (the map labels), by continent index. */
    public static final int[] gameStageNames = {
            570360439, 570360236, 570360309, 570360250, 570360234, 570360452,
    };

    /** Territory index of an engine name id (a card's territory), or -1. */
    public static int getSize(int nameId) {
        for (int i = 0; i < nameTextIds.length; i++) {
            if (nameTextIds[i] == nameId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Six groups of tile ids, one row per type used by assignSlot; applyOrder turns each id back
     * into a tileIds index with indexOfTile.
     */
    private static int[][] slotTable = {
            {570360309, 570360272, 570360336, 570360275,},
            {570360097, 570360376, 570360322, 570360088, 570360260, 570360172, 570360216, 570360150, 570360395,},
            {570360227, 570360385, 570360266, 570360200, 570360184, 570360299,},
            {570360160, 570360126, 570360076, 570360355, 570360175, 570360359, 570360286,},
            {570360283, 570360214, 570360416, 570360335,},
            {570360310, 570360163, 570360229, 570360166, 570360428, 570360449, 570360102, 570360233, 570360073, 570360356, 570360149, 570360218,},
    };
    /**
     * Row lengths of slotTable, which applyOrder reads as the tile count of each type. They total
     * 42, the length of tileIds.
     */
    public static final int[] slotCounts = {4, 9, 6, 7, 4, 12,};
    /**
     * Archetype code of each layout sprite by sprite index. Loading, dumping and refresh all use
     * this same entry, so the codes must stay in step with the sprite order.
     */
    private static int[] layoutCodes = {5, 4, 9, 6, 8, 7,};
    /**
     * The spriteIds entry used to label each sprite. Neighbours swap, so sprite 0 shows label 1
     * and sprite 1 shows label 0.
     */
    private static int[] swapOrder = {1, 0, 3, 2, 5, 4,};
    /**
     * Animation started on each layout sprite whenever it is built.
     */
    private static int[] frameIds = {0, 0, 0, 0, 0, 0,};
    public int width;
    public int height;
    private int speed;
    /** One row per territory: {territory index, x, y} of its figure on the map. */
    public int[][] labels;
    /** Bounds of the playable map area; the whole map (margins 0) unless set otherwise. */
    public int left;
    public int top;
    /**
     * Set to the map height by loadState(0).
     */
    public int bottom;
    public int marginX;
    public int marginY;
    public int topMargin;
    public int bottomMargin;
    public int rightMargin;
    private Sprite[] sprites;
    /**
     * The x,y position of each layout sprite, stored in pairs (sprite i at 2i and 2i + 1) so that
     * refresh can rebuild sprites after releaseCache.
     */
    int[] coords;

    /**
     * Type 0 reads the layout (size, speed and up to six sprite positions); type 1 loads the board
     * into GameEngine.territories.
     */
    public final void loadState(int dataType) {
        if (dataType == 0) {
            GameEngine.initData();
            // If openStream returns null, the first read throws, and the catch below marks the
            // layout as failed.
            DataInputStream stream = Strings.openStream(33554818);
            try {
                this.width = stream.readInt();
                this.height = stream.readInt();
                // Two ints are read and discarded so that the fields after them line up.
                stream.readInt();
                stream.readInt();
                this.speed = stream.readInt();

                // readByte is signed, so a count byte above 127 gives a negative size. The array
                // allocation then throws, and the catch clears the layout.
                int spriteCount = stream.readByte();
                this.bottom = this.height;

                // Caps the count at six, the number of layout codes. Any further positions in the
                // stream are left unread.
                if (spriteCount > layoutCodes.length) {
                    spriteCount = layoutCodes.length;
                }
                this.sprites = new Sprite[spriteCount];
                this.coords = new int[12];

                for (int i = 0; i < spriteCount; i++) {
                    int posX = stream.readInt();
                    int posY = stream.readInt();
                    if (i < 6) {
                        this.coords[i << 1] = posX;
                        this.coords[(i << 1) + 1] = posY;
                    }
                    GameEngine.loadArchetypeCharacter(layoutCodes[i], 0);
                    this.sprites[i] = new Sprite(layoutCodes[i], 0);
                    this.sprites[i].setOffset(posX, posY);
                    this.sprites[i].play(frameIds[i], true);
                }
            } catch (Exception e) {
                // On any failure, every sprite slot and its archetype are dropped, and width and
                // height become -1 so that callers can tell the layout failed to load.
                int total;
                if (this.sprites != null) {
                    total = this.sprites.length;
                    for (int i = 0; i < total; i++) {
                        this.sprites[i] = null;
                        GameEngine.dumpArchetypeCharacter(layoutCodes[i], 0);
                    }
                }
                this.width = -1;
                this.height = -1;
                this.sprites = null;
                this.coords = null;
            } finally {
                if (stream != null) {
                    try {
                    	stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else if (dataType == 1) {
            // Type 1 replaces GameEngine.territories, and labels keeps one {kind, x, y} row per
            // entry in board order.
            GameEngine.territories = loadObjects();
            this.labels = new int[GameEngine.territories.size()][];
            for (int i = 0; i < this.labels.length; i++) {
                Soldier entry = GameEngine.territories.units[i];
                this.labels[i] = new int[]{entry.kind, entry.originX, entry.originY};
            }
        }
    }

    /**
     * Shares targetArray.size() pieces across GameState.count slots. Each slot gets size /
     * shuffleKeys.length pieces, and the first size % shuffleKeys.length slots dealt get one more;
     * 42 pieces over four keys gives 10 each and 11 for the first two dealt. Only the length of
     * shuffleKeys is used, and a null or empty array deals nothing.
     */
    public static void distribute(int[] shuffleKeys, UnitGroup targetArray) {
        if (shuffleKeys == null || shuffleKeys.length <= 0) {
            return;
        }
        int numShuffleKeys = shuffleKeys.length;
        int itemCount = targetArray.size();
        int itemsPerShuffleKey = itemCount / numShuffleKeys;
        int remainingItems = itemCount % numShuffleKeys;

        // In a multiplayer game every slot is dealt in index order with full shuffling.
        if (GameState.getInstance().dirty) {
            for (int slot = 0; slot < GameState.getInstance().count; slot++) {
                int numToAssign = itemsPerShuffleKey;
                if (remainingItems > 0) {
                    numToAssign++;
                    remainingItems--;
                }
                assignSlot(slot, numToAssign, true, targetArray);
            }
            return;
        }

        // Outside multiplayer, a slot whose target equals offsets[0] is dealt first and with full
        // shuffling, so it is first in line for a remainder piece.
        int bigSlotId = -1;
        int type = -1;
        // The switch copies offsets[0] into type only for values 0 to 5. Any other value leaves
        // -1, and then no slot is dealt early.
        switch (GameState.getInstance().offsets[0]) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
        }

        if (type != -1) {
            // Only the first slot with a matching target is dealt early.
            for (int i = 0; i < GameState.getInstance().count; i++) {
                if (type == GameState.getInstance().targets[i]) {
                    bigSlotId = i;
                    int numToAssign = itemsPerShuffleKey;
                    if (remainingItems > 0) {
                        numToAssign++;
                        remainingItems--;
                    }
                    assignSlot(bigSlotId, numToAssign, true, targetArray);
                    break;
                }
            }
        }

        // deal slot 0, unless it was dealt first above
        int numToAssign;
        if (bigSlotId != 0) {
            numToAssign = itemsPerShuffleKey;
            if (remainingItems > 0) {
                numToAssign++;
                remainingItems--;
            }
            // Outside multiplayer, slot 0 is the only slot dealt with distributeAll false, unless
            // it was already dealt early.
            assignSlot(0, numToAssign, false, targetArray);
        }

        // deal the other slots
        for (int i = 1; i < GameState.getInstance().count; i++) {
            // Skipping bigSlotId ensures that no slot is dealt twice.
            if (i != bigSlotId) {
                numToAssign = itemsPerShuffleKey;
                if (remainingItems > 0) {
                    numToAssign++;
                    remainingItems--;
                }
                assignSlot(i, numToAssign, true, targetArray);
            }
        }
    }

    /**
     * Makes itemsToAssign applyOrder calls for slotId, each trying the six types in an order
     * derived from offsets[slotId]. With distributeAll, every piece uses a fresh full shuffle of
     * that order. Otherwise the first bigSlotCount pieces keep the order's first two types in
     * front, each part shuffled separately, and later pieces use the reverse of such an order.
     */
    private static void assignSlot(int slotId, int itemsToAssign, boolean distributeAll, UnitGroup targetArray) {
        int bigSlotPercentage = -1;
        switch (GameState.getInstance().step) {
            case 0:
                bigSlotPercentage = 50;
                break;
            case 1:
                bigSlotPercentage = 35;
                break;
            case 2:
                bigSlotPercentage = 10;
                break;
        }
        // Number of pieces that keep the two leading types first: GameState step 0, 1 or 2 gives
        // 50, 35 or 10 percent, so 7 pieces at 35 percent gives 2. Any other step leaves the
        // percentage at -1, the count at zero or below, and every piece takes the reversed order.
        int bigSlotCount = (itemsToAssign * bigSlotPercentage) / 100;

        // placement order of the types
        int[] sortedTypes = {0, 1, 2, 3, 4, 5};
        // Offsets 0 to 5 order the types by the counts of the slot whose target is that value, and
        // they need such a slot, since getSlotOrder otherwise returns null. Offsets 6 to 11 are
        // fixed orders. Offsets 12 to 19 shuffle 0..5, and any other offset keeps 0..5.
        switch (GameState.getInstance().offsets[slotId]) {
            case 0:
                sortedTypes = getSlotOrder(0);
                break;
            case 1:
                sortedTypes = getSlotOrder(1);
                break;
            case 2:
                sortedTypes = getSlotOrder(2);
                break;
            case 3:
                sortedTypes = getSlotOrder(3);
                break;
            case 4:
                sortedTypes = getSlotOrder(4);
                break;
            case 5:
                sortedTypes = getSlotOrder(5);
                break;
            case 6:
                sortedTypes[0] = 1;
                sortedTypes[1] = 4;
                sortedTypes[2] = 0;
                sortedTypes[3] = 2;
                sortedTypes[4] = 3;
                sortedTypes[5] = 5;
                break;
            case 7:
                sortedTypes[0] = 5;
                sortedTypes[1] = 2;
                sortedTypes[2] = 0;
                sortedTypes[3] = 1;
                sortedTypes[4] = 3;
                sortedTypes[5] = 4;
                break;
            case 8:
                sortedTypes[0] = 3;
                sortedTypes[1] = 0;
                sortedTypes[2] = 1;
                sortedTypes[3] = 2;
                sortedTypes[4] = 4;
                sortedTypes[5] = 5;
                break;
            case 9:
                sortedTypes[0] = 3;
                sortedTypes[1] = 4;
                sortedTypes[2] = 0;
                sortedTypes[3] = 1;
                sortedTypes[4] = 2;
                sortedTypes[5] = 5;
                break;
            case 10:
                sortedTypes[0] = 1;
                sortedTypes[1] = 2;
                sortedTypes[2] = 0;
                sortedTypes[3] = 3;
                sortedTypes[4] = 4;
                sortedTypes[5] = 5;
                break;
            case 11:
                sortedTypes[0] = 5;
                sortedTypes[1] = 0;
                sortedTypes[2] = 1;
                sortedTypes[3] = 2;
                sortedTypes[4] = 3;
                sortedTypes[5] = 4;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                sortedTypes[0] = 0;
                sortedTypes[1] = 1;
                sortedTypes[2] = 2;
                sortedTypes[3] = 3;
                sortedTypes[4] = 4;
                sortedTypes[5] = 5;
                sortedTypes = permute(sortedTypes, 0);
                break;
        }

        // place the pieces
        for (int i = 0; i < itemsToAssign; i++) {
            // permute builds a new array on every call, so each piece draws its own random order
            // while sortedTypes itself stays as chosen above.
            if (distributeAll) {
                applyOrder(permute(sortedTypes, 0), targetArray, slotId);
            } else {
                if (i < bigSlotCount) {
                    // For example, with sortedTypes {3, 0, 1, 2, 4, 5}, these pieces try 3 and 0
                    // first in either order, then 1, 2, 4 and 5 in a shuffled order.
                    applyOrder(permute(sortedTypes, 2), targetArray, slotId);
                } else {
                    applyOrder(Placement.reverse(permute(sortedTypes, 2)), targetArray, slotId);
                }
            }
        }
    }

    /**
     * Places at most one piece: for each type in order it scans that type's tiles from a random
     * start, wrapping round, and sets the first tile whose entry has no remaining count or lies
     * outside targetArray.units, then returns. If no tile qualifies, nothing is placed.
     */
    private static void applyOrder(int[] orderArray, UnitGroup targetArray, int slotId) {
        for (int index = 0; index < orderArray.length; index++) {
            int pieceTypesCount = slotCounts[orderArray[index]];
            int startPieceTypeIndex = GameEngine.randomInRange(0, pieceTypesCount - 1);
            for (int i = 0; i < pieceTypesCount; i++) {
                // Wraps within the row. With seven tiles and a start of 5, tiles 5, 6, 0, 1, 2, 3,
                // 4 are tried in that order.
                int currentPieceTypeIndex = (startPieceTypeIndex + i) % pieceTypesCount;
                int firstUnassignedIndex;
                if ((firstUnassignedIndex = indexOfTile(slotTable[orderArray[index]][currentPieceTypeIndex])) != -1) {
                    // The tileIds index from indexOfTile is used directly as the unit index in
                    // targetArray.
                    boolean invalidTarget = targetArray.units == null || firstUnassignedIndex < 0 || firstUnassignedIndex >= targetArray.units.length || targetArray.units[firstUnassignedIndex].health <= 0;

                    if (invalidTarget) {
                        targetArray.resetUnit(firstUnassignedIndex, slotId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the six types ordered by Placement.sort over the counts of the slot whose id is
     * slotId, or null if no slot has that id.
     */
    public static int[] getSlotOrder(int slotId) {
        // count per type
        int[] typeCounts = new int[6];
        // placement order
        int[] sortedTypes = new int[6];

        // The slot's position in GameState picks the counts row; slotId is matched against targets
        // and is not used as that position.
        int assignedOrderIndex = -1;
        for (int i = 0; i < GameState.getInstance().count; i++) {
            if (slotId == GameState.getInstance().targets[i]) {
                assignedOrderIndex = i;
                break;
            }
        }
        if (assignedOrderIndex == -1) {
            return null;
        }

        // default ascending order 0 -> 1 -> 2 -> 3 -> 4 -> 5
        sortedTypes[0] = 0;
        sortedTypes[1] = 1;
        sortedTypes[2] = 2;
        sortedTypes[3] = 3;
        sortedTypes[4] = 4;
        sortedTypes[5] = 5;

        // count per type
        typeCounts[0] = GameState.getInstance().counts[assignedOrderIndex][0];
        typeCounts[1] = GameState.getInstance().counts[assignedOrderIndex][1];
        typeCounts[2] = GameState.getInstance().counts[assignedOrderIndex][2];
        typeCounts[3] = GameState.getInstance().counts[assignedOrderIndex][3];
        typeCounts[4] = GameState.getInstance().counts[assignedOrderIndex][4];
        typeCounts[5] = GameState.getInstance().counts[assignedOrderIndex][5];

        Placement.sort(typeCounts, sortedTypes);

        return sortedTypes;
    }

    /**
     * Returns a new permutation of originalArray. The first partitionStartIndex entries are
     * reordered only among themselves, and the rest only among themselves, so 0 shuffles
     * everything. Each pick draws a random index within its part and, if that entry is already
     * taken, probes forward with wrap-around to the next free one. For example, partition 2 on {3,
     * 0, 1, 2, 4, 5} gives 3 and 0 in some order, followed by 1, 2, 4 and 5 in some order.
     */
    private static int[] permute(int[] originalArray, int partitionStartIndex) {
        int totalTypes = originalArray.length;
        int remainingTypesCount = totalTypes - partitionStartIndex;
        int[] permutedArray = new int[totalTypes];
        boolean[] selectedTypes = new boolean[totalTypes];
        int resultIndex = 0;

        // nothing chosen yet: every position -1
        for (int i = 0; i < totalTypes; i++) {
            permutedArray[i] = -1;
            selectedTypes[i] = false;
        }

        // shuffle the leading part
        if (partitionStartIndex > 0) {
            for (int i = 0; i < partitionStartIndex; i++) {
                int index = GameEngine.randomInRange(0, partitionStartIndex - 1);
                if (!selectedTypes[index]) { // not taken yet
                    permutedArray[resultIndex++] = originalArray[index];
                    selectedTypes[index] = true; // mark it taken
                } else {
                    // find the next entry not taken (linear search)
                    for (int j = 1; j < partitionStartIndex; j++) {
                        int nextSlot = (index + j) % partitionStartIndex;
                        if (!selectedTypes[nextSlot]) {
                            permutedArray[resultIndex++] = originalArray[nextSlot];
                            selectedTypes[nextSlot] = true;
                            break;
                        }
                    }
                }
            }
        }

        // the remaining entries, shuffled
        for (int i = 0; i < remainingTypesCount; i++) {
            // Indices here are offsets into the part after partitionStartIndex, and the probe
            // wraps only within that part, so trailing entries never mix with leading ones.
            int index = GameEngine.randomInRange(0, remainingTypesCount - 1);
            if (!selectedTypes[partitionStartIndex + index]) {
                permutedArray[resultIndex++] = originalArray[partitionStartIndex + index];
                selectedTypes[partitionStartIndex + index] = true;
            } else {
                // find the next entry not taken (linear search)
                for (int j = 1; j < remainingTypesCount; j++) {
                    int nextSlot = (index + j) % remainingTypesCount;
                    if (!selectedTypes[partitionStartIndex + nextSlot]) {
                        permutedArray[resultIndex++] = originalArray[partitionStartIndex + nextSlot];
                        selectedTypes[partitionStartIndex + nextSlot] = true;
                        break;
                    }
                }
            }
        }

        return permutedArray;
    }

    /**
     * paintMode 0 draws the layout sprites and their labels, 2 draws the board, and -1 draws both;
     * any other value draws nothing.
     */
    public final void paint(Graphics graphics, int paintMode, int offsetX, int offsetY) {
        if (paintMode == -1 || paintMode == 0) {
            if (this.sprites != null) {
                // A null sprites[2] marks sprites dropped by releaseCache, and nothing in the
                // layout is drawn until refresh rebuilds them.
                if (this.sprites[2] != null) {
                    int total = this.sprites.length;
                    for (int i = 0; i < total; i++) {
                        this.sprites[i].play(0, false);
                        this.sprites[i].paint(graphics, -offsetX, -offsetY);
                        // Frame 1 is selected only to measure where the label goes; the next paint
                        // selects frame 0 again before drawing.
                        this.sprites[i].play(1, false);
                        this.sprites[i].computeBounds();
                        int x = Sprite.boundsResult[0];
                        int y = Sprite.boundsResult[1];
                        // The label text comes from spriteIds through swapOrder and is placed at
                        // the frame-1 bounds, shifted by the same offset as the map.
                        GameFlow.canvas.drawStringAligned(graphics, Strings.loadString(spriteIds[swapOrder[i]]), x - offsetX, y - offsetY, 6);
                    }
                }
            }
        }

        if (paintMode == -1 || paintMode == 2) {
            if (GameEngine.territories != null) {
                int total = GameEngine.territories.units.length;
                for (int i = 0; i < total; i++) {
                    // Entries are drawn in index order, so later ones cover earlier ones, and
                    // findTile scans in reverse to match this.
                    Soldier entry = GameEngine.territories.units[i];
                    int tx = entry.originX - offsetX;
                    int ty = entry.originY - offsetY;
                    // Entries whose origin lies more than 100 pixels outside the screen are
                    // not drawn, but their build still advances.
                    boolean onScreen = GameEngine.rectsIntersect(tx, ty, 1, 1, -100, -100, GameMain.screenWidth + 200, GameMain.screenHeight + 200);

                    if (!onScreen) {
                        entry.tickBuild(graphics, offsetX, offsetY);
                        continue;
                    }

                    // In the listed engine states, entries of flagged groups are drawn only while
                    // blinkTimer is at least 6, which makes them blink; all others are always
                    // drawn.
                    if (GameEngine.screenId != 138 && GameEngine.screenId != 187 && GameEngine.screenId != 188 && GameEngine.screenId != 196 && GameEngine.screenId != 199 && GameEngine.screenId != 200 && GameEngine.screenId != 155 || !GameState.getInstance().used[entry.kind]) {
                        entry.paint(graphics, offsetX, offsetY);
                        entry.paintCountBubble(graphics, offsetX, offsetY);
                        continue;
                    }
                    if (GameEngine.blinkTick >= 6) {
                        entry.paint(graphics, offsetX, offsetY);
                        entry.paintCountBubble(graphics, offsetX, offsetY);
                    }
                }
            }
        }
    }

    /**
     * Reads the board: a count, then for each entry its group, type, origin and a list of
     * neighbour indices. The result is also stored as GameState units. On a read failure, the
     * stack trace is printed and the partly filled group is returned, or null if even the count
     * could not be read.
     */
    private static UnitGroup loadObjects() {
        UnitGroup myList = null;
        DataInputStream stream = Strings.openStream(33554713);

        try {
            int count = stream.readInt();
            myList = new UnitGroup(count);
            for (int i = 0; i < count; i++) {
                Soldier entry = new Soldier();
                byte group = stream.readByte();
                byte type = stream.readByte();
                int originX = stream.readInt();
                int originY = stream.readInt();
                int linkCount = stream.readByte();

                // set up the territory
                entry.setup(type, group, (byte) 0, originX, originY);

                // cachedBounds holds the raw neighbour indices until the second pass turns them
                // into references.
                entry.cachedBounds = new int[linkCount];
                for (int j = 0; j < linkCount; j++) {
                    entry.cachedBounds[j] = stream.readInt();
                }

                myList.units[i] = entry;
            }

            // Links are resolved only after every entry exists, because an index may point to an
            // entry that is read later.
            int sizeCount = myList.size();
            for (int i = 0; i < sizeCount; i++) {
                Soldier entry = myList.units[i];
                int reproCount = entry.cachedBounds.length;
                entry.peers = new Soldier[reproCount];
                for (int j = 0; j < reproCount; j++) {
                    entry.peers[j] = myList.units[entry.cachedBounds[j]];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        GameState.getInstance().units = myList;
        return myList;
    }

    public final int findTile(UnitGroup source, int clickX, int clickY) {
        if (source == null) {
            return -1;
        }

        // Wraps x by one map width either way, so with width 480 a click at -20 tests 460 and one
        // at 500 tests 20. A click more than one width off is not wrapped further.
        if (clickX < 0) {
            clickX += this.width;
        } else if (clickX >= this.width) {
            clickX -= this.width;
        }

        int lastIndex = source.units.length - 1;
        // Scans from the last entry, the one drawn on top, so overlapping figures resolve to the
        // topmost. The result is the entry's kind, not its position in the group.
        for (int i = lastIndex; i >= 0; i--) {
            Soldier entry = source.units[i];
            if (entry.kind >= tileIds.length || tileIds[entry.kind] == -1) {
                continue;
            }
            if (entry.bodySprite.hitTest(clickX, clickY) != -1) {
                return entry.kind;
            }
        }
        return -1;
    }

    /**
     * Drops the six labelled sprites and their resources to make room; refresh prepares and
     * rebuilds them.
     */
    public final void releaseCache() {
        if (this.sprites == null) {
            return;
        }
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = null;
            GameEngine.dumpArchetypeCharacter(layoutCodes[i], 0);
        }
    }

    /**
     * Steps each layout sprite's animation by 100 while the sprites are built. After releaseCache
     * it does nothing until refresh rebuilds them.
     */
    public final void refreshSprites() {
        if (this.sprites == null) {
            return;
        }

        if (this.sprites[2] == null) {
            return;
        }

        int total = this.sprites.length;
        for (int i = 0; i < total; i++) {
            this.sprites[i].advance(100);
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * True only for an index inside both tileIds and the board whose entry has an owner other
     * than -1.
     */
    public static boolean isValidTile(int id) {
        if (id == -1 || id >= tileIds.length || GameEngine.territories == null || GameEngine.territories.units == null || id >= GameEngine.territories.units.length) {
            return false;
        }

        return GameEngine.territories.units[id].typeIndex != -1 ? true : false;
    }

    /**
     * Linear lookup of a resource id in tileIds, returning -1 if the id is absent; applyOrder uses
     * the result as a unit index.
     */
    public static int indexOfTile(int resourceId) {
        for (int i = 0; i < tileIds.length; i++) {
            if (tileIds[i] == resourceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds layout sprites at their stored positions once GameEngine reports it is loaded. A
     * slot is rebuilt when it is null, as after releaseCache, or when hasCharacterFlag is false
     * for its code, in which case the archetype is loaded again first.
     */
    public final void refresh() {
        if (!GameEngine.isLoaded()) {
            return;
        }

        // Needs a successful loadState(0), because a failed load leaves coords and sprites null.
        if (this.coords == null) {
            return;
        }

        if (this.sprites == null) {
            return;
        }

        for (int i = 0; i < this.sprites.length; i++) {
            if (!GameEngine.hasCharacterFlag(layoutCodes[i], 0)) {
                GameEngine.loadArchetypeCharacter(layoutCodes[i], 0);
                this.sprites[i] = null;
            }

            if (this.sprites[i] == null) {
                int x = this.coords[i << 1];
                int y = this.coords[(i << 1) + 1];
                this.sprites[i] = new Sprite(layoutCodes[i], 0);
                this.sprites[i].setOffset(x, y);
                this.sprites[i].play(frameIds[i], true);
            }
        }
    }
}
