/*
 * Draws an options menu, a colour-selection menu and a vertically scrolling text screen, and
 * animates positions through plain int arrays ("movers") plus a short on/off pulse counter. The
 * menu methods run once per frame with the pointer position: they render and also report which
 * arrow or button was hit, keeping the highlighted row in static state between frames. A mover is
 * allocated by createMoverState, set up by initMover or startMove, advanced once per frame by
 * updateMover and read through getMoverX/getMoverY. All state is static, so the class acts as one
 * shared instance.
 */
import javax.microedition.lcdui.Graphics;

public class GameEngine implements Saveable {

    public static boolean active;
    public static int currentPlayer3;

    public static Scene background;
    public static int delayCounter;
    public static int cursorDx;
    public static int animState;
    public static boolean actionActive;
    public static int actionSource;

    public static final int continentCount2 = Config.continents.length;
    public static final int continentCount = Config.continents.length;
    public static final String[] shapeNames = {"CIRCLE", "TRIANGLE", "SQUARE", "JOKER"};
    public static final int cardCount = ((GameEngine) null).cardData.length;
    public static final boolean[] featureFlags = new boolean[3];

    public static int screenHeight;
    public static int screenWidth;

    /**
     * Horizontal centre that every centred label, box and pip row in the menus is laid out around.
     */
    public static int originX;
    public static Graphics backGraphics = null;

    public static TextRenderer textRenderer;
    public static TextRenderer baseMenu;
    /**
     * Index into idTableA, idTableB and keyOrder, which all have six entries, so it must stay
     * within 0..5.
     */
    public static int colorIndex;

    private static Sprite titleImage;
    private static Sprite pointerSprite;
    private static Sprite pipSprite;
    /**
     * Vertical offset of the scrolling text from the top of its box; it starts positive, below the
     * box, and only ever decreases.
     */
    private static int scrollOffset;
    private static int scrollTicks;
    public static int itemCount;
    /**
     * Highlighted options row (0..2); it persists across frames and moves to whichever row's arrow
     * was last hit.
     */
    private static int selectedRow;
    /**
     * Mover whose current position drawColorMenu uses to place the pointer sprite.
     */
    private static int[] pointerMover;
    public static int screenMode;
    /**
     * idTableA and idTableB hold string ids read by readString at colorIndex: drawColorMenu uses
     * the first for the colour name and the second for the middle button label.
     */
    private static final int[] idTableA;
    private static final int[] idTableB;
    public static final int[] keyOrder;
    private static char[][] glyphRows;
    /**
     * Fixed-point +1 and -1, which updateMover adds to step a position one unit against its
     * direction of travel.
     */
    private final static int positiveKey;

    private final static int negativeKey;
    /**
     * Pulse state: bonusCount counts remaining ticks and the other two are written by updatePulse.
     */
    public static int bonusCount;
    public static int bonusStep;
    public static int bonusTotal2;
    static {
        idTableA = new int[]{570360080, 570360379, 570360436, 570360157, 570360204, 570360134};
        idTableB = new int[]{570360342, 570360316, 570360127, 570360178, 570360442, 570360359};
        keyOrder = new int[]{2, 0, 5, 3, 1, 4};
        positiveKey = Trig.toFixed(1);
        negativeKey = Trig.toFixed(-1);
    }

    /**
     * Chooses one of two 9x8 frames in pipSprite, source x 0 when filled and 9 when empty; the
     * width and height arguments are not used.
     */
    private static final void drawPip(Graphics graphics, int x, int y, int width, int height, boolean filled) {
        pipSprite.drawRegion(graphics, filled ? 0 : 9, 0, 9, 8, 0, x, y, 36);
    }

