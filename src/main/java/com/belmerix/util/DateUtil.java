/*
 * Formats dates for display in one fixed pattern.
 */
package com.belmerix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	// 日期转换为字符串，如 2026-12-15 09:30:00
	public static String DateToStr(Date date) {
		// Builds a new formatter on each call, so calls on different threads share no formatter.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
