/**
 * Static helpers that map a group's units into a fixed grid of 6 rows by 4 slots, pick a target
 * row for a side, and spread health over soldiers using random draws tuned per side by GameState
 * settings. assignUnits must run first: it builds slotIndices from idTable, and distributeAmount
 * and collectTargets read it. applyToGroup drives the main path: spreadAll hands each owned row's
 * weight to distributeAmount, then collectTargets picks soldiers through chooseTarget,
 * findSlotIndex and slotTable, and the amount is split over them. A descending quicksort over
 * parallel arrays and an in-place reverse complete the class.
 */
public class Placement implements Saveable {

  public static final int[] tierValues = {
      37,
      42,
      48
  };

  /**
   * Indexed by row 0..5, then by candidate 0..5; entry 0 of a candidate is a row (0..5) and later
   * entries are slot numbers (0..3) within that row. Candidate 0 of each row is that row alone,
   * and every pairing of a candidate's first entry with a later entry names a non-null idTable
   * entry, so the slotIndices lookups in collectTargets find an array.
   */
  public static final int[][][] slotTable = {
      {
          {0},
          {2, 0},
          {1, 3},
          {3, 0, 3},
          {5, 1},
          {4, 2}
      },
      {
          {1},
          {0, 2},
          {5, 1},
          {3, 0},
          {2, 2, 0},
          {4, 2}
      },
      {
          {2},
          {3, 3},
          {0, 1},
          {5, 0},
          {4, 2},
          {1, 3, 1}
      },
      {
          {3},
          {5, 0},
          {2, 2},
          {1, 1},
          {0, 2, 1},
          {4, 2}
      },
      {
          { 4 },
          { 5, 3 },
          { 2, 2 },
          { 3, 1 },
          { 1, 0 },
          { 0, 2 }
      },
      {
          { 5 },
           { 3, 1 },
           { 4, 2 },
           { 1, 0 },
           { 2, 2 },
           { 0, 2, 1 }
      }
  };

  /**
   * Shape is 6 rows by 4 slots; each non-null entry lists ids that assignUnits matches against
   * Tables.nameTextIds, and null marks a slot with no units. slotIndices copies this shape, so
   * edits here must keep slotTable's pairings on non-null entries.
   */
  public static final int[][][] idTable = {
      {
          null,
          {570360288},
          {570360330},
          null
      },
      {
          {570360388},
          {570360098},
          null,
          {570360408}
      },
      {
          {570360240},
          {570360282},
          {570360282, 570360240},
          null
      },
      {
          {570360124},
          {570360368, 570360303},
          null,
          {570360373, 570360303}
      },
      {
          null,
          null,
          {570360223, 570360299},
          null
      },
      {
          {570360101, 570360369, 570360243},
          {570360165},
          null,
          {570360074, 570360148}
      }
  };

  /**
   * Unit indices laid out like idTable; null until assignUnits runs, and again after reset.
   */
  public static int[][][] slotIndices = null;

  public static void assignUnits(UnitGroup g) {
    // A fresh array is built on each call, so indices from an earlier group do not carry over; new
    // int arrays start at 0, so an id no unit carries leaves its entry pointing at unit 0.
    slotIndices = new int[6][4][];
    for (int i = 0; i < 6; ++i) {
      for (int j = 0; j < 4; ++j) {
        slotIndices[i][j] = null;
        if (idTable[i][j] != null) {
          slotIndices[i][j] = new int[idTable[i][j].length];
        }
      }
    }

    int count = g.units.length;
    for (int i = 0; i < count; ++i) {
      // Units are matched in order, so when two units share a name id the later index overwrites
      // the earlier one.
      replaceId(Tables.nameTextIds[g.units[i].kind], i);
    }
  }

  public static void reset() {
    // Until assignUnits runs again, the slotIndices lookups in distributeAmount and collectTargets
    // throw NullPointerException.
    slotIndices = null;
  }

  // Stores the unit index in every slot whose table entry holds the given id.
  private static void replaceId(int oldId, int newId) {
    int count = 0;
    for (int i = 0; i < 6; ++i) {
      for (int j = 0; j < 4; ++j) {
        // Null entries are slots with no ids and are skipped; slotIndices itself must already be
        // sized by assignUnits.
        if (slotIndices[i][j] != null) {
          count = slotIndices[i][j].length;
          for (int k = 0; k < count; ++k) {
            if (idTable[i][j][k] == oldId) {
              slotIndices[i][j][k] = newId;
            }
          }
        }
      }
    }
  }

