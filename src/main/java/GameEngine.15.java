/*
 * Draws tiled frames, labels, panels and sprite buttons, and runs one shared modal box that can be
 * a list, message, form, image or full-screen panel. Each start method resets the box through
 * setMode2, stores its content and soft-key text, then calls layout, which picks the work by the
 * mode code in itemS2: it either builds a string and wraps it with layoutText, or loads sprites
 * and sizes the box directly. Button glow is shared state: an arm or disarm method sets a bit in
 * buttonFlags and a counter in buttonTimers, and drawAnimatedButton counts that down across
 * frames. Drawing methods also do hit testing by checking whether the 1x1 point passed in lies
 * inside the drawn rectangle. Every field is static, so all callers share one box and one set of
 * button timers.
 */
import javax.microedition.lcdui.Graphics;

public class GameEngine implements Saveable {

    public static boolean active;
    public static int actionCode;
    public static int gameState;
    public static Config background;
    public static MapView mapView;
    public static int bonusArmies;
    public static int cursorY;
    public static int alarm;
    public static int fadeStep;
    public static int fadeTarget;
    public static int fadeDelay;
    public static int fadeCounter;
    public static int[] attackResults;
    public static int animState;
    public static Sprite activeScreen;
    public static int screenHeight;
    public static int screenWidth;
    public static Graphics currentGraphics = null;
    public static String statusText = null;
    public static int frameRate = 0;
    public static Thread musicThread;
    public static Thread animThread;
    public static TextRenderer textRenderer;
    public static TextRenderer baseMenu;
    /**
     * Region arrays for draw9Slice hold srcX, srcY, srcWidth, srcHeight, then edgeLeft, edgeTop,
     * edgeRight, edgeBottom. The last four are offsets from the region origin where the caps
     * start, not cap widths. So the right cap is srcWidth - edgeRight wide.
     */
    private static final int[] frameDrawRegion = {0, 0, 26, 21, 3, 3, 23, 17};
    private static final int[] frameInsetRegion = {1, 21, 24, 19, 3, 3, 22, 17};
    private static final int[] frameSourceRegion = {0, 0, 54, 54, 16, 16, 38, 38};
    private static final int[] helpOffsetsD = {1, 40, 24, 19, 3, 3, 22, 17};
    private static final int[] helpOffsetsE = {1, 21, 24, 19, 3, 3, 22, 17};
    private static Sprite helpItemA;
    private static Sprite frameImage;
    private static Sprite buttonImage;
    private static Sprite buttonPressImage;
    /**
     * Rows are indexed by button number 0 to 3 and give {x, y, w, h} in buttonImage.
     * buttonIconRegions serves numbers above 3 from buttonPressImage, and buttonGlowRegions gives
     * the glow overlay for the same index.
     */
    public static final int[][] buttonRegions = {{0, 0, 50, 54}, {50, 2, 54, 50}, {104, 2, 54, 50}, {158, 0, 50, 54}};
    public static final int[][] buttonIconRegions = {{0, 0, 26, 26}, {78, 0, 26, 26}, {26, 0, 26, 26}, {52, 0, 26, 26}};
    public static final int[][] buttonGlowRegions = {{0, 54, 50, 50}, {50, 56, 54, 48}, {104, 56, 54, 48}, {158, 54, 50, 50}};
    public static int buttonFlags;
    /**
     * Countdown per glow slot. Slot 0 belongs to button 0 (bit 1), slot 1 to button 3 (bit 2),
     * slot 2 to button 1 (bit 4) and slot 3 to button 2 (bit 8).
     */
    private static byte[] buttonTimers = {3, 3, 3, 3};
    /**
     * Line height in pixels, used in place of the font height when fixedLineHeight is set.
     */
    public static int gameLimit = 31;
    public static int colorIndex;
    private static Sprite colorSprite;
    private static Sprite colorSpriteAlt;
    private static Sprite itemT;
    private static boolean isItemActive;
    public static Sprite helpText;
    public static TextRenderer activeImage;
    public static Sprite itemM;
    private static Object itemObjects[];
    public static int[] itemIndices;
    private static int[] itemInts;
    public static int itemR2;
    /**
     * Mode code of the box that layout switches on; set only through setMode2.
     */
    public static int itemS2;
    public static int animTick;
    private static char[] itemCharsA;
    private static char[] itemCharsB;
    public static boolean[] itemBooleans;
    private static int itemIndexA;
    private static int itemIndexB;
    private static int barWidth;
    private static int barHeight;
    /**
     * Bit 0x40 makes layoutText size the box to the widest wrapped line instead of barWidth.
     */
    private static int clearFlag;
    public static boolean menuOpen;
    public static int lastHit;
    /**
     * Result of wrapText. Entry 1's length is taken as the line count, and entry 3 holds per-line
     * widths.
     */
    private static char textLines2[][];
    private static int textRow;
    private static int contentHeight;
    private static int scrollOffset;
    public static boolean initialized = true;
    public static boolean fixedLineHeight = false;
    public static boolean dismissable = false;
    private static final int[] idTableC = {570557003, 570556796, 570556710, 570556804, 570556728, 570556994};
    private static final int[] idTableD = {570556820, 570556715, 570557014, 570556956, 570557008, 570557069};

