/*
 * Draws and drives an overlay over the game view: two unit bars that slide in from the screen
 * edges, a bottom hint area, edge scroll arrows, a cursor, a team strip and a counter bar. The
 * hint area is either a scrolling one-line ticker, a pair of sliding soft-key panels or a wrapped
 * text box. All state is static, and init must run before use. update, paint, setButtons and
 * setPanelMode do nothing while the disabled flag is set, which holds until init finishes and
 * again after release. Each frame, update advances the ScreenInfo motions, the ticker offset and
 * the arrow inset and recomputes viewRect, which paint and handleArrow then read; callers change
 * the layout through setPanelMode, setButtons and clearHint and read input back through
 * getPressedArrow and getPressedButton.
 */
import javax.microedition.lcdui.Graphics;

public final class Images
{
    /**
     * Source rectangles {x, y, width, height}, one per edge arrow. handleArrow uses the width and
     * height to centre or edge-align arrow i, so entries 1 and 2 are 11x7 and entries 0 and 3 are
     * 7x11.
     */
    public static final int[][] iconRects = { { 0, 0, 7, 11 }, { 7, 0, 11, 7 }, { 7, 7, 11, 7 }, { 18, 0, 7, 11 } };
    /**
     * Maps each slot scanned by getPressedButton to an index into buttonStates.
     */
    private static int[] buttonOrder;
    /**
     * Layout set by setPanelMode, from 1 to 7, or -1 when none is set; paint, update and
     * arePanelsSettled branch on it.
     */
    private static int panelMode;
    /**
     * Unit indices shown in the bars. At -1 the matching isLeftPanelShown or isRightPanelShown
     * reports hidden, whatever the panel position.
     */
    private static int leftUnit;
    private static int rightUnit;
    /**
     * ScreenInfo motion states. The left bar is drawn right-anchored, so leftPanel's x is that
     * bar's right edge, while rightPanel's x is the right bar's left edge.
     */
    static int[] leftPanel;
    static int[] rightPanel;
    public static Sprite2 barSprite;
    /**
     * Current hint mode: 2 is the ticker, 5 the soft-key panels, 3, 4, 6 and 7 text boxes, and 1
     * means the area is sliding out before the queued mode takes over. At -1 or 0, update and
     * paint skip the hint area entirely.
     */
    public static int hintMode;
    /**
     * Mode that update adopts once the hint panel stops moving, or -1 when nothing is queued. A
     * queued 0 is never adopted, so hintMode stays 1 after a clear.
     */
    private static int pendingHintMode;
    private static String hintText;
    /**
     * Ticker pixel offset. It is reset to 2 whenever the shown text changes; update adds 5 per
     * frame and wraps it by the text width plus eight spaces.
     */
    private static int scrollOffset;
    private static String hintTitle;
    /**
     * Text staged by callers. It becomes hintText only when setPanelMode or update applies a
     * queued mode.
     */
    public static String pendingHintText;
    public static int[] hintPanel;
    public static int[] leftSoftkey;
    public static int[] rightSoftkey;
    /**
     * Height of the last ticker or soft-key panel painted. Mode 1 reuses it, so a panel keeps its
     * size while sliding out.
     */
    private static int hintHeight;
    /**
     * First wrapped line drawn by a paged text box; nextPage moves it on by visibleLines.
     */
    public static int firstVisibleLine;
    /**
     * Result of the last wrapText call: [0] holds the characters, and [1] has one entry per line,
     * passed with [2] to drawCharSpan. getHintBoxHeight and drawTextBox both overwrite it.
     */
    private static char[][] wrappedText;
    private static int visibleLines;
    private static boolean arrowsVisible;
    /**
     * Pixels the edge arrows are pushed outward: 0 is fully in and 12 fully out. update steps it
     * toward whichever end arrowsVisible selects.
     */
    private static int arrowInset;
    /**
     * {x, y, width, height, centre x, half height} of the visible play area; update recomputes y,
     * height and half height each frame.
     */
    public static int[] viewRect;
    /**
     * One state per button. getPressedButton ignores 0, returns the index for 2 and returns -1 for
     * any other non-zero value.
     */
    public static int[] buttonStates;
    private static int[] highlights;
    private static boolean disabled;
    private static Sprite2 cursorSprite;
    /**
     * 0 hides the cursor, 2 draws the 17-pixel-wide region and any other value the 15-pixel one.
     */
    public static int cursorStyle;
    /**
     * Per-bar name scrolling: the number of leading characters dropped, frames since the last
     * step, and the substring currently drawn.
     */
    private static int leftScrollIndex;
    private static int rightScrollIndex;
    private static int leftScrollTicks;
    private static int rightScrollTicks;
    private static String leftVisibleName;
    private static String rightVisibleName;
    /**
     * Last name drawn in each bar; a mismatch with the newly chosen name restarts that bar's
     * scrolling.
     */
    public static String leftName;
    public static String rightName;
    /**
     * Text shown in the right bar while rightUnit is a valid tile; it is set by callers.
     */
    public static String rightLabel;
    public static Sprite2 teamSprite;
    public static Sprite2 teamFrameSprite;
    /**
     * Enables the team strip in paint, which loads its two sprites on first use.
     */
    public static boolean showTeamBar;

    static
    {
        int[][] unusedRects = { { 0, 0, 10, 9 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 10, 0, 7, 9 }, { 17, 0, 10, 9 }, { 49, 0, 9, 10 }, { 39, 0, 10, 9 } };
        // With this order, slot 0 reads button 3, slot 2 button 1 and slot 3 button 0.
        // getPressedButton rewrites entries 0, 3, 4 and 5 while Input.swapped is set.
        buttonOrder = new int[]{ 3, 2, 1, 0, 4, 5, 6 };
        firstVisibleLine = 0;
        // One counter per button: highlight sets an entry to 3 and resetHighlights zeroes them
        // all.
        highlights = new int[]{ 0, 0, 0, 0, 0, 0, 0 };
        disabled = true;
        leftScrollTicks = 0;
        rightScrollTicks = 0;
        leftVisibleName = "";
        rightVisibleName = "";
        leftName = "";
        rightName = "";
        rightLabel = "";
    }

