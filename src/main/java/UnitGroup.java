/**
 * Checks units against a wanted type and returns integer status codes: 0 means every check passed,
 * negative values name the first check that failed, and small positive values flag special merge
 * or transfer cases. checkMerge builds on validateSplit, and checkTransfer builds on
 * validateExtract, which uses getFreeSlots. The order of checks inside each method therefore
 * decides which code a caller sees. Costs and totals read the age, counts and flags of the shared
 * Game singleton. An instance only wraps a Unit array, sized at construction, and offers size, a
 * bulk effect and a per-cell reset over it.
 */
public final class UnitGroup {
    
    public Unit[] units;
    
    public static final boolean isMatch(Unit unit, int unitType) {
        // A null unit never matches, so callers that test null first do so only to return their
        // own distinct code.
        if (unit == null || unit.kind != unitType)
            return false;
        return true;
    }
    
    /**
     * Sums the six count slots kept by the game for the given kind.
     */
    public static final int sumCounts(Game game, final int kind) {
        // The six slots are added out of order, which gives the same result as slots 0 through 5.
        // The kind row must hold at least six entries.
        return game.counts[kind][2] + game.counts[kind][5]
                + game.counts[kind][3] + game.counts[kind][1]
                + game.counts[kind][4] + game.counts[kind][0];
    }
    
    public static final int validateUnit(Unit unit, final int unitType) {
        if (unit == null)
            return -6;
        if (!isMatch(unit, unitType))
            return -7;
        
        return 0;
    }
    
    public static final int validateType(final byte type, Unit unit, final int unitType) {
        if (unit == null)
            return -6;
        if (!isMatch(unit, unitType))
            return -7;
        
        // This runs only after the kind matched, so -17 means the kind is right but the tier
        // differs from type.
        if (unit.tier != type)
            return -17;
        
        return 0;
    }
    
    /**
     * Half of the summed counts, at least 3.
     */
    public static final int minBonus(Game game, final int kind) {
        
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
     * Adds getWeight(n) for each index n from 0 to 5 for which Flags.isSet is true. With all six
     * set, the sum is 3+7+5+5+2+2 = 24.
     */
    public static int sumWeights(int usedSkillsBitField) {
        
        int weight = 0;
        
        if (Flags.isSet(usedSkillsBitField, 5))
            weight += getWeight(5);
        
        if (Flags.isSet(usedSkillsBitField, 3))
            weight += getWeight(3);
        
        if (Flags.isSet(usedSkillsBitField, 1))
            weight += getWeight(1);
        
        if (Flags.isSet(usedSkillsBitField, 2))
            weight += getWeight(2);
        
        if (Flags.isSet(usedSkillsBitField, 0))
            weight += getWeight(0);
        
        if (Flags.isSet(usedSkillsBitField, 4))
            weight += getWeight(4);
        
        return weight;
    }
    
    public static final int getTotal(Game game, final int kind) {
        
        int sum = 0;
        // Example: minBonus 3 plus sumWeights 5, with the bonus enabled at age 3 (previous cost 4
        // + 2*2 = 8), gives a total of 16.
        sum += minBonus(game, kind) + sumWeights(kind);
        
        // if bonus is enabled, add the previous cost
        if (Game.getInstance().bonusEnabled)
            sum += getPreviousCost();
        
        return sum;
    }
    
    public static final int validateSplit(Unit unit, final int unitType) {
        if (unit == null)
            return -6;
        
        // This returns -8 where the other validators return -7; checkMerge relies on this
        // difference to tell a kind mismatch apart from other failures.
        if (!isMatch(unit, unitType))
            return -8;
        
        //not enough units to split?
        if (unit.count <= 1) {
            return -9;
        }
        
        //can't split units?
        if (!(unit.isSplittable()))
            return -10;
        
        return 0;
    }
    
    /**
     * Checks whether "other" can be merged into "unit".
     */
    public static final int checkMerge(Unit unit, Unit other, final int unitType)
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
        if(!unit.canMerge(other))
            return -11;
        
        return 0;
    }
    
    public static final int validateExtract(Unit unit, final int unitType) {
        if(unit == null)
            return -6;
        
        if(!isMatch(unit, unitType))
            return -12;
        
        if(unit.count <= 1)
            return -13;
        
        // getFreeSlots never returns less than 0, so -14 means count minus used is 1 or less.
        if(getFreeSlots(unit) <= 0)
            return -14;
        
        if(!unit.isExtractable())
            return -15;
        
        return 0;
    }
    
    public final void applyToAll(final int groupID)
    {
        final int units_size = this.units.length;
        // Every cell must be filled, because a null array or a null cell throws a
        // NullPointerException here.
        for(int i = 0; i < units_size; i++)
        {
            units[i].applyEffect(groupID);
        }
    }
    
    /**
     * Count minus used, less one, never below zero.
     */
    public static final int getFreeSlots(Unit unit)
    {
        int slots = unit.count - unit.used;
        // Example: count 5 and used 2 give 2. Count 1 and used 1 give -1, which is clamped to 0.
        if(--slots < 0) slots = 0;
        
        return slots;
    }
    
    public static final int checkTransfer(Unit unit, Unit other, final int unitType)
    {
        int err;
        
        // Unlike checkMerge, the same-unit case (4) is tested before other's kind is checked.
        if(unit == null || other == null || !isMatch(unit, unitType))
            return -6;
        else if(unit == other)
            return 4;
        else if(!isMatch(other, unitType))
            return -16;
        else if(!unit.canMerge(other))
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
        return Game.getInstance().upgradable && (Types.kindOf(unitKind) < 5);
    }
    
    public static final int getCost()
    {
        final Game game = Game.getInstance();
        
        // Example: age 3 gives 10, age 4 gives 12, age 5 gives 15 and age 6 gives 25.
        return (game.age < 5)
        ? 4 + 2 * game.age
        : ((game.age == 5)
           ? 15
           : 5 * (game.age - 1));
    }
    
    public static final int getPreviousCost()
    {
        final Game game = Game.getInstance();
        final int age = game.age - 1;
        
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
        return ((Types.kindOf(unitType) == 5) ? 2 : (Types.isMixed(unitType) ? 1 : 0));
    }
    
    /**
     * @param unitType
     * @param epyon_or_el_type
     * @return true if the second type is not one of the two special types and its group matches unitType.
     */
    public static final boolean isMatchingKind(final int unitType, final int epyon_or_el_type)
    {
        // Both special types are rejected before their group is looked up.
        return ((epyon_or_el_type != Types.SPECIAL_A) && (epyon_or_el_type != Types.SPECIAL_B))
        && isMatch(Types.groupOf(epyon_or_el_type), unitType);
    }
    
    /**
     * @param unitKind
     * @return true if the game holds any count for the kind
     */
    public static final boolean isAvailable(final int unitKind)
    {
        return (sumCounts(Game.getInstance(), unitKind) > 0);
    }
    
    /**
     * This leaves units null, so size returns 0 and resetUnit does nothing.
     */
    public UnitGroup() {
    }
    
    public UnitGroup(int numUnits) {
        
        // Cells start null and must be filled before applyToAll or resetUnit touches them.
        units = new Unit[numUnits];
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
        
        units[cellID].count = 1;
        units[cellID].setLevel(level);
        units[cellID].refresh();
        return;
    }
}
