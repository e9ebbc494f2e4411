/**
 * Spreads health over the Soldier units in GameState's units.units for one player, with random
 * amounts whose ranges depend on that player's ids entry. mapSlots turns the static hashes table
 * into slots, which holds unit indexes per region and side. allocate reads slots, so mapSlots must
 * run before it and clearSlots only after it. allocate first spreads each owned region's weight
 * over that region's slotted units. It then picks a target region (one borrowed from another
 * player, one from a strategy number, or the region nearest completion), walks that region's
 * neighbours rows to gather units, and splits owner among them. rebalance moves health from a
 * player's units to their peers; rollFor, portion and splitCount supply the random counts, and
 * sort and reverse are array helpers.
 */
public final class UnitPlacement {
    public static final int[] values = {
            37, 42, 48
    };

    // per region: rows of {kind, side...} tried in order when choosing where to place
    private static int[][][] neighbours =
            {
                    {
                            {0}, {2, 0}, {1, 3}, {3, 0, 3}, {5, 1}, {4, 2}
                    },
                    {
                            {1}, {0, 2}, {5, 1}, {3, 0}, {2, 2, 0}, {4, 2}
                    },
                    {
                            {2}, {3, 3}, {0, 1}, {5, 0}, {4, 2}, {1, 3, 1}
                    },
                    {
                            {3}, {5, 0}, {2, 2}, {1, 1}, {0, 2, 1}, {4, 2}
                    },
                    {
                            {4}, {5, 3}, {2, 2}, {3, 1}, {1, 0}, {0, 2}
                    },
                    {
                            {5}, {3, 1}, {4, 2}, {1, 0}, {2, 2}, {0, 2, 1}
                    }
            };
    // item ids expected on each region side; mapSlots resolves them to entry indices
    private static int[][][] hashes =
            {
                    {
                            null,
                            {570360272},
                            {570360309},
                            null
                    },
                    {
                            {570360376},
                            {570360097},
                            null,
                            {570360395}
                    },
                    {
                            {570360227},
                            {570360266},
                            {570360266, 570360227},
                            null
                    },
                    {
                            {570360126},
                            {570360355, 570360286},
                            null,
                            {570360359, 570360286}
                    },
                    {
                            null,
                            null,
                            {570360214, 570360283},
                            null
                    },
                    {
                            {570360102, 570360356, 570360229},
                            {570360163},
                            null,
                            {570360073, 570360149}
                    }
            };
    /**
     * Unit indexes shaped like hashes, [region 0..5][side 0..3][entry]; null until mapSlots runs
     * and after clearSlots. allocate uses each number as an index into GameState's units.units.
     */
    private static int[][][] slots;