    public static final void init()
    {
        // Raised first and cleared only at the end, so the guarded methods skip the half-built
        // state.
        disabled = true;
        panelMode = -1;
        leftUnit = -1;
        rightUnit = -1;
        leftPanel = ScreenInfo.createState();
        rightPanel = ScreenInfo.createState();
        // Both bars start off screen: the left one's right edge at 0 and the right one's left edge
        // at screenWidth.
        ScreenInfo.setX(leftPanel, 0);
        ScreenInfo.setX(rightPanel, GameMain.screenWidth);
        barSprite = new Sprite2(Strings.loadBytes(570818861));
        hintMode = -1;
        pendingHintMode = -1;
        hintText = null;
        scrollOffset = 2;
        pendingHintText = null;
        hintPanel = ScreenInfo.createState();
        leftSoftkey = ScreenInfo.createState();
        rightSoftkey = ScreenInfo.createState();
        // The hint panel starts at the screen bottom, so the hidden height computed in update is
        // 0.
        ScreenInfo.setY(hintPanel, GameMain.screenHeight);
        ScreenInfo.setX(leftSoftkey, 0);
        ScreenInfo.setX(rightSoftkey, GameMain.screenWidth);
        arrowsVisible = false;
        arrowInset = 12;
        // Starts as the whole screen, with its centre at half the width and height.
        viewRect = new int[]{ 0, 0, GameMain.screenWidth, GameMain.screenHeight, (GameMain.screenWidth >> 1), (GameMain.screenHeight >> 1) };
        buttonStates = new int[7];
        cursorSprite = new Sprite2(Strings.loadBytes(570819064));
        cursorStyle = 1;
        disabled = false;
    }

    public static final void release()
    {
        // Resource 0, 0 is released only when it is both loaded and visible.
        if (ConfigDataLoader.isLoaded() && ConfigDataLoader.isVisible(0, 0))
        {
            ConfigDataLoader.release(0, 0);
        }

        // The arrays below are nulled, and raising disabled keeps update and paint from reading
        // them until the next init.
        disabled = true;
        panelMode = -1;
        leftUnit = -1;
        rightUnit = -1;
        leftPanel = null;
        rightPanel = null;
        hintMode = -1;
        pendingHintMode = -1;
        hintText = null;
        scrollOffset = 2;
        pendingHintText = null;
        hintPanel = null;
        leftSoftkey = null;
        rightSoftkey = null;
        arrowsVisible = false;
        arrowInset = 0;
        viewRect = null;
        buttonStates = null;
        cursorSprite = null;
        cursorStyle = 0;
    }

    public static final void update(boolean updatePanels)
    {
        if (disabled)
        {
            return;
        }

        // The bar motions advance only when the caller asks, but the hint motions below advance on
        // every call.
        if (updatePanels)
        {
            ScreenInfo.advance(leftPanel);
            ScreenInfo.advance(rightPanel);

            // Mode 7 cycle: setPanelMode(7) slides the right bar out. Once it reaches screenWidth,
            // the target unit is reassigned to the current player and the bar slides back in
            // showing the new owner.
            if (panelMode == 7 && !isRightPanelShown())
            {
                GameEngine.territories.units[rightUnit].reassignType(GameEngine.currentPlayer);
                slideRightIn();
            }
        }

        if (hintMode != -1 && hintMode != 0)
        {
            ScreenInfo.advance(hintPanel);
            ScreenInfo.advance(leftSoftkey);
            ScreenInfo.advance(rightSoftkey);

            // scroll text that is wider than the screen in a loop
            int textWidth;
            // The ticker only scrolls when the text is wider than the screen minus 2 pixels.
            if (hintText != null && (textWidth = GameFlow.canvas.measureString(hintText)) > GameMain.screenWidth - 2)
            {
                // Example: with a text width of 300 and 24 pixels for the spaces, loopWidth is
                // 324, so the offset runs 2, 7, … 322, then 327 wraps to 3.
                int loopWidth = textWidth + GameFlow.canvas.measureString("        ");

                if ((scrollOffset += 5) >= loopWidth)
                {
                    scrollOffset -= loopWidth;
                }
            }

            // The swap waits until the hint panel has finished sliding out, so old content leaves
            // before new content appears. A queued 0 is skipped here.
            if (hintMode == 1 && ScreenInfo.isFinished(hintPanel) && pendingHintMode != 0)
            {
                hintMode = pendingHintMode;
                pendingHintMode = -1;

                // Keeping the offset when the text is the same stops a re-issued hint from jumping
                // back to the start.
                if (hintText == null || pendingHintText == null || !hintText.equals(pendingHintText))
                {
                    scrollOffset = 2;
                }

                hintText = pendingHintText;
                pendingHintText = null;
                applyHintMode(hintMode);
            }
        }

        // From fully out, the inset steps 12, 7, 2, 0; from fully in, it steps 0, 5, 10, 12.
        // Either way the arrows take three frames.
        if (arrowsVisible)
        {
            if ((arrowInset -= 5) < 0)
            {
                arrowInset = 0;
            }
        }
        else if ((arrowInset += 5) > 12)
        {
            arrowInset = 12;
        }

        // How far the hint panel has risen into the screen: 0 at rest below the bottom and 15 for
        // the ticker.
        int hiddenHeight = GameMain.screenHeight - ScreenInfo.getY(hintPanel);

        // The top 14 rows belong to the left bar while it is on screen.
        if (isLeftPanelShown())
        {
            viewRect[1] = 14;
        }
        else
        {
            viewRect[1] = 0;
        }

        // Example: with screenHeight 320, the left bar shown and the ticker up, y is 14, height is
        // 320-14-15 = 291 and entry 5 is 145. Entry 5 is half the height, not offset by y.
        viewRect[3] = GameMain.screenHeight - viewRect[1] - hiddenHeight;
        viewRect[5] = viewRect[3] >> 1;
    }

