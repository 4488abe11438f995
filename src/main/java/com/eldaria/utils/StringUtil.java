package com.eldaria.utils;

import java.util.regex.Pattern;

public class StringUtil {
	/** One-shot tab request read by MainTabActivity.onResume: 1 to 3 picks that tab. */
	public static int fragment = 0;

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 大陆11位手机号 */
	public static boolean isMobile(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}
}
