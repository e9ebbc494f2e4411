import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine implements Constants {
    public static boolean active;
    public static int currentPlayer;
    public static int currentPlayer2;
    public static Sprite2 background;
    public static int pointsScreenTimer;
    public static boolean afterPlacement;
    public static Config config;
    public static boolean pointsScreenActive;
    public static boolean animating;
    public static UnitGroup territoryGroup;
    public static int pendingPoints;
    public static int pointsScreenState;
    public static int bonusFlashTimer;
    public static int bonusPoints;
    public static Sprite unitSprite;
    public static int animationFrame;
    public static boolean animationPlaying;
    public static int animationTimer;
    public static int currentBackgroundAlt;
    public static final int ruleCount = Config.rules.length;
    public static final boolean[] optionFlags = new boolean[3];
    public static int screenHeight;
    public static int screenWidth;
    public static int displayHeight;
    public static int centerX;
    public static Graphics offscreenGraphics = null;
    public static Thread animThread;
    public static Thread musicThread;
    public static String demoText;
    public static int gameState = 2;
    public static TextRenderer font;
    public static TextRenderer fontSelected;
    public static int targetingStep;
    public static int touchX;
    public static int touchY;
    public static boolean touchActive;
    public static boolean wasHolding;
    public static boolean touchHeld;
    public static int fixedRowHeight = 31;
    public static int highlightColor = 7212558;
    public static int borderColor = 3618346;
    public static int progressBarHeight = 10;
    public static int characterIndex;
    private static Sprite portraitSprite;
    private static Sprite portraitLabelSprite;
    private static boolean showLogo;
    public static int playerIndex;
    public static Sprite logoSprite;
    public static Sprite pointsOverlaySprite;
    public static TextRenderer menuFont;
    private static int optionIndex;
    private static int[] mover;
    private static byte scrollDirection;
    public static Sprite pointsScreenSprite;
    public static int displayedPoints;
    public static int targetPoints;
    public static int pointsScreenDuration;
    public static int menuMode;
    public static int loadingProgress;
    public static int elapsedTime;
    private static char[] titleText;
    private static char[] subtitleText;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int alignment;
    public static boolean menuVisible;
    /** Start and size computed by the span layout helpers. */
    private static int[] layoutResult = new int[2];
    public static int selectedItem;
    /** Wrapped text: characters, line starts and line lengths. */
    private static char[][] textLines;
    private static int visibleLineCount;
    private static int contentHeight;
    private static int scrollOffset;
    private static boolean dragging;
    private static int lastDragY;
    private static int keyRepeatTimer;
    public static boolean drawEnabled = true;
    public static boolean layoutDirty = true;
    public static boolean useFixedRowHeight = false;
    public static boolean offsetTitle = false;
    public static int titleOffset = 50;
    public static boolean alwaysDrawBackground = false;
    private static final int[] portraitResourceIds = {570557003, 570556796, 570556710, 570556804, 570556728, 570556994};
    private static final int[] portraitLabelResourceIds = {570556820, 570556715, 570557014, 570556956, 570557008, 570557069};
    public static final int[] characterIds = {2, 0, 5, 3, 1, 4};

    public static void updateMenu(int delta) {
        if (!menuVisible) {
            return;
        }
        elapsedTime += delta;
        int confirm = !isKeyPressed(32784) && !wasHolding ? 0 : 1;
        boolean up = isKeyPressed(256);
        boolean down = isKeyPressed(128);
        boolean left = isKeyPressed(64);
        boolean right = isKeyPressed(32);
        // key repeat while up or down is held
        if (isKeyHeld(384)) {
            if (!up && !down) {
                keyRepeatTimer -= delta;
                if (keyRepeatTimer <= 0) {
                    if (isKeyHeld(256)) {
                        up = true;
                    } else if (isKeyHeld(128)) {
                        down = true;
                    }
                    keyRepeatTimer = 150;
                }
            } else {
                keyRepeatTimer = 500;
            }
        }
        int x = areaX;
        int width = areaWidth;
        int y = areaY + (offsetTitle ? titleOffset : 0);
        int height = areaHeight;
        switch (menuMode) {
            case 1:
                if (up) {
                    selectItem(selectedItem - 1);
                    return;
                }
                if (down) {
                    selectItem(selectedItem + 1);
                    return;
                }
                if ((touchActive || wasHolding) && !dragging) {
                    int rowHeight;
                    if (useFixedRowHeight) {
                        rowHeight = fixedRowHeight;
                    } else {
                        rowHeight = menuFont.getLineHeight();
                    }
                    int partial = scrollOffset % rowHeight;
                    int firstRow = scrollOffset / rowHeight + (partial > 0 ? 1 : 0);
                    int lastRow = firstRow + (visibleLineCount - ((rowHeight - partial) % rowHeight > getInnerHeight() % rowHeight ? 2 : 1));
                    if (contentHeight > height) {
                        width >>= 1;
                        x += width >> 1;
                    }
                    y += 2;
                    if (touchActive) {
                        int rowY = y + partial + 0;
                        for (int row = firstRow; row <= lastRow; row++) {
                            if (touchX >= x && touchX < x + width && touchY >= rowY && touchY < rowY + rowHeight) {
                                if (selectedItem == row) {
                                    simulateKey(16777216);
                                } else {
                                    selectItem(row);
                                }
                                return;
                            }
                            rowY += rowHeight;
                        }
                    }
                }
                x = areaX;
                width = areaWidth;
                y = areaY;
                height = areaHeight;
                break;
            case 2:
            case 5:
            case 11:
                break;
            case 4:
                if (!isTimerActive(0)) {
                    startTimer(0, pointsScreenDuration);
                } else {
                    displayedPoints = targetPoints;
                    displayedPoints = targetPoints;
                    boolean timerDone = false;
                    if (displayedPoints >= targetPoints) {
                        timerDone = tickTimer(0, delta);
                    }
                    if (timerDone || confirm != 0) {
                        menuMode = 12;
                    }
                }
                return;
            case 6:
                {
                    int upTouched = 0;
                    int downTouched = 0;
                    int leftTouched = 0;
                    int rightTouched = 0;
                    if (touchActive) {
                        int hit = drawSettingsMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, touchX, touchY, false);
                        if (hit != -1) {
                            if (hit == 0) {
                                leftTouched = 1;
                            } else if (hit == 1) {
                                rightTouched = 1;
                            }
                        }
                    }
                    if (!up && upTouched == 0) {
                        if ((down || downTouched != 0) && optionIndex < 2) {
                            optionIndex++;
                        }
                    } else if (optionIndex > 0) {
                        optionIndex--;
                    }
                    if (!left && leftTouched == 0) {
                        if (!right && rightTouched == 0) {
                            return;
                        }
                        playNextSound();
                        if (optionIndex == 0) {
                            if (GameState.getInstance().count < 5) {
                                GameState.getInstance().count++;
                                return;
                            }
                            GameState.getInstance().count = 2;
                            return;
                        }
                        if (optionIndex == 1) {
                            GameState.getInstance().over = !GameState.getInstance().over;
                            return;
                        }
                        if (optionIndex == 2) {
                            if (GameState.getInstance().step < 2) {
                                GameState.getInstance().step++;
                                return;
                            }
                            GameState.getInstance().step = 0;
                        }
                        return;
                    }
                    playPrevSound();
                    if (optionIndex == 0) {
                        if (GameState.getInstance().count > 2) {
                            GameState.getInstance().count--;
                            return;
                        }
                        GameState.getInstance().count = 5;
                        return;
                    }
                    if (optionIndex == 1) {
                        GameState.getInstance().over = !GameState.getInstance().over;
                        return;
                    }
                    if (optionIndex == 2) {
                        if (GameState.getInstance().step > 0) {
                            GameState.getInstance().step--;
                            return;
                        }
                        GameState.getInstance().step = 2;
                    }
                    return;
                }
            case 7:
                if (touchActive) {
                    int hit = drawTitleMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, touchX, touchY, false);
                    if (hit != -1) {
                        if (hit == 0) {
                            left = true;
                        } else if (hit != 1 && hit == 2) {
                            right = true;
                        }
                    }
                }
                if (isMoverDone(mover)) {
                    if (left) {
                        playPrevSound();
                        scrollDirection = -1;
                    } else if (right) {
                        playNextSound();
                        scrollDirection = 1;
                    }
                    if (left || right) {
                        startMove(mover, screenWidth + 200, screenHeight, 5, 2, 0);
                    }
                }
                updateMover(mover);
                if (isMoverAtTarget(mover) && scrollDirection != 0) {
                    if (scrollDirection == -1) {
                        if (characterIndex == 0) {
                            characterIndex = 5;
                        } else {
                            characterIndex--;
                        }
                    } else if (scrollDirection == 1) {
                        if (characterIndex == 5) {
                            characterIndex = 0;
                        } else {
                            characterIndex++;
                        }
                    }
                    portraitSprite = new Sprite(readResource(portraitResourceIds[characterIndex]));
                    portraitLabelSprite = new Sprite(readResource(portraitLabelResourceIds[characterIndex]));
                    scrollDirection = 0;
                    startMove(mover, screenWidth, screenHeight, 8, 1, 0);
                }
                return;
            case 9:
                {
                    int upTouched = 0;
                    int downTouched = 0;
                    int leftTouched = 0;
                    int rightTouched = 0;
                    if (touchActive) {
                        int hit = drawSettingsMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, touchX, touchY, true);
                        if (hit != -1) {
                            if (hit == 0) {
                                leftTouched = 1;
                            } else if (hit == 1) {
                                rightTouched = 1;
                            }
                        }
                    }
                    if (!up && upTouched == 0) {
                        if (down || downTouched != 0) {
                            if (GameState.getInstance().phase == GameState.getInstance().count) {
                                if (optionIndex < 1) {
                                    optionIndex++;
                                }
                            } else if (optionIndex < 2) {
                                optionIndex++;
                            }
                        }
                    } else if (optionIndex > 0) {
                        optionIndex--;
                    }
                    if (!left && leftTouched == 0) {
                        if (!right && rightTouched == 0) {
                            return;
                        }
                        playNextSound();
                        if (optionIndex == 0) {
                            if (GameState.getInstance().count < 6) {
                                GameState.getInstance().count++;
                                return;
                            }
                            GameState.getInstance().count = 3;
                            if (GameState.getInstance().phase > 3) {
                                GameState.getInstance().phase = 3;
                            }
                            return;
                        }
                        if (optionIndex == 1) {
                            if (GameState.getInstance().phase < GameState.getInstance().count) {
                                GameState.getInstance().phase++;
                                return;
                            }
                            GameState.getInstance().phase = 2;
                            return;
                        }
                        if (optionIndex == 2) {
                            if (GameState.getInstance().step < 2) {
                                GameState.getInstance().step++;
                                return;
                            }
                            GameState.getInstance().step = 0;
                        }
                        return;
                    }
                    playPrevSound();
                    if (optionIndex == 0) {
                        if (GameState.getInstance().count > 3) {
                            GameState.getInstance().count--;
                            GameState.getInstance().phase = Math.min(GameState.getInstance().count, GameState.getInstance().phase);
                            return;
                        }
                        GameState.getInstance().count = 6;
                        GameState.getInstance().phase = Math.min(GameState.getInstance().count, GameState.getInstance().phase);
                        return;
                    }
                    if (optionIndex == 1) {
                        if (GameState.getInstance().phase > 2) {
                            GameState.getInstance().phase--;
                            return;
                        }
                        GameState.getInstance().phase = GameState.getInstance().count;
                        return;
                    }
                    if (optionIndex == 2) {
                        if (GameState.getInstance().step > 0) {
                            GameState.getInstance().step--;
                            return;
                        }
                        GameState.getInstance().step = 2;
                    }
                    return;
                }
            case 10:
                if (touchActive) {
                    int hit = drawTitleMenu(Image.createImage(10, 10).getGraphics(), x, y, width, height, touchX, touchY, true);
                    if (hit != -1) {
                        if (hit == 0) {
                            left = true;
                        } else if (hit != 1 && hit == 2) {
                            right = true;
                        }
                    }
                }
                if (isMoverDone(mover)) {
                    if (left) {
                        playPrevSound();
                        scrollDirection = -1;
                    } else if (right) {
                        playNextSound();
                        scrollDirection = 1;
                    }
                    if (left || right) {
                        // look for the previous character not yet taken by a player
                        int index = characterIndex;
                        int searching = 1;
                        while (searching != 0) {
                            if (--index < 0) {
                                index = 5;
                            }
                            int taken = 0;
                            for (int slot = 0; taken == 0 && slot < GameState.getInstance().phase; slot++) {
                                if (characterIds[index] == GameState.getInstance().cooldowns[slot]) {
                                    taken = 1;
                                }
                            }
                            if (taken == 0) {
                                searching = 0;
                            }
                        }
                        if (index != characterIndex) {
                            startMove(mover, screenWidth + 200, screenHeight, 5, 2, 0);
                        }
                    }
                }
                updateMover(mover);
                if (isMoverAtTarget(mover) && scrollDirection != 0) {
                    if (scrollDirection == -1) {
                        int index = characterIndex;
                        int searching = 1;
                        while (searching != 0) {
                            if (--index < 0) {
                                index = 5;
                            }
                            int taken = 0;
                            for (int slot = 0; taken == 0 && slot < GameState.getInstance().phase; slot++) {
                                if (characterIds[index] == GameState.getInstance().cooldowns[slot]) {
                                    taken = 1;
                                }
                            }
                            if (taken == 0) {
                                searching = 0;
                                characterIndex = index;
                            }
                        }
                    } else if (scrollDirection == 1) {
                        int index = characterIndex;
                        int searching = 1;
                        while (searching != 0) {
                            if (++index > 5) {
                                index = 0;
                            }
                            int taken = 0;
                            for (int slot = 0; taken == 0 && slot < GameState.getInstance().phase; slot++) {
                                if (characterIds[index] == GameState.getInstance().cooldowns[slot]) {
                                    taken = 1;
                                }
                            }
                            if (taken == 0) {
                                searching = 0;
                                characterIndex = index;
                            }
                        }
                    }
                    portraitSprite = new Sprite(readResource(portraitResourceIds[characterIndex]));
                    portraitLabelSprite = new Sprite(readResource(portraitLabelResourceIds[characterIndex]));
                    scrollDirection = 0;
                    startMove(mover, screenWidth, screenHeight, 8, 1, 0);
                }
                return;
            default:
                return;
        }
        if (contentHeight <= height) {
            return;
        }
        int step;
        if (useFixedRowHeight) {
            step = fixedRowHeight;
        } else {
            step = menuFont.getLineHeight();
        }
        // touch dragging scrolls the list
        if (touchActive) {
            if (touchX >= x && touchX < x + width && touchY >= y && touchY < y + height) {
                dragging = true;
                lastDragY = touchY;
            }
        } else if (dragging) {
            if (!touchHeld && !touchActive) {
                dragging = false;
            } else {
                step = lastDragY - touchY;
                if (step > 0) {
                    down = true;
                } else if (step < 0) {
                    step = -step;
                    up = true;
                }
                lastDragY = touchY;
            }
        }
        if (up) {
            scrollOffset = Math.max(0, scrollOffset - step);
        } else if (down) {
            scrollOffset = Math.min(contentHeight - getInnerHeight(), scrollOffset + step);
        }
    }

    public static void paintGameScreen(Graphics graphics) {
        if (!menuVisible) {
            return;
        }
        if (!drawEnabled) {
            sleepMillis(85L);
        } else {
            int x = areaX;
            int y = areaY;
            int width = areaWidth;
            int height = areaHeight;
            if (menuMode != 3 || alwaysDrawBackground) {
                drawBackground(graphics, 0);
            }
            if (offsetTitle) {
                y += titleOffset;
                drawWrappedTitle(graphics, x, y, width, height);
            } else {
                drawTitle(graphics, x, y, width, height);
            }
            if (showLogo && logoSprite != null) {
                int logoX = centerX;
                logoSprite.drawRegionOrImage(graphics, logoX, 5, 17, 0);
            }
            graphics.setClip(x, y, width, height);
            switch (menuMode) {
                case 1:
                    drawSelectionHighlight(graphics, x, y, width, height);
                    drawLines(graphics, x, y, width, height);
                    break;
                case 2:
                case 5:
                case 11:
                    drawLines(graphics, x, y, width, height);
                    break;
                case 3:
                    // loading progress bar
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(borderColor);
                    graphics.drawLine(x, y, x + width, y);
                    graphics.drawLine(x, y + progressBarHeight - 1, x + width, y + progressBarHeight - 1);
                    graphics.setColor(highlightColor);
                    graphics.fillRect(x, y + 2, width * loadingProgress / 100, progressBarHeight - 4);
                    drawEnabled = true;
                    break;
                case 4:
                    pointsScreenSprite.draw(graphics, x, y);
                    if (optionFlags[2] && targetingStep == 3) {
                        fontSelected.drawText(graphics, demoText, centerX, screenHeight - displayHeight / 5, 3);
                    }
                    if (targetingStep == 3 && displayedPoints >= targetPoints && pointsOverlaySprite.getHeight() != pointsScreenSprite.getHeight() && pointsOverlaySprite.getWidth() != pointsScreenSprite.getWidth()) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        pointsOverlaySprite.draw(graphics, centerX - pointsOverlaySprite.getWidth() / 2, displayHeight / 2 + 0);
                    }
                    break;
                case 6:
                    {
                        drawSettingsMenu(graphics, x, y, width, height, 0, 0, false);
                        break;
                    }
                case 7:
                    {
                        drawTitleMenu(graphics, x, y, width, height, 0, 0, false);
                        break;
                    }
                case 8:
                    drawHelpText(graphics, x, y, width, height, 0, 0);
                    break;
                case 9:
                    {
                        drawSettingsMenu(graphics, x, y, width, height, 0, 0, true);
                        break;
                    }
                case 10:
                    {
                        drawTitleMenu(graphics, x, y, width, height, 0, 0, true);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static void drawTitle(Graphics graphics, int x, int y, int width, int height) {
        if (titleText == null && subtitleText == null) {
            return;
        }
        int rowHeight = menuFont.getLineHeight() + 2;
        int middleX = x + (width >> 1);
        if (subtitleText != null) {
            y -= rowHeight;
            menuFont.drawChars(graphics, subtitleText, middleX, y, 17);
        }
        if (titleText != null) {
            if (gameState == 19) {
                fontSelected.drawChars(graphics, titleText, middleX, 25, 3);
            } else if (gameState == 22) {
                fontSelected.drawChars(graphics, titleText, middleX, 25, 3);
            } else if (gameState != 21 && gameState != 37 && gameState != 40 && gameState != 39 && gameState != 41 && gameState != 38) {
                menuFont.drawChars(graphics, titleText, middleX, y - rowHeight, 17);
            } else {
                fontSelected.drawChars(graphics, titleText, middleX, 25, 3);
            }
        }
    }

    private static void drawWrappedTitle(Graphics graphics, int x, int y, int width, int height) {
        if (titleText == null && subtitleText == null) {
            return;
        }
        int bottom = y;
        if (titleText != null) {
            char[][] wrapped = font.wrapText(new String(titleText), width - 20);
            int lineY = bottom - (wrapped[1].length + 1) * font.getLineHeight();
            for (int line = 0; line < wrapped[1].length; line++) {
                font.drawWrappedLine(graphics, wrapped[0], wrapped[1][line], wrapped[2][line], x + (width >> 1), lineY, 0, 0, screenWidth, screenHeight, 17);
                lineY += font.getLineHeight();
            }
        }
    }

    private static void drawSelectionHighlight(Graphics graphics, int x, int y, int width, int height) {
        if (contentHeight > height) {
            width -= 20;
        }
        graphics.setColor(highlightColor);
        if (useFixedRowHeight) {
            graphics.fillRect(x, y + selectedItem * fixedRowHeight, screenWidth - x, fixedRowHeight);
        } else {
            graphics.fillRect(x, y + selectedItem * menuFont.getLineHeight(), screenWidth - x, menuFont.getLineHeight());
        }
    }

    private static void drawLines(Graphics graphics, int x, int y, int width, int height) {
        if (textLines == null) {
            return;
        }
        // scroll bar when the text is taller than the area
        if (contentHeight > height) {
            int barWidth = 8;
            int thumbHeight = Math.max(10, (height << 10) / contentHeight * height >> 10);
            int barX = x + width - barWidth;
            int thumbY = y + ((scrollOffset << 10) / (contentHeight - height) * (height - thumbHeight) >> 10);
            if (gameState == 22 || gameState == 21 || gameState == 37 || gameState == 40 || gameState == 39 || gameState == 41 || gameState == 38 || gameState == 26 || gameState == 28
                    || gameState == 25 || gameState == 27 || gameState == 29) {
                graphics.setColor(borderColor);
                graphics.drawRect(barX, y, barWidth - 1, height - 1);
                graphics.setColor(highlightColor);
                graphics.fillRect(barX + 2, thumbY + 2, barWidth - 4, thumbHeight - 4 - 1);
            }
        }
        int rowHeight;
        if (useFixedRowHeight) {
            rowHeight = fixedRowHeight;
        } else {
            rowHeight = menuFont.getLineHeight();
        }
        int partial = scrollOffset % rowHeight;
        int rowY = y - partial;
        int firstRow = scrollOffset / rowHeight;
        int endRow = firstRow + visibleLineCount;
        if (partial > 0) {
            endRow++;
        }
        if (textLines[1].length > visibleLineCount && (rowHeight - partial) % rowHeight < height % rowHeight) {
            endRow++;
        }
        int row = firstRow;
        while (row < endRow) {
            int visible = 1;
            int anchor = 6;
            int offset = 0;
            int textX = x;
            char[] chars = textLines[0];
            char[] starts = textLines[1];
            char[] lengths = textLines[2];
            // leading control characters set blinking and alignment of the line
            while (true) {
                int done = 0;
                if (row >= starts.length) {
                    done = 1;
                    visible = 0;
                } else {
                    switch (chars[starts[row] + offset]) {
                        case '\u0003':
                            visible = elapsedTime % 500 < 250 ? 1 : 0;
                            break;
                        case '\u000b':
                            anchor = 3;
                            textX = x + (width >> 1) - (width % 2 << 1);
                            break;
                        case '\f':
                            anchor = 10;
                            textX += getInnerWidth();
                            break;
                        default:
                            done = 1;
                            break;
                    }
                }
                if (done != 0) {
                    if (gameState != 22 && gameState != 21 && gameState != 37 && gameState != 40 && gameState != 39 && gameState != 41 && gameState != 38 && gameState != 26
                            && gameState != 28 && gameState != 25 && gameState != 27 && gameState != 29 && gameState != 31) {
                        graphics.setColor(1710618);
                        graphics.drawLine(0, rowY, screenWidth, rowY);
                        graphics.drawLine(0, rowY + rowHeight, screenWidth, rowY + rowHeight);
                    }
                    if (visible != 0) {
                        if (menuMode == 11) {
                            anchor = 3;
                            textX = x + (width >> 1) - (width % 2 << 1);
                        }
                        menuFont.drawWrappedLine(graphics, chars, starts[row] + offset, lengths[row] - offset, textX, rowY + (rowHeight >> 1), x, y, width, height, anchor);
                    }
                    rowY += rowHeight;
                    row++;
                    break;
                }
                offset++;
            }
        }
    }

    private static int getInnerWidth() {
        return areaWidth - 4 - 10;
    }

    private static int getInnerHeight() {
        return areaHeight - 4;
    }

    public static void setMenuArea(int x, int y, int width, int height, int align) {
        menuVisible = false;
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        alignment = align;
        alignSpan(areaX, areaWidth, screenWidth, (alignment & 0x10) != 0, (alignment & 2) != 0, (alignment & 0x100) != 0, (alignment & 0x40) != 0);
        areaX = layoutResult[0];
        areaWidth = layoutResult[1];
        alignSpan(areaY, areaHeight, screenHeight, (alignment & 0x20) != 0, (alignment & 8) != 0, (alignment & 0x200) != 0, (alignment & 0x80) != 0);
        areaY = layoutResult[0];
        areaHeight = layoutResult[1];
        layoutDirty = false;
    }

    public static void setMenuAreaBelowLogo(int x, int y, int width, int height, int align, boolean belowLogo, boolean unusedFlag) {
        menuVisible = false;
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        alignment = align;
        setMenuArea(x, y, width, height, align);
        if (belowLogo && logoSprite != null) {
            areaY += 5 + logoSprite.getHeight() + 5;
            areaHeight -= 60;
        }
        layoutDirty = false;
    }

    private static void fitMenuArea(int maxWidth, int maxHeight) {
        fitSpan(areaX, areaWidth, maxWidth, (alignment & 0x10) != 0, (alignment & 2) != 0, (alignment & 0x40) != 0);
        areaX = layoutResult[0];
        areaWidth = layoutResult[1];
        fitSpan(areaY, areaHeight, maxHeight, (alignment & 0x20) != 0, (alignment & 8) != 0, (alignment & 0x80) != 0);
        areaY = layoutResult[0];
        areaHeight = layoutResult[1];
        alignment = 0;
    }

    private static void alignSpan(int start, int size, int available, boolean center, boolean end, boolean fill, boolean stretch) {
        if (fill || stretch) {
            if (center) {
                size = available;
            } else if (end) {
                size = start;
            } else {
                size = available - start;
            }
        }
        if (center) {
            start -= size >> 1;
        } else if (end) {
            start -= size;
        }
        layoutResult[0] = start;
        layoutResult[1] = size;
    }

    private static void fitSpan(int start, int size, int limit, boolean center, boolean end, boolean fit) {
        if (fit) {
            if (center) {
                start += size - limit >> 1;
            } else if (end) {
                start = size - limit;
            }
            size = limit;
        }
        layoutResult[0] = start;
        layoutResult[1] = size;
    }

    public static void openCharacterSelect() {
        mover = createMover();
        initMover(mover, screenWidth, screenHeight, screenWidth, screenHeight, 5, 0, 0);
        setMenuMode(7);
        resetMenu();
    }

    public static void openPlayerCharacterSelect() {
        mover = createMover();
        initMover(mover, screenWidth, screenHeight, screenWidth, screenHeight, 5, 0, 0);
        setMenuMode(10);
        resetMenu();
    }

    public static void openOptions() {
        optionIndex = 0;
        setMenuMode(6);
        resetMenu();
    }

    public static void openGameSetup() {
        playerIndex = 0;
        optionIndex = 0;
        characterIndex = 0;
        for (int slot = 0; slot < 6; slot++) {
            GameState.getInstance().cooldowns[slot] = -1;
        }
        setMenuMode(9);
        resetMenu();
    }
}
