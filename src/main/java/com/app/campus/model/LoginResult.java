package com.app.campus.model;

import com.app.campus.util.StringUtil;

/**
 * 登录返回信息
 */
public class LoginResult extends BaseModel {
	/**
	 * userId stays a String here while UserInfo holds ids as Integer; getUserInfo sends it as
	 * given.
	 */
	private String userId;
	private String token;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * PrefUtil.getLoginResult fills "" when nothing is saved, so a login exists only when both are set.
	 */
	public boolean isNotEmpty() {
		return StringUtil.isNotBlank(userId) && StringUtil.isNotBlank(token);
	}
}
