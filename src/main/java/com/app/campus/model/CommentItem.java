/*
 * Holds one comment with its author's id, name, school and picture, its text and time, the like
 * count and whether this user liked it. parent is another CommentItem, so a reply carries the
 * comment it answers nested inside it.
 */
package com.app.campus.model;

/**
 * 评论; parent is the comment this one replies to.
 */
public class CommentItem extends BaseModel {
	private Integer id;
	private Integer commentId;
	private Integer userId;
	private String realName;
	private String schoolName;
	private String thumb;
	private String text;
	private String time;
	/**
	 * Unlike the counters in ActivityItem, this one starts null, so callers must check it before
	 * unboxing.
	 */
	private Integer likeNum;
	/**
	 * JSON key isLiked (true/false); accessors follow BaseModel.isHolder.
	 */
	private boolean isLiked;
	private CommentItem parent;

	public Integer getId() {
		return id;
	}

	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public Integer getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(Integer likeNum) {
		this.likeNum = likeNum;
	}

	public CommentItem getParent() {
		return parent;
	}

	/**
	 * Returns the primitive flag, so a comment whose flag was never set reads as false.
	 */
	public boolean isLiked() {
		return isLiked;
	}

	public void setIsLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}
}