    // Returns 0 when a left arrow was hit, 1 when a right arrow was hit, -1 otherwise.
    public static int drawOptionsMenu(Graphics graphics, int x, int y, int width, int height, int pointerX, int pointerY, boolean inGame) {
        Object unused = null;
        int result = -1;
        int counter = 0;
        y += 10;
        String text = readString(570360166);
        baseMenu.drawString(graphics, text, originX, y, 17);
        y += baseMenu.getLineHeight();
        y += 10;
        // Division binds before the shift, so the free height is split into quarters and then
        // halved. Example: screenHeight 320 and y 40 give (320-100-2)/4 = 54, then 27, so the rows
        // start at 67, 129 and 191.
        int spacing = (screenHeight - (y + 60) - 2) / 4 >> 1;
        int row1Y = y + spacing * 1 + 0;
        int row2Y = y + spacing * 2 + 35;
        int row3Y = y + spacing * 3 + 70;
        int box1Y = row1Y + textRenderer.getLineHeight() + 4;
        // Each row's arrows sit 10 pixels above the top of that row's value box.
        int arrow1Y = box1Y - 10;
        int box2Y = row2Y + textRenderer.getLineHeight() + 4;
        int arrow2Y = box2Y - 10;
        int box3Y = row3Y + textRenderer.getLineHeight() + 4;
        int arrow3Y = box3Y - 10;
        if (inGame) {
            text = readString(570360150);
        } else {
            text = readString(570360129);
        }

        textRenderer.drawString(graphics, text, originX, row1Y, 17);
        if (drawArrowButton(graphics, 0, 9, arrow1Y, 0, 0, 20, selectedRow == 0, pointerX, pointerY)) {
            selectedRow = 0;
            result = 0;
        }

        if (drawArrowButton(graphics, 3, screenWidth - 9, arrow1Y, 0, 0, 24, selectedRow == 0, pointerX, pointerY)) {
            selectedRow = 0;
            result = 1;
        }

        drawSelectionBox(graphics, originX - 20, box1Y, 40, 35, selectedRow == 0);
        String prefix = "";
        if (inGame) {
            text = prefix + GameState.getInstance().count;
        } else {
            text = prefix + GameState.getInstance().count;
        }

        baseMenu.drawString(graphics, text, originX, box1Y + 17, 3);
        if (inGame) {
            text = readString(570360076);
        } else {
            text = readString(570360209);
        }

        textRenderer.drawString(graphics, text, originX, row2Y, 17);
        if (drawArrowButton(graphics, 0, 9, arrow2Y, 0, 0, 20, selectedRow == 1, pointerX, pointerY)) {
            selectedRow = 1;
            result = 0;
        }

        if (drawArrowButton(graphics, 3, screenWidth - 9, arrow2Y, 0, 0, 24, selectedRow == 1, pointerX, pointerY)) {
            selectedRow = 1;
            result = 1;
        }

        // In game the second row shows GameState's phase in a narrow box; otherwise a 126-pixel
        // box shows one of two strings chosen by GameState's over flag.
        if (inGame) {
            drawSelectionBox(graphics, originX - 20, box2Y, 40, 35, selectedRow == 1);
            text = "" + GameState.getInstance().phase;
            baseMenu.drawString(graphics, text, originX, box2Y + 17, 3);
        } else {
            drawSelectionBox(graphics, originX - 63, box2Y, 126, 35, selectedRow == 1);
            if (GameState.getInstance().over) {
                text = readString(570360191);
            } else {
                text = readString(570360334);
            }

            textRenderer.drawString(graphics, text, originX, box2Y + 17, 3);
        }

        String sectionTitle = readString(570360108);
        textRenderer.drawString(graphics, sectionTitle, originX, row3Y, 17);
        boolean showArrows = true;
        boolean showDifficulty = true;
        // Only in game, and only when phase equals count, is the third row locked: its arrows are
        // not drawn, no pips are filled and a fixed string replaces the level name.
        if (inGame && GameState.getInstance().phase == GameState.getInstance().count) {
            showArrows = false;
            showDifficulty = false;
        }

        if (showArrows) {
            if (drawArrowButton(graphics, 0, 9, arrow3Y, 0, 0, 20, selectedRow == 2, pointerX, pointerY)) {
                selectedRow = 2;
                result = 0;
            }

            if (drawArrowButton(graphics, 3, screenWidth - 9, arrow3Y, 0, 0, 24, selectedRow == 2, pointerX, pointerY)) {
                selectedRow = 2;
                result = 1;
            }
        }

        drawSelectionBox(graphics, originX - 63, box3Y, 126, 35, selectedRow == 2);
        int pipCount = 3;
        int filledPips = 1;
        int pipX = originX - 19;
        int pipY = box3Y + 12;
        int pipRowWidth = pipCount * 9 + 6 * (pipCount - 1);
        // Step values 0, 1 and 2 fill 1, 2 and 3 pips; any other step keeps the default of one
        // filled pip.
        if (GameState.getInstance().step == 0) {
            filledPips = 1;
        } else if (GameState.getInstance().step == 1) {
            filledPips = 2;
        } else if (GameState.getInstance().step == 2) {
            filledPips = 3;
        }

        if (!showDifficulty) {
            filledPips = 0;
        }

        boolean filled;
        // Pips are drawn 15 pixels apart, starting 19 pixels left of centre, at originX-19,
        // originX-4 and originX+11.
        for (int pip = 0; pip < pipCount; ++pip) {
            filled = false;
            if (pip < filledPips) {
                filled = true;
            }

            drawPip(graphics, pipX, pipY, 0, 0, filled);
            pipX += 15;
        }

        if (GameState.getInstance().step == 0) {
            text = readString(570360087);
        } else if (GameState.getInstance().step == 1) {
            text = readString(570360082);
        } else if (GameState.getInstance().step == 2) {
            text = readString(570360119);
        }

        if (!showDifficulty) {
            text = readString(570360095);
        }

        textRenderer.drawString(graphics, text, originX, box3Y + 17, 17);
        return result;
    }

