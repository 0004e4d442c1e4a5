/*
 * Shows the splash layout for two seconds, then routes the user. With a stored non-empty login
 * result, it fetches that user's own profile and stores it in AppApplication. It then goes to
 * IndexActivity when a school name is set, and to LoginEntryActivity otherwise. Without a login
 * result, it opens WelcomeActivity on first launch and LoginEntryActivity otherwise. The index and
 * login-entry routes both finish the splash, so pressing back does not return to it.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.LoginResult;
import com.app.campus.model.UserInfo;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.PrefUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化界面
 */
public class SplashActivity extends BaseFragmentActivity {

	/**
	 * 延迟时间
	 */
	public static final int WAIT_TIME_MS = 2000;

	/**
	 * Login result read when the delay ends. getUserInfo relies on it being non-null, which run
	 * checks before calling it.
	 */
	private LoginResult existLoginResult = null;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		AppApplication.getInstance().setSplashActivity(this);
		start();
	}

	private void start() {
		// The handler is created on the main thread, so the delayed runnable also runs there and
		// can start activities directly.
		handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				existLoginResult = AppApplication.getInstance()
						.getLoginResult();
				
				if(existLoginResult != null && existLoginResult.isNotEmpty()){
					getUserInfo();
				}else{
					boolean isFirstLogin = PrefUtil.getFirstStatus(SplashActivity.this);
					if(isFirstLogin){
						showWelcomeActivity();
					}else{
						startLoginEntry();
					}
				}
			}
		};
		handler.postDelayed(r, WAIT_TIME_MS);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开后不再打开下一个界面
		handler.removeCallbacksAndMessages(null);
	}
	
	private void showWelcomeActivity(){
		Intent intent = new Intent();
		intent.setClass(this, WelcomeActivity.class);
		startActivity(intent);
	}
	
	private void getUserInfo(){
		RequestParams params = new RequestParams();
		params.put("userId", existLoginResult.getUserId());
		// Both ids are the logged-in user's, so the endpoint that serves other users' profiles
		// returns the user's own.
		params.put("targetUserId", existLoginResult.getUserId());
		
		AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				super.onSuccess(statusCode, headers, res);

				LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
				LogUtil.out("res is:"
						+ (res == null ? "null" : res.toString()));

				if (!isSuccess(statusCode, res)) {
					return;
				}

				String responseString = res.toString();

				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(responseString, UserInfo.class);

				if (userInfo != null) {
					AppApplication.getInstance().setUserInfo(userInfo);

					// A blank school name sends the user to login entry instead of the index.
					if(StringUtil.isBlank(userInfo.getSchoolName())){
						startLoginEntry();
					}else{
						AppApplication.getInstance().setLastSelectSchoolForAct(userInfo.getSchoolName());
						// Assumes getSchoolId() is non-null whenever the school name is set, since
						// toString() is called on it directly.
						AppApplication.getInstance().setLastSelectSchoolIdForAct(userInfo.getSchoolId().toString());
						
						startIndex();
					}
				} else {
					ToastUtil.toastShort(getThis(), "?????????????");
					startLoginEntry();
				}
			}

			private boolean isSuccess(int statusCode, JSONObject res) {
				return (statusCode == 200 && res != null);
			}

			// Every failure overload shows the interface-error toast and then falls back to login
			// entry, so a failed request still moves the user on.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ToastUtil.toastShort(getThis(),
						Qk.getText(getThis(), R.string.common_itf_exception));
				startLoginEntry();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(),
						Qk.getText(getThis(), R.string.common_itf_exception));
				startLoginEntry();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				ToastUtil.toastShort(getThis(),
						Qk.getText(getThis(), R.string.common_itf_exception));
				startLoginEntry();
			}
		});		
	}
	
	private Context getThis() {
		return this;
	}
	
	private void startIndex() {
		Intent intent = new Intent();
		intent.setClass(this, IndexActivity.class);
		startActivity(intent);
		
		finish();
	}

	private void startLoginEntry() {
		Intent intent = new Intent();
		intent.setClass(this, LoginEntryActivity.class);
		startActivity(intent);
		
		finish();
	}
}