    public static void paint(Graphics g, boolean drawPanels)
    {
        if (disabled)
        {
            return;
        }

        if (GameEngine.hasSelection())
        {
            if (showTeamBar)
            {
                if (teamSprite == null)
                {
                    teamSprite = new Sprite2(Strings.loadBytes(570818963));
                }

                if (teamFrameSprite == null)
                {
                    teamFrameSprite = new Sprite2(Strings.loadBytes(570819015));
                }

                if (GameEngine.hasSelection())
                {
                    g.setColor(0);

                    // The strip's black background reaches 12 rows below the view top, which is 26
                    // rows when the left bar is shown.
                    int barHeight = 12 + viewRect[1];

                    g.fillRect(0, 0, GameMain.screenWidth, barHeight);

                    // In state 145, a blinking red frame is drawn along the top and down both
                    // sides of the view.
                    if (GameFlow.state == 145 && GameEngine.blinkOn)
                    {
                        g.setColor(0xFF0000);
                        g.fillRect(0, barHeight, GameMain.screenWidth, 5);
                        g.fillRect(0, barHeight, 5, viewRect[3]);
                        g.fillRect(GameMain.screenWidth - 5, barHeight, 5, viewRect[3]);
                    }

                    // Counts the entries of weights equal to 1. The drawing loop assumes they are
                    // contiguous from firstTeam. With none, firstTeam stays -1 and nothing is
                    // drawn.
                    int teamCount = 0;
                    int firstTeam = -1;

                    for (int i = 0; i < GameState.getInstance().weights.length; i++)
                    {
                        if (GameState.getInstance().weights[i] == 1)
                        {
                            if (firstTeam == -1)
                            {
                                firstTeam = i;
                            }

                            teamCount++;
                        }
                    }

                    // Operator precedence makes this ((screenWidth - total) >> 1). Example: 3
                    // teams need 3*13 + 2*6 = 51 pixels, so on a 240-pixel screen the strip starts
                    // at 94.
                    int startX = 0 + (GameMain.screenWidth - (teamCount * 13 + (teamCount - 1) * 6) >> 1);
                    int startY = barHeight - 10;

                    for (int i = firstTeam; i < firstTeam + teamCount; i++)
                    {
                        // The current player's cell takes the teamSprite row at y 3 and the frame
                        // at x 19; the other cells take row 0 and the frame at x 0.
                        if (i == GameEngine.currentPlayer)
                        {
                            teamSprite.drawSubRegion(g, 9 * GameState.getInstance().targets[i], 3, 9, 3, startX + 2, startY + 2, 20);
                            teamFrameSprite.drawSubRegion(g, 19, 0, 13, 7, startX, startY, 20);
                        }
                        else
                        {
                            teamSprite.drawSubRegion(g, 9 * GameState.getInstance().targets[i], 0, 9, 3, startX + 2, startY + 2, 20);
                            teamFrameSprite.drawSubRegion(g, 0, 0, 13, 7, startX, startY, 20);
                        }

                        // Teams for which UnitGroup.isAvailable is false get an extra 11x5 overlay
                        // inside the frame.
                        if (!UnitGroup.isAvailable(i))
                        {
                            teamFrameSprite.drawSubRegion(g, 32, 0, 11, 5, startX + 1, startY + 1, 20);
                        }

                        startX += 13;

                        // A 6-pixel joiner goes between cells but not after the last one, matching
                        // the width used for centring.
                        if (i < firstTeam + teamCount - 1)
                        {
                            teamFrameSprite.drawSubRegion(g, 13, 0, 6, 7, startX, startY, 20);
                            startX += 6;
                        }
                    }

                    // A black band fills from 15 rows above the view bottom down to the screen
                    // edge.
                    int bottomY = viewRect[1] + viewRect[3] - 15;

                    if (GameFlow.state == 145 && GameEngine.blinkOn)
                    {
                        g.setColor(0xFF0000);
                        g.fillRect(0, bottomY - 5, GameMain.screenWidth, 5);
                    }

                    g.setColor(0);
                    g.fillRect(0, bottomY, GameMain.screenWidth, GameMain.screenHeight - bottomY);
                }
            }
        }

        // Precedence makes this ((14 + screenHeight - 29) >> 1), which is (screenHeight - 15) >>
        // 1: with a height of 320 it is 152. handleArrow computes the same value.
        int centerY = 14 + (GameMain.screenHeight - 15 - 14) >> 1;

        if (cursorStyle != 0)
        {
            if (cursorStyle == 2)
            {
                cursorSprite.drawSubRegion(g, 0, 0, 17, 17, viewRect[4] - 8, centerY - 8, 20);
            }
            else
            {
                cursorSprite.drawSubRegion(g, 17, 0, 15, 17, viewRect[4] - 7, centerY - 8, 20);
            }
        }

        // Edge arrows are hidden while a menu screen is active.
        if (!MenuScreen.isActive())
        {
            for (int i = 0; i < 4; i++)
            {
                handleArrow(0, i, g);
            }

            boolean arrowsIn = arrowInset == 0;

            // In state 166, the tick counter runs from 0 to 34 and wraps, but only while the side
            // arrows are fully in.
            if (GameFlow.state == 166 && arrowsIn && ++GameEngine.elapsedTicks >= 35)
            {
                GameEngine.elapsedTicks = 0;
            }
        }

        if (drawPanels)
        {
            // The team swatch is always drawn. When the left bar is shown, the bar is painted
            // first and the swatch lands on its left end.
            if (!isLeftPanelShown())
            {
                drawTeamIcon(g, GameState.getInstance().targets[GameEngine.currentPlayer]);
            }
            else
            {
                // Anchor 24 is TOP|RIGHT, so the left bar's x is its right edge.
                drawUnitBar(g, ScreenInfo.getX(leftPanel), 0, GameMain.halfWidth - 4, 24, false);
                drawTeamIcon(g, GameState.getInstance().targets[GameEngine.currentPlayer]);

                if (GameFlow.state == 168)
                {
                    int markerX = ScreenInfo.getX(leftPanel) - 10;
                    GameEngine.aiScreen.paint(g, markerX, 13);
                }
            }

            if (isRightPanelShown())
            {
                // Anchor 20 is TOP|LEFT, so the right bar starts at its panel's x.
                drawUnitBar(g, ScreenInfo.getX(rightPanel), 0, GameMain.halfWidth - 4, 20, true);
            }

            // Once the left bar stops, an 8x14 barSprite region fills the 8-pixel gap between the
            // bars at halfWidth-4: x 8 for modes 3 and 5, x 0 for modes 4, 6 and 7.
            boolean attackMode = panelMode == 3 || panelMode == 5;

            boolean moveMode = panelMode == 4 || panelMode == 6 || panelMode == 7;

            if (attackMode && ScreenInfo.isFinished(leftPanel))
            {
                barSprite.drawSubRegion(g, 8, 0, 8, 14, GameMain.halfWidth - 4, 0, 20);
            }
            else if (moveMode && ScreenInfo.isFinished(leftPanel))
            {
                barSprite.drawSubRegion(g, 0, 0, 8, 14, GameMain.halfWidth - 4, 0, 20);
            }
        }

        // State 168 shows the limit or the score depending on hasAnyUnlock.
        boolean showPosition = GameFlow.state == 119 || GameFlow.state == 118 || GameFlow.state == 143 || GameFlow.state == 142 || GameFlow.state == 168 && !GameEngine.hasAnyUnlock();

        boolean showScore = GameFlow.state == 148 || GameFlow.state == 151 || GameFlow.state == 147 || GameFlow.state == 150 || GameFlow.state == 172 || GameFlow.state == 173 || GameFlow.state == 168 && GameEngine.hasAnyUnlock();

        String counterText = "";

        if (showPosition)
        {
            counterText = new StringBuffer().append("").append(GameState.getInstance().limit).toString();
        }
        else if (showScore)
        {
            counterText = new StringBuffer().append("").append(GameState.getInstance().scores[GameState.getInstance().stance]).toString();
        }

        if (showScore || showPosition)
        {
            // Example: a counter 12 pixels wide and a "+" 6 wide give 21. markerX is
            // screenWidth-10, taken from this base width before 8 or 12 more pixels are added for
            // the icon.
            int barWidth = 1 + GameFlow.canvas.measureString(counterText) + GameFlow.canvas.measureString("+") + 2;

            int markerX = GameMain.screenWidth - (barWidth >> 1);

            if (showPosition)
            {
                barWidth += 8;
            }
            else if (showScore)
            {
                barWidth += 12;
            }

            Cache.drawTopBar(g, HudDrawer.panelIcon, GameMain.screenWidth - barWidth, barWidth);

            // The counter is right-aligned at screenWidth-1 (anchor 10 is RIGHT|VCENTER), the "+"
            // sits just left of it, and the icon goes 6 or 12 pixels further left.
            int textX = GameMain.screenWidth - 1;

            GameFlow.canvas.drawStringAligned(g, counterText, textX, 5, 10);

            textX -= GameFlow.canvas.measureString(counterText);

            GameFlow.canvas.drawStringAligned(g, "+", textX, 5, 10);

            textX = textX - GameFlow.canvas.measureString("+") - 2;

            if (showPosition)
            {
                HudDrawer.drawFooter(g, textX - 6);
            }
            else if (showScore)
            {
                HudDrawer.drawStrip(g, GameState.getInstance().stance, textX - 12);
            }

            if (GameFlow.state == 168)
            {
                GameEngine.aiScreen.paint(g, markerX, 13);
            }
        }

        if (hintMode != -1 && hintMode != 0)
        {
            int height = 0;

            if (hintMode == 2)
            {
                height = 15;
            }
            else if (hintMode == 5)
            {
                height = 64;
            }
            else if (hintMode == 1)
            {
                height = hintHeight;
            }
            else
            {
                // Text-box modes draw their box and return, so they never paint the soft keys.
                if (hintMode == 3)
                {
                    if (hintText != null)
                    {
                        drawTextBox(g, hintTitle, hintText, !GameState.getInstance().dirty, false, false);
                    }

                    return;
                }

                if (hintMode == 4)
                {
                    if (hintText != null)
                    {
                        drawTextBox(g, hintTitle, hintText, !GameState.getInstance().dirty, false, false);
                    }

                    return;
                }

                if (hintMode == 7)
                {
                    if (hintText != null)
                    {
                        drawTextBox(g, hintTitle, hintText, !GameState.getInstance().dirty, false, false);
                    }

                    return;
                }

                if (hintMode == 6)
                {
                    if (hintText != null)
                    {
                        int state = GameFlow.state;
                        boolean fullWidth = state == 174 || state == 175 || state == 176 || state == 178 || state == 179 || state == 182 || state == 185 || state == 190;

                        int turn = GameEngine.defaultState;
                        boolean turnMatches = turn == 174 || turn == 175 || turn == 176 || turn == 178 || turn == 179 || turn == 182 || turn == 185 || turn == 190;

                        // 117 is not in the list, so fullWidth is false whenever the state is 117.
                        // The box is therefore skipped exactly when the state is 117 and
                        // defaultState is one of the listed states.
                        if (GameFlow.state != 117 || !turnMatches || fullWidth)
                        {
                            drawTextBox(g, hintTitle, hintText, !GameState.getInstance().dirty, true, fullWidth);
                        }
                    }

                    return;
                }
            }

            // Stored so that mode 1 keeps painting the previous panel height while it slides out.
            hintHeight = height;

            // Mode 5 skips the hint panel and paints only the soft keys.
            if (hintMode != 5)
            {
                int startX = ScreenInfo.getX(hintPanel);
                int startY = ScreenInfo.getY(hintPanel);
                int width = GameMain.screenWidth;

                drawPanel(g, startX, startY, width, height);

                if (hintMode == 2 && hintText != null)
                {
                    int textWidth;
                    // Two copies spaced by eight spaces make a seamless loop. The second copy is
                    // drawn once the first one's tail has moved left of the right edge. Anchor 6
                    // is LEFT|VCENTER.
                    if ((textWidth = GameFlow.canvas.measureString(hintText)) > GameMain.screenWidth)
                    {
                        GameFlow.canvas.drawStringAligned(g, hintText, startX - scrollOffset, startY + (height >> 1), 6);

                        if (textWidth - scrollOffset < width)
                        {
                            GameFlow.canvas.drawStringAligned(g, hintText, startX - scrollOffset + textWidth + GameFlow.canvas.measureString("        "), startY + (height >> 1), 6);
                        }
                    }
                    else
                    {
                        // Text that fits is centred (anchor 3 is HCENTER|VCENTER).
                        GameFlow.canvas.drawStringAligned(g, hintText, GameMain.halfWidth, startY + (height >> 1), 3);
                    }
                }

                // The ticker returns here, while mode 1 falls through so the soft keys slide out
                // along with the panel.
                if (hintMode != 1)
                {
                    return;
                }
            }

            // leftSoftkey's x is the left panel's right edge, so halfWidth is subtracted to get
            // the x where it is drawn.
            drawSoftkeys(g, ScreenInfo.getX(leftSoftkey) - GameMain.halfWidth, ScreenInfo.getY(leftSoftkey), ScreenInfo.getX(rightSoftkey), ScreenInfo.getY(rightSoftkey), GameMain.halfWidth);
            return;
        }
    }

