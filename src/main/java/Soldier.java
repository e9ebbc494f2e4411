/*
 * A game unit built from layered sprites (body, head, arm, foot, a status overlay and a few small
 * part sprites). It keeps a numeric state, health and a build stage, and shows them on screen. The
 * constructor prepares the status sprite, and setup must run before update or paint because it
 * creates every other sprite, including partSprites. setType picks frame sets, and setState or
 * switchState, with takeDamage feeding them, choose which sequences play. update advances the
 * animations over time, while paint and paintCountBubble draw the unit, its build bar and its
 * health bubble; the remaining methods compare this unit against the peers array.
 */
import javax.microedition.lcdui.Graphics;

public class Soldier implements Saveable
{
    /**
     * RGB pairs indexed by a GameState targets value; the build bar draws index 1 on its upper
     * line and index 0 below it.
     */
    public static final int[][] colorPairs;
    /**
     * Indexed by tier, so tier must be 0 to 3; the value picks the sprite set for body, head, arm
     * and foot.
     */
    private static final int[] spriteSetIds = new int[] { 11, 12, 13, 14 };
    /**
     * One row per tier, indexed by a targets value from 0 to 5; the entry is the frame set setType
     * loads and applies to all four body sprites.
     */
    public static final int[][] animOrder = new int[][] { { 5, 0, 2, 1, 4, 3 }, { 5, 0, 2, 1, 4, 3 }, { 5, 0, 2, 1, 4, 3 }, { 5, 0, 2, 1, 4, 3 } };
    private static final int[] frameCounts = new int[] { 2, 2, 2, 2, 2, 5 };
    private static final int[][] anchorOffsets = new int[][] { { 5, 5, 514, 514 }, { 29, 29, 98, 98 }, { 61, 61, 450, 450 }, { 5, 5, 514, 514 } };
    public Sprite bodySprite;
    public Sprite headSprite;
    public Sprite armSprite;
    public Sprite footSprite;
    public Sprite statusSprite;
    public Sprite blinkSprite;
    public Sprite[] partSprites;
    public int[] cachedBounds;
    /**
     * Units compared by the peer queries at the end; it must be non-null before any of them runs,
     * except containsPeer with a null argument.
     */
    public Soldier[] peers;
    public int originX;
    public int originY;
    public int health;
    public int damage;
    public int spare;
    public int state;
    public int direction;
    public int stateTimer;
    public int stateOffset;
    /**
     * -1 until resetStage runs, which keeps paint and paintCountBubble from drawing; it then
     * climbs from 0 to 7, and the unit counts as built at 7.
     */
    public short buildStage;
    /**
     * Counts calls to paint or tickBuild; every fifth call moves buildStage up one, so the climb
     * from 0 to 7 takes 35 calls.
     */
    public short buildTick;
    public int typeIndex;
    public byte kind;
    public byte colorIndex;
    public byte tier;
    /**
     * Derived from health by recalcRank: 20 or more gives 3, 10 to 19 gives 2, 0 to 9 gives 1, and
     * negative gives 0.
     */
    public byte rank;
    /**
     * When set, update swaps blinkSprite between highPhase and lowPhase once animTimer passes 500.
     */
    public boolean animating;
    public int animTimer;
    public int lowPhase;
    public int highPhase;
    /**
     * Horizontal centre and top of the health bubble, taken from body bounds in recalcRank.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Indexed by colorIndex: [0] fills the bubble box, [1] draws its top and bottom lines, and [2]
     * picks the font (0 selects textRenderer, anything else fontB).
     */
    private static final int[][] bubbleStyles;
    
    static {
        colorPairs = new int[][] { { 1140992, 3014400 }, { 9764864, 16711680 }, { 15747, 27105 }, { 9797120, 16766976 }, { 8760017, 16777215 }, { 3616058, 8023168 } };
        bubbleStyles = new int[][] { { 2082830, 1872395, 1 }, { 13875724, 12359424, 1 }, { 13701014, 10291549, 0 }, { 300262, 220303, 0 }, { 14552847, 12125702, 0 }, { 14782234, 12539648, 1 }, { 992644, 1654487, 0 } };
    }

