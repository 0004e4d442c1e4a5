package com.app.campus.util;

import android.widget.EditText;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null, "" or only whitespace
	 */
	public static boolean isBlank(CharSequence s) {
		if (s == null) {
			return true;
		}
		// Any non-whitespace character ends the scan early; an empty sequence skips the loop and
		// counts as blank.
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence s) {
		return !isBlank(s);
	}

	/**
	 * 输入框的内容, trimmed and never null
	 */
	public static String getEditText(EditText et) {
		return et.getText().toString().trim();
	}

	public static boolean isObjNotNull(Object o) {
		return o != null;
	}

	/**
	 * 截取前 len 个字符; "" for null
	 */
	public static String subStr(String s, int len) {
		if (s == null) {
			return "";
		}
		// A len at or above the length returns s itself; a negative len makes substring throw.
		return s.length() > len ? s.substring(0, len) : s;
	}

	/**
	 * 中图的地址. The server's naming rule for the medium image is not known, so the URL is
	 * returned unchanged.
	 */
	public static String getBitMapUrlM(String url) {
		return url;
	}
}
