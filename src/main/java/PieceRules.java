/**
 * Validation and scoring rules for board tiles.
 */
public final class PieceRules {

	public static final boolean matchesOwner(GameTile tile, int color) {
		return tile != null && tile.colorIndex == color;
	}

	/**
	 * Sums all tile counters for the given color.
	 */
	public static final int sumCounts(GameState state, int color) {
		// Adds the six counters at indexes 0 to 5 of the color's row; color must be a valid row of
		// counts.
		return state.counts[color][2]
				+ state.counts[color][5]
				+ state.counts[color][3]
				+ state.counts[color][1]
				+ state.counts[color][4]
				+ state.counts[color][0];
	}

	public static final int checkOwned(GameTile tile, int color) {
		if (tile == null)
			return -6;
		if (!matchesOwner(tile, color))
			return -7;
		return 0;
	}

	/**
	 * Codes match checkOwned, plus -17 when kind differs; ownership is checked before kind.
	 */
	public static final int checkOwnedType(byte type, GameTile tile, int color) {
		if (tile == null)
			return -6;
		if (!matchesOwner(tile, color))
			return -7;
		if (tile.kind != type)
			return -17;
		return 0;
	}

	/**
	 * Half the color's counter total, rounded down, but never below 3: a total of 11 gives 5, a
	 * total of 4 gives 2 and so 3.
	 */
	public static final int getMinimumCost(GameState state, int color) {
		return 0 + Math.max(sumCounts(state, color) / 2, 3);
	}

	public static final int getCurrentCap() {
		return getPreviousCap();
	}

	/**
	 * Types 0 to 5 have weights; any other type gives 0. All six weights sum to 24.
	 */
	public static final int getWeight(int tile_type) {
		int value = 0;
		if (tile_type == 2)
			value = 3;
		else if (tile_type == 5)
			value = 7;
		else if (tile_type == 3)
			value = 5;
		else if (tile_type == 1)
			value = 5;
		else if (tile_type == 4)
			value = 2;
		else if (tile_type == 0)
			value = 2;
		return value;
	}

	/**
	 * Adds the weight of each continent 0 to 5 that Rules.ownsContinent reports as held by color.
	 */
	public static int getSumOfWeights(int color) {
		int value = 0;
		if (Rules.ownsContinent(color, 5))
			value += getWeight(5);
		if (Rules.ownsContinent(color, 3))
			value += getWeight(3);
		if (Rules.ownsContinent(color, 1))
			value += getWeight(1);
		if (Rules.ownsContinent(color, 2))
			value += getWeight(2);
		if (Rules.ownsContinent(color, 0))
			value += getWeight(0);
		if (Rules.ownsContinent(color, 4))
			value += getWeight(4);
		return value;
	}

	/**
	 * Example: minimum cost 5 plus continents 1 and 4 held (5 + 2) gives 12, plus getPreviousCap
	 * once the shared state is done.
	 */
	public static final int getTotalValue(GameState state, int color) {
		int val = 0 + getMinimumCost(state, color)
				+ getSumOfWeights(color);
		if (GameState.getInstance().done) {
			val += getPreviousCap();
		}
		return val;
	}

	/**
	 * Codes in order: null -6, not owned -8, remaining of 1 or less -9, no differing neighbour
	 * -10.
	 */
	public static final int validateMove(GameTile tile, int color) {
		if (tile == null)
			return -6;
		if (!matchesOwner(tile, color))
			return -8;
		if (tile.remaining <= 1)
			return -9;
		if (!tile.hasDifferentNeighbour())
			return -10;
		return 0;
	}