    /**
     * resetFields clears statusSprite, so initStatusSprite has to run after it; setup later calls
     * statusSprite.setOffset.
     */
    public Soldier() {
        this.resetFields();
        this.initStatusSprite();
    }

    /**
     * Sprite set 3 is loaded before the Sprite is constructed from it.
     */
    public void initStatusSprite() {
        this.buildStage = -1;
        if (!GameEngine.hasCharacterFlag(3, 0)) {
            GameEngine.loadArchetypeCharacter(3, 0);
        }
        this.statusSprite = new Sprite(3, 0);
    }

    /**
     * Sets -1 as the "unset" value; health, buildStage and the timers keep whatever values they
     * had.
     */
    public void resetFields() {
        this.typeIndex = -1;
        this.kind = -1;
        this.colorIndex = -1;
        this.state = -1;
        this.direction = -1;
        this.cachedBounds = null;
        this.originX = -1;
        this.originY = -1;
        this.bodySprite = null;
        this.headSprite = null;
        this.armSprite = null;
        this.footSprite = null;
        this.statusSprite = null;
        this.partSprites = null;
    }

    public void release() {
        this.bodySprite = null;
        this.headSprite = null;
        this.armSprite = null;
        this.footSprite = null;
        this.statusSprite = null;
        this.cachedBounds = null;
        this.partSprites = null;
        this.resetFields();
    }

    /**
     * The blink swap goes to lowPhase only when the frame currently equals highPhase; any other
     * frame goes to highPhase. The body sprites advance by a fixed 130 per call no matter what dt
     * is.
     */
    public void update(final int dt) {
        if (this.animating) {
            this.animTimer += dt;
            if (this.animTimer > 500) {
                this.animTimer = 0;
                if (this.blinkSprite.frameIndex == this.highPhase) {
                    this.blinkSprite.setFrameIndex(this.lowPhase);
                }
                else {
                    this.blinkSprite.setFrameIndex(this.highPhase);
                }
            }
        }
        int finishedCount = 0;
        // In state 7, a part whose sequence has finished is placed again at a new random spot, so
        // the parts keep reappearing.
        for (int i = 0; i < this.partSprites.length; ++i) {
            this.partSprites[i].advance(dt);
            if (this.partSprites[i].isFinished()) {
                ++finishedCount;
                if (this.state == 7) {
                    this.placePart(i);
                }
            }
        }
        // For the first 1500 of the timer, state 5 only moves the rising damage number and
        // returns, leaving the body sprites frozen; after that it falls through to normal
        // animation.
        if (this.state == 5) {
            if (this.stateTimer < 1500) {
                this.stateTimer += dt;
                this.stateOffset += 2;
                return;
            }
        }
        else if (this.state == 8) {
            this.stateTimer += dt;
            if (this.stateTimer < 1500) {
                this.stateOffset += 2;
            }
            if (finishedCount == this.partSprites.length) {
                this.switchState(5);
            }
            return;
        }
        // Example: with dt 100, the timer reaches 1600 on the sixteenth call, so the unit switches
        // to state 6 and returns.
        if (this.state == 4) {
            this.stateTimer += dt;
            this.stateOffset += 2;
            if (this.stateTimer > 1500) {
                this.switchState(6);
                return;
            }
        }
        this.bodySprite.advance(130);
        this.headSprite.advance(130);
        // The arm sprite animates only at rank 2 or above, the same ranks updateSprites gives it a
        // sequence.
        if (this.rank >= 2) {
            this.armSprite.advance(130);
        }
        this.footSprite.advance(130);
        if (this.isBusy()) {
            this.statusSprite.advance(130);
        }
    }

