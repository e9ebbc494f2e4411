/**
 * Saved-game test and the secret objectives: 0..5 destroy an army colour, 6..11 continent pairs,
 * 12 hold 24 territories, 13 hold 18 territories with 2 armies each; 14 and up (displaced) count
 * as 12.
 */
public final class Rules
{
	public static boolean isEnabled()
	{
		// Depends only on SaveStore holding records under id 1.
		return SaveStore.hasRecords( 1 );
	}

    /**
     * Entries 0..13 hold one string id per objective; entries 14..19 repeat entries 0..5, so a
     * displaced colour offset reads the same text as the original colour.
     */
    private static int[] stringIds = {
        570360114, 570360143, 570360254, 570360432, 570360382, 570360096, 570360300, 570360117,
        570360165, 570360398, 570360070, 570360307, 570360352, 570360208, 570360114, 570360143,
        570360254, 570360432, 570360382, 570360096,
    };

    public static String getObjectiveText(int slot) {
        int offs;
        // Offsets of 14 and above mark a slot whose objective was displaced by eliminatePlayer or
        // prepare; they all share the label at index 12.
        if ((offs = GameState.getInstance().offsets[slot]) >= 14) {
            offs = 12;
        }
        return Strings.loadString(stringIds[offs]);
    }

	/**
	 * Unlike getObjectiveText, this indexes stringIds with the raw offset, so offsets 14 to 19
	 * resolve to their own entries in the table's tail.
	 */
	public static String getDescription(int slot) {
		int offs = GameState.getInstance().offsets[slot];
		String str = Strings.loadString(stringIds[offs]);
		// Colour objectives (0..5) and displaced ones (14..19) get string 570360422 appended, e.g.
		// offset 16 gives the text of offset 2 plus that suffix.
		if (offs < 6 || offs >= 14)
			str += Strings.loadString(570360422);
		return str;
	}

    public static boolean hasWon(int slot) {
    	boolean flag = false;
    	int i;

        // Cases 0..5 find the first seat whose target colour matches and succeed once
        // UnitGroup.isAvailable says false for it; with no such seat flag stays false.
        switch (GameState.getInstance().offsets[slot]) {
        case 0:
        	for (i = 0; i < GameState.getInstance().count; i++) {
        		if (GameState.getInstance().targets[i] == 0) {
        			flag = !UnitGroup.isAvailable(i);
        			break;
        		}
        	}
            break;
        case 1:
         	for (i = 0; i < GameState.getInstance().count; i++) {
        		if (GameState.getInstance().targets[i] == 1) {
        			flag = !UnitGroup.isAvailable(i);
        			break;
        		}
         	}
            break;
        case 2:
         	for (i = 0; i < GameState.getInstance().count; i++) {
        		if (GameState.getInstance().targets[i] == 2) {
        			flag = !UnitGroup.isAvailable(i);
        			break;
        		}
         	}
            break;
        case 3:
         	for (i = 0; i < GameState.getInstance().count; i++) {
        		if (GameState.getInstance().targets[i] == 3) {
        			flag = !UnitGroup.isAvailable(i);
        			break;
        		}
         	}
            break;
        case 4:
         	for (i = 0; i < GameState.getInstance().count; i++) {
        		if (GameState.getInstance().targets[i] == 4) {
        			flag = !UnitGroup.isAvailable(i);
        			break;
        		}
         	}
            break;
        case 5:
         	for (i = 0; i < GameState.getInstance().count; i++) {
        		if (GameState.getInstance().targets[i] == 5) {
        			flag = !UnitGroup.isAvailable(i);
        			break;
        		}
         	}
            break;
        case 6:
            // Cases 6, 7, 10 and 11 need both listed continents; 8 and 9 need their two plus any
            // one other, e.g. case 8 needs 3 and 0 and one of 1, 2, 4 or 5.
            flag = ownsContinent(slot, 1) && ownsContinent(slot, 4);
            break;
        case 7:
            flag = ownsContinent(slot, 5) && ownsContinent(slot, 2);
            break;
        case 8:
            flag = ownsContinent(slot, 3) && ownsContinent(slot, 0) && (ownsContinent(slot, 1) || ownsContinent(slot, 2) || ownsContinent(slot, 4) || ownsContinent(slot, 5));
            break;
        case 9:
             flag = ownsContinent(slot, 3) && ownsContinent(slot, 4) && (ownsContinent(slot, 1) || ownsContinent(slot, 2) || ownsContinent(slot, 0) || ownsContinent(slot, 5));
             break;
        case 10:
            flag = ownsContinent(slot, 1) && ownsContinent(slot, 2);
            break;
        case 11:
            flag = ownsContinent(slot, 5) && ownsContinent(slot, 0);
            break;
        case 12:
        // Displaced offsets 14..19 fall through to the 24-territory test, matching the label index
        // 12 they get in getObjectiveText.
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
            flag = UnitGroup.sumCounts(GameState.getInstance(), slot) >= 24;
            break;
        case 13:
            // Case 13 counts units that pass validateUnit for this slot and have health of at
            // least 2, and returns as soon as the count is known.
            GameState state = GameState.getInstance();
            int player = slot;
            int neededPieces = 18;
            int completedPieces = 0;

            int total = state.units.size();
            for (int i1 = 0; i1 < total; i1++) {
                Soldier node = state.units.units[i1];
                if ((UnitGroup.validateUnit(node, player) != 0) || (node.health < 2)) {
                    continue;
                }
                completedPieces++;
            }
            return (completedPieces >= neededPieces);
        }

        // An offset matching no case leaves flag false.
        return flag;
    }

