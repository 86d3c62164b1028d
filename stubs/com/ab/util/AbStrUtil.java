// Stand-in for the AndBase library (com.ab.*): string helpers.
package com.ab.util;

public class AbStrUtil {

	/** True for null, "" or only blanks. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