    public static int getCenterX()
    {
        return GameMain.screenWidth >> 1;
    }

    public static int getContentHeight()
    {
        // Height between the 14-row top band and the 15-row bottom band: 291 for a screen 320
        // pixels tall.
        return GameMain.screenHeight - 14 - 15;
    }

    public static int getContentCenterY()
    {
        // Half the content height, measured from the top of the content area rather than the
        // screen.
        return getContentHeight() >> 1;
    }

    /**
     * Draws one 14-row unit bar holding a name area of width-29 pixels and a 21-pixel black count
     * box. The left bar has an 8-pixel lead-in, the name and then the count; the right bar has the
     * count first and then the name. Anchor bits follow the Graphics constants.
     */
    private static void drawUnitBar(Graphics g, int startX, int startY, int width, int anchor, boolean right)
    {
        if ((anchor & 4) == 0)
        {
            if ((anchor & 1) != 0)
            {
                startX -= width >> 1;
            }
            else if ((anchor & 8) != 0)
            {
                startX -= width;
            }
        }

        if ((anchor & 0x10) == 0)
        {
            // The vertical bits set startY to a fixed -7 or -14 rather than shifting it. Both
            // paint calls pass TOP, so the given y is kept.
            if ((anchor & 2) != 0)
            {
                startY = -7;
            }
            else if ((anchor & 0x20) != 0)
            {
                startY = -14;
            }
        }

        // Example: with halfWidth 120 the width is 116, so the name area is 87.
        int middleWidth = width - 21 - 8;

        // On the left bar, the offset moves the start right and narrows the name area by the same
        // amount, so the right end stays in place.
        if (GameMain.nokiaGOffset != 0 && !right)
        {
            startX += GameMain.nokiaGOffset;
            middleWidth -= GameMain.nokiaGOffset;
        }

        if (right)
        {
            int barX = startX;

            g.setColor(0);
            g.fillRect(barX, startY, 21, 14);
            barX += 21;

            g.setColor(0x3B3C3A);
            g.fillRect(barX, startY, middleWidth, 14);

            g.setColor(0x5A5B29);
            g.drawLine(barX - 1, startY, barX - 1, startY + 14 - 1);
        }
        else
        {
            int barX = startX + 8;

            g.setColor(0x3B3C3A);
            g.fillRect(barX, startY, middleWidth, 14);

            int countX = barX + middleWidth;

            g.setColor(0);
            g.fillRect(countX, startY, 21, 14);

            g.setColor(0x5A5B29);
            g.drawLine(countX, startY, countX, startY + 14 - 1);
        }

        // Three full-width rows frame the bar: a highlight on top, shade on the second-last row
        // and black on the last.
        int topY = startY;
        int shadowY = startY + 14 - 2;
        int bottomY = startY + 14 - 1;
        int leftX = startX;
        int rightX = startX + middleWidth + 21 + 8 - 1;

        g.setColor(0xCDC795);
        g.drawLine(leftX, topY, rightX, topY);

        g.setColor(0x5A5B29);
        g.drawLine(leftX, shadowY, rightX, shadowY);

        g.setColor(0);
        g.drawLine(leftX, bottomY, rightX, bottomY);

        // 2 pixels of margin inside the name area.
        int textWidth = middleWidth - 4;

        String name = "";

        if (right)
        {
            if (Tables.isValidTile(rightUnit))
            {
                name = rightLabel;
            }

            // A changed name restarts scrolling from its first character.
            if (!rightName.equals(name))
            {
                rightName = name;
                rightScrollTicks = 0;
                rightScrollIndex = 0;
                rightVisibleName = rightName;
            }
        }
        else
        {
            if (Tables.isValidTile(leftUnit))
            {
                name = Strings.loadString(Tables.tileIds[leftUnit]);
            }

            if (!leftName.equals(name))
            {
                leftName = name;
                leftScrollTicks = 0;
                leftScrollIndex = 0;
                leftVisibleName = leftName;
            }
        }

        int nameWidth = GameFlow.canvas.measureString(name) - 1;

        // names wider than the bar scroll one character at a time
        if (right)
        {
            int textX = startX + 21 + 2;

            rightScrollTicks++;

            // A long name stays at index 0 for 16 frames, then drops one leading character every 6
            // frames. Once the index passes the length it returns to 0 and pauses again. The
            // substring is taken before the index advances, so the display lags one frame.
            if (nameWidth > textWidth)
            {
                rightVisibleName = rightName.substring(rightScrollIndex, rightName.length());

                if (rightScrollIndex == 0)
                {
                    if (rightScrollTicks > 15)
                    {
                        rightScrollTicks = 0;
                        rightScrollIndex++;
                    }
                }
                else if (rightScrollTicks > 5)
                {
                    rightScrollTicks = 0;

                    if (++rightScrollIndex > rightName.length())
                    {
                        rightScrollIndex = 0;
                    }
                }
            }
            else
            {
                // A name that fits is centred: textX gains half the spare width.
                textX += textWidth - GameFlow.canvas.measureString(name) >> 1;
            }

            GameFlow.canvas.drawStringClipped(g, rightVisibleName, textX, startY + 7 - 1, textX, textWidth);
        }
        else
        {
            int textX = startX + 8 + 2;

            leftScrollTicks++;

            if (nameWidth > textWidth)
            {
                leftVisibleName = leftName.substring(leftScrollIndex, leftName.length());

                if (leftScrollIndex == 0)
                {
                    if (leftScrollTicks > 15)
                    {
                        leftScrollTicks = 0;
                        leftScrollIndex++;
                    }
                }
                else if (leftScrollTicks > 5)
                {
                    leftScrollTicks = 0;

                    if (++leftScrollIndex > leftName.length())
                    {
                        leftScrollIndex = 0;
                    }
                }
            }
            else
            {
                textX += textWidth - GameFlow.canvas.measureString(name) >> 1;
            }

            GameFlow.canvas.drawStringClipped(g, leftVisibleName, textX, startY + 7 - 1, textX, textWidth);
        }

        int count = 0;

        if (right)
        {
            if (Tables.isValidTile(rightUnit))
            {
                count = GameEngine.territories.units[rightUnit].health;
            }
        }
        else if (Tables.isValidTile(leftUnit))
        {
            count = GameEngine.territories.units[leftUnit].health;
        }

        // Clamped to three digits so the number fits the 21-pixel box; it is centred 10 pixels
        // into it.
        if (count > 999)
        {
            count = 999;
        }

        String countText = new StringBuffer().append("").append(count).toString();

        int countX = startX;

        if (!right)
        {
            countX += middleWidth + 8;
        }

        countX += 10;

        GameFlow.canvas.drawStringAligned(g, countText, countX, startY + 7 - 1, 3);

        // A 4-pixel end cap goes just outside the outer edge: left of the right bar and right of
        // the left bar.
        if (right)
        {
            barSprite.drawSubRegion(g, 20, 0, 4, 14, startX - 4, startY, 20);
        }
        else
        {
            barSprite.drawSubRegion(g, 16, 0, 4, 14, startX + 8 + middleWidth + 21, startY, 20);
        }

        if (right)
        {
            // The swatch colour comes from the team of GameEngine.targetIndex, while the name and
            // count come from rightUnit.
            int team = GameEngine.territories.units[GameEngine.targetIndex].typeIndex;

            // The swatch sits just after the right bar's name area.
            HudDrawer.drawColorSwatch(g, GameState.getInstance().targets[team], startX + 21 + middleWidth, startY);
        }
    }

