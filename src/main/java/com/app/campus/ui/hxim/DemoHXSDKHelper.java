/*
 * Wraps the app's Easemob login state. onInit stores the application context and registers one
 * message listener that turns each received message into an app-local broadcast. The IM id and
 * password are cached in fields and persisted in private preferences, loaded lazily on first read,
 * and the contact list is loaded lazily from UserDao. onInit must run first, since every
 * preference and UserDao access uses its context. logout resets all of this.
 */
package com.app.campus.ui.hxim;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.campus.util.C;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.Map;

/**
 * 环信IM的帮助类：初始化、好友列表、登录账号和密码的保存，以及退出登录。
 * Created statically in AppApplication, so the constructor does nothing; onInit does the work.
 */
public class DemoHXSDKHelper {
	private static final String PREF_NAME = "HX_SDK_HELPER";
	private static final String KEY_HX_ID = "hxId";
	private static final String KEY_PASSWORD = "password";

	private Context appContext;
	private EMChatManager.EMMessageListener messageListener;
	private Map<String, User> contactList;
	private String hxId;
	private String password;

	public DemoHXSDKHelper() {
	}

	/**
	 * 注册新消息监听：每收到一条消息就发广播 BR_NEW_IM_MSG，首页据此刷新未读标记
	 */
	public boolean onInit(Context context) {
		appContext = context;
		// 只注册一次；再次初始化时监听器改用新的 appContext
		if (messageListener == null) {
			messageListener = new EMChatManager.EMMessageListener() {
				@Override
				public void onMessageReceived(EMMessage message) {
					Intent intent = new Intent(C.BRConfig.BR_NEW_IM_MSG);
					// Setting the package limits the broadcast to this app's receivers.
					intent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(intent);
				}
			};
			EMChatManager.getInstance().registerMessageListener(messageListener);
		}
		return true;
	}

	/**
	 * 内存中没有时从保存的好友列表读取
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			// setContactList only replaces this cache and does not save anything.
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		if (hxId == null) {
			// Read from preferences once; later calls use the field until a setter changes it.
			hxId = getPreferences().getString(KEY_HX_ID, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		// commit writes synchronously, so the value is stored before the call returns.
		getPreferences().edit().putString(KEY_HX_ID, hxId).commit();
	}

	public String getPassword() {
		if (password == null) {
			password = getPreferences().getString(KEY_PASSWORD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		getPreferences().edit().putString(KEY_PASSWORD, password).commit();
	}

	/**
	 * 退出登录，清空账号、密码和好友列表
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// The id is cleared in both the field and preferences, so the next getHXId finds no stored
		// id.
		setHXId(null);
		setPassword(null);
		contactList = null;
		// The saved contacts are replaced with an empty list, so a later getContactList starts
		// empty.
		new UserDao(appContext).saveContactList(new ArrayList<User>());
		if (callback != null) {
			// Called synchronously after all the clearing; a null callback is allowed.
			callback.onSuccess();
		}
	}

	private SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
