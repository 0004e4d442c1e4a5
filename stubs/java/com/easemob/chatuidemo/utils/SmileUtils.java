package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Easemob chat demo: the smiley table. Field ee_N is the text token of smiley N,
 * shown with drawable ee_N; getSmiledText turns the tokens in a text into images.
 */
public class SmileUtils {
	/**
	 * These tokens belong to this stub and differ from the demo's own, so text written with one
	 * set shows as plain text under the other.
	 */
	public static final String ee_1 = "[微笑]";
	public static final String ee_2 = "[大笑]";
	public static final String ee_3 = "[眨眼]";
	public static final String ee_4 = "[惊讶]";
	public static final String ee_5 = "[调皮]";
	public static final String ee_6 = "[得意]";
	public static final String ee_7 = "[生气]";
	public static final String ee_8 = "[困惑]";
	public static final String ee_9 = "[害羞]";
	public static final String ee_10 = "[难过]";
	public static final String ee_11 = "[大哭]";
	public static final String ee_12 = "[无语]";
	public static final String ee_13 = "[天使]";
	public static final String ee_14 = "[发呆]";
	public static final String ee_15 = "[酷]";
	public static final String ee_16 = "[抓狂]";
	public static final String ee_17 = "[坏笑]";
	public static final String ee_18 = "[睡觉]";
	public static final String ee_19 = "[思考]";
	public static final String ee_20 = "[嘘]";
	public static final String ee_21 = "[亲亲]";
	public static final String ee_22 = "[憨笑]";
	public static final String ee_23 = "[墨镜]";
	public static final String ee_24 = "[月亮]";
	public static final String ee_25 = "[心碎]";
	public static final String ee_26 = "[星星]";
	public static final String ee_27 = "[太阳]";
	public static final String ee_28 = "[彩虹]";
	public static final String ee_29 = "[爱心]";
	public static final String ee_30 = "[握手]";
	public static final String ee_31 = "[鼓掌]";
	public static final String ee_32 = "[点赞]";
	public static final String ee_33 = "[礼物]";
	public static final String ee_34 = "[咖啡]";
	public static final String ee_35 = "[蛋糕]";

	private static final String[] TOKENS = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13, ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28, ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35 };

	/** 表情文字 -> 图片名 */
	private static final Map<String, String> DRAWABLES = new HashMap<String, String>();
	private static final Pattern PATTERN;

	static {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < TOKENS.length; i++) {
			DRAWABLES.put(TOKENS[i], "ee_" + (i + 1));
			if (i > 0) {
				regex.append('|');
			}
			regex.append(Pattern.quote(TOKENS[i]));
		}
		PATTERN = Pattern.compile(regex.toString());
	}

	/**
	 * The text with each smiley token covered by an ImageSpan of its drawable (tokens already
	 * covered by an image are left alone).
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = PATTERN.matcher(spannable);
		while (matcher.find()) {
			if (!hasImage(spannable, matcher.start(), matcher.end())) {
				int resId = context.getResources().getIdentifier(DRAWABLES.get(matcher.group()), "drawable",
						context.getPackageName());
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private static boolean hasImage(Spannable spannable, int start, int end) {
		for (ImageSpan span : spannable.getSpans(start, end, ImageSpan.class)) {
			if (spannable.getSpanStart(span) < end && spannable.getSpanEnd(span) > start) {
				return true;
			}
		}
		return false;
	}
}
