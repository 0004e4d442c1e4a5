package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Easemob chat SDK: contacts and the blacklist, kept in memory (the "server" is
 * this process).
 */
public class EMContactManager {
	private static EMContactManager instance = new EMContactManager();

	private List<String> contacts = new CopyOnWriteArrayList<String>();
	private List<String> blackList = new CopyOnWriteArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contacts);
	}

	/**
	 * Adds a contact (the way tests create one).
	 */
	public void addContact(String username) {
		if (!contacts.contains(username)) {
			contacts.add(username);
		}
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(blackList);
	}

	public void saveBlackList(List<String> blackList) {
		this.blackList = new CopyOnWriteArrayList<String>(blackList);
	}
}
