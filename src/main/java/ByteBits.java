/**
 * Bit-level manipulation and binary I/O helpers.
 */
public final class ByteBits {

	/** Tests whether the {@code bitIndex}-th bit is set in {@code data}, counting from offset 4. */
	public static boolean isBitSet(byte[] data, int bitIndex) {
		// Bit 0 is the low bit of data[4]; bit 9 is bit 1 of data[5].
		if ((data[4 + bitIndex / 8] & (1 << bitIndex % 8)) != 0)
			return true;
		return false;
	}

	/**
	 * Reads a big-endian unsigned 16-bit value from offset 2–3 of the byte array.
	 *
	 * @param data source byte array
	 * @return the 16-bit value as an int in the range 0x0000..0xFFFF
	 */
	public static int readShort(byte[] data) {
		// The mask undoes the sign extension from the short cast, so 0xFF 0xFF yields 65535.
		return 0xffff & (short) ((data[2] << 8 & 0xff00) | (data[3] & 0xff));
	}

}