  /**
   * idx must be 0..4 or the array access throws; a type outside 0..2 returns 2 without reading
   * idx. Example: type 1, idx 3 gives 1.
   */
  public static int getStepValue(int type, int idx) {
    int result = 2;
    switch (type) {
      case 0:
        int[] values0 = {2, 0, 2, 0, 2};
        result = values0[idx];
        break;
      case 1:
        int[] values1 = {2, 0, 0, 1, 1};
        result = values1[idx];
        break;
      case 2:
        int[] values2 = {0, 0, 1, 1, 0};
        result = values2[idx];
        break;
      default:
        // Keep default value
        break;
    }
    return result;
  }

  /**
   * Type 0 and unknown types give false. The table is built anew on each call, so clearing entry 0
   * when GameState is not dirty affects only this call: type 2, idx 0 is true only while dirty.
   */
  public static boolean isAvailable(int type, int idx) {
    boolean result = false;
    switch (type) {
      case 0:
        result = false;
        break;
      case 1:
        boolean[] replacement1 = {false, true, false, true, false};
        result = replacement1[idx];
        break;
      case 2:
        boolean[] replacement2 = {true, true, false, true, false};
        if (!GameState.getInstance().dirty) {
          replacement2[0] = false;
        }
        result = replacement2[idx];
        break;
      default:
        // Keep default value
        break;
    }
    return result;
  }

  /**
   * Same lookup as isAvailable without the dirty check; for type 1 only idx 1 is true, for type 2
   * only idx 1 is false.
   */
  public static boolean isAllowed(int type, int idx) {
    boolean result = false;
    switch (type) {
      case 0:
        result = false;
        break;
      case 1:
        boolean[] replacement1 = {false, true, false, false, false};
        result = replacement1[idx];
        break;
      case 2:
        boolean[] replacement2 = {true, false, true, true, true};
        result = replacement2[idx];
        break;
      default:
        // Keep default value
        break;
    }
    return result;
  }

  /**
   * Visits each unit once from a random start, wrapping, so with 5 units and offset 3 the order is
   * 3, 4, 0, 1, 2. Each unit whose deficit for this type is 0 gives getFreeSlots of its health to
   * one random peer, which also gains that much spare; the walk stops after rollCount(2, type)
   * donors or at the end of the list.
   */
  public static void stealPoints(int type) {
    int count = GameState.getInstance().units.units.length;
    int countInternal = -1;
    Soldier s = null;
    int rand = -1;
    int offset = GameEngine.randomInRange(0, count - 1);
    // Mode 2 ignores the side's ids and follows GameState.step: a draw between 3 and 7, exactly 7,
    // or a draw between 7 and 15 for steps 0, 1 and 2.
    int rolls = rand = rollCount(2, type);
    int collected = 0;
    int i = 0;
    int idx = 0;
    int target = 0;

    for (i = 0; i < count; ++i) {
      idx = (i + offset) % count;
      s = GameState.getInstance().units.units[idx];
      if (UnitGroup.deficit(s, type) == 0) {
        ++collected;
        target = UnitGroup.getFreeSlots(s);
        // idx now holds the peer index; the walk position comes from i, so the next unit is still
        // found correctly.
        idx = GameEngine.randomInRange(0, s.peers.length - 1);
        // The donor loses exactly what the peer gains, so their combined health is unchanged; each
        // is refreshed after its own change.
        s.health -= target;
        s.refresh();
        s.peers[idx].health += target;
        s.peers[idx].spare += target;
        s.peers[idx].refresh();
        if (collected >= rolls) {
          break;
        }
      }
    }
  }

  /**
   * Runs distributeAmount for every one of the 6 rows that Rules.ownsContinent reports for this
   * type, in row order.
   */
  public static void spreadAll(int type) {
    for (int i = 0; i < 6; ++i) {
      if (Rules.ownsContinent(type, i)) {
        distributeAmount(type, i);
      }
    }
  }

