/**
 * Declares one shared int array constant, emptyInts, which holds null.
 */
public interface Defaults {
  public static final int[] emptyInts = null;
}
