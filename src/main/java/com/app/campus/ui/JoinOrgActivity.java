/*
 * Lets the logged-in user apply to join an organization whose id arrives in the launching intent.
 * onCreate binds the views and wires the tvOperate view. It then fires two independent GET
 * requests: one loads the organization's roles and adds a tappable row per role to llRoles, and
 * the other fetches the user's last-entered details and prefills the form. Tapping a role row
 * records it in selectedRoleItem and moves the blue check mark to that row. Tapping tvOperate
 * validates the role and the required fields, then POSTs the application. A response whose parsed
 * BaseModel reports success returns C.RESULT_SUCCESS and closes the activity.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.model.DefaultInputInfo;
import com.app.campus.model.RoleItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JoinOrgActivity extends BaseFragmentActivity {
	
	/**
	 * Filled by updateRolesView with one role_item row per role. selectRole expects every child
	 * here to contain an ivCheckedStatus image.
	 */
	@InjectView(R.id.llRoles) LinearLayout llRoles;
	
	@InjectView(R.id.etRealname) EditText etRealname;	//真实姓名
	@InjectView(R.id.etSchoolNo) EditText etSchoolNo;	//学号、警号
	@InjectView(R.id.etRemark) EditText etRemark; //备注
	@InjectView(R.id.etPhoneNo) EditText etPhoneNo;	//本人手机号
	@InjectView(R.id.etMajor) EditText etMajor;	//专业
	@InjectView(R.id.etTeacherName) EditText etTeacherName;	//班主任、导员、带班的老师
	
	/**
	 * The role the user last tapped. It stays null until a row is tapped, and both checkInput and
	 * doJoinOrg refuse to proceed while it is null.
	 */
	private RoleItem selectedRoleItem;
	/**
	 * Roles parsed from the ROLES_OF_ORG response. It is set only when that response is a
	 * non-empty array.
	 */
	private List<RoleItem> roleItems;
	/**
	 * Organization id read from the PARAM_ID intent extra, sent with both the role lookup and the
	 * join request.
	 */
	private String id;
	/**
	 * Details parsed from LAST_INPUT_INFO, used only to prefill the form.
	 */
	private DefaultInputInfo defInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_org);
		initHeader(true, true, true, "请确认你的信息", "加入");
		// initParams must run before findRolesOfOrg, which sends this.id. initViews must run
		// before any response arrives, since the callbacks write to the injected views.
		initParams();
		initViews();
		initEvents();
		
		// The two requests are independent and may complete in either order; each one touches only
		// its own views and fields.
		findRolesOfOrg();
		//初始化输入信息
		findLastInput();
	}

	
	private void initParams() {
		// Throws if the intent carries no extras or no PARAM_ID entry. Any extra type is accepted
		// and converted to its string form.
		this.id = getIntent().getExtras().get("PARAM_ID").toString();
	}


	private void initViews() {
		ButterKnife.inject(this);
	}

	private void initEvents() {
		// Nothing is submitted unless every check in checkInput passes.
		findViewById(R.id.tvOperate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					doJoinOrg();
				}
			}
		});
	}
	
	/**
	 * Checks in a fixed order and toasts only the first problem found: role, major, teacher name,
	 * school number, real name, then phone. Remark is optional. For example, with a role chosen
	 * and the major blank, only the major message shows, even if other fields are empty too.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (this.selectedRoleItem == null) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_role_is_null));
		} else if (TextUtils.isEmpty(StringUtil.getEditText(etMajor))) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_is_null));
		} else if (TextUtils.isEmpty(StringUtil.getEditText(etTeacherName))) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_instructorName_is_null));
		} else if (TextUtils.isEmpty(StringUtil.getEditText(etSchoolNo))) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_studentNo_null));
		} else if (TextUtils.isEmpty(StringUtil.getEditText(etRealname))) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_trueName_null));
		} else if (TextUtils.isEmpty(StringUtil.getEditText(etPhoneNo))) {
			ToastUtil.toastShort(this, Qk.getText(this, R.string.join_rule_major_usingMobile_null));
		} else {
			result = true;
		}
		
		return result;
	}


	/**
	 * 申请加入组织
	 */
	private void doJoinOrg() {
		// Repeats the role check and also guards the id, so a direct call cannot post an
		// incomplete application.
		if (this.selectedRoleItem == null || this.id == null) {
			return;
		}
		
		RequestParams params = new RequestParams();
		// Assumes a login result is present; a null one throws here before any request is sent.
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("roleId", this.selectedRoleItem.getId());
		params.put("organizationId", this.id);
		params.put("major", StringUtil.getEditText(etMajor));
		params.put("instructorName", StringUtil.getEditText(etTeacherName));
		params.put("remark", StringUtil.getEditText(etRemark));
		params.put("studentNo", StringUtil.getEditText(etSchoolNo));
		params.put("trueName", StringUtil.getEditText(etRealname));
		params.put("usingMobile", StringUtil.getEditText(etPhoneNo));
		AsyncHttpUtil.post(Urls.Org.JOIN_ORG, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Org.JOIN_ORG);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				// A 200 with a JSON body is parsed into BaseModel, whose own success flag chooses
				// between closing and the failure toast. Any other outcome in this method shows
				// nothing.
				if (isSuccess(statusCode, res)) {
					
					String responseString = res.toString();
					Gson gson = new Gson();
					
					BaseModel result = gson.fromJson(responseString, BaseModel.class);
					
					if (result != null && result.isSuccess()) {
						ToastUtil.toastShort(getThis(), "申请成功，等待审核");
						// Hands C.RESULT_SUCCESS back to the activity that started this one before
						// closing.
						setResult(C.RESULT_SUCCESS);
						finish();
					} else {
						ToastUtil.toastShort(getThis(), "调用申请加入接口失败");
					}
				}
			}
			
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode == 200 && res != null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// All three failure overloads show the same generic interface-error toast,
				// whatever the body type.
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
		});
	}
	
	private void findLastInput() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		AsyncHttpUtil.get(Urls.Org.LAST_INPUT_INFO, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Org.LAST_INPUT_INFO);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				// Only a 200 with a JSON object triggers prefill, and the whole object is mapped
				// onto DefaultInputInfo.
				if (isSuccess(statusCode, res)) {
					Gson gson = new Gson();
					String responseString = res.toString();
					defInput = gson.fromJson(responseString, DefaultInputInfo.class);
					fillInputForm();
				}
			}
			
			// Overwrites five fields with the saved values and leaves the remark field untouched.
			// Text the user typed before the response arrived is replaced.
			private void fillInputForm() {
				if (defInput != null) {
					etMajor.setText(defInput.getMajor());
					etPhoneNo.setText(defInput.getUsingMobile());
					etRealname.setText(defInput.getTrueName());
					etSchoolNo.setText(defInput.getStudentNo());
					etTeacherName.setText(defInput.getInstructorName());
				}
			}
			
			private boolean isSuccess(int statusCode, JSONObject obj) {
				return statusCode == 200 && obj != null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
			
			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
		});
	}
	
	private void findRolesOfOrg() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("organizationId", this.id);
		AsyncHttpUtil.get(Urls.Org.ROLES_OF_ORG, params, new JsonHttpResponseHandler(){
			// A reply shaped as an object is accepted but ignored, so no role rows appear and no
			// error is shown.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Org.ROLES_OF_ORG);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				if (isSuccess(statusCode, res)) {
					Gson gson = new Gson();
					String responseString = res.toString();
					roleItems = gson.fromJson(responseString, new TypeToken<List<RoleItem>>(){}.getType());
					updateRolesView();
				}
			}
			
			private boolean isSuccess(int statusCode, JSONArray array) {
				// An empty array counts as no result: roleItems keeps its previous value and no
				// rows are added.
				return statusCode == 200 && array != null && array.length() > 0;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
			
			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
		});
	}
	
	/**
	 * Inside the anonymous handlers, this names the handler, so this method returns the activity
	 * for use as a Context.
	 */
	private Context getThis() {
		return this;
	}
	
	private void updateRolesView() {
		// Appends rows without clearing llRoles first. Each click listener captures its own
		// roleItem and check image, so tapping a row selects exactly that role.
		for (final RoleItem roleItem : roleItems) {
			// Inflated with no parent, so layout params declared on role_item's root are not
			// applied when the row is added.
			View view = getLayoutInflater().inflate(R.layout.role_item, null, false);
			TextView tvRole = (TextView) view.findViewById(R.id.tvRoleName);
			final ImageView checkedStatus = (ImageView) view.findViewById(R.id.ivCheckedStatus);
			tvRole.setText(roleItem.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRole(roleItem , checkedStatus);
				}
			});
			
			llRoles.addView(view);
		}
	}
	
	private void selectRole(RoleItem ri, ImageView checkedStatus) {
		// A null role is ignored, leaving the previous selection and marks unchanged.
		if (ri != null) {
			this.selectedRoleItem = ri;
			// Resets every row's mark to grey, then marks the tapped row blue, so only one
			// selection is visible. With three rows and the second tapped, rows 0 to 2 turn grey
			// and then row 1 turns blue.
			int c = llRoles.getChildCount();
			for (int i = 0; i < c; i++) {
				ImageView iv = (ImageView) llRoles.getChildAt(i).findViewById(R.id.ivCheckedStatus);
				iv.setImageDrawable(Qk.getDrawable(this, R.drawable.checked_grey));
			}
			checkedStatus.setImageDrawable(Qk.getDrawable(this, R.drawable.checked_blue));
		}
	}
}
