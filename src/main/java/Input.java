import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Static soft-key and key-state handler; init must run before onKey, onCommand or paintLabels use
 * the commands, priorities or sprite sheet.
 */
public final class Input {
	private static final char[] emptyLabels = new char[0];
	private static int labelTimer = 4;
	private static int blinkCounter;
	private static int modeA;
	private static int modeB;
	private static int lastModeA;
	private static int lastModeB;
	private static boolean lastFlag;
	public static boolean keepHistory;
	/**
	 * Cleared by GameMain when a pause lands in states 117, 193 or 194.
	 */
	public static boolean keysLocked;

	/**
	 * Handle a key press or release for `code`; soft keys are routed to their commands.
	 */
	public static void onKey(int code, boolean down) {
		// While a forced orientation doesn't match the canvas shape from state 5 on, all key input
		// is dropped. A square canvas counts as a mismatch for both orientations.
		if (GameMain.forcedOrientation != null && GameFlow.state >= 5 && (GameMain.forcedOrientation.equals("landscape") && GameMain.canvas.getHeight() >= GameMain.canvas.getWidth() || GameMain.forcedOrientation.equals("portrait") && GameMain.canvas.getHeight() <= GameMain.canvas.getWidth())) {
			return;
		}
		// keyMap holds (from, to) pairs and must have even length. The scan continues with the
		// remapped code, so a later pair whose source is that code remaps it again.
		if (keyMapEnabled && keyMap != null) {
			int i = 0;
			while (i < keyMap.length) {
				if (keyMap[i] == code) {
					int codeA = keyMap[i + 1];
					code = codeA;
				}
				i += 2;
			}
		}
		// Loads the Strings.names entry for activeMode and repaints at once, then advances
		// activeMode, wrapping to 0 after the last index. The key still goes on to normal
		// handling.
		if (GameMain.cheatsEnabled && down && code == 35) {
			Strings.selectLocale(Strings.names[GameMain.activeMode]);
			GameEngine.selectGroup(Strings.names[GameMain.activeMode]);
			GameMain.canvas.repaint();
			GameMain.canvas.serviceRepaints();
			if (GameMain.activeMode > Strings.names.length - 2) {
				GameMain.activeMode = 0;
			} else {
				GameMain.activeMode++;
			}
		}
		int mask = keyToFlag(code);
		if (down) {
			int signed = code;
			int onLeft = 1;
			int toLeft = -1;
			if (swapped) {
				onLeft = -1;
				toLeft = 1;
			}
			// Either the keycode or its negation matches.
			boolean isLeft = signed == leftCode || signed == -leftCode;
			boolean isRight = signed == rightCode || signed == -rightCode;
			if (isLeft || isRight) {
				// When swapped, the left key gives -1 and picks cancel.
				int direction = isLeft ? onLeft : toLeft;
				Command confirm = Input.confirmCommand;
				char[] label = leftLabel;
				if (direction == -1) {
					confirm = cancelCommand;
					label = rightLabel;
				}
				// A soft key showing no label does nothing, but the press is still consumed.
				if (label != emptyLabels) {
					onCommand(confirm);
				}
				return;
			} else {
				if (code == cancelCode) {
					addPressed(10485760);
					return;
				}
				int value = mask;
				// These two bits are only ever recorded as presses, never as held.
				if (mask != 4194304 && value != 2097152) {
					heldKeys |= value;
				}
				addPressed(mask);
				return;
			}
		}
		// A release clears only the released key's held bits; presses stay until the next latch.
		heldKeys &= ~mask;
		if (GameMain.releaseAllKeys) {
			clearKeys();
			prevKeys = 0;
			pressedKeys = 0;
		}
	}

	/**
	 * Some digits map to two bits so they also match a game action. 50 gives 262400 = 262144 |
	 * 256, sharing 256 with action 1. 53 gives 16810000 = 16777216 | 32768 | 16, sharing 16777216
	 * | 16 with action 8.
	 */
	private static int keyToFlag(int code) {
		switch (code) {
			case 35:
				return 1024;
			case 42:
				return 512;
			case 48:
				return 1048576;
			case 49:
				return 524288;
			case 50:
				return 262400;
			case 51:
				return 131072;
			case 52:
				return 65600;
			case 53:
				return 16810000;
			case 54:
				return 16416;
			case 55:
				return 8192;
			case 56:
				return 4224;
			case 57:
				return 2048;
			default:
		}
		int action = 0;
		// A code the canvas rejects falls back to action 0 and so to 33554432.
		try {
			action = GameMain.canvas.getGameAction(code);
		} catch (Exception ignored) {
		}
		switch (action) {
			case 1:
				return 256;
			case 2:
				return 64;
			case 5:
				return 32;
			case 6:
				return 128;
			case 8:
				return 16777232;
			case 9:
				return 8;
			case 10:
				return 4;
			case 11:
				return 2;
			case 12:
				return 1;
			default:
				return 33554432;
		}
	}

	// Key helpers

