package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK: the groups, kept in memory (the "server" is this process).
 */
public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	private Map<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * 群组只在内存中，无需从本地库加载
	 */
	public void loadAllGroups() {
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** 未知的群组为 null */
	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/**
	 * Adds or replaces a group (the way tests create one).
	 */
	public void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}
}
