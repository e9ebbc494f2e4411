/**
 * Checks units against a wanted type and returns integer status codes: 0 means every check passed,
 * negative values name the first check that failed, and small positive values flag special merge
 * or transfer cases. checkMerge builds on validateSplit, and checkTransfer builds on
 * validateExtract, which uses getFreeSlots. The order of checks inside each method therefore
 * decides which code a caller sees. Costs and totals read the age, counts and flags of the shared
 * GameState singleton. An instance only wraps a Soldier array, sized at construction, and offers size, a
 * bulk effect and a per-cell reset over it.
 */
public final class UnitGroup {
    
    public Soldier[] units;

    /** The two joker cards: the last two rows of GameEngine.resolveTargetState, past the 42 territories. */
    public static final int JOKER_A = 42;
    public static final int JOKER_B = 43;

    /** Cards a hand holds at most. */
    public static final int getRowLength() {
        return 5;
    }

    /** Cards in a set. */
    public static final int getSetSize() {
        return 3;
    }

    private static Soldier territory(int index) {
        return GameState.getInstance().units.units[index];
    }

    /**
     * Three cards form a set when their shapes (resolveTargetState[card][1]) are all equal or all
     * different; a joker (shape 3) completes any set.
     */
    public static final boolean isValidSet(int card1, int card2, int card3) {
        int a = GameEngine.resolveTargetState[card1][1];
        int b = GameEngine.resolveTargetState[card2][1];
        int c = GameEngine.resolveTargetState[card3][1];
        if (a == 3 || b == 3 || c == 3)
            return true;
        return (a == b && b == c) || (a != b && b != c && a != c);
    }

    /**
     * validateExtract for the computer player: only an interior unit (every neighbour its own)
     * gives its spare armies away, so -15 means it borders an enemy.
     */
    public static final int deficit(Soldier unit, final int unitType) {
        if (unit == null)
            return -6;
        if (!isMatch(unit, unitType))
            return -12;
        if (unit.health <= 1)
            return -13;
        if (getFreeSlots(unit) <= 0)
            return -14;
        if (!unit.allSameType())
            return -15;
        return 0;
    }

    /**
     * validateType, then -10 unless the unit borders an enemy unit of the same continent
     * (tested only when border is set).
     */
    public static final int compareUnits(final int type, Soldier unit, final int unitType, boolean border) {
        int err = validateType((byte) type, unit, unitType);
        if (err != 0)
            return err;
        if (border && !unit.hasOtherTypeWithColor(type))
            return -10;
        return 0;
    }
    
    public static final boolean isMatch(Soldier unit, int unitType) {
        // A null unit never matches, so callers that test null first do so only to return their
        // own distinct code.
        if (unit == null || unit.typeIndex != unitType)
            return false;
        return true;
    }
    
    /**
     * Sums the six count slots kept by the game for the given kind.
     */
    public static final int sumCounts(GameState game, final int kind) {
        // The six slots are added out of order, which gives the same result as slots 0 through 5.
        // The kind row must hold at least six entries.
        return game.counts[kind][2] + game.counts[kind][5]
                + game.counts[kind][3] + game.counts[kind][1]
                + game.counts[kind][4] + game.counts[kind][0];
    }
    
    public static final int validateUnit(Soldier unit, final int unitType) {
        if (unit == null)
            return -6;
        if (!isMatch(unit, unitType))
            return -7;
        
        return 0;
    }
    
    public static final int validateType(final byte type, Soldier unit, final int unitType) {
        if (unit == null)
            return -6;
        if (!isMatch(unit, unitType))
            return -7;
        
        // This runs only after the kind matched, so -17 means the kind is right but the tier
        // differs from type.
        if (unit.colorIndex != type)
            return -17;
        
        return 0;
    }
    
    /**
     * Half of the summed counts, at least 3.
     */
    public static final int minBonus(GameState game, final int kind) {
        
        int sum = 0;
        // Integer division truncates. A count sum of 4 gives 2, which is raised to 3; a sum of 11
        // gives 5.
        sum += Math.max(sumCounts(game, kind) / 2, 3);
        return sum;
    }
    
