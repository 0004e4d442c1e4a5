/*
 * Signs a user in or up with a phone number and a texted code. getValidateCode asks the server for
 * a code and, on success, starts the shared countdown on this screen's button. login posts the
 * number and code, saves the returned login to preferences and to the application, then
 * getUserInfo fetches the profile and opens the home screen when a school is set, or the first
 * registration step otherwise. The countdown is held by the application, so it carries over when
 * this screen is opened again. Each request uses ResponseHandler, which turns any failure into one
 * toast.
 */
package com.app.campus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.model.LoginResult;
import com.app.campus.model.UserInfo;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.PrefUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.TimeCountDown;
import com.app.campus.util.ToastUtil;
import com.app.campus.util.Urls;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录/注册入口：手机号 + 验证码
 */
public class LoginEntryActivity extends BaseFragmentActivity {

	private EditText etPhoneNo;
	private EditText etValidateCode;
	private Button btnGetCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_entry);
		initHeader(false, true, false, "登录", "");
		etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
		etValidateCode = (EditText) findViewById(R.id.etValidateCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		// 上一个登录页发出的验证码还在倒计时: 这个按钮接着倒计时
		if (AppApplication.getInstance().getTime().isCounting()) {
			AppApplication.getInstance().getTime().setButton(btnGetCode);
		}
	}

	/**
	 * Returns the activity itself so the anonymous handlers below can pass it as a Context without
	 * writing LoginEntryActivity.this.
	 */
	private Context getThis() {
		return this;
	}

	/** 获取验证码 */
	public void getValidateCode(View v) {
		final String mobile = StringUtil.getEditText(etPhoneNo);
		// Only blank input is rejected here; the number's format is left to the server.
		if (StringUtil.isBlank(mobile)) {
			ToastUtil.toastShort(getThis(), "请输入手机号");
			return;
		}
		final TimeCountDown time = AppApplication.getInstance().getTime();
		// Taps are ignored while a countdown runs, so only one code request goes out per
		// countdown.
		if (time.isCounting()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		AsyncHttpUtil.get(Urls.Personal.GET_VALIDATE_CODE, params, new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Personal.GET_VALIDATE_CODE);
				// A null body counts as failure, and success is decided by BaseModel.isSuccess on
				// the parsed reply, not by the HTTP status.
				BaseModel result = res == null ? null : new Gson().fromJson(res.toString(), BaseModel.class);
				if (result != null && result.isSuccess()) {
					ToastUtil.toastShort(getThis(), "验证码已发送");
					// The countdown starts only after the server confirms the send, so a failed
					// send can be retried at once.
					time.setButton(btnGetCode);
					time.start();
				} else {
					ToastUtil.toastShort(getThis(), "验证码发送失败");
				}
			}
		});
	}

	/** 登录或注册 */
	public void login(View v) {
		final String mobile = StringUtil.getEditText(etPhoneNo);
		// Not final, unlike mobile, because only mobile is read inside the callback.
		String code = StringUtil.getEditText(etValidateCode);
		if (StringUtil.isBlank(mobile)) {
			ToastUtil.toastShort(getThis(), "请输入手机号");
			return;
		}
		if (StringUtil.isBlank(code)) {
			ToastUtil.toastShort(getThis(), "请输入验证码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		AsyncHttpUtil.post(Urls.Personal.LOGIN_REGISTER, params, new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Personal.LOGIN_REGISTER);
				LoginResult result = res == null ? null : new Gson().fromJson(res.toString(), LoginResult.class);
				// Both the preference copy and the in-memory copy are set, so each holds the same
				// login and number before getUserInfo runs.
				if (result != null && result.isSuccess()) {
					PrefUtil.setLoginResult(getThis(), result);
					AppApplication.getInstance().setLoginResult(result);
					PrefUtil.setMobileNo(getThis(), mobile);
					AppApplication.getInstance().setMobileNo(mobile);
					getUserInfo(result.getUserId());
				} else {
					// Any reply without success, including a null body, is reported as a wrong
					// code.
					ToastUtil.toastShort(getThis(), "验证码错误");
				}
			}
		});
	}

	/** 已有学校的用户进入首页，否则进入注册 */
	private void getUserInfo(String userId) {
		RequestParams params = new RequestParams();
		// The user asks for its own profile, so userId and targetUserId carry the same value.
		params.put("userId", userId);
		params.put("targetUserId", userId);
		AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params, new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
				UserInfo userInfo = res == null ? null : new Gson().fromJson(res.toString(), UserInfo.class);
				Intent intent = new Intent();
				// A non-blank school name marks a finished registration: the profile is stored and
				// its school saved as the last selected one for activities, and the home screen
				// opens; otherwise, including a null reply, registration step 1 opens.
				if (userInfo != null && StringUtil.isNotBlank(userInfo.getSchoolName())) {
					AppApplication.getInstance().setUserInfo(userInfo);
					AppApplication.getInstance().setLastSelectSchoolForAct(userInfo.getSchoolName());
					AppApplication.getInstance().setLastSelectSchoolIdForAct(userInfo.getSchoolId().toString());
					intent.setClass(getThis(), IndexActivity.class);
				} else {
					intent.setClass(getThis(), RegisterStep1Activity.class);
				}
				startActivity(intent);
				// finish removes the login screen from the back stack, so pressing back on the
				// next screen does not return here.
				finish();
			}
		});
	}

	/** Any failed request shows the common network error. */
	private class ResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Both failure forms, with a raw text body or a JSON body, show the same toast; the status
		 * code is not shown.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
		}
	}
}
