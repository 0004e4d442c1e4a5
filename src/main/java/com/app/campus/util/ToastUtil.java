package com.app.campus.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示; a null context (fragment already detached) shows nothing.
 */
public class ToastUtil {

	public static void toastShort(Context context, String msg) {
		// Checked before makeText, which needs a context to build the toast.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toastLong(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
