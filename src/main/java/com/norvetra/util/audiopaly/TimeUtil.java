/*
 * Formats a second count as zero-padded "mm:ss", treating negatives as zero; minutes are not
 * capped, so 3600 gives "60:00".
 */
package com.norvetra.util.audiopaly;

import java.util.Locale;

public class TimeUtil {

	/**
	 * 秒数转为 "mm:ss"，如 125 -> "02:05"
	 */
	public static String intToStr(int second) {
		if (second < 0) {
			second = 0;
		}
		return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
	}
}