    /**
     * Builds slots with the same shape as hashes, replacing each item id with the index in
     * entries.units of an entry whose group maps to that id. Ids that no entry matches keep the
     * default 0 of a new int array, so they point at entry 0. allocate reads slots, so this must
     * run before it, and clearSlots must not run in between.
     */
    public static void mapSlots(UnitGroup entries) {
        // Six regions by four sides, the same shape that both hashes and every loop below assume.
        slots = new int[6][4][];

        for (int count = 0; count < 6; count++) {
            for (int index = 0; index < 4; index++) {
                // A side with no ids in hashes stays null, and allocate's placement loop skips
                // null sides.
                slots[count][index] = null;
                if (hashes[count][index] != null) {
                    slots[count][index] = new int[hashes[count][index].length];
                }
            }
        }

        int length = entries.units.length;
        for (int itemCounter = 0; itemCounter < length; itemCounter++) {
            // Null units are skipped, so an empty array position is never written into slots.
            if (entries.units[itemCounter] == null) continue;
            // The unit's kind is mapped through Tables.tileIds to the value that the ids in hashes
            // are compared against.
            int group = Tables.tileIds[entries.units[itemCounter].kind];

            int index = itemCounter;
            int hash = group;

            // Every id on every side is checked for each unit, so the work grows with the number
            // of units times the total number of ids.
            for (int count = 0; count < 6; count++) {
                for (int index2 = 0; index2 < 4; index2++) {
                    if (slots[count][index2] != null) {
                        int length1 = slots[count][index2].length;
                        for (int counter2 = 0; counter2 < length1; counter2++) {
                            if (hashes[count][index2][counter2] == hash) {
                                // No break: if several entries map to the same id, the last one in
                                // entries.units wins. If two sides list the same id, both get the
                                // same index.
                                slots[count][index2][counter2] = index;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After this, allocate throws NullPointerException when it indexes slots, until mapSlots
     * builds it again.
     */
    public static void clearSlots() {
        slots = null;
    }

    /**
     * Looks up a five-entry table chosen by tableIndex; for example tableValue(1, 3) gives 1. Any
     * other tableIndex returns the default 2 without reading value, but for tableIndex 0..2 value
     * must lie in 0..4 or the array access throws.
     */
    public static int tableValue(int tableIndex, int value) {
        int count = 2;

        int[] values;
        switch (tableIndex) {
            case 0:
                values = new int[]{2, 0, 2, 0, 2};
                count = values[value];
                break;
            case 1:
                values = new int[]{2, 0, 0, 1, 1};
                count = values[value];
                break;
            case 2:
                values = new int[]{0, 0, 1, 1, 0};
                count = values[value];
                break;
        }

        return count;
    }

    /**
     * For index 1, only tableValue 1 or 3 is usable. For index 2, values 0, 1 and 3 are usable,
     * but 0 only while GameState is dirty. Every other index gives false.
     */
    public static boolean canUse(int index, int tableValue) {
        boolean[] flags;

        switch (index) {
            case 1:
                flags = new boolean[]{false, true, false, true, false};
                return flags[tableValue];

            case 2:
                flags = new boolean[]{true, true, false, true, false};
                if (!GameState.getInstance().dirty && tableValue == 0) {
                    return false;
                }
                return flags[tableValue];

            case 0:
                return false;
        }

        return false;
    }

    /**
     * For index 1, only tableValue 1 is flagged; for index 2, every value except 1 is flagged. Any
     * other index returns false.
     */
    public static boolean hasFlag(int index, int tableValue) {
        boolean[] flags;

        switch (index) {
            case 1:
                flags = new boolean[]{false, true, false, false, false};
                return flags[tableValue];

            case 2:
                flags = new boolean[]{true, false, true, true, true};
                return flags[tableValue];

            case 0:
                return false;
        }

        return false;
    }

    /**
     * Visits every unit once in a circular order that starts at a random position. It stops after
     * rollFor(2, player) units have qualified, or after one full pass if fewer qualify.
     */
    public static void rebalance(int player) {
        int length = GameState.getInstance().units.units.length;

        int counter = GameEngine.randomInRange(0, length - 1);
        // The limit comes from GameState.step rather than from the player's ids entry: 3 to 7 at
        // step 0, exactly 7 at step 1, 7 to 15 at step 2.
        int count = rollFor(2, player);

        int counter2 = 0;
        for (int i = 0; i < length; i++) {
            int counter3 = (i + counter) % length;
            Soldier tile = GameState.getInstance().units.units[counter3];

            // Negative codes only record which test failed; just 0 lets a unit give health. A unit
            // qualifies if it belongs to the player, has more than 1 health, has free slots and is
            // all of one type.
            int v2;
            if (tile == null) {
                v2 = -6;
            } else if (!UnitGroup.isMatch(tile, player)) {
                v2 = -12;
            } else if (tile.health <= 1) {
                v2 = -13;
            } else if (UnitGroup.getFreeSlots(tile) <= 0) {
                v2 = -14;
            } else if (!tile.allSameType()) {
                v2 = -15;
            } else {
                v2 = 0;
            }

            if (v2 == 0) {
                counter2++;
                int v3 = UnitGroup.getFreeSlots(tile);
                int counter4 = GameEngine.randomInRange(0, tile.peers.length - 1);
                // The free-slot count is moved from this unit to one randomly chosen peer, and is
                // added to that peer's spare as well. For example, 3 free slots take the unit from
                // 5 to 2 health.
                tile.health -= v3;
                tile.peers[counter4].health += v3;
                tile.peers[counter4].spare += v3;
                // counter2 counts only qualifying units, so rejected units do not use up the
                // limit.
                if (counter2 >= count) return;
            }
        }
    }

    /**
     * index is the player being placed for and owner is the amount of health to hand out in the
     * second phase. mapSlots must have run, because the first phase reads slots.
     */
    public static void allocate(int index, int owner) {
        kind_lp:
        for (int kind = 0; kind < 6; kind++) {
            // Phase one: for each region the player owns, its UnitGroup.getWeight amount is split
            // over the units listed in that region's slots.
            if (Rules.ownsContinent(index, kind)) {
                int kindIndex = kind;
                GameState.getInstance();
                int remaining = UnitGroup.getWeight(kind);

                // At most rollFor(0, index) units get a share before the rest goes to the last
                // unit touched.
                int count = rollFor(0, index);
                int cells = 0;
                Soldier last = null;

                // Random starting side; the modulo keeps neighbourIndex within 0..3 whatever the
                // draw returns.
                int start = GameEngine.randomInRange(0, 4);
                for (int side = 0; side < 4; side++) {
                    int neighbourIndex = (side + start) % 4;

                    if (slots[kindIndex][neighbourIndex] != null) {
                        int length = slots[kindIndex][neighbourIndex].length;
                        // Random starting entry within the side, so the same unit is not always
                        // served first.
                        int p = GameEngine.randomInRange(0, length);
                        for (int i = 0; i < length; i++) {
                            int off = (i + p) % length;

                            int slotHash = slots[kindIndex][neighbourIndex][off];
                            last = GameState.getInstance().units.units[slotHash];

                            // Each share is drawn between 1 and what remains. For example, with 5
                            // remaining a share of 3 leaves 2, and the next share is then drawn
                            // from 1..2.
                            int portion = GameEngine.randomInRange(1, remaining);
                            last.health += portion;
                            remaining -= portion;
                            // Once the weight is used up, this moves straight to the next region
                            // and skips the leftover step below.
                            if (remaining <= 0) continue kind_lp;
                            cells++;
                            // Setting side to 4 ends the outer side loop once the break leaves the
                            // inner one.
                            if (cells >= count) {
                                side = 4;
                                break;
                            }
                        }
                    }
                }

                // Any leftover goes to the last unit that got a share. If no side of the region
                // had slots, last stays null and the weight is not placed.
                if (remaining > 0 && last != null) {
                    last.health += remaining;
                }
            }
        }

        // Phase two: gather the units that will share owner.
        Soldier[] tileOffsets;
        int gotCells = 0;

        // In fill mode, up to 18 of the player's units with health 1 or less are gathered, and
        // each later gets exactly 1.
        if (shouldFill(index)) {
            int length2 = GameState.getInstance().units.units.length;
            tileOffsets = new Soldier[18];
            for (int k = 0; k < length2; k++) {
                Soldier tile = GameState.getInstance().units.units[k];
                if (tile != null && UnitGroup.isMatch(tile, index) && tile.health <= 1) {
                    tileOffsets[gotCells] = tile;
                    gotCells++;
                    if (gotCells >= 18) break;
                }
            }
        } else {
            // Otherwise room is made for rollFor(0, index) units, and a region is chosen to decide
            // which units they are.
            int count2 = rollFor(0, index);
            tileOffsets = new Soldier[count2];
            int target = -1;
            int strategy = GameState.getInstance().offsets[index];
            int region;

            // choose the region to reinforce
            pick:
            {
                // For a visible player, a region is borrowed from another player at level 0. The
                // starting player and the starting kind are random.
                if (GameState.getInstance().visible[index]) {
                    // Players are tried in a circular order from a random start; only those whose
                    // weights entry is 0 can lend a region.
                    int counter2 = GameEngine.randomInRange(0, GameState.getInstance().count - 1);
                    for (int k = 0; k < GameState.getInstance().count; k++) {
                        int other = (counter2 + k) % GameState.getInstance().count;
                        if (GameState.getInstance().weights[other] == 0) {
                            int c3 = GameEngine.randomInRange(0, 5);

                            for (int l = 0; l < 6; l++) {
                                int candidate = (c3 + l) % 6;
                                if (Rules.ownsContinent(other, candidate)) {
                                    // The first owned region found is taken when the roll is 90 or
                                    // below. On a failed roll both loops are ended, so no further
                                    // player or region is tried and the normal choice below runs.
                                    if (GameEngine.randomInRange(0, 100) <= 90) {
                                        region = candidate;
                                        break pick;
                                    }
                                    k = GameState.getInstance().count;
                                    l = 6;
                                }
                            }
                        }
                    }
                }

                // When the player is locked to another player, next, who still has units, the
                // player may copy next's targets entry as its strategy. The chance is 85, 40 or 50
                // percent for ids 0, 1 or 2.
                int next = GameState.getInstance().slots[index];
                if (GameState.getInstance().locked[index] && next != -1
                        && UnitGroup.sumCounts(GameState.getInstance(), next) > 0) {
                    int rnd = GameState.getInstance().ids[index];
                    int value = 0;
                    switch (rnd) {
                        case 0:
                            value = 85;
                            break;
                        case 1:
                            value = 40;
                            break;
                        case 2:
                            value = 50;
                            break;
                    }
                    if (GameEngine.randomInRange(0, 100) < value) {
                        strategy = GameState.getInstance().targets[next];
                    }
                }

                // Strategies 0..5 take the first entry of Tables.getSlotOrder, or -1 if it returns
                // null. Strategies 12..19 take bestIndex, and any other value leaves target at -1.
                switch (strategy) {
                    case 0:
                        target = firstEntry(0);
                        break;
                    case 1:
                        target = firstEntry(1);
                        break;
                    case 2:
                        target = firstEntry(2);
                        break;
                    case 3:
                        target = firstEntry(3);
                        break;
                    case 4:
                        target = firstEntry(4);
                        break;
                    case 5:
                        target = firstEntry(5);
                        break;
                    // Cases 6, 7, 10 and 11 default to the first region of a pair and switch to
                    // the second only if the second scores under 100 and above the first. A first
                    // score of 100 or more counts as no score, so any second score under 100 wins.
                    // They have no fallback to bestIndex.
                    case 6: {
                        int best = Integer.MIN_VALUE;
                        target = 1;
                        int rnd = Rules.scoreOf(index, 1);
                        if (rnd < 100) {
                            best = rnd;
                        }
                        int rnd2 = Rules.scoreOf(index, 4);
                        if (rnd2 < 100 && rnd2 > best) {
                            target = 4;
                        }
                        break;
                    }
                    case 7: {
                        int best = Integer.MIN_VALUE;
                        target = 5;
                        int rnd = Rules.scoreOf(index, 5);
                        if (rnd < 100) {
                            best = rnd;
                        }
                        int rnd2 = Rules.scoreOf(index, 2);
                        if (rnd2 < 100 && rnd2 > best) {
                            target = 2;
                        }
                        break;
                    }
                    case 8: {
                        int best = Integer.MIN_VALUE;
                        target = 3;
                        int rnd = Rules.scoreOf(index, 3);
                        if (rnd < 100) {
                            best = rnd;
                        }
                        int rnd2 = Rules.scoreOf(index, 0);
                        if (rnd2 < 100 && rnd2 > best) {
                            target = 0;
                            best = rnd2;
                        }
                        // Both scores were 100 or more, so the best-scoring region under 100 is
                        // used instead. For example, scores of 120 and 130 lead here.
                        if (best == Integer.MIN_VALUE) {
                            target = bestIndex(index);
                        }
                        break;
                    }
                    case 9: {
                        int best = Integer.MIN_VALUE;
                        target = 3;
                        int rnd = Rules.scoreOf(index, 3);
                        if (rnd < 100) {
                            best = rnd;
                        }
                        int rnd2 = Rules.scoreOf(index, 4);
                        if (rnd2 < 100 && rnd2 > best) {
                            target = 4;
                            best = rnd2;
                        }
                        if (best == Integer.MIN_VALUE) {
                            target = bestIndex(index);
                        }
                        break;
                    }
                    case 10: {
                        int best = Integer.MIN_VALUE;
                        target = 1;
                        int rnd = Rules.scoreOf(index, 1);
                        if (rnd < 100) {
                            best = rnd;
                        }
                        int rnd2 = Rules.scoreOf(index, 2);
                        if (rnd2 < 100 && rnd2 > best) {
                            target = 2;
                        }
                        break;
                    }
                    case 11: {
                        int best = Integer.MIN_VALUE;
                        target = 5;
                        int rnd = Rules.scoreOf(index, 5);
                        if (rnd < 100) {
                            best = rnd;
                        }
                        int rnd2 = Rules.scoreOf(index, 0);
                        if (rnd2 < 100 && rnd2 > best) {
                            target = 0;
                        }
                        break;
                    }
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        target = bestIndex(index);
                        break;
                    case 13:
                        target = bestIndex(index);
                        break;
                    default:
                        break;
                }

                // prefer the region closest to being completed
                int p = -1;
                int rndP = GameState.getInstance().ids[index];

                int percent = -1;
                int percentCell = -1;

                int bestCount = Integer.MIN_VALUE;

                for (int k = 0; k < 6; k++) {
                    int capacity = Tables.slotCounts[k];
                    int count = GameState.getInstance().counts[index][k];
                    // Integer percent filled; for example 3 of 4 gives 75.
                    int cp = (count * 100) / capacity;
                    // Full regions are skipped. Strict greater-than means that on a tie the
                    // lower-numbered region wins.
                    if (count != capacity && cp > bestCount) {
                        percentCell = k;
                        bestCount = cp;
                    }
                }

                switch (rndP) {
                    case 0:
                        percent = 85;
                        break;
                    case 1:
                        percent = 50;
                        break;
                    case 2:
                        percent = 70;
                        break;
                }
                // The thresholds are 85, 50 and 70 for ids 0, 1 and 2; a 75 percent region
                // overrides the strategy only for ids 1 and 2. For any other ids value the
                // threshold stays -1, so any region that is not full overrides it.
                if (percentCell != -1 && bestCount >= percent) {
                    p = percentCell;
                }

                if (p != -1) {
                    target = p;
                }
                // region can be -1 here, in which case nothing is gathered and owner is not
                // placed.
                region = target;
            }

            // Each row of neighbours starts with a region kind. The first row whose kind the
            // player has units in wins; row 0 is the region itself.
            if (region != -1) {
                int offsetB = -1;
                for (int k = 0; k < 6; k++) {
                    int kind = neighbours[region][k][0];
                    // offsetB is set before the test, so if no kind has units the last row, 5, is
                    // used.
                    offsetB = k;
                    if (GameState.getInstance().counts[index][kind] > 0) {
                        break;
                    }
                }
                if (offsetB != -1) {
                    int neighbourIndex = neighbours[region][offsetB][0];
                    collect:
                    {
                        // For a neighbour row, one side is picked at random from the entries after
                        // the kind, for example side 0 or 3 from the row {3, 0, 3}. The player's
                        // units listed on that side are gathered first.
                        if (offsetB != 0) {
                            int lastForDuch = GameEngine.randomInRange(1, neighbours[region][offsetB].length - 1);
                            int neighbourForDuch = neighbours[region][offsetB][lastForDuch];

                            int length4 = slots[neighbourIndex][neighbourForDuch].length;
                            for (int k = 0; k < length4; k++) {
                                int slotHash = slots[neighbourIndex][neighbourForDuch][k];

                                // Only units whose typeIndex equals the player are taken here;
                                // reaching count2 skips the wider scan below.
                                if (GameState.getInstance().units.units[slotHash].typeIndex == index) {
                                    tileOffsets[gotCells] = GameState.getInstance().units.units[slotHash];
                                    gotCells++;
                                    if (gotCells >= count2) break collect;
                                }
                            }
                        }

                        // This scan tops up the list with any of the player's units of the chosen
                        // kind's colour that also have another type with that colour.
                        int length3 = GameState.getInstance().units.units.length;
                        for (int k = 0; k < length3; k++) {
                            Soldier tile3 = GameState.getInstance().units.units[k];

                            int v;
                            if (tile3 == null) {
                                v = -6;
                            } else if (!UnitGroup.isMatch(tile3, index)) {
                                v = -7;
                            } else if (tile3.colorIndex != neighbourIndex) {
                                v = -17;
                            } else if (!tile3.hasOtherTypeWithColor(neighbourIndex)) {
                                v = -10;
                            } else {
                                v = 0;
                            }

                            if (v == 0) {
                                tileOffsets[gotCells] = tile3;
                                gotCells++;
                                if (gotCells >= count2) break;
                            }
                        }
                    }
                }
            }
        }

        // Hands owner out in list order, so earlier units are favoured.
        int length5 = tileOffsets.length;

        // Fill mode is checked again here and must give the same answer as above, because it
        // decides between shares of 1 and random shares.
        boolean fill = shouldFill(index);

        for (int i5 = 0; i5 < length5; i5++) {
            if (tileOffsets[i5] != null) {
                int p;
                if (fill) {
                    p = 1;
                } else {
                    // A random share between 1 and what is left; for example, owner 5 might split
                    // as 2 and then 2.
                    p = GameEngine.randomInRange(1, owner);
                }
                tileOffsets[i5].health += p;
                owner -= p;
                if (owner <= 0) return;
            }
        }

        // Any leftover goes to the first unit gathered. In the example above, the remaining 1 is
        // added to the first unit.
        if (owner > 0) {
            for (int k = 0; k < length5; k++) {
                if (tileOffsets[k] != null) {
                    tileOffsets[k].health += owner;
                    return;
                }
            }
        }
    }

    /**
     * Fill mode needs strategy 13 and a unit total of at least 18, which matches the size of the
     * fill list.
     */
    private static boolean shouldFill(int player) {
        if (GameState.getInstance().offsets[player] == 13
                && UnitGroup.sumCounts(GameState.getInstance(), player) >= 18) {
            return true;
        }
        return false;
    }

    /**
     * Returns the region with the highest score below 100 for player mode, or -1 if every score is
     * 100 or more. On a tie the lower region wins.
     */
    private static int bestIndex(int mode) {
        int defIndex = -1;

        int best = Integer.MIN_VALUE;
        for (int k = 0; k < 6; k++) {
            int p = Rules.scoreOf(mode, k);
            if (p < 100 && p > best) {
                defIndex = k;
                best = p;
            }
        }

        return defIndex;
    }

    /**
     * Uses the first region in the order Tables gives for this level, or -1 when there is none.
     */
    private static int firstEntry(int level) {
        int[] entries = Tables.getSlotOrder(level);
        if (entries != null) return entries[0];
        return -1;
    }

    /**
     * Action 0 uses ids ranges 1..4, 4..6 and 1..6, and action 1 uses 4..8, 2..4 and 2..8. Action
     * 2 depends on GameState.step instead. Any case not listed leaves min and max at 0.
     */
    public static int rollFor(int action, int index) {
        int min = 0;
        int max = 0;

        int value = GameState.getInstance().ids[index];
        switch (action) {
            case 0:
                switch (value) {
                    case 0:
                        min = 1;
                        max = 4;
                        break;
                    case 1:
                        min = 4;
                        max = 6;
                        break;
                    case 2:
                        min = 1;
                        max = 6;
                        break;
                }
                break;

            case 1:
                switch (value) {
                    case 0:
                        min = 4;
                        max = 8;
                        break;
                    case 1:
                        min = 2;
                        max = 4;
                        break;
                    case 2:
                        min = 2;
                        max = 8;
                        break;
                }
                break;

            case 2:
                switch (GameState.getInstance().step) {
                    case 0:
                        min = 3;
                        max = 7;
                        break;
                    case 1:
                        // Step 1 returns a fixed 7 without drawing a random number.
                        return 7;
                    case 2:
                        min = 7;
                        max = 15;
                        break;
                }
                break;
        }

        int p = GameEngine.randomInRange(min, max);
        return p;
    }

    /**
     * Returns a random percentage of count minus 1, from 70..100, 30..70 or 30..100 for ids 0, 1
     * or 2.
     */
    public static int portion(int index, int count) {
        int value = GameState.getInstance().ids[index];
        int min = 0;
        int max = 0;

        count -= 1;
        switch (value) {
            case 0:
                min = 70;
                max = 100;
                break;
            case 1:
                min = 30;
                max = 70;
                break;
            case 2:
                min = 30;
                max = 100;
                break;
        }

        int p = GameEngine.randomInRange(min, max);

        // Integer division rounds down; for example count 11 at 70 percent gives 10 * 70 / 100 =
        // 7.
        int result = count * p / 100;
        // The result is never below 1, even for count 1, where 0 * p is 0.
        if (result <= 0) result = 1;

        return result;
    }

    public static int splitCount(int index, int count) {
        int value = GameState.getInstance().ids[index];
        // Capped at 3 and at count minus 1; for example, count 2 gives 1 and count 10 gives 3.
        int max = Math.min(count - 1, 3);

        int result = 0;
        switch (value) {
            case 0:
                result = max;
                break;
            case 1:
                // Leaves at least as many as it takes: count 5 gives min(3, 2) = 2. Count 1 gives
                // 0.
                result = Math.min(max, count - max);
                break;
            case 2:
                // Random between 1 and the cap. Any ids value outside 0..2 returns 0.
                result = GameEngine.randomInRange(1, max);
                break;
        }

        return result;
    }

    /**
     * items2 is optional; when it is null only items is swapped, and when it is given it must be
     * at least as long as items.
     */
    private static void swap(int[] items, int[] items2, int a, int b) {
        int temp = items[a];
        items[a] = items[b];
        items[b] = temp;

        if (items2 != null) {
            temp = items2[a];
            items2[a] = items2[b];
            items2[b] = temp;
        }
    }

    // sorts in descending order, applying the same swaps to items2
    private static void quickSort(int[] items, int[] items2, int begin, int end) {
        // Lomuto partition around a random pivot: larger values are moved in front of it and equal
        // values stay behind it. Recursion handles only the left part, and the loop carries on
        // with the right part.
        int p;
        while (end > begin) {
            int pivotIndex = GameEngine.randomInRange(begin, end);
            int pivot = items[pivotIndex];

            swap(items, items2, pivotIndex, end);

            int counter = begin;

            for (int i = begin; i < end; i++) {
                // Strict greater-than puts equal values after the pivot; the order among them is
                // not kept.
                if (items[i] > pivot) {
                    swap(items, items2, counter++, i);
                }
            }

            swap(items, items2, counter, end);

            p = counter;

            quickSort(items, items2, begin, p - 1);

            // The pivot at p is in its final place, so only the range after it remains.
            begin = p + 1;
        }
    }

    /**
     * Sorts items in descending order, moving items2 along with it. An empty array gives end -1,
     * so nothing happens.
     */
    public static void sort(int[] items, int[] items2) {
        quickSort(items, items2, 0, items.length - 1);
    }

    /**
     * Reverses items in place and returns the same array; for an odd length the middle element
     * stays where it is.
     */
    public static int[] reverse(int[] items) {
        int length = items.length - 1;
        int begin = 0;

        while (begin < length) {
            int temp = items[begin];
            items[begin] = items[length];
            items[length] = temp;

            begin++;
            length--;
        }

        return items;
    }
}