  /**
   * Hands the row's weight to units in slotIndices[idx], visiting its 4 slots from a random start
   * and each slot's units from a random rotation. Each unit gets a random share between 1 and what
   * remains; weight 5 with a first draw of 3 leaves 2 for the next unit. It returns once nothing
   * remains, and after rollCount(0, type) units it stops early with the remainder going to the
   * last unit served.
   */
  public static void distributeAmount(int type, int idx) {
    int maxSlots = 4;
    int amount = UnitGroup.getWeight(idx);
    Soldier s = null;
    int limit = rollCount(0, type);
    int filled = 0;
    int start = GameEngine.randomInRange(0, maxSlots);
    int j = 0;
    int slot = 0;
    int i = 0;
    int offset = 0;
    int size = 0;
    int total = 0;

    for (j = 0; j < maxSlots; ++j) {
      // The modulo keeps slot within 0..3 whatever value in 0..4 start takes.
      slot = (j + start) % maxSlots;
      if (slotIndices[idx][slot] != null) {
        size = slotIndices[idx][slot].length;
        offset = GameEngine.randomInRange(0, size);

        for (i = 0; i < size; ++i) {
          int index = slotIndices[idx][slot][(i + offset) % size];
          s = GameState.getInstance().units.units[index];
          total = GameEngine.randomInRange(1, amount);
          s.health += total;
          s.refresh();
          amount -= total;
          if (amount <= 0) {
            return;
          }
          ++filled;
          if (filled >= limit) {
            // Setting both loop variables to their bounds ends the inner and outer loops together
            // once the unit limit is reached.
            j = maxSlots;
            i = size;
          }
        }
      }
    }

    // s is the last unit served; it stays null only when every slot of the row was null, and then
    // nothing is added.
    if (amount > 0 && s != null) {
      s.health += amount;
      s.refresh();
    }
  }

  /**
   * spreadAll runs first, so owned rows receive their weight before this amount. Unused places in
   * the target array are null and are skipped. In a large group each target gets exactly 1,
   * otherwise a random share between 1 and the remainder; what is left goes to the first non-null
   * target. Example: amount 5 over 3 large-group targets gives 1 each, then the first gets 2 more.
   */
  public static void applyToGroup(int type, int amount) {
    spreadAll(type);
    Soldier[] group = collectTargets(type);
    int i = 0;
    int spread = 0;
    int count = group.length;
    boolean massive = isLargeGroup(type);

    for (i = 0; i < count; ++i) {
      if (group[i] != null) {
        spread = massive ? 1 : GameEngine.randomInRange(1, amount);
        group[i].health += spread;
        group[i].refresh();
        amount -= spread;
        if (amount <= 0) {
          return;
        }
      }
    }

    if (amount > 0) {
      for (i = 0; i < count; ++i) {
        if (group[i] != null) {
          group[i].health += amount;
          group[i].refresh();
          return;
        }
      }
    }
  }