    private static final void drawTeamIcon(Graphics g, int colorId)
    {
        // Top-left corner, shifted by the same offset as the left bar.
        HudDrawer.drawColorSwatch(g, colorId, 0 + GameMain.nokiaGOffset, 0);
    }

    /**
     * Returns the height drawTextBox uses and, as a side effect, rewraps hintText into
     * wrappedText. Text is wrapped to 116 pixels inside the 126-pixel box, or to screenWidth-6 at
     * full width.
     */
    public static int getHintBoxHeight(boolean paged, boolean fullWidth)
    {
        int lineCount = 0;

        if (hintText != null)
        {
            int wrapWidth;
            if (fullWidth)
            {
                wrapWidth = GameMain.screenWidth - 6;
            }
            else
            {
                wrapWidth = 116;
            }

            lineCount = (wrappedText = GameFlow.canvas.wrapText(hintText, wrapWidth))[1].length;
        }

        int maxLines = 5;
        if (fullWidth)
        {
            maxLines = 4;
        }

        int textHeight = lineCount * GameFlow.canvas.getLineHeight();

        // Paging caps the text at 5 lines, or 4 at full width, which matches visibleLines in
        // drawTextBox.
        if (paged)
        {
            textHeight = Math.min(textHeight, maxLines * GameFlow.canvas.getLineHeight());
        }

        int height;
        if (fullWidth)
        {
            // The title row plus the gaps and two divider rows make lineHeight+13 at full width
            // and lineHeight+15 boxed. Example: with a line height of 12, three boxed lines give
            // 12+36+15 = 63.
            height = 2 + GameFlow.canvas.getLineHeight() - 1 + 2 + 1 + 1 + 2 + textHeight + 4 + 2;
        }
        else
        {
            height = 4 + GameFlow.canvas.getLineHeight() - 1 + 2 + 1 + 1 + 2 + textHeight + 4 + 2;
        }

        return height;
    }

