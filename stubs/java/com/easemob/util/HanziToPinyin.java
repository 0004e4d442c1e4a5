package com.easemob.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the Easemob chat SDK: gives the pinyin initial of each Chinese character (found by
 * comparing, in Chinese collation order, with the first character of each initial), other
 * characters are kept as they are.
 */
public class HanziToPinyin {
	// 每个声母在拼音排序中的第一个汉字
	private static final String FIRST_CHARS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	private static HanziToPinyin instance = new HanziToPinyin();

	private Collator collator = Collator.getInstance(Locale.CHINA);

	public static class Token {
		/** 每个字的拼音首字母，非汉字保持原样 */
		public String target;
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/**
	 * One token for the whole input.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		Token token = new Token();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c >= '\u4e00' && c <= '\u9fa5') {
				// The SDK gives the character's whole pinyin here; this stub gives only its
				// initial.
				sb.append(getInitial(c));
			} else {
				sb.append(c);
			}
		}
		token.target = sb.toString();
		tokens.add(token);
		return tokens;
	}

	private String getInitial(char c) {
		String s = String.valueOf(c);
		for (int i = FIRST_CHARS.length() - 1; i >= 0; i--) {
			if (collator.compare(s, String.valueOf(FIRST_CHARS.charAt(i))) >= 0) {
				return String.valueOf(INITIALS.charAt(i));
			}
		}
		return s;
	}
}
