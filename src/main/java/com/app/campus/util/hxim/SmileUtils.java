package com.app.campus.util.hxim;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情: uses the same token table as the chat demo's SmileUtils.
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Delegates wholly, so smiley tokens follow the chat demo's table.
		return com.easemob.chatuidemo.utils.SmileUtils.getSmiledText(context, text);
	}
}
