/**
 * String helpers: numbered %Ns placeholders filled by repeated literal search-and-replace, and a
 * boolean parse accepting true in any case or 1.
 */
public final
class BoolParser {
	public static String
	formatArgs(String s, String[] arr) {
		for (int i = 0; i < arr.length; ++i) {
			s = replaceAll(s, "%" + i + "s", arr[i]);
		}
		// Any bare %s left after the numbered pass becomes a plain s.
		return replaceAll(s, "%s", "s");
	}

	public static String
	replaceAll(String s, String s1, String s2) {
		if (s2 == null) {
			s2 = "";
		}
		int i;
		for (; (i = s.indexOf(s1)) != -1; s = s.substring(0, i) + s2 + s.substring(i + s1.length())) {
		}
		return s;
	}

	public static boolean
	parseBoolean(String s) {
		return s != null && ("true".equals(s.toLowerCase()) || "1".equals(s));
	}
}
