/*
 * Static state and drawing helpers for the game's main screen, all shared through static fields
 * rather than instances. Other code sets the screen size, origin, menu index, current player and
 * action fields, and the methods here read them. The methods draw framed banners and panels from
 * resource sprites and strings, step through chained message screens, and track the attack or move
 * pointer, drawing dotted connectors between territories. They also build a card grid and
 * per-player slot table in the GameState singleton, keep a small bit set with a size and count
 * header, and save progress as a fixed-size record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so a value written by one caller is seen by every draw and logic method
 * that follows.
 */
public class GameScreen implements GameConstants {

	public static boolean active;

	public static int battleCounter;

	public static int selectedSlot;

	public static int alternateState;

	public static int cardIndex;

	public static Session session;

	public static int bonusArmies;

	public static int cursorDx;

	public static int cursorDy;

	public static boolean actionBusy;

	public static int actionIndex;

	public static boolean dealing;

	public static boolean animating;

	public static UnitGroup territories;

	public static int actionCode;

	public static int blinkTick;

	public static int turnCount;

	public static int currentPlayer;

	public static int elapsedTicks;

	public static Sprite activeScreen;

	/**
	 * The fixed-point form of 18 divides the summed x and y distance in drawConnector, giving
	 * about one dot per 18 pixels of travel.
	 */
	private static final int divisorMask = Trig.toFixed(18);

	public static int actionMode;

	public static boolean actionActive;

	/** Source territory id for action-mode picks. */
	public static int actionSource;

	public static int actionTarget;

	/**
	 * Sets the number of rows in the card grid built by initGrid and the modulus used for card ids
	 * and round-robin allocation.
	 */
	public static final int cardCount = GameScreen.deck.length;

	public static Thread[] workerThreads = new Thread[4];

	public static int screenHeight;

	public static int screenWidth;

	public static int scrollOffset = 0;

	public static int originY;

	public static int originX;

	public static Random random = new Random(System.currentTimeMillis());

	public static String menuTitle;

	public static Sprite footerPanel;

	public static String footerText;

	public static int menuIndex;

	public static int screenId = 2;

	public static TextRenderer textRenderer;

	public static TextRenderer baseMenu;

	public static boolean blinkFlag;

	public static boolean buttonPressed;

	public static boolean flagY;

