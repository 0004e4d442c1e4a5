/*
 * Collects a student's details for joining an activity and posts them to the join endpoint.
 * onCreate sets the layout, reads the activity id from the intent, binds the form fields, wires
 * the submit click, and asks the server for the user's last input to prefill the form. A click
 * runs checkInput; only if it passes does doJoinAct post the form. On a confirmed join the
 * activity returns a result to its caller and finishes. Both requests are asynchronous and update
 * the form or UI from their callbacks.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.DefaultInputInfo;
import com.app.campus.model.UserInfo;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JoinActActivity extends BaseFragmentActivity{
	@InjectView(R.id.etRealname) EditText etRealname;
	@InjectView(R.id.etSchoolNo)EditText etSchoolNo;
	@InjectView(R.id.etRemark)EditText etRemark;
	@InjectView(R.id.etPhoneNo)EditText etPhoneNo;
	@InjectView(R.id.etMajor)EditText etMajor;
	@InjectView(R.id.etTeacherName)EditText etTeacherName;
	
	/**
	 * Activity id taken from the "PARAM_ID" extra and sent as activityId.
	 */
	private String id;
	/**
	 * Last saved input from findLastInput; stays null until that response arrives.
	 */
	private DefaultInputInfo defInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_activity);
		initHeader(true, true, true, "请确认你的信息", "加入");
		// Field binding must follow setContentView. findLastInput runs last because its callback
		// writes into the bound fields.
		initParams();
		initViews();
		initEvents();
		findLastInput();
	}
	private void initParams() {
		// toString accepts any extra type, so a numeric id of 42 becomes "42".
		id = this.getIntent().getExtras().get("PARAM_ID").toString();
	}
	private void initViews() {
		ButterKnife.inject(this);
	}
	private void initEvents() {
		findViewById(R.id.tvOperate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission happens only when every required field is filled.
				if(checkInput()) doJoinAct();
			}
		});
	}
	/**
	 * Checks run in a fixed order: major, instructor, student number, real name, phone. The first
	 * empty field shows its own toast and returns false, so each click gives at most one message.
	 * Remark is never checked and is optional. Example: major filled and instructor empty shows
	 * the instructor message and returns false.
	 */
	private boolean checkInput() {
		if(TextUtils.isEmpty(StringUtil.getEditText(etMajor))) ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_is_null));
		else if(TextUtils.isEmpty(StringUtil.getEditText(etTeacherName))) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_instructorName_is_null));
		}else if(TextUtils.isEmpty(StringUtil.getEditText(etSchoolNo))) { //student number
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_studentNo_null));
		}else if(TextUtils.isEmpty(StringUtil.getEditText(etRealname))) { //true name
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_trueName_null));
		}else if(TextUtils.isEmpty(StringUtil.getEditText(etPhoneNo))){	//phone
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_usingMobile_null));
		}else{
			return true;
		}
		return false;
	}
	private void doJoinAct(){
		final String itfUrl = Urls.Activity.JOIN_ACT;
		RequestParams params = new RequestParams();
		// Reads the user id from the application's login result.
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("major", StringUtil.getEditText(etMajor));
		params.put("instructorName", StringUtil.getEditText(etTeacherName));
		params.put("remark",StringUtil.getEditText(etRemark));
		params.put("studentNo", StringUtil.getEditText(etSchoolNo));
		params.put("trueName", StringUtil.getEditText(etRealname));
		params.put("usingMobile",  StringUtil.getEditText(etPhoneNo));
		params.put("activityId",id);
		AsyncHttpUtil.post(itfUrl, params, new JsonHttpResponseHandler(){
			private ProgressDialog pd;
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created in onStart and dismissed in onFinish, so it covers the
				// whole request.
				pd= new ProgressDialog(getThis());
				pd.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {				
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(itfUrl);
				LogUtil.out("res is:"+(res==null?"null":res.toString()));
				// A 200 status with a non-null body is required. Any other outcome here only logs
				// and leaves the form open.
				if(isSuccess(statusCode, res)){
					UserInfo info = new Gson().fromJson(res.toString(), UserInfo.class);
					// Two gates must pass before finishing: the HTTP status, and the success flag
					// parsed from the body into UserInfo. A 200 response whose flag is false shows
					// the failure toast.
					if(info!=null && info.isSuccess()){
						Intent i = new Intent();
						// The caller receives getThumb() under the "PARAM_TITLE" key.
						i.putExtra("PARAM_TITLE", info.getThumb());
						setResult(C.RESULT_SUCCESS,i);
						finish();
					}else{
						ToastUtil.toastShort(getThis(), "调用加入接口失败");
					}
				}
			}
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode==200 && res!=null;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// All three failure overloads show the same toast. The dialog is still dismissed
				// in onFinish.
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(pd!=null && pd.isShowing()) pd.dismiss();
			}
		});
	}
	
	/**
	 * Inside the anonymous handlers `this` means the handler, so this method supplies the activity
	 * as the Context for dialogs and toasts.
	 */
	private Context getThis(){
		return this;
	}
	
	/**
	 * Fetches the user's previously entered details to prefill the form.
	 */
	private void findLastInput() {
		final String itfUrl = Urls.Org.LAST_INPUT_INFO;
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		AsyncHttpUtil.get(itfUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(itfUrl);
				LogUtil.out("res is:"+(res==null?"null":res.toString()));
				if(isSuccess(statusCode, res)){
					defInput = new Gson().fromJson(res.toString(), DefaultInputInfo.class);
					fillInputForm();
				}
			}
			// Fills every field except remark. setText replaces whatever the user has already
			// typed when the response arrives.
			private void fillInputForm() {
				if(defInput!=null){
					etMajor.setText(defInput.getMajor());
					etPhoneNo.setText(defInput.getUsingMobile());
					etRealname.setText(defInput.getTrueName());
					etSchoolNo.setText(defInput.getStudentNo());
					etTeacherName.setText(defInput.getInstructorName());
				}
			}
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode==200 && res!=null;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handleException();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handleException();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				handleException();
			}
			// A failed prefill only shows a toast, and the form stays usable for manual entry.
			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
		});
	}
}
