package com.app.campus.model;

/**
 * 图片: thumb is the upload reply, url an album photo of an org.
 */
public class Thumb extends BaseModel {
	private String thumb;
	/**
	 * Either field may be null, depending on which reply filled this object.
	 */
	private String url;

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}
}
