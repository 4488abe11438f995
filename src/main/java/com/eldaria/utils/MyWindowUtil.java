/*
 * Looks up the system status bar height in pixels and returns 0 when the platform defines no such
 * dimension.
 */
package com.eldaria.utils;

import android.content.Context;

public class MyWindowUtil {
	/** 状态栏高度，标题栏用作顶部留白 */
	public static int getTop(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
