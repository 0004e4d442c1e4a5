/*
 * Holds one school as an id and a name, each with a getter and a setter.
 */
package com.app.campus.model;

/**
 * 学校
 */
public class SchoolItem extends BaseModel {
	private Integer schoolId;
	private String name;

	public Integer getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Integer schoolId) {
		this.schoolId = schoolId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
