package com.app.campus.model;

/**
 * 推送消息 (the payload of a push).
 */
public class PushMsg {
	/**
	 * organization / text / template / comment / activity / url
	 */
	private String type;
	/**
	 * for comment: type;id;commentId, for url: the URL
	 */
	private String contentId;
	/**
	 * Unlike most models here, PushMsg does not extend BaseModel, and all of its fields are
	 * read-only.
	 */
	private String title;
	private String summary;

	public String getType() {
		return type;
	}

	public String getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
}
