/*
 * Draws and animates a heads-up display whose state is all static. It has two unit panels that
 * slide in from the screen sides, a bottom text panel that changes layout through a slide-out
 * transition, edge buttons, six unit-action slots, a player row and a score badge. initialize must
 * run first; it clears the disabled flag that update, paint, setMode and the four-argument
 * setSlotStates check, and reset sets that flag again. Each frame, update advances the movers and
 * the action bar animation, then recomputes layoutRects, which paint and the hit tests read.
 * Callers fill pendingTopLabel and pendingBottomLabel, and setMode or setLayoutMode decides when
 * those labels become visible.
 */
import javax.microedition.lcdui.Graphics;

public class HudPanel implements Saveable {
    public static Sprite2 sprites;
    /**
     * Mover state for the left unit panel. Its x is the panel's right edge, because drawLeftPanel
     * anchors with 24. An x of 0 means hidden and originX - 4 means fully shown.
     */
    public static int[] leftQueue;
    /**
     * Mover state for the right unit panel. Its x is the panel's left edge: screenWidth means
     * hidden and originX + 4 means shown.
     */
    public static int[] rightQueue;
    /**
     * Animation whose sequenceIndex is the state of the action state machine in applyAction and
     * onActionBarFinished. It starts on sequence 8, and sequences 1, 4 and 6 fall back to 8 when
     * they finish.
     */
    public static Sprite actionBar;
    /**
     * -1 before any layout, 0 for no bottom panel, 1 while the panel slides away before
     * pendingLayout is applied, and 2 to 7 for the layouts whose heights appear in getLayoutY,
     * drawMenuBar and computeMenuWidth.
     */
    public static int layoutType;
    public static Sprite2 bigSprites;
    public static Sprite menuBar;
    public static String topLabel;
    /**
     * The y of this mover is the bottom panel's top edge, and the x of slideLeft and slideRight
     * places the two side bars that layout 5 draws.
     */
    public static int[] slideTop;
    public static int[] slideLeft;
    public static int[] slideRight;
    /**
     * Height drawMenuBar used last; layout 1 reuses it so the panel keeps its size while sliding
     * out.
     */
    public static int panelHeight;
    /**
     * Layout active before the latest setMode or setLayoutMode; drawSlot shows its content while
     * layoutType is 1.
     */
    public static int lastLayout;
    /**
     * Result of wrapText for bottomLabel: row 0 holds the characters, and rows 1 and 2 hold
     * per-line values for drawCharSpan. The length of row 1 is the line count.
     */
    public static char[][] wrappedText;
    /**
     * When true, updateSlide moves slideOffset down to 0, which brings the edge buttons on screen.
     * handleSlot also shows the top and bottom buttons only while it is true.
     */
    public static boolean closing;
    /**
     * Edge-button slide distance, from 0 (in place) to 55 (pushed off screen), moved 5 per update.
     */
    public static int slideOffset;
    /**
     * Viewport as [x, top, width, visible height, centre x, centre y]. Index 4 stays at
     * screenWidth / 2 from initialize.
     */
    public static int[] layoutRects;
    public static Sprite2 slotSprite;
    /**
     * State per slot index: 0 is not drawn, 1 is drawn with counterC, and any other value is drawn
     * with counterB. findPressedSlot reports only slots in state 2.
     */
    public static int[] slotStates;
    public static int blinkCounter;
    public static boolean disabled = true;
    public static int mode;
    public static int leftUnit;
    public static int rightUnit;
    public static int hudCounter;
    public static int pendingLayout;
    public static String leftLabelText = "";
    public static String topLabelText = "";
    public static String lastLabel = "";
    /**
     * Frames left to draw the highlight over each slot: flashSlot sets 3 and each draw of that
     * slot subtracts 1.
     */
    private static int[] slotFlash = {0, 0, 0, 0, 0, 0, 0};
    public static Sprite2 tagSprite;
    public static Sprite2 frameSprite;
    public static String bottomLabel;
    public static String pendingTopLabel;
    public static String pendingBottomLabel;
    /**
     * First wrapped line shown by drawSlot; advanceText moves it one page at a time.
     */
    public static int scrollOffset = 0;
    /**
     * Lines that fit in the bottom panel, recomputed on each drawSlot call.
     */
    public static int linesPerPage;
    /**
     * Start index of the visible part of the left name; it counts up while the name scrolls and
     * wraps to 0.
     */
    private static int leftScrollIndex;
    private static int topScrollIndex;
    /**
     * Paint calls since the left name last moved.
     */
    private static int leftScrollTick = 0;
    private static int topScrollTick = 0;
    private static String leftScrollText = "";
    private static String topScrollText = "";
    /**
     * Width returned by the last computeMenuWidth call, reused while layoutType is 1.
     */
    private static int cachedWidth;
    public static boolean showBars;
    /**
     * Maps a slot's screen position (the side in handleUnitSlot) to its index in slotStates,
     * slotFlash and barRects. With compactLabels, handleUnitSlot rewrites it to {0, 2, 1, 3, 5, 4,
     * 6}.
     */
    public static int[] slotOrder = {3, 2, 1, 0, 4, 5, 6};
    /**
     * Source rectangle passed to drawSprite for the score badge background.
     */
    private static final int[] textBoxRect = {0, 0, 56, 20, 3, 2, 53, 18};
    /**
     * Entries are {x, y, width, height}; handleSlot reads [2] and [3] as the button size and pads
     * the touch area by 5 px on each side.
     */
    public static final int[][] iconRects = {{0, 0, 50, 54}, {50, 2, 54, 50}, {104, 2, 54, 50}, {158, 0, 50, 54}, {0, 0, 26, 26}, {78, 0, 26, 26}, {26, 0, 26, 26}, {52, 0, 26, 26}};
    /**
     * Source rectangle {x, y, width, height} of each slot's icon in counterB or counterC, indexed
     * through slotOrder.
     */
    public static final int[][] barRects = {{0, 0, 36, 30}, {36, 0, 46, 46}, {82, 0, 56, 38}, {138, 0, 22, 30}, {160, 0, 32, 30}, {294, 0, 32, 36}, {232, 0, 32, 30}};

