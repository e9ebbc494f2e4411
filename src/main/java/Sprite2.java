import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {
	public Image image;
	/**
	 * Bits 0–11 hold width, 12–23 height and 24–31 flags. A width or height above 4095 spills into
	 * the next field.
	 */
	int packedSize;

	protected Sprite2() {
	}

	public final int getWidth() {
		return packedSize & 4095;
	}

	public final int getHeight() {
		return (packedSize & 16773120) >>> 12;
	}

	private void setSize(int width, int height) {
		// Example: 100 x 20 packs to 100 | 81920 = 82020; setFlag(0) then adds 16777216.
		packedSize = width | height << 12;
	}

	private void setFlag(int flagBitIndex) {
		// flagBitIndex must be 0–7 to stay in the flag byte. Flags only accumulate.
		packedSize |= 1 << (flagBitIndex + 24);
	}

	public final boolean hasFlags() {
		if ((packedSize & ~((1 << 24) - 1)) != 0) {
			return true;
		}
		return false;
	}

	protected Sprite2(Image sourceImage) {
		image = sourceImage;
		setSize(sourceImage.getWidth(), sourceImage.getHeight());
		setFlag(0);
	}

	protected Sprite2(byte[] data) {
		ensureLoaded(data, 0);
	}

	/**
	 * Copy the top-left width x height pixels of the source into a new image.
	 */
	protected Sprite2(Sprite2 source, int width, int height) {
		setSize(width, height);
		setFlag(0);
		int[] pixels = new int[width * height];
		// Scan length is the new width, so rows pack tightly into pixels.
		source.image.getRGB(pixels, 0, getWidth(), 0, 0, width, height);
		image = Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * Ensure the backing image is loaded and tag a source flag.
	 */
	public final void ensureLoaded(byte[] data, int flags) {
		// The image is decoded only once; later calls ignore data and only add the flag.
		if (image == null) {
			image = Image.createImage(data, 0, data.length);
			setSize(image.getWidth(), image.getHeight());
		}
		setFlag(flags);
	}

	/**
	 * Draw full image at x/y with default anchor.
	 */
	public final void drawAt(Graphics g, int x, int y) {
		drawWithTransform(g, x, y, 20, 0);
	}

	/**
	 * Draw full image at x/y with alternate anchor.
	 */
	public final void drawAtAlt(Graphics g, int x, int y) {
		// Anchor 17 is TOP|HCENTER.
		drawWithTransform(g, x, y, 17, 0);
	}

	/**
	 * Draw full image with optional transform and anchor.
	 */
	public final void drawWithTransform(Graphics g, int x, int y, int anchor, int transform) {
		if (transform != 0) {
			g.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
			return;
		}
		g.drawImage(image, x, y, anchor);
	}

	/**
	 * Draw a sub-rectangle with a specific anchor.
	 */
	public final void drawSubRegion(Graphics g, int sx, int sy, int width, int height, int x, int y, int anchor) {
		g.drawRegion(image, sx, sy, width, height, 0, x, y, anchor);
	}
}