	/**
	 * Draws a title block from top to bottom: a three-line separator, a black caption bar, an
	 * 80-pixel strip of the activeScreen sprite with the right icon, and a closing separator.
	 */
	public static final void drawTitleBar(Graphics graphics) {
		int yStart = 0;
		// Centres vertically on (screenHeight - 86) / 2, so a 320-pixel screen starts at y 117.
		int ySelection = (screenHeight - 86) >> 1;
		// Despite its name, this holds the screen width and serves as the horizontal span of every
		// line and bar.
		int height = screenWidth;
		int selectionHeight = 62;

		String string = "";
		// Only menuIndex 0 to 5 picks a caption, and each caption joins two strings with a space;
		// any other index leaves an empty caption in a single 20-pixel bar.
		switch(menuIndex) {
		case 0:
			string = readString(570360316) + " " + readString(570360121);
			break;
		case 1:
			string = readString(570360442) + " " + readString(570360121);
			break;
		case 2:
			string = readString(570360342) + " " + readString(570360121);
			break;
		case 3:
			string = readString(570360178) + " " + readString(570360121);
			break;
		case 4:
			string = readString(570360359) + " " + readString(570360121);
			break;
		case 5:
			string = readString(570360127) + " " + readString(570360121);
		break;
		default:
			break;
		}
            
		graphics.setClip(0, 0, screenWidth, screenHeight);
		String string0 = "";
		String string1 = "";
		int yMid = 0;
		if(string != null) {
			// A '|' in the caption splits it into two lines in a 40-pixel bar; yMid keeps the
			// split position, and -1 marks a single line.
			yMid = string.indexOf('|');
			if(yMid != -1) {
				string0 = string.substring(0, yMid);
				string1 = string.substring(yMid + 1);
				// Two-line title: leave room for the extra line
				ySelection = (screenHeight - 86 - 20) >> 1;
			}
		}
        
		// Three-pixel separator line
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;

		if(yMid != -1) {
			graphics.setColor(0);
			graphics.fillRect(yStart, ySelection, screenWidth, 40);
			baseMenu.drawText(graphics, string0.toUpperCase(), yStart + (height >> 1), ySelection + 10,
					Graphics.HCENTER | Graphics.VCENTER);
			baseMenu.drawText(graphics, string1.toUpperCase(), yStart + (height >> 1), 20 + ySelection + 10,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			graphics.setColor(0);
			graphics.fillRect(yStart, ySelection, screenWidth, 20);
			baseMenu.drawText(graphics, string.toUpperCase(), yStart + (height >> 1), ySelection + 10,
					Graphics.HCENTER | Graphics.VCENTER);
		}
              
                
		if(yMid != -1) {
			ySelection += 40;
		} else {
			ySelection += 20;
		}
        
		// The sprite is drawn at 62 - (150 - ySelection), which is ySelection - 88, so its row 88
		// lines up with the top of the clip; with ySelection 140 the sprite sits at y 52 and the
		// icon at y 140.
		int selectionHeightScaled =150 - ySelection;
                
		// The clip limits the sprite to an 80-pixel band below the caption, and the closing
		// separator is drawn just past that band.
		graphics.setClip(yStart, ySelection, height, 80);
		// The sprite is decoded on first use and then reused from activeScreen on later frames.
		if(activeScreen == null) {
			activeScreen = new Sprite(readResource(570556712));
		}
		activeScreen.draw(graphics, 0, selectionHeight - selectionHeightScaled);
        
		drawRightIcon(graphics, 207, 150 - selectionHeightScaled);
        

		// The full clip is restored so the closing separator below the strip is not cut off.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int yButtonStart = ySelection + 80;
                
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
	}




    
	/**
	 * Draws a framed status panel: a separator, a header caption, a strip with a centre sprite
	 * flanked by a side sprite tiled to both screen edges, an icon and label chosen by
	 * GameState.delay, and a closing separator.
	 */
	public static final void drawStatusPanel(Graphics graphics) {
		int yStart = 0;
		int height = screenWidth;
		int ySelection = (screenHeight - 86) >> 1;
                
            
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, ySelection, yStart + height, ySelection);
		ySelection++;

		graphics.setColor(0);
		graphics.fillRect(yStart, ySelection, screenWidth, 20);
		baseMenu.drawText(graphics, readString(570360246), yStart + (height >> 1),
				ySelection + 10, Graphics.HCENTER | Graphics.VCENTER);
		ySelection += 20;
        

		// Unlike activeScreen, both strip sprites are decoded again on every call.
		Sprite sprite = new Sprite(readResource(570557013));
                
		Sprite sprite0 = new Sprite(readResource(570556760));
                
		graphics.setClip(yStart, ySelection, height, sprite0.getHeight());
		// xLeft and xRight are the centre piece's left and right edges; with width 240 and a
		// 100-pixel centre piece they are 70 and 170.
		int xLeft = yStart + ((height - sprite0.getWidth()) >> 1);
		int xRight = yStart + ((height - sprite0.getWidth()) >> 1) + sprite0.getWidth();
                
		// Centre piece, then tile the side piece outwards in both directions
		sprite0.drawRegionOrImage(graphics, yStart + (height >> 1), ySelection, Graphics.TOP
				| Graphics.HCENTER, 0);
		// Right-anchored tiles are stepped leftwards until the next tile would lie wholly off the
		// left edge.
		while (xLeft + sprite.getWidth() >= 0) {
			sprite.drawRegionOrImage(graphics, xLeft, ySelection, Graphics.TOP
					| Graphics.RIGHT, 0);
			xLeft -= sprite.getWidth();
		}
		// Left-anchored tiles are stepped rightwards until their start passes the right edge.
		while (xRight <= height) {
			sprite.drawRegionOrImage(graphics, xRight, ySelection, Graphics.TOP
					| Graphics.LEFT, 0);
			xRight += sprite.getWidth();
		}
        
		String string0 = null;
		int atlasIndex = -1;
		// Only delay values 0 to 5 choose an icon and label.
		if(GameState.getInstance().delay == 0) {
			atlasIndex = 570556835;
			string0 = readString(570360439);
		} else if(GameState.getInstance().delay == 4) {
			atlasIndex = 570556764;
			string0 = readString(570360234);
		} else if(GameState.getInstance().delay == 1) {
			atlasIndex = 570556702;
			string0 = readString(570360236);
		} else if(GameState.getInstance().delay == 3) {
			atlasIndex = 570556910;
			string0 = readString(570360250);
		} else if(GameState.getInstance().delay == 5) {
			atlasIndex = 570557043;
			string0 = readString(570360452);
		} else if(GameState.getInstance().delay == 2) {
			atlasIndex = 570556909;
			string0 = readString(570360309);
		}
            
                
		Sprite sprite1 = new Sprite(readResource(atlasIndex));
		// The icon and the label share the strip's vertical midpoint, so the text is drawn over
		// the icon.
		sprite1.drawRegionOrImage(graphics, yStart + (height >> 1), ySelection
				+ (sprite0.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
		baseMenu.drawText(graphics, string0, yStart + (height >> 1), ySelection
				+ (sprite0.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);

		graphics.setClip(0, 0, screenWidth, screenHeight);
		int yButtonStart = ySelection + sprite0.getHeight();
                
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0xcdc795);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
		yButtonStart++;
		graphics.setColor(0x242323);
		graphics.drawLine(yStart, yButtonStart, yStart + height, yButtonStart);
        
	}


	/**
	 * Draws the left icon at the origin and the right icon, then, once elapsedTicks reaches 1000,
	 * the footer text inside a frame of a left cap, tiled middle pieces and a right cap.
	 */
	public static final void drawScrollBanner(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
                
		drawLeftIcon(graphics, originX, originY);
		// overflow is how far footerPanel is taller than the screen, clamped at 0, and half of it
		// lifts the right icon above y 82; a 360-pixel panel on a 320-pixel screen puts the icon
		// at y 62.
		int overflow = 0;
		if(footerPanel != null) {
			overflow = footerPanel.getHeight() - screenHeight;
		}
		if(overflow < 0) {
			overflow = 0;
		}
		drawRightIcon(graphics, 207, 82 - (overflow >> 1));
    

		if(elapsedTicks < 1000) {
			return;
		}
		int width = baseMenu.measureText(footerText);
		width += 8;
		// The 42 covers the two 21-pixel caps, which centres the whole frame; on a 240-pixel
		// screen, 100 pixels of text plus 8 of padding gives x = (240 - 108 - 42) / 2 = 45.
		int x = ((screenWidth - width - 42) >> 1);
		int y = (screenHeight - 20);
		drawEdgeSlice(graphics, 0, x, y, 21, 36);
		x += 21;
		int xStartOfPatch = x;
		int widthWanted = width;
		int segmentWidth = 27;
		boolean filling = true;
		// Tile the middle piece until the text width is covered
		while (filling) {
			// The last middle piece is trimmed so the pieces add up to exactly widthWanted; for 60
			// pixels they are 27, 27 and 6.
			if(x - xStartOfPatch + segmentWidth >= widthWanted) {
				filling = false;
				segmentWidth = widthWanted - (x - xStartOfPatch);
			}
			drawEdgeSlice(graphics, 1, x, y, segmentWidth, 36);
			x += segmentWidth;
		}
		baseMenu.drawText(graphics, footerText, xStartOfPatch + (widthWanted >> 1), y - 12,
				Graphics.HCENTER | Graphics.VCENTER);
		// x now sits just past the last middle piece, so the right cap closes the frame there.
		drawEdgeSlice(graphics, 2, x, y, 21, 36);
	}




	/**
	 * Draws the menu at the origin, then, after 1000 ticks, a panel and a header band at y 56
	 * holding menuTitle; GameState.dirty chooses between a capped band fitted to the text and a
	 * full-width band with no caps.
	 */
	public static final void drawSelectionBanner(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
                
		drawMenu(graphics, originX, originY);

		if(elapsedTicks < 1000) {
			return;
		}
        
		drawPanel(graphics, originX, 14, 17);
        
		int width = baseMenu.measureText(menuTitle);
		width += 8;
		// The 48 covers the two 24-pixel caps; the caps and 26-pixel middle pieces are sized
		// differently from the footer frame in drawScrollBanner.
		int x = ((screenWidth - width - 48) >> 1);

		int y = 56;
            
		if(!GameState.getInstance().dirty) {
			drawHeaderSlice(graphics, 0, x, y, 24, 36);
		}
            


		x += 24;
		int xStartOfPatch = x;
		int widthWanted = width;
		int segmentWidth = 26;
		boolean filling = true;
            
		if(GameState.getInstance().dirty) {
			// Full-width band
			x = 0;
			// It tiles screenWidth / 26 + 1 pieces, so the last piece may overhang; on a 240-pixel
			// screen 10 pieces cover 260 pixels.
			for (int i = 0; i < (screenWidth / 26) + 1; i++) {
				drawHeaderSlice(graphics, 1, x + (i * 26), y, 26, 36);
            
			}
		} else {
			while (filling) {
				if(x - xStartOfPatch + segmentWidth >= widthWanted) {
					filling = false;
					segmentWidth = widthWanted - (x - xStartOfPatch);
				}
				drawHeaderSlice(graphics, 1, x, y, segmentWidth, 36);
				x += segmentWidth;
			}
		}


		// The dirty band uses textRenderer, while the capped band uses baseMenu and gets its right
		// cap after the text.
		if(GameState.getInstance().dirty) {
			textRenderer.drawText(graphics, menuTitle, xStartOfPatch + (widthWanted >> 1),
					y - 12, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			baseMenu.drawText(graphics, menuTitle, xStartOfPatch + (widthWanted >> 1), y - 12,
					Graphics.HCENTER | Graphics.VCENTER);
			drawHeaderSlice(graphics, 2, x, y, 24, 36);
		}
			 
            
	}


    
	/**
	 * Takes the absolute value of both bounds and orders them, so the result is inclusive of both
	 * ends whatever their order; (-7, 3) yields a value from 3 to 7.
	 */
	public static final int randomInRange(int i, int i0) {
		int min = Math.abs(i);
		int max = Math.abs(i0);
		if(min == max) {
			return min;
		}
		if(min > max) {
			int temp = max;
			max = min;
			min = temp;
		}
		return min + (Math.abs(random.nextInt()) % ((max - min) + 1));
	}
    
	/**
	 * Returns the next screen id in a chain of message screens; it first clears the button flags
	 * and the soft key. A pending MessageQueue message is shown instead and 0 is returned.
	 */
	private final static int advanceScreen() {
		flagY = false;
		buttonPressed = false;
		blinkFlag = false;
		setSoftKey(-1);
		int next = 0;
		if(MessageQueue.hasPending()) {
			MessageQueue.showNext();
		} else {
			// Chains step one screen at a time, such as 174, 175, 176, then 194. When a chain
			// reaches 194, battleCounter is set for the screen that follows, and unlisted ids
			// return 0.
			switch(screenId) {
				case 164:
				next = 194;
				battleCounter = 152;
				break;
				case 165:
				next = 194;
				battleCounter = 160;
				break;
				case 166:
				next = 167;
				break;
				case 167:
				next = 194;
				// Which battleCounter is set depends on whether the current player has any of
				// rules 0 to 5 enabled.
				if(hasAnyUnlock()) {
					battleCounter = 149;
				} else {
					battleCounter = 142;
				}
				break;
				case 168:
				next = 194;
				if(hasAnyUnlock()) {
					battleCounter = 151;
				} else {
					battleCounter = 143;
				}
				break;
				case 169:
				next = 194;
				battleCounter = 118;
				break;
				case 170:
				next = 171;
				break;
				case 171:
				dealing = true;
				next = 141;
				break;
				case 172:
				next = 194;
				battleCounter = 147;
				break;
				case 173:
				next = 194;
				battleCounter = 150;
				break;
				case 174:
				next = 175;
				break;
				case 175:
				next = 176;
				break;
				case 176:
				next = 194;
				battleCounter = 107;
				break;
				case 177:
				next = 178;
				break;
				case 178:
				next = 179;
				break;
				case 179:
				next = 194;
				battleCounter = 109;
				break;
				case 180:
				next = 194;
				battleCounter = 114;
				break;
				case 181:
				next = 194;
				battleCounter = 115;
				break;
				case 182:
				next = 194;
				battleCounter = 120;
				break;
				case 183:
				next = 194;
				battleCounter = 122;
				break;
				case 184:
				next = 185;
				break;
				case 185:
				next = 194;
				battleCounter = 125;
				break;
				case 186:
				next = 194;
				alternateState = 101;
				battleCounter = 195;
				break;
				case 187:
				next = 188;
				break;
				case 188:
				animating = true;
				next = 138;
				break;
				case 189:
				next = 190;
				break;
				case 190:
				// When GameState.ready is set, 190 jumps to 126 and bypasses 191.
				if(GameState.getInstance().ready) {
					next = 126;
					break;
				}
				next = 191;
				break;
				case 191:
				next = 194;
				battleCounter = 126;
				break;
				// Only 192 leads to 193, and it sets battleCounter as well.
				case 192:
				next = 193;
				battleCounter = 126;
				break;
				default:
				break;
			}
		}
		return next;
	}
    
	// Jumps straight to the last screen of each chain
	private static int skipScreens() {
		// Applies the side effects of each chain's final step without walking through the middle
		// screens, and unlike advanceScreen it neither checks MessageQueue nor clears the flags.
		// For 189 to 192 it always returns 193, even where advanceScreen would go through 191 or
		// 126.
		int next = 0;
		switch(screenId) {
			case 164:
			next = 194;
			battleCounter = 152;
			break;
			case 165:
			next = 194;
			battleCounter = 160;
			break;
			case 166:
			case 167:
			next = 194;
			if(hasAnyUnlock()) {
				battleCounter = 149;
			} else {
				battleCounter = 142;
			}
			break;
			case 168:
			next = 194;
			if(hasAnyUnlock()) {
				battleCounter = 151;
			} else {
				battleCounter = 143;
			}
			break;
			case 169:
			next = 194;
			battleCounter = 118;
			break;
			case 170:
			case 171:
			dealing = true;
			next = 141;
			break;
			case 172:
			next = 194;
			battleCounter = 147;
			break;
			case 173:
			next = 194;
			battleCounter = 150;
			break;
			case 174:
			case 175:
			case 176:
			next = 194;
			battleCounter = 107;
			break;
			case 177:
			case 178:
			case 179:
			next = 194;
			battleCounter = 109;
			break;
			case 180:
			case 181:
			next = 194;
			battleCounter = 114;
			break;
			case 182:
			next = 194;
			battleCounter = 120;
			break;
			case 183:
			next = 194;
			battleCounter = 122;
			break;
			case 184:
			case 185:
			next = 194;
			battleCounter = 125;
			break;
			case 186:
			next = 194;
			alternateState = 101;
			battleCounter = 195;
			break;
			case 187:
			case 188:
			animating = true;
			next = 138;
			break;
			case 189:
			case 190:
			case 191:
			case 192:
			next = 193;
			battleCounter = 126;
			break;
			default:
			break;
		}
		return next;
	}
	
	public static boolean hasAnyUnlock() {
		boolean uf2, uf4, uf5, uf0;
		uf2 = Rules.isRuleEnabled(currentPlayer, 2);
		uf4 = Rules.isRuleEnabled(currentPlayer, 4);
		uf5 = Rules.isRuleEnabled(currentPlayer, 5);
		uf0 = Rules.isRuleEnabled(currentPlayer, 0);
		// The non-short-circuit | means all six rules are queried every time; the result is true
		// if any of them is enabled.
		return uf2 | uf4 | uf5 | Rules.isRuleEnabled(currentPlayer, 1) | uf0
				| Rules.isRuleEnabled(currentPlayer, 3);
	}





	/**
	 * Serializes the GameState together with alternateState, pads the data with zeros, and writes
	 * it as record 1, 1.
	 */
	private final static void saveProgress() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(buffer);
			GameState.getInstance().save(out, alternateState);
			// Pad the record to 1024 bytes
			int i = 1024 - buffer.size();
			while (i-- > 0) {
				buffer.write(0);
			}
			buffer.close();
			writeRecord(1, 1, buffer.toByteArray());
		} catch (IOException ignored) {}
	}


	/**
	 * Maps the slot's target value 0 to 5 to a mode name, using the same string ids as the
	 * captions in drawTitleBar.
	 */
	public static final String getModeName(int slot) {
		int gameMode = -1;
		int mode = GameState.getInstance().targets[slot];
		if(mode == 5) {
			gameMode = 570360127;
		} else if(mode == 2) {
			gameMode = 570360342;
		} else if(mode == 0) {
			gameMode = 570360316;
		} else if(mode == 1) {
			gameMode = 570360442;
		} else if(mode == 4) {
			gameMode = 570360359;
		} else if(mode == 3) {
			gameMode = 570360178;
		}
		return readString(gameMode);
	}

	
	public static boolean hasUnclaimedItem() {
		// The scan covers targets.length indices and returns at the first index that
		// ArmyCalculator reports as unlocked while its weight is still 0.
		for (int i = 0; i < GameState.getInstance().targets.length; i++) {
			if(ArmyCalculator.isUnlocked(i) && GameState.getInstance().weights[i] == 0) {
				return true;
			}
		}
		return false;
	}
	
	public static Object[] copyArray(Object[] objArray, int newSize, int count) {
		// Copies the first count elements into a new array of newSize, leaving the rest null; a
		// count larger than either array throws IndexOutOfBoundsException.
		Object[] newArray = new Object[newSize];
		System.arraycopy(objArray, 0, newArray, 0, count);
		return newArray;
	}

	// Returns {selected elements, their original indices}
	public static Object[] selectByMask(Object[] array, int mask) {
		// Only the first 32 elements can be picked. Element i is kept when mask contains every bit
		// of bitMasks[i], and the first pass counts the matches so the second pass can fill arrays
		// of the exact size.
		int n = array.length;
		int maskBits = 32;
		int m = Math.min(n, maskBits);
		int selectedCount = 0;
		for(int i = 0; i < m; i++) {
			int bit = bitMasks[i];
			if((mask & bit) == bit) {
				selectedCount++;
			}
		}
		Object[] selected = new Object[selectedCount];
		int[] indices = new int[selectedCount];
		int index = 0;
		for(int i = 0; i < m; i++) {
			int bit = bitMasks[i];
			if((mask & bit) == bit) {
				selected[index] = array[i];
				indices[index] = i;
				index++;
			}
		}
		return new Object[] {selected, indices};
	}

	// -------- Action-pointer state (attack / move) --------
	public static void resetPointer() {
		// -1 means no territory, and drawActionTargets draws nothing while actionActive is false.
		actionActive = false;
		actionSource = -1;
		actionTarget = -1;
	}

    
	public static void clearPointer() {
		actionActive = false;
		actionSource = -1;
		actionTarget = -1;
	}

	public static void startAction(int mode, int source) {
		// Starting an action while actionBusy is set cancels the pointer instead of starting a new
		// one.
		if(actionBusy) {
			cancelAction();
			return;
		}
		actionActive = true;
		actionMode = mode;
		actionSource = source;
		// The target stays -1 until one is chosen.
		actionTarget = -1;
	}

	public static void startActionWith(int mode, int source, int target) {
		if(actionBusy) {
			cancelAction();
			return;
		}
		actionActive = true;
		actionMode = mode;
		actionSource = source;
		actionTarget = target;
	}

    
	public static void cancelAction() {
		actionActive = false;
		actionSource = -1;
		actionTarget = -1;
	}

    
    
	public static void drawActionTargets(Graphics graphics, int offsetX, int offsetY) {
		if((!actionActive) || actionBusy) {
			return;
		}
		UnitGroup track = territories;
		int selected = -1;
		// Each entry of the source node's cachedBounds is used as the id of a neighbouring node.
		int count = track.nodes[actionSource].cachedBounds.length;
		// adjacent is declared outside the loop, so for a mode other than 0 or 1 it stays false
		// and no connector is drawn.
		boolean adjacent = false;
		for(int i = 0; i < count; i++) {
			int targetCode = track.nodes[actionSource].cachedBounds[i];
			if(actionMode == 0) {
				// A return of 0 from checkAttack or checkMove counts as a permitted step.
				adjacent = ArmyCalculator.checkAttack(track.nodes[actionSource], track.nodes[targetCode],
						currentPlayer) == 0;
			} else if(actionMode == 1) {
				adjacent = ArmyCalculator.checkMove(track.nodes[actionSource], track.nodes[targetCode],
						currentPlayer) == 0;
			}
			// A neighbour with state 3 gets connector kind 1, any other non-zero state gets kind
			// 0, and state 0 gets none.
			if(adjacent && track.nodes[targetCode].state == 3) {
				drawConnector(graphics, 1, actionSource, targetCode, offsetX, offsetY);
			} else if(adjacent && track.nodes[targetCode].state != 0) {
				drawConnector(graphics, 0, actionSource, targetCode, offsetX, offsetY);
			}
		}
	}

	// Draws a dotted line of icons between two territories
	private static void drawConnector(Graphics graphics, int kind, int sourceCode, int targetCode,
			int offsetX, int offsetY) {
		// Works in Trig fixed point. It orders the endpoints from top to bottom, takes the x pair
		// from wrapPoint, and places max(5, round((distX + distY) / 18)) dots at equal steps; with
		// distX 90 and distY 36 it places 7 dots, about 12.9 pixels apart in x.
		UnitGroup track = territories;
		int xLo = 0;
		int xHi = 0;
		int yLo = 0;
		int yHi = 0;
		int signX = 0;
		int signY = 0;
		int x = 0;
		int y = 0;
		int xl = 0;
		int yl = 0;
		int x0 = Trig.toFixed(offsetX);
		int y0 = Trig.toFixed(offsetY);
		int xStart = 0;
		int xEnd = 0;
		int yStart = 0;
		int yEnd = 0;
		int xSrc = Trig.toFixed(track.nodes[sourceCode].originX);
		int ySrc = Trig.toFixed(track.nodes[sourceCode].originY);
		int xDst = Trig.toFixed(track.nodes[targetCode].originX);
		int yDst = Trig.toFixed(track.nodes[targetCode].originY);
		// Swapping the endpoints when the target lies higher makes the walk always start from the
		// upper endpoint.
		if(yDst < ySrc) {
			xSrc = Trig.toFixed(track.nodes[targetCode].originX);
			ySrc = Trig.toFixed(track.nodes[targetCode].originY);
			xDst = Trig.toFixed(track.nodes[sourceCode].originX);
			yDst = Trig.toFixed(track.nodes[sourceCode].originY);
		}
		Trig.abs(xDst - xSrc);
		int distY = Trig.abs(yDst - ySrc);
        
		int[] tmp = wrapPoint(Trig.toInt(xSrc), Trig.toInt(xDst));
		int xFrom = Trig.toFixed(tmp[0]);
		int xTo = Trig.toFixed(tmp[1]);
		int distX = Trig.abs(xTo - xFrom);
            
		int length = Trig.round(Trig.div(distX + distY, divisorMask));
		int segCount = length < 5 ? 5 : length;
		int segCountFixed = Trig.toFixed(segCount);
		int dx = Trig.div(distX, segCountFixed);
		int dy = Trig.div(distY, segCountFixed);
		int xCur = xFrom;
		int yCur = ySrc;
        
		for(int i = 0; i < segCount; i++) {
			// Screen coordinates are found by subtracting the map offset in fixed point and
			// converting back to whole pixels.
			int px = Trig.toInt(xCur - x0);
			int py = Trig.toInt(yCur - y0);
			if(kind == 1) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, and the -2, -3 shift moves the icon
				// relative to the path point.
				drawIconC(graphics, px - 2, py - 3, 20);
			} else {
				drawIconB(graphics, px - 2, py - 3, 20);
			}
			// Each axis is clamped at its end value so rounding in dx or dy never carries a dot
			// past the endpoint.
			if(xTo > xFrom) {
				xCur += dx;
				if(xCur > xTo) {
					xCur = xTo;
				}
			} else {
				xCur -= dx;
				if(xCur < xTo) {
					xCur = xTo;
				}
			}
			if(yDst > ySrc) {
				yCur += dy;
				if(yCur > yDst) {
					yCur = yDst;
				}
			} else {
				yCur -= dy;
				if(yCur < yDst) {
					yCur = yDst;
				}
			}
		}
	}


