/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 digest bytes as 32 lowercase hex
 * digits.
 */
package com.app.campus.util;

import java.security.MessageDigest;

/**
 * MD5
 */
public class MD5Util {

	/**
	 * 32 位小写十六进制 MD5 of the UTF-8 bytes
	 */
	public static String encodeToMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes each byte 0 to 255, so %02x always writes two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
