/*
 * Holds one campus post: the author's id, chat name, real name, picture, sex and school, the text
 * and picture, its topic, publish and comment times, distance, the like and comment counts,
 * whether this user liked it and who did. The like count changes through increaseLikedNum and
 * decreaseLikedNum, which keep it at zero or above, while liked and likes have their own setters.
 */
package com.app.campus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园贴 (writing)
 */
public class SocialItem extends BaseModel {
	private Integer id;
	private Integer userId;
	private String imUserName;
	private String realName;
	private String userThumb;
	private Integer sex;
	private String schoolName;
	private String text;
	private String thumb;
	private String topicId;
	private String topicText;
	private String publishTime;
	private String commentTime;
	private String distance;
	/**
	 * Counters start at 0 like MsgStat; commentNum is unboxed without a null check.
	 */
	private Integer likeNum = 0;
	private Integer commentNum = 0;
	/**
	 * 0 未赞, 1 已赞
	 */
	private Integer liked;
	/**
	 * 点赞的人 (not a count); used without a null check, so it starts empty.
	 */
	private List<UserInfo> likes = new ArrayList<UserInfo>();

	public Integer getId() {
		return id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getImUserName() {
		return imUserName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public Integer getSex() {
		return sex;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTopicText() {
		return topicText;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getDistance() {
		return distance;
	}

	public Integer getLikeNum() {
		return likeNum;
	}

	/**
	 * Passing null here makes the next increaseLikedNum or decreaseLikedNum throw on unboxing.
	 */
	public void setLikeNum(Integer likeNum) {
		this.likeNum = likeNum;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public Integer getLiked() {
		return liked;
	}

	public void setLiked(Integer liked) {
		this.liked = liked;
	}

	/**
	 * Returns the live list of users, not a copy, so changes through it change this post.
	 */
	public List<UserInfo> getLikes() {
		return likes;
	}

	public void setLikes(List<UserInfo> likes) {
		this.likes = likes;
	}

	/**
	 * Adds one; relies on likeNum being non-null, which holds from its starting 0 unless
	 * setLikeNum passed null.
	 */
	public void increaseLikedNum() {
		likeNum++;
	}

	/**
	 * Takes one off only while above 0: 2 goes to 1 and then 0, and a further call leaves 0.
	 */
	public void decreaseLikedNum() {
		if (likeNum > 0) {
			likeNum--;
		}
	}
}