	// Bit set layout: [0..1] size, [2..3] count of set bits, [4..] bits
	public static byte[] newBitSet(int size) {
		// Allocates the 4-byte header plus one byte per 8 bits, rounded up, so size 10 takes 6
		// bytes; the count field starts at 0 in the new array.
		byte[] bitSet = new byte[4 + ((size + 7) / 8)];
		writeShort(bitSet, 0, (short)size);
		return bitSet;
	}

	public static byte[] readBitSet(DataInputStream dis) throws IOException {
		int size = dis.readUnsignedShort();
		byte[] bitSet = new byte[4 + size];
		writeShort(bitSet, 0, (short)size);
		// The stored count and bit bytes are read straight into offset 2, so the stream must hold
		// them in the same layout that follows its size field.
		dis.readFully(bitSet, 2, 2 + ((size + 7) / 8));
		return bitSet;
	}

	/**
	 * Bit p lives in byte 4 + p / 8 under mask 1 << (p % 8), so position 10 is mask 0x04 in byte
	 * 5. The count changes only when the bit actually flips.
	 */
	public static void setBit(byte[] bitSet, int position, boolean value) {
		int delta = 0;
		int index = 4 + (position / 8);
		byte current = bitSet[index];
		if(value) {
			if(!getBit(bitSet, position)) {
				bitSet[index] = (byte)(current | (1 << (position % 8)));
				delta = 1;
			}
		} else if(getBit(bitSet, position)) {
			bitSet[index] = (byte)(current & ~(1 << (position % 8)));
			delta = -1;
		}
		writeShort(bitSet, 2, (short)(getBitCount(bitSet) + delta));
	}

