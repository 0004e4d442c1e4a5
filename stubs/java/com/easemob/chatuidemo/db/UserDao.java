package com.easemob.chatuidemo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob chat demo: the saved contact list, kept as JSON in SharedPreferences
 * instead of a database.
 */
public class UserDao {
	private static final String PREF_NAME = "chat_contacts";
	private static final String KEY_CONTACTS = "contacts";

	private SharedPreferences preferences;

	public UserDao(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存好友列表（覆盖原有的）
	 */
	public void saveContactList(List<User> contactList) {
		preferences.edit().putString(KEY_CONTACTS, new Gson().toJson(contactList)).commit();
	}

	/**
	 * 读取保存的好友列表，以用户名为key
	 */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		List<User> list = new Gson().fromJson(preferences.getString(KEY_CONTACTS, "[]"),
				new TypeToken<List<User>>() {
				}.getType());
		for (User user : list) {
			users.put(user.getUsername(), user);
		}
		return users;
	}
}
