/*
 * A game-board tile that holds a countdown value, a colour choice and links to neighbouring tiles,
 * and animates itself through numbered states. setup must run after construction, because it
 * creates the main sprite and the two effect sprites that advance and paint use. applyDamage
 * lowers the counter and moves the tile to state 4 (still positive) or 8 (reached zero). advance
 * then counts ticks, moving 4 to 6 and 8 to 5, while setState forces active states to 0 whenever
 * GameEngine.actionBusy is set. paintCounter draws the counter in a boxed digit strip coloured
 * through GameState ids.
 */
import javax.microedition.lcdui.Graphics;

public final class GameTile
{
    public Sprite mainSprite;
    private Sprite indicatorSprite;
    private Sprite[] sprites;
    /**
     * Indexed by the value GameState ids gives for colorIndex, so that value must be 0 to 5.
     */
    private static int[] palette = {982786, 16711680, 185599, 16235776, 14211288, 11048598};
    public static final int[] highlightColors = {4961792, 13635361, 1258371, 14068992, 14079702, 1710618};
    public int[] colorIndices;
    /**
     * Must be filled in before any neighbour query runs; those methods read its length and every
     * entry without null checks.
     */
    public GameTile[] neighbours;
    public int originX;
    public int originY;
    public int remaining;
    private int lastDamage;
    public int spriteIndex;
    public int state;
    /**
     * Counts advance calls since the last damage or since entering state 7 or 8, and offset rises
     * by 2 each counted tick to lift the damage text.
     */
    private int tick;
    private int offset;
    public int colorIndex;
    public byte group;
    public byte kind;
    private int drawX;
    private int drawY;
    /**
     * Maps a GameState ids value to the frame index of the main sprite; for example, id 1 selects
     * frame 0.
     */
    private static int[] stateToIndex = {5, 0, 2, 1, 4, 3};
    
    /**
     * Uses -1 to mark each field unset; tick and offset are left as they were.
     */
    private void clearFields()
    {
        mainSprite = null;
        indicatorSprite = null;
        sprites = null;
        colorIndices = null;
        neighbours = null;
        originX = -1;
        originY = -1;
        remaining = -1;
        lastDamage = -1;
        spriteIndex = -1;
        state = -1;
        colorIndex = -1;
        group = -1;
        kind = -1;
        drawX = -1;
        drawY = -1;
    }
    
    /**
     * Builds a fresh indicator sprite, preparing resource set (2, 0) first when isVisible reports
     * false.
     */
    public final void reset()
    {
        clearFields();
        if(!ConfigDataLoader.isVisible(2, 0)) {
            ConfigDataLoader.prepare(2, 0);
        }
        indicatorSprite = new Sprite(2, 0);
    }
    
    public GameTile()
    {
        reset();
    }
    
    /**
     * Effect sprites advance by t, but the indicator always advances by 130. In state 7, any
     * effect that finishes is placed again at once, so the effects keep replaying.
     */
    public final void advance(int t)
    {
        int finished = 0;
        for(int i = 0; i < sprites.length; i++)
        {
            sprites[i].advance(t);
            if(sprites[i].isFinished())
            {
                finished++;
                if(state == 7) {
                    prepareSprite(i);
                }
            }
        }
        // In state 5 the tick keeps climbing to 10 without being reset, so damage text from state
        // 8 finishes rising before the early return stops.
        if(state == 5)
        {
            if(tick < 10)
            {
                tick++;
                offset += 2;
                return;
            }
        }
        else
        {
            if(state == 8)
            {
                tick++;
                if(tick < 10) {
                    offset += 2;
                }
                // Moves to state 5 only when every effect sprite reports finished in this same
                // call.
                if(finished==sprites.length) {
                    setState(5);
                }
                return;
            }
            // State 4 is not active, so after ten ticks or fewer the indicator step below does
            // nothing.
            if(state == 4)
            {
                tick++;
                offset += 2;
                if(tick > 10)
                {
                    setState(6);
                    return;
                }
            }
        }
        if(isActiveState()) {
            indicatorSprite.advance(130);
        }
    }
    
    /**
     * The indicator is drawn first, so the main sprite and the effects appear over it. The camera
     * is applied as a negative offset.
     */
    public final void paint(Graphics g, int camX, int camY)
    {
        if(isActiveState() && indicatorSprite != null) {
            indicatorSprite.paint(g, -camX, -camY);
        }
        if(mainSprite != null) {
            mainSprite.paint(g, -camX, -camY);
        }
        for(int i = 0; i < sprites.length; i++) {
            sprites[i].paint(g, -camX, -camY);
        }
    }
    
