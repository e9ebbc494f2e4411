/*
 * Runs one modal option box at a time. init picks a mode from -1 to -15 and lets that mode's
 * layout method set the box size, title and selectable rows. It then calls the mode's paint method
 * without graphics to measure a width and widens the box to fit. Each frame, paintSlot draws the
 * frame and title and hands the content area to the mode's paint method. updateInput turns keys,
 * or a pointer hit test that reuses the same paint geometry, into focus and value moves on the
 * selections rows, then runs the mode's update method and keeps its non-negative result in
 * selected, with value methods giving each row's lowest value and value count.
 */
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so only one box exists at a time and each init call replaces whatever the
 * previous box held.
 */
public class OptionMenu implements Saveable {
    
    /**
     * selected keeps the last non-negative result of a mode's update method, or -1 after init
     * until one arrives. chosen carries a value picked together with that result, such as a unit
     * count or a group index, and is also -1 after init.
     */
    public static int selected, chosen;                         // selected option for OptionMenu
    /**
     * pressLatched is set by an accept input and blocks focus and value changes until a mode's
     * update clears it. wasPressed is set by the first paint after a latch; only init clears it,
     * so every later latched press reaches the mode's update in the same updateInput call.
     */
    private static boolean wasPressed, pressLatched;
    public static boolean active;                               // indicates it can receive keystrokes and react to them
    /**
     * Used only by the group browser (mode -9). It is set when focus moves down with more than one
     * group and countOccupied reports 5, and cleared when focus moves up. While set, stepping a
     * value down past its lowest does not wrap.
     */
    public static boolean scrolling = false;
    
    /**
     * One of -1 to -15; it picks the layout, paint, update and value method in every dispatch
     * switch, and any other value matches no case.
     */
    private static byte mode;                                   // current menu type
    /**
     * Null for modes whose layout does not allocate it, which makes updateInput skip all focus and
     * value handling. Rows are indexed by focus.
     */
    private static int []selections;                            // selected value in each row
    /**
     * Kept between 0 and selections.length - 1 when moved by keys; paint methods also set it
     * directly on a touch or when a row has nothing to choose.
     */
    private static int focus;                                   // indicates the row where the cursor is in
    /**
     * Only indices 2 and 3 are read or written. Allocated on the first init and reused after that.
     */
    private static int []size;                                  // menu size, [2] width and [3] height

    /**
     * When non-null it is drawn centered above a two-pixel rule. init clears it, so modes whose
     * layout sets no title get no title band.
     */
    private static String title;                                // menu label text
    /**
     * Text for the name box (mode -8) and the wrapped message of mode -13. init clears it, and
     * among these methods only layoutStance sets it.
     */
    public static String infoText;
    /**
     * Shared by several modes and kept across init calls. Both are rebuilt only when sprite data
     * for character 0 had to be loaded; otherwise they are rewound with resetCurrent.
     */
    private static Sprite arrowSprite, iconSprite;
    /**
     * Three sprites for the unit display: [0] an overlay animation, [1] the unit body, [2] its
     * level mark.
     */
    private static Sprite[] sprites;
    /**
     * Cleared only by hide and set again by init. While false, updateInput does nothing, step
     * buttons are not drawn and touched option buttons are not reported.
     */
    private static boolean visible;

    // unit shown by the unit display
    public static int slot;
    
    /**
     * Taken from the bounds of the body sprite's first animation in layoutUnit.
     */
    public static int offsetX, offsetY;                         // label offset inside the unit sprite
    
    /**
     * Copied from GameState.ready by layoutPlain. When true, the group browser's button row has a
     * single value and only button 0 produces a result.
     */
    public static boolean twoOptions;
    /**
     * One row per group returned by findValidTriples, each row listing unit slots. selections[0]
     * indexes it, and loadOptionRow and paintPlain read it.
     */
    public static int [][] cardCombos;
    /**
     * Unit sprites come first, then level sprites, so entries i and getSetSize() + i belong to the
     * same unit.
     */
    public static Sprite[] optionSprites;
    /**
     * Holds the same array object as GameState's buffer, so paintMenu reads whatever that buffer
     * holds at paint time.
     */
    private static int [] itemIds;
    /**
     * Separator x chosen by paintGrid's measuring pass and reused by its later passes.
     */
    private static int labelX;
    
