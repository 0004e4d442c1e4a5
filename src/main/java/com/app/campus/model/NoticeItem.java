/*
 * Serializable model of one notice entry, adding text, pusher, target and user details to the
 * shared response flags. String fields default to empty and type to -1, so a field that was never
 * filled reads as blank rather than null.
 */
package com.app.campus.model;

import com.app.campus.util.C;

import java.io.Serializable;

/**
 * 消息的item
 * 
 *
 */
public class NoticeItem extends BaseModel implements Serializable {
	private String title = "";
	/**
	 * Target and userinfo have no default, so they stay null unless set.
	 */
	private NoticeTarget target;
	private String thumb = "";
	private String realName = "";
	private String createdAt = "";
	private String content = "";
	private String pusherThumb = "";
	private String pusherName = "";
	private UserInfo userinfo;
    /**
     * Identifier strings default to empty, so they can be tested for blank without a null check.
     */
    private String informId = "";
	private String templateId = "";
	private String summary = "";
	/**
	 * Starts at -1 when no type has been set.
	 */
	private Integer type = -1;
	/**
	 * Starts from C.STATUS_NOT_READ; setHasReaded replaces it with whatever Integer is passed,
	 * null included.
	 */
	private Integer hasReaded = C.STATUS_NOT_READ; //0是未读，1是已读

	public Integer getHasReaded() {
		return hasReaded;
	}

	public void setHasReaded(Integer hasReaded) {
		this.hasReaded = hasReaded;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * createdAt is held as plain text; no date parsing happens here.
	 */
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public NoticeTarget getTarget() {
		return target;
	}

	public void setTarget(NoticeTarget target) {
		this.target = target;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPusherThumb() {
		return pusherThumb;
	}

	public void setPusherThumb(String pusherThumb) {
		this.pusherThumb = pusherThumb;
	}

	public String getPusherName() {
		return pusherName;
	}

	public void setPusherName(String pusherName) {
		this.pusherName = pusherName;
	}

	/**
	 * Returns null when no user info was set.
	 */
	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

    public String getInformId() {
        return informId;
    }

    public void setInformId(String informId) {
        this.informId = informId;
    }

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
