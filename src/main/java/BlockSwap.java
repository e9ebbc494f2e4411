/**
 * Exchanges and merges byte regions starting at offset 41 of a block.
 */
public final class BlockSwap {

	/**
	 * Swaps the region of {@code dst} starting at offset 41 with the
	 * contents of {@code src}, in place. {@code src.length} bytes are
	 * exchanged.
	 *
	 * @param dst destination buffer (at least 41 + src.length bytes)
	 * @param src source buffer
	 */
	public static void swapBlocks(byte[] dst, byte[] src) {
		// Needs dst.length of at least 41 + src.length.
		for (int i = 0; i < src.length; i++) {
			byte tmp = dst[0x29 + i];
			dst[0x29 + i] = src[i];
			src[i] = tmp;
		}
	}

	/**
	 * Returns a copy of {@code block} with {@code provide} written at offset 41.
	 *
	 * @param block   source buffer
	 * @param provide content to insert
	 * @return the new copied content
	 */
	public static byte[] mergeBlock(byte[] block, byte[] provide) {
		byte[] temp = new byte[block.length];
		System.arraycopy(block, 0, temp, 0, block.length);
		// Throws if provide does not fit after offset 41.
		System.arraycopy(provide, 0, temp, 41, provide.length);
		return temp;
	}
}
