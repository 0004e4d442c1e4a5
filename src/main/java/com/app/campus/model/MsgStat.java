/*
 * Message-count model that extends the shared response base with counts for all, system and
 * comment informs.
 */
package com.app.campus.model;

public class MsgStat extends BaseModel {

	/**
	 * Each count starts at zero, so an unset count reads as 0 rather than null unless null is set
	 * explicitly.
	 */
	private Integer all = 0;
	private Integer systemInform = 0;
    private Integer commentInform = 0;

	public Integer getAll() {
		return all;
	}

	public void setAll(Integer all) {
		this.all = all;
	}

	public Integer getSystemInform() {
		return systemInform;
	}

	public void setSystemInform(Integer systemInform) {
		this.systemInform = systemInform;
	}

	public Integer getCommentInform() {
		return commentInform;
	}

	@Override
	public String toString() {
		return "MsgStat{" +
				"all=" + all +
				", systemInform=" + systemInform +
				", commentInform=" + commentInform +
				'}';
	}
}
