package com.zendanor.android.commons;

/**
 * Null-safe string checks.
 */
public class StringUtil {

	/**
	 * True when the text is not null and holds at least one character other than whitespace.
	 */
	public static boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}

	/**
	 * True when both are null or both hold the same characters.
	 */
	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
}
