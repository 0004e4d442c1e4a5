/*
 * Holds one organisation: name, picture, chat group id, the user's role, school, admin,
 * description, activity and member counts, join state, photo album and member list. Only some
 * fields have setters; the rest are read-only here.
 */
package com.app.campus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织
 */
public class OrgItem extends BaseModel {
	private Integer id;
	private String name;
	private String thumb;
	/**
	 * IM 群组 id
	 */
	private String imGroupId;
	private String roleName;
	private String schoolName;
	private String adminName;
	private String content;
	private String contentHtml;
	private Integer activityNum;
	private Integer memberNum;
	/**
	 * 1 已加入, 0 审核中, other values not joined
	 */
	private Integer joined;
	/**
	 * 相册; may be null (callers check).
	 */
	private List<Thumb> thumbs;
	/**
	 * used without a null check, so it starts empty.
	 */
	private List<UserInfo> members = new ArrayList<UserInfo>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getImGroupId() {
		return imGroupId;
	}

	public void setImGroupId(String imGroupId) {
		this.imGroupId = imGroupId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getAdminName() {
		return adminName;
	}

	public String getContent() {
		return content;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public Integer getActivityNum() {
		return activityNum;
	}

	/**
	 * memberNum is a separate counter from the members list, so adding to or removing from the
	 * list leaves it unchanged.
	 */
	public Integer getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(Integer memberNum) {
		this.memberNum = memberNum;
	}

	public Integer getJoined() {
		return joined;
	}

	public void setJoined(Integer joined) {
		this.joined = joined;
	}

	/**
	 * Unlike getMembers, this can return null, so check before iterating.
	 */
	public List<Thumb> getThumbs() {
		return thumbs;
	}

	/**
	 * Returns the live list, not a copy; it has no setter, so callers change the members only
	 * through this list.
	 */
	public List<UserInfo> getMembers() {
		return members;
	}
}
