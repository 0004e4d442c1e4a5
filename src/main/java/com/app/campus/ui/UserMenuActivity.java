/*
 * Shows the signed-in user's profile header and a vertical menu of personal sections, and handles
 * logging out. onCreate loads the configuration, builds the menu rows and then fills the profile,
 * either from the user info cached in AppApplication or by fetching it from the server and caching
 * it there. Each menu row opens its section's activity, and the chat-history row also carries an
 * unread-count badge that onResume refreshes on every return after the first. Quitting asks for
 * confirmation, unbinds the push client id on the server, clears login state and returns to the
 * login entry screen.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.config.ConfigData;
import com.app.campus.model.BaseModel;
import com.app.campus.model.MenuItem;
import com.app.campus.model.UserInfo;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.PrefUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserMenuActivity extends BaseFragmentActivity{

	/**
	 * Receives one inflated row per entry of menuItems, in the same order; onResume relies on
	 * child i matching menuItems.get(i).
	 */
	private LinearLayout llMenus;
	private List<MenuItem> menuItems=null;
	

	@InjectView(R.id.ivMale) ImageView ivMale;
	@InjectView(R.id.tvUserName) TextView tvUserName;
	@InjectView(R.id.tvSex) TextView tvSex;
	@InjectView(R.id.tvSchool) TextView tvSchool;
	@InjectView(R.id.tvSignContent) TextView tvSignContent;
	@InjectView(R.id.ivUserPhoto) CircularImageView ivUserPhoto;
	
	private UserInfo userInfo;
	private DisplayImageOptions options;	

	/**
	 * Stays false until the first onResume finishes, so the badge counts set while the rows were
	 * built are not recomputed on the initial resume.
	 */
	private boolean updateNum=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_menu);
		
		// Order matters: initViews iterates menuItems and uses options, both set by initConfig,
		// and initData writes into views that are bound inside initViews.
		initConfig();
		initViews();
		initData();
	}
	
	/**
	 * Uses the cached user info when present; otherwise it requests it, and the response handler
	 * renders it once it arrives.
	 */
	private void initData() {
		userInfo=AppApplication.getInstance().getUserInfo();
		if(userInfo!=null) {
			updateInfo();
		} else {
			getUserInfo();
		}
	}
	
	/**
	 * Re-reads the user from AppApplication rather than the field, so it renders whatever
	 * getUserInfo stored there; it does nothing while no user is cached.
	 */
	private void updateInfo() {
		userInfo=AppApplication.getInstance().getUserInfo();
		if(userInfo!=null) {
			if(StringUtil.isNotBlank(userInfo.getRealName())) {
				tvUserName.setText(userInfo.getRealName());
			}
			// The sex text is set only when sexMap has a label for the value; an unmapped value
			// leaves the previous text in place.
			if(ConfigData.sexMap.get(userInfo.getSex())!=null) {
				tvSex.setText(ConfigData.sexMap.get(userInfo.getSex()));
			}
			// Only C.SEX_FEMALE picks the female icon; any other value, including an unmapped one,
			// shows the male icon.
			if(userInfo.getSex()==C.SEX_FEMALE) {
				ivMale.setImageDrawable(Qk.getDrawable(this, R.drawable.female));
			} else {
				ivMale.setImageDrawable(Qk.getDrawable(this, R.drawable.male));
			}
			tvSignContent.setText(userInfo.getDescription());
			tvSchool.setText(userInfo.getSchoolName());
			loadPhoto();
		}
	}

	private void initConfig() {
		// Shows a placeholder while loading, caches on disk and in memory, and decodes as RGB_565,
		// which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Menu entries are loaded only once; a list that is already set is kept.
		if(menuItems==null) {
			menuItems=ConfigData.getUserMenus();
		}
	}

	private void initViews() {
		llMenus =(LinearLayout) this.findViewById(R.id.llmenus);
		
		// Binds the annotated fields; it must run after setContentView so the ids resolve.
		ButterKnife.inject(this);
		
		for(final MenuItem menuItem:menuItems) {
			View itemView=getLayoutInflater().inflate(R.layout.user_menu_item, null);
			final TextView tvUnReadMsgNum=(TextView)itemView.findViewById(R.id.tvUnReadMsgNum);
			final TextView tvLabel=(TextView)itemView.findViewById(R.id.tvLabel);
			tvLabel.setText(menuItem.getName());
			ImageView ivLeft=(ImageView) itemView.findViewById(R.id.ivLeft);
			ImageLoader.getInstance().displayImage("drawable://" + menuItem.getIcId(), ivLeft, options);
			itemView.setTag(menuItem.getType());
			
			// Sets the badge for the chat-history row; other rows keep the badge as inflated.
			updateUnReadMsgNum(menuItem,tvUnReadMsgNum);

			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					final Intent intent = new Intent();
					// Each menu type maps to one section activity; an unknown type leaves the
					// intent without a target class.
					switch (menuItem.getType()) {
					case ConfigData.USER_MENU_INFO: // 个人资料
						intent.setClass(UserMenuActivity.this, MyInfoActivity.class); 
						break;
					case ConfigData.USER_MENU_ACT: // 我的活动
						intent.setClass(UserMenuActivity.this, UserActActivity.class); 
						break;
					case ConfigData.USER_MENU_ORG: // 我的组织
						intent.setClass(UserMenuActivity.this, UserOrgActivity.class); 
						break;
					case ConfigData.USER_MENU_ARTICLE: // 我的文章
						intent.setClass(UserMenuActivity.this, UserArticleActivity.class); 
						break;
					case ConfigData.USER_MENU_INTER_ARTICLE: // 我的收藏
						intent.setClass(UserMenuActivity.this, UserFavArticleActivity.class); 
						break;
					case ConfigData.USER_MENU_CHAT_HISTORY: // 最新消息
						intent.setClass(UserMenuActivity.this, UserChatHistoryActivity.class); 
						break;
					default:
						break;
					}
					if(intent.getClass()!=null) {
						startActivity(intent);
					}
				}
			});
			
			llMenus.addView(itemView);
		}
	}
	
	/**
	 * Only the chat-history row is touched. A count of 3 shows "3" and makes the badge visible; a
	 * count of 0 or below still sets the text but hides the badge.
	 */
	private void updateUnReadMsgNum(final MenuItem menuItem,final TextView tvUnReadMsgNum) {
		if(menuItem.getType()==ConfigData.USER_MENU_CHAT_HISTORY) {
			int count=AppApplication.getInstance().getUnReadMsgNum();
			if(count>0) {
				tvUnReadMsgNum.setText(""+count);
				tvUnReadMsgNum.setVisibility(View.VISIBLE);
			} else {
				tvUnReadMsgNum.setText(""+count);
				tvUnReadMsgNum.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Click handler; the confirmation dialog runs doQuitUser only through its callback.
	 */
	public void quit(View v) {
		DialogCallBack callBack=new DialogCallBack() {
			public void call() {
				doQuitUser();
			}
		};
		String title=this.getResources().getString(R.string.quit_title);
		String message=this.getResources().getString(R.string.quit_msg);
		CustomDialogUtil.showDialog(getThis(), title, message, false, callBack, null);
	}
	
	private void doQuitUser() {
		
		// Runs first because it reads the user id and push client id from the current login state
		// before logout and clearLoginInfo run; the request itself completes asynchronously.
		unBindPush();
		
		AppApplication.getInstance().logout(null);
		AppApplication.getInstance().clearLoginInfo();
		PrefUtil.clearMobileNo(getThis());
		
		// Closes the other open screens so the login entry screen is left as the way back in;
		// finish then removes this screen.
		AppApplication.getInstance().closeMainActivity();
		AppApplication.getInstance().closeRegisterActs();
		
		// 返回到登录页面
		Intent intent=new Intent();
		intent.setClass(this, LoginEntryActivity.class);
		startActivity(intent);
		
		finish();
	}
	

	/*
	 * 解绑定推送
	 */
	private void unBindPush() {
		// Skipped when no push client id is stored.
		if(!(StringUtil.isBlank(AppApplication.getInstance().getPushClientId()))) {
			RequestParams params=new RequestParams();
			params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
			params.put("clientId", AppApplication.getInstance().getPushClientId());

			AsyncHttpUtil.delete(getThis(), Urls.Push.UN_BIND, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
					super.onSuccess(statusCode, headers, res);
					LogUtil.outSuccess(Urls.Push.UN_BIND);
					LogUtil.out("res is:"+(res==null?"null":res.toString()));
					// Only a 200 with a body is parsed, and the result is only logged, so a failed
					// unbind does not stop the logout.
					if(isSuccess(statusCode,res)) {
						final String responseString=res.toString();
						Gson gson=new Gson();
						BaseModel result=gson.fromJson(responseString, BaseModel.class);
						if(result!=null&&result.isSuccess()) {
							Log.d("log", "unBindPush successfully!");
						} else {
							Log.d("log", "unBindPush failed!");
						}
					}
				}
				
				private boolean isSuccess(int statusCode,JSONObject res) {
					return statusCode == 200&&res!=null;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
	}
	
	private void getUserInfo() {
		RequestParams params=new RequestParams();
		// The user asks for their own profile, so the same id is sent both as requester and as
		// target.
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("targetUserId", AppApplication.getInstance().getLoginResult().getUserId());
		
		AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
				LogUtil.out("res is:"+(res==null?"null":res.toString()));
				if(isSuccess(statusCode,res)) {
					final String responseString=res.toString();
					Gson gson=new Gson();
					UserInfo userInfo=gson.fromJson(responseString, UserInfo.class);
					if(userInfo!=null) {
						// Stored in AppApplication before updateInfo runs, because updateInfo
						// reads from there and not from this field.
						UserMenuActivity.this.userInfo=userInfo;
						AppApplication.getInstance().setUserInfo(UserMenuActivity.this.userInfo);
						updateInfo();
					} else {
						ToastUtil.toastShort(getThis(), "获取用户信息错误");
					}
				}
			}
			
			private boolean isSuccess(int statusCode,JSONObject res) {
				return statusCode == 200&&res!=null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
	
	

	
	/**
	 * Returns the activity as a Context for use inside anonymous handlers, where this would mean
	 * the handler.
	 */
	private Context getThis() {
		return this;
	}

	
	private void loadPhoto() {
		if(StringUtil.isNotBlank(userInfo.getThumb())) {
			ImageLoader.getInstance().displayImage(userInfo.getThumb(), ivUserPhoto,options);
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_photo_default, ivUserPhoto,options);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-renders the profile each time the screen returns, so any user info cached in
		// AppApplication since the last render shows up.
		updateInfo();
		
		if(updateNum) {
			// Walks the rows by index; it relies on llMenus holding exactly one row per menu item,
			// in menuItems order, as initViews built them.
			for(int i=0;i<llMenus.getChildCount();i++) {
				final TextView tvUnReadMsgNum=(TextView)llMenus.getChildAt(i).findViewById(R.id.tvUnReadMsgNum);
				final MenuItem menu=this.menuItems.get(i);
				updateUnReadMsgNum(menu, tvUnReadMsgNum);
			}
		}
		
		updateNum=true;
		
	}
	
	/**
	 * Click handler that opens ConfigActivity.
	 */
	public void startConfig(View v) {
		final Intent intent = new Intent();
		intent.setClass(UserMenuActivity.this, ConfigActivity.class); 
		startActivity(intent);
	}


}