    private static void drawTextBox(Graphics g, String title, String text, boolean showPrompt, boolean paged, boolean fullWidth)
    {
        int wrapWidth;
        if (fullWidth)
        {
            wrapWidth = GameMain.screenWidth - 6;
        }
        else
        {
            wrapWidth = 116;
        }

        int lineCount = (wrappedText = GameFlow.canvas.wrapText(text, wrapWidth))[1].length;

        int maxLines = 5;
        if (fullWidth)
        {
            maxLines = 4;
        }

        int textHeight = lineCount * GameFlow.canvas.getLineHeight();

        if (paged)
        {
            // hasMorePages and nextPage step by this count.
            visibleLines = maxLines;
            Math.min(textHeight, visibleLines * GameFlow.canvas.getLineHeight());
        }

        int boxX;
        int boxY;
        int boxWidth;
        int boxHeight;

        // A full-width box sits at the top of the screen.
        if (fullWidth)
        {
            boxX = 0;
            boxY = 0;
            boxWidth = GameMain.screenWidth;
            boxHeight = getHintBoxHeight(paged, fullWidth);
        }
        else
        {
            // The 126-pixel box is centred horizontally: x 57 on a 240-pixel screen.
            boxX = GameMain.screenWidth - 126 >> 1;
            boxWidth = 126;
            boxHeight = getHintBoxHeight(paged, fullWidth);

            // With a prompt, the box sits 6 pixels above the type icon; without one, it is centred
            // vertically.
            if (showPrompt)
            {
                boxY = GameMain.screenHeight - HudDrawer.typeIcon.getHeight() - 6 - boxHeight;
            }
            else
            {
                boxY = GameMain.screenHeight - boxHeight >> 1;
            }
        }

        if (fullWidth)
        {
            g.setColor(0x242323);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            // A full-width box also fills a 14-row strip at the screen bottom behind the prompt
            // icon.
            g.fillRect(boxX, GameMain.screenHeight - 14, boxWidth, 14);
        }
        else
        {
            Cache.drawFrame(g, boxX, boxY, boxWidth, boxHeight);

            if (showPrompt)
            {
                HudDrawer.frameIcon.drawAt(g, boxX + (boxWidth >> 1) - 21, boxY + boxHeight - 2);
            }
        }

        // The title goes 3 rows below the box top; anchor 17 is TOP|HCENTER.
        int lineY = boxY + 2 + 2 - 1;

        GameFlow.canvas.drawStringAligned(g, title, boxX + (boxWidth >> 1) + 1, lineY, 17);

        // These offsets repeat getHintBoxHeight's terms: 2 gap rows, 2 divider rows, 2 more gap
        // rows.
        lineY += GameFlow.canvas.getLineHeight();
        lineY += 2;

        int inset = fullWidth ? 0 : 2;

        g.setColor(0xCDC795);
        g.drawLine(boxX + inset, lineY, boxX + boxWidth - inset - 1, lineY);

        lineY++;

        g.setColor(0);
        g.drawLine(boxX + inset, lineY, boxX + boxWidth - inset - 1, lineY);

        lineY++;

        lineY += 2;

        int line = 0;

        int endLine = wrappedText[1].length;

        if (paged)
        {
            line = Math.min(firstVisibleLine, wrappedText[1].length);
            endLine = Math.min(firstVisibleLine + visibleLines, wrappedText[1].length);
        }

        for (; line < endLine; line++)
        {
            // Each line is passed the box rectangle as its clip.
            GameFlow.canvas.drawCharSpan(g, wrappedText[0], wrappedText[1][line], wrappedText[2][line], boxX + (boxWidth >> 1) + 1, lineY, boxX, boxY, boxWidth, boxHeight, 17);

            lineY += GameFlow.canvas.getLineHeight();
        }

        if (showPrompt)
        {
            // The prompt icon is bottom-anchored at the screen edge: anchor 36 is BOTTOM|RIGHT and
            // 33 is BOTTOM|HCENTER.
            if (fullWidth)
            {
                HudDrawer.drawTypeIcon(g, boxX + boxWidth - 34, GameMain.screenHeight, 36);
                return;
            }

            HudDrawer.drawTypeIcon(g, boxX + (boxWidth >> 1) + 1, GameMain.screenHeight, 33);
        }
    }

    private static final void drawSoftkeys(Graphics g, int leftX, int leftY, int rightX, int rightY, int width)
    {
        // The left panel is drawn while any part of it is on screen; the right one is drawn while
        // its left edge is left of screenWidth. Each gets a black line on its inner edge and a
        // label at the top.
        if (leftX > -GameMain.halfWidth)
        {
            drawPanel(g, leftX, leftY, width, 64);

            g.setColor(0);
            g.drawLine(leftX + width - 1, leftY, leftX + width - 1, leftY + 64 - 1);

            String label = Strings.loadString(570360270);
            GameFlow.canvas.drawStringAligned(g, label, leftX + (width >> 1), leftY + 1 + 2, 17);
        }

        if (rightX < GameMain.screenWidth)
        {
            drawPanel(g, rightX, rightY, width, 64);

            g.setColor(0);
            g.drawLine(rightX, rightY, rightX, rightY + 64 - 1);

            String label = Strings.loadString(570360209);
            GameFlow.canvas.drawStringAligned(g, label, rightX + (width >> 1), rightY + 1 + 2, 17);
        }
    }

    /**
     * Leaves a black top row, highlight rows at startY+1 and at the bottom, and a dark interior.
     * Example: with height 15, the highlight covers y+1 to y+14 and the dark fill y+2 to y+13.
     */
    private static final void drawPanel(Graphics g, int startX, int startY, int width, int height)
    {
        g.setColor(0);
        g.drawLine(startX, startY, startX + width - 1, startY);

        g.setColor(0xCDC795);
        g.fillRect(startX, startY + 1, width, height - 1);

        g.setColor(0x3B3C3A);
        g.fillRect(startX, startY + 2, width, height - 3);
    }