    /**
     * The origin must be stored before the setOffset calls below that read it.
     */
    public final void setup(byte kind, byte group, int x, int y)
    {
        this.kind = kind;
        this.group = group;
        originY = y;
        originX = x;
        if(!ConfigDataLoader.isVisible(10, 0)) {
            ConfigDataLoader.prepare(10, 0);
        }
        mainSprite = new Sprite(10, 0);
        mainSprite.setOffset(this.originX, originY);
        mainSprite.startSequence(1, true, 0);
        mainSprite.computeBounds();
        // Reads the static bounds left by the reset call above, so this line must stay right after
        // mainSprite.computeBounds().
        drawX = Sprite.boundsResult[2];
        drawY = originY;
        if(!ConfigDataLoader.isVisible(3, 0)) {
            ConfigDataLoader.prepare(3, 0);
        }
        sprites = new Sprite[2];
        for(int i = 0; i < 2; i++) {
            sprites[i] = new Sprite(3, 0);
        }
        indicatorSprite.setOffset(this.originX, originY);
    }
    
    /**
     * Does nothing if the colour is unchanged. Otherwise it prepares the frame's resources,
     * switches the main sprite's frame, and restarts its sequence through updateFrame.
     */
    public final void setColorIndex(int newColor)
    {
        if(colorIndex != newColor) {
            colorIndex = newColor;
            int index = GameState.getInstance().ids[colorIndex];
            if(!ConfigDataLoader.isVisible(mainSprite.typeId, stateToIndex[index])) {
                ConfigDataLoader.prepare(mainSprite.typeId, stateToIndex[index]);
            }
            mainSprite.setFrameIndex(stateToIndex[index]);
            updateFrame();
        }
    }
    
    /**
     * Only states 1, 2 and 3 count as active; these are the only states that show and animate the
     * indicator.
     */
    private final boolean isActiveState()
    {
        boolean active = true;
        switch(state)
        {
            case 3:
            case 2:
            case 1:
                break;

            default:
                active = false;
                break;
        }
        return active;
    }
    
    public final void selectColor(int newColor)
    {
        setColorIndex(newColor);
    }
    
    /**
     * For example, remaining 5 and amount 3 leave 2 and go to state 4, while amount 5 leaves 0 and
     * goes to state 8. An amount of zero or less goes to state 6 and leaves the counter and tick
     * untouched.
     */
    public final void applyDamage(int amount)
    {
        if(amount > 0)
        {
            tick = 0;
            offset = 0;
            lastDamage = amount;
            remaining -= amount;
            if(remaining > 0) {
                setState(4);
            } else {
                setState(8);
            }
        } else {
            setState(6);
        }
    }
    
    public final void changeState(int newState)
    {
        setState(newState);
    }
    
    public final void setState(int newState)
    {
        state = newState;
        if(GameEngine.actionBusy && isActiveState()) {
            state = 0;
        }
        // Entering state 7 or 8 restarts the tick and places the effect sprites, so setup must
        // have created them.
        if(state == 7 || state == 8)
        {
            tick = 0;
            offset = 0;
            for(int i = 0; i < sprites.length; i++) {
                prepareSprite(i);
            }

        }
        if(isActiveState())
        {
            int animIndex = -1;
            switch(state)
            {
                case 1:
                    animIndex = 0;
                    break;
                    
                case 2:
                    animIndex = 1;
                    break;
                    
                // States 2 and 3 share indicator animation 1.
                case 3:
                    animIndex = 1;
                    break;
            }
            // restart the indicator only if it is not already looping the wanted animation
            if(indicatorSprite != null && animIndex >= 0 && (indicatorSprite.sequenceIndex != animIndex || true != indicatorSprite.isLooping() || indicatorSprite.transform != 0)) {
                indicatorSprite.startSequence(animIndex, true, 0);
            }
        }
        updateFrame();
    }
    
    private void prepareSprite(int index)
    {
        if(state == 7)
        {
            // place the effect randomly inside the inner half of the tile's bounds
            mainSprite.computeBounds();
            // Uses the static bounds left by mainSprite.computeBounds(); for w = 40 the x range is x+10 to
            // x+30.
            int x = Sprite.boundsResult[0];
            int y = Sprite.boundsResult[1];
            int w = Sprite.boundsResult[4];
            int h = Sprite.boundsResult[5];
            int qw = w/4;
            int qh = h/4;
            int rx = GameEngine.randomInRange(x+qw, x+w-qw);
            int ry = GameEngine.randomInRange(y+qh, y+h-qh);
            sprites[index].setOffset(rx, ry);
            sprites[index].play(1, false);
            // Starting at a random point within the first half of the effect's duration keeps the
            // two effects out of step.
            int frame = GameEngine.randomInRange(0, sprites[index].getTotalDuration() >> 1);
            sprites[index].advance(frame);

        } else
        if(state == 8 && index == 0)
        {
            sprites[index].setOffset(originX, originY);
            sprites[index].play(0, false);
        }
    }
    
