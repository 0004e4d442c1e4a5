/*
 * Holds the major, mobile, real name, student number and instructor name a user last entered, read
 * through getters only; each is null unless filled in.
 */
package com.app.campus.model;

/**
 * 报名表的上次输入, used to prefill the join forms.
 */
public class DefaultInputInfo extends BaseModel {
	private String major;
	private String usingMobile;
	private String trueName;
	private String studentNo;
	private String instructorName;

	public String getMajor() {
		return major;
	}

	public String getUsingMobile() {
		return usingMobile;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public String getInstructorName() {
		return instructorName;
	}
}
