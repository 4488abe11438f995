/*
 * Shows at most one non-cancellable loading dialog at a time, held in a static field. start
 * dismisses any earlier dialog before it shows the new one.
 */
package com.eldaria.utils.views;

import android.app.Dialog;
import android.content.Context;

import com.eldaria.carwasher.R;

/** 加载中 */
public class LoadDialog {
	private static Dialog dialog;

	public static void start(Context context) {
		stop();
		dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_view1);
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Harmless when none shows. */
	public static void stop() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
