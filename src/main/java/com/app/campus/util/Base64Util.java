/*
 * Decodes a non-null Base64 string with default flags and reads the bytes as GBK text, returning
 * an empty string if that charset is unavailable.
 */
package com.app.campus.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

	public static final String ENCODING = "GBK";

	public static String stringDecode(String str) {
		String decry = "";

		byte[] decodeB = Base64.decode(str.getBytes(), Base64.DEFAULT);
		try {
			decry = new String(decodeB, ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decry;
	}
}
