/*
 * Holds one user: ids, chat name, real and nick names, picture, sex, self-description, school id,
 * name and text, and the organisations the user is in with a role in each. LoginEntryActivity
 * reads the school name to choose between the home screen and registration, and stores this object
 * in the application.
 */
package com.app.campus.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息; Serializable because NoticeItem (Serializable) holds one.
 */
public class UserInfo extends BaseModel implements Serializable {
	/**
	 * id is what /organization/members sends; UserListActivity copies it into userId.
	 */
	private Integer id;
	private Integer userId;
	private String imUserName;
	private String realName;
	private String nickName;
	private String thumb;
	/**
	 * 0 女, 1 男 (ConfigData.sexMap)
	 */
	private Integer sex;
	private String description;
	private Integer schoolId;
	private String schoolName;
	private String schoolText;
	/**
	 * 所在组织及角色; null when the reply has none (callers check).
	 */
	private List<UserOrgInfo> organRoles;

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

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Boxed Integer; LoginEntryActivity calls toString on it whenever schoolName is non-blank, so
	 * the two are expected to arrive together.
	 */
	public Integer getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolText() {
		return schoolText;
	}

	public List<UserOrgInfo> getOrganRoles() {
		return organRoles;
	}
}
