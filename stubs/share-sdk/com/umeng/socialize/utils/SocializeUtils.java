/*
 * Stand-in for the social share SDK, which is not served here. Only the members the app calls.
 */
package com.umeng.socialize.utils;

import android.app.ProgressDialog;

/**
 * Dialog helpers.
 */
public class SocializeUtils {

	public static void safeShowDialog(ProgressDialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void safeCloseDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
