/*
 * Joins values through their toString and drops nulls, so join("a", null, 3) gives "a3" and a call
 * with no arguments gives "".
 */
package so.laji.android.dev.utils;

public class StringUtils {

	/**
	 * 按顺序拼接各部分，跳过 null
	 */
	public static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
