/*
 * Holds one news story: title, summary, picture, category name, the address of its full page, how
 * many readers marked it valuable and whether this user did. The count and the flag have setters,
 * so a screen can update them after the user marks the story.
 */
package com.app.campus.model;

/**
 * 新闻
 */
public class NewsItem extends BaseModel {
	private Integer id;
	private String title;
	private String summary;
	private String thumb;
	private String categoryName;
	private String htmlUrl;
	/**
	 * "有价值" count; starts at 0 because callers unbox it.
	 */
	private Integer likes = 0;
	/**
	 * whether this user marked it "有价值"
	 */
	private boolean isValue;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public Integer getLikes() {
		return likes;
	}

	public void setLikes(Integer likes) {
		this.likes = likes;
	}

	/**
	 * Named getIsValue rather than isValue; a flag that was never set reads as false because the
	 * field is a primitive boolean.
	 */
	public boolean getIsValue() {
		return isValue;
	}

	public void setIsValue(boolean isValue) {
		this.isValue = isValue;
	}
}
