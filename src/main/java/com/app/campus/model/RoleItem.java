/*
 * Holds one organisation role as an id and a name, read-only.
 */
package com.app.campus.model;

/**
 * 组织角色
 */
public class RoleItem extends BaseModel {
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
