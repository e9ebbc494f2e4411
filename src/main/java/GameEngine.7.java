/*
 * Moves a camera over a map that wraps horizontally, runs the screen transitions and the info
 * panel, and decides which territories the current player may attack from and into. handleInput
 * changes two scroll speeds from touch or key flags, and clampScroll caps those speeds and adds
 * them to colCounter and wheelUnits. Touch targets are a current point and a queued point, each
 * with a dwell count, and Integer.MIN_VALUE marks an empty point; updateMomentum eases the view
 * toward the current point and then promotes the queued one. fadeStartTime holds a transition
 * state from 0 to 4, which updateTransition advances and drawTransition paints. preparePanel must
 * run before openPanel or cachePanelFrameSizes touch panelSprite.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Camera scrolling, screen transitions, the info panel and territory attack rules.
public class GameEngine implements Saveable {

	public static boolean initialized;
	public static int frameCount;
	public static int tickCount;
	public static Sprite attackScreen;
	public static int gameState;
	public static boolean needsRepaint;
	public static boolean actionBusy;
	/**
	 * Width and height pairs filled by cachePanelFrameSizes.
	 */
	private static int[] frameSizes = new int[12];
	public static int subState;
	public static UnitGroup unitGroup;
	public static boolean menuVisible;
	public static boolean dialogVisible;
	public static Sprite aiScreen;
	/**
	 * While this is null the wrapping helpers return positions unchanged.
	 */
	public static Config mapView;
	public static boolean inputLocked;
	public static Terrain territories;
	public static int selectedTerritory;
	/**
	 * Horizontal scroll offset: adding the left margin and centerX gives the map x at screen
	 * centre. clampScroll wraps it by one map width rather than clamping it.
	 */
	public static int wheelUnits;
	/**
	 * Vertical scroll offset, kept between 0 and mapH - screenHeight by clampScroll.
	 */
	public static int colCounter;
	/**
	 * Horizontal scroll speed, changed in steps of 2 and capped at ±23.
	 */
	private static int yAxisCounter;
	/**
	 * Vertical scroll speed, with the same steps and cap as yAxisCounter.
	 */
	private static int refreshCounter;
	/**
	 * Current camera target in map coordinates, with animStart as its dwell. animEnd, animTime and
	 * animFrame2 hold the queued target and its dwell.
	 */
	private static int cameraX;
	private static int cameraY;
	private static int animStart;
	private static int animEnd;
	private static int animTime;
	private static int animFrame2;
	private static boolean isAnimRunning;
	/**
	 * Transition state: 0 idle, 1 line drop, 2 black, 3 split screen, 4 black before a jump.
	 */
	private static int fadeStartTime;
	private static int fadeEndTime;
	private static int fadeTimer;
	private static boolean isFadeDone;
	private static int introFrame;
	private static int introStep;
	private static int introTimer;
	private static int introLimit;
	private static boolean instantTransition;
	private static int logoFrame;
	private static int logoTimer;
	public static int currentPlayer;
	public static int panelStartX;
	public static int panelStartY;
	public static int savedScrollX;
	public static int savedScrollY;
	public static int panelScrollX;
	public static int panelScrollY;
	public static int panelWidth;
	public static int panelHeight;
	public static int[] panelLayout;
	public static int panelIndex;
	private static int titleOffset;
	private static int titleX;
	private static String titleText;
	private static int titleTimer;
	private static Sprite panelSprite;
	public static final int CONFIG_ENTRY_COUNT = Config.entries.length;
	public static final String[] CARD_NAMES = { "CIRCLE", "TRIANGLE", "SQUARE", "JOKER" };
	public static final int BONUS_TABLE_SIZE = bonusTable.length;
	public static final boolean[] attackMask = new boolean[3];
	public static GameCanvas canvas;
	public static War war;
	public static int threadIndex = 0;
	public static boolean debugPrints = false;
	public static Display display;
	public static int screenHeight;
	public static int screenWidth;
	public static int originX;
	public static boolean fixKeyRelease;
	public static boolean isForwardEnabled = false;
	public static TextRenderer textRenderer;

	/**
	 * Linear search of unitA's cachedBounds list. canAttack uses it as the adjacency test, so a
	 * territory missing from that list can never be attacked from unitA.
	 */
	private static boolean isLinked(int unitA, int unitB) {
		int offset = -1;
		int length = territories.units[unitA].cachedBounds.length;
		for (int i = 0; i < length; i++) {
			if (territories.units[unitA].cachedBounds[i] == unitB) {
				return true;
			}
		}
		return false;
	}

	/** Brings two x positions onto the same side of the horizontally wrapping map. */
	public static int[] wrapPoint(int v1, int v2) {
		if (mapView != null) {
			int mapWidth = mapView.getWidth();
			int mapWidthDiv2 = mapWidth >> 1;
			// Only pairs more than half a map apart are shifted. Example with width 1000, v1 50
			// and v2 900: the gap is 850, so if wheelUnits < 500 then v2 becomes -100; otherwise
			// v1 becomes 1050.
			if (Math.abs(v2 - v1) > mapWidthDiv2) {
				if (wheelUnits < mapWidthDiv2) {
					if (v2 > mapWidthDiv2)
						v2 -= mapWidth;
					else
						v1 -= mapWidth;
				} else if (v2 > mapWidthDiv2) {
					v1 += mapWidth;
				} else {
					v2 += mapWidth;
				}
			}
		}
		return new int[] { v1, v2 };
	}

	/**
	 * Picks the copy of tx (tx or tx ± map width) within half a map of the screen-centre column,
	 * so targets are reached the short way. Example with width 1000 and centre 900: tx 100 becomes
	 * 1100.
	 */
	public static int wrapX(int tx) {
		if (mapView != null) {
			int mapWidth = mapView.getWidth();
			int mapWidthDiv2 = mapWidth >> 1;
			int matrixMapSize = wheelUnits + (Layout.getLeftMargin() + Layout.getCenterX());
			if (Math.abs(tx - matrixMapSize) > mapWidthDiv2) {
				if (matrixMapSize < mapWidthDiv2)
					tx -= mapWidth;
				else
					tx += mapWidth;
			}
		}
		return tx;
	}

	/**
	 * A top touch zone from Layout wins and clears any touch target. Otherwise the key flags map
	 * to the diagonal positions 4 to 7. Positions 1, 4 and 5 push the vertical speed negative, and
	 * 2, 6 and 7 push it positive. Positions 0, 4 and 6 push the horizontal speed negative, and 3,
	 * 5 and 7 push it positive. Returns true when any position was found.
	 */
	private static boolean handleInput(int code) {
		int position = Layout.findTouchedTop();
		if (position != -1) {
			resetDrag();
		} else if (hasFlag(524288)) {
			position = 4;
		} else if (hasFlag(131072)) {
			position = 5;
		} else if (hasFlag(8192)) {
			position = 6;
		} else if (hasFlag(2048)) {
			position = 7;
		}

		if (position == 1 || position == 4 || position == 5) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			refreshCounter -= 2;
			armButton2();
		} else if (position == 2 || position == 6 || position == 7) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			refreshCounter += 2;
			armButton3();
		} else if (refreshCounter > 0) {
			refreshCounter = refreshCounter > 2 ? refreshCounter - 2 : 0;
		} else if (refreshCounter < 0) {
			refreshCounter = refreshCounter < -2 ? refreshCounter + 2 : 0;
		}

		if (position == 0 || position == 4 || position == 6) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			yAxisCounter -= 2;
			armButton0();
		} else if (position == 3 || position == 5 || position == 7) {
			if (fixKeyRelease) {
				isForwardEnabled = true;
			}
			yAxisCounter += 2;
			armButton1();
		} else if (yAxisCounter > 0) {
			yAxisCounter = yAxisCounter > 2 ? yAxisCounter - 2 : 0;
		} else if (yAxisCounter < 0) {
			yAxisCounter = yAxisCounter < -2 ? yAxisCounter + 2 : 0;
		}

		return position >= 0;
	}

	/**
	 * Speeds are capped first, so one call moves at most 23 pixels per axis.
	 */
	private static void clampScroll(int maxScrollDiff) {
		refreshCounter = refreshCounter > 23 ? 23 : refreshCounter;
		refreshCounter = refreshCounter < -23 ? -23 : refreshCounter;
		yAxisCounter = yAxisCounter > 23 ? 23 : yAxisCounter;
		yAxisCounter = yAxisCounter < -23 ? -23 : yAxisCounter;

		colCounter += refreshCounter;
		wheelUnits += yAxisCounter;

		int mapW = mapView.getWidth();
		int mapH = mapView.getHeight();
		int minY = 0;
		int maxY = mapH - screenHeight;

		if (colCounter > maxY) {
			colCounter = maxY;
		} else if (colCounter < minY) {
			colCounter = minY;
		}

		int currentMatrixMapCol = cameraX - (Layout.getLeftMargin() + Layout.getCenterX());

		// The map wraps horizontally; the pending camera target wraps with it.
		if (wheelUnits > 0 && wheelUnits > mapW - 140) {
			wheelUnits -= mapW;
			// The target moves with the map only when it lies in the same out-of-range band. The
			// MIN_VALUE check keeps an empty target empty. Example with mapW 1000: wheelUnits 870
			// is past 860, so it becomes -130.
			if (currentMatrixMapCol > mapW - 140 && cameraX != Integer.MIN_VALUE) {
				cameraX -= mapW;
			}
		} else if (wheelUnits < -screenWidth + 70) {
			wheelUnits += mapW;
			if (currentMatrixMapCol < -screenWidth + 70 && cameraX != Integer.MIN_VALUE) {
				cameraX += mapW;
			}
		}
	}

	public static void resetScroll() {
		resetDrag();
		yAxisCounter = 0;
		refreshCounter = 0;
	}

	/**
	 * Empties both targets. Because isAnimRunning is false and no target is set, the next
	 * updateMomentum sets it to true.
	 */
	private static void resetDrag() {
		cameraX = Integer.MIN_VALUE;
		cameraY = Integer.MIN_VALUE;
		animStart = 0;
		animEnd = Integer.MIN_VALUE;
		animTime = Integer.MIN_VALUE;
		animFrame2 = 0;
		isAnimRunning = false;
	}

	/**
	 * During a transition in states 1 to 3, the press starts a state-4 transition toward the
	 * point, which ends in jumpTo. Otherwise the point becomes the current target with no dwell
	 * and no queued target.
	 */
	public static void onTouchPressed(int x, int y) {
		if (fadeStartTime != 0 && fadeStartTime != 4) {
			startInstantScroll(x, y);
		} else {
			updateTouch(x, y, 0, Integer.MIN_VALUE, Integer.MIN_VALUE, 0);
		}
	}

	private static void updateTouch(int touchX, int touchY, int dwell, int touchX2, int touchY2, int dwell2) {
		if (actionBusy) {
			return;
		}
		// A press matching the stored target, or one of its wrapped copies, keeps the stored
		// coordinates, so a repeated press is not wrapped again. Clearing isAnimRunning restarts
		// the easing.
		if (!isNearPoint(touchX, touchY, cameraX, cameraY)) {
			cameraX = wrapX(touchX);
			cameraY = touchY;
		}
		animStart = dwell;
		if (!isNearPoint(touchX2, touchY2, animEnd, animTime)) {
			animEnd = wrapX(touchX2);
			animTime = touchY2;
		}
		animFrame2 = dwell2;
		isAnimRunning = false;
	}

	/**
	 * Box test: both axes must be within threshold. x is also compared against cx shifted one map
	 * width either way, so points across the wrap seam count as near.
	 */
	private static boolean isNearWithin(int x, int y, int cx, int cy, int threshold) {
		if (Math.abs(y - cy) <= threshold) {
			if (Math.abs(x - cx) <= threshold) {
				return true;
			}
			if (mapView != null) {
				int mapSize = mapView.getWidth();
				return Math.abs(x - (cx + mapSize)) <= threshold || Math.abs(x - (cx - mapSize)) <= threshold;
			}
		}
		return false;
	}

	private static boolean isNearPoint(int x, int y, int cx, int cy) {
		return isNearWithin(x, y, cx, cy, 0);
	}

	/** Moves the camera step by step towards its target, then switches to the queued target. */
	private static void updateMomentum(int dt) {
		// The running branch counts down the reached target's dwell by dt. When the dwell runs out
		// it promotes the queued target and its dwell.
		if (isAnimRunning) {
			animStart -= dt;
			if (animStart <= 0) {
				cameraX = animEnd;
				cameraY = animTime;
				animStart = animFrame2;
				animEnd = Integer.MIN_VALUE;
				animTime = Integer.MIN_VALUE;
				animFrame2 = 0;
				isAnimRunning = false;
			}
		} else if (cameraX != Integer.MIN_VALUE && cameraY != Integer.MIN_VALUE) {
			boolean isXEnd = false;
			boolean isYEnd = false;
			int topBar = Layout.getTopBarHeight();
			int centerY = Layout.getCenterY();
			int yDiff = cameraY - (colCounter + topBar + centerY);
			int camYDiffAmt = Math.abs(yDiff);
			// Each step moves 10 plus a tenth of the remaining distance; for example, 200 gives a
			// 30-pixel step. Once the distance is at most 10 plus a tenth of itself (11 or less),
			// the view snaps onto the target and that axis' speed is zeroed.
			if (camYDiffAmt > 10 + camYDiffAmt / 10) {
				colCounter += (yDiff < 0 ? -10 : 10) + yDiff / 10;
				int minY = 0;
				int maxY = mapView.getHeight() - screenHeight;
				// Going past the vertical range also ends the vertical axis, because an
				// out-of-range target could never be reached.
				if (colCounter > maxY || colCounter < minY) {
					isYEnd = true;
				}
			} else {
				colCounter += yDiff;
				refreshCounter = 0;
				isYEnd = true;
			}
			int xDiff = cameraX - (wheelUnits + Layout.getLeftMargin() + Layout.getCenterX());
			int camXDiffAmt = Math.abs(xDiff);
			if (camXDiffAmt > 10 + camXDiffAmt / 10) {
				wheelUnits += (xDiff < 0 ? -10 : 10) + xDiff / 10;
			} else {
				wheelUnits += xDiff;
				yAxisCounter = 0;
				isXEnd = true;
			}
			// The dwell countdown starts only once both axes have arrived.
			isAnimRunning = isXEnd && isYEnd;
		} else {
			// With no current target, the next call counts down the remaining dwell and then
			// promotes the queued target.
			isAnimRunning = true;
		}
	}

	/**
	 * Goes through onTouchPressed, so a running transition turns this into a jump.
	 */
	private static void focusUnit(int unitIndex) {
		onTouchPressed(territories.units[unitIndex].originX, territories.units[unitIndex].originY);
	}

	private static boolean isUnitAt(int x, int y, int threshold) {
		int centerRow = colCounter + (Layout.getTopBarHeight() + Layout.getCenterY());
		return isNearWithin(x, y, wheelUnits + (Layout.getLeftMargin() + Layout.getCenterX()), centerRow, threshold);
	}

	/**
	 * Centres the screen on (x, y) at once and empties both targets. animStart is 0 and
	 * isAnimRunning is true, so nothing further waits.
	 */
	private static void jumpTo(int x, int y) {
		if (actionBusy) {
			return;
		}
		// A state-4 transition toward the same point also starts, but the camera moves now
		// regardless.
		if (fadeStartTime != 0) {
			startInstantScroll(x, y);
		}
		colCounter = y - (Layout.getTopBarHeight() + Layout.getCenterY());
		wheelUnits = x - (Layout.getLeftMargin() + Layout.getCenterX());
		cameraX = Integer.MIN_VALUE;
		cameraY = Integer.MIN_VALUE;
		animStart = 0;
		animEnd = Integer.MIN_VALUE;
		animTime = Integer.MIN_VALUE;
		animFrame2 = 0;
		isAnimRunning = true;
	}

	private static boolean hasNoTarget() {
		return cameraX == Integer.MIN_VALUE || cameraY == Integer.MIN_VALUE;
	}

	/**
	 * Runs only from state 0. It stores two view origins for the state-3 split screen: the left
	 * one offset by half of centerX, the right one by one and a half centerX.
	 */
	private static final void startZoom(int x1, int y1, int x2, int y2) {
		if (actionBusy) {
			return;
		}
		if (fadeStartTime != 0) {
			return;
		}
		int centerX = Layout.getCenterX();
		int centerY = Layout.getCenterY();
		introFrame = x1 - (centerX >> 1);
		introStep = y1 - centerY;
		introTimer = x2 - (centerX >> 1) - centerX;
		introLimit = y2 - centerY;
		fadeEndTime = 0;
		fadeStartTime = 1;
	}

	private static final void startAnimatedScroll(int targetCol, int targetRow) {
		beginTransition(targetCol, targetRow, true);
	}

	private static final void startInstantScroll(int targetCol, int targetRow) {
		beginTransition(targetCol, targetRow, false);
	}

	/**
	 * instantTransition takes the animated flag. When it is true the transition ends by setting
	 * the scroll directly after resetScroll; when false it ends through jumpTo.
	 */
	private static final void beginTransition(int targetCol, int targetRow, boolean animated) {
		logoFrame = targetCol;
		logoTimer = targetRow;
		fadeStartTime = 4;
		isFadeDone = false;
		instantTransition = animated;
	}

	/**
	 * State 3 counts as idle because updateTransition never leaves it.
	 */
	private static final boolean isIdle() {
		return fadeStartTime == 3 || fadeStartTime == 0;
	}

	/**
	 * In state 1 the line grows by fadeTimer, which rises by 10 per call while it is under 100,
	 * until the line passes screenHeight + 10. States 2 and 4 each last two calls, using
	 * isFadeDone as a one-call delay.
	 */
	private static final void updateTransition(int elapsedMs) {
		if (fadeStartTime != 0) {
			if (fadeStartTime == 1) {
				fadeEndTime += fadeTimer;
				if (fadeTimer < 100) {
					fadeTimer += 10;
				}
				if (fadeEndTime > screenHeight + 10) {
					fadeStartTime = 2;
					isFadeDone = false;
				}
			} else if (fadeStartTime == 2) {
				if (isFadeDone) {
					isFadeDone = false;
					fadeStartTime = 3;
				} else {
					isFadeDone = true;
				}
			} else if (fadeStartTime != 3 && fadeStartTime == 4) {
				if (isFadeDone) {
					isFadeDone = false;
					// The state is cleared before jumpTo, so jumpTo does not start another
					// transition.
					fadeStartTime = 0;
					if (instantTransition) {
						resetScroll();
						wheelUnits = logoFrame;
						colCounter = logoTimer;
					} else {
						jumpTo(logoFrame, logoTimer);
					}
				} else {
					isFadeDone = true;
				}
			}
		}
	}

	private static final void drawTransition(Graphics graphics) {
		// The side lines are shorter than the centre line, which tapers the falling tip.
		if (fadeStartTime == 1) {
			drawMap(graphics);
			int centerX = originX;
			graphics.setColor(0);
			graphics.drawLine(centerX, 0, centerX, fadeEndTime);
			graphics.drawLine(centerX - 1, 0, centerX - 1, fadeEndTime - 2);
			graphics.drawLine(centerX - 2, 0, centerX - 2, fadeEndTime - 5);
			graphics.drawLine(centerX - 3, 0, centerX - 3, fadeEndTime - 6);
			graphics.drawLine(centerX + 1, 0, centerX + 1, fadeEndTime - 2);
			graphics.drawLine(centerX + 2, 0, centerX + 2, fadeEndTime - 5);
		} else if (fadeStartTime != 2 && fadeStartTime != 4) {
			if (fadeStartTime == 3) {
				// Split screen: one map view on each half, divided by a black bar.
				int halfWidth = screenWidth >> 1;
				// Each map copy is clipped to its own half, and only the right half gets layers 0
				// to 2. The full clip is restored before the divider is drawn.
				graphics.setClip(0, 0, halfWidth, screenHeight);
				fillBackground(graphics, 3442826);
				drawMapAt(graphics, introFrame, introStep);
				graphics.setClip(halfWidth, 0, halfWidth + 1, screenHeight);
				fillBackground(graphics, 3442826);
				drawMapAt(graphics, introTimer, introLimit);
				drawLayer(graphics, 0, introTimer, introLimit);
				drawLayer(graphics, 1, introTimer, introLimit);
				drawLayer(graphics, 2, introTimer, introLimit);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.drawLine(halfWidth, 0, halfWidth, screenHeight);
				graphics.drawLine(halfWidth - 1, 0, halfWidth - 1, screenHeight);
				graphics.drawLine(halfWidth - 2, 0, halfWidth - 2, screenHeight);
				graphics.drawLine(halfWidth + 1, 0, halfWidth + 1, screenHeight);
				graphics.drawLine(halfWidth + 2, 0, halfWidth + 2, screenHeight);
			}
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	public static boolean isOpponentTurn() {
		return currentPlayer != 0;
	}

	public static boolean isHumanPlayer() {
		// True when the current player's playerTypes entry is 0.
		return GameState.getInstance().playerTypes[currentPlayer] == 0;
	}

	/** Returns the first territory the current player can attack from, or -1. */
	public static int findAttackSource() {
		int result = -1;
		int length = territories.units.length;
		// Scans every territory in index order, so the lowest qualifying index wins.
		for (int i = 0; i < length; i++) {
			if (canAttackFrom(i)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/** Returns the first territory the selected territory can attack, or -1. */
	public static int findAttackTarget() {
		int result = -1;
		int offset = -1;
		int length = territories.units[selectedTerritory].cachedBounds.length;
		// Follows the order of the cachedBounds list, so the first attackable neighbour listed is
		// returned.
		for (int i = 0; i < length; i++) {
			int target = territories.units[selectedTerritory].cachedBounds[i];
			if (canAttack(selectedTerritory, target)) {
				result = target;
				break;
			}
		}
		return result;
	}

	public static boolean canAttackFrom(int unitIndex) {
		// The checks run left to right and stop at the first failure, so the neighbour scan runs
		// last. At least one troop must stay behind, so one troop is never enough.
		return Config.isPlayable(unitIndex) && GameState.getInstance().session != null
				&& currentPlayer == territories.units[unitIndex].owner
				&& territories.units[unitIndex].troops - 1 > 0 && hasAttackTarget(unitIndex);
	}

	private static boolean hasAttackTarget(int unitIndex) {
		int offset = -1;
		int length = territories.units[unitIndex].cachedBounds.length;
		for (int i = 0; i < length; i++) {
			if (canAttack(unitIndex, territories.units[unitIndex].cachedBounds[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean canAttack(int from, int to) {
		boolean allowed = Config.isPlayable(to) && isLinked(from, to)
				&& territories.units[from].owner != territories.units[to].owner;
		// Example with limit 20: an attacker of 10 gives 10 + 5 = 15, which may hit 15 defenders
		// but not 16. Above the limit (10 in mode 2) there is no strength check.
		int limit = 20;
		if (GameState.getInstance().mode == 2) {
			limit = 10;
		}
		// Small armies need at least two thirds of the defender's strength.
		if (allowed && territories.units[from].troops <= limit) {
			int attackerTroops = territories.units[from].troops;
			int defenderTroops = territories.units[to].troops;
			allowed = allowed && attackerTroops + attackerTroops / 2 >= defenderTroops;
		}
		return allowed;
	}

	private static final void logDebug(int level, String message) {}

	public static final void preparePanel() {
		// Sprite 15 is loaded only when it is missing or unloaded, so repeated calls reuse it.
		if (mapView != null) {
			mapView.releaseCache();
		}
		if (panelSprite == null || !isSpriteLoaded(15, 0)) {
			loadSprite(15, 0);
			panelSprite = new Sprite(15, 0);
		}
	}

	public static final void releasePanel() {}

	public static final void openPanel(boolean animate) {
		// Must come first, because the lines below read panelSprite and Sprite.frameInfo after
		// update.
		preparePanel();
		titleTimer = 0;
		titleOffset = 0;
		titleX = originX;
		titleText = getText(570360308).toUpperCase();
		panelIndex = 0;
		panelSprite.setAnimation(0, false);
		panelSprite.update();
		panelWidth = Sprite.frameInfo[4];
		panelHeight = Sprite.frameInfo[5];
		// The starting scroll comes from the camera position relative to the map bounds, moved
		// down by one text line plus 2.
		panelScrollX = computePanelScrollX(wheelUnits, mapView.left - mapView.marginX, animate);
		panelScrollY = computePanelScrollY(colCounter - mapView.top, mapView.bottom - mapView.top - mapView.marginY, animate);
		int lineHeight = textRenderer.getLineHeight() + 2;
		panelScrollY += lineHeight;
		panelStartX = panelScrollX;
		panelStartY = panelScrollY;
		savedScrollX = wheelUnits;
		savedScrollY = colCounter;
		// The layout is built once, for height screenHeight - 105, and reused on later openings.
		if (panelLayout == null) {
			panelLayout = buildPanelLayout();
			layoutPanel(panelLayout, screenHeight - 105);
		}
		clampPanelScroll();
	}

	public static final void clampPanelScroll() {
		// The lower bound is checked first. Example with panelWidth 400 and screenWidth 240: 200
		// is clamped to 158.
		if (panelScrollX < 0) {
			panelScrollX = 0;
		} else if (panelScrollX >= 0 + panelWidth - screenWidth - 2) {
			panelScrollX = 0 + panelWidth - screenWidth - 2;
		}
		if (panelScrollY < 0) {
			panelScrollY = 0;
		} else if (panelScrollY >= 0 + panelHeight - getPanelViewHeight()) {
			panelScrollY = 0 + panelHeight - getPanelViewHeight();
		}
	}

	public static final int getPanelViewHeight() {
		if (panelLayout == null) {
			return screenHeight - 165;
		}
		// The base height grows by however much content exceeds the height the layout was built
		// for. Example with screenHeight 320 and content 250: 155 + 35 = 190.
		int extra = panelContentHeight(panelLayout) - (screenHeight - 105);
		return screenHeight - 165 + extra;
	}

	/** Stores width and height of the panel frames 4, 6, 5, 3, 7 and 2, in that order. */
	public static void cachePanelFrameSizes() {
		// Every read needs setAnimation and update first, because update refills the shared
		// Sprite.frameInfo.
		panelSprite.setAnimation(4, false);
		panelSprite.update();
		frameSizes[0] = Sprite.frameInfo[0];
		frameSizes[1] = Sprite.frameInfo[1];
		panelSprite.setAnimation(6, false);
		panelSprite.update();
		frameSizes[2] = Sprite.frameInfo[0];
		frameSizes[3] = Sprite.frameInfo[1];
		panelSprite.setAnimation(5, false);
		panelSprite.update();
		frameSizes[4] = Sprite.frameInfo[0];
		frameSizes[5] = Sprite.frameInfo[1];
		panelSprite.setAnimation(3, false);
		panelSprite.update();
		frameSizes[6] = Sprite.frameInfo[0];
		frameSizes[7] = Sprite.frameInfo[1];
		panelSprite.setAnimation(7, false);
		panelSprite.update();
		frameSizes[8] = Sprite.frameInfo[0];
		frameSizes[9] = Sprite.frameInfo[1];
		panelSprite.setAnimation(2, false);
		panelSprite.update();
		frameSizes[10] = Sprite.frameInfo[0];
		frameSizes[11] = Sprite.frameInfo[1];
	}
}
