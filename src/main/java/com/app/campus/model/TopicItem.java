package com.app.campus.model;

/**
 * 话题
 */
public class TopicItem extends BaseModel {
	private String topicId;
	private String title;
	/**
	 * custom / activity / org (TopicDetailActivity.TOPIC_TYPE_*)
	 */
	private String type;
	/**
	 * id of the activity or org when type is activity / org
	 */
	private Integer targetId;
	private String schoolText;
	/**
	 * writingNum is boxed and may be null.
	 */
	private Integer writingNum;

	public String getTopicId() {
		return topicId;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	/**
	 * Meaningful only for activity and org topics; for custom topics it may be null.
	 */
	public Integer getTargetId() {
		return targetId;
	}

	public String getSchoolText() {
		return schoolText;
	}

	public Integer getWritingNum() {
		return writingNum;
	}
}