    /**
     * Draws the corner caps once and fills the edges and centre by repeating the middle strip
     * (edgeLeft to edgeRight), clipping the last copy. Example with frameSourceRegion at width
     * 100: the middle strip is 22 wide and the right cap is 16 wide. adjustedWidth = 100 - 16 - 0
     * = 84, so the middle tiles are 22, 22, 22 and then a clipped 2, ending at 84, and the cap
     * fills 84 to 100. The anchor 0x14 is TOP|LEFT.
     */
    public static void draw9Slice(Graphics graphics, Sprite sprite, int region[], int x, int y, int width, int height, int style, boolean dynamicSpacing) {
        int srcX = region[0];
        int srcY = region[1];
        int srcWidth = region[2];
        int srcHeight = region[3];
        int edgeLeft = region[4];
        int edgeTop = region[5];
        int edgeRight = region[6];
        int edgeBottom = region[7];
        int offsetX = x;
        int offsetY = y;
        // With dynamicSpacing, an odd width is drawn one pixel narrower; for example, 37 becomes
        // 36.
        if (dynamicSpacing && width % 2 != 0) {
            width--;
        }
        int midWidth = edgeRight - edgeLeft;
        int midHeight = edgeBottom - edgeTop;
        sprite.drawRegion(graphics, srcX, srcY, edgeLeft, edgeTop, 0, x, y, 0x14);
        x += edgeLeft;
        boolean borderRepeating = true;
        // Equals width - (srcWidth - edgeRight), so the middle tiles stop exactly where the right
        // cap must begin. It is measured from offsetX, as is x in the loop.
        int adjustedWidth = width - edgeLeft - (srcWidth - edgeLeft - edgeRight);
        int tileWidth = midWidth;
        while (borderRepeating) {
            // The loop always draws at least once. The copy that would reach the limit is shrunk
            // to the remaining gap, and that ends the loop.
            if (x - offsetX + tileWidth >= adjustedWidth) {
                borderRepeating = false;
                tileWidth = adjustedWidth - (x - offsetX);
            }
            sprite.drawRegion(graphics, srcX + edgeLeft, srcY, tileWidth, edgeTop, 0, x, y, 0x14);
            x += tileWidth;
        }
        sprite.drawRegion(graphics, srcX + edgeRight, srcY, srcWidth - edgeRight, edgeTop, 0, x, y, 0x14);
        x = offsetX;
        y += edgeTop;
        // Rows of the middle band are tiled the same way. Each band draws the left edge, the tiled
        // centre and the right edge at height tileHeight, then moves y down by that height.
        int adjustedHeight = height - edgeTop - (srcHeight - edgeTop - edgeBottom);
        int tileHeight = midHeight;
        borderRepeating = true;
        while (borderRepeating) {
            if (y - offsetY + tileHeight >= adjustedHeight) {
                borderRepeating = false;
                tileHeight = adjustedHeight - (y - offsetY);
            }
            sprite.drawRegion(graphics, srcX, srcY + edgeTop, edgeLeft, tileHeight, 0, x, y, 0x14);
            int centerX = x + edgeLeft;
            int centerWidth = width - edgeLeft - (srcWidth - edgeLeft - edgeRight);
            int tileCenterWidth2 = midWidth;
            boolean centerRepeating = true;
            while (centerRepeating) {
                if (centerX - offsetX + tileCenterWidth2 >= centerWidth) {
                    centerRepeating = false;
                    tileCenterWidth2 = centerWidth - (centerX - offsetX);
                }
                sprite.drawRegion(graphics, srcX + edgeLeft, srcY + edgeTop, tileCenterWidth2, tileHeight, 0, centerX, y, 0x14);
                centerX += tileCenterWidth2;
            }
            sprite.drawRegion(graphics, srcX + edgeRight, srcY + edgeTop, srcWidth - edgeRight, tileHeight, 0, centerX, y, 0x14);
            x = offsetX;
            y += tileHeight;
        }
        // Only the bottom row is guarded. An exception while drawing it is logged and swallowed,
        // while failures in the rows above reach the caller.
        try {
            sprite.drawRegion(graphics, srcX, srcY + edgeBottom, edgeLeft, srcHeight - edgeBottom, 0, x, y, 0x14);
            x += edgeLeft;
            borderRepeating = true;
            adjustedWidth = width - edgeLeft - (srcWidth - edgeLeft - edgeRight);
            tileWidth = midWidth;
            while (borderRepeating) {
                if (x - offsetX + tileWidth >= adjustedWidth) {
                    borderRepeating = false;
                    tileWidth = adjustedWidth - (x - offsetX);
                }
                sprite.drawRegion(graphics, srcX + edgeLeft, srcY + edgeBottom, tileWidth, srcHeight - edgeBottom, 0, x, y, 0x14);
                x += tileWidth;
            }
            sprite.drawRegion(graphics, srcX + edgeRight, srcY + edgeBottom, srcWidth - edgeRight, srcHeight - edgeBottom, 0, x, y, 0x14);
        } catch (Exception exception) {
            System.out.println("UI_Manager->draw9SliceImage");
        }
    }

