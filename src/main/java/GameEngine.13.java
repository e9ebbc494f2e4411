/*
 * Holds the game's shared static state and three jobs that use it. The first is loading and
 * freeing character images through a slot table. The second is saving and resetting a five-entry
 * high score table. The third is driving the menu and screen state machine in processState.
 * Character loading runs two passes: the first marks the bank images that are needed and
 * bulk-loads them, and the second decodes each frame and releases the bank images again. Dumping a
 * character keeps any frame that another loaded character still marks. processState takes a
 * requested state, may rewrite it through the back stack or a redirect, builds that screen, and
 * then records it in screenId.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameEngine implements Saveable {
	/**
	 * Base resource id for bank images. encodeImageId adds bank * LOAD_IMAGE_CUSTOM_GAP plus the
	 * offset within the bank.
	 */
	static final int LOAD_IMAGE_CUSTOM_ID  = 571146919;
	/**
	 * Spacing between the id ranges of two banks. An offset within a bank must stay below this, or
	 * its id runs into the next bank's range.
	 */
	static final int LOAD_IMAGE_CUSTOM_GAP = 0x10000;
	/**
	 * Upper bound of the slot indices scanned when loading or dumping a character, and so the span
	 * of each bitset in characterImages.
	 */
	static final int LOAD_IMG_LIMIT4 = 1540;
	//
	private static final int LoadMax = 448;
	//    
	private static final int SIZE_OF_CHAR = 23;
	//
	public static boolean active;
	public static int currentPlayer3;
	public static int actionCode;
	public static boolean gameOverFlag;
	public static boolean isPaused;
	public static Sprite2 background;
	public static int blinkTick;
	public static int selectedSlot;
	public static int cardIndex;
	public static boolean actionBusy;
	public static int actionIndex;
	public static boolean blinkOn;
	public static int animLimit;
	public static int PopBonus;
	public static Sprite activeSprite;
	public static Sprite2 aiScreen;
	public static int objectiveIndex;
	public static boolean isTouchActive;
	public static boolean animating2;
	public static int pendingCount;
	public static int coinCount;
	public static int targetIndex;
	public static int ammoCount;
	public static int bonusArmies;
	public static int cursorDx;
	public static int columns;
	public static int[] cardValues;
	public static int[] cardSuits;
	public static int currentPlayer;
	public static int aiAttacksMade;
	public static int cardIndexC;
	public static int clearFlags;
	public static int continentsOwned;
	public static int heat;
	public static int actionMode;
	public static boolean actionActive;
	public static int actionSource;
	public static int actionTarget;
	public static final int continentCount2 = Config.continents.length;
	public static final boolean[] featureFlags = new boolean[3];
	public static int screenHeight;
	public static int screenWidth;
	public static int originY;
	public static int originX;
	public static String messageA;
	public static String messageB;
	public static String infoText;
	public static String exitLabel;
	public static int demoPlayLimit;
	public static int demoPlaysLeft;
	public static int demoTimeLimit;
	public static int elapsed;
	public static int demoGameLimit;
	public static String commandName;
	public static String commandArg;
	public static boolean cheatsEnabled;
	public static String lastResultText;
	public static boolean isFirstTimeOpen = true;
	public static String orientation;
	public static boolean compactLabels;
	public static boolean cheatMode = false;
	public static int[] startMenuItems;
	/**
	 * Number of images in each bank, in order. encodeImageId subtracts these in turn to find a
	 * global index's bank.
	 */
	static short[] bankSizes;
	static byte[][] paletteData;
	/**
	 * Bank-global image index for each slotMap entry, so slots that share an entry share one
	 * source image.
	 */
	static short[] slotImageIndex;
	/**
	 * Sprites shared through slotMap. Several slot indices can point at one Sprite, which is why
	 * frames are loaded and released one frame number at a time.
	 */
	static Sprite[] slotSprites;
	/**
	 * Palette index per slotMap entry, or -1 when the image is decoded without a palette swap.
	 */
	static byte[] slotPalette;
	static short[] slotMap;
	/**
	 * Frame number inside the shared Sprite. Unlike the arrays above, it is indexed by the slot
	 * index directly, not through slotMap.
	 */
	static byte[] slotFrame;
	static boolean[] groupActive;
	static byte[] groupSizes;
	/**
	 * Per group and character, whether its frames are loaded. Both loadCharacter2 and
	 * dumpCharacter2 test it first, so repeated calls are no-ops.
	 */
	static boolean[][] characterLoaded;
	/**
	 * Per group and character, a bitset over slot indices marking which slots the character uses.
	 */
	static byte[][][] characterImages;
	public static String locale;
	/**
	 * Five fixed entries. readState and writeState always move all five, whatever highScoreCount
	 * holds.
	 */
	public static int[] highScoreValues = new int[5];
	public static String[] highScoreNames = new String[5];
	public static int highScoreCount = 0;
	private static Object[] pendingLayout;
	public static final String[] labelCache = new String[4];
	public static int screenId = 2;
	public static TextRenderer defaultRenderer;
	public static TextRenderer baseMenu;
	public static int fontLoadCount;
	public static int defaultScreen = 1;
	public static String footerText;
	public static String footerText2;
	private static boolean exitAfterMessage = false;
	// stack of previous states: low 16 bits state, high 16 bits selection
	public static int[] footerCommands = new int[10];
	/**
	 * Next free position in footerCommands. The back step in processState pops with no bounds
	 * check, so it needs this above zero.
	 */
	public static int footerIndex = 0;
	private static int drawX;
	private static int drawY;
	private static int footerWidth;
	private static int amplitude;
	private static int footerMode;
	private static int boxX;
	private static int boxY;
	private static Sprite currentAnim;
	private static Sprite currentFrame;
	private static Sprite[] footerItems;
	public static int footerOffset;
	public static boolean introSkip = false;
	public static boolean blinkFlag;
	public static boolean buttonPressed;
	public static boolean inputHeld;
	public static Sprite helpText;
	public static Sprite overlayImage;
	public static TextRenderer textRenderer;
	public static boolean menuOpen;
	public static boolean musicOn = true;
	public static boolean menuStyle = false;
	public static boolean fastFade = false;
	public static int fadeSpeed = 50;
    
	//============= UTILITY METHODS ====================================================================  

	private static void loadCharacter2(int h, int i) {
		// Returning early keeps one load per character, so frames are never decoded twice.
		if (characterLoaded[h][i]) {
			logValue("loadCharacter() no need to load - already loaded is character", i);
			return;
		}
		logNamed("loadCharacter() loading character", i, "");
		characterLoaded[h][i] = true;
		// Bitset over bank-global image indices, filled in the first pass with the images that
		// still need data.
		byte[] bs = newBitSet(LoadMax);
		int[] is = null;
		// Pass 0 marks needed images and loads frames that need no data. Pass 1 reads each marked
		// image and decodes it into its frame.
		for (int j = 0; j < 2; j++) {
			for (int k = 0; k < LOAD_IMG_LIMIT4; k++) {
				if (getBit(characterImages[h][i], k)) {
					int l = getSlotBase(k);
					Sprite ds = getSlotImage(k, true);
					byte b = getSlotFlag(k);
					// Frames already decoded, for example through a slot shared with another
					// character, are skipped in both passes.
					if (!ds.isFrameLoaded(b)) {
						if (j == 0) {
							if (ds.needsImageData(b))
								setBit(bs, l, true);
							else
								ds.loadFrame(null, b);
						} else {
							// By now the image sits in the bulk load issued at the end of pass 0.
							byte[] data = readResource(encodeImageId(l));
							// A palette entry is swapped into the data before decoding, and the
							// identical swap runs again once the frame is decoded.
							if (slotPalette[slotMap[k]] != -1)
								swapPayloads(data, paletteData[slotPalette[slotMap[k]]]);
							ds.loadFrame(data, b);
							if (slotPalette[slotMap[k]] != -1)
								swapPayloads(data, paletteData[slotPalette[slotMap[k]]]);
						}
					}
				}
			}
			if (j == 0) {
				// Turns the marked bits into resource ids. For example, with bankSizes {100, 200},
				// index 150 becomes LOAD_IMAGE_CUSTOM_ID + 0x10000 + 50.
				int m = getBitCount(bs);
				is = new int[m];
				int n = 0;
				for (int k = 0; k < LoadMax; k++) {
					if (getBit(bs, k))
						is[n++] = encodeImageId(k);
				}
				logValue("loadCharacter() loading this number of images from ResMgr",
						is.length);
				loadResources(is);
			} else {
				logValue("loadCharacter() freeing this number of images from ResMgr",
						is.length);
				releaseResources(is);
			}
		}
	}

	/**
	 * Returns false when the character was not loaded. Otherwise it frees every frame that no
	 * loaded character still marks and returns true.
	 */
	private static boolean dumpCharacter2(int h, int i) {
		if (!characterLoaded[h][i]) {
			logValue("dumpCharacter() no need to dump - already not loaded is character", i);
			return false;
		}
		// The flag is cleared before the scan so that this character's own bits no longer keep its
		// frames alive.
		characterLoaded[h][i] = false;
		logNamed("dumpCharacter() dumping character", i, "");
		logMessage2("dumpCharacter() searching for and losing references to unneeded images");
		for (int j = 0; j < LOAD_IMG_LIMIT4; j++) {
			// Passing false means slots with no Sprite are skipped rather than created.
			Sprite ds = getSlotImage(j, false);
			if (ds != null) {
				boolean bl = false;
				// Searches every active group for any loaded character whose bitset includes this
				// slot, and stops at the first match.
				for (int k = 0; k < SIZE_OF_CHAR && !bl; k++) {
					if (groupActive[k]) {
						for (int l = 0; l < groupSizes[k]; l++) {
							if (characterLoaded[k][l] && getBit(characterImages[k][l], j)) {
								bl = true;
								break;
							}
						}
					}
				}
				// Only this slot's frame is released. The Sprite itself is dropped from
				// slotSprites once it holds no frames, so a later getSlotImage(…, true) builds a
				// new one.
				if (!bl) {
					ds.releaseFrame(getSlotFlag(j));
					if (!ds.hasLoadedFrames())
						setSlotImage(j, null);
				}
			}
		}
		return true;
	}

	static void setSlotImage(int i, Sprite ds) {
		// Writes through slotMap, so every slot index that shares this entry sees the new Sprite.
		slotSprites[slotMap[i]] = ds;
	}

	/**
	 * Returns the shared Sprite for a slot. When bl is true and none exists, it creates and stores
	 * an empty Sprite first, so the caller never gets null.
	 */
	static Sprite getSlotImage(int i, boolean bl) {
		Sprite ds = slotSprites[slotMap[i]];
		if (bl && ds == null) {
			ds = new Sprite();
			setSlotImage(i, ds);
		}
		return ds;
	}

	static int getSlotBase(int i) {
		return slotImageIndex[slotMap[i]];
	}

	static byte getSlotFlag(int i) {
		return slotFrame[i];
	}

	// turns a global image index into a resource id of its bank
	static int encodeImageId(int i) {
		// Walks the banks, subtracting each size until the index falls inside one. With bankSizes
		// {100, 200}, 250 leaves 150 in bank 1 and gives base + 0x10000 + 150. The index must be
		// below the sum of all bank sizes.
		int j = 0;
		while (i >= bankSizes[j]) {
			i -= bankSizes[j];
			j++;
		}
		return LOAD_IMAGE_CUSTOM_ID + j * LOAD_IMAGE_CUSTOM_GAP + i;
	}

	private static void logDebug(String string) {
	}

	private static void logMessage2(String string) {
	}

	private static void logTrace(String string, int i, int j) {
	}

	private static void logValue(String string, int i) {
	}

	private static void logNamed(String string, int i, String string2) {
	}

	private static void logInfo(String string) {
	}

	private static void logError(Exception exception, String string) {
	}

	static void clearCaches() {
	}

	static void releaseSlot(int i) {
	}

	static void tickPlayer(int i, int j) {
	}

	static void tickEnemy(int i, int j) {
	}

	public static void readState(DataInputStream dataInputStream)
			throws IOException {
		// Reads the count, then five name/value pairs, in the exact order writeState writes them.
		highScoreCount = dataInputStream.readInt();
		for (int i = 0; i < 5; i++) {
			highScoreNames[i] = dataInputStream.readUTF();
			highScoreValues[i] = dataInputStream.readInt();
		}
	}

	public static void writeState(DataOutputStream dataOutputStream)
			throws IOException {
		// The layout is an int count, then five pairs of a UTF name and an int score. Changing it
		// breaks saved data that readState reads back.
		dataOutputStream.writeInt(highScoreCount);
		for (int i = 0; i < 5; i++) {
			dataOutputStream.writeUTF(highScoreNames[i]);
			dataOutputStream.writeInt(highScoreValues[i]);
		}
	}

	public static void resetHighScores() {
		for (int i = 0; i < 5; i++) {
			// Seeds scores 50, 40, 30, 20, 10 with names built from locale plus the rank 1 to 5.
			highScoreValues[i] = (5 - i) * 10;
			highScoreNames[i] = locale + " " + (i + 1);
		}
	}

	public static int mixBits(int n, int g) {
		// The bit-2 part of n is kept, the others are shifted by g >> 2, and the result is XORed
		// with g. With n = 5 and g = 4: 4 | (10 & 2) | (2 & 1) = 6, and 4 ^ 6 = 2.
		return g
				^ ((n & 4) | (n << (g >> 2)) & 2 | (n >> (g >> 2)) & 1);
	}

	public static int prepareTextScreen() {
		int i = 0;
		textRenderer = defaultRenderer;
		menuStyle = false;
		setDebugMode(true);
		// The subtraction binds before the shift, giving (103 - h) / 2 + h + 10% of screenWidth.
		// With h = 43 and screenWidth = 240: 30 + 43 + 24 = 97.
		return (103 - helpText.getHeight() >> 1) + (helpText.getHeight() + screenWidth * 10 / 100);
	}

	/**
	 * Runs the cleanup for the screen being left (screenId still holds it), resolves the requested
	 * state, and builds the new screen. The result either stays at 100 or above, goes to a menu
	 * screen, or loops back through the back step.
	 */
	public static void processState(int nextState) {
		// cheatMode is cleared only when screen 23 is the one requested.
		if (nextState == 23)
			cheatMode = false;
		else
			cheatMode = true;
		boolean clearStack = false;
		inputHeld = false;
		buttonPressed = false;
		blinkFlag = false;
		setPendingCount(-1);
		clearPendingCount();
		// A finished game is disposed before any new screen is built.
		if (gameOverFlag)
			dispose();
		int savedSelection = 0;
		switch (screenId) {
		case 19:
			leaveInfo();
			break;
		case 24:
			defaultScreen = 1;
			break;
		default:
			break;
		}
		int flags = 0;
		switch (nextState) {
		case 1: {
			// Back step: pops the most recent entry and restores both the state and the selection
			// it held.
			int entry = footerCommands[--footerIndex];
			nextState = entry & 0xffff;
			savedSelection = entry >>> 16;
			// Leaving screen 23 by going back unpauses the game and refreshes input.
			if (screenId == 23) {
				isPaused = false;
				refreshInput();
			}
			// Outside screen 24, going back into 43 skips on down the stack to 18. If the stack
			// empties first, it lands on 18 with selection 0.
			if (screenId != 24 && nextState == 43) {
				while (nextState != 18 && footerIndex > 0) {
					int previous = footerCommands[--footerIndex];
					nextState = previous & 0xffff;
					savedSelection = previous >>> 16;
				}
				if (footerIndex == 0 && nextState != 18) {
					nextState = 18;
					savedSelection = 0;
				}
			}
			break;
		}
		// Redirects to confirmation screen 24 with its label, fontLoadCount 7 and defaultScreen 8,
		// which the second switch then builds.
		case 6:
			textRenderer = baseMenu;
			menuStyle = true;
			setPanelFrame(0, originX, originY, 0, 120, 304);
			fontLoadCount = 7;
			defaultScreen = 8;
			labelCache[0] = readString(570360122);
			nextState = 24;
			break;
		// Steps through footerItems. With three items: offsets 0 and 1 show frames 0 and 1, offset
		// 2 redirects to 44, offset 3 shows the last frame, and offset 4 tears down and goes to
		// 18.
		case 14:
			if (footerOffset == footerItems.length - 1) {
				nextState = 44;
				footerOffset++;
				break;
			}
			if (footerOffset < footerItems.length) {
				currentFrame = footerItems[footerOffset];
				footerOffset++;
				break;
			}
			if (footerOffset == footerItems.length) {
				currentFrame = footerItems[footerItems.length - 1];
				footerOffset++;
				break;
			}
			footerItems = null;
			footerOffset = 0;
			currentFrame = null;
			nextState = 18;
			break;
		// Clears the image cache and resets slots 0 to 3, then resolves to 1, so the recursive
		// call at the end performs a back step.
		case 20:
			ImageCache.getInstance().clear();
			for (int i = 0; i < 4; i++) {
				resetSlot(i);
			}
			nextState = 1;
			break;
		case 30:
			// Only the command names "2" and "push" reach confirmation screen 24. Any other goes
			// to message screen 31.
			if (!"2".equals(commandName) && !"push".equals(commandName)) {
				nextState = 31;
				break;
			}
			footerText2 = commandArg;
			labelCache[0] = readString(570360426);
			fontLoadCount = 32;
			nextState = 24;
			setDebugMode(false);
			break;
		case 100:
			stopSound();
			active = true;
			break;
		default:
			break;
		}
		// States 100 and above leave the menu system, and the back stack is emptied. Inside screen
		// 23 they go to setHudState. Elsewhere changeState may replace the value that becomes
		// screenId.
		if (nextState >= 100) {
			footerIndex = 0;
			if (screenId != 23) {
				nextState = changeState(nextState);
			} else {
				menuOpen = false;
				setHudState(nextState);
			}
		} else {
			switch (nextState) {
			case 4: {
				if (orientation != null)
					applyOrientation(screenWidth, screenHeight);
				menuStyle = true;
				textRenderer = baseMenu;
				setPanelFrame(0, originX, originY, 0, 0, 240);
				setPanelFrame(0, originX, originY, 0, 0, 432);
				// savedSelection is the last value of the second array, so a screen restored by a
				// back step reopens on the item it was left on.
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						startMenuItems,
						new int[] { allItemsMask(startMenuItems.length),
								allItemsMask(startMenuItems.length), -1, savedSelection },
						null }, null);
				flags = 1;
				break;
			}
			case 9: {
				menuOpen = false;
				// Builds two crops of currentAnim, 78 and 103 wide, plus the full sprite, and
				// centers it. footerWidth is (screenWidth + width) / 2, so 240 and 120 give 180.
				int height = currentAnim.getHeight();
				footerItems = new Sprite[3];
				footerItems[0] = new Sprite(currentAnim, 0, 0, 78, height);
				footerItems[1] = new Sprite(currentAnim, 0, 0, 103, height);
				footerItems[2] = currentAnim;
				footerMode = 0;
				footerWidth = screenWidth + currentAnim.getWidth() >> 1;
				amplitude = (screenHeight - height) / 2;
				boxX = (screenWidth - currentAnim.getWidth()) / 2;
				boxY = amplitude;
				playSoundEffect(184549778, false);
				break;
			}
			case 10:
				footerMode = 0;
				drawX = boxX;
				drawY = boxY;
				startRepeatingTimer(1, 250);
				break;
			case 11:
				currentFrame = currentAnim;
				startTimer(1, 800);
				break;
			case 12:
				setPanelRect(originX, screenHeight - 20, screenWidth - 10, 20, 24);
				startDialog((String) null, (String) null);
				startWorker(0, (Object[]) null);
				break;
			case 13:
				footerMode = 0;
				startTimer(1, 1000);
				stopSound();
				startFade(184549778);
				break;
			case 14:
				// The overlay is read only once and kept until state 18 clears it.
				if (overlayImage == null)
					overlayImage = new Sprite(readResource(587137483));
				if (currentFrame != null) {
					setPanelRect(originX, originY, 0, 0, 240);
					startPaged(currentFrame, 3000);
				}
				// Reaching offset 3 marks the intro to play when state 18 is next entered.
				if (footerOffset == 3)
					introSkip = true;
				break;
			case 18: {
				// Returning to the main menu from a running game tears down the game, the board
				// and the cached images first.
				if (animating2) {
					stopGame();
					clearGameState();
					clearBoard();
					activeSprite = null;
					GameState.reset();
					ImageCache.getInstance().clear();
				}
				overlayImage = null;
				if (currentFrame != null)
					currentFrame = null;
				if (currentAnim != null)
					currentAnim = null;
				if (footerItems != null) {
					for (int i = 0; i < footerItems.length; i++) {
						footerItems[i] = null;
					}
					footerItems = null;
				}
				if (introSkip) {
					playIntro();
					introSkip = false;
				}
				menuStyle = true;
				helpText = null;
				setDebugMode(true);
				textRenderer = baseMenu;
				setPanelFull(originX, originY, 0, 0, 816, true, true);
				// The first and fourth flags follow featureFlags[2] and featureFlags[0].
				// featureFlags[2] also chooses the first item's string id.
				int mask = encodeFlags(new boolean[] { featureFlags[2], true, true,
						featureFlags[0], true, true, true, true });
				int firstItem = featureFlags[2] ? 570360448 : 570360272;
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { -3, firstItem, 570360339, 570360296, 570360130,
								570360079, 570360181, 570360106 },
						new int[] { mask, mask, -2, savedSelection },
						new int[] { 32767, 32767 } }, null);
				footerText2 = null;
				flags = 33;
				// Clearing the stack makes 18 the root that back steps from later screens return
				// to.
				clearStack = true;
				footerIndex = 0;
				break;
			}
			case 19:
				setDebugMode(false);
				menuStyle = true;
				showMenu(-5, savedSelection);
				flags = 4;
				break;
			case 21: {
				setDebugMode(false);
				menuStyle = true;
				textRenderer = baseMenu;
				setPanelFrame(0, originX, originY, 0, 150, 432);
				int mask = encodeFlags(new boolean[] { true, true, true, true, true, true });
				pendingLayout = dispatchCommand(
						0,
						0,
						new Object[] {
								new int[] { 570360431, 570360449, 570360305,
										570360180, 570360271 },
								new int[] { mask, mask, -2, savedSelection },
								new int[] { 570360079, 32767 } }, null);
				flags = 1;
				break;
			}
			case 22: {
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				String text;
				if (cheatsEnabled) {
					text = formatText(readString(570360444), new String[] {
							readString(570360176), lastResultText, readString(570360396),
							readString(570360160), readString(570360220),
							readString(570360126), "$Name: WAR_20100430-0546_J $" });
					// This test repeats the outer one, so the extra line is appended whenever this
					// branch runs.
					if (cheatsEnabled)
						text = text + "\n\n" + readString(570360203);
				} else {
					text = formatText(readString(570360444), new String[] {
							readString(570360176), lastResultText, readString(570360396),
							readString(570360160), readString(570360220),
							readString(570360126), " " });
				}
				setPanelRect(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(text, readString(570360181), null);
				break;
			}
			case 23: {
				stopSound();
				clearStack = true;
				setDebugMode(true);
				menuStyle = true;
				textRenderer = baseMenu;
				setPanelFrame(0, originX, originY + 0, 0, 0, 432);
				int mask = 31;
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { 570360242, 570360130, 570360079, 570360350 },
						new int[] { 31, 31, -3, savedSelection },
						new int[] { 32767, 32767 } }, null);
				flags = 1;
				break;
			}
			case 24: {
				// Splits the cached label at its first '|'. "Quit?|Progress lost" gives the title
				// "Quit?" and the detail "Progress lost". With no '|', the whole label is the
				// title and the detail is null.
				String label = labelCache[0];
				String title = label;
				String detail = null;
				int panelY = originY;
				if (label != null) {
					int separator = label.indexOf('|');
					if (separator != -1) {
						title = label.substring(0, separator);
						detail = label.substring(separator + 1);
					}
				}
				labelCache[1] = title;
				labelCache[2] = detail;
				int okLabel = 570360193;
				int backLabel = 570360389;
				setPanelFrame(0, originX, originY, screenWidth / 3, 0, 176);
				setPanelFrame(0, originX, panelY, 0, 0, 432);
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { okLabel, backLabel },
						new int[] { 3, 3, -6, savedSelection },
						new int[] { -1, -2 } }, null);
				flags = 1;
				break;
			}
			case 25: {
				prepareTextScreen();
				String text = replaceAll(infoText, "|", "\n");
				String message = text + "\n\n";
				// Each demo limit is shown only when positive. Remaining time is integer
				// milliseconds turned into whole seconds, so 90000 - 30500 = 59500 shows 59.
				if (demoPlayLimit > 0)
					message = message + readString(570360292) + String.valueOf(demoPlaysLeft)
							+ readString(570360274);
				if (demoGameLimit > 0)
					message = message + readString(570360412) + String.valueOf(demoGameLimit)
							+ readString(570360112);
				if (demoTimeLimit > 0) {
					int remaining = demoTimeLimit - elapsed;
					message = message + readString(570360117) + String.valueOf(remaining / 1000)
							+ readString(570360381);
				}
				setPanelRect(originX, originY, 0, 150, 432);
				startMessage(message, null, null, true);
				flags = 3;
				break;
			}
			case 26: {
				prepareTextScreen();
				String text = replaceAll(messageA, "|", "\n");
				setPanelRect(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				// The default path keeps the back stack. With exitAfterMessage set, the stack is
				// emptied instead.
				if (!exitAfterMessage) {
					flags = 3;
					break;
				}
				flags = 33;
				footerIndex = 0;
				clearStack = true;
				break;
			}
			case 27: {
				prepareTextScreen();
				String text = replaceAll(footerText, "|", "\n");
				setPanelRect(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				flags = 3;
				clearStack = true;
				break;
			}
			case 28: {
				prepareTextScreen();
				String text = replaceAll(exitLabel, "|", "\n");
				setPanelRect(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				flags = 3;
				footerIndex = 0;
				clearStack = true;
				break;
			}
			case 29: {
				prepareTextScreen();
				String text = replaceAll(messageB, "|", "\n");
				setPanelRect(originX, originY, 0, 150, 432);
				startMessage(text, null, null, true);
				flags = 2;
				break;
			}
			case 31: {
				setDebugMode(true);
				menuStyle = false;
				textRenderer = defaultRenderer;
				String text = replaceAll(replaceAll(readString(570360462), "|", "\n"), "%0s",
						footerText2);
				setPanelRect(originX, originY, screenWidth, screenHeight, 176);
				startMessage(text, null, null, true);
				break;
			}
			case 32:
			case 34:
				stopSound();
				setInputState(0);
				menuOpen = false;
				lostState();
				break;
			case 35:
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setPanelRect(0, 0, 0, 0, 768);
				startOptions();
				flags = 3;
				break;
			case 36:
				// The cache is cleared and slot 1 reset before help opens.
				ImageCache.getInstance().clear();
				resetSlot(1);
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setPanelRect(0, 0, 0, 0, 768);
				startHelp();
				flags = 3;
				break;
			case 37: {
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setPanelRect(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				String template = readString(570360194);
				String text;
				if (compactLabels)
					text = replaceAll(replaceAll(template, "%0s", readString(570360456)),
							"%1s", readString(570360139));
				else
					text = replaceAll(replaceAll(template, "%0s", readString(570360139)),
							"%1s", readString(570360456));
				startInfo(text, readString(570360449), null);
				break;
			}
			case 38:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setPanelRect(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360169), readString(570360431), null);
				break;
			case 39:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setPanelRect(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360377), readString(570360305), null);
				break;
			case 40:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setPanelRect(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360314), readString(570360180), null);
				break;
			case 41:
				setDebugMode(false);
				menuStyle = false;
				textRenderer = defaultRenderer;
				setPanelRect(originX, originY, screenWidth - 20, screenHeight * 70 / 100, 48);
				startInfo(readString(570360159), readString(570360271), null);
				break;
			// Redirects to 24 after the second switch has already run, so no confirmation layout
			// is built here. fontLoadCount 36 then selects the fast fade below.
			case 42:
				setDebugMode(true);
				menuStyle = true;
				setPanelRect(0, 0, 0, 0, 768);
				fontLoadCount = 36;
				defaultScreen = 18;
				labelCache[0] = readString(570360213);
				nextState = 24;
				break;
			case 43: {
				setDebugMode(true);
				menuStyle = true;
				textRenderer = baseMenu;
				setPanelFrame(0, originX, originY, 0, 150, 432);
				int mask = encodeFlags(new boolean[] { true, true, true, true, true, true });
				pendingLayout = dispatchCommand(0, 0, new Object[] {
						new int[] { 570360332, 570360338 },
						new int[] { mask, mask, -2, savedSelection },
						new int[] { 32767, 32767 } }, null);
				flags = 3;
				break;
			}
			case 44:
				initScroll();
				flags = 16;
				break;
			case 45:
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setPanelRect(0, 0, 0, 0, 768);
				startStore();
				flags = 3;
				break;
			case 46:
				setDebugMode(false);
				menuStyle = true;
				menuOpen = true;
				setPanelRect(0, 0, 0, 0, 768);
				startRecords();
				flags = 3;
				break;
			default:
				break;
			}
			// Flag bit 2 is added whenever a back entry exists, so the screen offers a way back.
			if (footerIndex > 0)
				flags |= 2;
			setOperation(flags, clearStack);
			musicOn = true;
			isFirstTimeOpen = true;
		}
		// Fast fade is off by default and turned on only for screen 24 when fontLoadCount is 36,
		// or when it is 18 and defaultScreen is 1. The second case also queues the intro.
		fastFade = false;
		if (nextState == 24) {
			if (fontLoadCount == 36) {
				fadeSpeed = 25;
				fastFade = true;
			}
			if (fontLoadCount == 18 && defaultScreen == 1) {
				fadeSpeed = 25;
				fastFade = true;
				introSkip = true;
			}
		}
		if (nextState == 1) {
			// A state that resolved to 1, as case 20 does, re-enters processState so that the back
			// stack is popped. Every other state becomes screenId.
			processState(nextState);
		} else {
			screenId = nextState;
		}
	}
}
