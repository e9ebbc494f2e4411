import javax.microedition.lcdui.Graphics;

/**
 * Graphics clip stack and common drawing helpers.
 * <p>
 * J2ME's {@code Graphics} class does not have a push/pop clip API,
 * so this stack provides one for nested drawing operations.
 */
public final class ClipStack {

	/** Clip state storage (4 values per level: x, y, width, height) */
	private static int[] clipStack = new int[40];

	/** Current clip stack depth */
	private static int clipDepth = 0;

	/**
	 * Fills the entire screen with the given color.
	 *
	 * @param g     the Graphics context
	 * @param color the RGB color to fill
	 */
	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
	}

	/**
	 * Every push must be matched by one popClip, or later pops restore the wrong region.
	 */
	public static void pushClip(Graphics graphics) {
		clipStack[clipDepth] = graphics.getClipX();
		clipStack[clipDepth + 1] = graphics.getClipY();
		clipStack[clipDepth + 2] = graphics.getClipWidth();
		clipStack[clipDepth + 3] = graphics.getClipHeight();
		clipDepth += 4;
	}

	/**
	 * Popping an empty stack leaves a negative depth and throws on the array access.
	 */
	public static void popClip(Graphics graphics) {
		clipDepth -= 4;
		graphics.setClip(clipStack[clipDepth], clipStack[clipDepth + 1], clipStack[clipDepth + 2],
				clipStack[clipDepth + 3]);
	}

	/** Resets the clip region to the full screen. */
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
	}
}
