/*
 * Handles broadcasts from the push SDK for two actions. A payload message gets a feedback receipt,
 * is parsed by Gson into a PushMsg, and becomes a system notification whose tap opens the screen
 * chosen by the message type. A client id is stored in the application and, when a logged-in user
 * id exists, is posted with it to the bind url. The static notifyId supplies each notification's
 * id and request code.
 */
package com.app.campus.push;

import com.app.campus.util.Urls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.model.LoginResult;
import com.app.campus.model.PushMsg;
import com.app.campus.ui.ActivityDetailActivity;
import com.app.campus.ui.CommonWebViewActivity;
import com.app.campus.ui.OrgDetailActivity;
import com.app.campus.ui.SocialDetailActivity;
import com.app.campus.ui.SysNoticeDetailActivity;
import com.app.campus.ui.TextActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.PrefUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个推push
 * 拿到msg后，根据消息通知类型构造一个pendingIntent传递
 */
public class GetuiPushReceiver extends BroadcastReceiver {
	/**
	 * Static, so it is shared by all receiver instances and starts again at 0 in each new process.
	 */
	public static int notifyId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("log", "onReceive() action=" + bundle.getInt("action"));
		Log.d("log", "onReceive() " + bundle);
		// Only the action values 10001 (payload) and 10002 (client id) are handled; any other
		// action is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			// taskid and messageid feed the feedback receipt, which is sent before the payload is
			// checked, so it goes out even when the payload is null.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid,
					messageid, 90001);
			Log.d("log", "第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);
				Log.d("log", "receiver payload : " + data);
				setNotification(data, context);
			}
			break;
		case 10002:
			// 获取clientid
			String clientid = bundle.getString("clientid");
			Log.d("log", "clientid=" + clientid);
			// A null client id is not stored, but bind is still called and skips blank ids itself.
			if (clientid != null) {
				AppApplication.getInstance().setPushClientId(clientid);
			}
			bind(clientid, context);
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定用户id和客户端id,只有已经登录才需要绑定(userId在登陆成功时获得)
	 */
	private void bind(final String clientId, final Context context) {

		if (context != null) {
			LoginResult result = PrefUtil.getLoginResult(context);
			if (result != null) {
				final String userId = result.getUserId(); //userId在登陆成功时获得，如果为空说明未登陆，不允许绑定

				// Both ids must be non-blank; if either is blank, no request is made and no error
				// is shown.
				if (StringUtil.isNotBlank(clientId) &&
						StringUtil.isNotBlank(userId)) {
					RequestParams params = new RequestParams();
					params.put("userId", userId);
					params.put("clientId", clientId);
					AsyncHttpUtil.post(Urls.Push.BIND, params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
							super.onSuccess(statusCode, headers, res);

							LogUtil.outSuccess(Urls.Push.BIND);
							LogUtil.out("res is:"
									+ (res == null ? "null" : res.toString()));

							// A 200 status with a non-null JSON body counts as success; the body
							// is then parsed into BaseModel to read its success flag.
							if (isSuccess(statusCode, res)) {
								String responseString = res.toString();
								Gson gson = new Gson();

								BaseModel baseModel = gson.fromJson(responseString, BaseModel.class);
								if (baseModel != null && Boolean.TRUE.equals(baseModel.isSuccess())) {
								}
							}
						}

						private boolean isSuccess(int statusCode, JSONObject res) {
							return statusCode == 200 && null != res;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String responseString, Throwable throwable) {
							// All three failure overloads show the same short interface-error
							// toast, whatever body type the error arrived with.
							ToastUtil.toastShort(context,
									Qk.getText(context, R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							ToastUtil.toastShort(context,
									Qk.getText(context, R.string.common_itf_exception));

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONArray errorResponse) {
							ToastUtil.toastShort(context,
									Qk.getText(context, R.string.common_itf_exception));
						}
					});
				}
			}
		}
	}

	private void setNotification(String data, Context context) {
		// A null PushMsg, from blank or unparsable data, falls through to the else branch, which
		// only logs.
		PushMsg pushMsg = extractPushMsg(data);
		if (pushMsg != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// The type string picks the target screen; an unknown type leaves intent null, so no
			// notification is posted.
			Intent intent = null;
			//根据消息类型构造一个页面类型
			if (pushMsg.getType().equals("organization")) {// 机构信息
				// Organization, activity and url types need a non-blank contentId; otherwise
				// intent stays null.
				if (StringUtil.isNotBlank(pushMsg.getContentId())) {
					intent = new Intent(context, OrgDetailActivity.class);
					intent.putExtra("PARAM_ID", pushMsg.getContentId());
				}
			} else if (pushMsg.getType().equals("text")) {// 文本信息
				// Text messages need no id: the title and summary travel as extras for
				// TextActivity to show.
				intent = new Intent(context, TextActivity.class);
				intent.putExtra("PARAM_TITLE", pushMsg.getTitle());
				intent.putExtra("PARAM_CONTENT", pushMsg.getSummary());
			} else if (pushMsg.getType().equals("template")) {// 系统消息
				intent = new Intent(context, SysNoticeDetailActivity.class);
				intent.putExtra("PARAM_ID", pushMsg.getContentId());
			} else if (pushMsg.getType().equals("comment")) {// 评论
				if (hasCorrectParams(pushMsg)) {
					//contentId格式: 类型;id;评论id
					String[] args = pushMsg.getContentId().split(";");
					// Example: contentId "writing;12;34" splits into three parts and opens
					// SocialDetailActivity with PARAM_ID 12 and PARAM_COMMENT_ID 34; any other
					// part count or an unknown kind leaves intent null.
					if (null != args && args.length == 3) {
						String classification = args[0];
						String id = args[1];
						String commentId = args[2];
						if (classification.equals("activity")) { //活动
							intent = new Intent(context, ActivityDetailActivity.class);
							intent.putExtra("PARAM_ID", id);
							intent.putExtra("PARAM_COMMENT_ID", commentId);
						} else if (classification.equals("organization")) { //机构
							intent = new Intent(context, OrgDetailActivity.class);
							intent.putExtra("PARAM_ID", id);
							intent.putExtra("PARAM_COMMENT_ID", commentId);
						} else if (classification.equals("writing")) { //动态
							intent = new Intent(context, SocialDetailActivity.class);
							intent.putExtra("PARAM_ID", id);
							intent.putExtra("PARAM_COMMENT_ID", commentId);
						}
					}
				}
			} else if (pushMsg.getType().equals("activity")) {// 活动
				if (StringUtil.isNotBlank(pushMsg.getContentId())) {
					intent = new Intent(context, ActivityDetailActivity.class);
					intent.putExtra("PARAM_ID", pushMsg.getContentId());
				}
			} else if (pushMsg.getType().equals("url")) {// url

				if (StringUtil.isNotBlank(pushMsg.getContentId())) {
					intent = new Intent(context, CommonWebViewActivity.class);
					intent.putExtra("PARAM_TITLE", pushMsg.getTitle());
					intent.putExtra("PARAM_URL", pushMsg.getContentId());
				}
			}
			if (intent != null) {
				// 定制Notification属性
				Notification notification = new Notification(R.drawable.logo48, "通知"
						+ notifyId, System.currentTimeMillis());
				// Using notifyId as the request code gives each notification its own
				// PendingIntent; with FLAG_UPDATE_CURRENT, a repeated code would overwrite the
				// earlier intent's extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The builder is recovered from the notification made above, keeping its icon,
				// ticker and time; the push title is used for both the title and the text.
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(pushMsg.getTitle()).setContentText(pushMsg.getTitle())
						.setContentIntent(pendingIntent).build();
				notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后消失
				notification.defaults = Notification.DEFAULT_SOUND;
				// Post-increment: the current value becomes this notification's id, then notifyId
				// grows by one for the next message.
				notificationManager.notify(notifyId++, notification);
			}
		} else {
			LogUtil.out("json格式不正确");
		}
	}

	private boolean hasCorrectParams(PushMsg pushMsg) {
		// Requires a non-blank contentId with at least one semicolon; the exact three-part count
		// is checked after splitting.
		return StringUtil.isNotBlank(pushMsg.getContentId())
				&& pushMsg.getContentId().contains(";");
	}

	private PushMsg extractPushMsg(String data) {
		PushMsg pushMsg = null;
		// Blank data returns null without calling Gson; a parse exception is logged and also
		// yields null.
		if (StringUtil.isNotBlank(data)) {
			Gson gson = new Gson();
			try {
				pushMsg = gson.fromJson(data, PushMsg.class);
			} catch (Exception e) {
				LogUtil.out("json格式不正确:data= " + data);
			}

		}
		return pushMsg;
	}

	public static StringBuilder payloadData = new StringBuilder();

}
