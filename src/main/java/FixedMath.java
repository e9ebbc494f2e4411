/**
 * Fixed-point math helpers (6 fractional bits) and trigonometric lookup tables.
 */
public final class FixedMath {

	/**
	 * Quarter-wave sine table of 65 entries, built by a recurrence and
	 * then rounded down by 24 bits.
	 */
	private static final int[] sineTable;

	/**
	 * Reverse lookup from scaled table values to angle index.
	 */
	private static final byte[] shiftTable;

	private FixedMath() {
	}

	/**
	 * Convert integer to fixed-point format (6 fractional bits).
	 *
	 * @param value integer value to convert
	 * @return value in fixed-point format (value * 64)
	 */
	public static int toFixed(int value) {
		// Six fractional bits, so 3 becomes 192.
		return (value << 6);
	}

    /**
     * Divide fixed-point value by fixed-point divisor.
     * <p>
     * Computes (dividend * 4096) / divisor, then shifts right by 6 bits
     * to return result in the same fixed-point format as inputs.
     *
     * @param dividend fixed-point numerator
     * @param divisor fixed-point denominator
     * @return result in standard fixed-point format (Q6)
     */
    public static int divideFixed(int dividend, int divisor) {
        // A zero divisor throws ArithmeticException.
        return (int)(((long)dividend << 12) / divisor >> 6);
    }

    /**
     * Returns the ratio of the sine and cosine table entries for the given
     * angle (0-255 range represents 0-360 degrees), i.e. its tangent in
     * fixed-point format.
     * <p>
     * Uses symmetry to extract values from the quadrant table.
     *
     * @param angle angle index (0-255)
     * @return tangent value in fixed-point format
     */
    private static int sinFixed(int angle) {
        int sin_value;
        if ((angle &= 255) < 128) {
            if (angle < 64) {
                sin_value = sineTable[angle];
            } else {
                sin_value = sineTable[128 - angle];
            }
        } else if (angle < 192) {
            sin_value = -sineTable[angle - 128];
        } else {
            sin_value = -sineTable[256 - angle];
        }
        int cos_biased = angle;
        int cos_value;

        if (cos_biased < 128) {
            if (cos_biased < 64) {
                cos_value = sineTable[64 - cos_biased];
            } else {
                cos_value = -sineTable[-64 + cos_biased];
            }
        } else if (cos_biased < 192) {
            cos_value = -sineTable[192 - cos_biased];
        } else {
            cos_value = sineTable[-192 + cos_biased];
        }
        return divideFixed(sin_value, cos_value);
    }

    /**
     * Get absolute value of input.
     * Returns -value if negative, value otherwise.
     *
     * @param value input integer
     * @return absolute value
     */
    public static int absolute(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
	}

	/**
	 * Round fixed-point value to nearest integer.
	 * <p>
	 * Adds 0.5 (in fixed-point) then shifts to convert Q6 → integer.
	 *
	 * @param fixedValue fixed-point value (Q6 format)
	 * @return rounded integer value
	 */
	public static int roundFixed(int fixedValue) {
		// Halves round up: 96 (1.5) gives 2, -32 gives 0.
		return (fixedValue + 0x20) >> 6;
	}

	/**
	 * Round fixed-point value up to nearest integer (ceiling).
	 * <p>
	 * Adds just under one unit before shifting.
	 *
	 * @param fixedValue fixed-point value (Q6 format)
	 * @return ceiling integer value
	 */
	public static int ceilFixed(int fixedValue) {
		return (fixedValue + 0x3F) >> 6;
	}

	static {
		sineTable = new int[65];
		sineTable[0] = 0;
		// Builds a sine by recurrence, doubling the angle-cosine factor in Q30 form, then rounds
		// away 24 bits.
		sineTable[1] = 26350943;
		for (int i = 2; i < 65; i++) {
			long factor = 2146836866L;
			sineTable[i] = (int) ((long) sineTable[i - 1] * factor >> 30) - sineTable[i - 2];
		}

		for (int i = 0; i < 65; i++) {
			sineTable[i] = (sineTable[i] + 0x800000) >> 24;
		}

		int shift = 0;
		int d1 = sinFixed(0);
		int d2 = sinFixed(1);
		for (;;) {
			// Finds the right shift that makes the slope between the first two entries under one
			// unit.
			if (shift >= 32 || (d2 >>= 1) <= (d1 >>= 1)) {
				break;
			}
			shift++;
		}

		int[] shifts = new int[64];
		for (int i = 0; i < 64; i++) {
			shifts[i] = sinFixed(i) >> shift;
		}

		// Maps a scaled tangent back to the lowest angle index whose value reaches it.
		shiftTable = new byte[shifts[63]];
		for (byte i = 0; i < 63; i++) {
			int a = shifts[i];
			int b = shifts[i + 1];
			while (a < b) {
				shiftTable[a++] = i;
			}
		}

	}

}
