/*
 * Holds one news category: its id, kept as a string, and its name.
 */
package com.app.campus.model;

/**
 * 新闻类别
 */
public class NewsCategory extends BaseModel {
	private String categoryId;
	private String name;

	public String getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}
}