    /**
     * When flag1 is false nothing is drawn and no hit test runs, so the result is always false.
     */
    public static boolean drawLabelBox(Graphics graphics, int x, int y, int paramInt3, int paramInt4, String text, boolean flag, int paramInt5, int paramInt6, boolean flag1) {
        boolean flag2 = false;
        if (flag1) {
            flag2 = drawLabel(graphics, x, y, paramInt3, paramInt4, text, flag, paramInt5, paramInt6);
        }
        return flag2;
    }

    /**
     * Tests whether point (i, j) lies in the box before drawing. A null Graphics therefore gives a
     * pure hit test. The label text is drawn at the box centre.
     */
    private static final boolean drawLabel(Graphics graphics, int x, int y, int width, int height, String text, boolean paramBoolean1, int i, int j) {
        boolean flag = false;
        if (rectsIntersect(x, y, width, height, i, j, 1, 1)) {
            flag = true;
        }
        if (graphics == null) {
            return flag;
        }
        draw9Slice(graphics, helpItemA, frameDrawRegion, x, y, width, height, 0, true);
        baseMenu.drawString(graphics, text, x + (width >> 1), y + (height >> 1), 3);
        // The selection overlay is inset by one pixel on every side, using the even-rounded width
        // so it lines up with the frame drawn above.
        if (paramBoolean1) {
            if (width % 2 != 0) {
                width--;
            }

            draw9Slice(graphics, helpItemA, frameInsetRegion, x + 1, y + 1, width - 2, height - 2, 0);
        }
        return flag;
    }

