package com.app.campus.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享
 */
public class ShareUtil {

	/**
	 * 打开分享面板: the text is the content followed by the page link; the image only when there is one.
	 */
	public static void share(String content, UMSocialService controller, Activity activity, String targetUrl, String imageUrl) {
		// A single space separates the content from the link; a null content becomes the text
		// "null".
		controller.setShareContent(content + " " + targetUrl);
		// With no image URL, the share image is left unset.
		if (StringUtil.isNotBlank(imageUrl)) {
			controller.setShareImage(imageUrl);
		}
		controller.openShare(activity, false);
	}
}
