/*
 * Holds the game's global screen, turn and map-view state in static fields, and drives both the
 * turn flow and per-frame drawing. The turn helpers read the GameState singleton and currentPlayer
 * and return a numeric state code for the caller to apply; nextActivePlayer also moves
 * currentPlayer on to the next living player. Drawing enters at drawCurrentScreen, which picks by
 * screenId and hands off to drawScreen and drawState. drawState paints the objective screen, a
 * transition, or the wrapped map layers, then the picture screens, HUD, option slot and overlays
 * in a fixed back-to-front order. Geometry helpers test points against boxes, and linear searches
 * over territories.units return the first match, or -1 or null. territories, mapView, the fonts
 * and GameState must all be set up before these methods run, because every method dereferences
 * them without checking.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine implements Saveable {
	public static boolean active;
	public static int queuedState;
	public static int alertTextId;
	public static int DAYS_OF_WEEK;
	public static int currentPlayer3;
	public static int alternateState;
	public static Sprite2 background;
	/**
	 * Counter from 0 to 1 used with blinkOn by drawState on screen 145 to flip blinkOn every two
	 * frames.
	 */
	public static int blinkTick;
	public static boolean isAnimating;
	public static boolean exitPending;
	public static boolean paused;
	/**
	 * Player index chosen by resolveTargetState: either the current player or the first other
	 * living human player.
	 */
	public static int selectedSlot;
	public static boolean actionBusy;
	public static int actionIndex;
	public static boolean blinkOn;
	public static int currentLevel;
	public static Sprite activeSprite;
	public static boolean animating;
	public static Sprite2 aiScreen;
	/** Pairs of x/y offsets for the labels drawn over the AI screen. */
	public static int[] cellValues;
	public static int objectiveIndex;
	public static boolean isTouchActive;
	/** Map renderer. */
	public static Config mapView;
	public static UnitGroup territories;
	public static int sourceIndex;
	/** Index of the unit last picked when cycling through the current player's units. */
	public static int cycleIndex;
	public static int targetIndex;
	static boolean drawHud = true;
	/**
	 * Map scroll position; it is passed as the x argument to every layer draw and drives the
	 * horizontal wrap checks, while columns is passed as the y argument.
	 */
	public static int cursorDx;
	public static int columns;
	/**
	 * Per-player saved map position; nextTurnState writes entries indexed by currentPlayer, so
	 * both arrays need one slot per player.
	 */
	public static int[] cardValues;
	public static int[] cardSuits;
	/** Non-zero while the transition is drawn instead of the map. */
	private static int fadeStartTime;
	/**
	 * Index into GameState targets; nextActivePlayer advances it modulo targets.length.
	 */
	public static int currentPlayer;
	public static int elapsedTicks;
	public static Sprite activeScreen;
	public static final int continentCount2 = Config.continents.length;
	public static final int continentCount = Config.continents.length;
	public static War war;
	public static int threadIndex = 0;
	public static Thread[] workerThreads = new Thread[4];
	public static int advancePlayer;
	public static Object[] objectPool;
	public static boolean canFire = true;
	public static boolean canMove = true;
	/**
	 * MIDlet display handle.
	 */
	public static Display display;

	public static int screenHeight;
	/**
	 * Screen width in pixels.
	 */
	public static int screenWidth;
	public static int originY;
	public static int originX;
	public static boolean cheatsEnabled;
	public static boolean debugGrid;
	/**
	 * Current state code; the drawing and turn methods branch on it, and it starts at 2.
	 */
	public static int screenId = 2;
	public static TextRenderer textRenderer;
	public static TextRenderer largeFont;
	public static TextRenderer fontD;
	/**
	 * While bonusCount is above zero, drawState shifts the map by bonusStep and bonusTotal2 and
	 * then shifts it back.
	 */
	public static int bonusCount;
	public static int bonusStep;
	public static int bonusTotal2;

	/**
	 * Cycles through the current player's units: each call resumes just after the last pick, and
	 * the search wraps so all units are tried once.
	 */
	private static void selectNextControllableUnit()
	{
		int unitCount = territories.units.length;
		// Example: with 10 units and cycleIndex 8, the search order is 9, 0, 1, up to 8. With no
		// units the loop body never runs, so the modulo never divides by zero.
		int searchIndex = (cycleIndex == -1) ? 0 : (cycleIndex + 1);
		for (int i = 0; i < unitCount; i++)
		{
			int index = (searchIndex + i) % unitCount;
			// A unit is skipped if it belongs to another player, if isUnitAt reports something at
			// its origin with argument 15, or if its state is neither 1 nor 3. If every unit is
			// skipped, cycleIndex and the view stay unchanged.
			if (territories.units[index].typeIndex != currentPlayer
					|| isUnitAt(territories.units[index].originX,
							territories.units[index].originY, 15)
					|| (territories.units[index].state != 1
							&& territories.units[index].state != 3)) continue;
			cycleIndex = index;
			// The picked unit's origin goes through onTouchPressed, so the effect is the same as a
			// touch on that unit.
			onTouchPressed(territories.units[cycleIndex].originX,
					territories.units[cycleIndex].originY);
			return;
		}
	}

	/**
	 * Chooses the next state code from GameState: 154 when the state is not dirty and the cursor
	 * is 0, and 161 when cleared with a delay other than -1. Otherwise it uses 153 or 154, with
	 * 107 (cleared) or 129 (not cleared) as the fallback for a computer player that finds no
	 * opponent. It also clears activeScreen.
	 */
	private static int resolveTargetState(int current)
	{
		int jumper = GameState.getInstance().delay;
		activeScreen = null;
	
	
		boolean handled = false;
		if (!GameState.getInstance().dirty
				&& GameState.getInstance().cursor == 0) {
			current = 154;
			handled = true;
		}
		if (!handled) {
			if (isSelectedCleared()) {
				if (jumper != -1) {
					current = 161;
				}
				else {
					if (!Rules.isHumanPlayer(currentPlayer)) {
						// A computer player takes the first other living human as selectedSlot. If
						// no such player exists, current keeps its passed-in value until the
						// checks below.
						for (int ii = 0; ii < GameState.getInstance().targets.length; ++ii) {
							if (!ArmyCalculator.isPlayerAlive(ii)
									|| !Rules.isHumanPlayer(ii)
									|| ii == currentPlayer) continue;
							selectedSlot = ii;
							if (GameState.getInstance().dirty) {
								current = 153;
								break;
							}
							current = 154;
							break;
						}
						// This check runs even after an opponent was found, so a dirty state with
						// no unclaimed item always ends in 153.
						if (GameState.getInstance().dirty && !hasUnclaimedItem())
						{
							current = 153;
						}
						// If the caller passed 153 or 154 and no opponent was found, that value is
						// kept instead of the fallback.
						if (current != 154 && current != 153) {
							current = 107;
						}
					}
					else {
						selectedSlot = currentPlayer;
						current = 153;
					}
				}
			}
			else {
				if (!Rules.isHumanPlayer(currentPlayer)) {
					for (int ii = 0; ii < GameState.getInstance().targets.length; ++ii) {
						if (ii == currentPlayer
								|| !ArmyCalculator.isPlayerAlive(ii)
								|| !Rules.isHumanPlayer(ii)) continue;
						selectedSlot = ii;
						// Only the not-cleared path checks the opponent's weight; a weight of 0
						// forces 153 whatever the dirty flag says.
						if (GameState.getInstance().weights[ii] == 0) {
							current = 153;
							break;
						}
						if (GameState.getInstance().dirty) {
							current = 153;
							break;
						}
						current = 154;
						break;
					}
					if (GameState.getInstance().dirty && !hasUnclaimedItem())
					{
						current = 153;
					}
					if (current != 154 && current != 153) {
						current = 129;
					}
				}
				else {
					selectedSlot = currentPlayer;
					if (GameState.getInstance().dirty) {
						current = 153;
					}
					else {
						current = 154;
					}
				}
			}
		}
		return current;
	}

	/**
	 * Maps the current screenId to the following state. Cases not listed return nextState
	 * unchanged, so the caller stays where it is.
	 */
	private static final int advanceScreen(int nextState)
	{
		if (isSelectedCleared())
		{
			switch (screenId)
			{
				case 104:
				case 197:
				{
					// Screens 104 and 197 only set elapsedTicks to 30000 and keep the passed
					// state.
					elapsedTicks = 30000;
					break;
				}
				case 107:
				case 108:
				{
					// Queues 120 to follow the intermediate state 102, together with the text id
					// to show there.
					alertTextId = 570360324;
					queuedState = 120;
					nextState = 102;
					break;
				}
				case 120:
				case 121:
				case 122:
				case 123:
				case 124:
				{
					nextState = nextTurnState();
					break;
				}
				case 196:
				{
					// While the option menu is open, the passed state is kept, so the player
					// change waits until the menu closes.
					if (!OptionMenu.isActive())
					{
						nextState = nextActivePlayer();
					}
					break;
				}
				case 199:
				case 200:
				{
					nextState = 155;
					break;
				}
			}
		}
		else if (screenId == 199 || screenId == 200)
		{
			nextState = 155;
		}
		else if (screenId != 138)
		{
			if (exitPending)
			{
				animating = false;
				nextState = 138;
			}
			else
			{
				// Not cleared and not exiting: marks an action busy, resets the entries and the
				// HUD, and opens the option menu. nextState is returned untouched.
				actionBusy = true;
				resetAllEntries(GameState.getInstance());
				cancelAction();
				HudPanel.setMode(1, 0);
				setInputState(0);
				HudPanel.setSlotStates(1, 1, 1, 1, false);
				HudPanel.hudCounter = 0;
				OptionMenu.init((byte) -15);
			}
		}
		else
		{
			nextState = nextActivePlayer();
		}
		return nextState;
	}

	/**
	 * Reports completion only on screen 117: either everything is idle (no animation, no target,
	 * HUD ready) or an action is busy.
	 */
	private static boolean isTransitionDone()
	{
		boolean retVal = false;
		if (screenId == 117)
		{
			if (!isAnimating && hasNoTarget() && HudPanel.isReady() && isIdle())
			{
				retVal = true;
			}
			// The animation flag is checked before it is cleared, so a call made while animating
			// returns false (unless actionBusy), and the next call can return true.
			if (isAnimating)
			{
				isAnimating = false;
			}
			if (actionBusy)
			{
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Ends the current player's turn. The returned state depends on whether the selection was
	 * cleared, on reinforcements, on the dirty flag and on whether the player is still alive.
	 */
	private static int nextTurnState()
	{
		int nextState = -1;
		if (isSelectedCleared())
		{
			// Saves where the view was for this player: the scroll offset plus the HUD's left
			// margin and centre, and likewise for y with the top bar height.
			cardValues[currentPlayer] = cursorDx + (HudPanel.getLeftMargin() + HudPanel.getCenterX());
			cardSuits[currentPlayer] = columns + (HudPanel.getTopBarHeight() + HudPanel.getCenterY());
			if (ArmyCalculator.hasReinforcements(currentPlayer))
			{
				OptionMenu.slot = allocateSlot(currentPlayer);
				nextState = 125;
			}
			else if (GameState.getInstance().dirty)
			{
				nextState = 196;
			}
			else
			{
				nextState = nextActivePlayer();
			}
		}
		else
		{
			// On this path the slot is allocated but its result is not stored in OptionMenu.slot.
			if (ArmyCalculator.hasReinforcements(currentPlayer)) allocateSlot(currentPlayer);
			if (!ArmyCalculator.isPlayerAlive(currentPlayer))
			{
				nextState = nextActivePlayer();
			}
			else
			{
				animating = false;
				nextState = 138;
			}
		}
		return nextState;
	}

	/**
	 * Advances to the next player still alive and returns the state that starts its turn.
	 */
	private static int nextActivePlayer()
	{
		boolean retry = false;
		do
		{
			// Precondition: at least one player must be alive, because the loop only leaves when
			// it finds one. Example: with 4 players, current 3 and player 0 dead, it skips 0 and
			// stops at 1.
			currentPlayer = (currentPlayer + 1) % GameState.getInstance().targets.length;
			if (ArmyCalculator.isPlayerAlive(currentPlayer))
			{
				retry = true;
				currentPlayer3 = 101;
				return 195;
			}
			else
			{
				retry = false;
			}
		}
		while (!retry);
		return -1;
	}

	/**
	 * Paints the frame for the current screen state.
	 */

	public static void drawCurrentScreen(Graphics graphics)
	{
		// State 100 draws nothing at all, so the previous frame's pixels remain.
		if (screenId == 100)
		{
			return;
		}
		
		Graphics g = graphics;
		Object top = null;
		if (screenId == 158)
		{
			// Screen 158 shows only one of two banners, chosen by currentLevel; if neither value
			// matches, nothing is drawn.
			if (currentLevel == 570556712)
			{
				drawScrollBanner(g);
			}
			else if (currentLevel == 570556873)
			{
				drawSelectionBanner(g);
			}
			return;
		}
		if (screenId == 156 || screenId == 157)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		else
		{
			// States 156 and 157 get a black screen instead of the state's scene; every other
			// state is drawn in full first.
			drawScreen(graphics, screenId);
		}
		if (screenId == 155)
		{
			// State 155 is drawn by drawScreen first and then covered in black.
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		else if (screenId == 157)
		{
			// Anchor 3 is Graphics.HCENTER | VCENTER, so the sprite is centred on the screen
			// origin point.
			activeSprite.drawAt(graphics, originX, originY, 3);
		}
		else if (screenId == 159)
		{
			drawTitleBar(g);
		}
		else if (screenId == 161)
		{
			drawStatusPanel(g);
		}
		if (cheatsEnabled && debugGrid && screenId == 141)
		{
			graphics.setColor(0xFF00FF);
			// Debug row of six 40-pixel boxes whose top edge is 110 pixels above the bottom.
			// Example: at a height of 320 they start at y 210, and the last one is 39 wide so the
			// row ends at x 239.
			graphics.drawRect(0, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(40, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(80, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(120, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(160, (screenHeight - 60) - 50, 40, 40);
			graphics.drawRect(200, (screenHeight - 60) - 50, 39, 40);
		}
	}

	/**
	 * Fills the background and draws the given state; errors while drawing are only printed.
	 */
	public static void drawScreen(Graphics graphics, int state)
	{
		// The fill comes first, so any area the state does not paint shows this colour. A failing
		// state draw is printed rather than thrown, so the frame still finishes.
		fillBackground(graphics, 0x34888A);
		try
		{
			drawState(graphics, state);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Always returns null.
	 */
	public static Object[] emptyArrays(int num, int num2, Object[] a,
			Object[] b)
	{
		return null;
	}

	/**
	 * Keeps the first entries from the game state and fills the rest with
	 * random values from 0 to 5 that are not used yet.
	 */
	private static int[] pickUniqueIndices(int total, int fixed)
	{
		// Precondition: cooldown entries must be 0 to 5, and total plus fixed should not exceed 6.
		// If all six values are already used, the probe ends on a taken value and repeats it.
		int total2 = total + fixed;
		boolean[] used = new boolean[6];
		int[] result = new int[total2];
		int k = -1;
		int i = 0;
		for (i = 0; i < fixed; i++)
		{
			result[i] = k = GameState.getInstance().cooldowns[i];
			used[k] = true;
		}
		for (i = fixed; i < total2; i++)
		{
			// On a collision the probe walks forward modulo 6 to the first free value. Example:
			// with 0 and 2 used, drawing 2 probes 2, then 3, and takes 3.
			k = randomInRange(0, 5);
			if (used[k])
			{
				int j = k;
				for (int idx = 0; idx < 6; idx++)
				{
					k = (j + idx) % 6;
					if (!used[k])
					{
						break;
					}
				}
			}
			result[i] = k;
			used[k] = true;
		}
		return result;
	}

	private static void drawState(Graphics graphics, int state)
	{
		Graphics g = graphics;
		Image top = null;
		
		// State 140 is the objective screen: black fill, a title in the large font at y 10, then a
		// body. It returns early and skips all the map and HUD painting below.
		if (state == 140)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int topY = 0;
			int screenY = 0;
			int screenWidth = GameEngine.screenWidth;
			int xPos = 0;
			int yPos = (screenY += 10);
			// Anchor 17 is Graphics.HCENTER | TOP, so the text is centred horizontally on originX.
			largeFont.drawString(graphics, readString(570360105), originX, yPos, 17);
			yPos += largeFont.getLineHeight();
			if (GameState.getInstance().dirty)
			{
				if (isTouchActive)
				{
					// The space left between the title and a 60-pixel bottom strip, minus 2.
					// Example: with a height of 320 and yPos 30 it is 228, so the background is
					// centred at y 144.
					int availHeight = ((screenHeight - (yPos + 60)) - 2);
					background.renderAt(graphics, originX,
							yPos + (availHeight >> 1));
					background.computeBounds();
					// wrapText gives the characters in [0], and per-line offsets and lengths in
					// [1] and [2]; [1].length is the line count. The wrap width comes from
					// Sprite2.bounds after computeBounds, so computeBounds must run first.
					char[][] msg = textRenderer.wrapText(
							Rules.getObjectiveText(objectiveIndex),
							Sprite2.bounds[4] - 20);
					int msgHeight = 0;
					msgHeight += msg[1].length * textRenderer.getLineHeight();
					for (int i = 0; i < msg[1].length; i++)
					{
						textRenderer.drawChars(graphics, msg[0],
								msg[1][i], msg[2][i], originX, (yPos + (availHeight >> 1))
										- (msgHeight >> 1), 0, 0, screenWidth, screenHeight, 17);
						yPos += textRenderer.getLineHeight();
					}
				}
				else
				{
					int screenMidY;
					int num3;
					

					screenMidY = originY;
					int objKey = -1;
					// The heading key depends on the target value 0 to 5 of the objective player.
					// Any other value leaves the key at -1.
					int currentSection = GameState.getInstance().targets[objectiveIndex];
					if (currentSection == 5)
					{
						objKey = 570360127;
					}
					else if (currentSection == 2)
					{
						objKey = 570360342;
					}
					else if (currentSection == 0)
					{
						objKey = 570360316;
					}
					else if (currentSection == 1)
					{
						objKey = 570360442;
					}
					else if (currentSection == 4)
					{
						objKey = 570360359;
					}
					else if (currentSection == 3)
					{
						objKey = 570360178;
					}
					char[][] titleLines = textRenderer.wrapText(
							readString(objKey), screenWidth - 32);
					// The title is placed so its last line ends 4 pixels above originY. The
					// description is then centred around originY plus 8, because of the two
					// 4-pixel steps.
					num3 = screenMidY - titleLines[1].length * largeFont.getLineHeight() - 4;
					for (int i = 0; i < titleLines[1].length; i++)
					{
						largeFont.drawChars(graphics, titleLines[0],
								titleLines[1][i], titleLines[2][i], originX, num3, 0, 0,
								screenWidth, screenHeight, 17);
						num3 += largeFont.getLineHeight();
					}
					screenMidY += 4;
					
					char[][] desc = textRenderer.wrapText(
							readString(570360137), screenWidth - 32);
					int descHeight = 0;
					descHeight += desc[1].length * textRenderer.getLineHeight();
					screenMidY += 4;
					for (int i = 0; i < desc[1].length; i++)
					{
						textRenderer.drawChars(graphics, desc[0],
								desc[1][i], desc[2][i], originX, screenMidY - (descHeight >> 1),
								0, 0, screenWidth, screenHeight, 17);
						screenMidY += textRenderer.getLineHeight();
					}
				}
			}
			else
			{
				
				int availHeight = ((screenHeight - (yPos + 60)) - 2);
				background.renderAt(graphics, originX, yPos
						+ (availHeight >> 1));
				
				background.computeBounds();
				char[][] msg = textRenderer.wrapText(
						Rules.getObjectiveText(objectiveIndex),
						Sprite2.bounds[4] - 20);
				int msgHeight = 0;
				msgHeight += msg[1].length * textRenderer.getLineHeight();
				for (int i = 0; i < msg[1].length; i++)
				{
					textRenderer.drawChars(graphics, msg[0],
							msg[1][i], msg[2][i], originX, (yPos + (availHeight >> 1))
									- (msgHeight >> 1), 0, 0, screenWidth, screenHeight, 17);
					yPos += textRenderer.getLineHeight();
				}
			}
			
			if (GameState.getInstance().dirty)
			{
				OptionMenu.paintSlot(
						graphics, originX, originY, 48);
			}
			return;
		}
		else if (fadeStartTime != 0)
		{
			paintTransition(g);			
		}
		else
		{
			// shake offset
			if (bonusCount > 0)
			{
				
				// The shift is undone right after the map layers, so the HUD and overlays drawn
				// later do not shake.
				graphics.translate(bonusStep, bonusTotal2);
			}
			drawMapLayers(g);
			if (bonusCount > 0)
			{
				graphics.translate(-bonusStep, -bonusTotal2);
			}
		}
		
		if (screenId == 154)
		{
			g = graphics;
			if (top != null)
			{
				g.drawImage(top, 0, 0, 0);
			}
		}
		drawHud = true;
		// These states paint city info over the map and turn the HUD off for this frame.
		if ((state == 138) || (state == 187) || (state == 188) || (state == 196)
				|| (state == 199) || (state == 200) || (state == 155))
		{
			drawHud = false;
			paintCityInfo(g, state, 0, 0);
			if (GameState.getInstance().dirty && state == 196)
			{
				OptionMenu.paintSlot(
						graphics, originX, originY, 48);
			}
		}
		if (screenId == 155)
		{
			g = graphics;
			if (top != null)
			{
				g.drawImage(top, 0, 0, 0);
			}
		}
		if (screenId == 145)
		{
			// Trace: on with tick 0 goes to tick 1, then turns off; off with tick 1 goes to tick
			// 0, then turns on. So blinkOn flips every two frames.
			if (blinkOn)
			{
				if (blinkTick < 1)
				{
					blinkTick++;
				}
				else
				{
					blinkOn = false;
				}
			}
			else if (blinkTick > 0)
			{
				blinkTick--;
			}
			else
			{
				blinkOn = true;
			}
			g = graphics;
			if (top != null)
			{
				g.drawImage(top, 0, 0, 0);
			}
		}
		// For the listed states, the option slot is drawn at the HUD's half slide height instead
		// of at originY.
		if (state != 165 && state != 185 && state != 184 && state != 190
				&& state != 184 && state != 190 && state != 191 && state != 192
				&& state != 189 && state != 177 && state != 178 && state != 179
		&& state != 183 && state != 168 && state != 194)
		{
			OptionMenu.paintSlot(
					graphics, originX, originY, 48);

		}
		else
		{
			int yPos2 = HudPanel.getHalfSlideHeight();
			// State 184 lifts any y below 86 up to exactly 86; for example, 60 becomes 86.
			if ((state == 184) && ((yPos2 - 86) < 0))
			{
				yPos2 += Math.abs((yPos2 - 86));
			}
			OptionMenu.paintSlot(graphics, originX, yPos2, 48);
		}
		
		if (aiScreen != null)
		{
			
			// Each picture screen clips the picture to the band from y 17 to 251 (234 pixels high)
			// and centres it at y 134, the middle of that band. Some variants black out the areas
			// above and below and draw a line at y 15 and y 252.
			if (state == 176)
			{
				
				drawHud = false;
				fillBackground(g, 0x34888A);
				graphics.setClip(0, 17, screenWidth, 0xea);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				// The height screenHeight minus 251 makes the lower bar reach exactly to the
				// bottom edge.
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				int x = HudPanel.barRects[3][0];
				int y = HudPanel.barRects[3][1];
				int w = HudPanel.barRects[3][2];
				int h = HudPanel.barRects[3][3];
			}
			else if ((state == 174) || (state == 175))
			{
				drawHud = false;
				fillBackground(g, 0x34888A);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// black bars above and below the picture
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
			}
			else if ((state == 178) || (state == 179))
			{
				
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				String firstLabel = readString(570360081);
				String secondLabel = readString(570360286);
				String thirdLabel = readString(570360217);
				// cellValues holds x/y pairs added to the picture centre, so it needs at least 6
				// entries here, 10 for state 190 and 12 for state 185.
				textRenderer.drawString(graphics, firstLabel, centerX2
						+ cellValues[0], centerY + cellValues[1], 3);
				textRenderer.drawString(graphics, secondLabel, centerX2
						+ cellValues[2], centerY + cellValues[3], 3);
				textRenderer.drawString(graphics, thirdLabel, centerX2
						+ cellValues[4], centerY + cellValues[5], 3);
			}
			else if ((state == 178) || (state == 179))
			{
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				String firstLabel = readString(570360081);
				String secondLabel = readString(570360286);
				String thirdLabel = readString(570360217);
				textRenderer.drawString(graphics, firstLabel, centerX2
						+ cellValues[0], centerY + cellValues[1], 3);
				textRenderer.drawString(graphics, secondLabel, centerX2
						+ cellValues[2], centerY + cellValues[3], 3);
				textRenderer.drawString(graphics, thirdLabel, centerX2
						+ cellValues[4], centerY + cellValues[5], 3);
			}
			else if (state == 190)
			{
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				final String[] str = { readString(570360428),
						readString(570360368), readString(570360288),
						readString(570360408), readString(570360397) };
				// labels longer than five characters are cut and end with a dot
				for (int i = 0; i < str.length; i++)
				{
					// Example: a nine-character label "abcd efgh" is cut to "abcd ", trimmed to
					// "abcd" and becomes "abcd.".
					if (str[i].length() > 5)
					{
						str[i] = str[i].substring(0, 5);
						str[i] = str[i].trim();
						str[i] += '.';
					}
				}
				for (int i = 0; i < str.length; i++)
				{
					fontD.drawString(graphics, str[i], centerX2
							+ cellValues[i * 2], centerY + cellValues[i * 2 + 1], 3);
				}
			}
			else if (state == 185)
			{
				drawHud = false;
				fillBackground(g, 0x000000);
				graphics.setClip(0, 17, screenWidth, 234);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
				
				final String[] str = { readString(570360428),
						readString(570360368), readString(570360319),
						readString(570360428), readString(570360288),
						readString(570360408) };
				for (int i = 0; i < str.length; i++)
				{
					if (str[i].length() > 5)
					{
						str[i] = str[i].substring(0, 5);
						str[i] = str[i].trim();
						str[i] += '.';
					}
				}
				for (int i = 0; i < str.length; i++)
				{
					fontD.drawString(graphics, str[i], centerX2
							+ cellValues[i * 2], centerY + cellValues[i * 2 + 1], 3);
				}
			}
			else if (state == 182)
			{
				drawHud = false;
				// The colour fill is repeated after setting the clip; both fills use the same
				// colour, and the second is confined to the band.
				fillBackground(g, 0x34888A);
				graphics.setClip(0, 17, screenWidth, 234);
				fillBackground(g, 0x34888A);
				int centerX2 = HudPanel.getCenterX();
				int centerY = 134;
				aiScreen.renderAt(graphics, centerX2, centerY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, 17);
				graphics.fillRect(0, 251,
						screenWidth, screenHeight - 234 - 17);
				graphics.setColor(0xCDC795);
				graphics.drawLine(0, 17 - 2,
						screenWidth, 17 - 2);
				graphics.drawLine(0, 252,
						screenWidth, 252);
				
			}
		}
		// The HUD is painted after the scene so it lies on top; drawHud is false whenever a
		// full-screen view above took the whole display.
		HudPanel.paint(graphics, drawHud);
		
		drawOverlay(g);
	
		HudPanel.drawBottomBar(g);
		
		// While an action is busy, the option slot is painted again so it appears above the HUD
		// and the overlays.
		if (actionBusy)
		{
			OptionMenu.paintSlot(
					graphics, originX, originY, 48);
		}
		// The map screen is painted last, over everything else; states 170 and 171 then paint the
		// HUD once more with the flag off.
		if (state == 141 || state == 170 || state == 171)
		{
			drawHud = false;
			paintMapScreen(g, 0, 0);
			if ((screenId == 170) || (screenId == 171))
			{
				HudPanel.paint(g, drawHud);
			}
		}
	}

	/**
	 * Draws the four map layers, with the wrapped background pass between layers 1 and 2.
	 */
	private static void drawMapLayers(Graphics graphics)
	{
		drawMapLayer(graphics, 0);
		drawMapLayer(graphics, 1);
		// The action targets are drawn between layers 1 and 2, so layers 2 and 3 are painted over
		// them.
		drawBackgroundWrap(graphics);
		drawMapLayer(graphics, 2);
		drawMapLayer(graphics, 3);
	}

	/**
	 * Handle horizontal map wrapping -- draw again one map width to the left or
	 * right when cursorDx is near the map edges.
	 */
	private static void drawBackgroundWrap(Graphics graphics)
	{
		int mapWidth = mapView.getWidth();
		drawActionTargets(graphics, cursorDx, columns);
		// Example: with a map width of 1000 and a screen width of 240, a cursorDx of 900 also
		// draws at -100, so the start of the map fills the right side. A cursorDx of -50 also
		// draws at 950.
		if (cursorDx > mapWidth - screenWidth)
		{
			drawActionTargets(graphics, cursorDx - mapWidth, columns);
		}
		else if (cursorDx < 0)
		{
			drawActionTargets(graphics, cursorDx + mapWidth, columns);
		}
	}

	/**
	 * Draw a single map layer by index with wrapping support.
	 */
	private static void drawMapLayer(Graphics graphics, int mode)
	{
		int mapWidth = mapView.getWidth();
		mapView.drawLayer(graphics, mode, cursorDx, columns);
		// Only one extra copy is drawn, so the wrap covers the gap only while the screen is no
		// wider than the map.
		if (cursorDx > mapWidth - screenWidth)
		{
			mapView.drawLayer(graphics, mode, cursorDx - mapWidth, columns);
		}
		else if (cursorDx < 0)
		{
			mapView.drawLayer(graphics, mode, cursorDx + mapWidth, columns);
		}
	}

	/**
	 * Render a single map layer at given position.
	 */
	private static void drawLayerAt(Graphics graphics, int mode,
			int x, int y)
	{
		mapView.drawLayer(graphics, mode, x, y);
	}

	/**
	 * Draws all four layers at one fixed position, with no wrap copy and no pass between the
	 * layers.
	 */
	private static void drawAllLayers(Graphics graphics, int x,
			int y)
	{
		drawLayerAt(graphics, 0, x, y);
		drawLayerAt(graphics, 1, x, y);
		drawLayerAt(graphics, 2, x, y);
		drawLayerAt(graphics, 3, x, y);
	}

	/**
	 * Whether the source and target units both lie inside the view box
	 * centred between them.
	 */
	public static boolean isSelectionVisible()
	{
		int[] xOffsets = { territories.units[sourceIndex].originX,
				territories.units[targetIndex].originX };
		int[] yOffsets = { territories.units[sourceIndex].originY,
				territories.units[targetIndex].originY };
		// The x positions are passed through wrapPoint before the midpoint is taken, so units on
		// opposite sides of the map edge are measured across the wrap.
		int[] tempBounds = wrapPoint(xOffsets[0], xOffsets[1]);
		int centerPosX = tempBounds[0]
				+ ((tempBounds[1] - tempBounds[0]) >> 1);
		int centerPosY = yOffsets[0]
				+ ((yOffsets[1] - yOffsets[0]) >> 1);
		// The view box starts 10 pixels in from the midpoint minus the summed layoutRects origin
		// values, and is 20 pixels narrower and shorter than layoutRects[2] and [3]. This leaves a
		// 10-pixel margin on every side.
		int cameraPosX = centerPosX
				- (HudPanel.layoutRects[0] + HudPanel.layoutRects[4]) + 10;
		int cameraPosY = centerPosY
				- (HudPanel.layoutRects[1] + HudPanel.layoutRects[5]) + 10;
		return bothPointsInside(
				tempBounds[0], yOffsets[0], tempBounds[1], yOffsets[1],
				new int[] { cameraPosX, cameraPosY, HudPanel.layoutRects[2] - 20,
						HudPanel.layoutRects[3] - 20 });
	}

	public static boolean bothPointsInside(int x1,
			int y1, int x2, int y2, int[] box)
	{
		return (pointInside(x1, y1, box))
				&& (pointInside(x2, y2, box));
	}

	public static boolean pointInside(int pointX,
			int pointY, int[] box)
	{
		// Because of the 1x1 rectangle and the strict tests, a box at x 20 with width 100 accepts
		// x values from 19 to 120.
		return rectsIntersect(
				pointX, pointY, 1, 1, box[0], box[1], box[2], box[3]);
	}

	/**
	 * The comparisons are strict, so rectangles that only touch at an edge still count as
	 * intersecting.
	 */
	public static boolean rectsIntersect(int x1,
			int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if (x1 > x2 + w2)
		{
			return false;
		}
		if (x1 + w1 < x2)
		{
			return false;
		}
		if (y1 > y2 + h2)
		{
			return false;
		}
		if (y1 + h1 < y2)
		{
			return false;
		}
		return true;
	}

	/**
	 * Linear search: returns index of the first unit that matches the given
	 * type for the current player. Returns -1 if not found.
	 */
	private static int findUnitIndex(byte type)
	{
		int slot = -1;
		int j = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// A return value of 0 from matchesType means a match; the loop stops at the first one.
			if (ArmyCalculator.matchesType(type,
					territories.units[i], currentPlayer) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	private static int findUnitForCurrent()
	{
		return findUnitIndexFor(currentPlayer);
	}

	/**
	 * Linear search: returns index of the first unit that matches the given
	 * player. Returns -1 if not found.
	 */
	
	private static int findUnitIndexFor(
			int num)
	{
		int slot = -1;
		int j = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// As in the other searches, 0 from matchesOwner means the unit matches the given
			// player.
			if (ArmyCalculator.matchesOwner(
					territories.units[i], num) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Linear search: returns index of the first unit that matches the current
	 * player. Returns -1 if not found.
	 */
	
	private static int findUnitByRelation()
	{
		int slot = -1;
		int j = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// The first unit for which matchesRelation returns 0 against currentPlayer wins.
			if (ArmyCalculator.matchesRelation(
					territories.units[i], currentPlayer) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Linear search: finds a unit by its kind, returns it or null if not found.
	 */
	
	public static Soldier findUnitById(int searchId)
	{
		Soldier cs = null;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// Compares each unit's kind field, not its position in the array, and returns the
			// first unit found.
			if (territories.units[i].kind == searchId)
			{
				cs = territories.units[i];
				break;
			}
		}
		return cs;
	}

	private static int findUnitIndexByState()
	{
		int slot = -1;
		int n = territories.units.length;
		for (int i = 0; i < n; i++)
		{
			// The same first-match scan as the other searches, using matchesState with
			// currentPlayer; 0 means a match and -1 means none.
			if (ArmyCalculator.matchesState(
					territories.units[i], currentPlayer) == 0)
			{
				slot = i;
				break;
			}
		}
		return slot;
	}

	

}