	public static boolean getBit(byte[] bitSet, int position) {
		return (bitSet[4 + (position / 8)] & (1 << (position % 8))) != 0;
	}

	public static int getBitCount(byte[] bitSet) {
		// Masking with 0xffff reads the count as unsigned, so values up to 65535 stay positive.
		return 0xffff & readShort(bitSet, 2);
	}

	/**
	 * Builds grid[card] as {random id, owner player} and levels[player][slot] as card indices,
	 * filling both with -1 for unset entries and resetting turn and round.
	 */
	public static void initGrid(int players) {
		GameState.getInstance().grid = new int[cardCount][2];
		GameState.getInstance().levels = new int[players][ArmyCalculator.getSlotCount()];
		for(int card = 0; card < cardCount; card++) {
			for(int player = 0; player < 2; player++) {
				GameState.getInstance().grid[card][player] = -1;
			}
		}
		for(int player = 0; player < players; player++) {
			for(int card = 0; card < ArmyCalculator.getSlotCount(); card++) {
				GameState.getInstance().levels[player][card] = -1;
			}
		}
		GameState.getInstance().turn = 0;
		GameState.getInstance().round = 0;

		// Assign each card a random distinct id.
		int previous = -1;
		int card = 0;
		while (card < cardCount) {
			// A value already used in column 0 triggers a search for an unused one; rows not yet
			// assigned still hold -1, so they never count as collisions.
			int value = (Math.abs(random.nextInt())) % cardCount;
			if(isSlotTaken(value)) {
				for(int attempt = 0; attempt < cardCount; attempt++) {
					value = (value + attempt) % cardCount;
					if(!isSlotTaken(value)) {
						break;
					}
				}
			}
			GameState.getInstance().grid[card][0] = value;
			card++;
		}
	}

