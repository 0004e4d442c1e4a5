package com.app.campus.model;

/**
 * 活动日历: number of activities on one day (yyyy-MM-dd).
 */
public class CalenderItem extends BaseModel {
	private String date;
	/**
	 * num is a boxed Integer and stays null if the reply omits it.
	 */
	private Integer num;

	public String getDate() {
		return date;
	}

	public Integer getNum() {
		return num;
	}
}