    public static final int getPressedArrow()
    {
        // Returns the lowest arrow index whose key is held or was pressed, or -1 when there is
        // none.
        for (int i = 0; i < 4; i++)
        {
            if (handleArrow(1, i, null))
            {
                return i;
            }
        }

        return -1;
    }

    // action 0 draws the arrow, action 1 checks whether its key is pressed
    private static boolean handleArrow(int action, int arrow, Graphics g)
    {
        int arrowX = 0;
        int arrowY = 0;
        int key = 0;
        boolean pressed = false;

        // The vertical arrows 1 and 2 are dropped entirely while hidden, whereas 0 and 3 slide by
        // arrowInset instead.
        if (!arrowsVisible && (arrow == 1 || arrow == 2))
        {
            return false;
        }

        int centerY = 14 + (GameMain.screenHeight - 15 - 14) >> 1;

        if (arrow == 1)
        {
            // Arrow 1 sits at the top centre of the view only while the camera can move up.
            // Otherwise it is parked at -10,-10 with key 0.
            if (GameEngine.cameraY > 0)
            {
                arrowX = 0 + (GameMain.screenWidth >> 1) - (iconRects[1][2] >> 1);
                arrowY = viewRect[1] + 5;
                key = 256;
            }
            else
            {
                arrowX = -10;
                arrowY = -10;
            }
        }
        else if (arrow == 2)
        {
            // Arrow 2 shows while the camera is above its lowest position, the map height minus
            // the screen height.
            if (GameEngine.cameraY < GameEngine.mapView.getHeight() - GameMain.screenHeight)
            {
                arrowX = 0 + (GameMain.screenWidth >> 1) - (iconRects[2][2] >> 1);
                arrowY = viewRect[1] + viewRect[3] - 5 - iconRects[2][3];
                key = 128;
            }
            else
            {
                arrowX = -10;
                arrowY = -10;
            }
        }
        else if (arrow == 0)
        {
            // At inset 12 the 7-pixel icon starts at -7, fully off the left edge.
            arrowX = 5 - arrowInset;
            arrowY = centerY - (iconRects[0][3] >> 1);
            key = 64;
        }
        else if (arrow == 3)
        {
            // At inset 12 the icon starts at screenWidth, fully off the right edge.
            arrowX = 0 + GameMain.screenWidth - 5 - iconRects[3][2] + arrowInset;
            arrowY = centerY - (iconRects[3][3] >> 1);
            key = 32;
        }

        if (action == 0)
        {
            // In state 138 the arrows are not drawn, but presses are still reported.
            if (GameFlow.state != 138)
            {
                Cache.drawIconButton(g, arrow, arrowX, arrowY, 20, true, 0, 0);
            }
        }
        else if (action == 1 && key != 33554432 && (Input.isHeld(key) || Input.wasPressed(key)))
        {
            pressed = true;
        }

        return pressed;
    }

    public static final void highlight(int index)
    {
        // -1 and -2 are getPressedButton's no-button results, so its result can be passed straight
        // in.
        if (index != -1 && index != -2)
        {
            highlights[index] = 3;
        }
    }

    public static final int getPressedButton()
    {
        // Returns the mapped button index when the first hit slot's state is 2, -1 when it is hit
        // with any other non-zero state, and -2 when nothing is hit. Slots 1, 4 and 5 have no key
        // test.
        for (int i = 0; i < 6; i++)
        {
            int slot = i;
            boolean hit = false;

            // While swapped, the order is {0,2,1,3,5,4,6}. The mode A key then reads slot 3,
            // giving button 3, just as slot 0 does with the first order; the mode B key reaches
            // button 0 either way.
            if (Input.swapped)
            {
                buttonOrder[0] = 0;
                buttonOrder[3] = 3;
                buttonOrder[4] = 5;
                buttonOrder[5] = 4;
            }

            if (buttonStates[buttonOrder[slot]] != 0)
            {
                if (Input.isModeA() && Input.wasPressed(0x400000) && (!Input.swapped ? slot == 0 : slot == 3))
                {
                    hit = true;
                }
                else if (Input.wasPressed(0x200) && slot == 2 || Input.isModeB() && Input.wasPressed(0x200000) && (!Input.swapped ? slot == 3 : slot == 0))
                {
                    hit = true;
                }
            }

            if (hit)
            {
                if (buttonStates[buttonOrder[i]] == 2)
                {
                    return buttonOrder[i];
                }

                return -1;
            }
        }

        return -2;
    }

    public static void setDefaultButtons(int second, int third, boolean showArrows)
    {
        // Buttons 0 and 3 are cleared and 4 to 6 activated; setButtons does the reverse.
        buttonStates[0] = 0;
        buttonStates[1] = second;
        buttonStates[2] = third;
        buttonStates[3] = 0;
        buttonStates[4] = 2;
        buttonStates[5] = 2;
        buttonStates[6] = 2;

        arrowsVisible = showArrows;
    }

    public static void setButtons(int first, int second, int third, int fourth, boolean showArrows)
    {
        if (disabled)
        {
            return;
        }

        buttonStates[0] = first;
        buttonStates[1] = second;
        buttonStates[2] = third;
        buttonStates[3] = fourth;

        buttonStates[4] = 0;
        buttonStates[5] = 0;
        buttonStates[6] = 0;

        arrowsVisible = showArrows;
    }