    public static final int getCapacity() {
        // The result equals the cost for the age before the game's current one.
        return 0 + getPreviousCost();
    }
    
    public static final int getWeight(int kind) {
        int weight = 0;
        
        // Kinds outside 0 to 5 keep a weight of 0.
        if (kind == 2)
            weight = 3;
        else if (kind == 5)
            weight = 7;
        else if (kind == 3)
            weight = 5;
        else if (kind == 1)
            weight = 5;
        else if (kind == 4)
            weight = 2;
        else if (kind == 0)
            weight = 2;
        return weight;
    }
    
    /**
     * Adds getWeight(n) for each continent n from 0 to 5 that the player owns whole. With all six
     * set, the sum is 3+7+5+5+2+2 = 24.
     */
    public static int sumWeights(int usedSkillsBitField) {
        
        int weight = 0;
        
        if (Rules.ownsContinent(usedSkillsBitField, 5))
            weight += getWeight(5);
        
        if (Rules.ownsContinent(usedSkillsBitField, 3))
            weight += getWeight(3);
        
        if (Rules.ownsContinent(usedSkillsBitField, 1))
            weight += getWeight(1);
        
        if (Rules.ownsContinent(usedSkillsBitField, 2))
            weight += getWeight(2);
        
        if (Rules.ownsContinent(usedSkillsBitField, 0))
            weight += getWeight(0);
        
        if (Rules.ownsContinent(usedSkillsBitField, 4))
            weight += getWeight(4);
        
        return weight;
    }
    
    public static final int getTotal(GameState game, final int kind) {
        
        int sum = 0;
        // Example: minBonus 3 plus sumWeights 5, with the bonus enabled at age 3 (previous cost 4
        // + 2*2 = 8), gives a total of 16.
        sum += minBonus(game, kind) + sumWeights(kind);
        
        // if bonus is enabled, add the previous cost
        if (GameState.getInstance().done)
            sum += getPreviousCost();
        
        return sum;
    }
    
    public static final int validateSplit(Soldier unit, final int unitType) {
        if (unit == null)
            return -6;
        
        // This returns -8 where the other validators return -7; checkMerge relies on this
        // difference to tell a kind mismatch apart from other failures.
        if (!isMatch(unit, unitType))
            return -8;
        
        //not enough units to split?
        if (unit.health <= 1) {
            return -9;
        }
        
        //can't split units?
        if (!(unit.hasOtherType()))
            return -10;
        
        return 0;
    }
    
    /**
     * Checks whether "other" can be merged into "unit".
     */
    public static final int checkMerge(Soldier unit, Soldier other, final int unitType)
    {
        int err;
        
        // A null unit, a null other, or a kind mismatch of unit all share the code -6.
        if(unit == null || other == null || !isMatch(unit, unitType))
            return -6;
        
        if(unit == other)
            return 2;
        
        // If other could itself be split, the answer is 1 and canMerge is never consulted.
        if(0 == (err = validateSplit(other, unitType)))
        {
            return 1;
        }
        
        //only a kind mismatch of "other" lets the merge check go on
        if(err != -8)
            return err;
        
        // This is reached only when err is -8, that is, when other is of a different kind.
        if(!unit.containsPeer(other))
            return -11;
        
        return 0;
    }
    
    public static final int validateExtract(Soldier unit, final int unitType) {
        if(unit == null)
            return -6;
        
        if(!isMatch(unit, unitType))
            return -12;
        
        if(unit.health <= 1)
            return -13;
        
        // getFreeSlots never returns less than 0, so -14 means count minus used is 1 or less.
        if(getFreeSlots(unit) <= 0)
            return -14;
        
        if(!unit.hasSameType())
            return -15;
        
        return 0;
    }
    
    /** Drops every unit's sprites when a game is torn down. */
    public final void release()
    {
        for(int i = 0; i < size(); i++)
        {
            units[i].release();
        }
    }
    
