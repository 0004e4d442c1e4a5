/*
 * Holds one activity: its text, picture, place, time range, category, school, organiser, status
 * and counts, plus the users who joined and who liked it. Only some fields have setters; the rest
 * are read-only here. The like count changes through increaseLikedNum and decreaseLikedNum, which
 * keep it at zero or above.
 */
package com.app.campus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class ActivityItem extends BaseModel {
	private Integer id;
	private String title;
	private String thumb;
	private String content;
	/**
	 * 图文详情的地址
	 */
	private String contentHtml;
	private String timeRange;
	private String address;
	private Integer categoryId;
	private String categoryName;
	private String schoolText;
	private String organName;
	/**
	 * 1 参加 2 进行 3 结束 4 未开始 (ConfigData.activityStatusMap)
	 */
	private Integer status;
	/**
	 * 0/1: joined when isSameSchool is 1, otherwise liked.
	 */
	private Integer acted;
	/**
	 * 1 = same school as the user
	 */
	private Integer isSameSchool;
	private Integer joinNum;
	/**
	 * Counters start at 0 like MsgStat; commentNum is read without a null check.
	 */
	private Integer likeNum = 0;
	private Integer commentNum = 0;
	private Integer actorNum;
	/**
	 * 参加的人 / 感兴趣的人; used without a null check, so they start empty.
	 */
	private List<UserInfo> actors = new ArrayList<UserInfo>();
	private List<UserInfo> likers = new ArrayList<UserInfo>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	public String getAddress() {
		return address;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSchoolText() {
		return schoolText;
	}

	public String getOrganName() {
		return organName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getActed() {
		return acted;
	}

	public void setActed(Integer acted) {
		this.acted = acted;
	}

	public Integer getIsSameSchool() {
		return isSameSchool;
	}

	public Integer getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(Integer joinNum) {
		this.joinNum = joinNum;
	}

	public Integer getLikeNum() {
		return likeNum;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public void setActorNum(Integer actorNum) {
		this.actorNum = actorNum;
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes users changes this item.
	 */
	public List<UserInfo> getActors() {
		return actors;
	}

	/**
	 * Callers should pass a non-null list, since readers use the getter without a null check and
	 * the empty starting list would be replaced.
	 */
	public void setActors(List<UserInfo> actors) {
		this.actors = actors;
	}

	public List<UserInfo> getLikers() {
		return likers;
	}

	public void setLikers(List<UserInfo> likers) {
		this.likers = likers;
	}

	/**
	 * Adds one to likeNum. A null likeNum would throw NullPointerException on unboxing, so the
	 * count must keep its starting 0 or a set value.
	 */
	public void increaseLikedNum() {
		likeNum++;
	}

	/**
	 * Takes one off only while the count is above 0, so 2 goes to 1 and then 0, and a further call
	 * leaves 0 rather than -1.
	 */
	public void decreaseLikedNum() {
		if (likeNum > 0) {
			likeNum--;
		}
	}
}