    /**
     * True when the counter has met or passed its entry in Tables.slotCounts for the same index.
     */
    public static boolean ownsContinent(int slot, int counterIndex) {
        if (GameState.getInstance().counts[slot][counterIndex] >= Tables.slotCounts[counterIndex]) {
            return true;
        }
        return false;
    }

	/**
	 * After GameEngine.transferSlots hands the old position's cards to the new one, the first slot
	 * whose offset equals the moved id gets 14 added, unless it is the new position itself.
	 */
	public static void eliminatePlayer(int oldPosIdx, int newPosIdx) {
    	int i;
    	int id = GameState.getInstance().targets[oldPosIdx];
    	boolean flag = false;
    	int slot = -1;
    	GameEngine.transferSlots(oldPosIdx, newPosIdx);
    	// The loop stops at the first slot with the moved id, even when that slot is newPosIdx, so
    	// later matching slots are left alone.
    	for (i=0; i<GameState.getInstance().count; i++) {
    		if ((id != GameState.getInstance().offsets[i] ))
    			continue;
    		if (i != newPosIdx) {
    			// Adding 14 moves a colour offset into 14..19, e.g. 3 becomes 17, which hasWon
    			// scores as the 24-territory goal.
    			GameState.getInstance().offsets[i] += 14;
    			flag = true;
    			slot = i;
    		}
    		break;
    	}
    	// A human (weight 0) whose objective was displaced is told so (pending).
    	if (flag && (GameState.getInstance().weights[slot] == 0)) {
			GameState.getInstance().pending[slot] = true;
    	}
	}