    public static void setPanelMode(int mode, int hint)
    {
        if (disabled)
        {
            return;
        }

        // Bar targets: the left bar shows with its right edge at halfWidth-4 and hides at 0; the
        // right bar shows at halfWidth+4 and hides at screenWidth.
        switch (mode)
        {
            case 1:
                // Mode 1 hides both bars.
                ScreenInfo.initMotion(leftPanel, 0, 0);
                slideRightOut();
                panelMode = 1;
                break;

            case 2:
                slideRightOut();
                ScreenInfo.initMotion(leftPanel, GameMain.halfWidth - 4, 0);
                leftUnit = GameEngine.sourceIndex;
                panelMode = 2;
                break;

            case 3:
                slideRightOut();
                slideLeftIn();
                leftUnit = GameEngine.sourceIndex;
                panelMode = 3;
                break;

            case 4:
                slideRightOut();
                slideLeftInForAction();
                leftUnit = GameEngine.sourceIndex;
                panelMode = 4;
                break;

            case 5:
                slideLeftIn();
                // Modes 5 and 6 bring both bars in, leaving the 8-pixel gap between them.
                ScreenInfo.initMotion(rightPanel, GameMain.halfWidth + 4, 0);
                leftUnit = GameEngine.sourceIndex;
                rightUnit = GameEngine.targetIndex;
                panelMode = 5;
                break;

            case 6:
                slideLeftInForAction();
                slideRightIn();
                leftUnit = GameEngine.sourceIndex;
                rightUnit = GameEngine.targetIndex;
                panelMode = 6;
                break;

            case 7:
                // Slides out only when entering mode 7; update then finishes the cycle.
                if (panelMode != 7)
                {
                    slideRightOut();
                }

                leftUnit = GameEngine.sourceIndex;
                rightUnit = GameEngine.targetIndex;
                panelMode = 7;
                break;

            default:
                break;
        }

        // A hint of -1 leaves the hint area alone; 0 drops staged text and hides it.
        if (hint != -1)
        {
            if (hint == 0)
            {
                pendingHintText = null;
            }

            // a different hint first hides the current one
            if (hintMode != hint)
            {
                // The current content slides away and the new mode is queued; update adopts it
                // once hintPanel stops moving.
                applyHintMode(0);
                hintMode = 1;
                pendingHintMode = hint;

                return;
            }

            // For the same mode, the text is swapped at once with no slide.
            if (hintText == null || pendingHintText == null || !hintText.equals(pendingHintText))
            {
                scrollOffset = 2;
            }

            hintText = pendingHintText;
            pendingHintText = null;
            pendingHintMode = -1;
        }
    }

    public static boolean isHintSettled()
    {
        // In modes 1 and 5 this waits for both soft-key panels to stop. Otherwise it is false only
        // while mode 5 is queued.
        boolean settled = true;
        if (hintMode != 5 && hintMode != 1)
        {
            if (pendingHintMode == 5)
            {
                settled = false;
            }
        }
        else
        {
            settled = ScreenInfo.isFinished(leftSoftkey) && ScreenInfo.isFinished(rightSoftkey);
        }

        return settled;
    }

    private static final boolean isLeftPanelShown()
    {
        // True once the bar's right edge is past the left screen edge and a unit is assigned.
        if (ScreenInfo.getX(leftPanel) > 0 && leftUnit != -1)
        {
            return true;
        }

        return false;
    }

    private static final boolean isRightPanelShown()
    {
        if (ScreenInfo.getX(rightPanel) < GameMain.screenWidth && rightUnit != -1)
        {
            return true;
        }

        return false;
    }

    private static final void slideLeftIn()
    {
        ScreenInfo.initMotion(leftPanel, GameMain.halfWidth - 4, 0);
    }

    private static final void slideLeftInForAction()
    {
        ScreenInfo.initMotion(leftPanel, GameMain.halfWidth - 4, 0);
    }

    private static final void slideRightIn()
    {
        ScreenInfo.initMotion(rightPanel, GameMain.halfWidth + 4, 0);
    }

    private static final void slideRightOut()
    {
        ScreenInfo.initMotion(rightPanel, GameMain.screenWidth, 0);
    }

    public static final boolean arePanelsSettled()
    {
        // Stays false for panelMode -1 or any mode without a case.
        boolean settled = false;
        switch (panelMode)
        {
            case 1:
                settled = !isLeftPanelShown() && !isRightPanelShown();
                break;

            case 2:
                settled = isLeftPanelShown() && ScreenInfo.isFinished(leftPanel);
                break;

            case 3:
                settled = isLeftPanelShown() && ScreenInfo.isFinished(leftPanel);
                break;

            case 4:
                settled = isLeftPanelShown() && ScreenInfo.isFinished(leftPanel);
                break;

            case 5:
                settled = isLeftPanelShown() && ScreenInfo.isFinished(leftPanel) && isRightPanelShown() && ScreenInfo.isFinished(rightPanel);
                break;

            case 6:
            case 7:
                settled = isLeftPanelShown() && ScreenInfo.isFinished(leftPanel) && isRightPanelShown() && ScreenInfo.isFinished(rightPanel);
                break;

            default:
                break;
        }

        return settled;
    }

    private static final void applyHintMode(int mode)
    {
        // Modes 0, 2 and 5 start motions, modes 3, 4, 6 and 7 only choose a title, and any other
        // mode does nothing.
        switch (mode)
        {
            case 0:
                // Sends the hint panel below the screen and each soft-key panel off its own edge,
                // at 64 rows above the bottom.
                ScreenInfo.initMotion(hintPanel, 0, GameMain.screenHeight);
                ScreenInfo.initMotion(leftSoftkey, 0, GameMain.screenHeight - 64);
                ScreenInfo.initMotion(rightSoftkey, GameMain.screenWidth, GameMain.screenHeight - 64);
                return;

            case 2:
                ScreenInfo.initMotion(hintPanel, 0, GameMain.screenHeight - 15);
                return;

            case 3:
                hintTitle = Strings.loadString(570360242);
                return;

            case 4:
                hintTitle = Strings.loadString(570360373);
                return;

            case 5:
                // Both panels target halfWidth, so the left panel's right edge and the right
                // panel's left edge meet at the centre.
                ScreenInfo.initMotion(leftSoftkey, GameMain.halfWidth, GameMain.screenHeight - 64);
                ScreenInfo.initMotion(rightSoftkey, GameMain.halfWidth, GameMain.screenHeight - 64);
                return;

            case 6:
                hintTitle = Strings.loadString(570360202);
                break;

            case 7:
                hintTitle = Strings.loadString(570360373);
                return;

            default:
                break;
        }
    }

    public static boolean hasMorePages()
    {
        // True while the lines after the current page still hold unshown text.
        if (wrappedText != null && firstVisibleLine + visibleLines < wrappedText[1].length)
        {
            return true;
        }

        return false;
    }

    public static void nextPage()
    {
        if (wrappedText != null)
        {
            // Not clamped; callers test hasMorePages first.
            firstVisibleLine += visibleLines;
        }
    }

    public static boolean isHintAnimating()
    {
        if (!ScreenInfo.isFinished(hintPanel))
        {
            return true;
        }

        return false;
    }

    public static void clearHint()
    {
        pendingHintText = null;

        if (hintMode != 0)
        {
            // Leaves hintMode at 1 with 0 queued. update never adopts 0, so the panel and soft
            // keys keep being painted where they slid to.
            applyHintMode(0);
            hintMode = 1;
            pendingHintMode = 0;

            return;
        }

        // pendingHintText is already null here, so this branch always resets scrollOffset and
        // clears hintText.
        if (hintText == null || pendingHintText == null || !hintText.equals(pendingHintText))
        {
            scrollOffset = 2;
        }

        hintText = pendingHintText;
        pendingHintText = null;
        pendingHintMode = -1;
    }

    public static void resetHighlights()
    {
        int length = highlights.length;
        for (int i = 0; i < length; i++)
        {
            highlights[i] = 0;
        }
    }
}