    /**
     * Offsets are negated because Sprite.paint takes a translation and the arguments here are a
     * camera position.
     */
    public void paint(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.buildStage == -1) {
            return;
        }
        if (this.isBusy() && this.statusSprite != null) {
            this.statusSprite.paint(graphics, -offsetX, -offsetY);
        }
        if (this.bodySprite != null) {
            this.bodySprite.paint(graphics, -offsetX, -offsetY);
        }
        // State 8 draws head and foot whatever the build stage is. takeDamage enters state 8 only
        // when health has fallen to zero or below, so in that path the health block below does not
        // draw them a second time.
        if (this.state == 8) {
            if (this.headSprite != null) {
                this.headSprite.paint(graphics, -offsetX, -offsetY);
                if (this.rank >= 2) {
                    this.armSprite.paint(graphics, -offsetX, -offsetY);
                }
            }
            if (this.footSprite != null) {
                this.footSprite.paint(graphics, -offsetX, -offsetY);
            }
        }
        if (this.health > 0) {
            // During the build, the head appears only after stage 2 and the foot only after stage
            // 3.
            if (this.headSprite != null && this.buildStage > 2) {
                this.headSprite.paint(graphics, -offsetX, -offsetY);
                if (this.rank >= 2) {
                    this.armSprite.paint(graphics, -offsetX, -offsetY);
                }
            }
            if (this.footSprite != null && this.buildStage > 3) {
                this.footSprite.paint(graphics, -offsetX, -offsetY);
            }
            if (this.buildStage < 7) {
                // build progress bar
                final int barX = this.bodySprite.offsetX - offsetX - 24;
                final int barY = this.bodySprite.offsetY - offsetY - 2;
                graphics.setColor(0);
                graphics.fillRect(barX, barY, 48, 4);
                final int colorSet = GameState.getInstance().targets[this.typeIndex];
                // Fill width grows in sevenths of 48 with integer division; for example, stage 3
                // gives 144 / 7 = 20 pixels.
                final int fill = 48 * this.buildStage / 7;
                graphics.setColor(Soldier.colorPairs[colorSet][1]);
                graphics.drawLine(barX, barY + 1, barX + fill, barY + 1);
                graphics.setColor(Soldier.colorPairs[colorSet][0]);
                graphics.drawLine(barX, barY + 2, barX + fill, barY + 2);
                graphics.setColor(4810103);
                graphics.drawLine(barX, barY + 4, barX + 48, barY + 4);
                graphics.drawLine(barX + 48, barY, barX + 48, barY + 4);
                graphics.setColor(3619388);
                graphics.drawLine(barX, barY, barX + 48, barY);
                graphics.drawLine(barX, barY, barX, barY + 4);
                // Build progress advances as a side effect of drawing; reaching stage 1 refreshes
                // the body sequences.
                ++this.buildTick;
                if (this.buildTick >= 5) {
                    this.buildTick = 0;
                    ++this.buildStage;
                    if (this.buildStage == 1) {
                        this.updateSprites();
                    }
                }
            }
        }
        for (int i = 0; i < this.partSprites.length; ++i) {
            this.partSprites[i].paint(graphics, -offsetX, -offsetY);
        }
    }

    /**
     * Advances build progress the same way paint does, but draws nothing.
     */
    public void tickBuild(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.buildStage < 7) {
            ++this.buildTick;
            if (this.buildTick >= 5) {
                this.buildTick = 0;
                ++this.buildStage;
                if (this.buildStage == 1) {
                    this.updateSprites();
                }
            }
        }
    }

    public void setup(final byte colorIndex, final byte kind, final byte tier, final int originX, final int originY) {
        this.colorIndex = colorIndex;
        this.kind = kind;
        this.tier = tier;
        this.originX = originX;
        this.originY = originY;
        // The sprite set for this tier is loaded before any Sprite is built from it.
        if (!GameEngine.hasCharacterFlag(Soldier.spriteSetIds[this.tier], 0)) {
            GameEngine.loadArchetypeCharacter(Soldier.spriteSetIds[this.tier], 0);
        }
        this.bodySprite = new Sprite(Soldier.spriteSetIds[this.tier], 0);
        this.headSprite = new Sprite(Soldier.spriteSetIds[this.tier], 0);
        this.armSprite = new Sprite(Soldier.spriteSetIds[this.tier], 0);
        this.footSprite = new Sprite(Soldier.spriteSetIds[this.tier], 0);
        this.bodySprite.setOffset(originX, originY);
        this.headSprite.setOffset(originX, originY);
        this.armSprite.setOffset(originX, originY);
        this.footSprite.setOffset(originX, originY);
        // Runs before partSprites exists, which is fine because updateSprites does not touch
        // parts. If health is still 0 at this point, it only plays body sequence 0.
        this.updateSprites();
        if (!GameEngine.hasCharacterFlag(4, 0)) {
            GameEngine.loadArchetypeCharacter(4, 0);
        }
        // Number of part sprites: tier 1 gives 2, tier 2 gives 3, and tier 0 or 3 gives 1.
        int count = 1;
        if (this.tier == 1) {
            count = 2;
        }
        else if (this.tier == 2) {
            count = 3;
        }
        this.partSprites = new Sprite[count];
        for (int i = 0; i < count; ++i) {
            this.partSprites[i] = new Sprite(4, 0);
        }
        this.statusSprite.setOffset(originX, originY);
    }

    public void setType(final int typeIndex) {
        // Nothing happens if the type is unchanged. The targets value must be 0 to 5 to index
        // animOrder.
        if (this.typeIndex != typeIndex) {
            this.typeIndex = typeIndex;
            final int colorSet = GameState.getInstance().targets[this.typeIndex];
            if (!GameEngine.hasCharacterFlag(this.bodySprite.typeId, Soldier.animOrder[this.tier][colorSet])) {
                GameEngine.loadArchetypeCharacter(this.bodySprite.typeId, Soldier.animOrder[this.tier][colorSet]);
            }
            this.bodySprite.setFrameIndex(Soldier.animOrder[this.tier][colorSet]);
            this.headSprite.setFrameIndex(Soldier.animOrder[this.tier][colorSet]);
            this.armSprite.setFrameIndex(Soldier.animOrder[this.tier][colorSet]);
            this.footSprite.setFrameIndex(Soldier.animOrder[this.tier][colorSet]);
        }
    }

    /**
     * States 1, 2 and 3 are the ones that show the status sprite.
     */
    private final boolean isBusy() {
        return this.state == 1 || this.state == 3 || this.state == 2;
    }

    /**
     * Restarting the stage replays the build bar, unless GameEngine.actionBusy makes resetStage
     * jump straight to built.
     */
    public void reassignType(final int type) {
        this.setType(type);
        this.resetStage();
    }

    /**
     * Example: health 12 and amount 5 leave 7, so rank becomes 1 and the state becomes 4. An
     * amount of 0 or less leaves health alone and goes to state 6.
     */
    public void takeDamage(final int amount) {
        if (amount > 0) {
            this.stateTimer = 0;
            this.stateOffset = 0;
            this.damage = amount;
            this.health -= amount;
            if (this.health > 0) {
                // refresh runs before the switch to 4, so the rank is updated first; it reapplies
                // the old state with the new rank.
                this.refresh();
                this.switchState(4);
            }
            else {
                this.switchState(8);
            }
        }
        else {
            this.switchState(6);
        }
    }

    /**
     * Passes -1, -1 as the target, so a switch to state 7 through here aims at that point.
     */
    public void switchState(final int newState) {
        this.setState(newState, -1, -1);
    }

    public void setState(final int newState, final int targetX, final int targetY) {
        this.state = newState;
        // Direction falls back to 6 on every change; only state 7 replaces it from the target.
        this.direction = 6;
        // While GameEngine.actionBusy is set, any busy state (1 to 3) is turned into state 0.
        if (GameEngine.actionBusy && this.isBusy()) {
            this.state = 0;
        }
        if (this.state == 7) {
            this.setDirection(targetX, targetY);
        }
        // Both states 7 and 8 restart the timer and scatter the parts at once.
        if (this.state == 7 || this.state == 8) {
            this.stateOffset = (this.stateTimer = 0);
            for (int i = 0; i < this.partSprites.length; ++i) {
                this.placePart(i);
            }
        }
        // Sequences are chosen after state and direction are final, because the arm frame depends
        // on both.
        this.updateLoopSprite();
        this.updateSprites();
    }

    // Puts a part sprite at a random spot inside the middle of the body bounds.
    private void placePart(final int index) {
        // Sprite.boundsResult is shared static output, so it must be read right after
        // computeBounds and before anything calls it again.
        this.bodySprite.computeBounds();
        final int left = Sprite.boundsResult[0];
        final int top = Sprite.boundsResult[1];
        final int width = Sprite.boundsResult[4];
        final int height = Sprite.boundsResult[5];
        // Example: width 40 gives a margin of 10, so x is drawn from left + 10 to left + 30.
        final int marginX = width / 4;
        final int marginY = height / 4;
        final int partX = GameEngine.randomInRange(left + marginX, left + width - marginX);
        final int partY = GameEngine.randomInRange(top + marginY, top + height - marginY);
        this.partSprites[index].setOffset(partX, partY);
        if (this.state == 7) {
            // State 7 plays part sequence 1 and every other state plays 0, neither of them
            // looping.
            this.partSprites[index].play(1, false);
        }
        else {
            this.partSprites[index].play(0, false);
        }
        // Starting at a random point in the first half of the sequence keeps the parts from
        // playing in step.
        this.partSprites[index].advance(GameEngine.randomInRange(0, this.partSprites[index].getTotalDuration() >> 1));
    }

    public void refresh() {
        this.recalcRank();
    }

    // Picks one of eight directions towards the target point.
    public void setDirection(final int targetX, final int targetY) {
        int direction = -1;
        final int dx = targetX - this.originX;
        final int dy = targetY - this.originY;
        // The horizontal difference comes from GameEngine.wrapPoint rather than dx. dx itself is never
        // used.
        final int[] wrapPoint = GameEngine.wrapPoint(this.originX, targetX);
        final int wrappedDx = wrapPoint[1] - wrapPoint[0];
        // Screen y grows downward, so down means the target lies below the origin.
        final boolean right = wrappedDx >= 0;
        final boolean down = dy >= 0;
        // An axis counts as dominant when it is more than three times the other. Example:
        // wrappedDx 10 and dy 2 give 10 > 6, so direction 0. Directions run 0 right, 2 up, 4 left
        // and 6 down, with the odd values as diagonals.
        if (Math.abs(wrappedDx) > 3 * Math.abs(dy)) {
            if (right) {
                direction = 0;
            }
            else {
                direction = 4;
            }
        }
        else if (Math.abs(dy) > 3 * Math.abs(wrappedDx)) {
            if (down) {
                direction = 6;
            }
            else {
                direction = 2;
            }
        }
        else if (right && down) {
            direction = 7;
        }
        else if (!right && down) {
            direction = 5;
        }
        else if (!right && !down) {
            direction = 3;
        }
        else if (right && !down) {
            direction = 1;
        }
        this.direction = direction;
    }

    /**
     * While GameEngine.actionBusy is set, the unit skips the build animation and is marked built
     * at once.
     */
    public void resetStage() {
        this.buildTick = (this.buildStage = 0);
        if (GameEngine.actionBusy) {
            this.buildStage = 7;
        }
    }

    public boolean isBuilt() {
        return this.buildStage >= 7;
    }

    /**
     * GameEngine.actionBusy overrides every state. Otherwise state 5 blocks action for its first
     * 1500 of timer, and states 4 and 8 block it entirely.
     */
    public boolean canAct() {
        if (GameEngine.actionBusy) {
            return true;
        }
        if (this.state == 5 && this.stateTimer < 1500) {
            return false;
        }
        if (this.state == 4) {
            return false;
        }
        if (this.state == 8) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null sprite or a negative frame, so callers skip those. Otherwise it is
     * true when the sequence, the looping flag or the transform differs from what the sprite
     * already shows, which avoids restarting a running sequence.
     */
    private final boolean needsSpriteUpdate(final Sprite sprite, final int frame, final boolean looping, final int flags) {
        boolean result = false;
        if (sprite != null && frame >= 0) {
            result = (sprite.sequenceIndex != frame || looping != sprite.isLooping() || flags != sprite.transform);
        }
        return result;
    }

    private final void recalcRank() {
        if (this.health >= 20) {
            this.rank = 3;
        }
        else if (this.health >= 10) {
            this.rank = 2;
        }
        else if (this.health >= 0) {
            this.rank = 1;
        }
        else {
            this.rank = 0;
        }
        // Reapplying the current state makes setState and updateSprites pick sequences for the new
        // rank.
        this.switchState(this.state);
        this.bodySprite.computeBounds();
        // boundsResult[2] is read as the bubble's centre x; the bubble hangs from the unit
        // origin's y.
        this.anchorX = Sprite.boundsResult[2];
        this.anchorY = this.originY;
    }

    private void updateSprites() {
        // Once health is 0 or less, only the body plays sequence 0, and the other parts keep their
        // last sequence.
        if (this.health <= 0) {
            this.bodySprite.play(0, true);
            return;
        }
        // Health is positive here, so rank is at least 1. Example: rank 1 uses body 4, head 5 and
        // foot 6; rank 2 uses 7, 8 and 9; rank 3 jumps to a base of 28, giving 29, 30 and 31.
        int base = this.rank * 3;
        if (this.rank >= 3) {
            base = 28;
        }
        if (this.needsSpriteUpdate(this.bodySprite, 1 + base, true, 0)) {
            this.bodySprite.startSequence(1 + base, true, 0);
        }
        if (this.needsSpriteUpdate(this.headSprite, 2 + base, true, 0)) {
            this.headSprite.startSequence(2 + base, true, 0);
        }
        if (this.needsSpriteUpdate(this.footSprite, 3 + base, true, 0)) {
            this.footSprite.startSequence(3 + base, true, 0);
        }
        if (this.rank == 2) {
            // armBase is always 0 here because rank equals 2. The arm uses 10 when idle and 11 to
            // 18 by direction in state 7.
            final int armBase = (this.rank - 2) * 9;
            int armFrame = 10;
            if (this.state == 7) {
                switch (this.direction) {
                    case 0: {
                        armFrame = 11;
                        break;
                    }
                    case 1: {
                        armFrame = 12;
                        break;
                    }
                    case 2: {
                        armFrame = 13;
                        break;
                    }
                    case 3: {
                        armFrame = 14;
                        break;
                    }
                    case 4: {
                        armFrame = 15;
                        break;
                    }
                    case 5: {
                        armFrame = 16;
                        break;
                    }
                    case 6: {
                        armFrame = 17;
                        break;
                    }
                    case 7: {
                        armFrame = 18;
                        break;
                    }
                }
            }
            if (this.needsSpriteUpdate(this.armSprite, armFrame + armBase, true, 0)) {
                this.armSprite.startSequence(armFrame + armBase, true, 0);
            }
        }
        if (this.rank == 3) {
            // At rank 3 the idle arm uses 30 and state 7 uses 32 to 39 by direction.
            int armFrame = 30;
            if (this.state == 7) {
                switch (this.direction) {
                    case 0: {
                        armFrame = 32;
                        break;
                    }
                    case 1: {
                        armFrame = 33;
                        break;
                    }
                    case 2: {
                        armFrame = 34;
                        break;
                    }
                    case 3: {
                        armFrame = 35;
                        break;
                    }
                    case 4: {
                        armFrame = 36;
                        break;
                    }
                    case 5: {
                        armFrame = 37;
                        break;
                    }
                    case 6: {
                        armFrame = 38;
                        break;
                    }
                    case 7: {
                        armFrame = 39;
                        break;
                    }
                }
            }
            if (this.needsSpriteUpdate(this.armSprite, armFrame, true, 0)) {
                this.armSprite.startSequence(armFrame, true, 0);
            }
        }
    }

    /**
     * Busy states only. Example: tier 2 in state 3 gives 1 + 6 = 7; states 2 and 3 share a
     * sequence.
     */
    private void updateLoopSprite() {
        if (!this.isBusy()) {
            return;
        }
        int frame = -1;
        switch (this.state) {
            case 1: {
                frame = 0 + this.tier * 3;
                break;
            }
            case 2: {
                frame = 1 + this.tier * 3;
                break;
            }
            case 3: {
                frame = 1 + this.tier * 3;
                break;
            }
        }
        if (this.needsSpriteUpdate(this.statusSprite, frame, true, 0)) {
            this.statusSprite.startSequence(frame, true, 0);
        }
    }

    public void paintCountBubble(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.buildStage == -1) {
            return;
        }
        // The bubble is a 26-pixel icon taken from an icon strip at x = 26 * colorIndex, followed
        // by a box holding the health text.
        final int pad = 3;
        final int iconWidth = 26;
        final int iconX = iconWidth * this.colorIndex;
        final int iconY = 0;
        final int height = 22;
        final String string = "" + this.health;
        // Example: text width 10 gives a total of 26 + 3 + 3 + 3 + 10 + 3 = 48, so left = anchorX
        // - 24 - offsetX and the box is 3 + 10 + 3 - 1 = 15 wide.
        final int totalWidth = iconWidth + pad + pad + pad + GameEngine.textRenderer.measureString(string) + pad;
        final int left = this.anchorX - (totalWidth >> 1) - offsetX;
        final int top = this.anchorY - offsetY;
        final int boxX = left + iconWidth;
        final int boxY = top;
        final int boxWidth = pad + GameEngine.textRenderer.measureString(string) + pad - 1;
        final int boxHeight = height;
        // Anchor values 20, 6 and 17 match the Graphics constants TOP|LEFT, LEFT|VCENTER and
        // HCENTER|TOP.
        GameEngine.drawIconRegion(graphics, iconX, iconY, iconWidth, height, left, top, 20);
        graphics.setColor(Soldier.bubbleStyles[this.colorIndex][0]);
        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        graphics.setColor(Soldier.bubbleStyles[this.colorIndex][1]);
        graphics.drawLine(boxX, boxY, boxX + boxWidth - 1, boxY);
        graphics.drawLine(boxX, boxY + boxHeight - 1, boxX + boxWidth - 1, boxY + boxHeight - 1);
        if (Soldier.bubbleStyles[this.colorIndex][2] == 0) {
            GameEngine.textRenderer.drawStringAligned(graphics, string, boxX + pad, boxY + (boxHeight >> 1), 6);
        }
        else {
            GameEngine.fontB.drawStringAligned(graphics, string, boxX + pad, boxY + (boxHeight >> 1), 6);
        }
        // The damage number shows while the hit states 4, 5 or 8 are under 1500 of timer, and
        // rises by stateOffset, which update raises by 2 per call.
        if ((this.state == 4 || this.state == 5 || this.state == 8) && this.damage > 0 && this.stateTimer < 1500) {
            GameEngine.drawNumber(graphics, -this.damage, this.originX - offsetX, this.originY - offsetY - this.stateOffset, 17);
        }
    }

    /**
     * Compares by reference rather than equals; a null argument returns false without touching
     * peers.
     */
    public boolean containsPeer(final Soldier soldier) {
        if (soldier != null) {
            for (int length = this.peers.length, i = 0; i < length; ++i) {
                if (this.peers[i] == soldier) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any peer shares this unit's typeIndex.
     */
    public boolean hasSameType() {
        for (int length = this.peers.length, i = 0; i < length; ++i) {
            if (this.peers[i].typeIndex == this.typeIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every peer shares the type; an empty peers array gives 0 >= 0, which is true.
     */
    public boolean allSameType() {
        int count = 0;
        final int length = this.peers.length;
        for (int i = 0; i < length; ++i) {
            if (this.peers[i].typeIndex == this.typeIndex) {
                ++count;
            }
        }
        return count >= length;
    }

    /**
     * True as soon as any peer's typeIndex differs from this unit's.
     */
    public boolean hasOtherType() {
        for (int length = this.peers.length, i = 0; i < length; ++i) {
            if (this.peers[i].typeIndex != this.typeIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both conditions must hold for the same peer: a matching colorIndex and a different
     * typeIndex.
     */
    public boolean hasOtherTypeWithColor(final int color) {
        for (int length = this.peers.length, i = 0; i < length; ++i) {
            if (this.peers[i].colorIndex == color && this.peers[i].typeIndex != this.typeIndex) {
                return true;
            }
        }
        return false;
    }
}