    /**
     * Loads sprites and resets every mover and flag. While it runs, disabled stays true, so a
     * frame that calls update or paint does nothing until the last line.
     */
    public static final void initialize(int level) {
        disabled = true;
        mode = -1;
        sprites = new Sprite2(GameEngine.loadResource(570556923));
        try {
            GameEngine.initData();
            GameEngine.loadArchetypeCharacter(0, 0);
            // A failure while building the action bar is printed, and loading continues with the
            // remaining fields.
            actionBar = new Sprite(0, 0);
            actionBar.setOffset(GameEngine.originX, 0);
            actionBar.play(8, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        leftUnit = -1;
        rightUnit = -1;
        leftQueue = GameEngine.createMoverState();
        rightQueue = GameEngine.createMoverState();
        // Both unit panels start hidden: left at x 0, right at screenWidth, matching the tests in
        // hasLeftUnit and hasRightUnit.
        GameEngine.setMoverX(leftQueue, 0);
        GameEngine.setMoverX(rightQueue, GameEngine.screenWidth);
        layoutType = -1;
        lastLayout = -1;
        pendingLayout = -1;
        bigSprites = new Sprite2(GameEngine.loadResource(570556751));
        try {
            menuBar = new Sprite(0, 0);
            // The menu bar sits at screenHeight - 105, which is 5 px below the 110 px top of the
            // layout-5 side bars.
            menuBar.setOffset(GameEngine.originX, (GameEngine.screenHeight - 110) + 5);
            menuBar.play(8, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        topLabel = null;
        bottomLabel = null;
        pendingTopLabel = null;
        pendingBottomLabel = null;
        slideTop = GameEngine.createMoverState();
        slideLeft = GameEngine.createMoverState();
        slideRight = GameEngine.createMoverState();
        // The bottom panel starts below the screen, and the side bars start off the left and right
        // edges.
        GameEngine.setMoverY(slideTop, GameEngine.screenHeight);
        GameEngine.setMoverX(slideLeft, 0);
        GameEngine.setMoverX(slideRight, GameEngine.screenWidth);
        closing = false;
        // 55 is the fully hidden end of the range updateSlide keeps.
        slideOffset = 55;
        // Full-screen viewport with its centre; updateLayoutRects adjusts the top, height and
        // centre y every update.
        layoutRects = new int[]{0, 0, GameEngine.screenWidth, GameEngine.screenHeight, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1};
        slotSprite = new Sprite2(GameEngine.loadResource(33554986));
        slotStates = new int[7];
        disabled = false;
    }

    /**
     * Releases everything initialize created and sets disabled, so update, paint and setMode
     * return at once until the next initialize. tagSprite and frameSprite, loaded lazily by
     * drawHud, are kept.
     */
    public static final void reset() {
        // The archetype character loaded in initialize is dumped only if the engine is loaded and
        // still flags it.
        if (GameEngine.isLoaded() && GameEngine.hasCharacterFlag(0, 0)) {
            GameEngine.dumpArchetypeCharacter(0, 0);
        }
        disabled = true;
        mode = -1;
        sprites = null;
        actionBar = null;
        leftUnit = -1;
        rightUnit = -1;
        leftQueue = null;
        rightQueue = null;
        layoutType = -1;
        lastLayout = -1;
        pendingLayout = -1;
        bigSprites = null;
        menuBar = null;
        topLabel = null;
        bottomLabel = null;
        pendingTopLabel = null;
        pendingBottomLabel = null;
        slideTop = null;
        slideLeft = null;
        slideRight = null;
        closing = false;
        slideOffset = 0;
        layoutRects = null;
        slotSprite = null;
        slotStates = null;
    }

    /**
     * Order matters: slot movers and the action bar advance first, then the bottom panel and its
     * transition, then the edge buttons. layoutRects is recomputed last, from the movers moved
     * this frame.
     */
    public static final void update(int frameTick, boolean withSlots) {
        if (disabled) {
            return;
        }
        if (withSlots) {
            updateSlots(frameTick);
        }
        updateMenuBar(frameTick);
        updateSlide();
        updateLayoutRects();
    }

    /**
     * Draw order is back to front: black bars and player row, edge buttons, unit slots, then the
     * unit panels, bottom panel and score badge on top.
     */
    public static void paint(Graphics g, boolean withSlots) {
        if (disabled) {
            return;
        }
        drawHud(g);
        drawQueueBarUnused(g);
        drawHudCenter(g);
        drawUnitSlots(g);
        if (withSlots) {
            drawSlots(g);
        }
        drawMenuBar(g);
        drawCountBadge(g);
    }

    public static int getLeftMargin() {
        return 0;
    }

    public static int getTopBarHeight() {
        return 20;
    }

    public static int getScreenWidth() {
        return GameEngine.screenWidth;
    }

    public static int getCenterX() {
        return getScreenWidth() >> 1;
    }

    /**
     * Top of the bottom panel for a 73 px layout above a 20 px bar; for example 320 - 20 - 73 =
     * 227.
     */
    public static int getPanelBottom() {
        return (GameEngine.screenHeight - 20) - 73;
    }

    /**
     * Screen y above a 20 px bar, less the height of the current layout. For layout 1 the height
     * is how far slideTop has risen, so the value follows the panel as it slides. Example:
     * screenHeight 320 and layout 4 give 320 - 20 - 82 = 218. Layout -1 gives 300.
     */
    public static int getLayoutY() {
        int h = 0;
        if (layoutType == 0) {
            h = 0;
        } else if (layoutType == 1) {
            h = GameEngine.screenHeight - GameEngine.getMoverY(slideTop);
        } else if (layoutType == 6) {
            h = 73;
        } else if (layoutType == 2) {
            h = 73;
        } else if (layoutType == 3) {
            h = 73;
        } else if (layoutType == 4) {
            h = 82;
        } else if (layoutType == 7) {
            h = 73;
        } else if (layoutType == 5) {
            h = 110;
        }
        return (GameEngine.screenHeight - getTopBarHeight()) - h;
    }

    public static int getSlideHeight() {
        return GameEngine.getMoverY(slideTop);
    }

    public static int getCenterY() {
        return getPanelBottom() >> 1;
    }

    public static int getHalfSlideHeight() {
        return getSlideHeight() >> 1;
    }

    /**
     * Sets the viewport top to 20 while the left unit panel is out, otherwise 0. The height runs
     * from that top down to slideTop, and the centre y is half of it. Example: screenHeight 320,
     * slideTop at 247 and the left panel shown give top 20, height 227, centre 113.
     */
    private static void updateLayoutRects() {
        int slideH = GameEngine.getMoverY(slideTop);
        int panelTop = 0;
        if (hasLeftUnit()) {
            panelTop = getTopBarHeight() + 0;
        }
        layoutRects[1] = panelTop;
        // Simplifies to slideH - layoutRects[1]; the panel area below slideTop is excluded from
        // the viewport.
        layoutRects[3] = (GameEngine.screenHeight - layoutRects[1]) - (GameEngine.screenHeight - slideH);
        layoutRects[5] = layoutRects[3] >> 1;
    }

    private static void updateSlots(int tick) {
        GameEngine.updateMover(leftQueue);
        GameEngine.updateMover(rightQueue);
        // Mode 7 first slides the right panel out in setMode. Once hasRightUnit turns false, the
        // right unit is given to the current player and the panel slides back in showing the new
        // owner.
        if (mode == 7 && !hasRightUnit()) {
            GameEngine.territories.units[rightUnit].reassignType(GameEngine.currentPlayer);
            showRightPanel();
        }
        // onActionBarFinished may start a new sequence, so it runs only after this frame's
        // advance.
        actionBar.advance(tick);
        if (actionBar.isFinished()) {
            onActionBarFinished();
        }
    }

    private static void drawSlots(Graphics g) {
        actionBar.paint(g, 0, 0);
        drawLeftPanel(g);
        drawRightPanel(g);
    }

    /**
     * The player icon is drawn even when no left unit is set or its panel is hidden.
     */
    private static void drawLeftPanel(Graphics g) {
        if (!hasLeftUnit()) {
            drawUnitIcon(g, false);
            return;
        }
        drawUnitPanel(g, GameEngine.getMoverX(leftQueue), 0, GameEngine.originX - 4, 20, 24, false);
        drawUnitIcon(g, false);
        if (GameEngine.screenId == 168) {
            GameEngine.aiScreen.paint(g, GameEngine.originX - 4 - 20, 15);
        }
    }

    private static void drawRightPanel(Graphics g) {
        if (!hasRightUnit()) {
            return;
        }
        drawUnitPanel(g, GameEngine.getMoverX(rightQueue), 0, GameEngine.originX - 4, 20, 20, true);
        drawUnitIcon(g, true);
    }

    /**
     * Draws a unit name panel: a strip of 26 px tiles, the name (centred or scrolling), an end cap
     * and the unit's health in digits. The anchor bits follow the Graphics constants: 1 and 8
     * shift x by half or all of the width unless 4 is set, and 2 and 32 shift y likewise unless 16
     * is set. Callers pass 24 or 20, which contain 16, so y never moves.
     */
    private static void drawUnitPanel(Graphics g, int x, int y, int width, int barH, int anchor, boolean isRight) {
        byte slotHeight = 20;
        byte panelTileW = 26;
        // Example: the left panel passes anchor 24 (RIGHT | TOP), so x -= width and a mover x of
        // originX - 4 puts the panel's left edge at 0.
        if ((anchor & 4) == 0) {
            if ((anchor & 1) != 0) {
                x -= width >> 1;
            } else if ((anchor & 8) != 0) {
                x -= width;
            }
        }
        if ((anchor & 16) == 0) {
            if ((anchor & 2) != 0) {
                y -= barH >> 1;
            } else if ((anchor & 32) != 0) {
                y -= barH;
            }
        }
        // The strip covers width minus the 37 px end cap, plus 4 px of overlap.
        int innerW = width - 37 + 4;
        int tileW = panelTileW;
        // The engine's extra x offset narrows the left panel and its tiles by the same amount.
        if (GameEngine.nokiaGOffset != 0 && !isRight) {
            x += GameEngine.nokiaGOffset;
            innerW -= GameEngine.nokiaGOffset;
            tileW -= GameEngine.nokiaGOffset;
        }
        int px;
        // The right panel's strip starts right of its end cap, so px is moved 33 px in from x.
        if (isRight) {
            px = x + 37 - 4;
            x = px;
        } else {
            px = x;
        }
        boolean loop = true;
        // Tiles are drawn until the strip reaches innerW, and the last one is trimmed. Example:
        // innerW 83 gives tiles at 0, 26 and 52 of 26 px, then a 5 px tile at 78.
        if (GameEngine.nokiaGOffset == 0) {
            while (loop) {
                if (x - px + tileW >= innerW) {
                    loop = false;
                    tileW = innerW - (x - px);
                }
                sprites.drawSubRegion(g, 37, 0, tileW, slotHeight, x, y, 20);
                x += tileW;
            }
        } else if (isRight) {
            while (loop) {
                if (x - px + tileW >= innerW) {
                    loop = false;
                    tileW = innerW - (x - px);
                }
                sprites.drawSubRegion(g, 37, 0, tileW, slotHeight, x, y, 20);
                x += tileW;
            }
        } else {
            // Uses > rather than >=, so a strip that ends exactly on a tile boundary draws one
            // more tile of width 0.
            while (loop) {
                if (x - px + tileW > innerW) {
                    loop = false;
                    tileW = innerW - (x - px);
                }
                sprites.drawSubRegion(g, 37, 0, tileW, slotHeight, x + GameEngine.nokiaGOffset, y, 20);
                x += tileW;
            }
        }
        int xOff = 0;
        int panelRight = innerW - 22;
        int textCenter = 0;
        String label = "";
        int pos = 0;
        int pos2 = 0;
        // A new name resets the scroll state. A space is appended, so a name that wraps around
        // shows a gap before it restarts.
        if (isRight) {
            textCenter = px + (panelRight >> 1);
            if (Tables.isValidTile(rightUnit)) {
                label = GameEngine.readString(Tables.nameTextIds[rightUnit]);
            }
            pos2 = px + 0 + 2;
            if (!topLabelText.equals(label.concat(" "))) {
                topLabelText = label.concat(" ");
                topScrollTick = 0;
                topScrollIndex = 0;
                topScrollText = topLabelText;
            }
        } else {
            textCenter = px + 22 + (panelRight >> 1);
            if (GameEngine.nokiaGOffset != 0 && !isRight) {
                pos = px + 22 + 16;
            }
            if (Tables.isValidTile(leftUnit)) {
                label = GameEngine.readString(Tables.nameTextIds[leftUnit]);
            }
            pos = px + 22 + 2;
            if (!leftLabelText.equals(label.concat(" "))) {
                leftLabelText = label.concat(" ");
                leftScrollTick = 0;
                leftScrollIndex = 0;
                leftScrollText = leftLabelText;
            }
        }
        int labelMaxWidth = panelRight - 6;
        // names wider than the panel scroll after a pause, shorter ones are centred
        if (isRight) {
            topScrollTick++;
            // 7 px is taken off the measured width before comparing it with the room left after a
            // 6 px margin.
            int labelW = GameEngine.textRenderer.measureString(topLabelText) - 7;
            if (labelW > labelMaxWidth) {
                // The name stays still at index 0 for 31 paint calls, then drops one leading
                // character every 6 calls. When the index passes the length it returns to 0, after
                // one step showing an empty string. The timing counts paint calls, not game time.
                if (topScrollIndex == 0) {
                    topScrollText = topLabelText.substring(topScrollIndex, topLabelText.length());
                    if (topScrollTick > 30) {
                        topScrollTick = 0;
                        topScrollIndex++;
                    }
                } else if (topScrollTick > 5) {
                    topScrollTick = 0;
                    topScrollText = topLabelText.substring(topScrollIndex, topLabelText.length());
                    topScrollIndex++;
                    if (topScrollIndex > topLabelText.length()) {
                        topScrollIndex = 0;
                    }
                }
            } else {
                // Centres the name in the panel, then moves it 1 px left.
                pos2 = (pos2 + (panelRight / 2)) - (GameEngine.textRenderer.measureString(topLabelText) / 2);
                pos2 -= 1;
            }
            GameEngine.textRenderer.drawStringAligned(g, topScrollText, pos2, y + 10 - 1, 6);
        } else {
            leftScrollTick++;
            int labelW2 = GameEngine.textRenderer.measureString(leftLabelText) - 7;
            // On the left panel the room for the name also loses the extra x offset.
            if (labelW2 > labelMaxWidth - GameEngine.nokiaGOffset) {
                if (leftScrollIndex == 0) {
                    leftScrollText = leftLabelText.substring(leftScrollIndex, leftLabelText.length());
                    if (leftScrollTick > 30) {
                        leftScrollTick = 0;
                        leftScrollIndex++;
                    }
                } else if (leftScrollTick > 5) {
                    leftScrollTick = 0;
                    leftScrollText = leftLabelText.substring(leftScrollIndex, leftLabelText.length());
                    leftScrollIndex++;
                    if (leftScrollIndex > leftLabelText.length()) {
                        leftScrollIndex = 0;
                    }
                }
            } else {
                if (GameEngine.nokiaGOffset == 0) {
                    pos = (pos + (panelRight / 2)) - (GameEngine.textRenderer.measureString(leftLabelText) / 2);
                    pos -= 1;
                }
            }
            if (GameEngine.nokiaGOffset != 0) {
                GameEngine.textRenderer.drawStringAligned(g, leftScrollText, pos + GameEngine.nokiaGOffset, y + 10 - 1, 6);
            } else {
                GameEngine.textRenderer.drawStringAligned(g, leftScrollText, pos, y + 10 - 1, 6);
            }
        }
        int rx = 0;
        int ry = 0;
        // The end cap comes from source x 0 for the right panel, left of its strip, and from
        // source x 63 for the left panel, right of its strip.
        if (isRight) {
            rx = 0;
            ry = (px - 37) + 4;
        } else {
            rx = 63;
            ry = x - 4;
        }
        sprites.drawSubRegion(g, rx, 0, 37, 20, ry, y, 20);
        int slotId = 0;
        int slotDigitCount = 0;
        int[] digits = new int[3];
        if (isRight) {
            if (Tables.isValidTile(rightUnit)) {
                slotId = GameEngine.territories.units[rightUnit].health;
            }
        } else if (Tables.isValidTile(leftUnit)) {
            slotId = GameEngine.territories.units[leftUnit].health;
        }
        // Health is capped at 999 and drawn with 1 to 3 digits of 7 px, centred in a 23 px box.
        // Examples: 42 gives digits {0,4,2}, two drawn; 105 gives {1,0,5}, all drawn because the
        // middle zero counts when there are three digits; 7 draws only the last digit.
        if (slotId > 999) {
            slotId = 999;
        }
        if (slotId >= 100) {
            slotDigitCount = 3;
        } else if (slotId >= 10) {
            slotDigitCount = 2;
        } else {
            slotDigitCount = 1;
        }
        digits[0] = slotId / 100;
        digits[1] = (slotId / 10) % 10;
        digits[2] = slotId % 10;
        int totalW = slotDigitCount * 7;
        // Two digits take 14 px, so they start (23 - 14) >> 1 = 4 px into the box.
        int startX = px + 4 + ((23 - totalW) >> 1);
        if (isRight) {
            startX = startX - 37 + 6;
        } else {
            startX += innerW;
        }
        for (int di = 0; di < 3; di++) {
            if (digits[di] > 0 || di == 2 || (di == 1 && slotDigitCount == 3)) {
                GameEngine.drawDigit(g, digits[di], startX, y + 5, 20);
                startX += 7;
            }
        }
    }

    /**
     * The right icon uses the entry in targets for the owner type of the target unit and follows
     * the right panel's mover. The left icon uses the current player's entry at a fixed position.
     */
    private static final void drawUnitIcon(Graphics g, boolean isRight) {
        int idx;
        int cellX;
        int cellOffset;
        int cellAnchor;
        if (isRight) {
            int owner = GameEngine.territories.units[GameEngine.targetIndex].typeIndex;
            idx = GameState.getInstance().targets[owner];
            cellX = GameEngine.getMoverX(rightQueue);
            cellOffset = GameEngine.originX - 4;
            cellAnchor = 24;
        } else {
            idx = GameState.getInstance().targets[GameEngine.currentPlayer];
            cellX = 0 + GameEngine.nokiaGOffset;
            cellOffset = 0 + GameEngine.nokiaGOffset;
            cellAnchor = 20;
        }
        GameEngine.drawCell(g, idx, cellX + cellOffset, 0, cellAnchor);
    }

    /**
     * Does nothing while no layout is set. Otherwise it moves the bottom panel and side bars, and
     * once the slide-out of layout 1 ends it applies the pending layout, its labels and its target
     * positions.
     */
    private static final void updateMenuBar(int tick) {
        if (layoutType == -1 || layoutType == 0) {
            return;
        }
        GameEngine.updateMover(slideTop);
        GameEngine.updateMover(slideLeft);
        GameEngine.updateMover(slideRight);
        // The pending labels become visible only here, when the old panel has left the screen, so
        // text never changes on a panel the player can see.
        if (layoutType == 1 && GameEngine.isMoverDone(slideTop) && pendingLayout != 0) {
            layoutType = pendingLayout;
            pendingLayout = -1;
            topLabel = pendingTopLabel;
            bottomLabel = pendingBottomLabel;
            pendingTopLabel = null;
            pendingBottomLabel = null;
            setLayoutPositions(layoutType);
        }
        if (layoutType == 1 && GameEngine.isMoverDone(slideLeft) && GameEngine.isMoverDone(slideRight)) {
        }
        // Once slideLeft reaches its target, the menu bar plays sequence 7 once, then falls back
        // to looping sequence 8 when it finishes.
        if (GameEngine.isMoverAtTarget(slideLeft)) {
            menuBar.play(7, false);
        }
        menuBar.advance(tick);
        if (menuBar.isFinished()) {
            menuBar.play(8, true);
        }
    }

    /**
     * Heights here must match getLayoutY, computeMenuWidth and setLayoutPositions. Layout 5 draws
     * only the two side bars. Layout 1 draws the panel with its previous height and also the side
     * bars, which may still be sliding out.
     */
    private static void drawMenuBar(Graphics g) {
        if (layoutType == -1 || layoutType == 0) {
            return;
        }
        int layoutH = 0;
        if (layoutType == 6) {
            layoutH = 73;
        } else if (layoutType == 2) {
            layoutH = 73;
        } else if (layoutType == 3) {
            layoutH = 73;
        } else if (layoutType == 4) {
            layoutH = 82;
        } else if (layoutType == 7) {
            layoutH = 73;
        } else if (layoutType == 5) {
            layoutH = 110;
        } else if (layoutType == 1) {
            layoutH = panelHeight;
        }
        panelHeight = layoutH;
        if (layoutType != 5) {
            drawSlot(g, GameEngine.getMoverX(slideTop), GameEngine.getMoverY(slideTop), GameEngine.screenWidth, layoutH, layoutType);
            if (layoutType == 1) {
                drawBarPair(g, GameEngine.getMoverX(slideLeft) - GameEngine.originX, GameEngine.getMoverY(slideLeft), GameEngine.getMoverX(slideRight), GameEngine.getMoverY(slideRight), GameEngine.originX, 110);
            }
        } else {
            drawBarPair(g, GameEngine.getMoverX(slideLeft) - GameEngine.originX, GameEngine.getMoverY(slideLeft), GameEngine.getMoverX(slideRight), GameEngine.getMoverY(slideRight), GameEngine.originX, 110);
        }
        menuBar.paint(g, 0, 0);
    }

    /**
     * Returns the height of the current layout's panel and caches it. Layout 1 returns the value
     * cached by the previous call, so the edge buttons keep their centring during the transition.
     * Layout -1 gives 0.
     */
    public static int computeMenuWidth() {
        int w = 0;
        if (layoutType == 0) {
            w = 0;
        } else if (layoutType == 1) {
            w = cachedWidth;
        } else if (layoutType == 6) {
            w = 73;
        } else if (layoutType == 2) {
            w = 73;
        } else if (layoutType == 3) {
            w = 73;
        } else if (layoutType == 4) {
            w = 82;
        } else if (layoutType == 7) {
            w = 73;
        } else if (layoutType == 5) {
            w = 110;
        }
        cachedWidth = w;
        return w;
    }

    /**
     * Draws the bottom panel: background, wrapped bottomLabel text (reserving room for an icon at
     * the right), one icon chosen by layout, and topLabel as a title. It does nothing when the
     * panel's top is at or below the screen bottom.
     */
    private static final void drawSlot(Graphics g, int x, int y, int width, int height, int mode) {
        if (y >= GameEngine.screenHeight) {
            return;
        }
        drawPanelBackground(g, x, y, width, height, 0, 0);
        int iconW = 0;
        int iconH = 0;
        int iconX = 0;
        int labelRightPad = 0;
        int state = -1;
        boolean flashing = false;
        int requestedMode = mode;
        // layout 1 is the transition state, it shows the previous layout
        if (mode == 1) {
            mode = lastLayout;
        }
        // For each layout, iconX and iconW size the icon area, and labelRightPad is the width kept
        // free of text.
        switch (mode) {
            case 2:
                iconW = 3;
                iconH = 2;
                iconX = 49;
                labelRightPad = iconX + iconW;
                break;
            case 3:
                iconW = 3;
                iconH = 17;
                iconX = 29;
                labelRightPad = iconX + iconW;
                break;
            case 4:
                iconW = 0;
                iconH = 16;
                if (GameState.getInstance().dirty) {
                    // Compares the bottom text with fixed strings to pick an emblem: the selected
                    // slot, the one emblem that state 153 builds for its no-winner and
                    // computer-won texts, or the current player. The pending label is checked
                    // too, because during a transition the text has not been swapped in yet.
                    if ((pendingBottomLabel != null && pendingBottomLabel.equals(GameEngine.readString(570360355))) || (bottomLabel != null && bottomLabel.equals(GameEngine.readString(570360355)))) {
                        state = GameEngine.selectedSlot;
                    } else if ((pendingBottomLabel != null && (pendingBottomLabel.equals(GameEngine.readString(570360312)) || pendingBottomLabel.equals(GameEngine.readString(570360284)))) || (bottomLabel != null && (bottomLabel.equals(GameEngine.readString(570360312)) || bottomLabel.equals(GameEngine.readString(570360284))))) {
                        flashing = true;
                    } else {
                        state = GameEngine.currentPlayer;
                    }
                } else {
                    state = 0;
                }
                // The flashing case uses a fixed 31 px icon width; otherwise the width comes from
                // the emblem of the chosen slot.
                if (flashing) {
                    iconX = 31;
                } else {
                    iconX = GameEngine.getSlotWidth(state);
                }
                labelRightPad = iconX + iconW;
                break;
            case 6:
                iconW = 0;
                iconH = 16;
                if (GameState.getInstance().dirty) {
                    state = GameEngine.currentPlayer;
                } else {
                    state = 0;
                }
                iconX = GameEngine.getSlotWidth(state);
                labelRightPad = iconX + iconW;
                break;
            case 7:
                iconW = 0;
                iconH = 16;
                if (GameState.getInstance().dirty) {
                    state = GameEngine.currentPlayer;
                } else {
                    state = 0;
                }
                iconX = GameEngine.getSlotWidth(state);
                // Layout 7 reserves only 9 px on the right, whatever the emblem width.
                labelRightPad = 9;
                break;
            default:
                break;
        }
        int iconMode = requestedMode;
        // Text starts 18 px below the panel top, under the 17 px header row, and 9 px in from the
        // left.
        int ly = y + 17 + 1;
        int textX = x + 1 + 5 + 3;
        int labelMaxW = width - textX - labelRightPad;
        if (bottomLabel != null) {
            wrappedText = GameEngine.textRenderer.wrapText(bottomLabel, labelMaxW);
            // Example: a 73 px panel with 11 px lines gives (73 - 18) / 11 = 5 lines per page,
            // starting at scrollOffset.
            linesPerPage = (height - 17 - 1) / GameEngine.textRenderer.getLineHeight();
            for (int line = scrollOffset; line < Math.min(scrollOffset + linesPerPage, wrappedText[1].length); line++) {
                GameEngine.textRenderer.drawCharSpan(g, wrappedText[0], wrappedText[1][line], wrappedText[2][line], textX, ly, textX, y, labelMaxW, height, 20);
                ly += GameEngine.textRenderer.getLineHeight();
            }
        }
        if (iconMode == 1) {
            iconMode = lastLayout;
        }
        // The icon is placed from the right edge, using the widths chosen above.
        int iconLeft = x + width - iconW - iconX;
        switch (iconMode) {
            case 2:
                drawMiniMap(g, iconLeft, y + 17 + iconH);
                break;
            case 3:
                bigSprites.drawWithTransform(g, iconLeft, y + 17 + ((height - 17 - 1) >> 1), 6, 0);
                break;
            case 4:
            case 6: {
                int eventRange = 40;
                int eventX;
                int eventY;
                if (!flashing) {
                    eventY = y + height + iconH;
                    // Emblems wider than 40 px are drawn 10 px lower.
                    if (GameEngine.getSlotWidth(state) > 40) {
                        eventX = GameEngine.screenWidth + 0;
                        eventY += 10;
                    } else {
                        eventX = GameEngine.screenWidth;
                    }
                } else {
                    // The flashing emblem is drawn 3 px from the right edge, centred in the panel
                    // body below the header.
                    eventRange = 10;
                    eventX = GameEngine.screenWidth - 3;
                    eventY = y + 17 + ((height - 17 - 1) >> 1);
                }
                GameEngine.drawCounter(g, state, flashing, eventX, eventY, eventRange, 0);
                break;
            }
            case 7: {
                int eventY = y + height + iconH;
                break;
            }
            default:
                break;
        }
        if (topLabel != null) {
            GameEngine.fontB.drawStringAligned(g, topLabel, (x + 1) + 5 + 3, y + 8 - 1, 6);
        }
    }

    /**
     * Draws the counters for the source and target units' types on the two side bars, using the
     * same positions as drawBarPair.
     */
    public static final void drawAllSlots(Graphics g) {
        if (layoutType == -1 || layoutType == 0) {
            return;
        }
        drawSlideBars(g, GameEngine.getMoverX(slideLeft) - GameEngine.originX, GameEngine.getMoverY(slideLeft), GameEngine.getMoverX(slideRight), GameEngine.getMoverY(slideRight), GameEngine.originX, 110);
    }

    private static final void drawSlideBars(Graphics g, int x1, int y1, int x2, int y2, int width, int height) {
        // A bar counts as visible once its x is past -originX for the left bar, or below
        // screenWidth for the right bar.
        if (x1 > -GameEngine.originX) {
            GameEngine.drawCounter(g, GameState.getInstance().units.units[GameEngine.sourceIndex].typeIndex, false, x1, y1 + height, 36, 2);
        }
        if (x2 < GameEngine.screenWidth) {
            GameEngine.drawCounter(g, GameState.getInstance().units.units[GameEngine.targetIndex].typeIndex, false, x2 + width, y2 + height, 40, 0);
        }
    }

    /**
     * Draws the two side bars, each skipped when off screen. Each has a panel background, a 3 px
     * edge on its inner side tiled down in 55 px pieces with the last one trimmed, and a caption
     * centred in its header.
     */
    private static final void drawBarPair(Graphics g, int x1, int y1, int x2, int y2, int width, int height) {
        if (x1 > -GameEngine.originX) {
            drawPanelBackground(g, x1, y1, width, height, 0, -3);
            int ch = 55;
            byte capH = 3;
            boolean loop = true;
            int cy = y1 + 1;
            while (loop) {
                if ((cy - y1) + ch >= height) {
                    loop = false;
                    ch = height - (cy - y1);
                }
                GameEngine.drawTileRegion(g, 58, 0, capH, ch, (x1 + width) - capH, cy, 20);
                cy += ch;
            }
            String label = GameEngine.readString(570360092);
            GameEngine.fontB.drawStringAligned(g, label, x1 + (width >> 1), y1 + 8 - 1, 3);
        }
        if (x2 < GameEngine.screenWidth) {
            drawPanelBackground(g, x2, y2, width, height, 3, 0);
            int ch = 55;
            byte capH = 3;
            boolean loop2 = true;
            int cy = y2 + 1;
            while (loop2) {
                if ((cy - y2) + ch >= height) {
                    loop2 = false;
                    ch = height - (cy - y2);
                }
                GameEngine.drawTileRegion(g, 58, 0, capH, ch, x2, cy, 20);
                cy += ch;
            }
            String label = GameEngine.readString(570360306);
            GameEngine.fontB.drawStringAligned(g, label, x2 + (width >> 1), y2 + 8 - 1, 3);
        }
    }

    /**
     * Fills the area in 58 px columns. Each column has a 17 px header tile, then 36 px body tiles
     * trimmed to fit, and two pointers mark the top corners. Example: height 73 gives 17 + 36 +
     * 20.
     */
    private static final void drawPanelBackground(Graphics g, int x, int y, int width, int height, int dxLeft, int dxRight) {
        int px = x;
        int py = y;
        int bodyW = 58;
        boolean loop = true;
        while (loop) {
            if ((x - px) + bodyW >= width) {
                loop = false;
                bodyW = width - (x - px);
            }
            int rs = py;
            GameEngine.drawTileRegion(g, 0, 0, bodyW, 17, x, rs, 20);
            rs += 17;
            int mapH = 36;
            boolean loop2 = true;
            while (loop2) {
                // Stops when the body rows reach height - 17. A final mapH of 0 draws nothing,
                // which the next check covers.
                if ((rs - py) - 17 + mapH >= height - 17) {
                    loop2 = false;
                    mapH = height - 17 - ((rs - py) - 17);
                }
                if (mapH > 0) {
                    GameEngine.drawTileRegion(g, 0, 17, bodyW, mapH, x, rs, 20);
                    rs += mapH;
                }
            }
            x += bodyW;
        }
        // dxLeft and dxRight move the corner pointers; drawBarPair uses them to keep the pointers
        // clear of the 3 px edges.
        GameEngine.drawPointer(g, px + 1 + dxLeft, py + 5, 20);
        GameEngine.drawPointer(g, px + width - 1 + dxRight, py + 5, 24);
    }

    /**
     * Draws the minimap emblem with a dot where the view centre lies. On screens 196 and 138 only
     * the emblem is drawn.
     */
    private static void drawMiniMap(Graphics g, int screenX, int screenY) {
        int mapCamScreenX = 49;
        int mapCamScreenY = 31;
        int maxGap = 42;
        // Maps the centre of the view onto the 49 px wide minimap. The y term scales by the 31 px
        // minimap height and divides by map height.
        int cameraX = (GameEngine.cameraX + layoutRects[4]) * mapCamScreenX / GameEngine.mapView.width;
        // Example: a 980 px wide map with cameraX + centre 490 gives 490 * 49 / 980 = 24, then 21
        // after the 3 px shift below.
        int cameraY = (GameEngine.cameraY + layoutRects[5] - GameEngine.mapView.topMargin) * mapCamScreenY / GameEngine.mapView.height;
        GameEngine.drawEmblem(g, screenX + 0, screenY + 0, 20);
        if (GameEngine.screenId == 196 || GameEngine.screenId == 138) {
            return;
        }
        cameraX = cameraX - 3 + 0;
        cameraY = cameraY - 3 + 0;
        // The dot's y is kept within 0 to 24; x is not clamped because it wraps instead.
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > 24) {
            cameraY = 24;
        }
        // The clip keeps both the dot and its wrapped copy inside the 49 × 31 minimap; the
        // full-screen clip is restored afterwards.
        g.setClip(screenX, screenY, mapCamScreenX, mapCamScreenY);
        GameEngine.drawDot(g, screenX + cameraX, screenY + cameraY, 20);
        // the view marker wraps around horizontally
        if (cameraX < 0) {
            GameEngine.drawDot(g, (screenX + cameraX) + mapCamScreenX, screenY + cameraY, 20);
        } else if (cameraX > maxGap) {
            GameEngine.drawDot(g, (screenX + cameraX) - mapCamScreenX, screenY + cameraY, 20);
        }
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Hit-tests edge buttons 0 to 3 against the pointer and returns the first hit, or -1 if none.
     */
    public static final int findTouchedTop() {
        for (int i = 0; i < 4; i++) {
            if (handleSlot(1, i, null, GameEngine.pointerX, GameEngine.pointerY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves slideOffset 5 per call toward 0 while closing is true, or toward 55 otherwise. A full
     * slide takes 11 calls.
     */
    public static final void updateSlide() {
        if (closing) {
            slideOffset -= 5;
            if (slideOffset < 0) {
                slideOffset = 0;
            }
        } else {
            slideOffset += 5;
            if (slideOffset > 55) {
                slideOffset = 55;
            }
        }
    }

    /**
     * Screen 166 draws 8 buttons instead of 4. handleSlot positions only sides 0 to 3, so the
     * others keep position 0, 0.
     */
    public static final void drawHudCenter(Graphics g) {
        int slotCount = 4;
        if (GameEngine.screenId == 166) {
            slotCount = 8;
        }
        for (int zi = 0; zi < slotCount; zi++) {
            handleSlot(0, zi, g, 0, 0);
        }
        boolean idle = slideOffset == 0;
        // While the buttons are in place on screen 166, elapsedTicks cycles 0 to 34. handleSlot
        // arms the buttons on the frame after it reaches 1, once per button drawn that frame.
        if (GameEngine.screenId == 166 && idle) {
            GameEngine.elapsedTicks++;
            if (GameEngine.elapsedTicks >= 35) {
                GameEngine.elapsedTicks = 0;
            }
        }
    }

    /**
     * Mode 0 draws one edge button and mode 1 hit-tests it. Side 0 sits at the left and side 3 at
     * the right, both sliding with slideOffset and centred in the height above the bottom panel.
     * Sides 1 and 2 sit at the viewport's top and bottom centre. The result is true for a touch
     * within 5 px of the button, or when the engine flag for this side is set.
     */
    private static boolean handleSlot(int mode, int side, Graphics g, int px, int py) {
        int slotX = 0;
        int slotY = 0;
        int labelX = 0;
        int labelY = 0;
        boolean result = false;
        int triggerType = 0;
        int labelPosition = 0;
        // The top and bottom buttons exist only while closing is true.
        if (!closing && (side == 1 || side == 2)) {
            return result;
        }
        if (side == 1) {
            // The top button appears only when the camera can scroll up, and the bottom one only
            // when the camera can scroll down. Otherwise each is parked at -10, -10 with trigger
            // 0.
            if (GameEngine.cameraY > 0) {
                slotX = getLeftMargin() + getCenterX() - (iconRects[side][2] >> 1);
                slotY = layoutRects[1] + 5;
                triggerType = 256;
                labelX = slotX + (iconRects[side][2] >> 1);
                labelY = slotY + (iconRects[side][3] + 9 + 2);
                labelPosition = 2;
            } else {
                slotX = -10;
                slotY = -10;
            }
        } else if (side == 2) {
            if (GameEngine.cameraY < GameEngine.mapView.getHeight() - GameEngine.screenHeight) {
                slotX = getLeftMargin() + getCenterX() - (iconRects[side][2] >> 1);
                slotY = layoutRects[1] + layoutRects[3] - 5 - iconRects[side][3];
                triggerType = 128;
                labelX = slotX + (iconRects[side][2] >> 1);
                labelY = slotY - 9 - 3;
                labelPosition = 8;
            } else {
                slotX = -10;
                slotY = -10;
            }
        } else if (side == 0) {
            slotX = getLeftMargin() + 5 - slideOffset;
            // Example: screenHeight 320 and layout 2 give (320 - 73 - 54) >> 1 = 96.
            slotY = (GameEngine.screenHeight - computeMenuWidth() - iconRects[side][3]) >> 1;
            triggerType = 64;
            labelX = slotX + iconRects[side][2] + 9 + 2;
            labelY = slotY + (iconRects[side][3] >> 1);
            labelPosition = 4;
        } else if (side == 3) {
            slotX = getLeftMargin() + getScreenWidth() - 5 - iconRects[side][2] + slideOffset;
            slotY = (GameEngine.screenHeight - computeMenuWidth() - iconRects[side][3]) >> 1;
            triggerType = 32;
            labelX = slotX - 9 - 3;
            labelY = slotY + (iconRects[side][3] >> 1);
            labelPosition = 6;
        }
        if (mode == 0) {
            GameEngine.drawAnimatedButton(g, side, slotX, slotY, 0, 0, 20, true, 0, 0);
            boolean atHome = slideOffset == 0;
            if (GameEngine.screenId == 166 && atHome && GameEngine.elapsedTicks == 1) {
                GameEngine.armButton3();
                GameEngine.armButton2();
                GameEngine.armButton0();
                GameEngine.armButton1();
            }
        } else if (mode == 1) {
            if (GameEngine.releasedEvent || GameEngine.pointerPressed) {
                result = GameEngine.rectsIntersect(slotX - 5, slotY - 5, iconRects[side][2] + 10, iconRects[side][3] + 10, px, py, 1, 1);
            }
            if (triggerType != 33554432 && GameEngine.hasFlag(triggerType)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts a 3-frame highlight on a slot. The values -1 and -2 from findPressedSlot are ignored,
     * so its result can be passed straight in.
     */
    public static final void flashSlot(int index) {
        if (index == -1 || index == -2) {
            return;
        }
        slotFlash[index] = 3;
    }

    /**
     * Returns the slot index of the first of the six positions under the pointer if that slot is
     * in state 2. It returns -1 if the touched slot is in another state, and -2 if none is
     * touched.
     */
    public static final int findPressedSlot() {
        for (int i = 0; i < 6; i++) {
            if (handleUnitSlot(1, i, null, GameEngine.pointerX, GameEngine.pointerY)) {
                if (slotStates[slotOrder[i]] == 2) {
                    return slotOrder[i];
                }
                return -1;
            }
        }
        return -2;
    }

    public static final void drawUnitSlots(Graphics g) {
        for (int i = 0; i < 6; i++) {
            handleUnitSlot(0, i, g, 0, 0);
        }
    }

    /**
     * Sets all slot states. Slot 6 always copies state4, because it alternates with the back slot
     * on screen. Unlike the four-argument version, this one has no disabled check.
     */
    public static void setSlotStates(int state0, int state1, int state2, int state3, int state4, int state5, boolean flag) {
        slotStates[0] = state0;
        slotStates[1] = state1;
        slotStates[2] = state2;
        slotStates[3] = state3;
        slotStates[4] = state4;
        slotStates[5] = state5;
        slotStates[6] = state4;
        closing = flag;
    }

    /**
     * Sets slots 0 to 3 and clears 4 to 6, hiding the back slot. Does nothing before initialize or
     * after reset.
     */
    public static void setSlotStates(int state0, int state1, int state2, int state3, boolean flag) {
        if (disabled) {
            return;
        }
        slotStates[0] = state0;
        slotStates[1] = state1;
        slotStates[2] = state2;
        slotStates[3] = state3;
        slotStates[4] = 0;
        slotStates[5] = 0;
        slotStates[6] = 0;
        closing = flag;
    }

    private static boolean handleUnitSlot(int mode, int side, Graphics g, int px, int py) {
        int cellW = slotSprite.getWidth() >> 1;
        int cellH = slotSprite.getHeight();
        int slotY = layoutRects[1] + layoutRects[3];
        slotY -= 2;
        slotY -= cellH >> 1;
        int slotX = 0;
        boolean result = false;
        // This rewrite stays in slotOrder for later calls; nothing here restores the default
        // order.
        if (GameEngine.compactLabels) {
            slotOrder[0] = 0;
            slotOrder[3] = 3;
            slotOrder[4] = 5;
            slotOrder[5] = 4;
        }
        if (side == 0) {
            slotX = (0 + layoutRects[0] + 2) + (cellW >> 1);
        } else if (side == 1) {
            slotX = ((0 + layoutRects[0] + 2) + (cellW >> 1)) + 10;
            slotX += cellW;
        } else if (side == 2) {
            slotX = ((0 + layoutRects[0] + layoutRects[2]) - 2) - (cellW >> 1);
            slotX -= 10;
            slotX -= cellW;
        } else if (side == 3) {
            slotX = (0 + layoutRects[0] + layoutRects[2]) - 2;
            slotX -= cellW >> 1;
        } else if (side == 4) {
            slotX = (0 + layoutRects[0] + 2) + (cellW >> 1);
        } else if (side == 5) {
            slotX = (0 + layoutRects[0] + layoutRects[2]) - 2;
            slotX -= cellW >> 1;
        }
        if (mode == 0) {
            boolean isBackSlot = false;
            if (GameEngine.compactLabels) {
                isBackSlot = side == 5;
            } else {
                isBackSlot = side == 4;
            }
            // the back slot alternates with slot 6
            if (isBackSlot) {
                // blinkCounter rises on each draw and is reduced mod 10. Values 1 to 4 show the
                // back slot and 5 to 10 show slot 6, so out of every 10 frames 4 show one and 6
                // show the other.
                blinkCounter++;
                if (blinkCounter >= 5) {
                    side = 6;
                }
                blinkCounter %= 10;
            }
            // The slot background and icon are drawn only for a nonzero state, and the flash
            // overlay goes on top while slotFlash is above 0.
            if (slotStates[slotOrder[side]] != 0) {
                slotSprite.drawSubRegion(g, 0, 0, 64, 64, slotX, slotY, 3);
                if (side >= 0 && slotFlash[slotOrder[side]] > 0) {
                    slotSprite.drawSubRegion(g, 64, 0, 60, 64, slotX, slotY, 3);
                    slotFlash[slotOrder[side]] = slotFlash[slotOrder[side]] - 1;
                }
                int ir = barRects[slotOrder[side]][0];
                int ic = barRects[slotOrder[side]][1];
                int iw = barRects[slotOrder[side]][2];
                int ih = barRects[slotOrder[side]][3];
                boolean isSelected = false;
                if (slotStates[slotOrder[side]] == 1) {
                    isSelected = true;
                }
                if (isSelected) {
                    GameEngine.counterC.drawSubRegion(g, ir, ic, iw, ih, slotX, slotY, 3);
                } else {
                    GameEngine.counterB.drawSubRegion(g, ir, ic, iw, ih, slotX, slotY, 3);
                }
                if (!(side == 4 || side == 5)) {
                    if (GameEngine.screenId == 167) {
                        if (side == 2) {
                            GameEngine.aiScreen.paint(g, slotX, slotY - (ih >> 1));
                        }
                    } else if (GameEngine.screenId == 169 && side == 1) {
                        GameEngine.aiScreen.paint(g, slotX, slotY - (ih >> 1));
                    }
                }
            }
        } else if (mode == 1 && slotStates[slotOrder[side]] != 0) {
            if (GameEngine.pointerPressed) {
                // The touch area is one cell wide and the sprite's height, centred on the slot.
                result = GameEngine.rectsIntersect(slotX - (slotSprite.getWidth() >> 1 >> 1), slotY - (slotSprite.getHeight() >> 1), slotSprite.getWidth() >> 1, slotSprite.getHeight(), px, py, 1, 1);
            }
            // Engine input flags also press slots: flag 4194304 presses the left outer slot (side
            // 0, or side 3 when compactLabels is set), flag 2097152 presses the opposite outer
            // one, and flag 512 presses side 2. The hit still needs a nonzero slot state.
            if (GameEngine.isStateA(16) && GameEngine.hasPendingFlag(4194304) && (!GameEngine.compactLabels ? side == 0 : side == 3)) {
                result = true;
            } else if (GameEngine.hasPendingFlag(512) && side == 2) {
                result = true;
            } else if (GameEngine.isStateB(8) && GameEngine.hasPendingFlag(2097152) && (!GameEngine.compactLabels ? side == 3 : side == 0)) {
                result = true;
            }
        }
        return result;
    }

    public static void drawQueueBarUnused(Graphics g) {
        int slotH = (20 + ((GameEngine.screenHeight - 73) - 20)) >> 1;
    }

    /**
     * Draws a badge in the top-right corner showing an icon, a "+" and a number. The limit is
     * shown on some screens and the current stance's score on others; any other screen gets no
     * badge. Screen 168 chooses between the two by whether anything is unlocked.
     */
    private static void drawCountBadge(Graphics g) {
        boolean showMaxTroops = false;
        boolean showGold = false;
        if (GameEngine.screenId == 119 || GameEngine.screenId == 118 || GameEngine.screenId == 143 || GameEngine.screenId == 142 || (GameEngine.screenId == 168 && !GameEngine.hasAnyUnlock())) {
            showMaxTroops = true;
        } else if (GameEngine.screenId == 148 || GameEngine.screenId == 151 || GameEngine.screenId == 147 || GameEngine.screenId == 150 || GameEngine.screenId == 172 || GameEngine.screenId == 173 || (GameEngine.screenId == 168 && GameEngine.hasAnyUnlock())) {
            showGold = true;
        }
        String label = "";
        if (showMaxTroops) {
            label = new StringBuffer().append("").append(GameState.getInstance().limit).toString();
        } else if (showGold) {
            label = new StringBuffer().append("").append(GameState.getInstance().scores[GameState.getInstance().stance]).toString();
        }
        if (showGold || showMaxTroops) {
            int slotX = 0;
            int slotY = 9;
            // Badge width is 4 + number + 2 + "+" + 4 + icon. Example: number 18 px, "+" 6 px and
            // the 15 px icon give 49.
            int panelW = 4 + GameEngine.baseMenu.measureString(label);
            panelW += 2;
            panelW += GameEngine.baseMenu.measureString("+");
            panelW += 4;
            if (showMaxTroops) {
                panelW += 15;
            } else if (showGold) {
                panelW += GameEngine.getButtonIconWidth(GameState.getInstance().stance);
            }
            GameEngine.drawSprite(g, GameEngine.iconsB, textBoxRect, GameEngine.screenWidth - panelW + slotX, 0, panelW, 20, 0);
            // Parts are placed right to left from screenWidth - 4: the number, 2 px of gap, the
            // "+", then the icon 4 px further left.
            int textRightX = GameEngine.screenWidth - 4;
            GameEngine.baseMenu.drawStringAligned(g, label, textRightX + slotX, slotY, 10);
            int plusRightX = textRightX - GameEngine.baseMenu.measureString(label);
            plusRightX -= 2;
            GameEngine.baseMenu.drawStringAligned(g, "+", plusRightX + slotX, slotY, 10);
            plusRightX -= GameEngine.baseMenu.measureString("+");
            plusRightX -= 4;
            int iconRightX = plusRightX + 3;
            if (showMaxTroops) {
                GameEngine.drawSmallIcon(g, iconRightX - 2 + slotX, slotY, 10);
            } else if (showGold) {
                GameEngine.drawButtonIcon(g, GameState.getInstance().stance, iconRightX - 1 + slotX, slotY, 10);
            }
            if (GameEngine.screenId == 168) {
                GameEngine.aiScreen.paint(g, iconRightX + 5, 15);
            }
        }
    }

    /**
     * While showBars is set and something is selected, it covers the area above and below the
     * viewport in black and draws the player row in the top bar. On screen 145, while blinkOn is
     * set, red bands frame the viewport.
     */
    public static void drawHud(Graphics g) {
        if (!showBars) {
            return;
        }
        if (tagSprite == null) {
            tagSprite = new Sprite2(GameEngine.loadResource(570556827));
        }
        if (frameSprite == null) {
            frameSprite = new Sprite2(GameEngine.loadResource(570556886));
        }
        if (GameEngine.hasSelection()) {
            g.setColor(0);
            int topBarY = 0 + layoutRects[1];
            topBarY += 15;
            g.fillRect(0, 0, GameEngine.screenWidth, topBarY);
            if (GameEngine.screenId == 145 && GameEngine.blinkOn) {
                g.setColor(16711680);
                g.fillRect(0, topBarY, GameEngine.screenWidth, 5);
                g.fillRect(0, topBarY, 5, layoutRects[3]);
                g.fillRect(GameEngine.screenWidth - 5, topBarY, 5, layoutRects[3]);
            }
            // Counts the players whose weight is 1 and finds the first of them. The row then draws
            // that many consecutive indices starting at the first. With no such player, firstSlot
            // is -1 and the loop draws nothing.
            int slotCount = 0;
            int firstSlot = -1;
            for (int wi = 0; wi < GameState.getInstance().weights.length; wi++) {
                if (GameState.getInstance().weights[wi] == 1) {
                    if (firstSlot == -1) {
                        firstSlot = wi;
                    }
                    slotCount++;
                }
            }
            byte cellW = 24;
            byte capW = 10;
            byte cellH = 11;
            // Cells are 24 px with 10 px joins between them; for example 3 players give 92 px,
            // centred across the screen.
            int rowW = (slotCount * 24) + ((slotCount - 1) * 10);
            int slotX = 0 + (((GameEngine.screenWidth - rowW) >> 1) + 0);
            int slotY = 0 + (topBarY - 11) - 2;
            int drawIdx = firstSlot;
            while (drawIdx < firstSlot + slotCount) {
                // The current player uses the second tag row and the highlighted frame, and
                // unavailable players get an overlay.
                if (drawIdx == GameEngine.currentPlayer) {
                    tagSprite.drawSubRegion(g, 20 * GameState.getInstance().targets[drawIdx], 7, 20, 7, slotX + 2, slotY + 2, 20);
                    frameSprite.drawSubRegion(g, 34, 0, cellW, cellH, slotX + 0, slotY + 0, 20);
                } else {
                    tagSprite.drawSubRegion(g, 20 * GameState.getInstance().targets[drawIdx], 0, 20, 7, slotX + 2, slotY + 2, 20);
                    frameSprite.drawSubRegion(g, 0, 0, cellW, cellH, slotX + 0, slotY + 0, 20);
                }
                if (!UnitGroup.isAvailable(drawIdx)) {
                    frameSprite.drawSubRegion(g, 58, 0, 20, 7, slotX + 2, slotY + 2, 20);
                }
                slotX += cellW;
                if (drawIdx < (firstSlot + slotCount) - 1) {
                    frameSprite.drawSubRegion(g, 24, 0, capW, cellH, slotX + 0, slotY + 0, 20);
                    slotX += capW;
                }
                drawIdx++;
            }
            // The bottom black bar starts 15 px above the viewport bottom and reaches the screen
            // bottom.
            int barY = ((layoutRects[1] + layoutRects[3]) - 15) + 0;
            if (GameEngine.screenId == 145 && GameEngine.blinkOn) {
                g.setColor(16711680);
                g.fillRect(0, barY - 5, GameEngine.screenWidth, 5);
            }
            g.setColor(0);
            g.fillRect(0, barY, GameEngine.screenWidth, GameEngine.screenHeight - barY);
        }
    }

    /**
     * Sets how the two unit panels behave, records the source and target units, and starts the
     * matching action bar sequence. It then requests the bottom panel layout the same way
     * setLayoutMode does.
     */
    public static void setMode(int hudMode, int layout) {
        if (disabled) {
            return;
        }
        switch (hudMode) {
            case 1:
                // In mode 1 the panels are hidden only if the action bar rests on sequence 8.
                // Otherwise onActionBarFinished hides them once the closing sequence ends.
                if (actionBar.sequenceIndex == 8) {
                    hideLeftPanel();
                    hideRightPanel();
                }
                mode = 1;
                break;
            case 2:
                hideRightPanel();
                showLeftPanelForMode2();
                leftUnit = GameEngine.sourceIndex;
                mode = 2;
                break;
            case 3:
                hideRightPanel();
                showLeftPanelForMode3();
                leftUnit = GameEngine.sourceIndex;
                mode = 3;
                break;
            case 4:
                hideRightPanel();
                showLeftPanelForMode4();
                leftUnit = GameEngine.sourceIndex;
                mode = 4;
                break;
            case 5:
                showRightPanelForMode5();
                leftUnit = GameEngine.sourceIndex;
                rightUnit = GameEngine.targetIndex;
                mode = 5;
                break;
            case 6:
                showRightPanel();
                leftUnit = GameEngine.sourceIndex;
                rightUnit = GameEngine.targetIndex;
                mode = 6;
                break;
            case 7:
                // Re-entering mode 7 does not hide the right panel again, which would restart the
                // owner change in updateSlots.
                if (mode != 7) {
                    hideRightPanel();
                }
                leftUnit = GameEngine.sourceIndex;
                rightUnit = GameEngine.targetIndex;
                mode = 7;
                break;
        }
        updateFlow(mode);
        // Layout 0 discards pending labels, so nothing stale appears when a panel comes back
        // later.
        if (layout == 0) {
            pendingTopLabel = null;
            pendingBottomLabel = null;
        }
        lastLayout = layoutType;
        // A different layout first sends every panel off screen and enters layout 1; updateMenuBar
        // applies the new layout when slideTop arrives. With the same layout, the pending labels
        // are shown at once.
        if (layoutType != layout) {
            setLayoutPositions(0);
            layoutType = 1;
            pendingLayout = layout;
            return;
        }
        topLabel = pendingTopLabel;
        bottomLabel = pendingBottomLabel;
        pendingTopLabel = null;
        pendingBottomLabel = null;
        pendingLayout = -1;
    }

    /**
     * True unless a panel slide is still running: both side bars for layouts 5 and 1, slideTop for
     * layout 6. It is always false while layout 5 is pending.
     */
    public static boolean isReady() {
        boolean ready = true;
        if (layoutType == 5 || layoutType == 1) {
            ready = GameEngine.isMoverDone(slideLeft) && GameEngine.isMoverDone(slideRight);
        } else if (pendingLayout == 5) {
            ready = false;
        } else if (layoutType == 6) {
            ready = GameEngine.isMoverDone(slideTop);
        }
        return ready;
    }

    /**
     * The left panel counts as present once its mover has left x 0 and a unit is set, including
     * while it is still sliding.
     */
    private static final boolean hasLeftUnit() {
        return GameEngine.getMoverX(leftQueue) > 0 && leftUnit != -1;
    }

    private static final boolean hasRightUnit() {
        return GameEngine.getMoverX(rightQueue) < GameEngine.screenWidth && rightUnit != -1;
    }

    private static final void showLeftPanelForMode2() {
        GameEngine.startMove(leftQueue, GameEngine.originX - 4, 0, 5, 2, 1);
    }

    private static final void showLeftPanelForMode3() {
        GameEngine.startMove(leftQueue, GameEngine.originX - 4, 0, 5, 2, 1);
    }

    private static final void showLeftPanelForMode4() {
        GameEngine.startMove(leftQueue, GameEngine.originX - 4, 0, 5, 2, 1);
    }

    private static final void hideLeftPanel() {
        GameEngine.startMove(leftQueue, 0, 0, 5, 2, 0);
    }

    private static final void showRightPanelForMode5() {
        GameEngine.startMove(rightQueue, GameEngine.originX + 4, 0, 5, 2, 1);
    }

    private static final void showRightPanel() {
        GameEngine.startMove(rightQueue, GameEngine.originX + 4, 0, 5, 2, 1);
    }

    private static final void hideRightPanel() {
        GameEngine.startMove(rightQueue, GameEngine.screenWidth, 0, 5, 2, 0);
    }

    /**
     * Chooses the action bar target for a mode. Modes 3 to 7 act only once a panel's mover reports
     * it is finishing, so the bar animates as the panel arrives. It is called from setMode and
     * after every finished sequence.
     */
    private static void updateFlow(int mode) {
        switch (mode) {
            case 1:
            case 2:
                applyAction(8);
                return;
            case 3:
                if (hasLeftUnit() && GameEngine.isMoverFinishing(leftQueue)) {
                    applyAction(0);
                    return;
                }
                return;
            case 4:
                if (hasLeftUnit() && GameEngine.isMoverFinishing(leftQueue)) {
                    applyAction(2);
                    return;
                }
                return;
            case 5:
                if (hasLeftUnit() && GameEngine.isMoverFinishing(leftQueue)) {
                    applyAction(0);
                    return;
                }
                return;
            case 6:
            case 7:
                if (hasRightUnit() && GameEngine.isMoverFinishing(rightQueue)) {
                    applyAction(3);
                    return;
                } else if (hasLeftUnit() && GameEngine.isMoverFinishing(leftQueue)) {
                    applyAction(2);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Maps a target and the current sequence to the sequence to play. Example: target 0 from
     * sequence 2 plays 4, from 3 plays 6, and otherwise plays 0. Target 8 from sequence 8 or 1
     * does nothing.
     */
    private static final void applyAction(int target) {
        int current = actionBar.sequenceIndex;
        switch (target) {
            case 0:
                if (current == 2) {
                    setActionState(4, false);
                    return;
                } else if (current == 3) {
                    setActionState(6, false);
                    return;
                } else {
                    setActionState(0, false);
                    return;
                }
            case 2:
                if (current == 0) {
                    setActionState(1, false);
                    return;
                } else if (current == 3) {
                    setActionState(5, false);
                    return;
                } else if (current == 5) {
                    setActionState(2, false);
                    // Coming from sequence 5, sequence 2 is advanced to its last tick, so it
                    // appears already finished.
                    actionBar.advance(actionBar.getTotalDuration() - 1);
                    return;
                } else {
                    setActionState(2, false);
                    return;
                }
            case 3:
                if (current == 0) {
                    setActionState(1, false);
                    return;
                } else if (current == 8) {
                    setActionState(2, false);
                    return;
                } else {
                    setActionState(3, false);
                    return;
                }
            case 8:
                if (current == 0) {
                    setActionState(1, false);
                    return;
                } else if (current == 2) {
                    setActionState(4, false);
                    return;
                } else if (current == 3) {
                    setActionState(6, false);
                    return;
                } else {
                    return;
                }
            default:
                setActionState(target, false);
                return;
        }
    }

    /**
     * Sequences 1, 4 and 6 end in the rest sequence 8. In modes 1 and 2 the panels are then
     * hidden. Every finished sequence asks updateFlow for the next step.
     */
    private static final void onActionBarFinished() {
        int frame = actionBar.sequenceIndex;
        if (frame == 1 || frame == 4 || frame == 6) {
            setActionState(8, false);
            if (mode == 1 || mode == 2) {
                hideLeftPanel();
                hideRightPanel();
            }
        }
        updateFlow(mode);
    }

    private static final void setActionState(int frame, boolean forceRestart) {
        // Restarts only when the sequence or looping flag changes, so repeated calls each frame do
        // not reset a running animation.
        if (frame != actionBar.sequenceIndex || forceRestart != actionBar.isLooping()) {
            actionBar.play(frame, forceRestart);
        }
    }

    /**
     * Mode 1 allows action once both panels are hidden. The other modes need the panels in place
     * and the action bar finished on the sequence the mode settles on: 0 for modes 3 and 5, 2 for
     * mode 4, 3 for modes 6 and 7. Any other mode returns false.
     */
    public static final boolean canAct() {
        boolean result = false;
        switch (mode) {
            case 1:
                result = (hasLeftUnit() || hasRightUnit()) ? false : true;
                break;
            case 2:
                result = hasLeftUnit() && GameEngine.isMoverDone(leftQueue);
                break;
            case 3:
                result = hasLeftUnit() && GameEngine.isMoverDone(leftQueue) && actionBar.sequenceIndex == 0 && actionBar.isFinished();
                break;
            case 4:
                result = hasLeftUnit() && GameEngine.isMoverDone(leftQueue) && actionBar.sequenceIndex == 2 && actionBar.isFinished();
                break;
            case 5:
                result = hasLeftUnit() && GameEngine.isMoverDone(leftQueue) && hasRightUnit() && GameEngine.isMoverDone(rightQueue) && actionBar.sequenceIndex == 0 && actionBar.isFinished();
                break;
            case 6:
            case 7:
                result = hasLeftUnit() && GameEngine.isMoverDone(leftQueue) && hasRightUnit() && GameEngine.isMoverDone(rightQueue) && actionBar.sequenceIndex == 3 && actionBar.isFinished();
                break;
        }
        return result;
    }

    /**
     * Starts the slides to a layout's resting position. Type 0 sends the bottom panel below the
     * screen and both side bars off their edges. Types 2, 3, 6 and 7 raise the panel 73 px and
     * type 4 raises it 82 px. Type 5 brings both side bars to originX.
     */
    private static final void setLayoutPositions(int type) {
        switch (type) {
            case 0:
                GameEngine.startMove(slideTop, 0, GameEngine.screenHeight, 5, 2, 0);
                GameEngine.startMove(slideLeft, 0, GameEngine.screenHeight - 110, 5, 2, 0);
                GameEngine.startMove(slideRight, GameEngine.screenWidth, GameEngine.screenHeight - 110, 5, 2, 0);
                return;
            case 2:
                GameEngine.startMove(slideTop, 0, (GameEngine.screenHeight - 73) + 0, 5, 2, 0);
                return;
            case 3:
                GameEngine.startMove(slideTop, 0, (GameEngine.screenHeight - 73) + 0, 5, 2, 0);
                return;
            case 4:
                GameEngine.startMove(slideTop, 0, (GameEngine.screenHeight - 82) + 0, 5, 2, 0);
                return;
            case 5:
                GameEngine.startMove(slideLeft, GameEngine.originX, GameEngine.screenHeight - 110, 5, 2, 1);
                GameEngine.startMove(slideRight, GameEngine.originX, GameEngine.screenHeight - 110, 5, 2, 1);
                return;
            case 6:
                GameEngine.startMove(slideTop, 0, (GameEngine.screenHeight - 73) + 0, 5, 2, 0);
                return;
            case 7:
                GameEngine.startMove(slideTop, 0, (GameEngine.screenHeight - 73) + 0, 5, 2, 0);
                return;
            default:
                return;
        }
    }

    /**
     * True while the bottom panel's mover is still running.
     */
    public static boolean isSlideHidden() {
        return !GameEngine.isMoverDone(slideTop);
    }

    /**
     * Moves the bottom text one page on; drawSlot shows the lines from scrollOffset.
     */
    public static void advanceText() {
        if (wrappedText != null) {
            scrollOffset += linesPerPage;
        }
    }

    /**
     * Example: 12 lines, 5 per page: offsets 0 and 5 return true and offset 10 returns false. It
     * is also false before any text is wrapped.
     */
    public static boolean hasMoreText() {
        return (wrappedText == null || scrollOffset + linesPerPage >= wrappedText[1].length) ? false : true;
    }

    /**
     * Same layout request as the end of setMode, without changing the unit panels or the action
     * bar.
     */
    public static void setLayoutMode(int type) {
        lastLayout = layoutType;
        if (type == 0) {
            pendingTopLabel = null;
            pendingBottomLabel = null;
        }
        if (layoutType != type) {
            setLayoutPositions(0);
            layoutType = 1;
            pendingLayout = type;
            return;
        }
        topLabel = pendingTopLabel;
        bottomLabel = pendingBottomLabel;
        pendingTopLabel = null;
        pendingBottomLabel = null;
        pendingLayout = -1;
    }

    /**
     * Removes any highlight started by flashSlot from every slot.
     */
    public static void clearSlotFlash() {
        int i = 0;
        int len = slotFlash.length;
        while (i < len) {
            slotFlash[i] = 0;
            i++;
        }
    }
}
