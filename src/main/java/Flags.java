/** Boolean flag table indexed by flag number: the 18 tutorial flags saved with a game. */
public final class Flags {
    static boolean[] flags = new boolean[18];

    public static boolean isFlagSet(int index) {
        // Any index outside the 18 flags throws.
        return flags[index];
    }

    public static void setFlag(int index) {
        flags[index] = true;
    }
}
