/*
 * Draws and animates a heads-up overlay: a top toolbar of owned tools, two sliding name-and-level
 * panels at the top, a bottom info bar whose height depends on its state, two lower side panels,
 * directional slot arrows, a pulse marker and a per-device status readout. All state is static,
 * and `initialize()` must run first because `update`, `paint`, `setMode` and `setSlotRegions`
 * return early while `stopped` is true. Each frame the caller runs `update(key, hasControl)`,
 * which advances slides and menus and recomputes `layoutBounds`, and then `paint(g, dynamics)`,
 * which reads that layout. `setMode` and `resetBottomState` never switch the bottom bar in place.
 * They set `bottomState` to 1, store the target in `pendingState` and slide the bar away. `update`
 * later applies the target with the staged `nextTitle` and `nextDetail`.
 */
import javax.microedition.lcdui.Graphics;

public final class StatusHud {

	/**
	 * checkSlot reads column 2 of each row as an arrow width and column 3 as an arrow height when
	 * placing slots 0 to 7.
	 */
	public static final int[][] regions = {
		{ 0,3,9,15}, {9,2,15,9}, {9,10,15,9}, {24,3,9,15}, { 0,0,13,13}, {39,0,13,13}, {13,0,13,13}, {26,0,13,13}
	};

	static {
		// unused
		int[][] oldRegions = {
			{ 0, 0, 14, 16 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 14, 0, 9, 16 },
			{ 23, 0, 13, 16 }, { 79, 0, 14, 16 }, { 52, 0, 13, 16 }
		};
	}

	/**
	 * Maps a `pickSlot` loop position to a slot index. By default positions 0 to 3 map to slots 3
	 * to 0. When `swapSoftKeys` is set, `pickSlot` rewrites entries 0, 3, 4 and 5, and those
	 * changes stay in this shared array.
	 */
	private static int[] slotOrder = { 3, 2, 1, 0, 4, 5, 6 };

	/**
	 * Current panel mode from 1 to 7, as set by `setMode`. It is -1 after `initialize` or
	 * `release`, and then no case in `applyMenuForMode` or `isStepSatisfied` matches.
	 */
	private static int
		mode;
	//the GFX resources
	private static SpriteImage
		panelSprite;
	public static SelectorMenu
		leftMenu;
	/**
	 * Entry-table indices shown by the left and right panels. A value of -1 makes the matching
	 * `is...PanelActive` test false whatever the slide position.
	 */
	private static int
		entryIndex,
		rightIndex;
	/**
	 * Horizontal slides for the top panels. The left one is hidden at x 0 and open at
	 * panelWidth-4. The right one is hidden at screenWidth and open at panelWidth+4.
	 */
	private static int[]
		leftSlide,
		rightSlide;
	/**
	 * Bottom bar state. -1 means not set up and 0 means hidden. 1 means a transition is in
	 * progress. 2, 3 and 4 are 72 px bars, 6 and 7 are 62 px bars, and 5 shows the 88 px side
	 * panels instead of a bar.
	 */
	public static int
		bottomState;
	/**
	 * `prevBottomState` is the state in force before the current transition, so `paint` can keep
	 * laying out the outgoing bar while `bottomState` is 1. `pendingState` is the target applied
	 * once the bar has slid away, or -1 for none.
	 */
	private static int
		prevBottomState,
		pendingState;
	private static SpriteImage
		cursorSprite;
	private static SelectorMenu
		bottomMenu;
	/**
	 * Title and detail text the bar shows now. They are replaced only when a state is applied, so
	 * text staged mid-transition does not appear on the outgoing bar.
	 */
	private static String
		bottomTitle,
		bottomDetail;
	/**
	 * Text staged by callers for the next bar state. It is copied into
	 * `bottomTitle`/`bottomDetail` and cleared when that state takes effect.
	 */
	public static String
		nextTitle,
		nextDetail;
	/**
	 * `bottomSlide` moves the bar vertically, and its y is the bar's top edge. `midSlide` and
	 * `upperSlide` position the left and right lower side panels used by state 5.
	 */
	public static int[]
		bottomSlide,
		midSlide,
		upperSlide;
	/**
	 * Bar height drawn on the previous frame. State 1 reuses it so the outgoing bar keeps its size
	 * while it slides.
	 */
	private static int
		lastBarHeight;
	/**
	 * Index of the first wrapped detail line drawn. `advanceScroll` moves it forward one page at a
	 * time.
	 */
	public static int
		scrollOffset = 0;
	/**
	 * Result of `smallFont.wrap`. Row 0 is passed to `drawLine` as the text, and rows 1 and 2 hold
	 * one value per line, so `wrappedLines[1].length` is the line count.
	 */
	private static char[][]
		wrappedLines;
	private static int
		linesPerPage;
	/**
	 * When false, slots 1 and 2 are skipped in `checkSlot`, and `slideOffset` grows so the side
	 * arrows retract.
	 */
	private static boolean
		slotsEnabled;
	/**
	 * Pixel retraction of the left and right arrows, from 0 (fully shown) to 14 (hidden), moved 5
	 * per update. Enabling the slots steps it 14, 9, 4, 0.
	 */
	private static int
		slideOffset;
	/**
	 * `layoutBounds` is {x, top, width, height, centerX, centerY} of the play area between the top
	 * bar and the bottom bar. `slotStates` holds one state per slot, and `pickSlot` returns a slot
	 * only when its entry is 2.
	 */
	public static int[]
		layoutBounds,
		slotStates;
	/**
	 * Set to 3 by `markSlot` and zeroed by `clearSlotStates`.
	 */
	private static int[]
		slotCooldown = { 0,0,0,0,0,0,0 };
	/**
	 * True until `initialize` finishes and again after `release`. It keeps frame calls away from
	 * half-built or released fields.
	 */
	private static boolean
		stopped = true;
	private static SpriteImage
		pulseSprite;
	/**
	 * Frame counter for pulse mode 2. Frames 1 to 4 show the first sprite cell and frames 5 to 9
	 * the second, then it resets to 0, which gives a 9-frame cycle.
	 */
	private static int
		pulseFrame;
	/**
	 * 0 hides the pulse marker, 2 animates it, and any other value draws the static third cell.
	 */
	public static int
		pulseMode;
	/**
	 * Passed with `statusImage` to `Device.drawPatch` when the status background is drawn.
	 */
	private static final int[]
		timings = { 0, 0, 56, 20, 3, 2, 53, 18 };
	/**
	 * Scroll state for long panel labels. The C fields belong to the left panel and the D fields
	 * to the right. The scroll value is a character index, and the tick counts frames since the
	 * last step.
	 */
	private static int
		labelScrollC, labelScrollD, labelTickC = 0, labelTickD = 0;
	private static String
		labelScrollTextC = "", labelScrollTextD = "";
	/**
	 * Labels are stored with a trailing space and compared every paint, so scrolling restarts only
	 * when the text really changes. `rightDefaultLabel` is set by callers and shown on the right
	 * panel when its entry is valid.
	 */
	public static String leftLabel = "", rightLabel = "", rightDefaultLabel = "";
	/**
	 * Last value returned by `bottomHeight`, reused while the bar is in transition state 1.
	 */
	private static int cachedBarHeight;
	/**
	 * Loaded lazily on the first paint with `hudVisible` set.
	 */
	public static SpriteImage
		iconSprite,
		frameSprite;
	public static boolean hudVisible;

