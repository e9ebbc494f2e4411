/*
 * Static helpers: a binary search over an ascending int array that returns the key's index or -1,
 * and a sleep that swallows any exception.
 */
import java.util.Random;

public final class CharSearch {

    public static Random random = new Random(System.currentTimeMillis());

    public static int binarySearch(int[] a, int key, int end) {
        int start = 0;
        // A negative end means the whole array; otherwise end is the inclusive last index
        // searched.
        end = end >= 0 ? end : a.length - 1;

        while (start <= end) {
            // Addition binds before the shift, so this is (start + end) / 2.
            int mid = start + end >> 1;
            int midVal = a[mid];
            if (key < midVal) {
                end = mid - 1;
            } else if (key > midVal) {
                start = mid + 1;
            } else {
                return mid; // key found
            }
        }
        return -1; // key not found
    }

    public static void sleep(long milis) {
        try {
            Thread.sleep(milis);
        } catch (Exception e) {
        }
    }
}
