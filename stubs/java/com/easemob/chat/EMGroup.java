package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK: a chat group (id and name).
 */
public class EMGroup {
	private String groupId;
	private String groupName;

	public EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