	/**
	 * `stopped` is raised first and cleared last, so frame calls ignore the HUD while fields are
	 * rebuilt. Each menu setup block prints any exception and carries on, so the remaining fields
	 * are still initialized.
	 */
	public static final void initialize() { //hard init
		stopped = true;
		mode = -1;
		panelSprite = new SpriteImage( Device.loadImage( 570884594 ) );
		try {
			Device.prepareMenus();
			Device.setMenuOrigin( 0, 0 );
			leftMenu = new SelectorMenu( 0,0 );
			leftMenu.setPosition( Device.panelWidth, 0 );
			leftMenu.setState( 8, false );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		entryIndex = -1;
		rightIndex = -1;
		// Both panels start hidden. The left slide sits at x 0, which `isLeftPanelActive` treats
		// as closed, and the right slide sits at screenWidth.
		leftSlide = Device.createSlide();
		rightSlide = Device.createSlide();
		Device.setSlideX( leftSlide, 0 );
		Device.setSlideX( rightSlide, Device.screenWidth );

		bottomState = -1;
		prevBottomState = -1;
		pendingState = -1;
		cursorSprite = new SpriteImage( Device.loadImage( 570884428 ) );

		try {
			bottomMenu = new SelectorMenu( 0,0 );
			// Places the bottom menu at screenHeight-83, 5 px below the top of the tallest (88 px)
			// bottom area.
			bottomMenu.setPosition( Device.panelWidth, Device.screenHeight - 88 + 5 );
			bottomMenu.setState( 8, true );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		bottomTitle = null;
		bottomDetail = null;
		nextTitle = null;
		nextDetail = null;
		bottomSlide = Device.createSlide();
		midSlide = Device.createSlide();
		upperSlide = Device.createSlide();
		// The bar starts just below the screen. Setting midSlide to x 0 puts the left side panel
		// at -panelWidth and upperSlide at screenWidth puts the right one off the right edge, so
		// `drawSidePanels` draws neither.
		Device.setSlideY( bottomSlide, Device.screenHeight );
		Device.setSlideX( midSlide, 0 );
		Device.setSlideX( upperSlide, Device.screenWidth );

		slotsEnabled = false;

		// Arrows start fully retracted, matching `slotsEnabled` being false.
		slideOffset = 14;

		layoutBounds = new int[] {
			0, 0, Device.screenWidth, Device.screenHeight,
			Device.screenWidth >> 1, Device.screenHeight >> 1
		};
		slotStates = new int[7];

		pulseSprite = new SpriteImage( Device.loadImage( 570884611 ) );

		pulseFrame = 0;
		pulseMode = 1;
		stopped = false;
	}

	/**
	 * Closes the device menu only if one is open at origin (0, 0). `stopped` is set before
	 * references are dropped, so any later `update` or `paint` returns at once.
	 */
	public static final void release() {
		if( Device.isMenuOpen() && Device.isMenuAt( 0, 0 ) ) {
			Device.closeMenu( 0, 0 );
		}
		stopped = true;
		mode = -1;
		panelSprite = null;

		leftMenu = null;
		entryIndex = -1;
		rightIndex = -1;

		leftSlide = null;
		rightSlide = null;
		bottomState = -1;
		prevBottomState = -1;
		pendingState = -1;

		cursorSprite = null;
		bottomMenu = null;
		bottomTitle = null;
		bottomDetail = null;
		nextTitle = null;
		nextDetail = null;
		bottomSlide = null;
		midSlide = null;
		upperSlide = null;
		slotsEnabled = false;

		slideOffset = 0;

		layoutBounds = null;
		slotStates = null;
		pulseSprite = null;
		pulseFrame = 0;
		pulseMode = 0;
	}

	/**
	 * `hasControl` gates only the top panels and left menu. The bottom bar, arrow retraction and
	 * layout recalculation run every call.
	 */
	public static final void update( int key, boolean hasControl ) {
		if( stopped ) return;

		if( hasControl ) {
			Device.updateSlide( leftSlide );
			Device.updateSlide( rightSlide );
			// In mode 7 the right panel is reopened once it is fully hidden, with the right
			// entry's tool first set to the selected tool. Since `setMode(7)` closes the panel
			// when it comes from another mode, the panel closes and comes back showing the new
			// tool.
			if( mode == 7 && !isRightPanelActive() ) {
				Device.getEntry( rightIndex ).setTool( Device.selectedTool );
				openRightPanel();
			}

			leftMenu.update( key );
			// When the left menu's animation ends in 1, 4 or 6, the states `selectMenuState` uses
			// as steps out of 0, 2 and 3, the menu is parked at 8. In modes 1 and 2 both panels
			// also close. `applyMenuForMode` then picks the next step for the current mode in the
			// same frame.
			if( leftMenu.isFinished() ) {
				int result = leftMenu.state;
				if( result == 1 || result == 4
					|| result == 6 ) {
					setMenuState( 8 );
					if( mode == 1
						|| mode == 2 ) {
						closeLeftPanel();
						closeRightPanel();
					}
				}
				applyMenuForMode( mode );
			}
		}

		if( bottomState != -1 && bottomState != 0 ) {
			Device.updateSlide( bottomSlide );
			Device.updateSlide( midSlide );
			Device.updateSlide( upperSlide );

			// The transition ends when the bar has finished sliding away. A pending 0 is not
			// applied here, so after `resetBottomState` the bar remains in state 1 below the
			// screen.
			if( bottomState == 1 && Device.isSlideDone( bottomSlide )
				&& pendingState != 0 ) {
				bottomState = pendingState;
				pendingState = -1;
				bottomTitle = nextTitle;
				bottomDetail = nextDetail;
				nextTitle = null;
				nextDetail = null;
				slideBottomBar( bottomState );
			}
			// The bottom menu is shown once the left side panel has reached its slide target.
			if( Device.hasSlideArrived( midSlide ) ) {
				bottomMenu.setState( 7, false );
			}

			bottomMenu.update( key );

			// A finished bottom menu is put back to state 8.
			if( bottomMenu.isFinished() ) {
				bottomMenu.setState( 8, true );
			}
		}

		// Moves 5 px per update toward 0 when slots are enabled or toward 14 when not, clamped at
		// both ends.
		if( slotsEnabled ) {
			if( (slideOffset -= 5) < 0 ) slideOffset = 0;
		} else {
			if( (slideOffset += 5) > 14 ) slideOffset = 14;
		}
		// Visible height of the bottom bar, taken from its slide y. With screenHeight 320 and the
		// bar at y 248, this is 72.
		int bottomTop = Device.screenHeight - Device.getSlideY( bottomSlide );

		if( isLeftPanelActive() ) {
			layoutBounds[1] = 20;
		} else {
			layoutBounds[1] = 0;
		}
		// Play-area height is what remains between the top offset and the bar, and centerY is half
		// of it. With a 320 px screen, the left panel open (top 20) and a 72 px bar, this gives
		// 228 and 114.
		layoutBounds[3] = Device.screenHeight - layoutBounds[1]
			- bottomTop;
		layoutBounds[5] = layoutBounds[3] >> 1;
	}

	/**
	 * Draws in a fixed order, with later layers on top: top bar, pulse, slot arrows, top panels
	 * (only when `dynamics` is true), bottom bar or side panels with their menu, and finally the
	 * status readout.
	 */
	public static void paint( Graphics g, boolean dynamics ) {
		if( stopped ) return;
		//draw top bar
		if( hudVisible ) {
			if( iconSprite == null ) iconSprite = new SpriteImage( Device.loadImage( 570884500 ) );
			if( frameSprite == null ) frameSprite = new SpriteImage( Device.loadImage( 570884558 ) );
			if( Device.isToolbarVisible() ) {
				g.setColor( 0x000000 );
				// The black top bar is 15 px, plus 20 when the left panel is active, giving 35.
				int barHeight = 15 + layoutBounds[1];
				g.fillRect( 0, 0, Device.screenWidth, barHeight );

				if( Device.deviceModel == 145 && Device.showBorder ) {
					g.setColor( 0xFF0000 );
					g.fillRect( 0, barHeight, Device.screenWidth, 5 );
					g.fillRect( 0, barHeight, 5, layoutBounds[3] );
					g.fillRect( Device.screenWidth - 5, barHeight, 5,
							layoutBounds[3] );
				}
				//draw item icon
				int toolsCount = 0;
				int firstTool = -1;

				// Counts owned tools and finds the first one. The drawing loop then draws the
				// `toolsCount` consecutive indices starting at `firstTool`.
				for( int i = 0; i < GameState.getInstance().toolOwned.length; i++ ) {
					if( GameState.getInstance().toolOwned[i] == 1 ) {
						if( firstTool == -1 ) firstTool = i;
						toolsCount++;
					}
				}
				// Each icon slot is 22 px, with 5 px separators between slots. Three tools need
				// 3*22 + 2*5 = 76 px.
				int width = toolsCount * 22
						+ (toolsCount - 1) * 5;
				// Subtraction binds tighter than the shift, so this centers the row: (240 - 76) >>
				// 1 = 82 on a 240 px screen.
				int startX = Device.screenWidth - width >> 1;
				// Icon frames are 11 px tall and sit 2 px above the bar's bottom edge.
				int startY = barHeight - 11 - 2;

				int x = startX, y = startY;
				for( int i = firstTool; i < firstTool + toolsCount; i++ ) {
					// Each icon's column in the sprite is 18*toolIcons[i]. The selected tool uses
					// sprite row 7 and the frame cell at x 27, and the others use row 0 and the
					// frame cell at x 0.
					if( i == Device.selectedTool ) {
						iconSprite.drawRegion( g, 18 * GameState.getInstance().toolIcons[i],
								7, 18, 7, 0, x + 2, y + 2, 20 );
						frameSprite.drawRegion( g, 27, 0, 22, 11, 0, x, y, 20 );
					} else {
						iconSprite.drawRegion( g, 18 * GameState.getInstance().toolIcons[i],
								0, 18, 7, 0, x + 2, y + 2, 20 );
						frameSprite.drawRegion( g, 0, 0, 22, 11, 0, x, y, 20 );
					}
					// Tools that are not currently available get an overlay cell on top of their
					// icon.
					if( !Inventory.isToolAvailable( i ) ) {
						frameSprite.drawRegion( g, 49, 0, 18, 7, 0, x + 2, y + 2, 20 );
					}
					x += 22;
					if( i < firstTool + toolsCount - 1 ) {
						frameSprite.drawRegion( g, 22, 0, 5, 11, 0, x, y, 20 );
						x += 5;
					}
				}
				//draw bottom
				int bottomY = layoutBounds[1]
						+ layoutBounds[3] - 21;
				if( Device.deviceModel == 145 && Device.showBorder ) {
					g.setColor( 0xFF0000 );
					g.fillRect( 0, bottomY - 5, Device.screenWidth, 5 );
				}
				// Fills black from 21 px above the play area's bottom edge down to the bottom of
				// the screen.
				g.setColor( 0x000000 );
				g.fillRect( 0, bottomY, Device.screenWidth,
						Device.screenHeight - bottomY );
			}
		}
		// Operator precedence makes this (20 + screenHeight - 92) >> 1, that is (screenHeight -
		// 72) >> 1. On a 320 px screen the marker top is at 124.
		int py = 20 + ( Device.screenHeight - 72 - 20 ) >> 1;
		if( pulseMode != 0 ) {
			if( pulseMode == 2 ) {
				if( ++pulseFrame < 5 ) {
					pulseSprite.drawRegion( g, 0, 0, 23, 23, 0,
							layoutBounds[4] - 11, py, 20 );
				} else if( pulseFrame < 10 ) {
					pulseSprite.drawRegion( g, 23, 0, 21, 23, 0,
							layoutBounds[4] - 10, py, 20 );
					if( pulseFrame == 9 ) pulseFrame = 0;
				}
			} else {
				pulseSprite.drawRegion( g, 44, 0, 19, 23, 0,
						layoutBounds[4] - 10 + 1, py, 20 );
			}
		}
		//draw the little cursors on selected slot
		int limit = 4;
		// Slots 0 to 3 are the edge arrows. Device model 166 also draws slots 4 to 7.
		if( Device.deviceModel == 166 ) {
			limit = 8;
		}

		for( int i = 0; i < limit; i++ )
			checkSlot( 0, i, g );
		boolean fullyShown = ( slideOffset == 0 );
		// The hint timer cycles 0 to 34, and it advances only while the arrows are fully extended.
		if( (Device.deviceModel == 166 ) && fullyShown ) {
			if( ++Device.hintTimer >= 35 ) Device.hintTimer = 0;
		}

		// The left menu and the entry icon are drawn even when the left panel is closed. The panel
		// strips themselves appear only while active.
		if( dynamics ) {
			leftMenu.paint( g );
			//draw entry and info panel
			if( !isLeftPanelActive() ) {
				drawEntryIcon( g, false );
			} else {
				drawPanel( g, Device.getSlideX( leftSlide ),
						0, Device.panelWidth - 4, 24, false );

				drawEntryIcon( g, false );
				if( Device.deviceModel == 168 ) {
					int dx = Device.panelWidth - 4 - 20;
					Device.indicator.paint( g, dx, 15 );
				}
			}

			if( isRightPanelActive() ) {
				drawPanel( g, Device.getSlideX( rightSlide ),
						0, Device.panelWidth - 4, 20, true );
				drawEntryIcon( g, true );
			}
		}

		//draw bottom
		if( bottomState != -1 && bottomState != 0 ) {
			// Heights match `slideBottomBar`'s targets. State 1 keeps the previous frame's height
			// so the outgoing bar does not change size mid-slide.
			int barH = 0;
			if( bottomState == 6 ) {
				barH = 62;
			} else if( bottomState == 2 ) {
				barH = 72;
			} else if( bottomState == 3 ) {
				barH = 72;
			} else if( bottomState == 4 ) {
				barH = 72;
			} else if( bottomState == 7 ) {
				barH = 62;
			} else if( bottomState == 5 ) {
				barH = 88;
			} else if( bottomState == 1 ) {
				// while sliding keep the last height
				barH = lastBarHeight;
			}
			lastBarHeight = barH;
			// State 5 has no bar and draws the two lower side panels instead.
			if( bottomState != 5 ) {
				int px = Device.getSlideX( bottomSlide );
				int py2 = Device.getSlideY( bottomSlide );
				int w = Device.screenWidth;
				int h = barH;
				// Nothing is drawn once the bar's top is at or below the screen bottom.
				if( py2 < Device.screenHeight ) {
					drawFrame( g, px, py2, w, h, 0, 0 );
					// `slotRPad` and `slotTPad` offset the right-hand picture or minimap from the
					// bar's right edge and header, `detailPad` is the width reserved for it, and
					// `textPad` shrinks the text column.
					int slotRPad = 0, slotTPad = 0, detailPad = 0, textPad = 0;
					int id = -1;
					boolean showList = false;

					// During a transition the layout comes from the state being slid out.
					int type = bottomState;
					if( type == 1 ) {
						type = prevBottomState;
					}
					switch( type ) {
					case 2:
						slotRPad = 3;
						slotTPad = 2;
						detailPad = 35;
						textPad = 38;
						break;
					case 3:
						slotRPad = 3;
						slotTPad = 17;
						detailPad = 22;
						textPad = 25;
						break;
					case 4:
						slotRPad = 0;
						slotTPad = 1;
						// Once essentials are unlocked, the picture depends on whether the staged
						// or current detail equals one of two localized texts: the essential
						// entry's picture, a list, or the selected tool. Before that, picture 0 is
						// always used.
						if( GameState.getInstance().essentialsUnlocked ) {
							if( nextDetail != null && nextDetail.equals( Device.getText( 570360344 ) )
									|| bottomDetail != null && bottomDetail.equals( Device.getText( 570360344 ) ) )
								id = Device.essentialIndex;
							else if( nextDetail != null && nextDetail.equals( Device.getText( 570360303 ) )
									|| bottomDetail != null && bottomDetail.equals( Device.getText( 570360303 ) ) )
								showList = true;
							else
								id = Device.selectedTool;
						} else {
							id = 0;
						}
						// A list reserves a fixed 31 px. Otherwise the reserved width is the
						// chosen picture's own width.
						detailPad = (showList) ? 31 : Device.getPictureWidth( id );
						textPad = detailPad;
						break;
					case 6:
						slotRPad = 0;
						slotTPad = 1;
						if( GameState.getInstance().essentialsUnlocked )
							id = Device.selectedTool;
						else
							id = 0;
						textPad = detailPad = Device.getPictureWidth( id );
						break;
					case 7:
						slotRPad = 0;
						slotTPad = 1;
						if( GameState.getInstance().essentialsUnlocked )
							id = Device.selectedTool;
						else
							id = 0;
						detailPad = Device.getPictureWidth( id );
						textPad = 3;
						break;
					default:
						break;
					}
					type = bottomState;

					// Text starts 18 px below the bar's top, under its 17 px header.
					int drawY = py2 + 17 + 1;
					int textX = px + 3;
					// With px 0 and w 240, textX is 3, and state 2 (`textPad` 38) leaves 199 px
					// for the text.
					int detailW = w - textX - textPad;
					if( bottomDetail != null ) {
						// The detail is rewrapped on every paint, so `hasMoreLines` and
						// `advanceScroll` see the current bar's layout.
						wrappedLines = Device.smallFont.wrap( bottomDetail,
								detailW );
						// Body height divided by line height gives lines per page. A 72 px bar
						// with 12 px lines gives (72-18)/12 = 4.
						linesPerPage = ( h - 17 - 1 )
								/ Device.smallFont.getLineHeight();
						// Draws at most one page starting at `scrollOffset`, and stops early at
						// the last wrapped line.
						for( int i = scrollOffset;
								i < Math.min( scrollOffset +
										linesPerPage, wrappedLines[1].length );
								i++ ) {
							Device.smallFont.drawLine( g,
									wrappedLines[0],
									wrappedLines[1][i], wrappedLines[2][i],
									textX, drawY, textX,
									py2, detailW, h, 20 );
							drawY += Device.smallFont.getLineHeight();
						}
					}
					if( type == 1 ) {
						type = prevBottomState;
					}

					// x of the right-hand content: the bar's right edge minus the right pad and
					// the reserved width.
					int ealing = px + w - slotRPad - detailPad;
					switch( type ) {
					case 2: {
						int my = py2 + 17 + slotTPad;
						// Scales the play-area center in world pixels to the 35 px minimap. A
						// center x of 480 on a 960 px wide map gives 17.
						int gx = ( Device.cameraX + layoutBounds[4] ) * 35 / Device.map.width;
						int gy = ( Device.cameraY + layoutBounds[5] - Device.map.offsetY ) * 35 / Device.map.height;

						Device.drawMinimap( g, ealing, my );

						if( Device.deviceModel != 196 && Device.deviceModel != 138 ) {
							// The marker is centered on the scaled point and moved 14 px down. Its
							// y is then clamped to 0..42 so a 7 px marker stays inside the 49 px
							// map.
							int moX = gx - 3 + 1;
							int moY = gy - 3 + 14;

							if( moY < 0 ) moY = 0;
							if( moY > 42 ) moY = 42;

							// Clips to the 35x49 minimap so the wrapped second copy of the marker
							// is cut at the edges. The full-screen clip is restored afterwards.
							g.setClip( ealing, my, 35, 49 );
							Device.drawMapMarker( g, ealing + moX, my + moY );
							// wrap the marker around the map edges
							if( moX < 0 ) Device.drawMapMarker( g, ealing + moX + 35, my + moY );
							else if( moX > ( 35 - 7 ) ) Device.drawMapMarker( g, ealing + moX - 35, my + moY );

							g.setClip( 0, 0, Device.screenWidth, Device.screenHeight );
						}
						break;
					}
					// Precedence gives py2 + 17 + ((h - 18) >> 1), the middle of the body. For h
					// 72 that is py2 + 44.
					case 3:
						cursorSprite.draw( g,
								ealing,
								py2 + 17
										+ ( h - 17 - 1 >> 1 ), 6, 0 );
						break;
					case 4:
					case 6: {
						int length = 40;
						int cX, cY;
						// While essentials are locked and no list is shown, a 40-long picture is
						// drawn below the bar, 10 px further right when the picture is wider than
						// 40. Otherwise a 10-long picture is drawn 3 px from the right edge,
						// centered in the body.
						if( !GameState.getInstance().essentialsUnlocked && !showList ) {
							cY = py2 + h + slotTPad;
							if( Device.getPictureWidth( id ) > 40 ) {
								cX = Device.screenWidth + 10;
							} else {
								cX = Device.screenWidth;
							}
						} else {
							length = 10;
							cX = Device.screenWidth - 3;
							cY = py2 + 17
									+ ( h - 17 - 1 >> 1 );
						}
						Device.drawPicture( g, cX, cY, length );
						break;
					}
					default:
						break;
					}
					if( bottomTitle != null ) {
						Device.titleFont.drawString( g,
								bottomTitle, px + 1 + 5 + 3, py2 + 8
								- 1, 6 );
					}
				}
				// State 1 also draws the side panels, so panels leaving state 5 stay visible while
				// they slide away.
				if( bottomState == 1 ) {
					drawSidePanels( g, Device.getSlideX( midSlide )
							- Device.panelWidth, Device.getSlideY( midSlide ),
							Device.getSlideX( upperSlide ),
							Device.getSlideY( upperSlide ),
							Device.panelWidth );
				}
			} else {
				drawSidePanels( g, Device.getSlideX( midSlide )
						- Device.panelWidth, Device.getSlideY( midSlide ),
						Device.getSlideX( upperSlide ),
						Device.getSlideY( upperSlide ),
						Device.panelWidth );
			}

			// Painted after the bar and the side panels so the menu sits on top.
			bottomMenu.paint( g );
		}

		//the program information in the top right
		drawStatusBar( g );
	}

	public static int getCenterX() {
		return Device.screenWidth >> 1;
	}

	/**
	 * Fixed at 92 px above the screen bottom (20 plus a 72 px bar), whatever the current state.
	 */
	public static int getViewBottom() {
		return Device.screenHeight - 20 - 72;
	}

	/**
	 * Screen height minus 20 and minus the current bar height. State 1 uses the live slide
	 * position. A 320 px screen in state 2 gives 228.
	 */
	public static int getContentTop() {
		int barHeight = 0;
		if( bottomState == 0 ) {
			barHeight = 0;
		} else if( bottomState == 1 ) {
			barHeight = Device.screenHeight - Device.getSlideY( bottomSlide );
		} else if( bottomState == 6 ) {
			barHeight = 62;
		} else if( bottomState == 2 ) {
			barHeight = 72;
		} else if( bottomState == 3 ) {
			barHeight = 72;
		} else if( bottomState == 4 ) {
			barHeight = 72;
		} else if( bottomState == 7 ) {
			barHeight = 62;
		} else if( bottomState == 5 ) {
			barHeight = 88;
		}
		return Device.screenHeight - 20 - barHeight;
	}

	public static int getViewCenterY() {
		return getViewBottom() >> 1;
	}

	/**
	 * Half of the bar's current top y.
	 */
	public static int getBottomCenterY() {
		return Device.getSlideY( bottomSlide ) >> 1;
	}

	/**
	 * `h` carries anchor bits with the values of the `Graphics` constants HCENTER 1, VCENTER 2,
	 * LEFT 4, RIGHT 8, TOP 16 and BOTTOM 32. Strips are always drawn 20 px tall. The left panel
	 * passes 24 (RIGHT|TOP), so x moves left by w. The right panel passes 20 (LEFT|TOP), so x
	 * stays.
	 */
	private static void drawPanel( Graphics g,
			int x, int y, int w, int h, boolean isRightPanel ) {
		// h holds the anchor flags
		if( ( h & 4 ) == 0 ) {
			if( ( h & 1 ) != 0 ) {
				x -= ( w >> 1 );
			} else if( ( h & 8 ) != 0 ) {
				x -= w;
			}
		}
		if( ( h & 16 ) == 0 ) {
			if( ( h & 2 ) != 0 ) {
				y = 0 - 10;
			} else if( ( h & 32 ) != 0 ) {
				y = 0 - 20;
			}
		}

		// Middle width between the 37 px end caps, which overlap the middle by 4 px. It is tiled
		// with 26 px cells from sprite x 37.
		int fillWidth = w - 37 + 4;
		int tileWidth = 26;
		// A nonzero `panelShift` moves only the left panel, narrowing both its fill and its tiles.
		if( Device.panelShift != 0 && !isRightPanel ) {
			x += Device.panelShift;
			fillWidth -= Device.panelShift;
			tileWidth = 26 - Device.panelShift;
		}
		int mainX;
		// The right panel's middle starts 33 px in, leaving room for its cap at mainX-33.
		if( isRightPanel ) {
			x = mainX = x + 37 - 4;
		} else {
			mainX = x;
		}
		boolean repeat = true;

		// Each tiling loop trims its last tile so the strip ends exactly at fillWidth. With
		// fillWidth 60 and 26 px tiles, it draws 26, 26, then 8.
		if( Device.panelShift != 0 ) {
			if( isRightPanel ) {
				while( repeat ) {
					if( ( x - mainX ) + tileWidth >= fillWidth ) {
						repeat = false;
						tileWidth = fillWidth - ( x - mainX );
					}
					panelSprite.drawRegion( g, 37, 0, tileWidth,
							20, 0, x, y, 20 );
					x += tileWidth;
				}
			} else {
				while( repeat ) {
					if( ( x - mainX ) + tileWidth > fillWidth ) {
						repeat = false;
						tileWidth = fillWidth - ( x - mainX );
					}
					panelSprite.drawRegion( g, 37, 0, tileWidth,
							20, 0, x + Device.panelShift, y, 20 );
					x += tileWidth;
				}
			}
		} else {
			while( repeat ) {
				if( ( x - mainX ) + tileWidth >= fillWidth ) {
					repeat = false;
					tileWidth = fillWidth - ( x - mainX );
				}
				panelSprite.drawRegion( g, 37, 0, tileWidth,
						20, 0, x, y, 20 );
				x += tileWidth;
			}
		}

		//draw the name strings
		int textW = fillWidth - 12;
		String string = "";
		int leftTextX = 0;
		int rightTextX = 0;
		if( isRightPanel ) {
			if( EntryList.isValid( rightIndex ) )
				string = rightDefaultLabel;
			rightTextX = mainX + 3 + 2;
			// The label and its scroll state are reset only when the entry name changes.
			if( !rightLabel.equals( string.concat( " " ) ) ) {
				rightLabel = string.concat( " " );
				labelTickD = 0;
				labelScrollD = 0;
				labelScrollTextD = rightLabel;
			}
		} else {
			if( EntryList.isValid( entryIndex ) )
				string = Device.getText( EntryList.nameIds[entryIndex] );
			leftTextX = mainX + 15 + 2;
			if( !leftLabel.equals( string.concat( " " ) ) ) {
				leftLabel = string.concat( " " );
				labelTickC = 0;
				labelScrollC = 0;
				labelScrollTextC = leftLabel;
			}
		}

		int sw = textW - 6;
		if( isRightPanel ) {
			// A label wider than sw+7 waits 31 ticks at offset 0, then drops one more leading
			// character every 6 ticks, and wraps to 0 after passing its length. Shorter labels are
			// centered instead.
			labelTickD++;

			// long labels scroll after a pause
			if( (Device.smallFont.stringWidth( rightLabel ) - 7 ) > sw ) {
				if( labelScrollD == 0 ) {
					labelScrollTextD = rightLabel.substring( labelScrollD, rightLabel.length() );
					if( labelTickD > 30 ) {
						labelTickD = 0;
						labelScrollD++;
					}
				} else {
					if( labelTickD > 5 ) {
						labelTickD = 0;
						labelScrollTextD = rightLabel.substring(
								labelScrollD, rightLabel.length() );
						if( ++labelScrollD > rightLabel.length() ) labelScrollD = 0;
					}
				}
			} else {
				// Centers the label in textW. With textW 80 and a 50 px label, this adds 14.
				rightTextX += textW / 2 - Device.smallFont.stringWidth( rightLabel ) / 2 - 1;
			}
			Device.smallFont.drawString( g, labelScrollTextD, rightTextX, y + 10 - 1, 6 );
		} else {
			labelTickC++;

			// The left panel's threshold is narrowed by `panelShift`, and its label is centered
			// only when there is no shift.
			if( (Device.smallFont.stringWidth( leftLabel ) - 7 ) > sw - Device.panelShift ) {
				if( labelScrollC == 0 ) {
					labelScrollTextC = leftLabel.substring( labelScrollC, leftLabel.length() );
					if( labelTickC > 30 ) {
						labelTickC = 0;
						labelScrollC++;
					}
				} else {
					if( labelTickC > 5 ) {
						labelTickC = 0;
						labelScrollTextC = leftLabel.substring(
								labelScrollC, leftLabel.length() );
						if( ++labelScrollC > leftLabel.length() ) labelScrollC = 0;
					}
				}
			} else if( Device.panelShift == 0 ) {
				leftTextX += textW / 2 - Device.smallFont.stringWidth( leftLabel ) / 2 - 1;
			}
			if( Device.panelShift != 0 ) {
				Device.smallFont.drawString( g, labelScrollTextC, leftTextX + Device.panelShift, y + 10 - 1, 6 );
			} else
				Device.smallFont.drawString( g, labelScrollTextC, leftTextX, y + 10 - 1, 6 );
		}

		// The right cap comes from sprite x 0 and sits 33 px left of the middle. The left cap
		// comes from sprite x 63 and sits 4 px back from where tiling stopped.
		int capX;
		if( isRightPanel ) {
			capX = 0;
			x = mainX - 37 + 4;
		} else {
			capX = 63;
			x -= 4;
		}
		panelSprite.drawRegion( g, capX, 0, 37, 20, 0, x, y, 20 );

		//draw number
		int level = 0;
		// The level is capped at 999 and split into hundreds, tens and units.
		int levelDigits[] = new int[3];

		if( isRightPanel ) {
			if( EntryList.isValid( rightIndex ) )
				level = Device.entryTable.entries[rightIndex].level;
		} else if( EntryList.isValid( entryIndex ) ) {
			level = Device.entryTable.entries[entryIndex].level;
		}
		if( level > 999 ) level = 999;
		int digitCount;
		if( level >= 100 ) {
			digitCount = 3;
		} else if( level >= 10 ) {
			digitCount = 2;
		} else {
			digitCount = 1;
		}

		levelDigits[0] = level / 100;
		levelDigits[1] = ( level / 10 ) % 10;
		levelDigits[2] = level % 10;

		// Centers the digits (8 px each) in a 23 px box. Two digits give (23-16) >> 1 = 3, so
		// numbering starts at mainX+7 before the side offset.
		int numX = mainX + 4 + ( 23 - ( digitCount << 3 ) >> 1 );
		if( isRightPanel ) {
			numX = numX - 37 + 6;
		} else {
			numX = numX + fillWidth;
		}

		// Leading zeros are skipped, but units are always drawn and tens are drawn in a 3-digit
		// number. 105 draws 1 0 5, 50 draws 5 0, and 7 draws 7.
		for( int i = 0; i < 3; i++ ) {
			if( levelDigits[i] > 0 || i == 2 || (i == 1
					&& digitCount == 3) ) {
				Device.drawDigit( g, levelDigits[i], numX, y + 5 );
				numX += 8;
			}
		}
	}

	/**
	 * The right icon comes from the right entry's tool and the left icon from the selected tool.
	 */
	private static final void drawEntryIcon( Graphics g, boolean isRightPanel ) {
		int icon;
		int xx;
		int yy;
		int row;
		if( isRightPanel ) {
			icon = Device.entryTable.entries[Device.rightEntry].tool;
			icon = GameState.getInstance().toolIcons[icon];
			xx = Device.getSlideX( rightSlide );
			yy = Device.panelWidth - 4;
			row = 24;
		} else {
			icon = GameState.getInstance().toolIcons[Device.selectedTool];
			xx = 0 + Device.panelShift;
			yy = 0 + Device.panelShift;
			row = 20;
		}
		// The draw x is the sum of both offsets: twice `panelShift` on the left, or the right
		// slide x plus panelWidth-4.
		Device.drawToolIcon( g, icon, xx + yy, 0, row );
	}

	/**
	 * Uses the same height table as `getContentTop`, but state 1 returns the last cached result
	 * instead of reading the slide.
	 */
	private static int bottomHeight() {
		int barHeight = 0;
		if( bottomState == 0 ) {
			barHeight = 0;
		} else if( bottomState == 1 ) {
			barHeight = cachedBarHeight;
		} else if( bottomState == 6 ) {
			barHeight = 62;
		} else if( bottomState == 2 ) {
			barHeight = 72;
		} else if( bottomState == 3 ) {
			barHeight = 72;
		} else if( bottomState == 4 ) {
			barHeight = 72;
		} else if( bottomState == 7 ) {
			barHeight = 62;
		} else if( bottomState == 5 ) {
			barHeight = 88;
		}
		cachedBarHeight = barHeight;
		return barHeight;
	}

	/**
	 * Each side panel is 88 px tall. A 3 px border strip is tiled from y+1 in 55 px pieces: 55,
	 * then 32, covering y+1 to y+88.
	 */
	private static final void drawSidePanels( Graphics g,
			int leftPanelX, int leftPanelY,
			int rightPanelX, int rightPanelY, int w ) {
		//draw the lower side panels
		if( leftPanelX > -Device.panelWidth ) {
			// The left panel is drawn while any part of it is right of x 0, and its border strip
			// runs along its right edge.
			drawFrame( g, leftPanelX, leftPanelY, w, 88, 0, -3 );
			int drawH = 55;
			int ty = leftPanelY + 1;
			boolean repeat = true;
			while( repeat ) {
				if( ( ty - leftPanelY ) + drawH >= 88 ) {
					repeat = false;
					drawH = 88 - ( ty - leftPanelY );
				}
				Device.drawFrameTile( g, 58, 0, 3, drawH,
						leftPanelX + w - 3, ty );
				ty += drawH;
			}
			String string = Device.getText( 570360090 );
			Device.titleFont.drawString( g, string, leftPanelX
					+ ( w >> 1 ), leftPanelY + 8 - 1, 3 );
		}
		// The right panel is drawn while its left edge is on screen, and its border strip runs
		// along its left edge.
		if( rightPanelX < Device.screenWidth ) {
			drawFrame( g, rightPanelX, rightPanelY, w,
					88, 3, 0 );
			int drawH = 55;
			int ty = rightPanelY + 1;
			boolean repeat = true;
			while( repeat ) {
				if( ( ty - rightPanelY ) + drawH >= 88 ) {
					repeat = false;
					drawH = 88 - ( ty - rightPanelY );
				}
				Device.drawFrameTile( g, 58, 0, 3, drawH,
						rightPanelX, ty );
				ty += drawH;
			}
			String string = Device.getText( 570360297 );
			Device.titleFont.drawString( g, string, rightPanelX
					+ ( w >> 1 ), rightPanelY + 8 - 1, 3 );
		}
	}

	/**
	 * Tiles 58 px columns across w, trimming the last one (240 px gives four 58s and one 8). Each
	 * column has a 17 px header and a body tiled in 26 px pieces.
	 */
	private static final void drawFrame( Graphics g,
			int x, int y, int w, int h,
			int topType, int bottomType ) {
		int mainX = x, mainY = y;
		int tileWidth = 58;
		boolean repeat = true;
		while( repeat ) {
			if( ( x - mainX ) + tileWidth >= w ) {
				repeat = false;
				tileWidth = w - ( x - mainX );
			}
			int ty = mainY;
			Device.drawFrameTile( g, 0, 0, tileWidth, 17, x,
					ty );
			ty += 17;
			int opHeight = 26;
			boolean fillMiddle = true;
			// Fills h-17 of body. For h 72 the pieces are 26, 26, 3.
			while( fillMiddle ) {
				if( ( ty - mainY ) - 17 + opHeight >= h - 17 ) {
					fillMiddle = false;
					opHeight = h - 17 - ( ty - mainY - 17 );
				}
				if( opHeight > 0 ) {
					Device.drawFrameTile( g, 0, 17, tileWidth,
							opHeight, x, ty );
					ty += opHeight;
				}
			}
			x += tileWidth;
		}
		// End caps sit 1 px inside each edge, shifted by `topType` and `bottomType`.
		Device.drawFrameCap( g, mainX + 1 + topType, mainY + 5, 20 );
		Device.drawFrameCap( g, mainX + w - 1 + bottomType, mainY + 5,
				24 );
	}

	/**
	 * Returns the first of slots 0 to 3 whose key is pressed, or -1 if none is.
	 */
	public static final int findEnabledSlot() {
		for( int i = 0; i < 4; i++ ) {
			if( checkSlot( 1, i, null ) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Computes an arrow position (xx, yy), a hint position (xx2, yy2), a hint animation type and a
	 * key mask for a slot. Command 0 draws the arrow and the blinking hint. Command 1 only tests
	 * the key mask.
	 */
	private static boolean checkSlot( int command,
			int slot, Graphics g ) {
		int xx = 0, yy = 0, xx2 = 0, yy2 = 0, animType = 0, checkResult = 0;
		boolean results = false;
		if( !slotsEnabled && ( slot == 1 || slot == 2 ) )
			return false;
		// Slot 1, the top arrow, appears only while the camera can still move up. Otherwise it is
		// parked off screen at (-10, -10). Slot 2 does the same at the bottom of the map.
		if( slot == 1 ) {
			if( Device.cameraY > 0 ) {
				xx = 0 + ( Device.screenWidth >> 1 ) -
						( regions[1][2] >> 1 );
				yy = layoutBounds[1] + 5;
				checkResult = 256;
				xx2 = xx + ( regions[1][2] >> 1 );
				yy2 = yy + ( regions[1][3] + 7 + 2 );
				animType = 2;
			} else {
				xx = -10;
				yy = -10;
			}
		} else if( slot == 2 ) {
			if( Device.cameraY < Device.map.getPixelHeight()
					- Device.screenHeight ) {
				xx = 0 + ( Device.screenWidth >> 1 ) -
						( regions[2][2] >> 1 );
				yy = layoutBounds[1]
						+ layoutBounds[3] - 5
						- regions[2][3];
				checkResult = 128;
				xx2 = xx + ( regions[2][2] >> 1 );
				yy2 = yy - 7 - 3;
				animType = 8;
			} else {
				xx = -10;
				yy = -10;
			}
		} else if( slot == 0 ) {
			xx = 5 - slideOffset;
			// Precedence centers the arrow in the space above the bar: (320 - 72 - 15) >> 1 = 116.
			// xx moves left by `slideOffset` to retract it.
			yy = Device.screenHeight - bottomHeight() - regions[0][3] >> 1;
			checkResult = 64;
			xx2 = xx + regions[0][2] + 7 + 2;
			yy2 = yy + ( regions[0][3] >> 1 );
			animType = 4;
		} else if( slot == 3 ) {
			xx = 0 + Device.screenWidth - 5
					- regions[3][2] + slideOffset;
			yy = Device.screenHeight - bottomHeight() - regions[3][3] >> 1;
			checkResult = 32;
			xx2 = xx - 7 - 3;
			yy2 = yy + ( regions[3][3] >> 1 );
			animType = 6;
		} else if( slot == 4 ) {
			// Slots 4 to 7 share one key mask, which command 1 excludes, so they are drawn but
			// never reported as pressed.
			xx = 5 + regions[0][2]
					+ ( regions[4][2] >> 1 );
			yy = 25;
			checkResult = 33554432;
			xx2 = xx + regions[4][2] + 3 + 2;
			yy2 = 25 + regions[4][3] + 3 + 2;
			animType = 1;
		} else if( slot == 5 ) {
			xx = 0 + Device.screenWidth - 5
					- regions[3][2]
					- regions[4][2]
					- ( regions[4][2] >> 1 );
			yy = 25;
			checkResult = 33554432;
			xx2 = xx - 3 - 2;
			yy2 = 25 + regions[5][3] + 3 + 2;
			animType = 3;
		} else if( slot == 6 ) {
			xx = 5 + regions[0][2]
					+ ( regions[6][2] >> 1 );
			yy = 20 + getContentTop() - 5 - regions[2][3]
					- regions[6][3]
					- ( regions[7][3] >> 1 )
					- ( regions[6][3] >> 1 );
			checkResult = 33554432;
			xx2 = xx + regions[6][2] + 3 + 2;
			yy2 = yy - 3 - 2;
			animType = 7;
		} else if( slot == 7 ) {
			xx = 0 + Device.screenWidth
					- 5 - regions[3][2]
					- regions[7][2]
					- ( regions[7][2] >> 1 );
			yy = 20 + getContentTop() - 5 - regions[2][3]
					- regions[7][3]
					- ( regions[7][3] >> 1 )
					- ( regions[7][3] >> 1 );
			checkResult = 33554432;
			xx2 = xx - 3 - 2;
			yy2 = yy - 3 - 2;
			animType = 9;
		}
		if( command == 0 ) {
			Device.drawSlotArrow( g, slot, xx, yy, 20, true, 0, 0 );
			boolean fullyShown = ( slideOffset == 0 );
			// The hint blinks on at timer values 0-2, 6-8 and 12-14, then stays on from 18 to 34,
			// within `paint`'s 35-frame cycle.
			if( Device.deviceModel == 166 && fullyShown && ( ( Device.hintTimer >= 0 && Device.hintTimer <= 2 ) ||
					( Device.hintTimer >= 6 && Device.hintTimer <= 8 ) ||
					( Device.hintTimer >= 12 && Device.hintTimer <= 14 ) || ( Device.hintTimer >= 18 ) ) ) {
				Device.drawHintGlow( g, xx2, yy2 );
				Device.drawHintArrow( g, animType, xx2, yy2, 3 );
			}
		} else if( command == 1 ) {
			if( checkResult != 33554432
					&& Device.isKeyPressed( checkResult ) )
				results = true;
		}
		return results;
	}

	/**
	 * -1 and -2 are `pickSlot`'s "no slot" results and are ignored.
	 */
	public static final void markSlot( int slot ) {
		if( slot != -1 && slot != -2 )
			slotCooldown[slot] = 3;
	}

	/**
	 * Returns the slot under a held key when its state is 2. It returns -1 when a key is held over
	 * a slot whose state is neither 0 nor 2, and -2 when nothing matches. Position 0 answers the
	 * left soft key, 3 the right soft key (these swap when `swapSoftKeys` is set), and 2 the 512
	 * key mask.
	 */
	public static final int pickSlot() {
		for( int i = 0; i < 6; i++ ) {
			int pos = i;
			boolean affected = false;
			if( Device.swapSoftKeys ) {
				slotOrder[0] = 0;
				slotOrder[3] = 3;
				slotOrder[4] = 5;
				slotOrder[5] = 4;
			}

			// Slots in state 0 never react, even when their key is held.
			if( slotStates[slotOrder[pos]] != 0 ) {
				if( Device.isLeftSoftKeyAction() && Device.isKeyDown( 4194304 ) && ((Device.swapSoftKeys) ? pos == 3 : pos == 0) ) {
					affected = true;
				} else if( Device.isKeyDown( 512 ) && pos == 2
						|| Device.isRightSoftKeyAction() && Device.isKeyDown( 2097152 ) && ((Device.swapSoftKeys) ? pos == 0 : pos == 3) ) {
					affected = true;
				}
			}
			if( affected ) {
				if( slotStates[slotOrder[i]] == 2 ) return slotOrder[i];
				else return -1;
			}
		}
		return -2;
	}

	/**
	 * Turns on vertical arrows 1 and 2 with the given states. Edge arrows 0 and 3 are cleared, and
	 * slots 4 to 6 are set to the selectable state 2.
	 */
	public static void setSlots( int up, int down,
			boolean showPads ) {
		slotStates[0] = 0;
		slotStates[1] = up;
		slotStates[2] = down;
		slotStates[3] = 0;
		slotStates[4] = 2;
		slotStates[5] = 2;
		slotStates[6] = 2;
		slotsEnabled = showPads;
	}

	/**
	 * Sets slots 0 to 3 from the arguments, clears 4 to 6, and sets `slotsEnabled` from `h`.
	 */
	public static void setSlotRegions( int up, int down,
			int left, int right, boolean h ) {
		if( stopped ) return;
		slotStates[0] = up;
		slotStates[1] = down;
		slotStates[2] = left;
		slotStates[3] = right;
		slotStates[4] = 0;
		slotStates[5] = 0;
		slotStates[6] = 0;
		slotsEnabled = h;
	}

	/**
	 * Each device model shows either the status value with its icon or the current program value
	 * with its program icon. Model 168 chooses by `isProgramStatus`. Other models draw nothing.
	 */
	private static void drawStatusBar( Graphics g ) {
		boolean drawIcon = Device.deviceModel == 119
				|| Device.deviceModel == 118 || Device.deviceModel == 143
				|| Device.deviceModel == 142 || ( Device.deviceModel == 168 && !Device.isProgramStatus() );

		boolean drawProgram = Device.deviceModel == 148
				|| Device.deviceModel == 151 || Device.deviceModel == 147
				|| Device.deviceModel == 150 || Device.deviceModel == 172
				|| Device.deviceModel == 173 || ( Device.deviceModel == 168 && Device.isProgramStatus() );

		String text = "";
		if( drawIcon ) {
			text += "" + GameState.getInstance().statusValue;
		} else if( drawProgram ) {
			text += "" + GameState.getInstance().programValues[GameState.getInstance()
					.programIndex];
		}
		if( drawProgram || drawIcon ) {
			// 18 px of padding plus 7 px per character, then +11 for the icon or +23 for the
			// program icon. For "42" with the icon that is 32 + 11 = 43 px, right-aligned at the
			// screen edge.
			int width = 4 + text.length() * 7
					+ 2 + 7 + 1 + 4;

			if( drawIcon ) {
				width += 15;
				width -= 4;
			} else if( drawProgram ) {
				GameState.getInstance();
				width += 23;
			}
			int yy = 0;
			Device.drawPatch( g, Device.statusImage,
					timings, Device.screenWidth - width, yy,
					width, 20 );
			int sx = Device.screenWidth - 4;
			Device.drawNumberString( g, text, sx, yy + 9, 10 );
			// Lays out right to left from the text. On a 240 px screen with two characters, sx is
			// 236, the separator is at 220 and the icon at 213-3.
			int sepX = sx - text.length() * 7 - 2;
			Device.drawSeparator( g, sepX );
			int nx = sepX - 7 + 1 - 4 + 3;
			if( drawIcon ) {
				Device.drawStatusIcon( g, nx - 3, yy + 9, 10 );
			} else if( drawProgram ) {
				Device.drawProgramIcon( g, GameState.getInstance().programIndex, nx - 3 );
			}
			if( Device.deviceModel == 168 ) {
				Device.indicator.paint( g, nx + 5, 15 );
			}
		}
	}

	/**
	 * Sets the top panels for the new mode. Then, if the bottom state differs, it starts the
	 * slide-out transition. If the state is unchanged, the staged text is shown at once. For
	 * example, a bar in state 2 given `bottomMode` 3 slides away with `bottomState` 1 and
	 * `pendingState` 3, and `update` later applies 3.
	 */
	public static void setMode( int Cmode, int bottomMode ) {
		if( stopped ) return;
		switch( Cmode ) {
		// Mode 1 closes both panels only when the left menu is already parked at 8. Otherwise
		// `update` closes them after the menu finishes.
		case 1:
			if( leftMenu.state == 8 ) {
				closeLeftPanel();
				closeRightPanel();
			}
			mode = 1;
			break;
		case 2:
			closeRightPanel();
			Device.startSlide( leftSlide, Device.panelWidth - 4, 0, 5, 2, 1 );
			entryIndex = Device.leftEntry;
			mode = 2;
			break;
		case 3:
			closeRightPanel();
			openLeftPanelInfo();
			entryIndex = Device.leftEntry;
			mode = 3;
			break;
		case 4:
			closeRightPanel();
			openLeftPanelTool();
			entryIndex = Device.leftEntry;
			mode = 4;
			break;
		case 5:
			openLeftPanelInfo();
			Device.startSlide( rightSlide, Device.panelWidth + 4, 0, 5, 2, 1 );
			entryIndex = Device.leftEntry;
			rightIndex = Device.rightEntry;
			mode = 5;
			break;
		case 6:
			openLeftPanelTool();
			openRightPanel();
			entryIndex = Device.leftEntry;
			rightIndex = Device.rightEntry;
			mode = 6;
			break;
		// Closing the right panel only on entry lets `update` reopen it with the new tool.
		// Repeated `setMode(7)` calls leave the panel alone.
		case 7:
			if( mode != 7 ) {
				closeRightPanel();
			}
			entryIndex = Device.leftEntry;
			rightIndex = Device.rightEntry;
			mode = 7;
			break;
		default:
			break;
		}
		// `bottomMode` 0 drops staged text, since a hidden bar shows none.
		applyMenuForMode( mode );
		if( bottomMode == 0 ) {
			nextTitle = null;
			nextDetail = null;
		}
		prevBottomState = bottomState;
		if( bottomState != bottomMode ) {
			slideBottomBar( 0 );
			bottomState = 1;
			pendingState = bottomMode;
			return;
		}
		bottomTitle = nextTitle;
		bottomDetail = nextDetail;
		nextTitle = null;
		nextDetail = null;
		pendingState = -1;
	}

	/**
	 * States 5 and 1 wait for both side panels to stop moving, state 6 waits for the bar, and a
	 * pending state 5 elsewhere reports not ready.
	 */
	public static boolean isReady() {
		boolean light = true;
		if( bottomState != 5 && bottomState != 1 ) {
			if( pendingState == 5 ) {
				light = false;
			} else if( bottomState == 6 ) {
				light = Device.isSlideDone( bottomSlide );
			}
		} else {
			light = Device.isSlideDone( midSlide )
					&& Device.isSlideDone( upperSlide );
		}
		return light;
	}

	/**
	 * Active as soon as the slide leaves x 0, so a panel that is still opening or closing counts
	 * as active.
	 */
	private static final boolean isLeftPanelActive() {
		if( Device.getSlideX( leftSlide ) > 0
				&& entryIndex != -1 ) return true;
		return false;
	}

	private static final boolean isRightPanelActive() {
		if( Device.getSlideX( rightSlide ) < Device.screenWidth
				&& rightIndex != -1 ) return true;
		return false;
	}

	private static final void openLeftPanelInfo() {
		Device.startSlide( leftSlide, Device.panelWidth - 4, 0, 5, 2, 1 );
	}

	private static final void openLeftPanelTool() {
		Device.startSlide( leftSlide, Device.panelWidth - 4, 0, 5, 2, 1 );
	}

	/**
	 * The last `startSlide` argument is 0 for every closing slide and 1 for every opening slide in
	 * this class.
	 */
	private static final void closeLeftPanel() {
		Device.startSlide( leftSlide, 0, 0, 5, 2, 0 );
	}

	private static final void openRightPanel() {
		Device.startSlide( rightSlide, Device.panelWidth + 4, 0, 5, 2, 1 );
	}

	private static final void closeRightPanel() {
		Device.startSlide( rightSlide, Device.screenWidth, 0, 5, 2, 0 );
	}

	/**
	 * Modes 3 to 7 change the menu only once the relevant panel is active and visible. `update`
	 * calls this again each time the left menu finishes.
	 */
	private static void applyMenuForMode( int mode ) {
		switch( mode ) {
		case 1:
		case 2:
			selectMenuState( 8 );
			break;
		case 3:
			if( isLeftPanelActive() &&
					Device.isSlideVisible( leftSlide ) ) selectMenuState( 0 );
			break;
		case 4:
			if( isLeftPanelActive() &&
					Device.isSlideVisible( leftSlide ) ) selectMenuState( 2 );
			break;
		case 5:
			if( isLeftPanelActive() &&
					Device.isSlideVisible( leftSlide ) ) selectMenuState( 0 );
			break;
		case 6:
		case 7:
			if( isRightPanelActive() &&
					Device.isSlideVisible( rightSlide ) ) selectMenuState( 3 );
			else if( isLeftPanelActive() &&
					Device.isSlideVisible( leftSlide ) ) selectMenuState( 2 );
			break;
		default:
			break;
		}
	}

	/**
	 * Moves toward target 0, 2, 3 or 8 through intermediate states. For example, with the menu at
	 * 0, target 3 sets 1. When that finishes, `update` parks it at 8, and target 3 from 8 sets 2.
	 * After 2 finishes, target 3 is set directly.
	 */
	private static final void selectMenuState( int l ) {
		int x = leftMenu.state;
		switch( l ) {
		case 0:
			if( x == 2 ) {
				setMenuState( 4 );
			} else if( x == 3 ) {
				setMenuState( 6 );
			} else {
				setMenuState( 0 );
			}
			break;
		case 2:
			if( x == 0 ) {
				setMenuState( 1 );
			} else if( x == 3 ) {
				setMenuState( 5 );
			} else if( x == 5 ) {
				setMenuState( 2 );
				leftMenu.setFrame( leftMenu.getFrame() - 1 );
			} else {
				setMenuState( 2 );
			}
			break;
		case 3:
			if( x == 0 ) {
				setMenuState( 1 );
			} else if( x == 8 ) {
				setMenuState( 2 );
			} else {
				setMenuState( 3 );
			}
			break;
		case 8:
			if( x == 0 ) {
				setMenuState( 1 );
			} else if( x == 2 ) {
				setMenuState( 4 );
			} else if( x == 3 ) {
				setMenuState( 6 );
			}
			break;
		default:
			setMenuState( l );
			break;
		}
	}

	/**
	 * The menu restarts only when the state changes or it is running reversed, so repeated
	 * requests do not restart its animation.
	 */
	private static final void setMenuState( int menu ) {
		if( menu != leftMenu.state || false != leftMenu.isReversed() ) {
			leftMenu.setState( menu, false );
		}
	}

	/**
	 * True once the panels and the left menu have settled in the arrangement the current mode asks
	 * for. Unknown modes give false.
	 */
	public static final boolean isStepSatisfied() {
		boolean sat = false;
		switch( mode ) {
		case 1:
			sat = !isLeftPanelActive()
					&& !isRightPanelActive();
			break;
		case 2:
			sat = isLeftPanelActive()
					&& Device.isSlideDone( leftSlide );
			break;
		case 3:
			sat = isLeftPanelActive()
					&& Device.isSlideDone( leftSlide )
					&& leftMenu.state == 0
					&& leftMenu.isFinished();
			break;
		case 4:
			sat = isLeftPanelActive()
					&& Device.isSlideDone( leftSlide )
					&& leftMenu.state == 2
					&& leftMenu.isFinished();
			break;
		case 5:
			sat = isLeftPanelActive()
					&& Device.isSlideDone( leftSlide )
					&& isRightPanelActive()
					&& Device.isSlideDone( rightSlide )
					&& leftMenu.state == 0
					&& leftMenu.isFinished();
			break;
		case 6:
		case 7:
			sat = isLeftPanelActive()
					&& Device.isSlideDone( leftSlide )
					&& isRightPanelActive()
					&& Device.isSlideDone( rightSlide )
					&& leftMenu.state == 3
					&& leftMenu.isFinished();
			break;
		default:
			break;
		}
		return sat;
	}

	/**
	 * Slide targets match `paint`'s heights. State 0 sends the bar below the screen and moves both
	 * side panels back off screen. States 2-4 raise it to 72 px, 6 and 7 to 62 px, and state 5
	 * brings both side panels in to x panelWidth.
	 */
	private static final void slideBottomBar( int x ) {
		switch( x ) {
		case 0:
			Device.startSlide( bottomSlide, 0, Device.screenHeight, 5, 2, 0 );
			Device.startSlide( midSlide, 0,
					Device.screenHeight - 88, 5, 2, 0 );
			Device.startSlide( upperSlide, Device.screenWidth,
					Device.screenHeight - 88, 5, 2, 0 );
			return;
		case 2:
			Device.startSlide( bottomSlide, 0,
					Device.screenHeight - 72, 5, 2, 0 );
			return;
		case 3:
			Device.startSlide( bottomSlide, 0,
					Device.screenHeight - 72, 5, 2, 0 );
			return;
		case 4:
			Device.startSlide( bottomSlide, 0,
					Device.screenHeight - 72, 5, 2, 0 );
			return;
		case 5:
			Device.startSlide( midSlide, Device.panelWidth,
					Device.screenHeight - 88, 5, 2, 1 );
			Device.startSlide( upperSlide, Device.panelWidth,
					Device.screenHeight - 88, 5, 2, 1 );
			return;
		case 6:
			Device.startSlide( bottomSlide, 0,
					Device.screenHeight - 62, 5, 2, 0 );
			break;
		case 7:
			Device.startSlide( bottomSlide, 0,
					Device.screenHeight - 62, 5, 2, 0 );
			return;
		default:
			break;
		}
	}

	/**
	 * True while the page after `scrollOffset` still leaves wrapped lines undrawn.
	 */
	public static boolean hasMoreLines() {
		if( wrappedLines != null && scrollOffset
				+ linesPerPage < wrappedLines[1].length ) {
			return true;
		}
		return false;
	}

	public static void advanceScroll() {
		if( wrappedLines != null ) {
			scrollOffset += linesPerPage;
		}
	}

	public static boolean isBottomMoving() {
		if( !Device.isSlideDone( bottomSlide ) ) return true;
		return false;
	}

	/**
	 * Requests the hidden state 0 through the same transition `setMode` uses, and discards any
	 * staged text.
	 */
	public static void resetBottomState() {
		prevBottomState = bottomState;
		nextTitle = null;
		nextDetail = null;
		if( bottomState != 0 ) {
			slideBottomBar( 0 );
			bottomState = 1;
			pendingState = 0;
			return;
		}
		bottomTitle = nextTitle;
		bottomDetail = nextDetail;
		nextTitle = null;
		nextDetail = null;
		pendingState = -1;
	}

	/**
	 * Zeros only the cooldown counters. `slotStates` is left unchanged.
	 */
	public static void clearSlotStates() {
		int length = slotCooldown.length;
		for( int i = 0; i < length; i++ )
			slotCooldown[i] = 0;
	}
}
