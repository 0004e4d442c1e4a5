package com.app.campus.model;

import java.io.Serializable;

/**
 * 通知的目标; Serializable because NoticeItem holds one.
 */
public class NoticeTarget implements Serializable {
	/**
	 * Integer fields are Serializable, so they serialize along with NoticeItem.
	 */
	private Integer id;
	/**
	 * id of the comment
	 */
	private Integer siteId;
	/**
	 * 1 校园贴, 2 活动, 3 组织
	 */
	private Integer type;

	public Integer getId() {
		return id;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public Integer getType() {
		return type;
	}
}