	/**
	 * Assigns the slot positions for the tiles
	 * @param freeMove placement mode
	 */
	public static void prepare(int freeMove) {
		// A fresh array, one offset per seat, all 0 until assigned.
		GameState.getInstance().offsets = new int[GameState.getInstance().count];
		// true means an objective id cannot be drawn; colours 0..5 start blocked and each seat's
		// own colour is then unblocked, so only colours in play remain.
		final boolean markedEntries[] = new boolean[14];
		int duplicate = -1;
		markedEntries[0] = true;
		markedEntries[1] = true;
		markedEntries[2] = true;
		markedEntries[3] = true;
		markedEntries[4] = true;
		markedEntries[5] = true;
		int i;
		for (i = 0; i < GameState.getInstance().count; i++) {
			markedEntries[GameState.getInstance().targets[i]] = false;
		}

		// When not dirty in mode 2, the colours of seats 0 and 1 are blocked again, and seat 1 is
		// handed seat 0's colour directly below, bypassing the marks.
		if (!GameState.getInstance().dirty && (freeMove == 2)) {
			markedEntries[GameState.getInstance().targets[0]] = true;
			markedEntries[GameState.getInstance().targets[1]] = true;
		}

		for (i = 0; i < GameState.getInstance().count; i++) {
			boolean isSet = false;
            if (!GameState.getInstance().dirty && freeMove == 2 && i == 1) {
            	duplicate = GameState.getInstance().targets[0];
                isSet = true;
            }
            else {
                for (int attemptCount = 0; ((!isSet) && (attemptCount < 10)); attemptCount++) {
	            	// Up to 10 random draws from 0..13; one is accepted when it is unmarked and
	            	// canPlace allows it.
	            	duplicate = Math.abs(CharSearch.random.nextInt()) % 14;
	            	isSet = !markedEntries[duplicate] && canPlace(i, duplicate, freeMove);
	            }
            }
			if (!isSet) {
				// Fallback scans cyclically from the last draw, e.g. 13 tries 0, 1 and so on; if
				// none of the 14 fit, offsets[i] stays 0.
				for (int int1 = 0; int1 < 14; int1++) {
					duplicate = (duplicate + 1) % 14;
					if (markedEntries[duplicate] || !canPlace(i, duplicate, freeMove))
						continue;
					markedEntries[duplicate] = true;
					if (duplicate == GameState.getInstance().targets[i])
						duplicate += 14;
					GameState.getInstance().offsets[i] = duplicate;
					break;
				}
			}
			else {
				markedEntries[duplicate] = true;
				// A seat drawing its own colour keeps it with 14 added, e.g. colour 2 stores 16.
				if (duplicate == GameState.getInstance().targets[i])
					duplicate += 14;
				GameState.getInstance().offsets[i] = duplicate;
			}
		}
    }

	private static boolean canPlace(int slotIndex, int tileIndex, int freeMove) {
        boolean _isAllowed = false;
        // Weight 0 marks a human seat; non-human seats swap modes 0 and 2 and keep mode 1.
        final boolean isActive = GameState.getInstance().weights[slotIndex] == 0;
        // When replacing, canPlace returns true whatever the mode rules decide.
        final boolean isReplacing = (GameState.getInstance().dirty && (GameState.getInstance().targets.length == GameState.getInstance().phase)) ? true : false;
		if (!isActive) {
            switch (freeMove) {
            case 0:
                freeMove = 2;
                break;
            case 1:
                freeMove = 1;
                break;
            case 2:
                freeMove = 0;
                break;
            }
		}
        switch (freeMove) {
        case 0:
            // Of ids 0..19, mode 0 allows only 6, 7, 10, 11, 12 and 13.
            _isAllowed = tileIndex != 8
            		&& tileIndex != 9
            		&& tileIndex != 0
            		&& tileIndex != 1
            		&& tileIndex != 2
            		&& tileIndex != 3
            		&& tileIndex != 4
            		&& tileIndex != 5
            		&& tileIndex != 14
            		&& tileIndex != 15
            		&& tileIndex != 16
            		&& tileIndex != 17
            		&& tileIndex != 18
            		&& tileIndex != 19;
            break;
        case 1:
            _isAllowed = true;
            break;
        case 2:
            // In mode 2 seat 0 may not take seat 0's own colour while not dirty, and no seat may
            // take 12 or 13.
            _isAllowed = GameState.getInstance().dirty || (slotIndex != 0) || (tileIndex != GameState.getInstance().targets[0]);
            _isAllowed = _isAllowed && tileIndex != 12 && tileIndex != 13;
            break;
        	default:
        		;
        }
        // Reached by non-human seats whose original mode was 0; they may not take any human seat's
        // colour.
        if(!isActive && freeMove == 2) {
        	// Exclude tiles already held by active slots
			for (int i = 0; i < GameState.getInstance().count; i++) {
				if (GameState.getInstance().weights[i] == 0) {
					_isAllowed &= tileIndex != GameState.getInstance().targets[i];
				}
			}
        }
        // Equivalent to isReplacing || _isAllowed; a mode outside 0..2 leaves _isAllowed false.
        return !isReplacing && !_isAllowed? false : true;
    }

    public static int scoreOf(int slotIdx, int counterIdx) {
        // Integer percentage that truncates, e.g. count 3 of slotCounts 4 gives 75; it exceeds 100
        // once the count passes its table entry.
        return GameState.getInstance().counts[slotIdx][counterIdx] * 100 / Tables.slotCounts[counterIdx];
    }

}