	/**
	 * True when any key in `mask` is currently held.
	 */
	public static boolean isHeld(int mask) {
		if ((heldKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when `mask` was pressed last tick.
	 */
	public static boolean wasPressed(int mask) {
		// Reads the mask frozen by latchPressed, so a press is seen only after the next latch. Any
		// matching bit counts.
		if ((prevKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	private static void addPressed(int mask) {
		pressedKeys |= mask;
	}

	/**
	 * Clear all held and pressed keys
	 */
	public static void clearKeys() {
		// Clearing prevKeys too makes wasPressed false until the next latch.
		heldKeys = 0;
		pressedKeys = 0;
		prevKeys = 0;
	}

	/**
	 * Map a soft command to a confirm or cancel press by its priority.
	 */
	public static void onCommand(Command cmd) {
		// Only priority distinguishes confirm from cancel. Confirm 20971520 = 16777216 | 4194304;
		// cancel 10485760 = 8388608 | 2097152.
		if (cmd != null) {
			int priority;
			if ((priority = cmd.getPriority()) == confirmPriority) {
				addPressed(20971520);
				return;
			}
			if (priority == cancelPriority) {
				addPressed(10485760);
			}
		}
	}

	// Soft-key modes

	/**
	 * Apply mode bits with the flag cleared.
	 */
	public static void setModesNoFlag(int modes) {
		applyModes(modes, false);
	}

	/**
	 * True when the left mode is 16.
	 */
	public static boolean isModeA() {
		if (modeA == 16) {
			return true;
		}
		return false;
	}

	/**
	 * True when the right mode is 8.
	 */
	public static boolean isModeB() {
		if (modeB == 8) {
			return true;
		}
		return false;
	}

	/**
	 * Re-apply the last stored mode bits and flag.
	 */
	public static void reapplyModes() {
		applyModes(lastModeA | lastModeB, lastFlag);
	}

	/**
	 * Decode mode bits and update the soft-key labels and icons.
	 */
	public static void applyModes(int modes, boolean flag) {
		if (keepHistory) {
			lastFlag = flag;
		}
		// 85 = 1|4|16|64 selects the left mode and 170 = 2|8|32|128 the right. More than one bit
		// in a group matches no case and clears that label.
		modeA = modes & 85;
		modeB = modes & 170;
		switch (modes & 85) {
			case 1:
				if (keepHistory) {
					lastModeA = 1;
				}
				leftLabel = okLabel;
				leftIconIndex = 1;
				break;
			case 4:
				if (keepHistory) {
					lastModeA = 4;
				}
				leftLabel = keyLabelsA;
				leftIconIndex = 1;
				break;
			case 16:
				if (keepHistory) {
					lastModeA = 16;
				}
				leftLabel = keyLabelsF;
				leftIconIndex = 5;
				break;
			case 64:
				if (keepHistory) {
					lastModeA = 64;
				}
				leftLabel = keyLabelsF;
				leftIconIndex = 0;
				break;
			default:
				if (keepHistory) {
					lastModeA = 0;
				}
				leftLabel = emptyLabels;
				leftIconIndex = -1;
		}
		switch (modes & 170) {
			case 2:
				if (keepHistory) {
					lastModeB = 2;
				}
				rightLabel = keyLabelsB;
				rightIconIndex = 2;
				break;
			case 8:
				if (keepHistory) {
					lastModeB = 8;
				}
				rightLabel = keyLabelsC;
				rightIconIndex = 3;
				break;
			case 32:
				if (keepHistory) {
					lastModeB = 32;
				}
				rightLabel = keyLabelsD;
				rightIconIndex = 4;
				break;
			case 128:
				if (keepHistory) {
					lastModeB = 128;
				}
				rightLabel = keyLabelsG;
				rightIconIndex = 4;
				break;
			default:
				if (keepHistory) {
					lastModeB = 0;
				}
				rightLabel = emptyLabels;
				rightIconIndex = -1;
		}
		// Each mode change restarts the label timer at 10.
		labelTimer = 10;
	}

	/**
	 * Draw left/right icons in the HUD
	 */
	public static void paintLabels(Graphics g) {
		if (GameFlow.state == 32) {
			return;
		}
		if (labelTimer > 0) {
			ClipStack.resetClip(g);
			int idx;
			// When swapped, the left slot draws the right icon index; -1 draws nothing.
			if ((idx = swapped ? rightIconIndex : leftIconIndex) != -1) {
				if (idx == 0) {
					// Icon 0 blinks. After the increment, counts 1–4 draw icon 0 and 5–10 draw
					// icon 6, then 10 wraps to 0. The counter is shared, so two blinking slots
					// advance it twice per paint.
					idx = ++blinkCounter >= 5 ? 6 : idx;
					blinkCounter %= 10;
				}
				int x = iconRects[idx][0];
				int y = iconRects[idx][1];
				int w = iconRects[idx][2];
				int h = iconRects[idx][3];
				// Anchor 20 is TOP|LEFT. With screenHeight 320 and labelTimer 10, drawY = 308.
				int drawY = GameMain.screenHeight - labelTimer - 2;
				// In states 100–299 except 141, icons sit at the bottom edge of layoutRects
				// instead of the screen.
				if (GameFlow.state >= 100 && GameFlow.state < 300 && GameFlow.state != 141) {
					drawY = HudPanel.layoutRects[1] + HudPanel.layoutRects[3] - labelTimer - 2;
				}
				if (spriteSheet != null) {
					spriteSheet.drawSubRegion(g, x, y, w, h, 2 + leftIconX, drawY, 20);
				}
			}
			if ((idx = swapped ? leftIconIndex : rightIconIndex) != -1) {
				int x;
				if ((x = idx) == 0) {
					x = ++blinkCounter >= 5 ? 6 : x;
					blinkCounter %= 10;
				}
				int sx = iconRects[x][0];
				int sy = iconRects[x][1];
				int sw = iconRects[x][2];
				int sh = iconRects[x][3];
				// The right icon's right edge sits 2 pixels left of halfWidth, shifted by
				// rightIconX.
				int drawX = GameMain.halfWidth - sw - 2;
				int drawY2 = GameMain.screenHeight - labelTimer - 2;
				if (GameFlow.state >= 100 && GameFlow.state < 300 && GameFlow.state != 141) {
					drawY2 = HudPanel.layoutRects[1] + HudPanel.layoutRects[3] - labelTimer - 2;
				}
				if (spriteSheet != null) {
					spriteSheet.drawSubRegion(g, sx, sy, sw, sh, drawX + rightIconX, drawY2, 20);
				}
			}
		}
	}

	// Lifecycle

	/**
	 * Initialize key layout, labels, and soft commands.
	 */
	public static void init(boolean swapper) {
		swapped = swapper;
		// Swapping the priorities swaps which command onCommand treats as confirm.
		if (swapper) {
			confirmPriority = 2;
			cancelPriority = 1;
		} else {
			confirmPriority = 1;
			cancelPriority = 2;
		}
		spriteSheet = new Sprite2(Strings.loadBytes(33554889));
		okLabel = "OK".toCharArray();
		confirmCommand = new Command("+", 1, confirmPriority);
		cancelCommand = new Command("-", 1, cancelPriority);
		GameEngine.initSoftKeys(swapper);
	}

	/**
	 * Copy current key state into previous for edge detection.
	 */
	public static void latchPressed() {
		prevKeys = pressedKeys;
		pressedKeys = 0;
	}

	/**
	 * Clear the per-slot timers.
	 */
	public static void clearTimers() {
		for (int i = 0; i < pressTimers.length; i++) {
			pressTimers[i] = 0;
		}
	}

	/**
	 * Held-key bitmask updated by key callbacks.
	 */
	private static int heldKeys;

	/**
	 * Pressed-key bitmask latched once per tick.
	 */
	private static int pressedKeys;

	/**
	 * Previous frame's pressed bitmask.
	 */
	public static int prevKeys;

	/**
	 * Device keycodes for left/right/cancel.
	 */
	public static int leftCode;
	public static int rightCode;
	public static int cancelCode;

	/**
	 * Horizontal offsets of the left/right icons.
	 */
	public static int leftIconX;
	public static int rightIconX;

	/**
	 * Swap the left and right soft keys when true.
	 */
	public static boolean swapped;

	/**
	 * Commands for confirm/cancel.
	 */
	private static Command confirmCommand;
	private static Command cancelCommand;

	/**
	 * Currently displayed left/right labels.
	 */
	private static char[] leftLabel;
	private static char[] rightLabel;

	/**
	 * Label sets for the soft keys.
	 */
	public static char[] keyLabelsA;
	public static char[] keyLabelsB;
	public static char[] keyLabelsC;
	public static char[] keyLabelsD;
	public static char[] okLabel;
	public static char[] keyLabelsF;
	public static char[] keyLabelsG;

	/**
	 * Icon sprite sheet for HUD labels.
	 */
	private static Sprite2 spriteSheet;

	/**
	 * Active icon indices for left/right slots.
	 */
	private static int leftIconIndex;
	private static int rightIconIndex;

	/**
	 * Per-slot timers.
	 */
	private static int[] pressTimers = new int[2];

	/**
	 * Soft-key priority ordering for OK/Back.
	 */
	private static int confirmPriority;
	private static int cancelPriority;

	/**
	 * Enables remapping through keyMap.
	 */
	private static boolean keyMapEnabled = true;

	/**
	 * Physical key remapping list as pairs of (from, to).
	 */
	public static int[] keyMap = null;

	/**
	 * Source rectangles (x, y, w, h) of the soft-key icons.
	 */
	private static int[][] iconRects = {
			{17, 0, 10, 9}, {27, 0, 12, 9}, {49, 0, 9, 10},
			{0, 0, 10, 9}, {58, 0, 9, 9}, {10, 0, 7, 9}, {39, 0, 10, 9}
	};
}