    // Returns 0 for the left arrow, 1 for the middle button, 2 for the right arrow, -1 otherwise.
    private static final int drawColorMenu(Graphics graphics, int x, int y, int width, int height, int pointerX, int pointerY, boolean showLevel) {

        Object temp = null;
        int result = -1;
        y += 8;
        String label = readString(570360109);
        baseMenu.drawString(graphics, label, originX, y, 17);
        y += baseMenu.getLineHeight();
        y += 8;
        titleImage.draw(graphics, originX, y, 17, 0);
        y += titleImage.getHeight();
        // If pointerMover is null, getMoverX and getMoverY return 0 and the pointer is drawn at
        // the origin.
        pointerSprite.draw(graphics, getMoverX(pointerMover), getMoverY(pointerMover), 40, 0);
        // Subtraction binds before the shift, so this centres the title image. Example:
        // screenWidth 240 and an image 200 wide give 20.
        int colX = screenWidth - titleImage.getWidth() >> 1;
        String upper;
        if (showLevel) {
            y += 10;
            // Shows itemCount plus one, as a one-based number, substituted into the fetched string
            // through placeholderFormat.
            label = placeholderFormat(readString(570360376), new String[]{"" + (itemCount + 1)});
            upper = label.toUpperCase();
            baseMenu.drawString(graphics, upper, colX, y, 6);
            y += 10;
        } else {
            y += 18;
        }

        label = readString(570360141);
        textRenderer.drawText(graphics, label, colX, y);
        int nameY = y + textRenderer.getLineHeight();
        label = readString(idTableA[colorIndex]);
        upper = label.toUpperCase();
        textRenderer.drawText(graphics, upper, colX, nameY);
        nameY += textRenderer.getLineHeight();
        // The middle button fills the width minus 126 and is centred, leaving 63 pixels on each
        // side for the arrows. Example: screenWidth 240 gives width 114 at x 63, and screenHeight
        // 320 gives its top at 189, with the arrows at 199.
        int paintButColY = screenHeight - 60 - 21 - 50;
        int paintButRowWid = screenWidth - 126;
        int paintButColX = screenWidth - paintButRowWid >> 1;
        int paintButRowY = paintButColY + 10;
        int spare = 0;

        // The side arrows are hidden only when screenMode is 10 and itemCount has reached 5; the
        // middle button is always drawn.
        if (screenMode != 10 || itemCount < 5) {
            if (drawArrowButton(graphics, 0, 9, paintButRowY, 0, 0, 6, true, pointerX, pointerY)) {
                result = 0;
            }
        }

        if (drawTextButton(graphics, paintButColX, paintButColY, paintButRowWid, 21, readString(idTableB[colorIndex]).toUpperCase(), false, pointerX, pointerY, true)) {
            result = 1;
        }

        if (screenMode != 10 || itemCount < 5) {
            if (drawArrowButton(graphics, 3, screenWidth - 9, paintButRowY, 0, 0, 10, true, pointerX, pointerY)) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * Maps colorIndex through keyOrder. Example: colorIndex 0 returns 2.
     */
    public static int getShapeOrder() {
        boolean ignored = false;
        return keyOrder[colorIndex];
    }

    public static void initScroll() {
        glyphRows = textRenderer.wrapText(readString(570360071), 300);
        scrollOffset = 330;
        setMode2(8);
        layout();
    }

    /**
     * glyphRows must already be filled by initScroll. Row 1 has one entry per line, so its length
     * is the line count. On calls where scrollTicks is a multiple of 15 the offset drops by one,
     * and the result is true once the last line's bottom is above the box top. Example: 10 lines
     * of 16 pixels finish when scrollOffset is below -160.
     */
    public static boolean isScrollFinished(int frame) {
        boolean finished = false;
        if (scrollTicks % 15 == 0) {
            --scrollOffset;
        }

        int textHeight = glyphRows[1].length * textRenderer.getLineHeight();
        if (scrollOffset + textHeight < 0) {
            finished = true;
        }

        return finished;
    }

    /**
     * Clears the whole area to black, then clips to a centred 300x320 box so lines outside it are
     * cut off. That clip is still set when the method returns.
     */
    public static void drawScroll(Graphics graphics, int x, int y, int width, int height, int pointerX, int pointerY) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        int boxX = screenWidth - 300 >> 1;
        int textY = screenHeight - 320 >> 1;
        int boxWidth = 300;
        int boxHeight = 320;
        int textX = boxX;
        int clipY = textY;
        graphics.setClip(boxX, textY, boxWidth, boxHeight);
        textY += scrollOffset;

        for (int line = 0; line < glyphRows[1].length; ++line) {
            // Row 0 supplies the characters and rows 1 and 2 give this line's two per-line values;
            // the box bounds are passed as well.
            textRenderer.drawChars(graphics, glyphRows[0], glyphRows[1][line], glyphRows[2][line], textX, textY, boxX, clipY, boxWidth, boxHeight, 20);
            textY += textRenderer.getLineHeight();
        }

    }

    // Mover state: 0-1 start x/y, 2-3 fixed-point x/y, 4-5 target x/y, 6 duration, 7 tick,
    // 8-9 fixed-point step x/y, 10 easing divisor, 11 easing mode, 12 overshoot flag.
    public static final int[] createMoverState() {
        return new int[13];
    }

    /**
     * Restarts from the current rounded position, so giving a new target mid-move causes no jump.
     */
    public static final void startMove(int[] state, int targetX, int targetY, int duration, int easing, int overshoot) {
        initMover(state, Trig.roundFixed(state[2]), Trig.roundFixed(state[3]), targetX, targetY, duration, easing, overshoot);
    }

    /**
     * The per-tick step is the distance divided by the duration, in fixed point. Example: x from 0
     * to 100 over 10 ticks steps 10 per tick. Slot 10 holds duration+3, the divisor used by both
     * easing modes.
     */
    public static final void initMover(int[] state, int startX, int startY, int targetX, int targetY, int duration, int easing, int overshoot) {
        state[0] = startX;
        state[1] = startY;
        state[2] = Trig.toFixed(startX);
        state[3] = Trig.toFixed(startY);
        state[4] = targetX;
        state[5] = targetY;
        state[6] = duration;
        state[7] = 0;
        state[8] = Trig.fixedDivide(Trig.toFixed(targetX - startX), Trig.toFixed(duration));
        state[9] = Trig.fixedDivide(Trig.toFixed(targetY - startY), Trig.toFixed(duration));
        state[10] = Trig.toFixed(duration + 3);
        state[11] = easing;
        state[12] = overshoot;
        // With no distance the mover is finished at once and overshoot is cleared. Otherwise
        // overshoot adds two ticks for the overshoot and the final settle.
        if (startX == targetX && startY == targetY) {
            state[12] = 0;
            state[7] = state[6];
        } else if (state[12] >= 1) {
            state[6] += 2;
        }

    }

    /**
     * Once tick equals duration, one more call moves it past duration. After that, further calls
     * change nothing and isMoverAtTarget turns false.
     */
    public static final void updateMover(int[] state) {
        if (state != null && state[7] <= state[6]) {
            if (state[7] == state[6]) {
                ++state[7];
            } else {
                int dx = Trig.toFixed(state[4]) - state[2];
                int dy = Trig.toFixed(state[5]) - state[3];
                // For overshoot, once the target is reached or two ticks remain, the flag is
                // cleared, the tick is set to duration-1 and each moving axis steps one unit
                // against its travel. The next call then steps and clamps back onto the target.
                if (state[12] == 1 && (dx == 0 && dy == 0 || state[7] == state[6] - 2)) {
                    state[12] = 0;
                    state[7] = state[6] - 1;
                    if (state[8] > 0) {
                        state[2] += negativeKey;
                    } else if (state[8] < 0) {
                        state[2] += positiveKey;
                    }

                    if (state[9] > 0) {
                        state[3] += negativeKey;
                    } else if (state[9] < 0) {
                        state[3] += positiveKey;
                    }
                } else {
                    // Each tick adds the linear step. Easing mode 1 also adds the remaining
                    // distance divided by duration+3, so the pull is stronger while far away.
                    // Example: target 100, x at 10 and duration 10 add about 6.9. Mode 2 instead
                    // adds the distance already covered, so motion speeds up.
                    state[2] += state[8];
                    state[3] += state[9];
                    int offsetX;
                    if (state[11] == 1) {
                        offsetX = Trig.toFixed(state[4]) - state[2];
                        int offsetY = Trig.toFixed(state[5]) - state[3];
                        state[2] += Trig.fixedDivide(offsetX, state[10]);
                        state[3] += Trig.fixedDivide(offsetY, state[10]);
                    } else if (state[11] == 2) {
                        offsetX = state[2] - Trig.toFixed(state[0]);
                        int offsetY = state[3] - Trig.toFixed(state[1]);
                        state[2] += Trig.fixedDivide(offsetX, state[10]);
                        state[3] += Trig.fixedDivide(offsetY, state[10]);
                    }

                    // Rounded positions are compared against the target and snapped onto it when
                    // reached or passed. An axis with zero step starts on its target, so it counts
                    // as reached.
                    boolean reachedX = false;
                    if (state[8] > 0) {
                        if (getMoverX(state) >= state[4]) {
                            reachedX = true;
                        }
                    } else if (getMoverX(state) <= state[4]) {
                        reachedX = true;
                    }

                    if (reachedX) {
                        state[2] = Trig.toFixed(state[4]);
                    }

                    boolean reachedY = false;
                    if (state[9] > 0) {
                        if (getMoverY(state) >= state[5]) {
                            reachedY = true;
                        }
                    } else if (getMoverY(state) <= state[5]) {
                        reachedY = true;
                    }

                    if (reachedY) {
                        state[3] = Trig.toFixed(state[5]);
                    }

                    // While overshoot is still pending, the mover never ends here; ticks keep
                    // counting until the overshoot branch runs.
                    if (state[12] == 0 && reachedX && reachedY) {
                        state[7] = state[6];
                    } else {
                        ++state[7];
                    }
                }
            }
        }

    }

    /**
     * A null mover reads as position 0.
     */
    public static final int getMoverX(int[] state) {
        return state != null ? Trig.roundFixed(state[2]) : 0;
    }

    public static final int getMoverY(int[] state) {
        return state != null ? Trig.roundFixed(state[3]) : 0;
    }

    public static final void setMoverX(int[] state, int x) {
        if (state != null) {
            state[2] = Trig.toFixed(x);
        }

    }

    public static final void setMoverY(int[] state, int y) {
        if (state != null) {
            state[3] = Trig.toFixed(y);
        }

    }

    /**
     * Done once the tick reaches duration. At-target holds only while the tick equals duration
     * exactly, which ends at the next update.
     */
    public static final boolean isMoverDone(int[] state) {
        return state != null && state[7] >= state[6];
    }

    public static final boolean isMoverAtTarget(int[] state) {
        return state != null && state[7] == state[6];
    }

    /**
     * True one tick before the end, and only when no overshoot remains pending.
     */
    public static final boolean isMoverNearEnd(int[] state) {
        return state != null && state[12] == 0 && state[7] == state[6] - 1;
    }

    public static final boolean isMoverFinishing(int[] state) {
        return isMoverNearEnd(state) || isMoverDone(state);
    }

    public static final void resetPulse() {
        bonusCount = 0;
        bonusStep = 0;
        bonusTotal2 = 0;
    }

    /**
     * Two pulses give four ticks of bonusCount.
     */
    public static final void startPulse() {
        setPulseDuration(2);
        skipTick(1000);
    }

    public static final void setPulseDuration(int pulses) {
        bonusCount = pulses * 2;
    }

    /**
     * Each call uses up one tick, and even remaining counts set the on values. Example from 4: the
     * counts 3, 2, 1, 0 give off, on, off, on, and later calls stay off.
     */
    public static final void updatePulse() {
        if (bonusCount > 0) {
            --bonusCount;
            if (bonusCount % 2 == 0) {
                bonusStep = 1;
                bonusTotal2 = -1;
            } else {
                bonusStep = 0;
                bonusTotal2 = 0;
            }
        } else {
            bonusStep = 0;
            bonusTotal2 = 0;
        }

    }
}
