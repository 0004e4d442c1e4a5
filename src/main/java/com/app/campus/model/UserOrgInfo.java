/*
 * Holds one organisation a user is in: its id, its name and the user's role there, read through
 * getters only.
 */
package com.app.campus.model;

import java.io.Serializable;

/**
 * 用户所在组织及角色 (element of UserInfo.organRoles), Serializable with it.
 */
public class UserOrgInfo implements Serializable {
	private Integer organizationId;
	private String organName;
	private String roleName;

	public Integer getOrganizationId() {
		return organizationId;
	}

	public String getOrganName() {
		return organName;
	}

	public String getRoleName() {
		return roleName;
	}
}
