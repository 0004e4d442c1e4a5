package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Getui push SDK: initialize makes up a client id and delivers it to the app's
 * receiver the way the SDK does (broadcast "com.igexin.sdk.action.campus", action 10002,
 * "clientid"); receipts are only recorded. It never sends payloads by itself.
 */
public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.campus";
	public static final int GET_CLIENTID = 10002;

	private static PushManager instance = new PushManager();

	private String clientId;
	private List<String> feedbacks = new ArrayList<String>();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		if (clientId == null) {
			// This id lasts only as long as this process, unlike the SDK's id, which stays per
			// install.
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/**
	 * Records the receipt as "taskid,messageid,actionid".
	 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		feedbacks.add(taskid + "," + messageid + "," + actionid);
		return true;
	}

	/** 已记录的回执 */
	public List<String> getFeedbackMessages() {
		return feedbacks;
	}
}
