public final class BitMath {
	/**
	 * Return 2^n by shifting.
	 */
	public static int powerOfTwo(int n) {
		// n <= 0 returns 1; n = 31 gives Integer.MIN_VALUE and n >= 32 gives 0. Example: n = 3
		// returns 8.
		int num = 1;
		for (int i = 0; i < n; i++) {
			num = num << 1;
		}
		return num;
	}
}
