/*
 * Integer trigonometry on a 256-step circle, with values in fixed point carrying 6 fractional
 * bits. The static block builds the quarter sine table first, because sin, cos and tan read it,
 * then uses tan to derive fractionBits, an angle lookup by scaled tangent, and step.
 */
import java.util.Random;

public final class Trig {
  private static final int[] sineTable = new int[65];
  private static final int fractionBits;
  private static final byte[] angleLookup;
  private static final int tableSize;
  private static final int step;
  private static Random random;

  static {
    // Quarter-wave sine table built by recurrence, then scaled down to 6 fractional bits.
    sineTable[0] = 0;
    sineTable[1] = 26350943;
    for (int j = 2; j < 65; j++) {
      int k = (int)((long)sineTable[j - 1] * 2146836866L >> 30) - sineTable[j - 2];
      sineTable[j] = k;
    }
    for (int j1 = 0; j1 < 65; j1++) {
      int k1 = sineTable[j1];
      // Adding half of 1 << 24 before the shift rounds to nearest instead of truncating.
      int i2 = k1 + 8388608;
      sineTable[j1] = i2 >> 24;
    }
    int i = 0;
    int last = tan(0);
    int current = tan(1);
    // Counts how many halvings keep tan(1) above tan(0), capped at 32; the tangent values below
    // are shifted by that count.
    while(i < 32 && (current >>= 1) > (last >>= 1)) {
      i++;
    }
    fractionBits = i;
    int[] a = new int[64];
    for (int l = 0; l < 64; l++) {
      a[l] = tan(l) >> i;
    }
    tableSize = a[63];
    angleLookup = new byte[tableSize];
    for (byte b0 = 0; b0 < 63; b0++) {
      int j2 = a[b0];
      int k2 = a[b0 + 1];
      for (int l2 = j2; l2 < k2; l2++) {
        angleLookup[l2] = b0;
      }
    }
    int l3 = 10;
    for (int i3 = 1; i3 < 2; i3++) {
      l3 *= l3;
    }
    // l3 becomes 100 after the single pass, so step is 64 / 200, which integer division makes 0.
    step = 64 / (2 * l3);
    random = null;
  }

  private Trig() { }

  public static int toFixed(int value) {
    return value << 6;
  }

  /**
   * The quotient keeps 6 fractional bits; b of 0 makes the long division throw
   * ArithmeticException, as tan does where cosine is 0.
   */
  public static int fixedDivide(int a, int b) {
    long n = (long)a << 12;
    long q = n / b;
    return (int)(q >> 6);
  }

  public static int sin(int angle) {
    int i = angle & 0xFF;
    if (i < 128) {
      return (i < 64) ? sineTable[i] : sineTable[128 - i];
    }
    return (i < 192) ? -sineTable[i - 128] : -sineTable[256 - i];
  }

  public static int cos(int angle) {
    int i = angle & 0xFF;
    if (i < 128) {
      return (i < 64) ? sineTable[64 - i] : -sineTable[i - 64];
    }
    return (i < 192) ? -sineTable[192 - i] : sineTable[i - 192];
  }

  public static int tan(int angle) {
    return fixedDivide(sin(angle), cos(angle));
  }

  public static int abs(int value) {
    return (value < 0) ? -value : value;
  }

  public static int roundFixed(int value) {
    // + binds tighter than >>, so this adds half a unit and rounds to nearest; ceilFixed adds 63
    // to round up.
    return value + 32 >> 6;
  }

  public static int ceilFixed(int value) {
    return value + 63 >> 6;
  }
}