	/**
	 * Returns 2 for the same tile and 1 when adjacent passes validateMove. If adjacent belongs to
	 * another color, it returns 0 when it neighbours target and -11 otherwise. A null tile or a
	 * target color does not own gives -6.
	 */
	public static final int validateMerge(GameTile target, GameTile adjacent, int color) {
		if (target != null && adjacent != null && matchesOwner(target, color)) {
			if (target == adjacent)
				return 2;
			int error;
			if ((error = validateMove(adjacent, color)) == 0)
				return 1;
			if (error == -8) {
				if (!target.isNeighbour(adjacent))
					return -11;
				return 0;
			}
			return error;
		}
		return -6;
	}

	/**
	 * Codes in order: not owned -12, remaining of 1 or less -13, no free slot -14, no same-color
	 * neighbour -15.
	 */
	public static final int validateSplit(GameTile tile, int color) {
		if (tile == null)
			return -6;
		if (!matchesOwner(tile, color))
			return -12;
		if (tile.remaining <= 1)
			return -13;
		if (getFreeSlots(tile) <= 0)
			return -14;
		if (!tile.hasSameColorNeighbour())
			return -15;
		return 0;
	}

	/**
	 * Returns 4 for the same tile, -16 if target is not owned, and 0 for neighbours. Otherwise it
	 * returns 3 when target passes validateSplit, or that method's error code.
	 */
	public static final int validateTransfer(GameTile source, GameTile target, int color) {
		if (source != null && target != null && matchesOwner(source, color)) {
			if (source == target)
				return 4;
			if (!matchesOwner(target, color))
				return -16;
			if (!source.isNeighbour(target)) {
				int error;
				if ((error = validateSplit(target, color)) == 0)
					return 3;
				return error;
			}
			return 0;
		}
		return -6;
	}

	/**
	 * remaining minus spriteIndex minus one, clamped at 0: remaining 5 and spriteIndex 2 give 2.
	 */
	public static final int getFreeSlots(GameTile tile) {
		int val = (tile.remaining - tile.spriteIndex);
		if (--val < 0)
			val = 0;
		return val;
	}

	/**
	 * True only while the shared state is paused and the slot has fewer than 5 occupied positions.
	 */
	public static final boolean isUnlockable(int slotIndex) {
		if (GameState.getInstance().paused && GameEngine.countOccupied(slotIndex) < 5) {
			return true;
		}
		return false;
	}

	/**
	 * Round 3 gives 10, round 4 gives 12, round 5 gives 15, and round 6 gives 25.
	 */
	public static final int getCap() {
		int value;
		if (GameState.getInstance().round < 5)
			value = 4 + 2 * GameState.getInstance().round;
		else if (GameState.getInstance().round == 5)
			value = 15;
		else
			value = (GameState.getInstance().round - 1) * 5;
		return value;
	}

	/**
	 * Same formula as getCap for the round before: round 1 gives 4, round 6 gives 15.
	 */
	public static final int getPreviousCap() {
		int page = GameState.getInstance().round - 1;
		int value;
		if (page < 5)
			value = 4 + (page << 1);
		else if (page == 5)
			value = 15;
		else
			value = (page - 1) * 5;
		return value;
	}

	/**
	 * Five occupied positions give 2 whether or not a triple exists; otherwise a valid triple
	 * gives 1.
	 */
	public static final int getBonusFor(int slotIndex) {
		int value = 0;
		if (GameEngine.countOccupied(slotIndex) == 5)
			value = 2;
		else if (GameEngine.hasValidTriple(slotIndex))
			value = 1;
		return value;
	}

	/**
	 * Both joker slots are always rejected; any other slot passes when Counters.tileAt for it is
	 * owned by posIdx.
	 */
	public static final boolean isAllowedAt(int posIdx, int slotIdx) {
		if ((slotIdx != UnitGroup.JOKER_A) && (slotIdx != UnitGroup.JOKER_B) && matchesOwner(Counters.tileAt(slotIdx), posIdx))
			return	true;
		return false;
	}

	public static final boolean hasSupply(int posIdx) {
		if (sumCounts(GameState.getInstance(), posIdx) > 0)
			return true;
		return false;
	}

}