	private static boolean isSlotTaken(int slot) {
		for (int i = 0; i < cardCount; i++) {
			if(GameState.getInstance().grid[i][0] == slot) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the player's slots holding a card index, with -1 marking an empty slot.
	 */
	public static int countOccupied(int player) {
		int count = 0;
		for (int i = 0; i < ArmyCalculator.getSlotCount(); i++) {
			if(GameState.getInstance().levels[player][i] != -1) {
				count++;
			}
		}
		return count;
	}


	/**
	 * Finds the player's first empty slot and returns -1 when there is none. It then scans cards
	 * round-robin from turn for one with no owner, stores it, and moves turn past it; with 42
	 * cards, turn 40 and cards 40 and 41 owned, it picks card 0 and sets turn to 1.
	 */
	public static int allocateSlot(int player) {
		int limit = 0;
		while (limit < ArmyCalculator.getSlotCount() && GameState.getInstance().levels[player][limit] != -1) {
			limit++;
		}
		if(limit == ArmyCalculator.getSlotCount()) {
			return -1;
		}
		int chosen = -1;
		for(int step = 0; step < cardCount; step++) {
			chosen = (GameState.getInstance().turn + step) % cardCount;
			if(GameState.getInstance().grid[chosen][1] == -1) {
				GameState.getInstance().levels[player][limit] = chosen;
				GameState.getInstance().grid[chosen][1] = player;
				GameState.getInstance().turn = (chosen + 1) % cardCount;
				break;
			}
		}
		return chosen;
	}

}
