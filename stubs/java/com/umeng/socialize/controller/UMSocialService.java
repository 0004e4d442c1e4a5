package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the UMeng Social SDK: holds the share text and image URL and hands the share to
 * Android (an ACTION_SEND chooser) instead of the UMeng share panel.
 */
public class UMSocialService {
	private String shareContent = "";
	private String shareImage;

	public void setShareContent(String text) {
		this.shareContent = text;
	}

	public void setShareImage(String imageUrl) {
		this.shareImage = imageUrl;
	}

	/**
	 * forceLogin has no meaning here: no platform account is involved.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = shareContent;
		if (!TextUtils.isEmpty(shareImage)) {
			// Unlike UMeng, the image goes as URL text.
			text = text + "\n" + shareImage;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
