/*
 * Holds one home banner: the image to show and the address it opens.
 */
package com.app.campus.model;

/**
 * 首页 banner
 */
public class BannerItem extends BaseModel {
	private String thumb;
	private String url;

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}
}