  /**
   * For a large group, returns up to 18 soldiers of this type with health at most 1, in unit
   * order. Otherwise it fills up to rollCount(0, type) places: chooseTarget picks a row,
   * findSlotIndex a candidate whose row has a positive count, and for any candidate but the first,
   * soldiers of this type in one random slot come first. Remaining places go to units that
   * UnitGroup.compareUnits rates 0 against the candidate's row. Places never filled stay null.
   */
  public static Soldier[] collectTargets(int type) {
    int count = 18;
    Soldier s = null;
    Soldier[] result = null;
    int type2 = 0;
    int scan = 0;
    int found = 0;
    int pos = 0;
    int group = 0;
    int stateCount = 0;
    int j = 0;
    int i = 0;
    int filled = 0;

    if (isLargeGroup(type)) {
      stateCount = GameState.getInstance().units.units.length;
      result = new Soldier[count];
      for (i = 0; i < stateCount; ++i) {
        s = GameState.getInstance().units.units[i];
        if (s != null && UnitGroup.isMatch(s, type) && s.health <= 1) {
          result[filled] = s;
          ++filled;
          if (filled >= count) {
            return result;
          }
        }
      }
      return result;
    }

    int limit = rollCount(0, type);
    result = new Soldier[limit];

    scan = chooseTarget(type);
    if (scan == -1) {
      return result;
    }

    j = findSlotIndex(type, scan);
    if (j == -1) {
      return result;
    }

    // For j of 0 this is scan itself, and that candidate has no slot entries, so the slot pass is
    // skipped.
    found = slotTable[scan][j][0];
    if (j != 0) {
      // Draws among positions 1 onward, the slot numbers; for candidate {3, 0, 3} that picks slot
      // 0 or slot 3 of row 3.
      pos = GameEngine.randomInRange(1, slotTable[scan][j].length - 1);
      group = slotTable[scan][j][pos];
      type2 = slotIndices[found][group].length;

      for (pos = -1, scan = 0; scan < type2; ++scan) {
        i = slotIndices[found][group][scan];
        if (GameState.getInstance().units.units[i].typeIndex == type) {
          result[filled] = GameState.getInstance().units.units[i];
          ++filled;
          if (filled >= limit) {
            return result;
          }
        }
      }
    }

    type2 = GameState.getInstance().units.units.length;

    for (i = 0; i < type2; ++i) {
      s = GameState.getInstance().units.units[i];
      if (UnitGroup.compareUnits(found, s, type, true) == 0) {
        result[filled] = s;
        ++filled;
        if (filled >= limit) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * True only when the side's offsets value is 13 and its summed counts reach 18, the number of
   * places collectTargets reserves for this case.
   */
  public static boolean isLargeGroup(int type) {
    if (GameState.getInstance().offsets[type] == 13 && UnitGroup.sumCounts(GameState.getInstance(), type) >= 18) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first candidate i whose row slotTable[idx][i][0] has a positive count for this
   * type. result is set before each test, so with no positive count it ends at 5, not -1.
   */
  public static int findSlotIndex(int type, int idx) {
    int result = -1;
    int count = -1;
    for (int i = 0; i < 6; ++i) {
      count = slotTable[idx][i][0];
      result = i;
      if (GameState.getInstance().counts[type][count] > 0) {
        break;
      }
    }
    return result;
  }

  /**
   * Picks a row for side t. If t is visible, it looks from a random start for the first side with
   * weight 0 that owns some row; a draw of at most 90 returns one of that side's rows at once,
   * skipping all later stages. Otherwise a row follows from the side's offsets value, replaced by
   * the targets value of its slots side when locked[t] holds, that side has counts and rollChance
   * passes. findMostDamaged then overrides the choice whenever it finds a row.
   */
  private static int chooseTarget(int t) {
    int result = -1;
    int scan = -1;
    int idx = -1;
    int offset = GameState.getInstance().offsets[t];
    if (GameState.getInstance().visible[t]) {
      idx = GameEngine.randomInRange(0, GameState.getInstance().count - 1);
      for (int i = 0; i < GameState.getInstance().count; ++i) {
        scan = (idx + i) % GameState.getInstance().count;
        if (GameState.getInstance().weights[scan] == 0) {
          int alt = GameEngine.randomInRange(0, 5);
          for (int j = 0; j < 6; ++j) {
            int tgt = (alt + j) % 6;
            if (Rules.ownsContinent(scan, tgt)) {
              if (GameEngine.randomInRange(0, 100) <= 90) {
                return tgt;
              }
              // Setting i and j to their bounds ends both loops, so only the first weight-0 side
              // that owns a row is tried.
              i = GameState.getInstance().count;
              j = 6;
            }
          }
        }
      }
    }

    idx = GameState.getInstance().slots[t];
    if (GameState.getInstance().locked[t] && idx != -1 && UnitGroup.sumCounts(GameState.getInstance(), idx) > 0 && rollChance(t)) {
      offset = GameState.getInstance().targets[idx];
    }

    // Offsets 0..5 take the head of that tier's slot order, 6..11 compare a fixed pair of rows,
    // 12..19 take the best-scoring row; any other value leaves -1.
    switch (offset) {
      case 0:
        result = getFirstOfTier(0);
        break;
      case 1:
        result = getFirstOfTier(1);
        break;
      case 2:
        result = getFirstOfTier(2);
        break;
      case 3:
        result = getFirstOfTier(3);
        break;
      case 4:
        result = getFirstOfTier(4);
        break;
      case 5:
        result = getFirstOfTier(5);
        break;
      case 6:
        // a0 is declared here but each later case assigns it before use, as all cases share the
        // switch's scope. A score of 100 or more rules a row out: scores 40 for row 1 and 55 for
        // row 4 give 4, while if both are 100 or more row 1 is kept.
        int a0 = Integer.MIN_VALUE;
        result = 1;
        scan = Rules.scoreOf(t, result);
        if (scan < 100) {
          a0 = scan;
        }
        scan = Rules.scoreOf(t, 4);
        if (scan < 100 && scan > a0) {
          result = 4;
        }
        break;
      case 7:
        a0 = Integer.MIN_VALUE;
        result = 5;
        scan = Rules.scoreOf(t, result);
        if (scan < 100) {
          a0 = scan;
        }
        scan = Rules.scoreOf(t, 2);
        if (scan < 100 && scan > a0) {
          result = 2;
        }
        break;
      case 8:
        a0 = Integer.MIN_VALUE;
        result = 3;
        scan = Rules.scoreOf(t, result);
        if (scan < 100) {
          a0 = scan;
        }
        scan = Rules.scoreOf(t, 0);
        if (scan < 100 && scan > a0) {
          result = 0;
          a0 = scan;
        }
        // Unlike cases 6, 7, 10 and 11, this case and case 9 fall back to the best-scoring row
        // when neither score is below 100.
        if (a0 == Integer.MIN_VALUE) {
          result = findBestTarget(t);
        }
        break;
      case 9:
        a0 = Integer.MIN_VALUE;
        result = 3;
        scan = Rules.scoreOf(t, result);
        if (scan < 100) {
          a0 = scan;
        }
        scan = Rules.scoreOf(t, 4);
        if (scan < 100 && scan > a0) {
          result = 4;
          a0 = scan;
        }
        if (a0 == Integer.MIN_VALUE) {
          result = findBestTarget(t);
        }
        break;
      case 10:
        a0 = Integer.MIN_VALUE;
        result = 1;
        scan = Rules.scoreOf(t, result);
        if (scan < 100) {
          a0 = scan;
        }
        scan = Rules.scoreOf(t, 2);
        if (scan < 100 && scan > a0) {
          result = 2;
        }
        break;
      case 11:
        a0 = Integer.MIN_VALUE;
        result = 5;
        scan = Rules.scoreOf(t, result);
        if (scan < 100) {
          a0 = scan;
        }
        scan = Rules.scoreOf(t, 0);
        if (scan < 100 && scan > a0) {
          result = 0;
        }
        break;
      case 12:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
        result = findBestTarget(t);
        break;
      case 13:
        result = findBestTarget(t);
        break;
    }

    // Runs after every path except the early return, so a row found here replaces the switch's
    // choice.
    idx = findMostDamaged(t);
    if (idx != -1) {
      result = idx;
    }
    return result;
  }

  /**
   * Takes the row whose count for t is the highest integer percentage of Tables.slotCounts while
   * not yet full, ties keeping the earlier row. It is returned only if that percentage reaches 85,
   * 50 or 70 by the side's ids; other ids leave the threshold at -1, so any non-full row passes.
   * Example: 3 of 4 is 75, returned for ids 1 or 2 but not 0. With every row full the result is
   * -1.
   */
  public static int findMostDamaged(int t) {
    int result = -1;
    int offset = GameState.getInstance().ids[t];
    int scan = -1;
    int idx = -1;
    int count = Integer.MIN_VALUE;
    int i = -1;
    int target = -1;

    for (int j = 0; j < 6; ++j) {
      int maximum = Tables.slotCounts[j];
      int x = GameState.getInstance().counts[t][j];
      int y = x * 100 / maximum;
      if (x != maximum && y > count) {
        idx = j;
        count = y;
      }
    }

    switch (offset) {
      case 0:
        target = 85;
        break;
      case 1:
        target = 50;
        break;
      case 2:
        target = 70;
        break;
      default:
        // Keep value
        break;
    }

    if (idx != -1 && count >= target) {
      result = idx;
    }
    return result;
  }

  /**
   * Highest Rules.scoreOf over the 6 rows, counting only scores below 100; ties keep the lower
   * row, and -1 means every score was 100 or more.
   */
  private static int findBestTarget(int t) {
    int result = -1;
    int score = Integer.MIN_VALUE;
    int value = -1;
    for (int i = 0; i < 6; ++i) {
      value = Rules.scoreOf(t, i);
      if (value < 100 && value > score) {
        result = i;
        score = value;
      }
    }
    return result;
  }

  /**
   * Head of the tier's slot order, or -1 when Tables gives none.
   */
  private static int getFirstOfTier(int idx) {
    int[] ids = Tables.getSlotOrder(idx);
    if (ids != null) {
      return ids[0];
    }
    return -1;
  }

  /**
   * type picks the table, not a side: modes 0 and 1 set bounds by the side's ids, mode 2 by
   * GameState.step, where step 1 returns 7 without drawing. An unmatched value leaves both bounds
   * 0. Example: mode 1 with ids 0 draws between 4 and 8.
   */
  public static int rollCount(int type, int t) {
    int base = GameState.getInstance().ids[t];
    int idx = 0;
    int min = 0;
    int max = 0;

    switch (type) {
      case 0:
        switch (base) {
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
          default:
            break;
        }
        break;
      case 1:
        switch (base) {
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
          default:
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
            return 7;
          case 2:
            min = 7;
            max = 15;
            break;
          default:
            break;
        }
        break;
    }
    return GameEngine.randomInRange(min, max);
  }

  /**
   * Succeeds when a draw between 0 and 100 falls below 85, 40 or 50 by the side's ids; other ids
   * set the percent to 0.
   */
  public static boolean rollChance(int t) {
    int idx = GameState.getInstance().ids[t];
    int percent = 0;

    switch (idx) {
      case 0:
        percent = 85;
        break;
      case 1:
        percent = 40;
        break;
      case 2:
        percent = 50;
        break;
      default:
        // Keep value
        break;
    }
    return GameEngine.randomInRange(0, 100) < percent;
  }

  /**
   * Scales value minus 1 by a random percentage bounded by the side's ids, truncating: value 11,
   * ids 0 and a draw of 80 give 10 * 80 / 100 = 8. A result at or below 0, as for value 1, becomes
   * 1, so the return is never below 1.
   */
  public static int rollReduction(int t, int value) {
    int idx = GameState.getInstance().ids[t];
    int pct = 0;
    int min = 0;
    int max = 0;
    int range = value - 1;

    switch (idx) {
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
      default:
        // Use defaults
        break;
    }

    pct = range * GameEngine.randomInRange(min, max) / 100;
    if (pct <= 0) {
      pct = 1;
    }
    return pct;
  }

  /**
   * The cap is the smaller of value minus 1 and 3. ids 0 takes the cap, ids 1 also limits it to
   * value minus the cap (value 3 gives min(2, 1) = 1), ids 2 draws from 1 to the cap, and other
   * ids return 0.
   */
  public static int rollOffset(int t, int value) {
    int idx = GameState.getInstance().ids[t];
    int start = 1;
    int range = Math.min(value - 1, 3);
    int result = 0;

    switch (idx) {
      case 0:
        result = range;
        break;
      case 1:
        result = Math.min(range, value - range);
        break;
      case 2:
        result = GameEngine.randomInRange(start, range);
        break;
      default:
        // Leave as-is
        break;
    }
    return result;
  }

  public static void onEmpty(int t) {
  }

  /**
   * Applies the same swap to b when given, keeping a parallel array aligned with the values.
   */
  private static void swap(int[] a, int[] b, int x, int y) {
    int temp = a[x];
    a[x] = a[y];
    a[y] = temp;

    if (b != null) {
      temp = b[x];
      b[x] = b[y];
      b[y] = temp;
    }
  }

  // Partitions around a random pivot so that larger values come first.
  private static int partition(int[] v, int[] a, int lo, int hi) {
    // The pivot is moved to hi so the scan covers lo..hi-1; values equal to the pivot end up to
    // its right.
    int pivot = GameEngine.randomInRange(lo, hi);
    int pivotValue = v[pivot];
    swap(v, a, pivot, hi);
    int store = lo;
    for (int i = lo; i < hi; ++i) {
      if (v[i] > pivotValue) {
        swap(v, a, store++, i);
      }
    }
    swap(v, a, store, hi);
    return store;
  }

  /**
   * Sorts v[lo..hi] descending and mirrors each move in a. Example: v {3, 9, 5} with a {0, 1, 2}
   * ends as v {9, 5, 3} and a {1, 2, 0}.
   */
  public static void quickSort(int[] v, int[] a, int lo, int hi) {
    if (hi > lo) {
      int p = partition(v, a, lo, hi);
      quickSort(v, a, lo, p - 1);
      quickSort(v, a, p + 1, hi);
    }
  }

  /**
   * a may be null, otherwise it must be at least as long as v; an empty v gives hi -1, so nothing
   * moves.
   */
  public static void sort(int[] v, int[] a) {
    quickSort(v, a, 0, v.length - 1);
  }

  /**
   * Works in place with two indices moving toward each other and returns the same array: {1, 2, 3,
   * 4} swaps positions 0 and 3, then 1 and 2; the middle of an odd length stays put.
   */
  public static int[] reverse(int[] source) {
    int size = source.length - 1;
    for (int i = 0; i < size; ++i) {
      int temp = source[i];
      source[i] = source[size];
      source[size] = temp;
      --size;
    }
    return source;
  }
}