    /**
     * Resets the shared state for a new box of the given mode and then sizes it. It must run
     * before paintSlot or updateInput for that mode, because layout methods allocate the
     * selections, sprites and texts that the paint and update methods read. The box becomes active
     * and visible, with focus on row 0 and no result.
     */
    public final static void init( byte newMode) {
        
        mode = newMode;
        scrolling = false;
        visible = true;
        focus = 0;
        selections = null;
        title = null;
        selected = chosen = -1;
        infoText = null;
        wasPressed = pressLatched = false;
        active = true;

        // Allocated on first use only; later inits overwrite [2] and [3] through the layout
        // methods.
        if( size == null)
        	size = new int[4];

        // If sprite data for character 0 is not loaded, it is loaded, and both shared sprites are
        // dropped so they are rebuilt from the fresh data below.
        if(!GameEngine.hasCharacterFlag(0, 0))
        {
        	GameEngine.loadArchetypeCharacter(0, 0);

            arrowSprite = null;
            iconSprite = null;
        }

        // Created only when missing. An existing arrow is rewound with resetCurrent so its
        // animation starts over for the new box; the icon below is handled the same way.
        if( arrowSprite == null)
        {
	        arrowSprite = new Sprite( 0, 0);
	        arrowSprite.play(9, false);
        }
        	else
        	arrowSprite.resetCurrent();

        if( iconSprite == null)
        {
	        // set icon animation
	        iconSprite = new Sprite( 0, 0);
	        iconSprite.play(10, true);
        }
        	else
        	iconSprite.resetCurrent();
        
        
        int width = 0;
        int height = 0;
        
        // Measuring calls get the screen origin as position and pointer 0, 0. touchState 1 asks
        // each paint method for a width instead of a hit result.
        int x = GameEngine.originX;
        int y = GameEngine.originY;
        int temp = 0;
        int anchor = 0;


        // a paint call without graphics returns the suggested width
        switch( mode) {
            case -1:
                layoutConfirm();
                // The local called height holds the layout width size[2] and is passed as the
                // paint method's width argument; size[3] goes in as its height.
                height = size[2];
                width = paintConfirm( null, x, y, height, size[3], temp, temp, 1);
                break;
            case -2:
                layoutTarget();
                height = size[2];
                width = paintTarget( null, x, y, height, size[3], temp, temp, 1);
                break;
            case -3:
                layoutSell();
                height = size[2];
                width = paintSell( null, x, y, height, size[3], temp, temp, 1);
                break;
            case -4:
                layoutBuy();
                height = size[2];
                width = paintBuy( null, x, y, height, size[3], temp, temp, 1);
                break;
            case -5:
                layoutQuantity();
                height = size[2];
                width = paintQuantity( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -6:
                layoutEquip();
                height = size[2];
                width = paintEquip( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -7:
                layoutUnit();
                height = size[2];
                width = paintUnit( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -8:
                layoutStance();
                height = size[2];
                width = paintStance( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -9:
                layoutPlain();
                height = size[2];
                width = paintPlain( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -10:
               layoutStat();
               height = size[2];
               width = paintStat( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -11:
                layoutMenu();
                height = size[2];
                width = paintMenu( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -12:
                layoutGrid();
                height = size[2];
                width = paintGrid( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -13:
                layoutIcon();
                height = size[2];
                width = paintIcon( null, x, y, height, size[3], temp, temp, 1);
                break;
           case -14:
                layoutItem();
                height = size[2];
                width = paintItem( null, x, y, height, size[3], temp, temp, 1);
               break;
           case -15:
               layoutTip();
               height = size[2];
               width = paintTip( null, x, y, height, size[3], temp, temp, 1);
               break;
        }
        
        // Adds the frame's 3-pixel inset on both sides. A measuring call that returns -1, as
        // confirm, sell, stance and tip do without graphics, gives 5 here, so the layout width
        // stands.
        width += 6;
        
        width += 0;
        
        // The box only grows. Example: a layout width of 300 and a measured 320 give 326, so
        // size[2] becomes 326 unless the screen is narrower; a measure of 200 gives 206 and leaves
        // 300.
        if( width > GameEngine.screenWidth) width = GameEngine.screenWidth;
        if( width > height) size[2] = width;
        
    }

        
    /**
     * Draws the current box. The first two arguments are the anchor point, not a size, and the
     * third holds anchor flags. Pointer -1, -1 and touchState 0 make this a drawing pass, and the
     * mode's paint result is returned.
     */
    public static final int paintSlot( Graphics g, int width, int height, int anchor) {
        return paintCurrentMode ( g, width, height, anchor, -1, -1, 0);
    }
    
    /**
     * Shared by drawing and hit testing. With g null nothing is drawn but the same geometry runs,
     * so updateInput can learn which button a pointer hits. By use, the parameters are x, y,
     * anchor flags, pointer x, pointer y and touchState. Returns the mode's paint result, or -1
     * when inactive or on screens where the box is suppressed.
     */
    private static final int paintCurrentMode( Graphics g, int windowFlag, int temp, int fontHeight,int touchedX,int touchedY,int touchState ) {
    							
        int option = -1;
                  	
        if( !active) return option;
        
        // On screen 117 only the sell (-3) and tip (-15) boxes are shown. Screens 168, 194 and 183
        // show none, and touches there report no hit.
        if ( GameEngine.screenId == 117 && mode != -3 && mode != -15) return option;
        
        if ( GameEngine.screenId == 168 || GameEngine.screenId == 194 || GameEngine.screenId == 183) return option;
        
        int width = 0;
        int height = 0;
        int x = windowFlag;
        int y = temp;
         
        // size lock
        width  = size[2];
        height = size[3];
        
        // center the box according to the anchor flags
        if( (fontHeight & 0x10) != 0) x -= (width >> 1);
        // Flag 0x10 centers horizontally and 0x20 vertically. Example: a box 300 wide anchored at
        // x 240 with 0x10 starts at x 90, and 0x20 does the same with the height.
        if( (fontHeight & 0x20) != 0) y -= (height >> 1);
        
        int tempX = x;
        int tempY = y;
        
        // paint option box
        if( g != null) GameEngine.drawFrame( g, x, y, width, height);
        
        // update x and y to reflect the menu's content
        x += 3;

        if( title == null) y += 3;
        	else
        	y += 2;

        // update width and height to reflect only the content available
        width -= 2 * 3;
        height -= 2 * 3;
        
        // paint title and a line below it
        if( title != null) {
            
            if( g != null) GameEngine.menuFont.drawStringAligned(g, title, x + (width >> 1), y, 17);
            // Below the title come two pixels of space, then a grey and a black one-pixel line,
            // each moving y down by one. The height lost to the band is subtracted afterwards.
            y += GameEngine.menuFont.getLineHeight();
            y += 2;

            if( g != null) {
	            g.setColor( 7105114);
	            g.drawLine( x, y, x + width, y);
            }
            ++y;
            if( g != null) {
                g.setColor( 0);
                g.drawLine( x, y, x + width, y);
            }
            ++y;

            // update height to reflect only the content available
            height -= ((y - (tempY + 3)));
            
        }
        
        // paint the core of the menu
        switch( mode) {
            case -1:
                option = paintConfirm( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -2:
                option = paintTarget( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -3:
                option = paintSell( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -4:
                option = paintBuy( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -5:
            	option = paintQuantity( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -6:
            	option = paintEquip( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -7:
            	option = paintUnit( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -8:
            	option = paintStance( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -9:
            	option = paintPlain( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -10:
            	option = paintStat( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -11:
            	option = paintMenu( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -12:
            	option = paintGrid( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -13:
            	option = paintIcon( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -14:
            	option = paintItem( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
            case -15:
            	option = paintTip( g, x, y, width, height, touchedX, touchedY, touchState);
                break;
        }
        
        // Marks the first paint after a latched press. updateInput passes press to the mode's
        // update only when both flags are set, so right after init the first accept is handled on
        // the updateInput after a paint, not in the one that latched it.
        if ( pressLatched && !wasPressed)
        	wasPressed = true;
        
        return option;
    	
    }

    /**
     * Per-frame input step. It gathers focus and value moves from keys, or from a hit test of the
     * box when the pointer is in use. It applies them to selections unless a press is latched,
     * then runs the mode's update and stores any non-negative result in selected.
     */
    public static final void updateInput( int mask) {
        
        if( !active) return;
        
        if( !visible) return;

    	int tempSelected = -1;
        
        boolean decFocus = false, incFocus = false, decValue = false, incValue = false, accept = false;
	    
	    // store state from key (to update screen later)
	    if( !GameEngine.dragEnabled && !GameEngine.pointerPressed) {
	        
            // use keys
            decFocus = GameEngine.hasFlag( 256);
            incFocus = GameEngine.hasFlag( 128);
            decValue = GameEngine.hasFlag( 64);
            incValue = GameEngine.hasFlag( 32);
            accept = GameEngine.hasPendingFlag( 16) | GameEngine.hasPendingFlag( 4194304);

	    } else {
	        
            // get the touched button
            int base = 0;
            // Runs the box geometry centered on the screen origin (48 is 0x10 | 0x20) at the
            // pointer position. A hit of 1 steps down, 2 steps up and 0 accepts. The hit test can
            // also move focus and selections itself, as the paint methods do on a touch.
            base = paintCurrentMode( null, GameEngine.originX, GameEngine.originY, 48, GameEngine.pointerX, GameEngine.pointerY, base);

            if( base != -1) {
                
                if( base == 1) decValue = true;
                	else
                if( base == 2) incValue = true;
                	else
                if( base == 0) accept = true;

            }

	    }
                        
        // In modes -2, -6 and -9 with the first row focused, a step also calls armButton0 or
        // armButton1.
        if( isFirstFocused()) {
            if( decValue) GameEngine.armButton0(); else if( incValue) GameEngine.armButton1();
        }
        
        if( accept ) {
            
            pressLatched = true;
            // Once latched, the focus and value changes below are skipped until the mode's update
            // clears pressLatched.
            GameEngine.resetInput(-1);

        }
        
        // selections is null for modes where user can't change between multiple options
        if( selections != null) {
            
            if( !pressLatched ) {
            	
	            // With focus at -1, any move or accept only selects the first row.
	            if( focus == -1 ) {
	                if( decFocus || incFocus || decValue || incValue || accept ) focus = 0;
	            } else {
	                // update focus
	                if( decFocus) {
	                	
	                    // With a single group in mode -9 focus does not move in either direction.
	                    // Otherwise it stops at row 0 and at the last row without wrapping.
	                    if( focus > 0) if(!( mode == -9 && cardCombos.length == 1)) --focus;
	                    if( mode == -9 && cardCombos.length > 1)
	                    	scrolling = false;
	                    
	                } else if( incFocus) {
	                	
	                    if( focus < selections.length - 1) if(!( mode == -9 && cardCombos.length == 1)) ++focus;
	                    if( mode == -9 && cardCombos.length > 1)
		                	if( GameEngine.countOccupied( GameEngine.currentPlayer) == 5)
		                		scrolling = true;

	                }
	                
	                // update selections
	                if( decValue) {
	                    
	                    // Example in mode -2 with limit 4: row 0 spans 1 to 4, so stepping down
	                    // from 1 wraps to 4 and stepping up from 4 wraps to 1. Menus with one row
	                    // do not wrap and stop at both ends.
	                    if( selections[focus] > valueRange( focus, 0)) {
	                    	
	                        --selections[focus];
	                        
	                    } else {
	                        
	                        // Wraps to the highest value, but never below the lowest value. Example:
	                        // a count of 3 wraps to 2, and a count of 1 gives the lowest value.
	                        int tempIndex = valueRange( focus, 1) - 1;
	                        
	                        // roll over
	                        if( selections.length > 1 ) if( !scrolling) if(!( mode == -9 && cardCombos.length == 1 && GameEngine.countOccupied( GameEngine.currentPlayer) == 5)) selections[focus] = Math.max( tempIndex, valueRange( focus, 0));

	                    }
	
	                } else if( incValue) {
	                    
	                    // A count of 0, as mode -13 reports, keeps the value where it is in both
	                    // directions.
	                    if( selections[focus] < valueRange( focus, 1) - 1){
	              
	                        ++selections[focus];
	                        
	                    } else {
	                        
	                        // roll over
	                        if( selections.length > 1) selections[focus] = valueRange( focus, 0);
	                        
	                    }
	
	                }
	                
	            }
	                   
            }
            
        }
        
	    // A press counts only after it is latched and a paint has followed it.
	    boolean press = pressLatched && wasPressed;
        switch( mode) {
        	case -1:
        		tempSelected = updateConfirm( mask, press);
        		break;
            case -2:
            	tempSelected = updateTarget( mask, press);
            	break;
            case -3:
            	tempSelected = updateSell( mask, press);
            	break;
            case -4:
            	tempSelected = updateBuy( mask, press);
            	break;
            case -5:
                tempSelected = updateQuantity( mask, press);
            	break;
            case -6:
                tempSelected = updateEquip( mask, press);
            	break;
            case -7:
                tempSelected = updateUnit( mask, press);
            	break;
            case -8:
                tempSelected = updateStance( mask, press);
            	break;
            case -9:
            	// After any value step in the group browser, the sprites are reloaded for the
            	// group in selections[0]. This happens even when the step was on the button row
            	// and left the group unchanged.
            	if( decValue || incValue)
            		loadOptionRow( selections[0]);
                tempSelected = updatePlain( mask, press);
            	break;
            case -10:
            	tempSelected = updateStat( mask, press);
            	break;
            case -11:
            	tempSelected = updateMenu( mask, press);
            	break;
            case -12:
            	tempSelected = updateGrid( mask, press);
            	break;
            case -13:
            	tempSelected = updateIcon( mask, press);
            	break;
            case -14:
            	tempSelected = updateItem( mask, press);
            	break;
            case -15:
            	tempSelected = updateTip( mask, press);
            	break;
        }
        
        // A -1 from the update leaves the previous result in selected; only init resets it.
        if( tempSelected != -1) selected = tempSelected;
        
    }
    
    /**
     * Stops drawing and input until the next init. Unlike hide, it also makes paintSlot return -1
     * without drawing anything.
     */
    public final static void deactivate() {
        active = false;
    }

    // draws a centered row of buttons; with fontHeight 1 the suggested width is returned,
    // otherwise the index of the pressed button
    public static int drawOptionRow( Graphics g, int originX, int originY, int width, int tempPaddingY, int paddingY, int paddingX, 
    		String []labels, boolean imageVisibility, int selected, int pointerX, int pointerY, int fontHeight) {
        
        // By use, the parameters after width are the button height, the gap between buttons, a
        // padding, the labels, a flag that lets buttons stretch to a share of width, the
        // highlighted index (-1 for none), the pointer position and touchState. Every label gets
        // the same button width.
        byte selectedButton = -1;
        int buttonsWidth = 0;
        int buttons = labels.length;
        int tempPaddingX = 10;
        int paddingRight = 10;
		
		int rectCircum = 5;
		
		int borderSize = 5;
       
        int longestWidth = 0;
        int individualButtonWidth = 0;
		
        // find suggested width
		for( int i = 0; i < buttons; i++) {
		    
			// Button width starts as the widest label in titleFont plus 10 pixels on each side.
			int currentWidth = GameEngine.titleFont.measureString( labels[i]);
			longestWidth = Math.max( longestWidth, currentWidth);
			
		}
	
		// adjust longest width to fit button rectangle
		longestWidth += ( tempPaddingX + paddingRight);

		// see if the computed button width is smaller than the proportional width
        if( paddingY > 0) {
            
            int proportialWidth;
            // The stretched width divides the width evenly, less half the gaps. Example: width
            // 300, two buttons and gap 13 give 150 - 6 = 144, kept only if wider than the label
            // width. With imageVisibility false, as every call here passes, the label width is
            // used instead.
            if(buttons > 1) {
                
				proportialWidth = (width / buttons) - ((paddingY * (buttons - 1)) >> 1);
				
            } else
            	proportialWidth = (width / buttons);
            
			individualButtonWidth = Math.max( proportialWidth, longestWidth);
			
		}

		// if we're only after the button size, then reset the individual button width
		if( !imageVisibility  )
		    individualButtonWidth = longestWidth;
                  
        // The row is always centered on GameEngine.originX. Two buttons 100 wide with gap 13 span
        // 213, so the first starts 106 left of it.
        originX = GameEngine.originX - (((individualButtonWidth * buttons) + (paddingY * (buttons - 1))) >> 1);
        for( byte i = 0; i < buttons; i++) {
            
            // Nothing is drawn or counted when the gap is 0 or less; every caller here passes a
            // positive gap.
            if( paddingY > 0 ) {
                
                // internal box
                boolean pressed = false;
                // When hidden, boxes are still drawn, but a touch on them is not reported.
                if( visible)
                	pressed = GameEngine.drawLabelBox( g, originX, originY, individualButtonWidth, tempPaddingY, labels[i], selected == i, pointerX, pointerY, true);
                else
                	GameEngine.drawLabelBox( g, originX, originY, individualButtonWidth, tempPaddingY, labels[i], selected == i, pointerX, pointerY, false);

                if( pressed) selectedButton = i;

                originX += individualButtonWidth + paddingY;
                // The measured width counts a gap after each button, including the last: the
                // example above gives 226.
                buttonsWidth += (individualButtonWidth + paddingY);

            }
        }
        
        // The measured result is never smaller than the width passed in.
        if( fontHeight == 1)
            // return candidate width
        	return Math.max( buttonsWidth, width);
        else
        	// return selected button
        	return selectedButton;
        
    }

    /**
     * Draws the step buttons and the value between them, returning 0 for the left button, 1 for
     * the right one, or -1. Placement comes from GameEngine.originX and y alone: buttons 90 pixels
     * either side and a 40 by 57 value panel in the middle.
     */
    public static byte drawChoiceButtons( Graphics g, int x, int y, int width, int height, int value, boolean selected, int pointerX, int pointerY) {

        // draw buttons (button 0 = left, button 1 = right)
        int buttonSelected = -1, tempY = y;
        
        final byte LEFT_BUTTON = 0;
        final byte RIGHT_BUTTON = 1;
		final byte RECT_WIDTH = 40;
		final byte RECT_HEIGHT = 57;
		
		int rectLeftX = GameEngine.originX - RECT_WIDTH - 50;
		int rectRightX = GameEngine.originX + RECT_WIDTH + 50;

        // With graphics null this only hit tests, which is how updateInput finds step presses.
        if( visible && g != null) {
			GameEngine.drawAnimatedButton( g, LEFT_BUTTON, rectLeftX, y, 0, 0, 20, true, pointerX, pointerY);
			GameEngine.drawAnimatedButton( g, 3            , rectRightX, y, 0, 0, 24, true, pointerX, pointerY);
        }

        // check if the buttons were pressed
        if( GameEngine.rectsIntersect( rectLeftX, y, GameEngine.buttonRegions[0][2], GameEngine.buttonRegions[0][3], pointerX, pointerY, 1, 1))
            buttonSelected = LEFT_BUTTON;
        
		// Tested after the left button, so a point inside both reports the right one.
		if( GameEngine.rectsIntersect( rectRightX - 50, y, GameEngine.buttonRegions[0][2], GameEngine.buttonRegions[0][3], pointerX, pointerY, 1, 1))
            buttonSelected = RIGHT_BUTTON;

        // draw text box
        if( g != null) GameEngine.drawPanel( g, GameEngine.originX - (RECT_WIDTH >> 1), y - 1, RECT_WIDTH, RECT_HEIGHT, selected);

        // draw text
		tempY += (Math.max( Math.max( GameEngine.menuFont.getLineHeight(), GameEngine.buttonRegions[0][3]), GameEngine.buttonRegions[3][3]) >> 1);
        // The value is centered horizontally on the origin and vertically at half the tallest of
        // the menu line, the left button and the right button below y.
        String optionText = "" + value;
        
        if( g != null) GameEngine.titleFont.drawStringAligned( g, optionText, GameEngine.originX, tempY, 3);

        return (byte)buttonSelected;
    }
    
	/**
	 * Fixed 420 by 130 box with no title or rows, so updateInput skips navigation for it.
	 */
	private final static void layoutConfirm() {
		size[2] = 420;
		size[3] = 130;
	}

	/**
	 * Draws a heading, a message wrapped to 382 pixels and the animated icon below it. Returns -1
	 * in every case, including the measuring pass, so the layout width is kept and no touch is
	 * reported.
	 */
	private final static byte paintConfirm( Graphics g, int tx, int ty, int tw, int th, int touchedX, int touchedY, int touchState) {
		
		if( g == null) return -1;
		
		int originalX = tx;
		int originalY = ty;
		
		// draw question text
		ty += 12;
		if( g != null) GameEngine.titleFont.drawStringAligned( g, GameEngine.readString( 570360115), GameEngine.originX, ty, 17);
		ty += GameEngine.titleFont.getLineHeight();
		ty += 8;

		// wrapText returns a char array in [0] and one entry per line in [1] and [2], which
		// drawCharSpan takes along with the content rectangle.
		char[ ][ ] text = GameEngine.menuFont.wrapText( GameEngine.readString( 570360453), 382);
		int lines = text[1].length;

        for (int i = 0; i < lines; ++i) {
			
        	// draw it ...
        	if( g != null) GameEngine.menuFont.drawCharSpan( g, text[0], text[1][i], text[2][i], 	GameEngine.originX, ty, 
        																			originalX, originalY, 
        																			tw, th, 
        																			17);
        	ty += GameEngine.menuFont.getLineHeight();
        	
		}

		ty += 8;

		// computeBounds fills Sprite.boundsResult, whose index 5 is used as the icon height for
		// vertical centering.
		iconSprite.computeBounds();
		if( g != null) iconSprite.paint( g, GameEngine.originX, ty + (Sprite.boundsResult[5]>>1));
		
		return -1;

	}
	
	/**
	 * Only advances the icon by 100 per call, so a confirm box never produces a result.
	 */
	private final static int updateConfirm( int touchedX, boolean press) {
		
		iconSprite.advance( 100);
		
		return -1;
		
	}
	
	/**
	 * This mode has no selections rows, so updateInput never consults this range.
	 */
	private final static int valueConfirm( int windowFlag, int temp) {
		
		return 0;
		
	}

	
	/**
	 * Two rows: row 0 is the count, starting at 1, and row 1 holds the option buttons, starting on
	 * index 1. The box is at least as wide as the title.
	 */
	private final static void layoutTarget() {
	    
		title = GameEngine.readString( 570360285).toUpperCase();
	  
		size[2] = 360;
		size[3] = 180;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
		selections = new int[2];
		selections[0] = 1;
		selections[1] = 1;
		
	} 
	
	/**
	 * By use, the parameters are graphics, x, y, width, height, pointer x, pointer y and
	 * touchState. Shows a label with a number, step buttons for row 0 when more than one unit can
	 * be chosen, and two option buttons for row 1. Returns 1 or 2 for a step button, 0 for an
	 * option button, or the needed width on the measuring pass.
	 */
	private final static int paintTarget( Graphics g, int width, int temp, int touchedX, int touchedY, int windowFlag, int fontHeight, int touchState) {
		
		byte  option = -1;
		
		int originalX = width;
		int originalY = temp;
		int originalWidth = touchedX;
		int originalHeight = touchedY;
		
		// set labels' text
		temp += 12;
		
		String selectedUnit = GameEngine.readString( 570360245);
		// The integer addition happens before the string join: health 5 with 2 selected shows 7.
		String selectedUnitsNumber = GameEngine.territories.units[GameEngine.sourceIndex].health + selections[0] + "";

		int width1 = 0;
		width1 += GameEngine.menuFont.measureString( selectedUnit);
		width1 += GameEngine.menuFont.measureString( selectedUnitsNumber);

		int width2 = GameEngine.menuFont.measureString( selectedUnit);
        // The measured width also covers the label followed by "999", not only by the current
        // number.
        width2 += GameEngine.menuFont.measureString( "999");
        
        int maxWidth = Math.max( Math.max( originalWidth, width1), width2);
		
		//
		// draw labels
		//
		
		int labelStart = width + (( touchedX >> 1) - (width1 >> 1));
		// Label and number are centered together as one run in the content width: x + width / 2 -
		// run / 2.
		if(  g != null) GameEngine.menuFont.drawString( g, selectedUnit, labelStart, temp);
		labelStart += GameEngine.menuFont.measureString( selectedUnit);
		
		if(  g != null) GameEngine.menuFont.drawString( g, selectedUnitsNumber, labelStart, temp);
		
		temp += GameEngine.menuFont.getLineHeight();
		temp += 8;
		temp += 1;

		//
		// draw units
		//
        
        // 2 buttons + number of units
        int rawWidth = ( 5 + GameEngine.buttonRegions[0][2] + 10 + 40 + 10 + GameEngine.buttonRegions[3][2]);
        
	    maxWidth = Math.max( maxWidth, width1);

	    // set start of the buttons according to width
        int startX = originalX + (touchedX - rawWidth >> 1);
        
		// The engine state decides whose count limits the selection: the armies left to place
		// (limit) while placing, and the continent's armies (scores[stance]) while placing those.
		boolean placingArmies = GameEngine.screenId == 119 || GameEngine.screenId == 118 || GameEngine.screenId == 143 || GameEngine.screenId == 142;
		boolean placingContinentArmies = GameEngine.screenId == 148 || GameEngine.screenId == 151 || GameEngine.screenId == 147 || GameEngine.screenId == 150;

		// Elsewhere the step buttons appear when either count exceeds 1. When they do not appear,
		// focus is forced to row 1, so input goes straight to the option buttons.
		if( visible) {
		    
		    if( placingArmies) {

		    	if( GameState.getInstance().limit > 1) {
		            
		    		byte tempOption = drawChoiceButtons( g, startX, temp, rawWidth, touchedY + 2, selections[0], focus == 0, windowFlag, fontHeight);
		    		
		            if( tempOption != -1) {
		                
		            	focus = 0;

		            	// A left step maps to 1 and a right step to 2, which updateInput turns
		            	// into a decrement and an increment of row 0.
		            	if( tempOption == 0) option = 1;
		                	else
		                if( tempOption == 1) option = 2;
		                
		            }

		    	} else
		            focus = 1;
		    	
		    } else if( placingContinentArmies) {
	        
		    	if( GameState.getInstance().scores[GameState.getInstance().stance] > 1) {
		            
		    		byte tempOption = drawChoiceButtons( g, startX, temp, rawWidth, touchedY + 2, selections[0], focus == 0, windowFlag, fontHeight);
		            
		    		if( tempOption != -1) {
		                
		            	focus = 0;

		            	if( tempOption == 0) option = 1;
		                	else
		                if( tempOption == 1) option = 2;
		                
		            }

		    	} else
		            focus = 1;
		    	
		    } else {
		        
		    	if( ( GameState.getInstance().limit > 1) || ( GameState.getInstance().scores[GameState.getInstance().stance] > 1)) {
		            
		    		byte tempOption = drawChoiceButtons( g, startX, temp, rawWidth, touchedY + 2, selections[0], focus == 0, windowFlag, fontHeight);
		    		
		             if( tempOption != -1) {
		                
		            	focus = 0;

		                if( tempOption == 0) option = 1;
		                	else
		                	if( tempOption == 1) option = 2;
		                
		            }

		    	} else
		            focus = 1;
		        
		    }
		    
		}

		// update temp
		temp += GameEngine.buttonRegions[0][3];
		
		temp += 1;

		//
		// draw options
		//
		temp += 8;
        
		width = originalX;

		String optionText1 = GameEngine.readString( 570360437).toUpperCase();
		String optionText2 = GameEngine.readString( 570360263).toUpperCase();

		// set option variables
		int touched1 = drawOptionRow( g, width + 0, temp, touchedX + 0, 43, 13, 0, new String[]{ optionText1, optionText2}, false, focus == 1 ? selections[1] : -1, windowFlag, fontHeight, touchState);
		if( touchState == 1) maxWidth = Math.max(maxWidth, touched1);
		
		// A touch selects that button and focuses row 1; returning 0 makes updateInput treat it as
		// accept.
		if( touchState != 1 ) if( touched1 != -1) {
            
            focus = 1;
            selections[1] = touched1;
            
            option = 0;
            
        }

		if( touchState == 1) return maxWidth;
		
		return option;
		
	}
	
	/**
	 * True only in the modes with step buttons on row 0 (-2, -6 and -9) while that row has focus.
	 */
	public static boolean isFirstFocused(){
        boolean res = false;
        switch( mode) {
	        case -2:
	        res = (focus == 0);
	        break;
	        case -9:
	        res = (focus == 0);
	        break;
	        case -6:
	        res = (focus == 0);
	        break;
        }        
        return res;
	}

	/**
	 * Handles an accept. On row 0 it clears the latch and moves to row 1 with button 1 selected,
	 * so the next accept lands on that button. On row 1, button 0 returns 2, and button 1 copies
	 * the count into chosen and returns 1; these leave the latch set, so navigation stops.
	 */
	private final static int updateTarget( int mask, boolean press) {
		
		int option = -1;
		
		if( press) {
			
			if( focus == 0) {
				
				pressLatched = false;
				focus = 1;
				selections[focus] = 1;
				
			} else if( focus == 1) {
				
				if( selections[focus] == 0)
					option = 2;
				else
				if( selections[focus] == 1) {
					
					chosen = selections[0];
					option = 1;
					
				}
				
			} else {
				
				pressLatched = false;
				focus = 0;
				
			}
			
		}
		
		return option;
		
	}

	/**
	 * isPressed is the bound: 0 gives the lowest value, 1 the value count. Row 0 spans 1 to limit
	 * while placing armies and 1 to scores[stance] while placing continent armies. On other
	 * screens its count is 0, so the value stays at 1. Row 1 spans 0 to 1.
	 */
	private final static int valueTarget( int selectedItem, int isPressed) {
		
		int option = 0;
		
		if( isPressed == 0) {
			
			switch( selectedItem) {
				case 0:
					option = 1;
					break;
				case 1:
					option = 0;
					break;
			}
			
		} else if( isPressed == 1) {
			
			switch( selectedItem) {
			    // unit quantity
				case 0:
			    
					boolean placingArmies = GameEngine.screenId == 119 || GameEngine.screenId == 118 || GameEngine.screenId == 143 || GameEngine.screenId == 142;
					boolean placingContinentArmies = GameEngine.screenId == 148 || GameEngine.screenId == 151 || GameEngine.screenId == 147 || GameEngine.screenId == 150;
		        	
		            if( placingArmies)
		            	option = GameState.getInstance().limit + 1;
		            else if( placingContinentArmies)
		            	option = GameState.getInstance().scores[GameState.getInstance().stance] + 1;
		            
					break;
				case 1:
					option = 2;
					break;
			}
			
		}

    	return option;
    	
	}


	/**
	 * Loads the two flag sprite sheets shared with HudPanel on first use and sets a fixed 370 by
	 * 130 box with no title or rows.
	 */
	private final static void layoutSell() {
		
		// icon load
        if( HudPanel.tagSprite == null)
        	HudPanel.tagSprite = new Sprite2( GameEngine.loadResource( 570556827));

        if( HudPanel.frameSprite == null)
            HudPanel.frameSprite = new Sprite2( GameEngine.loadResource( 570556886));
              
		// set menu size
		size[2] = 370;
		size[3] = 130;

	}

	/**
	 * Same parameter order as paintTarget. Draws a heading, a message wrapped to 332 pixels, the
	 * icon and a row of flags, one per weights entry equal to 1. Always returns -1, so it neither
	 * reports touches nor widens the box.
	 */
	private static byte paintSell( Graphics g, int width, int temp, int touchedX, int touchedY, int windowFlag, int fontHeight, int touchState) {
		
		byte option = -1;
		
		int originalX = width;
		int originalY = temp;
		
		// set question text
		temp += 12;
		
        if( g != null) GameEngine.titleFont.drawStringAligned( g, GameEngine.readString( 570360440), GameEngine.originX, temp, 17);
		temp += GameEngine.titleFont.getLineHeight();
		
		// update coordinates to add question text and padding
		temp += 8;
		
		char[][] text = GameEngine.menuFont.wrapText( GameEngine.readString( 570360075), 332);
		int lines = text[1].length;

        for (int i = 0; i < lines; ++i) {
			
        	// draw it ...
        	if( g != null) GameEngine.menuFont.drawCharSpan( g, text[0], text[1][i], text[2][i], 	GameEngine.originX, temp, 
        																			originalX, originalY, 
        																			touchedX, touchedY, 
        																			17);
        	temp += GameEngine.menuFont.getLineHeight();
        	
		}

		temp += 8;
		
		iconSprite.computeBounds();
		if( g != null) iconSprite.paint( g, GameEngine.originX, temp + (Sprite.boundsResult[5]>>1));

		// update temp
		temp += Sprite.boundsResult[5];
	
		width = originalX;
		
		temp += 8;
		
		//
		// draw a flag for each active player
		// 
		
		int totalItems = 0;
		// Flags cover the consecutive index range starting at the first entry whose weight is 1,
		// totalItems long. With no such entry, firstItem stays -1 and the loop body never runs.
		int firstItem = -1;
		for( int i = 0; i < GameState.getInstance().weights.length; ++i)
			if( GameState.getInstance().weights[i] == 1) {
				
				if( firstItem == -1) firstItem = i;
				++totalItems;
				
			}
		
		// Centers the row of 24-pixel flags with 10-pixel separators. Three flags span 92, so in a
		// content width of 364 the row starts 136 in.
		width += (touchedX - (( totalItems * 24) + (( totalItems - 1) * 10))) >> 1;
		
		for( int i = firstItem; i < firstItem + totalItems; ++i) {
			
			// The current player's flag uses the tag strip at y 7 and the frame at x 34; the
			// others use y 0 and the frame at x 0. The tag column is 20 times the player's targets
			// entry.
			if( i == GameEngine.currentPlayer) {
				
				if( g != null) HudPanel.tagSprite.drawSubRegion( g, 20 * GameState.getInstance().targets[i], 7, 20, 7, width + 2, temp + 2, 20);
				if( g != null) HudPanel.frameSprite.drawSubRegion( g, 34, 0, 24, 11, width, temp, 20);
				
			} else {
				
				if( g != null) HudPanel.tagSprite.drawSubRegion( g, 20 * GameState.getInstance().targets[i], 0, 20, 7, width + 2, temp + 2, 20);
				if( g != null) HudPanel.frameSprite.drawSubRegion( g, 0, 0, 24, 11, width, temp, 20);
				
			}
			
			int sold = UnitGroup.sumCounts( GameState.getInstance(), i);
			
			// A player whose sumCounts is 0 gets the overlay from x 58 drawn over the flag.
			if( sold == 0 )
				if( g != null) HudPanel.frameSprite.drawSubRegion( g, 58, 0, 20, 7, width + 2, temp + 2, 20);
			
			width += 24;
			
			// Separators are drawn only between flags, never after the last.
			if( i < firstItem + totalItems - 1) {
				
				if( g != null) HudPanel.frameSprite.drawSubRegion( g, 24, 0, 10, 11, width, temp, 20);
				width += 10;
				
			}
			
		}

    	return option;
    	
	}
	
	/**
	 * Only animates the icon, so the sell box never produces a result.
	 */
	private final static int updateSell( int selectedItem, boolean press) {
		
		iconSprite.advance( 100);
		
		return -1;
		
	}
	
	/**
	 * This mode has no rows, so updateInput never consults this range.
	 */
	private final static int valueSell( int selectedItem, int isPressed) {

		return 0;
		
	}


	/**
	 * One row of two option buttons, starting on button 1, in a box at least 300 wide and at least
	 * as wide as the title.
	 */
	private final static void layoutBuy() {
	    
		title = GameEngine.readString( 570360417).toUpperCase();
		
		size[2] = 300;
		size[3] = 120;
		
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));

		selections = new int[1];

        selections[0] = 1;
        
	}
	
	/**
	 * Shows the source and target amounts around a centered separator, then two option buttons. On
	 * screen 177 it draws markers instead, adds no buttons and returns -1 even when measuring.
	 */
	private final static int paintBuy( Graphics g, int width, int temp, int touchedX, int touchedY, int windowFlag, int fontHeight, int touchState) {
		
		byte option = -1;
		
		int originalX = width;
		int originalY = temp;
		
		// set labels' text
		temp += 12;
		
		// Amounts are capped at 3: a source with health 6 shows 3 and one with health 2 shows 1,
		// while the target shows its health up to 3.
		int sourceUnits = Math.min( GameEngine.territories.units[GameEngine.sourceIndex].health - 1, 3);
		int targetUnits = Math.min( GameEngine.territories.units[GameEngine.targetIndex].health, 3);
		
        String selectedUnit = (GameEngine.readString( 570360286) + " - ").toUpperCase();
		String sourceText = "" + sourceUnits;
        String separator = " x ".toUpperCase();
        String targetText = "" + targetUnits;
        String levyText = (" - " + GameEngine.readString( 570360217)).toUpperCase();
        
        int totalWidth = 0 + GameEngine.menuFont.measureString( selectedUnit) + GameEngine.menuFont.measureString( sourceText) + GameEngine.menuFont.measureString( separator) + GameEngine.menuFont.measureString( targetText) + GameEngine.menuFont.measureString( levyText);
        
        int maxWidth = Math.max( GameEngine.menuFont.getLineHeight(), GameEngine.titleFont.getLineHeight());

        int paramHeight = temp + ((maxWidth) >> 1);
		
        // the separator is centered, the amounts are laid out around it
        width = originalX + (touchedX >> 1);
        // Everything is placed from the separator's x in the middle of the content width. The
        // source part ends to its left, and the target part starts after the separator's measured
        // width.
        int separatorX = width;
        
		if( g != null) GameEngine.menuFont.drawStringAligned( g, separator, width, paramHeight, 3);
    	
        width -= 0 + GameEngine.menuFont.measureString( selectedUnit) + GameEngine.titleFont.measureString( sourceText) + GameEngine.menuFont.measureString( separator);
        if( g != null) GameEngine.menuFont.drawStringAligned( g, selectedUnit, width, paramHeight, 6);
        
        width += GameEngine.menuFont.measureString( selectedUnit);
        if( g != null) GameEngine.titleFont.drawStringAligned( g, sourceText, width, paramHeight, 6);
        
        // Screen 177 marks both sides with aiScreen, 3 pixels in from the start of the source
        // number and from the start of the closing label.
        if( GameEngine.screenId == 177) {
        	int markerX = width + 3;
        	int markerY = paramHeight + GameEngine.menuFont.getLineHeight() - 5;
            if( g != null) GameEngine.aiScreen.paint( g, markerX, markerY);
        }
        
        width = separatorX + GameEngine.menuFont.measureString( separator);
        if( g != null) GameEngine.titleFont.drawStringAligned( g, targetText, width, paramHeight, 6);
        
        width += GameEngine.titleFont.measureString( targetText);
        if( g != null) GameEngine.menuFont.drawStringAligned( g, levyText, width, paramHeight, 6);
        
        if( GameEngine.screenId == 177) {
        	int markerX = width - 3;
        	int markerY = paramHeight + GameEngine.menuFont.getLineHeight() - 5;
            if( g != null) GameEngine.aiScreen.paint( g, markerX, markerY);
        }
		
		temp = paramHeight + ((maxWidth >> 1) + 8);
        
		width = originalX;

		if( GameEngine.screenId != 177) {
			
    		String optionText1 = GameEngine.readString( 570360208).toUpperCase();
    		String optionText2 = GameEngine.readString( 570360140).toUpperCase();
    		
			// Buttons use the content width less 8, height 43 and gap 3. When measuring, the
			// larger of the text width and the row width is returned.
			int touched = drawOptionRow( g, width + 4, temp, touchedX - 8, 43, 3, 0, new String[]{ optionText1, optionText2}, false, focus == 0 ? selections[0] : -1, windowFlag, fontHeight, touchState);
			if( touchState == 1) totalWidth = Math.max( totalWidth, touched);
			
			// A touch focuses row 0 and selects that button, and 0 is returned as an accept.
			if( touchState != 1 ) if( touched != -1) {
	            
	            focus = 0;
	            selections[0] = touched;
	            
	            option = 0;
	            
	        }
			
			if( touchState == 1) return totalWidth;
			
		}
		
        return option;
		
	}
	
	/**
	 * An accept on row 0 returns 2 for button 0 and 1 for button 1. With any other focus it only
	 * returns to row 0 and clears the latch.
	 */
	private final static int updateBuy( int selectedItem, boolean press) {
		
		int option = -1;
		
        if( press) {
            
            if( focus != 0) {
                
                pressLatched = false;
                focus = 0;
                
            } else {
                
        		if( selections[0] == 0) 
        			option = 2;
        		else 
        		if( selections[0] == 1) 
        			option = 1;
                
            }
            
        }
		
		return option;
		
	}
	
	/**
	 * Row 0 spans 0 and 1, and with a single row, stepping stops at both ends.
	 */
	private final static int valueBuy( int selectedItem, int isPressed) {
		
		int option = 0;
		
		if( isPressed == 0) {
			
			switch( selectedItem) {
				case 0:
					option = 0;
					break;
			}
			
		} else if( isPressed == 1 && selectedItem == 0) {
			
			option = 2;
			
		}

    	return option;
    	
	}

	/**
	 * One row, starting on index 1 when two units can move and on index 2 otherwise. Example:
	 * source health 3 gives min(2, 3) = 2, so button 1; health 5 gives 3, so the third button.
	 */
	private final static void layoutQuantity() {
		
		title = GameEngine.readString( 570360285).toUpperCase();
		
		size[2] = 300;
		size[3] = 90;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
		selections = new int[1];
		int maxUnits = Math.min( GameEngine.territories.units[GameEngine.sourceIndex].health - 1, 3);
		selections[0] = maxUnits == 2 ? 1 : 2;
		
	}
	
	/**
	 * One button per movable amount, at most three, labelled in order. Measuring returns the row
	 * width, and a touch selects that button and returns 0.
	 */
	private final static int paintQuantity( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		y += 12;
		
		String label1 = GameEngine.readString( 570360256);
		String label2 = GameEngine.readString( 570360259);
		String label3 = GameEngine.readString( 570360322);
		
		// one button for each movable amount, at most three
		String[] labels = new String[Math.min( GameEngine.territories.units[GameEngine.sourceIndex].health - 1, 3)];
		// Each branch fills the first labels.length entries from the three texts in order.
		if( labels.length <= 1) {
			labels[0] = label1;
		} else if( labels.length <= 2) {
			labels[0] = label1;
			labels[1] = label2;
		} else if( labels.length <= 3) {
			labels[0] = label1;
			labels[1] = label2;
			labels[2] = label3;
		}
		
		int touched = drawOptionRow( g, x + 4, y, width - 8, 43, 3, 0, labels, false, focus == 0 ? selections[0] : -1, pointerX, pointerY, touchState);
		
		int resultWidth = 0;
		if( touchState == 1) resultWidth = touched;
		
		if( touchState != 1 && touched != -1) {
			
			focus = 0;
			selections[0] = touched;
			
			option = 0;
			
		}
		
		if( touchState == 1) return resultWidth;
		
		return option;
		
	}
	
	/**
	 * An accept turns the button index into a unit count in chosen (0 gives 1, 1 gives 2, 2 gives
	 * 3) and returns 1. With another focus it only refocuses row 0.
	 */
	private final static int updateQuantity( int mask, boolean press) {
		
		int option = -1;
		
		if( press) {
			
			if( focus != 0) {
				
				pressLatched = false;
				focus = 0;
				
			} else if( focus == 0) {
				
				if( selections[focus] == 0) {
					chosen = 1;
					option = 1;
				} else if( selections[focus] == 1) {
					chosen = 2;
					option = 1;
				} else if( selections[focus] == 2) {
					chosen = 3;
					option = 1;
				}
				
			}
			
		}
		
		return option;
		
	}
	
	/**
	 * Row 0 spans 0 up to the number of buttons less one. Example: health 3 gives a count of 2, so
	 * indices 0 and 1.
	 */
	private final static int valueQuantity( int index, int bound) {
		
		int value = 0;
		
		if( bound == 0) {
			if( index == 0) value = 0;
		} else if( bound == 1 && index == 0) {
			value = Math.min( GameEngine.territories.units[GameEngine.sourceIndex].health - 1, 3);
		}
		
		return value;
		
	}
	
	/**
	 * Two rows starting at 1: the count and the option buttons. Unlike the other titled modes, the
	 * title is not upper-cased.
	 */
	private final static void layoutEquip() {
		
		title = GameEngine.readString( 570360285);
		
		size[2] = 360;
		size[3] = 200;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
		selections = new int[2];
		selections[0] = 1;
		selections[1] = 1;
		
	}
	
	/**
	 * Shows the source's health and its free slots on two centered lines, step buttons when more
	 * than one slot is free, then two option buttons. Returns 1 or 2 for steps, 0 for an option
	 * button, or the row width when measuring.
	 */
	private final static int paintEquip( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		int originalX = x;
		int originalY = y;
		
		y += 12;
		
		String countLabel = GameEngine.readString( 570360093);
		String countText = "" + GameEngine.territories.units[GameEngine.sourceIndex].health;
		String availableLabel = GameEngine.readString( 570360099);
		String availableText = "" + UnitGroup.getFreeSlots( GameEngine.territories.units[GameEngine.sourceIndex]);
		
		int lineWidth = 0 + GameEngine.menuFont.measureString( countLabel) + GameEngine.menuFont.measureString( countText);
		int lineHeight = Math.max( GameEngine.menuFont.getLineHeight(), GameEngine.smallFont.getLineHeight());
		
		int drawX = x + (width - lineWidth >> 1);
		if( g != null) GameEngine.menuFont.drawString( g, countLabel, drawX, y);
		drawX += GameEngine.menuFont.measureString( countLabel);
		if( g != null) GameEngine.menuFont.drawString( g, countText, drawX, y);
		
		y += lineHeight;
		
		drawX = originalX + (width - (0 + GameEngine.menuFont.measureString( availableLabel) + GameEngine.menuFont.measureString( availableText)) >> 1);
		if( g != null) GameEngine.menuFont.drawString( g, availableLabel, drawX, y);
		drawX += GameEngine.menuFont.measureString( availableLabel);
		if( g != null) GameEngine.menuFont.drawString( g, availableText, drawX, y);
		
		y += lineHeight + 8;
		y++;
		
		// 2 buttons + number of units
		int buttonsWidth = 5 + GameEngine.buttonRegions[0][2] + 10 + 40 + 10 + GameEngine.buttonRegions[3][2];
		int startX = originalX + (width - buttonsWidth >> 1);
		
		if( visible) {
			
			// With at most one free slot the count cannot change, so focus is forced to the button
			// row.
			if( UnitGroup.getFreeSlots( GameEngine.territories.units[GameEngine.sourceIndex]) > 1) {
				
				byte choice = drawChoiceButtons( g, startX, y, buttonsWidth, height, selections[0], focus == 0, pointerX, pointerY);
				
				if( choice != -1) {
					
					focus = 0;
					
					if( choice == 0) option = 1;
					else if( choice == 1) option = 2;
					
				}
				
			} else
				focus = 1;
			
		}
		
		y += GameEngine.buttonRegions[0][3] + 8;
		y++;
		
		String optionText1 = GameEngine.readString( 570360437).toUpperCase();
		String optionText2 = GameEngine.readString( 570360190).toUpperCase();
		
		int touched = drawOptionRow( g, originalX + 0, y, width + 0, 43, 13, 0, new String[]{ optionText1, optionText2}, false, focus == 1 ? selections[1] : -1, pointerX, pointerY, touchState);
		
		int resultWidth = 0;
		if( touchState == 1) resultWidth = touched;
		
		if( touchState != 1 && touched != -1) {
			
			focus = 1;
			selections[1] = touched;
			
			option = 0;
			
		}
		
		if( touchState == 1) return resultWidth;
		
		return option;
		
	}
	
	/**
	 * Like updateTarget, except that moving to row 1 keeps the button already selected there.
	 * Button 0 returns 2, and button 1 puts the count in chosen and returns 1.
	 */
	private final static int updateEquip( int mask, boolean press) {
		
		int option = -1;
		
		if( press) {
			
			if( focus == 0) {
				
				pressLatched = false;
				focus = 1;
				
			} else if( focus == 1) {
				
				if( selections[focus] == 0)
					option = 2;
				else if( selections[focus] == 1) {
					
					chosen = selections[0];
					option = 1;
					
				}
				
			} else {
				
				pressLatched = false;
				focus = 0;
				
			}
			
		}
		
		return option;
		
	}
	
	/**
	 * Row 0 spans 1 to moveLimit and row 1 spans 0 to 1. Example: moveLimit 3 gives a count of 4,
	 * so values 1 to 3.
	 */
	private final static int valueEquip( int index, int bound) {
		
		int value = 0;
		
		if( bound == 0) {
			
			if( index == 0) value = 1;
			else if( index == 1) value = 0;
			
		} else if( bound == 1) {
			
			if( index == 0) value = GameState.getInstance().moveLimit + 1;
			else if( index == 1) value = 2;
			
		}
		
		return value;
		
	}
	
	/**
	 * Loads sprite set 17 if needed and builds the three display sprites for the unit in slot.
	 */
	private final static void layoutUnit() {
		
		title = GameEngine.readString( 570360384).toUpperCase();
		
		size[2] = 180;
		size[3] = 172;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
		selections = new int[1];
		selections[0] = 0;
		focus = 0;
		
		if( !GameEngine.hasCharacterFlag( 17, 0))
			GameEngine.loadArchetypeCharacter( 17, 0);
		
		sprites = new Sprite[3];
		sprites[0] = new Sprite( 17, 0);
		sprites[0].play( 4, false);
		sprites[1] = new Sprite( 17, 0);
		sprites[1].play( 0, false);
		sprites[2] = new Sprite( 17, 0);
		sprites[2].play( 47, false);
		
		offsetX = 0;
		offsetY = 0;
		
		// Every sprite writes the shared static Sprite.boundsResult, so it is read right after
		// computeBounds. Here the bounds come from body animation 0, before the body switches to
		// its type's animation.
		sprites[1].computeBounds();
		offsetX = Sprite.boundsResult[2];
		offsetY = Sprite.boundsResult[1];
		
		// Subtypes 0, 2 and 1 select body animations 1, 2 and 3, and any other subtype keeps
		// animation 0. The level mark plays level + 5.
		int type = GameEngine.getSlotSubtype( slot);
		GameEngine.getSlotSize( slot);
		int level = GameEngine.getSlotValue( slot);
		
		if( type == 0)
			sprites[1].play( 1, false);
		else if( type == 2)
			sprites[1].play( 2, false);
		else if( type == 1)
			sprites[1].play( 3, false);
		
		sprites[2].play( level + 5, false);
		
	}
	
	/**
	 * A touch inside the box or a pending flag 16 selects row 0 and returns 0. Measuring returns
	 * the layout width. Draws the body, the level mark, the slot's name at the stored offset and
	 * the overlay; the arrow appears only after the overlay animation finishes.
	 */
	private final static int paintUnit( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		HudPanel.findTouchedTop();
		
		if( (GameEngine.pointerPressed && GameEngine.rectsIntersect( x, y, width, height, pointerX, pointerY, 1, 1)) || GameEngine.hasPendingFlag( 16)) {
			
			focus = 0;
			selections[focus] = 0;
			option = 0;
			
		}
		
		if( touchState == 1) return size[2];
		
		if( g == null) return option;
		
		int centerY = y + (height >> 1);
		centerY += 6;
		
		sprites[1].paint( g, GameEngine.originX, centerY);
		
		// the two highest levels are drawn without the lift
		if( GameEngine.getSlotValue( slot) != GameEngine.resolveTargetState.length - 1 && GameEngine.getSlotValue( slot) != GameEngine.resolveTargetState.length - 2)
			sprites[2].paint( g, GameEngine.originX, centerY - 5);
		else
			sprites[2].paint( g, GameEngine.originX, centerY);
		
		// The label position comes from the bounds captured in layoutUnit, measured from the
		// body's center.
		int textX = GameEngine.originX + offsetX;
		int textY = centerY + offsetY;
		GameEngine.font.drawStringAligned( g, GameEngine.readString( GameEngine.getSlotType( slot)), textX, textY, 3);
		
		sprites[0].paint( g, GameEngine.originX, centerY);
		
		if( sprites[0].isFinished())
			arrowSprite.paint( g, x + width - 10, y + height - 11);
		
		return option;
		
	}
	
	/**
	 * Each accept skips one animation stage: first the overlay, then the arrow. Once the overlay
	 * is done the arrow advances, and after it finishes every call returns 0.
	 */
	private final static int updateUnit( int mask, boolean press) {
		
		int option = -1;
		
		sprites[0].advance( 100);
		sprites[1].advance( 100);
		
		if( press) {
			
			if( !sprites[0].isFinished())
				sprites[0].finish();
			else if( !arrowSprite.isFinished())
				arrowSprite.finish();
			
			pressLatched = false;
			
		}
		
		if( sprites[0].isFinished()) {
			
			arrowSprite.advance( 100);
			
			if( arrowSprite.isFinished()) option = 0;
			
		}
		
		return option;
		
	}
	
	private final static int valueUnit( int index, int bound) {
		
		return 0;
		
	}
	
	/**
	 * Fixed 210 by 50 box showing GameState's name, with no rows.
	 */
	private final static void layoutStance() {
		
		size[2] = 210;
		size[3] = 50;
		
		infoText = GameState.getInstance().name;
		
	}
	
	/**
	 * Clips to the content area while drawing the centered name, then resets the clip to the whole
	 * screen. Returns -1 in every case.
	 */
	private final static int paintStance( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		if( g == null) return option;
		
		g.setClip( x, y, width, height);
		
		if( infoText != null)
			GameEngine.titleFont.drawStringAligned( g, infoText, x + (width >> 1), y + (height >> 1) - 1, 3);
		
		g.setClip( 0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		
		return option;
		
	}
	
	/**
	 * Any accept returns 2. The latch is not cleared here, so later calls keep returning 2.
	 */
	private final static int updateStance( int mask, boolean press) {
		
		int option = -1;
		
		if( press) option = 2;
		
		return option;
		
	}
	
	private final static int valueStance( int index, int bound) {
		
		return 0;
		
	}
	
	/**
	 * Builds the group browser: title and twoOptions from GameState.ready, groups from
	 * findValidTriples, and sprites for three units from sets 16 and 17. Row 0 indexes the group,
	 * and row 1 the buttons, starting at 0 with twoOptions and at 1 otherwise. More than one group
	 * widens the box by 50 pixels for the browse arrows.
	 */
	private final static void layoutPlain() {
		
		boolean forced = GameState.getInstance().ready;
		
		if( forced)
			title = GameEngine.readString( 570360187).toUpperCase();
		else
			title = GameEngine.readString( 570360325).toUpperCase();
		
		twoOptions = forced;
		
		size[2] = 250;
		size[3] = 243;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
		cardCombos = GameEngine.findValidTriples( GameEngine.currentPlayer);
		
		// unit sprites first, level sprites after them
		optionSprites = new Sprite[UnitGroup.getSetSize() << 1];
		
		selections = new int[2];
		selections[0] = 0;
		
		if( twoOptions)
			selections[1] = 0;
		else
			selections[1] = 1;
		
		if( !GameEngine.hasCharacterFlag( 16, 0))
			GameEngine.loadArchetypeCharacter( 16, 0);
		
		optionSprites[0] = new Sprite( 16, 0);
		optionSprites[1] = new Sprite( 16, 0);
		optionSprites[2] = new Sprite( 16, 0);
		
		if( !GameEngine.hasCharacterFlag( 17, 0))
			GameEngine.loadArchetypeCharacter( 17, 0);
		
		// Level sprites start at getSetSize(), matching the layout of optionSprites.
		optionSprites[UnitGroup.getSetSize() + 0] = new Sprite( 17, 0);
		optionSprites[UnitGroup.getSetSize() + 1] = new Sprite( 17, 0);
		optionSprites[UnitGroup.getSetSize() + 2] = new Sprite( 17, 0);
		
		loadOptionRow( 0);
		
		if( cardCombos.length > 1)
			size[2] += 50;
		
	}
	
	/**
	 * Sets the unit and level animations for the given group. A row outside cardCombos leaves the
	 * sprites unchanged. Subtypes 0, 2 and 1 use animations 4, 5 and 6 when isMatchingKind holds
	 * and 0, 1 and 2 otherwise, subtype 3 uses 3 either way, and any other subtype plays -1.
	 */
	private final static void loadOptionRow( int row) {
		
		if( row >= 0 && row < cardCombos.length) {
			
			for( int i = 0; i < UnitGroup.getSetSize(); i++) {
				
				int unit = cardCombos[row][i];
				int type = GameEngine.getSlotSubtype( unit);
				GameEngine.getSlotSize( unit);
				int level = GameEngine.getSlotValue( unit);
				boolean allied = UnitGroup.isMatchingKind( GameEngine.currentPlayer, GameEngine.getSlotSize( unit));
				
				int animation = -1;
				
				if( type == 0) {
					if( allied)
						animation = 4;
					else
						animation = 0;
				} else if( type == 2) {
					if( allied)
						animation = 5;
					else
						animation = 1;
				} else if( type == 1) {
					if( allied)
						animation = 6;
					else
						animation = 2;
				} else if( type == 3) {
					animation = 3;
				}
				
				optionSprites[i].play( animation, false);
				optionSprites[UnitGroup.getSetSize() + i].play( level + 5, false);
				
			}
			
			return;
			
		}
		
	}
	
	/**
	 * Shows the cost line, browse arrows when there is more than one group, three unit badges from
	 * the current group, a counter such as 2/4, and the button row. The arrows return 1 and 2 and
	 * move focus to row 0; an option button returns 0.
	 */
	private final static int paintPlain( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		int originalX = x;
		int originalY = y;
		
		y += 12;
		
		String roundLabel = GameEngine.readString( 570360365);
		if( g != null) GameEngine.menuFont.drawStringAligned( g, roundLabel + " " + UnitGroup.getCost(), x + (width >> 1), y, 17);
		
		// arrows to browse the groups
		int leftX = x + 5;
		// Arrows and badges share one vertical position, 12 + line height + 8 + 30 below the
		// content top.
		int arrowY = originalY + 12 + GameEngine.menuFont.getLineHeight() + 8 + 30;
		
		if( cardCombos.length > 1) {
			
			if( g != null) GameEngine.drawAnimatedButton( g, 0, leftX, arrowY, 0, 0, 6, true, pointerX, pointerY);
			
			if( GameEngine.rectsIntersect( leftX, arrowY - (GameEngine.getButtonHeight( 0) >> 1), GameEngine.getButtonWidth( 0), GameEngine.getButtonHeight( 0), pointerX, pointerY, 1, 1))
				option = 1;
			
		}
		
		int rightX = originalX + width - 5;
		
		if( cardCombos.length > 1) {
			
			if( g != null) GameEngine.drawAnimatedButton( g, 3, rightX, arrowY, 0, 0, 10, true, pointerX, pointerY);
			
			// The left hit box starts at the left arrow's x, while the right one extends leftwards
			// from the right edge; both are centered vertically on the arrow.
			if( GameEngine.rectsIntersect( rightX - GameEngine.getButtonWidth( 3), arrowY - (GameEngine.getButtonHeight( 3) >> 1), GameEngine.getButtonWidth( 3), GameEngine.getButtonHeight( 3), pointerX, pointerY, 1, 1))
				option = 2;
			
		}
		
		if( option != -1) focus = 0;
		
		int unitX = GameEngine.originX - 81;
		int unitY = originalY + 12 + GameEngine.menuFont.getLineHeight() + 8 + 30;
		
		// With a single group there is nothing to browse, so row 0 cannot keep focus.
		if( focus == 0 && cardCombos.length == 1) focus = 1;
		
		int unit1 = cardCombos[selections[0]][0];
		int nameId1 = GameEngine.getSlotType( unit1);
		int type1 = GameEngine.getSlotSubtype( unit1);
		int owner1 = GameEngine.getSlotSize( unit1);
		int level1 = GameEngine.getSlotValue( unit1);
		boolean allied1 = UnitGroup.isMatchingKind( GameEngine.currentPlayer, GameEngine.getSlotSize( unit1));
		// Badges sit 60 pixels left of the origin, 8 left and 44 right: a start of -81, plus 21,
		// then 52 for each badge.
		unitX += 21;
		if( g != null) GameEngine.drawBadge( g, type1, level1, owner1, nameId1, allied1, unitX, unitY, 0);
		
		int unit2 = cardCombos[selections[0]][1];
		int nameId2 = GameEngine.getSlotType( unit2);
		int type2 = GameEngine.getSlotSubtype( unit2);
		int owner2 = GameEngine.getSlotSize( unit2);
		int level2 = GameEngine.getSlotValue( unit2);
		boolean allied2 = UnitGroup.isMatchingKind( GameEngine.currentPlayer, GameEngine.getSlotSize( unit2));
		unitX += 52;
		if( g != null) GameEngine.drawBadge( g, type2, level2, owner2, nameId2, allied2, unitX, unitY, 0);
		
		int unit3 = cardCombos[selections[0]][2];
		int nameId3 = GameEngine.getSlotType( unit3);
		int type3 = GameEngine.getSlotSubtype( unit3);
		int owner3 = GameEngine.getSlotSize( unit3);
		int level3 = GameEngine.getSlotValue( unit3);
		boolean allied3 = UnitGroup.isMatchingKind( GameEngine.currentPlayer, GameEngine.getSlotSize( unit3));
		unitX += 52;
		if( g != null) GameEngine.drawBadge( g, type3, level3, owner3, nameId3, allied3, unitX, unitY, 0);
		
		unitY += 38;
		
		int boxX = GameEngine.originX - 81;
		if( g != null) {
			g.setColor( 0);
			g.fillRect( boxX, unitY, 163, 23);
		}
		
		int centerX = GameEngine.originX;
		unitY += 11;
		
		// Shows the group's position, counting from 1, out of cardCombos.length.
		if( g != null) GameEngine.menuFont.drawStringAligned( g, GameEngine.readString( 570360237) + (selections[0] + 1) + "/" + cardCombos.length, centerX, unitY, 3);
		
		unitY += 27;
		
		int rowX = originalX;
		int touched;
		
		// With countOccupied at 5 only one button is offered.
		if( GameEngine.countOccupied( GameEngine.currentPlayer) == 5) {
			
			String optionText1 = GameEngine.readString( 570360147).toUpperCase();
			touched = drawOptionRow( g, rowX + 0, unitY, width + 0, 53, 20, 0, new String[]{ optionText1}, false, focus == 1 ? selections[1] : -1, pointerX, pointerY, touchState);
			
		} else {
			
			String optionText1 = GameEngine.readString( 570360193).toUpperCase();
			String optionText2 = GameEngine.readString( 570360389).toUpperCase();
			touched = drawOptionRow( g, rowX + 0, unitY, width + 0, 53, 20, 0, new String[]{ optionText1, optionText2}, false, focus == 1 ? selections[1] : -1, pointerX, pointerY, touchState);
			
		}
		
		int resultWidth = 0;
		if( touchState == 1) resultWidth = touched;
		
		if( touchState != 1 && touched != -1) {
			
			focus = 1;
			selections[1] = touched;
			
			option = 0;
			
		}
		
		if( touchState == 1) return resultWidth;
		
		return option;
		
	}
	
	/**
	 * On row 0 an accept moves to the buttons, resetting to button 0 with twoOptions. On row 1
	 * with twoOptions only button 0 acts, storing the group index in chosen and returning 1.
	 * Otherwise button 0 returns 2, and button 1 stores the group and returns 1. Any other focus
	 * goes back to row 0.
	 */
	public static final int updatePlain( int mask, boolean press) {
		
		int option = -1;
		
		if( press) {
			
			if( focus == 0) {
				
				pressLatched = false;
				focus = 1;
				
				if( twoOptions) selections[1] = 0;
				
			} else if( focus == 1) {
				
				if( twoOptions) {
					
					if( selections[1] == 0) {
						
						chosen = selections[0];
						option = 1;
						
					}
					
				} else if( selections[1] == 0) {
					
					option = 2;
					
				} else if( selections[1] == 1) {
					
					chosen = selections[0];
					option = 1;
					
				}
				
			} else {
				
				pressLatched = false;
				focus = 0;
				
			}
			
		}
		
		return option;
		
	}
	
	/**
	 * Ranges follow focus, not the index. Row 0 spans every group from 0, and row 1 spans 0 only
	 * with twoOptions and 0 to 1 otherwise. updateInput always passes focus as the index, so the
	 * two agree.
	 */
	private final static int valuePlain( int index, int bound) {
		
		int value = 0;
		
		if( bound == 0) {
			
			if( focus == 0) value = 0;
			else if( focus == 1) value = 0;
			
		} else if( bound == 1) {
			
			if( focus == 0) {
				
				value = cardCombos.length;
				
			} else if( focus == 1) {
				
				if( twoOptions)
					value = 1;
				else
					value = 2;
				
			}
			
		}
		
		return value;
		
	}
	
	/**
	 * Starts at 420 by 225 and drops 36 pixels for each hidden section. With no continent bonus
	 * and no ranking, the height is 153.
	 */
	private final static void layoutStat() {
		
		size[2] = 420;
		size[3] = 225;
		
		boolean bonus2 = Rules.ownsContinent( GameEngine.currentPlayer, 2);
		boolean bonus4 = Rules.ownsContinent( GameEngine.currentPlayer, 4);
		boolean bonus5 = Rules.ownsContinent( GameEngine.currentPlayer, 5);
		boolean bonus0 = Rules.ownsContinent( GameEngine.currentPlayer, 0);
		boolean anyBonus = bonus2 | bonus4 | bonus5 | Rules.ownsContinent( GameEngine.currentPlayer, 1) | bonus0 | Rules.ownsContinent( GameEngine.currentPlayer, 3);
		boolean ranked = GameState.getInstance().done;
		
		// hidden sections take no room
		if( !anyBonus) size[3] -= 36;
		if( !ranked) size[3] -= 36;
		
		selections = new int[1];
		selections[0] = 0;
		
	}
	
	/**
	 * Draws a score sheet: units with their points, owned continent icons with bonus points, the
	 * ordinal rank with its points, a total row and one button. Each section sits on a black band
	 * between grey lines. Returns 0 on a button touch, or the width when measuring.
	 */
	private final static int paintStat( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		int margin = 15;
		int lineWidth = 1;
		int lineColor = 7105114;
		
		boolean bonus2 = Rules.ownsContinent( GameEngine.currentPlayer, 2);
		boolean bonus4 = Rules.ownsContinent( GameEngine.currentPlayer, 4);
		boolean bonus5 = Rules.ownsContinent( GameEngine.currentPlayer, 5);
		boolean bonus0 = Rules.ownsContinent( GameEngine.currentPlayer, 0);
		boolean bonus1 = Rules.ownsContinent( GameEngine.currentPlayer, 1);
		boolean bonus3 = Rules.ownsContinent( GameEngine.currentPlayer, 3);
		boolean anyBonus = bonus2 | bonus4 | bonus5 | bonus1 | bonus0 | bonus3;
		boolean ranked = GameState.getInstance().done;
		
		int originalWidth = width;
		int originalX = x;
		int originalY = y;
		// Point values are right-aligned 4 pixels inside the content's right edge.
		int rightX = x + width - 4;
		
		y += 4;
		
		String header = GameEngine.readString( 570360266);
		if( g != null) GameEngine.titleFont.drawStringAligned( g, header, x + (width >> 1), y, 17);
		
		int maxWidth = Math.max( originalWidth, GameEngine.titleFont.measureString( header));
		
		int rowY = y + GameEngine.titleFont.getLineHeight();
		rowY += 4;
		
		int rowHeight = GameEngine.menuFont.getLineHeight() + 10;
		
		// units section
		if( g != null) {
			g.setColor( 0);
			g.fillRect( x, rowY, width + 1, rowHeight);
			g.setColor( lineColor);
			g.drawLine( x, rowY, x + width, rowY);
			g.drawLine( x, rowY + rowHeight, x + width, rowY + rowHeight);
		}
		
		int textY = rowY + (lineWidth + 3);
		int textX = x + margin;
		
		if( g != null) GameEngine.menuFont.drawStringAligned( g, GameEngine.readString( 570360457), textX, textY, 20);
		if( g != null) GameEngine.drawMarker( g, rightX, textY, 24);
		
		int valueY = textY + GameEngine.menuFont.getLineHeight() + lineWidth + (lineWidth + 3);
		int valueX = textX + margin;
		
		int units = UnitGroup.sumCounts( GameState.getInstance(), GameEngine.currentPlayer);
		int unitPoints = UnitGroup.minBonus( GameState.getInstance(), GameEngine.currentPlayer);
		
		String unitLabel;
		// The plural label is used above 1, and the singular for 0 and 1.
		if( units > 1)
			unitLabel = GameEngine.readString( 570360229);
		else
			unitLabel = GameEngine.readString( 570360360);
		
		if( g != null) GameEngine.menuFont.drawStringAligned( g, units + " " + unitLabel, valueX, valueY + (GameEngine.titleFont.getLineHeight() >> 1), 18);
		if( g != null) GameEngine.titleFont.drawStringAligned( g, "+ " + unitPoints, rightX, valueY + 1, 24);
		
		int sectionY = valueY + GameEngine.titleFont.getLineHeight() + lineWidth;
		// valueX less two margins lands back on the content's left x, so every section band starts
		// there.
		int sectionX = valueX - margin - margin;
		
		// bonus section
		if( anyBonus) {
			
			if( g != null) {
				g.setColor( 0);
				g.fillRect( sectionX, sectionY, width + 1, rowHeight);
				g.setColor( lineColor);
				g.drawLine( sectionX, sectionY, sectionX + width, sectionY);
				g.drawLine( sectionX, sectionY + rowHeight, sectionX + width, sectionY + rowHeight);
			}
			
			int headerY = sectionY + (lineWidth + 3);
			int headerX = sectionX + margin;
			
			if( g != null) GameEngine.menuFont.drawStringAligned( g, GameEngine.readString( 570360298), headerX, headerY, 20);
			if( g != null) GameEngine.drawMarker( g, rightX, headerY, 24);
			
			int contentY = headerY + GameEngine.menuFont.getLineHeight() + (lineWidth + 3);
			int contentX = headerX + margin;
			int iconsY = contentY + lineWidth;
			int iconsX = contentX - margin - margin;
			int iconX = iconsX;
			int iconTop = iconsY + 2;
			int iconStep = 28;
			
			// Icons run in continent order 5, 3, 4, 2, 1, 0, each 28 pixels right of the previous
			// owned one.
			if( bonus5) {
				if( g != null) GameEngine.drawWideIcon( g, 5, iconX, iconTop, 20);
				iconX += iconStep;
			}
			
			if( bonus3) {
				if( g != null) GameEngine.drawWideIcon( g, 3, iconX, iconTop, 20);
				iconX += iconStep;
			}
			
			if( bonus4) {
				if( g != null) GameEngine.drawWideIcon( g, 4, iconX, iconTop, 20);
				iconX += iconStep;
			}
			
			if( bonus2) {
				if( g != null) GameEngine.drawWideIcon( g, 2, iconX, iconTop, 20);
				iconX += iconStep;
			}
			
			if( bonus1) {
				if( g != null) GameEngine.drawWideIcon( g, 1, iconX, iconTop, 20);
				iconX += iconStep;
			}
			
			if( bonus0) {
				if( g != null) GameEngine.drawWideIcon( g, 0, iconX, iconTop, 20);
				iconX += iconStep;
			}
			
			int nextX = iconsX + margin + margin;
			
			int bonusPoints = UnitGroup.sumWeights( GameEngine.currentPlayer);
			if( g != null) GameEngine.titleFont.drawStringAligned( g, "+ " + bonusPoints, rightX, iconsY + 1, 24);
			
			sectionY = iconsY + GameEngine.titleFont.getLineHeight();
			sectionY++;
			sectionX = nextX - margin - margin;
			
			if( g != null) {
				g.setColor( lineColor);
				g.drawLine( sectionX, sectionY, sectionX + width, sectionY);
			}
			
		}
		
		// ranking section
		if( ranked) {
			
			if( g != null) {
				g.setColor( 0);
				g.fillRect( sectionX, sectionY, width + 1, rowHeight);
				g.setColor( lineColor);
				g.drawLine( sectionX, sectionY, sectionX + width, sectionY);
				g.drawLine( sectionX, sectionY + rowHeight, sectionX + width, sectionY + rowHeight);
			}
			
			int headerY = sectionY + (lineWidth + 3);
			int headerX = sectionX + margin;
			
			if( g != null) GameEngine.menuFont.drawStringAligned( g, GameEngine.readString( 570360100), headerX, headerY, 20);
			if( g != null) GameEngine.drawMarker( g, rightX, headerY, 24);
			
			int contentY = headerY + GameEngine.menuFont.getLineHeight() + (lineWidth + 3);
			int contentX = headerX + margin;
			int rankY = contentY + lineWidth;
			
			int rankPoints = UnitGroup.getCapacity();
			int rank = GameState.getInstance().round;
			String rankText = "" + rank;
			
			// the last two digits select the ordinal suffix: 11 to 13 take the default one,
			// otherwise the last digit decides
			rank %= 100;
			// Examples: 12 gives 0 and the default suffix; 22 gives 2; 111 gives 11, so the
			// default; 101 gives 1.
			if( rank >= 11 && rank <= 13)
				rank = 0;
			else
				rank %= 10;
			
			String ordinal;
			if( rank == 1)
				ordinal = rankText + GameEngine.readString( 570360289);
			else if( rank == 2)
				ordinal = rankText + GameEngine.readString( 570360158);
			else if( rank == 3)
				ordinal = rankText + GameEngine.readString( 570360257);
			else
				ordinal = rankText + GameEngine.readString( 570360232);
			
			String rankLabel = (ordinal + " " + GameEngine.readString( 570360211)).toUpperCase();
			
			if( g != null) GameEngine.menuFont.drawStringAligned( g, rankLabel, contentX, rankY + (GameEngine.titleFont.getLineHeight() >> 1), 6);
			if( g != null) GameEngine.titleFont.drawStringAligned( g, "+ " + rankPoints, rightX, rankY + 1, 24);
			
			sectionY = rankY + GameEngine.titleFont.getLineHeight() + lineWidth;
			sectionX = contentX - margin - margin;
			
		}
		
		// total row
		int totalHeight = GameEngine.titleFont.getLineHeight() + 2;
		
		if( g != null) {
			// The total row gets its own fill color, distinct from the black section bands.
			g.setColor( 5855577);
			g.fillRect( sectionX, sectionY, width + 1, totalHeight);
			g.setColor( lineColor);
			g.drawLine( sectionX, sectionY, sectionX + width, sectionY);
			g.drawLine( sectionX, sectionY + totalHeight, sectionX + width, sectionY + totalHeight);
		}
		
		int totalY = sectionY + lineWidth;
		int totalX = sectionX + margin;
		
		int total = UnitGroup.getTotal( GameState.getInstance(), GameEngine.currentPlayer);
		
		if( g != null) GameEngine.menuFont.drawStringAligned( g, GameEngine.readString( 570360318), totalX, totalY + (GameEngine.titleFont.getLineHeight() >> 1), 6);
		if( g != null) GameEngine.titleFont.drawStringAligned( g, "" + total, rightX, totalY, 24);
		
		int buttonY = totalY + GameEngine.titleFont.getLineHeight() + lineWidth + lineWidth;
		buttonY += 4;
		
		// One button with height 41 and gap 10, highlighted while row 0 has focus.
		int touched = drawOptionRow( g, originalX + 0, buttonY, width + 0, 41, 10, 0, new String[]{ GameEngine.readString( 570360202).toUpperCase()}, false, focus == 0 ? selections[0] : -1, pointerX, pointerY, touchState);
		
		if( touchState == 1) maxWidth = Math.max( maxWidth, touched);
		
		if( touchState != 1 && touched != -1) {
			
			focus = 0;
			selections[0] = touched;
			
			option = 0;
			
		}
		
		if( touchState == 1) return maxWidth;
		
		return option;
		
	}
	
	/**
	 * An accept on button 0 returns 1. With any other focus it only refocuses row 0.
	 */
	private final static int updateStat( int mask, boolean press) {
		
		int option = -1;
		
		if( press) {
			
			if( focus != 0) {
				
				pressLatched = false;
				focus = 0;
				
			} else if( selections[0] == 0) {
				
				option = 1;
				
			}
			
		}
		
		return option;
		
	}
	
	private final static int valueStat( int index, int bound) {
		
		return 0;
		
	}
	
	/**
	 * Height grows with the list, 36 plus 26 per entry, so three entries give 114.
	 */
	private final static void layoutMenu() {
		
		title = GameEngine.readString( 570360459).toUpperCase();
		
		int[] ids = GameState.getInstance().buffer;
		itemIds = ids;
		
		size[2] = 180;
		size[3] = 36 + ids.length * 26;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
	}
	
	/**
	 * Centers a column of icon and name rows; the block is as wide as the widest name plus 21 for
	 * the icon and gap. Measuring returns the layout width, and touches return nothing.
	 */
	private final static int paintMenu( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		if( touchState == 1) return size[2];
		
		if( g == null) return option;
		
		y += 12;
		
		int maxLabel = 0;
		for( int i = 0; i < itemIds.length; i++)
			maxLabel = Math.max( maxLabel, GameEngine.menuFont.measureString( GameEngine.readString( Tables.nameTextIds[itemIds[i]])));
		
		maxLabel += 21;
		
		int rowX = x + (width - maxLabel >> 1);
		
		for( int i = 0; i < itemIds.length; i++) {
			
			if( g != null) GameEngine.drawSmallIcon( g, rowX, y, 20);
			
			// Names start 21 pixels right of the icon's left edge and are centered 9 pixels below
			// each row top.
			GameEngine.menuFont.drawStringAligned( g, GameEngine.readString( Tables.nameTextIds[itemIds[i]]), rowX + 17 + 4, y + 9, 6);
			
			y += 26;
			
		}
		
		return option;
		
	}
	
	/**
	 * An accept returns 2, and the latch stays set.
	 */
	private final static int updateMenu( int mask, boolean press) {
		
		int option = -1;
		
		if( press) option = 2;
		
		return option;
		
	}
	
	private final static int valueMenu( int index, int bound) {
		
		return 0;
		
	}
	
	/**
	 * When paused, the title names the color of the target's owner, with targets[owner] from 0 to
	 * 5 picking the text. Otherwise the title is fixed. One row with a single button.
	 */
	private final static void layoutGrid() {
		
		if( GameState.getInstance().paused) {
			
			int textId = -1;
			int owner = GameState.getInstance().units.units[GameEngine.targetIndex].typeIndex;
			int color = GameState.getInstance().targets[owner];
			
			if( color == 5)
				textId = 570360127;
			else if( color == 2)
				textId = 570360342;
			else if( color == 0)
				textId = 570360316;
			else if( color == 1)
				textId = 570360442;
			else if( color == 4)
				textId = 570360359;
			else if( color == 3)
				textId = 570360178;
			
			title = GameEngine.formatArgs( GameEngine.readString( 570360363), new String[]{ GameEngine.readString( textId)}).toUpperCase();
			
		} else {
			
			title = GameEngine.readString( 570360273).toUpperCase();
			
		}
		
		size[2] = 300;
		size[3] = 120;
		size[2] = Math.max( size[2], GameEngine.menuFont.measureString( title));
		
		selections = new int[1];
		selections[0] = 0;
		
	}
	
	/**
	 * Like paintBuy without the cap of 3 and with a single button. The measuring pass picks the
	 * separator's x and keeps it in labelX, and drawing and hit passes reuse it, so init's
	 * measuring call must come first.
	 */
	private final static int paintGrid( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		int originalX = x;
		int resultWidth = width;
		
		y += 12;
		
		// Shows the source's health less one and the whole target health: health 6 and 4 show 5
		// and 4.
		int sourceUnits = GameEngine.territories.units[GameEngine.sourceIndex].health - 1;
		int targetUnits = GameEngine.territories.units[GameEngine.targetIndex].health;
		
		String sourceLabel = (GameEngine.readString( 570360286) + " - ").toUpperCase();
		String sourceText = "" + sourceUnits;
		String separator = " x ".toUpperCase();
		String targetText = "" + targetUnits;
		String targetLabel = (" - " + GameEngine.readString( 570360217)).toUpperCase();
		
		int textWidth = 0 + GameEngine.menuFont.measureString( sourceLabel) + GameEngine.menuFont.measureString( targetLabel) + GameEngine.menuFont.measureString( separator) + GameEngine.titleFont.measureString( sourceText) + GameEngine.titleFont.measureString( targetText);
		
		if( touchState == 1) resultWidth = Math.max( resultWidth, textWidth);
		
		int lineHeight = Math.max( GameEngine.menuFont.getLineHeight(), GameEngine.titleFont.getLineHeight());
		int textY = y + (lineHeight >> 1);
		
		int leftX = originalX + (width >> 1) - GameEngine.menuFont.measureString( sourceLabel) - GameEngine.titleFont.measureString( sourceText) - GameEngine.menuFont.measureString( separator);
		int rightX = originalX + (width >> 1) + GameEngine.titleFont.measureString( targetText) + GameEngine.menuFont.measureString( targetLabel);
		int span = rightX - leftX;
		
		if( touchState == 1) resultWidth = Math.max( resultWidth, span + 5);
		
		// (width - span) >> 1 >> 1 is a quarter of the spare width.
		int shift = x + (width >> 1) - (GameEngine.originX - (width - span >> 1 >> 1));
		
		// the separator position is computed on the sizing pass and reused when painting
		int centerX;
		if( touchState == 1) {
			
			if( rightX > resultWidth)
				centerX = GameEngine.originX;
			else
				centerX = GameEngine.originX - shift;
			
			labelX = centerX;
			
		} else {
			
			centerX = labelX;
			
		}
		
		int separatorX = centerX;
		
		if( g != null) GameEngine.menuFont.drawStringAligned( g, separator, centerX, textY, 3);
		
		int drawX = centerX - (0 + GameEngine.menuFont.measureString( sourceLabel) + GameEngine.titleFont.measureString( sourceText) + GameEngine.menuFont.measureString( separator));
		if( g != null) GameEngine.menuFont.drawStringAligned( g, sourceLabel, drawX, textY, 6);
		
		drawX += GameEngine.menuFont.measureString( sourceLabel);
		if( g != null) GameEngine.titleFont.drawStringAligned( g, sourceText, drawX, textY, 6);
		
		drawX = separatorX + GameEngine.menuFont.measureString( separator);
		if( g != null) GameEngine.titleFont.drawStringAligned( g, targetText, drawX, textY, 6);
		
		drawX += GameEngine.titleFont.measureString( targetText);
		if( g != null) GameEngine.menuFont.drawStringAligned( g, targetLabel, drawX, textY, 6);
		
		int buttonY = textY + ((lineHeight >> 1) + 8);
		
		String optionText = GameEngine.readString( 570360422).toUpperCase();
		// Single button at the content width less 8, height 43, gap 3.
		int touched = drawOptionRow( g, originalX + 4, buttonY, width - 8, 43, 3, 0, new String[]{ optionText}, false, focus == 0 ? selections[0] : -1, pointerX, pointerY, touchState);
		
		if( touchState != 1 && touched != -1) {
			
			focus = 0;
			selections[0] = touched;
			
			option = 0;
			
		}
		
		if( touchState == 1) return resultWidth;
		
		return option;
		
	}
	
	/**
	 * Same as updateStat: button 0 returns 1, and any other focus refocuses row 0.
	 */
	private final static int updateGrid( int mask, boolean press) {
		
		int option = -1;
		
		if( press) {
			
			if( focus != 0) {
				
				pressLatched = false;
				focus = 0;
				
			} else if( selections[0] == 0) {
				
				option = 1;
				
			}
			
		}
		
		return option;
		
	}
	
	/**
	 * One value, 0, so row 0 never moves.
	 */
	private final static int valueGrid( int index, int bound) {
		
		int value = 0;
		
		if( bound == 0)
			value = 0;
		else if( bound == 1)
			value = 1;
		
		return value;
		
	}
	
	/**
	 * Fixed 210 by 80 message box with one row held at 0.
	 */
	private final static void layoutIcon() {
		
		size[2] = 210;
		size[3] = 80;
		
		selections = new int[1];
		selections[0] = 0;
		focus = 0;
		
	}
	
	/**
	 * The touch check runs before the graphics test, so the hit pass in updateInput gets 0 for any
	 * touch inside the box, or when flag 16 is pending, and treats it as accept. Draws infoText
	 * wrapped at 180 pixels from 2 pixels below the content top, and the arrow at the bottom
	 * right.
	 */
	private static int paintIcon( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		int originalX = x;
		int originalY = y;
		
		HudPanel.findTouchedTop();
		
		if( (GameEngine.pointerPressed && GameEngine.rectsIntersect( x, y, width, height, pointerX, pointerY, 1, 1)) || GameEngine.hasPendingFlag( 16))
			option = 0;
		
		if( g == null) return option;
		
		y += 12;
		
		char[][] text = GameEngine.menuFont.wrapText( infoText, 180);
		
		for( int i = 0; i < text[1].length; i++) {
			
			GameEngine.menuFont.drawCharSpan( g, text[0], text[1][i], text[2][i], x + (width >> 1), y - 10, originalX, originalY, width, height, 17);
			y += GameEngine.menuFont.getLineHeight();
			
		}
		
		y += 8;
		
		arrowSprite.paint( g, originalX + width - 10, originalY + height - 12);
		
		return option;
		
	}
	
	/**
	 * An accept finishes the arrow if it is still running and clears the latch. Once the arrow has
	 * finished, every call returns 0.
	 */
	private final static int updateIcon( int mask, boolean press) {
		
		int option = -1;
		
		arrowSprite.advance( 100);
		
		if( press) {
			
			if( !arrowSprite.isFinished())
				arrowSprite.finish();
			
			pressLatched = false;
			
		}
		
		if( arrowSprite.isFinished()) option = 0;
		
		return option;
		
	}
	
	/**
	 * Loads the flag sheets on first use; fixed 210 by 148 box with no rows.
	 */
	private final static void layoutItem() {
		
		// icon load
		if( HudPanel.tagSprite == null)
			HudPanel.tagSprite = new Sprite2( GameEngine.loadResource( 570556827));
		
		if( HudPanel.frameSprite == null)
			HudPanel.frameSprite = new Sprite2( GameEngine.loadResource( 570556886));
		
		size[2] = 210;
		size[3] = 148;
		
	}
	
	/**
	 * Shows a header and a message naming the current player, the arrow, and a flag for every
	 * entry of targets. A touch in the box or a pending flag 16 gives 0. Measuring returns the
	 * widest of the box, the header, the message lines and the flag row.
	 */
	private static int paintItem( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		int originalX = x;
		int originalY = y;
		int resultWidth = width;
		
		HudPanel.findTouchedTop();
		
		if( (GameEngine.pointerPressed && GameEngine.rectsIntersect( x, y, width, height, pointerX, pointerY, 1, 1)) || GameEngine.hasPendingFlag( 16))
			option = 0;
		
		String playerName = GameEngine.getModeName( GameEngine.currentPlayer);
		String header = GameEngine.formatArgs( GameEngine.readString( 570360321), new String[]{ playerName}).toUpperCase();
		
		y += 12;
		
		if( g != null) GameEngine.titleFont.drawStringAligned( g, header, GameEngine.originX, y, 17);
		
		int textY = y + GameEngine.titleFont.getLineHeight();
		textY += 8;
		
		int maxWidth = Math.max( resultWidth, GameEngine.titleFont.measureString( header));
		
		String message;
		if( GameState.getInstance().dirty)
			message = GameEngine.formatArgs( GameEngine.readString( 570360418), new String[]{ playerName}).toUpperCase();
		else
			message = GameEngine.formatArgs( GameEngine.readString( 570360172), new String[]{ playerName}).toUpperCase();
		
		char[][] text = GameEngine.menuFont.wrapText( message, 172);
		
		for( int i = 0; i < text[1].length; i++) {
			
			if( g != null) GameEngine.menuFont.drawCharSpan( g, text[0], text[1][i], text[2][i], GameEngine.originX, textY, originalX, originalY, width, height, 17);
			
			maxWidth = Math.max( maxWidth, GameEngine.menuFont.measureChars( text[0], text[1][i], text[2][i]));
			textY += GameEngine.menuFont.getLineHeight();
			
		}
		
		textY += 8;
		
		// Bounds are computed even without graphics, because the flag row's y depends on
		// boundsResult[5].
		arrowSprite.computeBounds();
		if( g != null) arrowSprite.paint( g, GameEngine.originX, textY + (Sprite.boundsResult[5] >> 1));
		
		int flagY = textY + Sprite.boundsResult[5];
		flagY += 8;
		
		// a flag for each player
		int players = GameState.getInstance().targets.length;
		// Example: 4 players give 4 * 24 + 3 * 10 = 126 pixels.
		int rowWidth = players * 24 + (players - 1) * 10;
		int rowMax = Math.max( maxWidth, rowWidth);
		int flagX = x + (width - rowWidth >> 1);
		
		for( int i = 0; i < players; i++) {
			
			if( g != null) {
				
				if( i == GameEngine.currentPlayer) {
					
					HudPanel.tagSprite.drawSubRegion( g, 20 * GameState.getInstance().targets[i], 7, 20, 7, flagX + 2, flagY + 2, 20);
					HudPanel.frameSprite.drawSubRegion( g, 34, 0, 24, 11, flagX, flagY, 20);
					
				} else {
					
					HudPanel.tagSprite.drawSubRegion( g, 20 * GameState.getInstance().targets[i], 0, 20, 7, flagX + 2, flagY + 2, 20);
					HudPanel.frameSprite.drawSubRegion( g, 0, 0, 24, 11, flagX, flagY, 20);
					
				}
				
				if( UnitGroup.sumCounts( GameState.getInstance(), i) == 0)
					HudPanel.frameSprite.drawSubRegion( g, 58, 0, 20, 7, flagX + 2, flagY + 2, 20);
				
			}
			
			flagX += 24;
			
			if( i < players - 1) {
				
				if( g != null) HudPanel.frameSprite.drawSubRegion( g, 24, 0, 10, 11, flagX, flagY, 20);
				flagX += 10;
				
			}
			
		}
		
		if( touchState == 1) return rowMax;
		
		return option;
		
	}
	
	/**
	 * Same as updateIcon: an accept finishes the arrow, and a finished arrow returns 0.
	 */
	private final static int updateItem( int mask, boolean press) {
		
		int option = -1;
		
		arrowSprite.advance( 100);
		
		if( press) {
			
			if( !arrowSprite.isFinished())
				arrowSprite.finish();
			
			pressLatched = false;
			
		}
		
		if( arrowSprite.isFinished()) option = 0;
		
		return option;
		
	}
	
	/**
	 * Fixed 210 by 40 strip with no rows.
	 */
	private final static void layoutTip() {
		
		size[2] = 210;
		size[3] = 40;
		
	}
	
	/**
	 * Centers the icon and the text as one unit. Example: text 140 wide plus 10 and an icon 20
	 * wide make 170, which in width 204 starts 17 in; the icon centers at 27 and the text begins
	 * at 47. With g null it returns -1, so init keeps the layout width.
	 */
	private static int paintTip( Graphics g, int x, int y, int width, int height, int pointerX, int pointerY, int touchState) {
		
		int option = -1;
		
		if( g == null) return option;
		
		int resultWidth = width;
		
		String text = GameEngine.readString( 570360387).toUpperCase();
		
		int textWidth = GameEngine.titleFont.measureString( text);
		textWidth += 10;
		
		iconSprite.computeBounds();
		
		int totalWidth = textWidth + Sprite.boundsResult[4];
		int iconWidth = Sprite.boundsResult[4];
		
		Math.max( Sprite.boundsResult[5], GameEngine.titleFont.getLineHeight());
		
		// icon and text are centered together
		int drawX = x + (width - totalWidth >> 1);
		int centerY = y + (height >> 1) + 0;
		
		int iconX = drawX + (iconWidth >> 1);
		iconSprite.paint( g, iconX, centerY);
		
		int textX = iconX + (iconWidth >> 1);
		textX += 10;
		centerY += 0;
		
		GameEngine.titleFont.drawStringAligned( g, text, textX, centerY, 6);
		
		if( touchState == 1) return resultWidth;
		
		return option;
		
	}
	
	/**
	 * Only animates the icon, so the tip never produces a result.
	 */
	private final static int updateTip( int mask, boolean press) {
		
		int option = -1;
		
		iconSprite.advance( 100);
		
		return option;
		
	}
	
	// bound 0 gives the lowest value of a row, bound 1 the value count
	private final static int valueRange( int index, int bound) {
		
		// Modes -13 to -15 report 0 for both bounds, a count of 0, so a row there never changes.
		int value = 0;
		
		switch( mode) {
			case -15:
				value = 0;
				break;
			case -14:
				value = 0;
				break;
			case -13:
				value = 0;
				break;
			case -12:
				value = valueGrid( index, bound);
				break;
			case -11:
				value = valueMenu( index, bound);
				break;
			case -10:
				value = valueStat( index, bound);
				break;
			case -9:
				value = valuePlain( index, bound);
				break;
			case -8:
				value = valueStance( index, bound);
				break;
			case -7:
				value = valueUnit( index, bound);
				break;
			case -6:
				value = valueEquip( index, bound);
				break;
			case -5:
				value = valueQuantity( index, bound);
				break;
			case -4:
				value = valueBuy( index, bound);
				break;
			case -3:
				value = valueSell( index, bound);
				break;
			case -2:
				value = valueTarget( index, bound);
				break;
			case -1:
				value = valueConfirm( index, bound);
				break;
		}
		
		return value;
		
	}
	
	/**
	 * True once any update has produced a result since init.
	 */
	public static boolean hasResult() {
		return selected != -1;
	}
	
	/**
	 * False only from deactivate until the next init.
	 */
	public static boolean isActive() {
		return active;
	}
	
	/**
	 * Keeps the box active for drawing but stops updateInput, and touched option buttons are no
	 * longer reported; init makes it visible again.
	 */
	public static void hide() {
	    visible = false;
	}
	
}