    /**
     * While the engine is busy the tile always reports ready. Otherwise it reports not ready in
     * states 4 and 8, and for the first ten ticks of state 5.
     */
    public final boolean isReady()
    {
        if(GameEngine.actionBusy) {
            return true;
        }
        if(state == 5 && tick < 10) {
            return false;
        }
        if(state == 4) {
            return false;
        }
        return state != 8;
    }
    
    private void updateFrame()
    {
        // A counter of zero or below plays sequence 0. Since reset leaves -1, a tile shows
        // sequence 0 until remaining is set positive.
        if(remaining <= 0) {
            mainSprite.play(0, true);
        } else {
            mainSprite.startSequence(1, true, 0);
        }
    }
    
    /**
     * Shows only the three lowest decimal digits. For example, 42 gives digits 0, 4, 2 and
     * startIdx 1, so w = 3 + 2*4 + 1 + 3 = 15; a value of 0 still shows a single 0, with w = 10.
     */
    public final void paintCounter(Graphics g, int camX, int camY)
    {
        int px = (drawX - camX) - 2;
        int py = (drawY - camY) - 6;
        int idx = GameState.getInstance().ids[colorIndex];
        int value = remaining;
        int digits[] = new int[3];
        digits[2] = value % 10;
        value /= 10;
        digits[1] = value % 10;
        value /= 10;
        digits[0] = value % 10;
        // skip leading zeros
        int startIdx = 0;
        if(digits[0] == 0)
        {
            startIdx++;
            if(digits[1] == 0) {
                startIdx++;
            }
        }
        int w = 3 + (3 - startIdx) * 4 + 1 * (3 - startIdx - 1) + 3;
        g.setColor(0);
        // The second black fill, shifted left and down by one pixel, gives the box a shadow before
        // the coloured outline is drawn.
        g.fillRect(px, py, w, 9);
        g.fillRect(px - 1, py + 1, w, 9);
        g.setColor(palette[idx]);
        g.drawRect(px, py, w - 1, 8);
        int curX = px + 3;
        for(int i = startIdx; i < digits.length; i++)
        {
            HudDrawer.drawSmallIcon(g, digits[i], idx, curX, py + 2);
            curX += 4;
            if(i < digits.length - 1) {
                curX++;
            }
        }

        // The floating damage number appears only during the first ten ticks after a hit, rising
        // by offset.
        if((state == 4 || state == 5 || state == 8) && lastDamage > 0 && tick < 10)
        {
            GameFlow.canvas.drawStringAligned(g, (new StringBuffer()).append("").append(-lastDamage).toString(), px + (w >> 1), (py + 4) - offset, 3);
        }
    }
    
    /**
     * Compares by reference, not by field values.
     */
    public final boolean isNeighbour(GameTile tile)
    {
        if(tile == null) {
            return false;
        }
        int count = neighbours.length;
        for(int i = 0; i < count; i++) {
            if(neighbours[i] == tile) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns false when there are no neighbours.
     */
    public final boolean hasSameColorNeighbour()
    {
        int count = neighbours.length;
        for(int i = 0; i < count; i++) {
            if(neighbours[i].colorIndex == colorIndex) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With no neighbours, matches and count are both 0, so this returns true.
     */
    public final boolean allNeighboursSame()
    {
        int matches = 0;
        int count = neighbours.length;
        for(int i = 0; i < count; i++) {
            if(neighbours[i].colorIndex == colorIndex) {
                matches++;
            }
        }
        return matches >= count;
    }
    
    public final boolean hasDifferentNeighbour()
    {
        int count = neighbours.length;
        for(int i = 0; i < count; i++) {
            if(neighbours[i].colorIndex != colorIndex) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matches only a neighbour that has the given kind and also a different colour from this tile.
     */
    public final boolean hasNeighbourOfKind(int k)
    {
        int count = neighbours.length;
        for(int i = 0; i < count; i++) {
            if(neighbours[i].kind == k && neighbours[i].colorIndex != colorIndex) {
                return true;
            }
        }
        return false;
    }
    
}