    public static void drawFrame(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        drawFrameImpl(graphics, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    private static final void drawFrameImpl(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        draw9Slice(graphics, frameImage, frameSourceRegion, paramInt1, paramInt2, paramInt3, paramInt4, 0);
    }

    /**
     * paramInt6 holds alignment bits applied before drawing: bit 4 keeps x as the left edge,
     * otherwise 1 centres and 8 right-aligns; bit 0x10 keeps y as the top, otherwise 2 centres and
     * 0x20 bottom-aligns. Numbers above 3 map to icon entries, so 5 becomes icon 1. The result is
     * the hit test of point (paramInt7, paramInt8), and it is returned even when drawing is
     * skipped.
     */
    public static final boolean drawAnimatedButton(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, boolean paramBoolean, int paramInt7, int paramInt8) {
        boolean flagB = false;
        boolean flagA = false;
        if ((paramInt6 & 4) == 0) {
            if ((paramInt6 & 1) != 0) {
                paramInt2 -= getButtonWidth(paramInt1) >> 1;
            } else if ((paramInt6 & 8) != 0) {
                paramInt2 -= getButtonWidth(paramInt1);
            }
        }
        if ((paramInt6 & 0x10) == 0) {
            if ((paramInt6 & 2) != 0) {
                paramInt3 -= getButtonHeight(paramInt1) >> 1;
            } else if ((paramInt6 & 0x20) != 0) {
                paramInt3 -= getButtonHeight(paramInt1);
            }
        }
        boolean buttonType2 = false;
        if (paramInt1 > 3) {
            buttonType2 = true;
            paramInt1 = paramInt1 - 3 - 1;
        }
        int sx, sy, sw, sh;
        if (buttonType2) {
            sx = buttonIconRegions[paramInt1][0];
            sy = buttonIconRegions[paramInt1][1];
            sw = buttonIconRegions[paramInt1][2];
            sh = buttonIconRegions[paramInt1][3];
        } else {
            sx = buttonRegions[paramInt1][0];
            sy = buttonRegions[paramInt1][1];
            sw = buttonRegions[paramInt1][2];
            sh = buttonRegions[paramInt1][3];
        }
        if (rectsIntersect(paramInt2, paramInt3, sw, sh, paramInt7, paramInt8, 1, 1)) {
            flagB = true;
        }
        if (buttonType2) {
            // Nothing is drawn at the position (-10, -10), or when x is not strictly between 0 and
            // screenWidth; x == 0 is also skipped.
            if (paramInt2 != -10 || paramInt3 != -10) {
                if (paramInt2 > 0 && paramInt2 < screenWidth) {
                    buttonPressImage.drawRegion(graphics, sx, sy, sw, sh, 0, paramInt2, paramInt3, 20);
                }
            }
        } else if (paramInt2 != -10 || paramInt3 != -10) {
            if (paramInt2 > 0 && paramInt2 < screenWidth) {
                buttonImage.drawRegion(graphics, sx, sy, sw, sh, 0, paramInt2, paramInt3, 20);
            }
        }
        // Each call with paramBoolean set consumes one frame of an armed glow. After armButton2,
        // three draws of button 1 show the glow, and the third clears bit 4 and resets the timer
        // to 3. The countdown also runs for remapped icon indices, but the glow is drawn only for
        // plain buttons, 2 px lower.
        if (paramBoolean) {
            if (paramInt1 == 0 && (buttonFlags & 1) != 0) {
                flagA = true;
                buttonTimers[0]--;
                if (buttonTimers[0] <= 0) {
                    buttonTimers[0] = 3;
                    buttonFlags &= -2;
                }
            } else if (paramInt1 == 3 && (buttonFlags & 2) != 0) {
                flagA = true;
                buttonTimers[1]--;
                if (buttonTimers[1] <= 0) {
                    buttonTimers[1] = 3;
                    buttonFlags &= -3;
                }
            } else if (paramInt1 == 1 && (buttonFlags & 4) != 0) {
                flagA = true;
                buttonTimers[2]--;
                if (buttonTimers[2] <= 0) {
                    buttonTimers[2] = 3;
                    buttonFlags &= -5;
                }
            } else if (paramInt1 == 2 && (buttonFlags & 8) != 0) {
                flagA = true;
                buttonTimers[3]--;
                if (buttonTimers[3] <= 0) {
                    buttonTimers[3] = 3;
                    buttonFlags &= -9;
                }
            }
        }
        if (flagA) {
            int flagG = buttonGlowRegions[paramInt1][0];
            int flagH = buttonGlowRegions[paramInt1][1];
            int flagI = buttonGlowRegions[paramInt1][2];
            int flagJ = buttonGlowRegions[paramInt1][3];
            if (!buttonType2) {
                if (paramInt2 != -10 || paramInt3 != -10) {
                    if (paramInt2 > 0 && paramInt2 < screenWidth) {
                        buttonImage.drawRegion(graphics, flagG, flagH, flagI, flagJ, 0, paramInt2 + 0, paramInt3 + 2, 20);
                    }
                }
            }
        }
        return flagB;
    }

    /**
     * Reads only buttonRegions, so it is valid for indices 0 to 3.
     */
    public static final int getButtonWidth(int paramInt) {
        return buttonRegions[paramInt][2];
    }

    public static final int getButtonHeight(int paramInt) {
        return buttonRegions[paramInt][3];
    }

    public static final void drawPanel(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean) {
        drawPanelImpl(graphics, paramInt1, paramInt2, paramInt3, paramInt4, paramBoolean);
    }

    /**
     * The two regions differ only in source y (21 against 40), so the flag picks between two panel
     * skins of the same shape.
     */
    private static final void drawPanelImpl(Graphics graphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean) {
        if (paramBoolean) {
            draw9Slice(graphics, helpItemA, helpOffsetsE, paramInt1, paramInt2, paramInt3, paramInt4, 0);
        } else {
            draw9Slice(graphics, helpItemA, helpOffsetsD, paramInt1, paramInt2, paramInt3, paramInt4, 0);
        }
    }

    public static final void armButton0() {
        buttonFlags |= 1;
        buttonTimers[0] = 3;
    }

    public static final void armButton1() {
        buttonFlags |= 2;
        buttonTimers[1] = 3;
    }

    public static void armButton2() {
        buttonFlags |= 4;
        buttonTimers[2] = 3;
    }

    public static void armButton3() {
        buttonFlags |= 8;
        buttonTimers[3] = 3;
    }

    /**
     * Sets the glow bit with the timer already at 0. The next counting draw takes it to -1, shows
     * one glow frame and clears the bit.
     */
    public static final void disarmButton0() {
        buttonFlags |= 1;
        buttonTimers[0] = 0;
    }

    public static final void disarmButton1() {
        buttonFlags |= 2;
        buttonTimers[1] = 0;
    }

    public static final void disarmButton2() {
        buttonFlags |= 4;
        buttonTimers[2] = 0;
    }

    public static final void disarmButton3() {
        buttonFlags |= 8;
        buttonTimers[3] = 0;
    }

    /**
     * Clears the content, text and animation tick for the new mode. If initialized is true, the
     * geometry resets to full screen and clearFlag to 0. If it is false, the previous geometry is
     * kept once and the flag is set back to true, so clearing initialized keeps the size for
     * exactly one later call.
     */
    public static void setMode2(int paramInt) {
        menuOpen = false;
        itemS2 = paramInt;
        if (initialized) {
            itemIndexA = 0;
            itemIndexB = 0;
            barWidth = screenWidth;
            barHeight = screenHeight;
            clearFlag = 0;
        } else {
            initialized = true;
        }
        itemM = null;
        itemObjects = null;
        textLines2 = (char[][]) null;
        animTick = 0;
        setText(null, null);
    }

    /**
     * The help sprite is loaded only the first time this is enabled, and it stays loaded until
     * release2 drops it.
     */
    public static void setDebugMode(boolean paramBoolean) {
        isItemActive = paramBoolean;
        if (isItemActive && helpText == null) {
            helpText = new Sprite(readResource(587137483));
        }
    }

    /**
     * selectByMask is taken to return a pair: the chosen items and their indices. The selection
     * restarts at row 0, and text must be set before layout because layout reads the mode and
     * content.
     */
    public static void startList(String[] items, int mask, String charsA, String charsB) {
        setMode2(1);
        Object os[] = selectByMask(items, mask);
        itemObjects = (Object[]) os[0];
        itemIndices = (int[]) os[1];
        lastHit = 0;
        itemBooleans = null;
        setText(charsA, charsB);
        layout();
    }

    public static void setText(String str1, String str2) {
        itemCharsA = null;
        itemCharsB = null;
        if (str1 != null) {
            itemCharsA = str1.toCharArray();
        }
        if (str2 != null) {
            itemCharsB = str2.toCharArray();
        }
    }

    public static void startInfo(String text, String charsA, String charsB) {
        startMessage(text, charsA, charsB, false);
    }

    /**
     * Modes 2 and 11 lay out the same way, as the single string in itemObjects[0]; only the mode
     * code differs.
     */
    public static void startMessage(String text, String charsA, String charsB, boolean flag) {
        if (flag) {
            setMode2(11);
        } else {
            setMode2(2);
        }
        itemObjects = new String[]{
            text
        };
        setText(charsA, charsB);
        layout();
    }

    public static void startDialog(String charsA, String charsB) {
        startForm(charsA, charsB, false);
    }

    /**
     * dismissable is set after layout, so layout cannot read the new value.
     */
    public static void startForm(String charsA, String charsB, boolean flag) {
        setMode2(3);
        itemR2 = 0;
        setText(charsA, charsB);
        layout();
        dismissable = flag;
    }

    /**
     * A negative timer is replaced with Integer.MAX_VALUE. The box takes the image's size, so the
     * image must be non-null.
     */
    public static void startPaged(Sprite image, int timer) {
        setMode2(4);
        itemM = image;
        if (timer < 0) {
            timer = 2147483647;
        }
        itemR2 = timer;
        layout();
    }

    public static void release2() {
        helpText = null;
        colorSprite = null;
        colorSpriteAlt = null;
    }

    /**
     * Mode 1 (list), 2 or 11 (message) and 5 (numbered table) build text that layoutText wraps and
     * sizes. The other modes set the size directly, and modes 7 and 10 load a sprite pair chosen
     * by colorIndex, which must be 0 to 5. menuOpen is set last, whatever the mode.
     */
    private static void layout() {
        String str = null;
        switch (itemS2) {
            case 1: // '\001'
                str = buildPlainText();
                break;

            case 2: // '\002'
            case 11: // '\013'
                str = (String) itemObjects[0];
                break;

            case 3: // '\003'
                activeImage = textRenderer;
                setSize(barWidth, barHeight);
                break;

            case 4: // '\004'
                setSize(itemM.getWidth(), itemM.getHeight());
                break;

            case 5: // '\005'
                str = buildNumberedText();
                break;

            case 6: // '\006'
                itemT = new Sprite(readResource(570556754));
                setSize(screenWidth, screenHeight);
                break;

            case 7: // '\007'
                colorSprite = new Sprite(readResource(idTableC[colorIndex]));
                colorSpriteAlt = new Sprite(readResource(idTableD[colorIndex]));
                setSize(screenWidth, screenHeight);
                break;

            case 8: // '\b'
                setSize(screenWidth, screenHeight);
                break;

            case 9: // '\t'
                itemT = new Sprite(readResource(570556754));
                setSize(screenWidth, screenHeight);
                break;

            case 10: // '\n'
                colorSprite = new Sprite(readResource(idTableC[colorIndex]));
                colorSpriteAlt = new Sprite(readResource(idTableD[colorIndex]));
                setSize(screenWidth, screenHeight);
                break;

            default:
                break;
        }
        if (str != null) {
            layoutText(str);
        }
        menuOpen = true;
    }

    /**
     * Each item becomes one line starting with '\013'. When no item wraps, a row index then equals
     * an item index, which is what scrollTo assumes for lastHit.
     */
    private static String buildPlainText() {
        StringBuffer buffer = new StringBuffer(200);
        for (int idx = 0; idx < itemObjects.length; idx++) {
            buffer.append('\013').append(itemObjects[idx]).append('\n');
        }
        return buffer.toString();
    }

    /**
     * Right-aligns the row numbers and the counts in pixels. itemInts and itemObjects must have
     * the same length, and activeImage must be set. Each '\002' is counted as one pixel of
     * padding: padTotal 23 with a space width of 5 gives 4 spaces and 3 fill characters. A
     * negative padTotal such as -7 gives spaceCount -1 and fillCount -2, so no padding is added.
     */
    private static String buildNumberedText() {
        int spaceWidth = activeImage.charWidth(' ');
        StringBuffer buffer = new StringBuffer(200);
        String sep = ". ";
        String numbers[] = new String[itemInts.length];
        int maxNumWidth = 0;
        for (int k = 0; k < itemInts.length; k++) {
            numbers[k] = String.valueOf(k + 1);
            maxNumWidth = Math.max(maxNumWidth, activeImage.stringWidth(numbers[k]));
        }
        int layout5A = maxNumWidth + activeImage.stringWidth(". ");
        for (int row = 0; row < itemInts.length; row++) {
            String countText = String.valueOf(itemInts[row]);
            int padTotal = textWidth() - 1 - layout5A - activeImage.stringWidth((String) itemObjects[row]) - activeImage.stringWidth(countText);
            int leftPad = maxNumWidth - activeImage.stringWidth(numbers[row]);
            while (--leftPad >= 0) {
                buffer.append('\002');
            }
            buffer.append(numbers[row]).append(". ").append(itemObjects[row]);
            int spaceCount = padTotal / spaceWidth;
            int fillCount = padTotal - spaceCount * spaceWidth;
            while (--spaceCount >= 0) {
                buffer.append(' ');
            }
            while (--fillCount >= 0) {
                buffer.append('\002');
            }
            buffer.append(countText).append('\n');
        }

        return buffer.toString();
    }

    /**
     * Visible rows are capped by the view height, and contentHeight covers every line. Example: 10
     * lines, fixed height 31 and a text height of 200 give textRow 6, contentHeight 310 and a box
     * height of 190. Width gets 24 extra pixels and height 4 for the frame.
     */
    private static void layoutText(String text) {
        if (text != null) {
            textLines2 = activeImage.wrapText(text, textWidth());
            int length = textLines2[1].length;
            if (fixedLineHeight) {
                textRow = Math.min(length, textHeight() / gameLimit);
                contentHeight = length * gameLimit;
            } else {
                textRow = Math.min(length, textHeight() / activeImage.getHeight());
                contentHeight = length * activeImage.getHeight();
            }
            scrollOffset = 0;
            int width = 0;
            if ((clearFlag & 0x40) != 0) {
                for (int k = 0; k < textLines2[3].length; k++) {
                    width = Math.max(textLines2[3][k], width);
                }
            } else {
                width = barWidth;
            }
            int rows;
            if (fixedLineHeight) {
                rows = (textRow * gameLimit);
            } else {
                rows = (textRow * activeImage.getHeight());
            }
            setSize(width + 4 + 0x14, rows + 4);
        }
    }

    /**
     * Only list mode scrolls. The index wraps, so -1 with 5 items becomes 4, which works for
     * indices down to -length. Scrolling happens only when the content is taller than the view,
     * and then just enough to bring lastHit into view.
     */
    public static void scrollTo(int index) {
        if (itemS2 == 1) {
            lastHit = (index + itemObjects.length) % itemObjects.length;
            if (contentHeight > textHeight()) {
                int lineHeight;
                if (fixedLineHeight) {
                    lineHeight = gameLimit;
                } else {
                    lineHeight = activeImage.getHeight();
                }

                // firstRow is the first fully visible row. lastRow drops one more row when a
                // partial row is cut at the bottom. Example: line height 20, scrollOffset 30,
                // textRow 5 and text height 100 give rem 10, firstRow 2 and lastRow 5. A hit on
                // row 7 then sets scrollOffset to 8 * 20 - 100 = 60.
                int rem = scrollOffset % lineHeight;
                int firstRow = scrollOffset / lineHeight + (rem > 0 ? 1 : 0);
                int lastRow = firstRow + (textRow - ((lineHeight - rem) % lineHeight > textHeight() % lineHeight ? 2 : 1));
                if (lastHit < firstRow) {
                    scrollOffset = lastHit * lineHeight;
                } else if (lastHit > lastRow) {
                    scrollOffset = (lastHit + 1) * lineHeight - textHeight();
                }
            }
        }
    }
}
