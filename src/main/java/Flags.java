/** Boolean flag table indexed by flag number. */
public final class Flags {
    static boolean[] flags;

    public static boolean isFlagSet(int index) {
        // Flags must be set up elsewhere first; any index outside it throws.
        return flags[index];
    }

    public static void setFlag(int index) {
        flags[index] = true;
    }
}
