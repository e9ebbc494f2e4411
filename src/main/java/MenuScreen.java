/*
 * Runs one modal dialog at a time, held entirely in static fields and picked by a negative state
 * code. setState resets the shared fields, sizes the box for the chosen code and runs that code's
 * draw routine with a null Graphics and mode 1 to measure it. After that, paint draws the frame,
 * the title and the body each frame, and update reads keys, moves the cursor over the rows in
 * selections and finally writes selection, plus choice for some codes. Callers call setState
 * first, then paint and update repeatedly, poll hasResult, read choice and call stop. A confirm
 * press counts only after a paint has run since it was pressed.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
	/**
	 * Result code of the open dialog, -1 while it is pending; update writes 0, 1 or 2 here only
	 * when the current code resolves, and hasResult tests it.
	 */
	public static int selection;
	/**
	 * Value delivered with a result: 1 to 3 for the picked option in -5, or the counter or page
	 * value from row 0 in -6, -2 and -9; -1 otherwise.
	 */
	public static int choice;
	/**
	 * keyHandled is set by a confirm press in update; paint then latches wasShown, and update acts
	 * on the press only when both are true. active is cleared by stop and set again by setState.
	 */
	private static boolean wasShown, keyHandled, active;
	/**
	 * Negative dialog code; every switch in this class dispatches on it.
	 */
	private static byte state;
	/**
	 * One entry per row of options, each holding the option index chosen in that row; it stays
	 * null for codes with no rows, and then update does no cursor or option navigation.
	 */
	private static int[] selections;
	/**
	 * Row of selections that has focus; at -1 the next direction or confirm key only puts focus
	 * back on row 0.
	 */
	private static int cursor;
	/**
	 * Only indices 2 (box width) and 3 (box height) are used; the array is allocated once and
	 * reused by every dialog.
	 */
	private static int[] menuSize;
	/**
	 * Title drawn above a two-line separator; when null, paint starts the body 3 px below the
	 * frame instead of 2.
	 */
	private static String label;
	public static String message;
	/**
	 * Sprite from set 0 playing animation 0 once; codes -7, -13 and -14 resolve when it finishes.
	 */
	private static Sprite spinner;
	/**
	 * Sprite from set 0 looping animation 1; loading, status and spinner-label dialogs draw and
	 * advance it.
	 */
	private static Sprite indicator;
	/**
	 * Two sprites from set 11 used only by code -7: index 0 shows the slot picture and index 1 the
	 * backdrop.
	 */
	private static Sprite[] sprites;
	/**
	 * When false, update ignores all input, counter arrows are not drawn and buttons are drawn in
	 * their unfocused form; setState sets it back to true.
	 */
	private static boolean hasFocus;
	/**
	 * Used by code -9: set by moving down while GameEngine.countOccupied returns 5, cleared by
	 * moving up; while set, pressing left at the first page does not wrap.
	 */
	private static boolean scrolled = false;
	/**
	 * Slot index shown by code -7; this class only reads it, so it must be assigned before
	 * setState(-7).
	 */
	public static int currentIndex;
	/**
	 * Width and height values read from the bounds of sprites[0] on animation 8; drawActionButtons
	 * offsets the abbreviated slot label by them.
	 */
	private static int spinnerX;
	private static int spinnerY;
	/**
	 * Copy of GameState ready taken by setState(-9); selects the one-button row instead of the
	 * two-button row and changes how the second row resolves.
	 */
	private static boolean multiPage;
	/**
	 * Pages from GameEngine.findValidTriples, each row holding three slot indices; selections[0]
	 * is the page index into it.
	 */
	public static int[][] entries;
	/**
	 * Vertical shift for code -10: setState starts it at the screen height and takes 30 off for
	 * each section that will not be shown, and drawSummaryPanel subtracts it from the screen
	 * height.
	 */
	private static int offsetY = 0;
	/**
	 * Ids for code -11 taken from GameState buffer; each indexes Tables.tileIds to find a string
	 * to show.
	 */
	private static int[] itemIds;

	/**
	 * Resets every per-dialog field, then sizes and measures the dialog for newState. Each case
	 * sets a base width and height in menuSize, usually widens it to fit the title, and calls its
	 * draw routine with a null Graphics and mode 1. The tail then grows the box to the measured
	 * width plus margins. Codes not listed in the switch keep the reset state with no rows.
	 */
	public static final void setState(byte newState)
	{
		state = newState;
		scrolled = false;
		hasFocus = true;
		cursor = 0;
		selections = null;
		label = null;
		selection = -1;
		choice = -1;
		message = null;
		wasShown = false;
		keyHandled = false;
		active = true;
		// Allocated on first use and then kept, so earlier sizes stay in it until a case
		// overwrites them.
		if (menuSize == null)
			menuSize = new int[4];
		// When resource set 0 is not loaded, it is prepared and both sprites are dropped so the
		// blocks below build new ones from the fresh data.
		if (!ConfigDataLoader.isVisible(0, 0))
		{
			ConfigDataLoader.prepare(0, 0);
			spinner = null;
			indicator = null;
		}
		// An existing sprite is rewound rather than rebuilt, so each dialog starts its animation
		// from the first frame.
		if (spinner == null)
		{
			spinner = new Sprite(0, 0);
			spinner.play(0, false);
		}
		else
			spinner.resetCurrent();
		if (indicator == null)
		{
			indicator = new Sprite(0, 0);
			indicator.play(1, true);
		}
		else
			indicator.resetCurrent();
		// minWidth receives the measured width from the case's draw routine; actualWidth is the
		// box width before measuring, and the tail compares the two.
		int minWidth = 0;
		int midX = GameMain.halfWidth;
		int midY = GameMain.halfHeight;
		int actualWidth = 0;
		switch (newState)
		{
			// Detail panel with paged entries. When GameState is ready, multiPage is set and the
			// second row starts on option 0 and offers only one button. Otherwise it starts on
			// option 1 of two.
			case -9:
				multiPage = GameState.getInstance().ready;
				if (multiPage)
					label = Strings.loadString(570360183).toUpperCase();
				else
					label = Strings.loadString(570360305).toUpperCase();
				menuSize[2] = GameMain.screenWidth;
				menuSize[3] = 160;
				// The box is at least as wide as the screen, and wider if the title needs it.
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				entries = GameEngine.findValidTriples(GameEngine.currentPlayer);
				selections = new int[2];
				selections[0] = 0;
				if (multiPage)
					selections[1] = 0;
				else
					selections[1] = 1;
				// Preview the first page's three items as the dialog opens; update does this again
				// on every left or right press.
				playEntrySounds(0);
				// Seven extra pixels when there are several pages, which are browsed with the
				// arrows.
				if (entries.length > 1)
					menuSize[2] += 7;
				actualWidth = menuSize[2];
				// The colour arguments are passed as 0; during measuring they are not drawn.
				minWidth = drawDetailPanel(null, midX, midY, actualWidth, 0, 0, 1);
				break;
			case -7:
				label = Strings.loadString(570360372).toUpperCase();
				menuSize[2] = 112;
				menuSize[3] = 73;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				selections = new int[1];
				selections[0] = 0;
				cursor = 0;
				// Set 11 holds the slot pictures; it is prepared only if it is not already loaded.
				if (!ConfigDataLoader.isVisible(11, 0))
					ConfigDataLoader.prepare(11, 0);
				sprites = new Sprite[2];
				sprites[0] = new Sprite(11, 0);
				sprites[0].play(8, false);
				spinnerX = 0;
				spinnerY = 0;
				sprites[0].computeBounds();
				// The frame size is read right after computeBounds(), so this holds the size of animation
				// 8 on sprites[0]. It must stay before the play calls below, which change
				// the frame.
				spinnerX = Sprite.boundsResult[2];
				spinnerY = Sprite.boundsResult[1];
				// The slot subtype picks the picture: 0 plays animation 0, 2 plays 1, 1 plays 2,
				// and any other value leaves animation 8 on screen.
				int slot = GameEngine.getSlotSubtype(currentIndex);
				GameEngine.getSlotSize(currentIndex);
				int freeSlots = GameEngine.getSlotValue(currentIndex);
				if (slot == 0)
					sprites[0].play(0, false);
				else if (slot == 2)
					sprites[0].play(1, false);
				else if (slot == 1)
					sprites[0].play(2, false);
				// Adds the slot's value for the current player via HudDrawer.addSlotItem, as
				// playEntrySounds does for each page entry.
				HudDrawer.addSlotItem(GameEngine.currentPlayer, freeSlots);
				// Starts on animation 3; drawActionButtons switches this sprite between animations
				// 8 and 3 on each paint.
				sprites[1] = new Sprite(11, 0);
				sprites[1].play(3, false);
				actualWidth = menuSize[2];
				minWidth = drawActionButtons(null, midX, midY, actualWidth, menuSize[3], 1);
				break;
			// Full-screen message with one row. This case does not set message, which was cleared
			// above, so the text shown is whatever is assigned to message after this call.
			case -13:
				menuSize[2] = GameMain.screenWidth;
				menuSize[3] = GameMain.screenHeight;
				selections = new int[1];
				selections[0] = 0;
				cursor = 0;
				actualWidth = menuSize[2];
				minWidth = drawMessageScreen(null, midX, midY, actualWidth, menuSize[3]);
				break;
			// Both rows start on 1: the counter shows 1 and the second button is highlighted. The
			// width is clamped to the screen here, before measuring.
			case -2:
				label = Strings.loadString(570360269).toUpperCase();
				menuSize[2] = 116;
				menuSize[3] = 95;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				if (menuSize[2] > GameMain.screenWidth)
					menuSize[2] = GameMain.screenWidth;
				selections = new int[2];
				selections[0] = 1;
				selections[1] = 1;
				actualWidth = menuSize[2];
				// The two zeros are passed on as drawCounter's colour arguments.
				minWidth = drawPageRow(null, midX, midY, actualWidth, menuSize[3], 0, 0, 1);
				break;
			// Fixed 112 by 29 box with no title and no rows, so update only animates the
			// indicator.
			case -15:
				actualWidth = menuSize[2] = 112;
				menuSize[3] = 29;
				minWidth = drawSpinnerLabel(null, midX, midY, actualWidth, menuSize[3], 1);
				break;
			// The two team images are loaded once and shared with code -3, which draws the same
			// kind of marker row.
			case -14:
				if (Images.teamSprite == null)
					Images.teamSprite = new Sprite2(Strings.loadBytes(570818963));
				if (Images.teamFrameSprite == null)
					Images.teamFrameSprite = new Sprite2(Strings.loadBytes(570819015));
				// Title formatted with the current player's mode name, so its width can change
				// from player to player.
				label = BoolParser.formatArgs(Strings.loadString(570360301), new String[] { GameEngine.getModeName(GameEngine.currentPlayer) }).toUpperCase();
				menuSize[2] = GameMain.screenWidth;
				menuSize[3] = GameMain.screenHeight;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				actualWidth = menuSize[2];
				minWidth = drawTextScreen(null, midX, midY, actualWidth, menuSize[3], 1);
				break;
			case -8:
				actualWidth = menuSize[2] = 112;
				menuSize[3] = 29;
				// Text is GameState name; the dialog has no rows and resolves with 2 on confirm.
				message = GameState.getInstance().name;
				minWidth = drawMessage(null, midX, midY, actualWidth, menuSize[3]);
				break;
			// The title keeps its case, and four extra pixels are added after the width fit.
			case -3:
				if (Images.teamSprite == null)
					Images.teamSprite = new Sprite2(Strings.loadBytes(570818963));
				if (Images.teamFrameSprite == null)
					Images.teamFrameSprite = new Sprite2(Strings.loadBytes(570819015));
				label = Strings.loadString(570360427);
				menuSize[2] = 112;
				menuSize[3] = 92;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label)) + 4;
				actualWidth = menuSize[2];
				minWidth = drawStatusList(null, midX, midY, actualWidth, menuSize[3]);
				break;
			case -12:
				// Single-button panel; twelve extra pixels of width leave room around the two
				// value lines.
				label = Strings.loadString(570360258).toUpperCase();
				menuSize[2] = 112;
				menuSize[3] = 84;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label)) + 12;
				selections = new int[1];
				selections[0] = 0;
				actualWidth = menuSize[2];
				minWidth = drawTeamHeader(null, midX, midY, actualWidth, 1);
				break;
			case -11:
				label = Strings.loadString(570360448).toUpperCase();
				itemIds = GameState.getInstance().buffer;
				menuSize[2] = 112;
				// Height is a 21 px header plus one line height and 4 px per item, plus 4; with 3
				// items and 10 px lines, 21 + 3 × 14 + 4 = 67.
				menuSize[3] = 21 + itemIds.length * (GameFlow.canvas.getLineHeight() + 4) + 4;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				actualWidth = menuSize[2];
				minWidth = drawItemList(null, midX, midY, actualWidth, 1);
				break;
			case -10:
				// Full-screen summary. offsetY loses 30 for each of the two optional sections that
				// will be missing, so with a 208 px screen and neither section present it becomes
				// 148.
				actualWidth = menuSize[2] = GameMain.screenWidth;
				menuSize[3] = GameMain.screenHeight;
				offsetY = GameMain.screenHeight;
				boolean scanner = Rules.ownsContinent(GameEngine.currentPlayer, 2);
				boolean laser = Rules.ownsContinent(GameEngine.currentPlayer, 4);
				boolean printer = Rules.ownsContinent(GameEngine.currentPlayer, 5);
				boolean analyzer = Rules.ownsContinent(GameEngine.currentPlayer, 0);
				boolean storage = Rules.ownsContinent(GameEngine.currentPlayer, 1);
				boolean cable = Rules.ownsContinent(GameEngine.currentPlayer, 3);
				boolean any = scanner || laser || printer || storage || analyzer || cable;
				// This local boolean hides the byte field within this case only; the field already
				// holds newState.
				boolean state = GameState.getInstance().done;
				if (!any)
					offsetY -= 30;
				if (!state)
					offsetY -= 30;
		        selections = new int[1];
		        selections[0] = 0;
		        // The summary lays itself out against the screen, so it receives no x or y.
		        minWidth = drawSummaryPanel(null, actualWidth, 1);
				break;
			case -1:
				// Loading dialog with no rows; update only advances the indicator, so this dialog
				// produces no result.
				label = Strings.loadString(570360116).toUpperCase();
				menuSize[2] = 112;
				menuSize[3] = 88;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				actualWidth = menuSize[2];
				minWidth = drawLoading(null, midX, midY, actualWidth, menuSize[3]);
				break;
			case -6:
				// Same title string as -2 but not uppercased. Both rows start on 1: counter value
				// 1 and the second button.
				label = Strings.loadString(570360269);
				menuSize[2] = 112;
				menuSize[3] = 90;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				selections = new int[2];
				selections[0] = 1;
				selections[1] = 1;
				actualWidth = menuSize[2];
				minWidth = drawInfoRow(null, midX, midY, actualWidth, 0, 0, 1);
				break;
			case -5:
				label = Strings.loadString(570360269).toUpperCase();
				menuSize[2] = 112;
				menuSize[3] = 46;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				selections = new int[1];
				// power is source unit health minus 1. With health 3, min(2, 3) is 2 and the
				// second of two options starts selected; with health 5 the cap gives 3 and the
				// third option starts selected.
				int power = GameEngine.territories.units[GameEngine.sourceIndex].health - 1;
				selections[0] = Math.min(power, 3) == 2 ? 1 : 2;
				actualWidth = menuSize[2];
				minWidth = drawSelector(null, midX, midY, actualWidth, 1);
				break;
			case -4:
				label = Strings.loadString(570360404).toUpperCase();
				menuSize[2] = 112;
				menuSize[3] = 83;
				menuSize[2] = Math.max(menuSize[2], GameFlow.canvas.measureString(label));
				selections = new int[1];
				// Starts on the second of the two buttons.
				selections[0] = 1;
				actualWidth = menuSize[2];
				minWidth = drawStatsPanel(null, midX, midY, actualWidth, 1);
				break;
		}
		// Six pixels for the frame inset that paint removes and four more as margin, capped at the
		// screen width; the box only grows. A measured 120 on a 112 box gives 130. A routine that
		// returns -1 leaves the box unchanged.
		minWidth = minWidth + 6;
		minWidth = minWidth + 4;
		if (minWidth > GameMain.screenWidth)
			minWidth = GameMain.screenWidth;
		if (minWidth > actualWidth)
			menuSize[2] = minWidth;
	}

	/**
	 * Draws the dialog centred on the given point and returns whatever the code's body routine
	 * returns. It returns -1 without drawing when stopped or during some GameFlow states. A null
	 * Graphics runs only the layout arithmetic. Painting after a confirm press is what arms the
	 * press for update.
	 */
	public static final int paint(Graphics g, int centerX, int centerY)
	{
		if (!active)
			return -1;
		// GameFlow state 117 hides every dialog except -3, -15 and -14; states 168, 194 and 183
		// hide all of them.
		if (GameFlow.state == 117 && state != -3 && state != -15 && state != -14)
			return -1;
		else if (GameFlow.state == 168 || GameFlow.state == 194 || GameFlow.state == 183)
			return -1;
		int minWidth = -1;
		int w = menuSize[2];
		int h = menuSize[3];
		// Code -12 ignores the given centre height and sits 3 px below the middle of the screen.
		if (state == -12)
			centerY = (GameMain.screenHeight >> 1) + 3;
		// Code -9 moves down 5 px on screens more than 128 and less than 160 px tall.
		if (state == -9 && GameMain.screenHeight > 128 && GameMain.screenHeight < 160)
			centerY += 5;
		int x = centerX - (w >> 1);
		int y = centerY - (h >> 1);
		int startY = y;
		if (g != null)
		{
			// Full-screen codes clear the whole screen instead of drawing a frame: dark grey for
			// -10 and -9, black for -13 and -14.
			if (state == -13 || state == -14 || state == -10 || state == -9)
			{
				if (state == -10 || state == -9)
					g.setColor(0x242323);
				else
					g.setColor(0, 0, 0);
				g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
			}
			else
				Cache.drawFrame(g, x, y, w, h);
		}
		// Content is inset by 3 px on each side, so six is taken from the width and height; the
		// top inset is one pixel less when there is a title.
		x = x + 3;
		if (label == null)
			y = y + 3;
		else
			y = y + 2;
		w = w - 6;
		h = h - 6;
		int oldY = 0;
		// On screens taller than 180 px, code -9 draws its title at y 3; after the separator the
		// saved body start is added back, so the body begins below both.
		if (state == -9 && GameMain.screenHeight > 180)
		{
			oldY = y;
			y = 3;
		}
		if (label != null)
		{
			if (g != null)
				GameFlow.canvas.drawStringAligned(g, label, x + (w >> 1) + 1, y, 17);
			// The separator runs one pixel further left and is one pixel wider than the title
			// area: a grey line, then a black line under it.
			x = x - 1;
			w = w + 1;
			y = y + GameFlow.canvas.getLineHeight();
			y = y + 2;
			if (g != null)
			{
				g.setColor(0x6C6A5A);
				g.drawLine(x, y, x + w, y);
			}
			y = y + 1;
			if (g != null)
			{
				g.setColor(0x000000);
				g.drawLine(x, y, x + w, y);
			}
			y = y + 1;
			// Net advance is line height plus 2 below the title top. With a 10 px line, y ends 14
			// px below the frame top and h loses 11, the title block height past the 3 px inset.
			y = y - 2;
			h -= y - (startY + 3);
		}
		if (state == -9 && GameMain.screenHeight > 180)
			y = y + oldY;
		// Each body routine is called with mode 0 here; routines that take colours receive -1 for
		// them.
		switch (state)
		{
			case -15:
				minWidth = drawSpinnerLabel(g, x, y, w, h, 0);
				break;
			case -13:
				minWidth = drawMessageScreen(g, x, y, w, h);
				break;
			case -14:
				minWidth = drawTextScreen(g, x, y, w, h, 0);
				break;
			case -7:
				minWidth = drawActionButtons(g, x, y, w, h, 0);
				break;
			case -6:
				minWidth = drawInfoRow(g, x, y, w, -1, -1, 0);
				break;
			case -5:
				minWidth = drawSelector(g, x, y, w, 0);
				break;
			case -4:
				minWidth = drawStatsPanel(g, x, y, w, 0);
				break;
			case -2:
				minWidth = drawPageRow(g, x, y, w, h, -1, -1, 0);
				break;
			case -9:
				minWidth = drawDetailPanel(g, x, y, w, -1, -1, 0);
				break;
			case -8:
				minWidth = drawMessage(g, x, y, w, h);
				break;
			case -12:
				minWidth = drawTeamHeader(g, x, y, w, 0);
				break;
			case -11:
				minWidth = drawItemList(g, x, y, w, 0);
				break;
			case -10:
				minWidth = drawSummaryPanel(g, w, 0);
				break;
			case -1:
				minWidth = drawLoading(g, x, y, w, h);
				break;
			case -3:
				minWidth = drawStatusList(g, x, y, w, h);
				break;
		}
		// Latches the confirm press once a frame has been painted after it, which lets update
		// treat it as validKey on the next tick.
		if (keyHandled && !wasShown)
			wasShown = true;
		return minWidth;
	}

	/**
	 * One input tick. It reads held direction keys and a confirm press, moves the cursor between
	 * rows and the option within a row, then lets the current code decide whether the dialog
	 * resolves. Nothing happens while stopped or without focus.
	 */
	public static final void update()
	{
		if (!active)
			return;
		if (!hasFocus)
			return;
		int newSelection = -1;
		boolean key2 = Input.isHeld(256);
		boolean key8 = Input.isHeld(128);
		boolean key4 = Input.isHeld(64);
		boolean key6 = Input.isHeld(32);
		// Confirm is either of two key bits pressed this tick.
		boolean key5 = Input.wasPressed(16) | Input.wasPressed(4194304);
		boolean cFlag = false;
		switch (state)
		{
			case -9:
				cFlag = cursor == 0;
				break;
			case -6:
				cFlag = cursor == 0;
				break;
			case -2:
				cFlag = cursor == 0;
				break;
		}
		// In states -9, -6 and -2, left and right on the first row also light the Cache arrow hints.
		if (cFlag)
		{
			if (key4)
				Cache.showLeftHint();
			else if (key6)
				Cache.showRightHint();
		}
		// Clearing Input keeps the press from being seen again. keyHandled then blocks all row and
		// option navigation until a code handler clears it or setState runs.
		if (key5)
		{
			keyHandled = true;
			Input.clearKeys();
		}
		if (selections != null && !keyHandled)
		{
			if (cursor == -1)
			{
				if (key2 || key8 || key4 || key6 || key5)
					cursor = 0;
			}
			else
			{
				if (key2)
				{
					// In -9 with a single page the cursor cannot move between rows; moving up
					// always clears scrolled when there are several pages.
					if (cursor > 0 && (state != -9 || entries.length != 1))
						cursor--;
					if (state == -9 && entries.length > 1)
						scrolled = false;
				}
				else if (key8)
				{
					if (cursor < selections.length - 1 && (state != -9 || entries.length != 1))
						cursor++;
					// Moving down on a multi-page -9 sets scrolled only when countOccupied reports
					// 5.
					if (state == -9 && entries.length > 1)
					{
						if (GameEngine.countOccupied(GameEngine.currentPlayer) == 5)
							scrolled = true;
					}
				}
				// Left goes down to the row minimum from getOptionCount(cursor, 0). At the minimum
				// it wraps to the maximum minus 1, or to 1 if that is not positive, but only in
				// dialogs with two or more rows that are not scrolled. In -2 row 1 (options 0 and
				// 1), left from 0 wraps to 1.
				if (key4)
				{
					if (selections[cursor] > getOptionCount(cursor, 0))
						selections[cursor]--;
					else
					{
						int value = getOptionCount(cursor, 1) - 1;
						if (selections.length > 1 && !scrolled
								&& (state != -9 || entries.length != 1 || GameEngine.countOccupied(GameEngine.currentPlayer) != 5))
							selections[cursor] = value > 0 ? value : 1;
					}
				}
				else if (key6)
				{
					// Right goes up to the row maximum minus 1 and wraps to the minimum only when
					// there are two or more rows. On a -9 with 4 pages, right from page index 3
					// returns to 0; single-row dialogs stop at the ends.
					if (selections[cursor] < getOptionCount(cursor, 1) - 1)
						selections[cursor]++;
					else
					{
						if (selections.length > 1)
							selections[cursor] = getOptionCount(cursor, 0);
					}
				}
			}
		}
		// A confirm is acted on only after paint has shown the dialog since the press.
		boolean validKey = keyHandled && wasShown;
		switch (state)
		{
			case -1:
				// The loading dialog only animates; tickSpinner returns -1, so no result is
				// produced.
				newSelection = tickSpinner();
				break;
			case -4:
				if (validKey)
				{
					// A confirm with focus on another row puts focus back on row 0 and re-arms the
					// key instead of resolving.
					if (cursor != 0)
					{
						keyHandled = false;
						cursor = 0;
						break;
					}
					if (cursor == 0)
					{
						// First button resolves with 2, second with 1.
						if (selections[cursor] == 0)
							newSelection = 2;
						else if (selections[cursor] == 1)
							newSelection = 1;
					}
				}
				break;
			case -5:
				if (validKey)
				{
					if (cursor != 0)
					{
						keyHandled = false;
						cursor = 0;
						break;
					}
					if (cursor == 0)
					{
						// Option i resolves with 1 and sets choice to i + 1, so choice is 1 to 3.
						if (selections[cursor] == 0)
						{
							choice = 1;
							newSelection = 1;
							break;
						}
						if (selections[cursor] == 1)
						{
							choice = 2;
							newSelection = 1;
							break;
						}
						if (selections[cursor] == 2)
						{
							choice = 3;
							newSelection = 1;
						}
					}
				}
				break;
			case -6:
				if (validKey)
				{
					// The first confirm on the counter row only moves focus to the buttons; a
					// confirm there resolves with 2 for the first button, or with 1 and the
					// counter value in choice for the second.
					if (cursor == 0)
					{
						keyHandled = false;
						cursor = 1;
						break;
					}
					if (cursor == 1)
					{
						if (selections[cursor] == 0)
							newSelection = 2;
						else if (selections[cursor] == 1)
						{
							choice = selections[0];
							newSelection = 1;
						}
					}
				}
				break;
			case -2:
				if (validKey)
				{
					if (cursor == 0)
					{
						// Same as -6, but moving to the buttons also forces the second button to
						// be selected.
						keyHandled = false;
						cursor = 1;
						selections[cursor] = 1;
						break;
					}
					if (cursor == 1)
					{
						if (selections[cursor] == 0)
							newSelection = 2;
						else if (selections[cursor] == 1)
						{
							choice = selections[0];
							newSelection = 1;
						}
					}
				}
				break;
			case -7:
				if (validKey)
				{
					// A confirm skips the spinner to its end. The spinner advances 100 per tick
					// and the dialog resolves with 0 once it has finished, with or without a key.
					if (spinner != null && !spinner.isFinished())
						spinner.finish();
					keyHandled = false;
				}
				if (spinner != null)
					spinner.advance(100);
				if (spinner == null || spinner.isFinished())
					newSelection = 0;
				break;
			case -11:
				// Any confirm resolves with 2.
				if (validKey)
					newSelection = 2;
				break;
			case -9:
				// Left or right previews the page in selections[0], whichever row has focus and
				// whether or not the value changed.
				if (key4 || key6)
					playEntrySounds(selections[0]);
				if (validKey)
				{
					if (cursor == 0)
					{
						keyHandled = false;
						cursor = 1;
						break;
					}
					else if (cursor == 1)
					{
						// With one button, only option 0 resolves, with the page index as choice.
						if (multiPage)
						{
							if (selections[1] == 0)
							{
								choice = selections[0];
								newSelection = 1;
							}
							break;
						}
						// With two buttons, the first resolves with 2 and the second with 1,
						// carrying the page index as choice.
						if (selections[1] == 0)
							newSelection = 2;
						else if (selections[1] == 1)
						{
							choice = selections[0];
							newSelection = 1;
						}
					}
				}
				break;
			case -3:
				// The status dialog only animates; pollSpinner returns -1, so no result comes from
				// here.
				newSelection = pollSpinner();
				break;
			case -10:
				if (validKey)
				{
					if (cursor != 0)
					{
						keyHandled = false;
						cursor = 0;
						break;
					}
					// Single-button dialog: option 0 resolves with 1.
					if (selections[0] == 0)
						newSelection = 1;
				}
				break;
			case -12:
				if (validKey)
				{
					if (cursor != 0)
					{
						keyHandled = false;
						cursor = 0;
						break;
					}
					if (selections[0] == 0)
						newSelection = 1;
				}
				break;
			case -8:
				if (validKey)
					newSelection = 2;
				break;
			case -15:
				newSelection = pollIndicator();
				break;
			case -14:
				// Same as -7, except the spinner advances before the confirm is checked.
				if (spinner != null)
					spinner.advance(100);
				if (validKey)
				{
					if (spinner != null && !spinner.isFinished())
						spinner.finish();
					keyHandled = false;
				}
				if (spinner == null || spinner.isFinished())
					newSelection = 0;
				break;
			case -13:
				if (spinner != null)
					spinner.advance(100);
				if (validKey)
				{
					if (spinner != null && !spinner.isFinished())
						spinner.finish();
					keyHandled = false;
				}
				if (spinner == null || spinner.isFinished())
					newSelection = 0;
				break;
		}
		// selection is written only when a result was produced and then stays set until the next
		// setState.
		if (newSelection != -1)
			selection = newSelection;
	}

	/**
	 * paint and update do nothing after this until setState opens another dialog.
	 */
	public static final void stop()
	{
		active = false;
	}

	// mode 1 only measures and returns the needed width; otherwise -1
	private static int drawOptions(Graphics g, int x, int y, int w, int spacing, String[] options, int active, int mode)
	{
		// Each button is as wide as the widest label plus 20, then drawn 6 px narrower; labels of
		// 30 and 40 px give 60 and then 54.
		int btnW = 0;
		int total = 0;

		int btnCount = options.length;
		for (int i = 0; i < btnCount; i++)
			btnW = Math.max(btnW, GameFlow.canvas.measureString(options[i]));
		btnW = btnW + 8 + 12;

		int spread = 0;
		if (spacing > 0)
		{
			if (btnCount > 1)
				spread = (w / btnCount) - ((btnCount - 1) * spacing >> 1);
			else
				spread = w / btnCount;
			Math.max(spread, btnW);
		}
		btnW = btnW - 6;

		// Centres the row: the gap left after all buttons and spacers is halved. For w 106 with
		// two 54 px buttons and spacing 1, (106 − 109) >> 1 gives −2.
		int startX = x + (w - ((btnW * btnCount) + (spacing * (btnCount - 1))) >> 1);
		for (int i = 0; i < btnCount; i++)
		{
			// Only the button whose index equals active is highlighted; an active of -1 highlights
			// none.
			boolean selected = active == i;
			// Buttons are drawn and counted only when spacing is positive; total includes a spacer
			// after each button, so two 54 px buttons with spacing 1 give 110.
			if (spacing > 0)
			{
				if (hasFocus)
					Cache.drawTextBox(g, startX, y, btnW, 15, options[i], selected, true);
				else
					Cache.drawTextBox(g, startX, y, btnW, 15, options[i], selected, false);
				startX = startX + (btnW + spacing);
				total = total + (btnW + spacing);
			}
		}

		// When measuring, the result is never smaller than the given width.
		if (mode == 1)
			return Math.max(total, w);
		return -1;
	}

	/**
	 * Draws a counter row at vertical position x (the parameter is used as a height): left and
	 * right arrows 38 px either side of the screen centre when focused, a 31 px highlight box and
	 * the value centred between them. On a 176 px screen the arrows sit at 50 and 126. It returns
	 * -1.
	 */
	private static byte drawCounter(Graphics g, int x, int value, boolean inMiddle, int color1, int color2)
	{
		byte actW = -1;
		int bandW = 31;
		int overlayY = GameMain.halfWidth - bandW - 7;
		int bottomY = GameMain.halfWidth + bandW + 7;
		if (hasFocus && g != null)
		{
			Cache.drawIconButton(g, 0, overlayY, x, 20, true, color1, color2);
			Cache.drawIconButton(g, 3, bottomY, x, 24, true, color1, color2);
		}
		if (g != null)
			Cache.drawHighlight(g, GameMain.halfWidth - (bandW >> 1) - 2, x - 2, bandW, 15, inMiddle);
		// The number is centred half of the tallest of the line height and the two arrow icon
		// heights below the top.
		x = x + (Math.max(Math.max(GameFlow.canvas.getLineHeight(), Images.iconRects[0][3]), Images.iconRects[3][3]) >> 1);
		String numberStr = "" + value;
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, numberStr, GameMain.halfWidth, x, 3);
		return actW;
	}

	/**
	 * Wrapped text, then the looping indicator below it. The measuring pass returns -1 at once, so
	 * the loading box keeps its base size.
	 */
	private static final byte drawLoading(Graphics g, int actX, int actY, int currW, int currH)
	{
		int screenX = GameMain.halfWidth;
		byte result = -1;
		int padding = 3 + 4;
		if (g == null)
			return result;
		int startY = actY;
		actY = actY + padding;
		// lines[0] holds the characters; lines[1] and lines[2] hold one pair of values per wrapped
		// line, so lines[1].length is the line count.
		char[][] lines = GameFlow.canvas.wrapText(Strings.loadString(570360440), GameMain.screenWidth - 20);
		for (int j = 0; j < lines[1].length; j++)
		{
			if (g != null)
				GameFlow.canvas.drawCharSpan(g, lines[0], lines[1][j], lines[2][j], screenX, actY, actX, startY, currW, currH, 17);
			actY = actY + GameFlow.canvas.getLineHeight();
		}
		actY = actY + 4;
		try
		{
			if (indicator != null)
			{
				indicator.computeBounds();
				if (g != null)
				{
					// boundsResult holds the values of the frame last updated, so indicator.computeBounds()
					// must run before it is read.
					int spinnerH = Sprite.boundsResult[5];
					// The indicator is painted with its middle half a frame height below the text,
					// so its top starts 4 px under the last line.
					int spinnerMidY = actY + (spinnerH >> 1);
					indicator.paint(g, screenX, spinnerMidY);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Advances the indicator by 100 per update and always returns -1, which leaves the loading
	 * dialog open.
	 */
	private static final int tickSpinner()
	{
		int result = -1;
		try
		{
			if (indicator != null)
				indicator.advance(100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Body of code -2: a text line showing source unit health plus the counter value, an optional
	 * counter row, then two buttons. With health 4 and the counter on 2, the shown number is 6.
	 * lineH and value are forwarded as drawCounter's colours.
	 */
	private static final int drawPageRow(Graphics g, int xDest, int yDest, int wDest, int hDest, int lineH, int value,
			int mode)
	{
		int minWidth = -1;
		int x = xDest;
		int currW = wDest;
		int startX = x;
		int y = yDest;
		int startY = y;
		y = y + 7;
		char[][] ch = GameFlow.canvas.wrapText(
				Strings.loadString(570360231) + (GameEngine.territories.units[GameEngine.sourceIndex].health + selections[0]),
				wDest - 20);
		for (int i = 0; i < ch[1].length; i++)
		{
			if (g != null)
				GameFlow.canvas.drawCharSpan(g, ch[0], ch[1][i], ch[2][i], GameMain.halfWidth, y, xDest, startY, wDest, hDest, 17);
			y = y + GameFlow.canvas.getLineHeight();
		}
		y = y + 4;
		y = y + 2;
		// These two groups of GameFlow states decide which GameState value gates the counter. Any
		// other state shows the counter if either value exceeds 1.
		boolean placingArmies = GameFlow.state == 119 || GameFlow.state == 118 || GameFlow.state == 143 || GameFlow.state == 142;
		boolean placingContinentArmies = GameFlow.state == 148 || GameFlow.state == 151 || GameFlow.state == 147 || GameFlow.state == 150;
		if (hasFocus)
		{
			if (placingArmies)
			{
				// When there is no choice to make, focus jumps to the button row while painting,
				// so the first confirm resolves at once.
				if (GameState.getInstance().limit > 1)
					drawCounter(g, y, selections[0], cursor == 0, lineH, value);
				else
					cursor = 1;
			}
			else if (placingContinentArmies)
			{
				if (GameState.getInstance().scores[GameState.getInstance().stance] > 1)
					drawCounter(g, y, selections[0], cursor == 0, lineH, value);
				else
					cursor = 1;
			}
			else
			{
				if (GameState.getInstance().limit > 1 || GameState.getInstance().scores[GameState.getInstance().stance] > 1)
					drawCounter(g, y, selections[0], cursor == 0, lineH, value);
				else
					cursor = 1;
			}
		}
		int actW = 0;
		x = startX;
		// The area below is reserved for the counter whether or not it was drawn, so the buttons
		// stay in the same place.
		y = y + Images.iconRects[0][3];
		y = y + 2;
		y = y + 4;
		String btn0 = Strings.loadString(570360424).toUpperCase();
		String btn1 = Strings.loadString(570360248).toUpperCase();
		int active = -1;
		// The buttons show a highlight only while the cursor is on row 1.
		if (cursor == 1)
			active = selections[1];
		actW = drawOptions(g, x, y, wDest, 1, new String[] { btn0, btn1 }, active, mode);
		if (mode == 1)
			currW = Math.max(wDest, actW);
		if (mode != 1)
		{
			if (actW != -1)
			{
				cursor = 1;
				selections[1] = actW;
				minWidth = 0;
			}
		}
		// Measure result is the larger of the given width and the button row.
		if (mode == 1)
			minWidth = currW;
		return minWidth;
	}

	/**
	 * Body of code -3: text wrapped at 102 px, the indicator, then a row of team markers. It
	 * returns -1 on both passes.
	 */
	private static byte drawStatusList(Graphics g, int actX, int actY, int currW, int currH)
	{
		int startY = actY;
		actY = actY + 7;
		char[][] lines = GameFlow.canvas.wrapText(Strings.loadString(570360074), 102);
		for (int j = 0; j < lines[1].length; j++)
		{
			if (g != null)
				GameFlow.canvas.drawCharSpan(g, lines[0], lines[1][j], lines[2][j], GameMain.halfWidth, actY, actX, startY, currW, currH, 17);
			actY = actY + GameFlow.canvas.getLineHeight();
		}
		actY = actY + 4;
		try
		{
			if (indicator != null)
			{
				indicator.computeBounds();
				if (g != null)
					indicator.paint(g, GameMain.halfWidth, actY + (Sprite.boundsResult[5] >> 1));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The marker row starts 4 px below the indicator's frame height, which was read from
		// boundsResult above.
		int markerY = actY + Sprite.boundsResult[5];
		markerY += 4;
		int count = 0;
		int first = -1;
		// Finds the first index whose weight is 1 and counts all such indices.
		for (int i = 0; i < GameState.getInstance().weights.length; i++)
		{
			if (GameState.getInstance().weights[i] == 1)
			{
				if (first == -1)
					first = i;
				count++;
			}
		}
		// Each marker is 13 px wide with 6 px gaps, centred in the box; three markers take 3 × 13
		// + 2 × 6 = 51 px.
		int markerX = actX + (currW - (count * 13 + (count - 1) * 6) >> 1);
		// Draws count consecutive markers from the first flagged index onward.
		for (int i = first; i < first + count; i++)
		{
			// The current player's marker uses the lower row of the team colour strip and a
			// different frame region. The strip column is 9 times the player's targets value.
			if (i == GameEngine.currentPlayer)
			{
				if (g != null)
					Images.teamSprite.drawSubRegion(g, 9 * GameState.getInstance().targets[i], 3, 9, 3, markerX + 2, markerY + 2, 20);
				if (g != null)
					Images.teamFrameSprite.drawSubRegion(g, 19, 0, 13, 7, markerX, markerY, 20);
			}
			else
			{
				if (g != null)
					Images.teamSprite.drawSubRegion(g, 9 * GameState.getInstance().targets[i], 0, 9, 3, markerX + 2, markerY + 2, 20);
				if (g != null)
					Images.teamFrameSprite.drawSubRegion(g, 0, 0, 13, 7, markerX, markerY, 20);
			}
			// An extra overlay marks any player whose summed counts are zero.
			if (UnitGroup.sumCounts(GameState.getInstance(), i) == 0 && g != null)
				Images.teamFrameSprite.drawSubRegion(g, 32, 0, 11, 5, markerX + 1, markerY + 1, 20);
			markerX += 13;
			if (i < first + count - 1)
			{
				if (g != null)
					Images.teamFrameSprite.drawSubRegion(g, 13, 0, 6, 7, markerX, markerY, 20);
				markerX += 6;
			}
		}
		return -1;
	}

	/**
	 * Advances the indicator by 100 per update and always returns -1.
	 */
	private static final int pollSpinner()
	{
		int result = -1;
		try
		{
			if (indicator != null)
				indicator.advance(100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Body of code -4; hDest carries the mode, 1 from setState and 0 from paint. Shows source
	 * health minus 1 and target health, each capped at 3, then two buttons unless GameFlow state
	 * is 177. With source health 6 and target health 2 it shows 3 and 2.
	 */
	private static final int drawStatsPanel(Graphics g, int xDest, int yDest, int wDest, int hDest)
	{
		int minWidth = -1;
		yDest = yDest + 12;
		int cipherlevel = Math.min(GameEngine.territories.units[GameEngine.sourceIndex].health - 1, 3);
		int levelAdd = Math.min(GameEngine.territories.units[GameEngine.targetIndex].health, 3);
		int actW = 0;
		String str1 = Strings.loadString(570360270) + " - " + cipherlevel;
		str1 = str1.toUpperCase();
		String str2 = "x";
		str2 = str2.toUpperCase();
		String str3 = Strings.loadString(570360209) + " - " + levelAdd;
		str3 = str3.toUpperCase();
		// Measured width is the first line plus 12, or the button row if that is wider.
		actW = 12 + GameFlow.canvas.measureString(str1);
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, str1, GameMain.halfWidth, yDest, 3);
		yDest = yDest + GameFlow.canvas.getLineHeight();
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, str2, GameMain.halfWidth, yDest, 3);
		yDest = yDest + GameFlow.canvas.getLineHeight();
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, str3, GameMain.halfWidth, yDest, 3);
		yDest = yDest + GameFlow.canvas.getLineHeight();
		if (GameFlow.state != 177)
		{
			String btn0 = Strings.loadString(570360201).toUpperCase();
			String btn1 = Strings.loadString(570360141).toUpperCase();
			int active = -1;
			// Highlight follows selections[0] only while focus is on row 0.
			if (cursor == 0)
				active = selections[0];
			int optW = drawOptions(g, xDest + 4, yDest, wDest - 4 - 4, 1, new String[] { btn0, btn1 }, active, hDest);
			if (hDest == 1)
				actW = Math.max(actW, optW);
			if (hDest != 1)
			{
				if (optW != -1)
				{
					cursor = 0;
					selections[0] = optW;
					minWidth = 0;
				}
			}
			// In GameFlow state 177 there are no buttons, and the measure falls through to return
			// -1.
			if (hDest == 1)
				return actW;
		}
		return minWidth;
	}

	/**
	 * Body of code -5; hDest carries the mode. Shows one button per option: min(source health − 1,
	 * 3) of them, always in the same order. This needs source health of at least 2 so that at
	 * least one option exists.
	 */
	private static final int drawSelector(Graphics g, int xDest, int yDest, int wDest, int hDest)
	{
		int minWidth = -1;
		yDest = yDest + 3;
		yDest = yDest + 4;
		String btn_save = Strings.loadString(570360240);
		String btn_exit = Strings.loadString(570360244);
		String btn_cancel = Strings.loadString(570360302);
		int power = GameEngine.territories.units[GameEngine.sourceIndex].health - 1;
		power = Math.min(power, 3);
		String[] options = new String[power];
		if (options.length <= 1)
			options[0] = btn_save;
		else if (options.length <= 2)
		{
			options[0] = btn_save;
			options[1] = btn_exit;
		}
		else if (options.length <= 3)
		{
			options[0] = btn_save;
			options[1] = btn_exit;
			options[2] = btn_cancel;
		}
		int active = -1;
		if (cursor == 0)
			active = selections[0];
		// Buttons are 4 px apart in a row one pixel narrower than the body.
		int actW = drawOptions(g, xDest, yDest, wDest - 1, 4, options, active, hDest);
		int temporaryW = 0;
		if (hDest == 1)
			temporaryW = actW;
		if (hDest != 1)
		{
			if (actW != -1)
			{
				cursor = 0;
				selections[0] = actW;
				minWidth = 0;
			}
		}
		// Measure result is the width of the button row.
		if (hDest == 1)
			minWidth = temporaryW;
		return minWidth;
	}

	/**
	 * Body of code -6: two centred "label value" lines (source health, then the source unit's free
	 * slots), an optional counter row, then two buttons.
	 */
	private static final int drawInfoRow(Graphics g, int xDest, int yDest, int wDest, int lineH, int value, int mode)
	{
		int startX = 0;
		int minWidth = -1;
		yDest = yDest + 3;
		yDest = yDest + 4;
		String barmin = Strings.loadString(570360093);
		String barval = (GameEngine.territories.units[GameEngine.sourceIndex].health) + "";
		String pointlabel = Strings.loadString(570360098);
		String pointval = UnitGroup.getFreeSlots(GameEngine.territories.units[GameEngine.sourceIndex]) + "";
		startX = 0;
		startX = startX + GameFlow.canvas.measureString(barmin);
		startX = startX + GameFlow.canvas.measureString(barval);
		// Both arguments are the line height, so h is simply the line height.
		int h = Math.max(GameFlow.canvas.getLineHeight(), GameFlow.canvas.getLineHeight());
		// Centres each line: with wDest 106 and a combined text width of 46, the line starts 30 px
		// in.
		startX = xDest + (wDest - startX >> 1);
		if (g != null)
			GameFlow.canvas.drawString(g, barmin, startX, yDest);
		startX = startX + GameFlow.canvas.measureString(barmin);
		if (g != null)
			GameFlow.canvas.drawString(g, barval, startX, yDest);
		yDest = yDest + h;
		startX = 0;
		startX = startX + GameFlow.canvas.measureString(pointlabel);
		startX = startX + GameFlow.canvas.measureString(pointval);
		startX = xDest + (wDest - startX >> 1);
		if (g != null)
			GameFlow.canvas.drawString(g, pointlabel, startX, yDest);
		startX = startX + GameFlow.canvas.measureString(pointlabel);
		if (g != null)
			GameFlow.canvas.drawString(g, pointval, startX, yDest);
		yDest = yDest + (h + 4);
		yDest = yDest + 2;
		if (hasFocus)
		{
			// The counter appears only when the source unit has more than one free slot; its range
			// comes from getOptionCount, 1 up to GameState moveLimit.
			if (UnitGroup.getFreeSlots(GameEngine.territories.units[GameEngine.sourceIndex]) > 1)
				drawCounter(g, yDest, selections[0], cursor == 0, lineH, value);
			else
				cursor = 1;
		}
		startX = xDest;
		yDest = yDest + (Images.iconRects[0][3] + 4);
		yDest = yDest + 2;
		String btn_buy = Strings.loadString(570360424).toUpperCase();
		String btn_skip = Strings.loadString(570360185).toUpperCase();
		int active = -1;
		if (cursor == 1)
			active = selections[1];
		int actW = drawOptions(g, startX, yDest, wDest, 1, new String[] { btn_buy, btn_skip }, active, mode);
		int temporaryW = 0;
		if (mode == 1)
			temporaryW = actW;
		if (mode != 1)
		{
			if (actW != -1)
			{
				cursor = 1;
				selections[1] = actW;
				minWidth = 0;
			}
		}
		if (mode == 1)
			minWidth = temporaryW;
		return minWidth;
	}

	/**
	 * Body of code -7: the slot picture on a backdrop, a three-letter slot label and the spinner
	 * in the corner. Measuring returns the current box width, so setState widens the box by 10
	 * (capped at the screen width). A confirm-bit press resets the single row to option 0 and
	 * returns 0.
	 */
	private static final int drawActionButtons(Graphics g, int actX, int actY, int currW, int currH, int mode)
	{
		int minWidth = -1;
		Images.getPressedArrow();
		if (Input.wasPressed(16))
		{
			cursor = 0;
			selections[cursor] = 0;
			minWidth = 0;
		}
		if (mode == 1)
			return menuSize[2];
		if (g == null)
			return minWidth;
		int centerY = actY + (currH >> 1);
		centerY -= 1;
		// The backdrop is drawn with animation 8 on each paint, so the sprite's animation changes
		// every frame.
		sprites[1].play(8, false);
		sprites[1].paint(g, GameMain.halfWidth, centerY);
		int freeSlots = GameEngine.getSlotValue(currentIndex);
		// For the last two indices of resolveTargetState, animation 3 is drawn instead of the slot
		// icons and the slot picture.
		if (freeSlots == GameEngine.resolveTargetState.length - 1 || freeSlots == GameEngine.resolveTargetState.length - 2)
		{
			sprites[1].play(3, false);
			sprites[1].paint(g, GameMain.halfWidth, centerY);
		}
		else
		{
			HudDrawer.drawSlotIcons(g, GameEngine.currentPlayer, freeSlots, GameMain.halfWidth, centerY + 1);
			sprites[0].paint(g, GameMain.halfWidth, centerY);
		}
		int smallRow = GameMain.halfWidth + spinnerX - 14;
		int labelY = centerY + spinnerY + 7;
		// Label is the first three characters of the slot type string plus a period, so that
		// string needs at least three characters.
		String label = Strings.loadString(GameEngine.getSlotType(currentIndex));
		label = label.substring(0, 3);
		label = label + ".";
		GameFlow.canvas.drawStringAligned(g, label, smallRow, labelY, 3);
		// Spinner sits 10 px in from the right edge and 11 px up from the bottom of the body.
		if (spinner != null)
			spinner.paint(g, actX + currW - 10, actY + currH - 10 - 1);
		return minWidth;
	}

	/**
	 * Draws message centred in the box, clipped to the box so long text cannot spill out, then
	 * restores the full-screen clip; a null message draws nothing. It returns -1.
	 */
	private static final int drawMessage(Graphics g, int actX, int actY, int currW, int currH)
	{
		if (g == null)
			return -1;
		g.setClip(actX, actY, currW, currH);
		if (message != null)
			GameFlow.canvas.drawStringAligned(g, message, actX + (currW >> 1), actY + (currH >> 1) - 1, 3);
		g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		return -1;
	}

	// previews the three items of a page in the slot
	private static final void playEntrySounds(int page)
	{
		// Pages outside the entries range are ignored; each page row must hold at least three slot
		// indices.
		if (page >= 0 && page < entries.length)
		{
			for (int i = 0; i < 3; i++)
			{
				int entry = entries[page][i];
				GameEngine.getSlotSubtype(entry);
				GameEngine.getSlotSize(entry);
				int count = GameEngine.getSlotValue(entry);
				GameEngine.getSlotSize(entry);
				HudDrawer.addSlotItem(GameEngine.currentPlayer, count);
			}
			return;
		}
	}

	/**
	 * Page of three items with arrows when there are several pages, a page counter "n/total", and
	 * buttons. With multiPage there is a single button.
	 */
	private static final int drawDetailPanel(Graphics g, int actX, int actY, int currW, int color1, int color2, int mode)
	{
		int minWidth = -1;
		// The title sits 24 px below the body start and shows UnitGroup.getCost after it.
		actY += 17;
		int startX = actX;
		int startY = actY;
		actY += 7;
		String title = Strings.loadString(570360347);
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, title + " " + UnitGroup.getCost(), actX + (currW >> 1), actY, 17);
		// Arrow buttons at x 4 and 4 px from the right edge, level with the items; shown only when
		// there is more than one page.
		int arrowY = startY + 7 + GameFlow.canvas.getLineHeight() + 4 + 20;
		if (entries.length > 1 && g != null)
			Cache.drawIconButton(g, 0, 4, arrowY, 6, true, color1, color2);
		int rightX = GameMain.screenWidth - 4;
		if (entries.length > 1 && g != null)
			Cache.drawIconButton(g, 3, rightX, arrowY, 10, true, color1, color2);
		// The three items are drawn at the screen centre minus 36, at the centre, and at the
		// centre plus 36.
		int itemX = GameMain.halfWidth - 50;
		int itemY = startY + 7 + GameFlow.canvas.getLineHeight() + 4 + 20;
		// With a single page the page row is skipped while painting, so focus lands on the
		// buttons.
		if (cursor == 0 && entries.length == 1)
			cursor = 1;
		int entry0 = entries[selections[0]][0];
		int labelId0 = GameEngine.getSlotType(entry0);
		int type0 = GameEngine.getSlotSubtype(entry0);
		GameEngine.getSlotSize(entry0);
		int count0 = GameEngine.getSlotValue(entry0);
		// The owned flag tests the current player against the slot size value.
		boolean owned0 = UnitGroup.isMatchingKind(GameEngine.currentPlayer, GameEngine.getSlotSize(entry0));
		itemX += 14;
		if (g != null)
			HudDrawer.drawLabeledSlot(g, type0, count0, labelId0, owned0, itemX, itemY);
		int entry1 = entries[selections[0]][1];
		int labelId1 = GameEngine.getSlotType(entry1);
		int type1 = GameEngine.getSlotSubtype(entry1);
		GameEngine.getSlotSize(entry1);
		int count1 = GameEngine.getSlotValue(entry1);
		boolean owned1 = UnitGroup.isMatchingKind(GameEngine.currentPlayer, GameEngine.getSlotSize(entry1));
		itemX += 36;
		if (g != null)
			HudDrawer.drawLabeledSlot(g, type1, count1, labelId1, owned1, itemX, itemY);
		int entry2 = entries[selections[0]][2];
		int labelId2 = GameEngine.getSlotType(entry2);
		int type2 = GameEngine.getSlotSubtype(entry2);
		GameEngine.getSlotSize(entry2);
		int count2 = GameEngine.getSlotValue(entry2);
		boolean owned2 = UnitGroup.isMatchingKind(GameEngine.currentPlayer, GameEngine.getSlotSize(entry2));
		itemX += 36;
		if (g != null)
			HudDrawer.drawLabeledSlot(g, type2, count2, labelId2, owned2, itemX, itemY);
		itemY += 24;
		itemY += 2;
		int boxX = GameMain.halfWidth - 50;
		if (g != null)
		{
			g.setColor(0);
			// Black band, 101 px wide, behind the page counter.
			g.fillRect(boxX, itemY, 101, 13);
		}
		int pageX = GameMain.halfWidth;
		itemY += 6;
		if (g != null)
			GameFlow.canvas.drawStringAligned(g,
					Strings.loadString(570360224) + (selections[0] + 1) + "/" + entries.length, pageX, itemY, 3);
		itemY += 15;
		int optX = startX;
		int active = -1;
		if (cursor == 1)
			active = selections[1];
		int actW;
		if (multiPage)
		{
			String btn0 = Strings.loadString(570360148).toUpperCase();
			actW = drawOptions(g, optX, itemY, currW, 10, new String[] { btn0 }, active, mode);
		}
		else
		{
			String btn0 = Strings.loadString(570360189).toUpperCase();
			String btn1 = Strings.loadString(570360375).toUpperCase();
			actW = drawOptions(g, optX, itemY, currW, 10, new String[] { btn0, btn1 }, active, mode);
		}
		int temporaryW = 0;
		if (mode == 1)
			temporaryW = actW;
		// Measuring returns the button row width, at least currW.
		if (mode != 1 && actW != -1)
		{
			cursor = 1;
			selections[1] = actW;
			minWidth = 0;
		}
		if (mode == 1)
			return temporaryW;
		return minWidth;
	}

	/**
	 * Body of code -10, laid out against the whole screen. It shows a title, a count line with its
	 * bonus, an optional owned-continent section, an optional round section and a total bar,
	 * followed by one button. Sections that are present move the title up or down through offsetY.
	 */
	private static final int drawSummaryPanel(Graphics g, int width, int mode)
	{
		int minWidth = -1;
		boolean scanner = Rules.ownsContinent(GameEngine.currentPlayer, 2);
		boolean laser = Rules.ownsContinent(GameEngine.currentPlayer, 4);
		boolean printer = Rules.ownsContinent(GameEngine.currentPlayer, 5);
		boolean analyzer = Rules.ownsContinent(GameEngine.currentPlayer, 0);
		boolean storage = Rules.ownsContinent(GameEngine.currentPlayer, 1);
		boolean cable = Rules.ownsContinent(GameEngine.currentPlayer, 3);
		boolean any = scanner || laser || printer || storage || analyzer || cable;
		boolean dailyActive = GameState.getInstance().done;
		int maxW = width;
		int screenW = GameMain.screenWidth;
		// This works out to screen height − offsetY − line height − 4. With both sections present
		// offsetY equals the screen height, so y becomes 4 after the adjustment and the title is
		// drawn at 8.
		int y = GameMain.screenHeight - offsetY - 15 + 11 + 4 - GameFlow.canvas.getLineHeight() - 4;
		if (any && dailyActive)
			y += 4 + GameFlow.canvas.getLineHeight() + 4;
		else if (!any && !dailyActive)
			y -= GameFlow.canvas.getLineHeight() + 7;
		int rightX = screenW - 4;
		y += 4;
		String title = Strings.loadString(570360251);
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, title, 0 + (screenW >> 1), y, 17);
		int max = Math.max(maxW, GameFlow.canvas.measureString(title));
		int rowY = y + GameFlow.canvas.getLineHeight();
		rowY += 4;
		int barH = GameFlow.canvas.getLineHeight() + 7;
		if (g != null)
		{
			g.setColor(0);
			g.fillRect(0, rowY, screenW + 1, barH);
			g.setColor(0x6C6A5A);
			g.drawLine(0, rowY, 0 + screenW, rowY);
			g.drawLine(0, rowY + barH, screenW, rowY + barH);
		}
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, Strings.loadString(570360444), 7, rowY + (barH >> 1), 6);
		int countY = rowY + barH + 1;
		int count = UnitGroup.sumCounts(GameState.getInstance(), GameEngine.currentPlayer);
		int bonus = UnitGroup.minBonus(GameState.getInstance(), GameEngine.currentPlayer);
		String countLabel;
		// The count label is one of two strings, picked by whether the count exceeds 1.
		if (count > 1)
			countLabel = Strings.loadString(570360217);
		else
			countLabel = Strings.loadString(570360344);
		if (g != null)
		{
			GameFlow.canvas.drawStringAligned(g, count + " " + countLabel, 14,
					countY + (GameFlow.canvas.getLineHeight() >> 1), 18);
			GameFlow.canvas.drawStringAligned(g, "+ " + bonus, rightX, countY + (GameFlow.canvas.getLineHeight() >> 1), 10);
		}
		int nextY = countY + GameFlow.canvas.getLineHeight() + 1;
		if (any)
		{
			if (g != null)
			{
				g.setColor(0);
				g.fillRect(0, nextY, screenW + 1, barH);
				g.setColor(0x6C6A5A);
				g.drawLine(0, nextY, 0 + screenW, nextY);
				g.drawLine(0, nextY + barH, screenW, nextY + barH);
			}
			if (g != null)
				GameFlow.canvas.drawStringAligned(g, Strings.loadString(570360281), 7, nextY + (barH >> 1), 6);
			int iconRowY = nextY + barH;
			int iconX = 0;
			int iconY = iconRowY;
			// Tags are drawn for each owned continent in the order 5, 3, 4, 2, 1, 0, 14 px apart
			// from the left edge.
			if (printer)
			{
				if (g != null)
					HudDrawer.drawColorTag(g, 5, 0, iconY);
				iconX = 14;
			}
			if (cable)
			{
				if (g != null)
					HudDrawer.drawColorTag(g, 3, iconX, iconY);
				iconX += 14;
			}
			if (laser)
			{
				if (g != null)
					HudDrawer.drawColorTag(g, 4, iconX, iconY);
				iconX += 14;
			}
			if (scanner)
			{
				if (g != null)
					HudDrawer.drawColorTag(g, 2, iconX, iconY);
				iconX += 14;
			}
			if (storage)
			{
				if (g != null)
					HudDrawer.drawColorTag(g, 1, iconX, iconY);
				iconX += 14;
			}
			if (analyzer && g != null)
				HudDrawer.drawColorTag(g, 0, iconX, iconY);
			GameState.getInstance();
			int awardBonus = UnitGroup.sumWeights(GameEngine.currentPlayer);
			if (g != null)
				GameFlow.canvas.drawStringAligned(g, "+ " + awardBonus, rightX,
						iconRowY + (GameFlow.canvas.getLineHeight() >> 1) + 1, 10);
			nextY = iconRowY + GameFlow.canvas.getLineHeight() + 1 + 1;
			if (g != null)
			{
				g.setColor(0x6C6A5A);
				g.drawLine(0, nextY, 0 + screenW, nextY);
			}
		}
		if (dailyActive)
		{
			if (g != null)
			{
				g.setColor(0);
				g.fillRect(0, nextY, screenW + 1, barH);
				g.setColor(0x6C6A5A);
				g.drawLine(0, nextY, 0 + screenW, nextY);
				g.drawLine(0, nextY + barH, screenW, nextY + barH);
			}
			if (g != null)
				GameFlow.canvas.drawStringAligned(g, Strings.loadString(570360100), 7, nextY + (barH >> 1), 6);
			int rankY = nextY + barH;
			GameState.getInstance();
			int rankBonus = UnitGroup.getCapacity();
			int rank = GameState.getInstance().round;
			String rankStr = "" + rank;
			// The last two digits of the rank pick the suffix string, while the full number is
			// shown. Endings 11 to 13 use the default suffix; otherwise the last digit decides.
			// For example, 23 gives 3, and 112 uses the default suffix.
			rank %= 100;
			if (rank >= 11 && rank <= 13)
				rank = 0;
			else
				rank %= 10;
			String rankText;
			if (rank == 1)
				rankText = rankStr + Strings.loadString(570360273);
			else if (rank == 2)
				rankText = rankStr + Strings.loadString(570360157);
			else if (rank == 3)
				rankText = rankStr + Strings.loadString(570360241);
			else
				rankText = rankStr + Strings.loadString(570360219);
			String rankLine = rankText + " " + Strings.loadString(570360205);
			if (g != null)
				GameFlow.canvas.drawStringAligned(g, rankLine, 14, rankY + (GameFlow.canvas.getLineHeight() >> 1) + 1, 6);
			if (g != null)
				GameFlow.canvas.drawStringAligned(g, "+ " + rankBonus, rightX,
						rankY + (GameFlow.canvas.getLineHeight() >> 1) + 1, 10);
			nextY = rankY + GameFlow.canvas.getLineHeight() + 1 + 1;
		}
		int totalH = GameFlow.canvas.getLineHeight() + 1;
		if (g != null)
		{
			g.setColor(0x595959);
			g.fillRect(0, nextY, screenW + 1, totalH);
			g.setColor(0x6C6A5A);
			g.drawLine(0, nextY, 0 + screenW, nextY);
			g.drawLine(0, nextY + totalH, screenW, nextY + totalH);
		}
		// The black bar is drawn at the same place as the grey strip after it, so the bar lies on
		// top where they overlap.
		if (g != null)
		{
			g.setColor(0);
			g.fillRect(0, nextY, screenW + 1, barH);
			g.setColor(0x6C6A5A);
			g.drawLine(0, nextY, 0 + screenW, nextY);
			g.drawLine(0, nextY + barH, screenW, nextY + barH);
		}
		int total = UnitGroup.getTotal(GameState.getInstance(), GameEngine.currentPlayer);
		if (g != null)
		{
			GameFlow.canvas.drawStringAligned(g, Strings.loadString(570360298), 7, nextY + (barH >> 1), 6);
			GameFlow.canvas.drawStringAligned(g, "" + total, rightX, nextY + (barH >> 1), 10);
		}
		int active = -1;
		if (cursor == 0)
			active = selections[0];
		// The button row is fixed 26 px above the bottom of the screen, whatever the sections
		// above it.
		int actW = drawOptions(g, 0, GameMain.screenHeight - 15 - 11, screenW, 10,
				new String[] { Strings.loadString(570360197).toUpperCase() }, active, mode);
		if (mode == 1)
			max = Math.max(max, actW);
		if (mode != 1 && actW != -1)
		{
			cursor = 0;
			selections[0] = actW;
			minWidth = 0;
		}
		// Measure result is the largest of the given width, the title width and the button row.
		if (mode == 1)
			return max;
		return minWidth;
	}

	/**
	 * Body of code -11: a marker and a name for each id. Measuring returns the current width, so
	 * setState widens the box by 10 (capped at the screen width). Names come from Tables.tileIds.
	 */
	private static final int drawItemList(Graphics g, int actX, int actY, int currW, int mode)
	{
		if (mode == 1)
			return menuSize[2];
		if (g == null)
			return -1;
		actY += 7;
		int textW = 0;
		for (int i = 0; i < itemIds.length; i++)
			textW = Math.max(textW, GameFlow.canvas.measureString(Strings.loadString(Tables.tileIds[itemIds[i]])));
		// Rows are centred as a block as wide as the widest name plus 14, so every marker lines up
		// in one column.
		textW += 14;
		int startX = actX + (currW - textW >> 1);
		for (int i = 0; i < itemIds.length; i++)
		{
			if (g != null)
				HudDrawer.drawCorner(g, startX, actY + (GameFlow.canvas.getLineHeight() >> 1));
			GameFlow.canvas.drawStringAligned(g, Strings.loadString(Tables.tileIds[itemIds[i]]), startX + 10 + 4,
					actY + (GameFlow.canvas.getLineHeight() >> 1), 6);
			// Row pitch is the line height plus 4, matching the height that setState gives this
			// box.
			actY += GameFlow.canvas.getLineHeight() + 4;
		}
		return -1;
	}

	/**
	 * Body of code -12: two uncapped values (source health minus 1, then target health) and one
	 * button. Measuring returns the first line's width plus 12 and does not include the button.
	 */
	private static final int drawTeamHeader(Graphics g, int actX, int actY, int currW, int mode)
	{
		int minWidth = -1;
		actY += 7;
		actY += 4;
		int cipherlevel = GameEngine.territories.units[GameEngine.sourceIndex].health - 1;
		int levelAdd = GameEngine.territories.units[GameEngine.targetIndex].health;
		String str1 = (Strings.loadString(570360270) + " - " + cipherlevel).toUpperCase();
		String str2 = "x".toUpperCase();
		String str3 = (Strings.loadString(570360209) + " - " + levelAdd).toUpperCase();
		Math.max(GameFlow.canvas.getLineHeight(), 16);
		int actW = 12 + GameFlow.canvas.measureString(str1);
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, str1, GameMain.halfWidth, actY, 3);
		actY = actY + GameFlow.canvas.getLineHeight();
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, str2, GameMain.halfWidth, actY, 3);
		actY = actY + GameFlow.canvas.getLineHeight();
		if (g != null)
			GameFlow.canvas.drawStringAligned(g, str3, GameMain.halfWidth, actY, 3);
		actY = actY + GameFlow.canvas.getLineHeight();
		actY += 4;
		String btn0 = Strings.loadString(570360409).toUpperCase();
		int active = -1;
		if (cursor == 0)
			active = selections[0];
		int optW = drawOptions(g, actX + 4, actY, currW - 8, 1, new String[] { btn0 }, active, mode);
		if (mode != 1 && optW != -1)
		{
			cursor = 0;
			selections[0] = optW;
			minWidth = 0;
		}
		if (mode == 1)
			return actW;
		return minWidth;
	}

	/**
	 * Body of code -13: message wrapped to the screen width minus 8 and ending at the screen
	 * middle, with the spinner below it. It returns 0 on a frame where the confirm bit was
	 * pressed, otherwise -1, and the measuring pass stops before any text work.
	 */
	private static int drawMessageScreen(Graphics g, int actX, int actY, int currW, int currH)
	{
		int result = -1;
		int startY = actY;
		Images.getPressedArrow();
		if (Input.wasPressed(16))
			result = 0;
		if (g == null)
			return result;
		int midY = GameMain.halfHeight;
		char[][] lines = GameFlow.canvas.wrapText(message, GameMain.screenWidth - 8);
		// The block starts one text height above the middle; 3 lines of 10 px start 30 px above
		// it.
		int y = midY - lines[1].length * GameFlow.canvas.getLineHeight();
		for (int i = 0; i < lines[1].length; i++)
		{
			if (g != null)
				GameFlow.canvas.drawCharSpan(g, lines[0], lines[1][i], lines[2][i], actX + (currW >> 1), y, actX, startY, currW, currH, 17);
			y += GameFlow.canvas.getLineHeight();
		}
		y += 4;
		try
		{
			if (spinner != null)
			{
				spinner.computeBounds();
				if (g != null)
					spinner.paint(g, GameMain.halfWidth, y + (Sprite.boundsResult[5] >> 1));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Full-screen slot message, with a completed or not-completed variant, then a marker per entry
	 * in GameState targets. Measuring returns the widest of the title, the text lines and the
	 * marker row.
	 */
	private static int drawTextScreen(Graphics g, int actX, int actY, int currW, int currH, int mode)
	{
		int result = -1;
		int startY = actY;
		Images.getPressedArrow();
		if (Input.wasPressed(16))
			result = 0;
		if (g != null)
		{
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		}
		int midY = GameMain.halfHeight;
		String name = GameEngine.getModeName(GameEngine.currentPlayer);
		String title = BoolParser.formatArgs(Strings.loadString(570360301), new String[] { name }).toUpperCase();
		int maxW = Math.max(currW, GameFlow.canvas.measureString(title));
		String text;
		// GameState dirty picks which of two texts is shown; both are formatted with the player's
		// mode name.
		if (GameState.getInstance().dirty)
			text = BoolParser.formatArgs(Strings.loadString(570360405), new String[] { name }).toUpperCase();
		else
			text = BoolParser.formatArgs(Strings.loadString(570360169), new String[] { name }).toUpperCase();
		char[][] lines = GameFlow.canvas.wrapText(text, GameMain.screenWidth - 10);
		int y = midY - lines[1].length * GameFlow.canvas.getLineHeight();
		for (int i = 0; i < lines[1].length; i++)
		{
			if (g != null)
				GameFlow.canvas.drawCharSpan(g, lines[0], lines[1][i], lines[2][i], GameMain.halfWidth, y, actX, startY, currW, currH, 17);
			// maxW tracks the widest wrapped line so the measure covers the text as well as the
			// title.
			maxW = Math.max(maxW, GameFlow.canvas.measureChars(lines[0], lines[1][i], lines[2][i]));
			y += GameFlow.canvas.getLineHeight();
		}
		y += 4;
		if (spinner != null)
		{
			spinner.computeBounds();
			if (g != null)
				spinner.paint(g, GameMain.halfWidth, y + (Sprite.boundsResult[5] >> 1));
		}
		// The marker row starts 4 px below the spinner's frame height, read from boundsResult.
		int markerY = y + Sprite.boundsResult[5];
		markerY += 4;
		int count = GameState.getInstance().targets.length;
		// One marker for each targets entry: 4 entries give 4 × 13 + 3 × 6 = 70 px.
		int rowW = count * 13 + (count - 1) * 6;
		int fullW = Math.max(maxW, rowW);
		int markerX = actX + (currW - rowW >> 1);
		for (int i = 0; i < count; i++)
		{
			if (g != null)
			{
				if (i == GameEngine.currentPlayer)
				{
					Images.teamSprite.drawSubRegion(g, 9 * GameState.getInstance().targets[i], 3, 9, 3, markerX + 2, markerY + 2, 20);
					Images.teamFrameSprite.drawSubRegion(g, 19, 0, 13, 7, markerX, markerY, 20);
				}
				else
				{
					Images.teamSprite.drawSubRegion(g, 9 * GameState.getInstance().targets[i], 0, 9, 3, markerX + 2, markerY + 2, 20);
					Images.teamFrameSprite.drawSubRegion(g, 0, 0, 13, 7, markerX, markerY, 20);
				}
				if (UnitGroup.sumCounts(GameState.getInstance(), i) == 0)
					Images.teamFrameSprite.drawSubRegion(g, 32, 0, 11, 5, markerX + 1, markerY + 1, 20);
			}
			markerX += 13;
			if (i < count - 1)
			{
				if (g != null)
					Images.teamFrameSprite.drawSubRegion(g, 13, 0, 6, 7, markerX, markerY, 20);
				markerX += 6;
			}
		}
		if (mode == 1)
			return fullW;
		return result;
	}

	/**
	 * Body of code -15: the indicator followed by one line of text, centred as a unit. A null
	 * Graphics returns -1 at once, so the box keeps its 112 px base width.
	 */
	private static final int drawSpinnerLabel(Graphics g, int limitX, int actY, int currW, int screenH, int mode)
	{
		byte attem = -1;
		if (g == null)
			return attem;
		String text = Strings.loadString(570360374);
		text = text.toUpperCase();
		int textW = GameFlow.canvas.measureString(text);
		// Combined width is the text, an 8 px gap and the indicator frame width. With a 106 px
		// body, 60 px text and a 12 px frame, the unit is 80 px and starts 13 px in, plus 1.
		textW = 8 + textW;
		try
		{
			if (indicator != null)
				indicator.computeBounds();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The indicator must be measured first so that boundsResult[4] is its current frame width.
		textW = Sprite.boundsResult[4] + textW;
		int iconW = Sprite.boundsResult[4];
		int iconH = Math.max(Sprite.boundsResult[5], GameFlow.canvas.getLineHeight());
		int startX = limitX + (currW - textW >> 1);
		startX += 1;
		int midY = actY + (screenH >> 1);
		// The indicator is painted centred, so half its width is added before painting and the
		// other half after, followed by the 8 px gap before the text.
		startX += iconW >> 1;
		try
		{
			if (indicator != null)
				indicator.paint(g, startX, midY);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		startX = startX + (iconW >> 1);
		startX = startX + 8;
		GameFlow.canvas.drawStringAligned(g, text, startX, midY, 6);
		if (mode == 1)
			return currW;
		return attem;
	}

	/**
	 * Advances the indicator by 100 per update and always returns -1, leaving the dialog open.
	 */
	private static final int pollIndicator()
	{
		int result = -1;
		try
		{
			if (indicator != null)
				indicator.advance(100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Option range of a row for the current code: operation 0 gives the lowest option and 1 gives
	 * one past the highest; codes with no options return 0. In -9 the row is read from cursor
	 * instead of index, which is the same value update passes.
	 */
	private static final int getOptionCount(int index, int operation)
	{
		int result = 0;
		switch (state)
		{
			case -15:
				result = 0;
				break;
			case -13:
				result = 0;
				break;
			case -8:
				result = 0;
				break;
			case -14:
				result = 0;
				break;
			case -3:
				result = 0;
				break;
			case -12:
				if (operation == 0)
					result = 0;
				else if (operation == 1)
					result = 1;
				break;
			case -11:
				result = 0;
				break;
			case -1:
				result = 0;
				break;
			case -7:
				result = 0;
				break;
			case -4:
				if (operation == 0)
				{
					if (index == 0)
						result = 0;
				}
				else if (operation == 1)
				{
					if (index == 0)
						result = 2;
				}
				break;
			case -5:
				if (operation == 0)
				{
					if (index == 0)
						result = 0;
				}
				else if (operation == 1)
				{
					if (index == 0)
					{
						// Matches the button count in drawSelector, so options run from 0 to
						// min(health − 1, 3) − 1.
						int items = Math.min(GameEngine.territories.units[GameEngine.sourceIndex].health - 1, 3);
						result = items;
					}
				}
				break;
			case -2:
				if (operation == 0)
				{
					if (index == 0)
						result = 1;
					else if (index == 1)
						result = 0;
				}
				else if (operation == 1)
				{
					if (index == 0)
					{
						boolean placingArmies = GameFlow.state == 119 || GameFlow.state == 118 || GameFlow.state == 143 || GameFlow.state == 142;
						boolean placingContinentArmies = GameFlow.state == 148 || GameFlow.state == 151 || GameFlow.state == 147
								|| GameFlow.state == 150;
						// The counter runs from 1 to limit. With limit 3, right steps 1, 2, 3 and
						// then wraps to 1. In other GameFlow states both bounds leave the counter
						// at 1.
						if (placingArmies)
							result = GameState.getInstance().limit + 1;
						else if (placingContinentArmies)
							result = GameState.getInstance().scores[GameState.getInstance().stance] + 1;
					}
					else if (index == 1)
						result = 2;
				}
				break;
			case -6:
				if (operation == 0)
				{
					if (index == 0)
						result = 1;
					else if (index == 1)
						result = 0;
				}
				else if (operation == 1)
				{
					if (index == 0)
						result = GameState.getInstance().moveLimit + 1;
					else if (index == 1)
						result = 2;
				}
				break;
			case -9:
				if (operation == 0)
				{
					if (cursor == 0)
						result = 0;
					else if (cursor == 1)
						result = 0;
				}
				else if (operation == 1)
				{
					if (cursor == 0)
						result = entries.length;
					else if (cursor == 1)
					{
						if (multiPage)
							result = 1;
						else
							result = 2;
					}
				}
				break;
			case -10:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * True once update has produced a result for the open dialog.
	 */
	public static boolean hasResult()
	{
		if (selection != -1)
			return true;
		else
			return false;
	}

	/**
	 * False only after stop, until the next setState.
	 */
	public static boolean isActive()
	{
		return active;
	}

	/**
	 * Takes focus away: update ignores input, counter arrows are hidden and buttons are drawn
	 * unfocused until setState runs again.
	 */
	public static void disableDrawing()
	{
		hasFocus = false;
	}
}
