/*
 * Stores and reads string values in the private "share_data" preferences file. get returns "" for
 * a key that is not there, and put writes synchronously with commit before it returns.
 */
package com.eldaria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地保存的键值 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved text, "" when there is none. */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}
}
