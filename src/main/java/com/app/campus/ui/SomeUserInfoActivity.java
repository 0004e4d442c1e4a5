/*
 * Shows another user's profile. onCreate reads the target id from the intent, binds the views and
 * then asks the server for that user's info, sending both the logged-in user's id and the target
 * id. A successful response is parsed into UserInfo and handed to fillInfo, which shows the photo,
 * name, school, pronoun-specific labels and one row per organization. someUserInfo stays null
 * until that response arrives, so the photo tap and chatWith check it before acting. The labels
 * lead to the target's social and activity screens, and each organization row leads to its detail
 * screen.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.UserInfo;
import com.app.campus.model.UserOrgInfo;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SomeUserInfoActivity extends BaseFragmentActivity {
	@InjectView(R.id.ivUserPhoto)
	CircularImageView ivUserPhoto;
	@InjectView(R.id.tvName)
	TextView tvName;
	@InjectView(R.id.tvSchool)
	TextView tvSchool;
	@InjectView(R.id.tvLabel1)
	TextView tvLabel1;
	@InjectView(R.id.tvLabel2)
	TextView tvLabel2;
	@InjectView(R.id.tvLabel3)
	TextView tvLabel3;
	@InjectView(R.id.llOrgs)
	LinearLayout llOrgs;

	/**
	 * Shared by both branches of loadPhoto. RGB_565 stores two bytes per pixel and has no alpha
	 * channel.
	 */
	private DisplayImageOptions options;
	/**
	 * Set to 0 when the intent has no PARAM_ID extra, and that 0 is still sent in the request.
	 */
	private Integer targetUserId;
	/**
	 * Replaced by each parsed response and read by the click handlers, so it can be null until the
	 * request succeeds.
	 */
	private UserInfo someUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.some_user_info);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片颜色模式
				.build();

		// The order matters: the request in findUserInfo reads targetUserId, and its callback
		// calls fillInfo, which needs the views that initViews injects.
		initParams();
		initViews();
		findUserInfo();
	}

	private void initParams() {
		targetUserId = getIntent().getIntExtra("PARAM_ID", 0);
	}

	private void initViews() {
		initHeader(true, true, false, "个人信息", "");
		// The annotated view fields stay null until this call binds them to the layout set in
		// onCreate.
		ButterKnife.inject(this);

		ivUserPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before the profile loads, or on a profile without a thumb, does nothing.
				if (photoExists()) {
					Intent intent = new Intent();
					intent.putExtra("PARAM_URL", someUserInfo.getThumb());
					intent.setClass(SomeUserInfoActivity.this, BigImageActivity.class);
					startActivity(intent);
				}
			}

			private boolean photoExists() {
				return someUserInfo != null && someUserInfo.getThumb() != null;
			}
		});
	}

	/**
	 * Called only from the success callback with a non-null someUserInfo. Each call appends rows
	 * to llOrgs without removing earlier ones.
	 */
	private void fillInfo() {
		loadPhoto();
		tvName.setText(someUserInfo.getRealName());
		tvSchool.setText(someUserInfo.getSchoolName());
		// The "Ta" placeholder becomes the pronoun for the user's sex; for a female user "私信Ta"
		// becomes "私信她".
		tvLabel1.setText("私信Ta".replace("Ta", isMale()? "他": "她"));
		tvLabel2.setText("查看Ta的动态".replace("Ta", isMale()? "他": "她")); 
		tvLabel3.setText("查看Ta的活动".replace("Ta", isMale()? "他": "她"));
		tvLabel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSocialActivity();
			}
		});
		tvLabel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActActivity();
			}
		});

		// An absent role list, or a null entry in it, simply adds no row.
		if (someUserInfo != null && someUserInfo.getOrganRoles() != null) {
			for (final UserOrgInfo orgItem : someUserInfo.getOrganRoles()) {
				if (orgItem != null) {
					View view = getLayoutInflater().inflate(
							R.layout.user_info_org_item, null, false);
					TextView tvOrg = (TextView) view.findViewById(R.id.tvOrg);
					TextView tvOrgRole = (TextView) view
							.findViewById(R.id.tvOrgRole);
					tvOrg.setText(orgItem.getOrganName());
					tvOrgRole.setText(orgItem.getRoleName());
					
					// orgItem is final per loop pass, so each row's button opens its own
					// organization id.
					view.findViewById(R.id.tvViewDetail).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("PARAM_ID", orgItem.getOrganizationId());
							intent.setClass(getThis(), OrgDetailActivity.class);
							startActivity(intent);
						}
					});

					llOrgs.addView(view);
				}
			}
		}
	}

	/**
	 * @return 是否为男性，用户信息未加载或未设置性别时视为男性
	 */
	private boolean isMale() {
		return (someUserInfo == null || someUserInfo.getSex() == null) ? true 
				: someUserInfo.getSex() == C.SEX_MALE;
	}

	private void loadPhoto() {
		if (StringUtil.isNotBlank(someUserInfo.getThumb())) {
			ImageLoader.getInstance().displayImage(someUserInfo.getThumb(),
					ivUserPhoto, options);
		} else {
			// With no thumb, the bundled default photo is shown instead of the remote image.
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_photo_default,
					ivUserPhoto, options);
		}
	}

	/**
	 * 查询个人信息
	 */
	private void findUserInfo() {
		RequestParams params = new RequestParams();
		// Assumes a login result exists, because getLoginResult() is dereferenced directly.
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("targetUserId", targetUserId);

		AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				
				// Any status other than 200, or a null body, leaves the screen unchanged with no
				// message.
				if (isSuccess(statusCode, res)) {
					String responseString = res.toString();
					Gson gson = new Gson();
					// Gson maps the whole response object onto UserInfo.
					someUserInfo = gson.fromJson(responseString, UserInfo.class);
					if (someUserInfo != null) { // 请求成功
						fillInfo();
					} else {
						ToastUtil.toastShort(getThis(), "获取用户信息错误");
					}
				}
			}
			
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode == HttpURLConnection.HTTP_OK && res != null;
			}
			
			// The three overloads cover error bodies that arrive as text, as a JSON object or as a
			// JSON array, and each one shows the same generic error toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
		});
	}
	
	private Context getThis() {
		return this;
	}

	@Override  
    protected void onDestroy() {  
		super.onDestroy();
    }  

	public void chatWith(View view) {
		// Until a profile with a non-blank IM user name has loaded, the user is only asked to
		// wait.
		if (someUserInfo == null || !StringUtil.isNotBlank(someUserInfo.getImUserName())) {
			ToastUtil.toastShort(getThis(), "信息查询中，请稍等");
			return;
		}
		// Compares the string form of the profile's user id with the logged-in user's id to block
		// chatting with oneself.
		if (someUserInfo.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())) {
			ToastUtil.toastShort(getThis(), "不能私信自己!");
			return;
		}
		
		Intent intent = new Intent(this, ChatActivity.class);
		// The chat screen receives the IM user name under the "userId" key, not the numeric user
		// id.
		intent.putExtra("userId", someUserInfo.getImUserName());
		intent.putExtra("userDisplayName", someUserInfo.getRealName());
		startActivity(intent);
	}

	private void goToSocialActivity() {
		// targetUserId comes from getIntExtra and defaults to 0, so this check only stops the call
		// if the field is never set.
		if (targetUserId != null) {
			Intent intent = new Intent();
			intent.putExtra("PARAM_ID", targetUserId);
			intent.setClass(this, SomeUserSocialActivity.class);
			startActivity(intent);
		}
	}

	private void goToActActivity() {
		// Same navigation as goToSocialActivity, but it opens the activity list screen for the
		// same PARAM_ID.
		if (targetUserId != null) {
			Intent intent = new Intent();
			intent.putExtra("PARAM_ID", targetUserId);
			intent.setClass(this, SomeUserActActivity.class);
			startActivity(intent);
		}
	}
}