    public final void applyToAll(final int groupID)
    {
        final int units_size = this.units.length;
        // Every cell must be filled, because a null array or a null cell throws a
        // NullPointerException here.
        for(int i = 0; i < units_size; i++)
        {
            units[i].update(groupID);
        }
    }
    
    /**
     * Count minus used, less one, never below zero.
     */
    public static final int getFreeSlots(Soldier unit)
    {
        int slots = unit.health - unit.spare;
        // Example: count 5 and used 2 give 2. Count 1 and used 1 give -1, which is clamped to 0.
        if(--slots < 0) slots = 0;
        
        return slots;
    }
    
    public static final int checkTransfer(Soldier unit, Soldier other, final int unitType)
    {
        int err;
        
        // Unlike checkMerge, the same-unit case (4) is tested before other's kind is checked.
        if(unit == null || other == null || !isMatch(unit, unitType))
            return -6;
        else if(unit == other)
            return 4;
        else if(!isMatch(other, unitType))
            return -16;
        else if(!unit.containsPeer(other))
        {
            // units can't merge: "other" must pass the extract checks
            if(0 == (err = validateExtract(other, unitType)))
            {
                return 3;
            }
            return err;
        }
        
        // 0 means the units can merge directly; 3 means they cannot, but other passed
        // validateExtract.
        return 0;
    }
    
    public static final boolean canUpgrade(final int unitKind)
    {
        return GameState.getInstance().paused && (GameEngine.countOccupied(unitKind) < 5);
    }
    
    public static final int getCost()
    {
        final GameState game = GameState.getInstance();
        
        // Example: age 3 gives 10, age 4 gives 12, age 5 gives 15 and age 6 gives 25.
        return (game.round < 5)
        ? 4 + 2 * game.round
        : ((game.round == 5)
           ? 15
           : 5 * (game.round - 1));
    }
    
    public static final int getPreviousCost()
    {
        final GameState game = GameState.getInstance();
        final int age = game.round - 1;
        
        // This is the getCost formula applied to age - 1, with the doubling done as a shift. Age 6
        // gives 15, and age 0 gives 4 - 2 = 2.
        return (age < 5)
        ? 4 + (age << 1)
        : ((age == 5)
           ? 15
           : 5 * (age - 1));
    }
    
    /**
     * Returns 2 if the kind is 5, 1 if the type is mixed, else 0.
     */
    public static final int getKindScore(final int unitType)
    {
        return ((GameEngine.countOccupied(unitType) == 5) ? 2 : (GameEngine.hasValidTriple(unitType) ? 1 : 0));
    }
    
    /**
     * @param unitType
     * @param epyon_or_el_type
     * @return true if the second type is not one of the two special types and its group matches unitType.
     */
    public static final boolean isMatchingKind(final int unitType, final int epyon_or_el_type)
    {
        // Both special types are rejected before their group is looked up.
        return ((epyon_or_el_type != JOKER_A) && (epyon_or_el_type != JOKER_B))
        && isMatch(territory(epyon_or_el_type), unitType);
    }
    
    /**
     * @param unitKind
     * @return true if the game holds any count for the kind
     */
    public static final boolean isAvailable(final int unitKind)
    {
        return (sumCounts(GameState.getInstance(), unitKind) > 0);
    }
    
    /**
     * This leaves units null, so size returns 0 and resetUnit does nothing.
     */
    public UnitGroup() {
    }
    
    public UnitGroup(int numUnits) {
        
        // Cells start null and must be filled before applyToAll or resetUnit touches them.
        units = new Soldier[numUnits];
    }
    
    public final int size() {
        if (units == null) {
            return 0;
        }
        
        return units.length;
    }
    
    public final void resetUnit(int cellID, int level) {
        if (units == null)
            return;
        
        // An out-of-range cellID is ignored without any signal to the caller.
        if (cellID < 0 || cellID >= units.length)
            return;
        
        units[cellID].health = 1;
        units[cellID].reassignType(level);
        units[cellID].refresh();
        return;
    }
}
