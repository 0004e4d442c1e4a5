/*
 * Runs the main tabbed screen after login: it builds a five-tab bottom bar, fetches the user's
 * profile, unread counts and update info from the app server, and logs into the chat service.
 * onCreate wires views, then starts the requests, then click handlers, then broadcast receivers. A
 * successful profile fetch loads the avatar and starts chat login, and a successful login reloads
 * conversations, re-runs the batch user lookup and saves contacts. The version check can lead to a
 * confirm dialog, an APK download with a progress dialog, a signature check and the system
 * installer. Shared state such as user info, selected school, contacts and unread count lives in
 * the AppApplication singleton.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.model.MsgStat;
import com.app.campus.model.UserInfo;
import com.app.campus.model.VersionInfo;
import com.app.campus.ui.fragement.TabActivityFragement;
import com.app.campus.ui.fragement.TabNewsContainerFragement;
import com.app.campus.ui.fragement.TabOrgContainerFragement;
import com.app.campus.ui.fragement.TabSocialContainerFragement;
import com.app.campus.util.AppUtil;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.FileUtil;
import com.app.campus.util.IMUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands itself to the application singleton in onCreate so other code can reach it, and keeps most
 * data in that singleton rather than in its own fields.
 */
public class IndexActivity extends BaseFragmentActivity {
	/**
	 * Built in initBottomTabs; each tab's tag is a localized string, and the title logic matches
	 * tabs by comparing against those same strings.
	 */
	private FragmentTabHost mTabHost;

	/**
	 * Created anew in the download handler's onStart, so it is null until a download has started;
	 * the progress handler and closePd both use it.
	 */
	private ProgressDialog downloadApkPd;
	/**
	 * Built by initBase and used by every loadPhoto call, so initBase must run before any photo is
	 * displayed.
	 */
	private DisplayImageOptions options;

	/**
	 * Starts empty and is set only by the tab-change listener, which is attached after all tabs
	 * are added; until the user switches tabs, no branch of updateTitleByCondition matches.
	 */
	private String selectedTabName="";
	
	private TextView tvMsgNum;
	private CircularImageView ivUserPhoto;
	private ImageView ivSelectSchool;
	
	private TextView tvIndexHeaderTitle;
	private TextView tvChatUnReadNum;
	
	/**
	 * Replaced by each downloadNewApp call and kept so that exitBy2Click can cancel a running
	 * download; null if no download was started.
	 */
	private AsyncHttpClient downloadClient;
	
	
	/**
	 * Created as a field of the activity, so it binds to the main thread's looper and the dialog
	 * is only touched there; the download's onProgress posts what 0 with a boxed Integer percent
	 * in the range 0 to 100, matching the dialog's max of 100.
	 */
	private Handler updateProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新进度条
			case 0:
				Integer value = (Integer) msg.obj;
				downloadApkPd.setProgress(value);
				downloadApkPd.setMessage("当前下载进度:" + value + "%");
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Order matters: the layout must be set before initViews looks up views, and initEvents uses
	 * ivSelectSchool and tvIndexHeaderTitle, which initViews assigns, so swapping them would throw
	 * on null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("log", "################ IndexActivity onCreate ##################");
		setContentView(R.layout.index);
		AppApplication.getInstance().setMainActivity(this);
		
		initViews(savedInstanceState);
		initComponents();
		initEvents();
		
		initBr();
	}
	
	/**
	 * Both receivers stay registered for the activity's lifetime and onDestroy unregisters them;
	 * the priorities only affect ordered broadcasts.
	 */
	private void initBr() {
		IntentFilter intentFilter = new IntentFilter(
				"com.app.campus.refresh.akk_tab_fragement");
		intentFilter.setPriority(100);
		registerReceiver(this.schoolChangedRefresh, intentFilter);
		
		newMsgReceiver =new NewMessageBroadcastReceiver();
		IntentFilter newMsgIntentFilter=new IntentFilter("com.app.campus.new_im_msg");
		newMsgIntentFilter.setPriority(6000);
		registerReceiver(newMsgReceiver, newMsgIntentFilter);
	}

	/**
	 * initBase runs first so display options exist before the profile callback calls loadPhoto;
	 * findMsgStat is also called again from onResume.
	 */
	private void initComponents() {
		this.initBase();
		this.initPush();
		this.findUserInfo();//findUserInfo里面会调用iminit
		// This reads the conversations held by the chat manager when onCreate runs; those that
		// load after IM login are fetched again once the login has loaded them.
		this.findBatchFromAppServer();
		this.findBatchGroupChatUserInfo();
		this.checkNewVersion();
		this.findMsgStat();
	}

	/**
	 * RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888; images are
	 * cached both on disk and in memory.
	 */
	private void initBase() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 获取用户信息，并进行初始化
	 */
	private void findUserInfo() {
		// Both parameters carry the logged-in user's own id, so the request fetches that user's
		// own profile.
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		params.put("targetUserId", AppApplication.getInstance()
				.getLoginResult().getUserId());
		AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject res) {
						// 日志打印
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
						LogUtil.out("res is:" + (null == res ? "null" : res.toString()));

						// 对返回的接口结果进行处理
						if (isSuccess(statusCode, res)) {
							// The JSON object is turned back into text and mapped onto UserInfo by
							// Gson, matching JSON keys to field names.
							String responseString = res.toString();
							Gson gson = new Gson();
							UserInfo userInfo = gson.fromJson(responseString,
									UserInfo.class);
							// On success the user info, the school name and the school id for the
							// activity tab are stored together; a user without a school id stores
							// no school id.
							if (userInfo != null) {
								AppApplication.getInstance().setUserInfo(
										userInfo);
								AppApplication.getInstance()
										.setLastSelectSchoolForAct(
												userInfo.getSchoolName());
								AppApplication.getInstance()
										.setLastSelectSchoolIdForAct(
												userInfo.getSchoolId() == null ? null
														: userInfo.getSchoolId().toString());
								loadPhoto(userInfo);
								initIM();
							} else {
								ToastUtil.toastShort(getThis(), "获取用户信息错误");
							}
						}

					}
					
					// Only status 200 with a non-null body counts; any other status reaching
					// onSuccess is ignored with no toast.
					private boolean isSuccess(int statusCode, JSONObject res) {
						return (statusCode == 200) && (null != res);
					}

					// The three onFailure overloads cover the error body arriving as text, as a
					// JSON object or as a JSON array; all show the same generic error toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

				});
	}

	/**
	 * Lets anonymous handler classes pass the activity as a Context, where a bare this would refer
	 * to the handler.
	 */
	private Context getThis() {
		return this;
	}

	private void initPush() {
		Log.d("log", "initializing sdk...");
		// Push: 初始化sdk
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	/**
	 * Credentials come from IMUtil. On success, groups and conversations are loaded before
	 * findBatchFromAppServer runs again, so conversations that only exist after login are
	 * included; any exception, including those from processContactsAndGroups, is only printed.
	 * onError only logs and does not retry.
	 */
	private void initIM() {
		String imName = getImAccount();
		String imPwd = getImPwd();

		EMChatManager.getInstance().login(imName, imPwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d("log", "initIM onSuccess");
				try {
					// 初始化群组
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					findBatchFromAppServer();
					// 处理好友和群组
					processContactsAndGroups();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d("log", "initIM onProgress");
			}

			@Override
			public void onError(int code, String message) {
				Log.d("log", "initIM onError，message is:" + message);
				Log.d("log", "initIM info is");
				Log.d("log", imName);
			}
		});
	}

	private String getImPwd() {
		return IMUtil.getLoginUserImPwd(this);
	}

	private String getImAccount() {
		return IMUtil.getLoginUserImName(this);
	}

	private void initViews(Bundle savedInstanceState) {
		ivUserPhoto = (CircularImageView) findViewById(R.id.ivHomeLeft);
		tvMsgNum = (TextView) findViewById(R.id.tvMsgNum);
		tvChatUnReadNum=(TextView) findViewById(R.id.tvChatUnReadNum);
		
		tvIndexHeaderTitle=(TextView) findViewById(R.id.tvIndexHeaderTitle);
		ivSelectSchool=(ImageView) findViewById(R.id.ivSelectSchool);
		this.initBottomTabs();
	}

	/**
	 * Adds five tabs in a fixed order: social, activity, post, news and org. Each gets its own
	 * inflated indicator view because one view cannot be the indicator for two tabs.
	 */
	private void initBottomTabs() {
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhostMain);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);

		// 每个Tab使用单独创建的指示器
		View indicator = getLayoutInflater().inflate(
				R.layout.tab_main_indicator, mTabHost.getTabWidget(), false);
		TextView tvTabMainIndicator = (TextView) indicator
				.findViewById(R.id.tvTabMainIndicator);
		tvTabMainIndicator.setText(getResources().getText(
				R.string.index_tab_social).toString());

		((ImageView) indicator.findViewById(R.id.ivTabMain))
				.setImageResource(R.drawable.tab_social_drawable);

		mTabHost.addTab(
				mTabHost.newTabSpec(
						Qk.getText(this, R.string.index_tab_social))
						.setIndicator(indicator),
				TabSocialContainerFragement.class, null);

		// --------------------
		indicator = getLayoutInflater().inflate(
				R.layout.tab_main_indicator, mTabHost.getTabWidget(), false);
		tvTabMainIndicator = (TextView) indicator
				.findViewById(R.id.tvTabMainIndicator);
		tvTabMainIndicator.setText(getResources().getText(
				R.string.index_tab_activity).toString());

		((ImageView) indicator.findViewById(R.id.ivTabMain))
				.setImageResource(R.drawable.tab_activity_drawable);

		mTabHost.addTab(
				mTabHost.newTabSpec(
						Qk.getText(this, R.string.index_tab_activity))
						.setIndicator(indicator),
				TabActivityFragement.class, null);

		// --------------------
		indicator = getLayoutInflater().inflate(
				R.layout.tab_main_indicator, mTabHost.getTabWidget(), false);
		// INVISIBLE, unlike GONE, keeps the indicator's space, so the post tab still takes a slot
		// in the bar and the other four stay in place; this tab reuses the social container
		// fragment class.
		indicator.setVisibility(View.INVISIBLE);
		tvTabMainIndicator = (TextView) indicator
				.findViewById(R.id.tvTabMainIndicator);
		tvTabMainIndicator.setText(getResources().getText(
				R.string.index_tab_post).toString());

		((ImageView) indicator.findViewById(R.id.ivTabMain))
				.setImageResource(R.drawable.tab_social_drawable);

		mTabHost.addTab(
				mTabHost.newTabSpec(Qk.getText(this, R.string.index_tab_post))
						.setIndicator(indicator),
				TabSocialContainerFragement.class, null);

		// --------------------
		indicator = getLayoutInflater().inflate(
				R.layout.tab_main_indicator, mTabHost.getTabWidget(), false);
		tvTabMainIndicator = (TextView) indicator
				.findViewById(R.id.tvTabMainIndicator);
		tvTabMainIndicator.setText(getResources().getText(
				R.string.index_tab_news).toString());

		((ImageView) indicator.findViewById(R.id.ivTabMain))
				.setImageResource(R.drawable.tab_news_drawable);

		mTabHost.addTab(
				mTabHost.newTabSpec(Qk.getText(this, R.string.index_tab_news))
						.setIndicator(indicator),
				TabNewsContainerFragement.class, null);

		// --------------------
		indicator = getLayoutInflater().inflate(
				R.layout.tab_main_indicator, mTabHost.getTabWidget(), false);
		tvTabMainIndicator = (TextView) indicator
				.findViewById(R.id.tvTabMainIndicator);
		tvTabMainIndicator.setText(getResources().getText(
				R.string.index_tab_org).toString());

		((ImageView) indicator.findViewById(R.id.ivTabMain))
				.setImageResource(R.drawable.tab_org_drawable);

		mTabHost.addTab(
				mTabHost.newTabSpec(Qk.getText(this, R.string.index_tab_org))
						.setIndicator(indicator),
				TabOrgContainerFragement.class, null);
		// Attached only after every addTab call, so adding tabs never triggers it; each real
		// switch stores the tag and refreshes the title.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabName) {
				selectedTabName=tabName;
				Log.d("log", "tab changed to:" + tabName);
				updateTitleByCondition();
			}
		});
	}

	/**
	 * Maps the current tab tag to a title mode. Social shows the app name, activity shows the last
	 * school picked for the activity tab with the picker icon visible, and news and org show the
	 * user's own school. Any other value, such as the post tab or the initial empty string,
	 * matches no branch and leaves the title as it was.
	 */
	private void updateTitleByCondition() {
		if(selectedTabName.equals(getResources().getText(
				R.string.index_tab_social).toString())){
			//如果是第一个Tab
			this.updateTitleToAppName();
		}else if(selectedTabName.equals(getResources().getText(
				R.string.index_tab_activity).toString())){
			//如果是act的Tab
			this.updateTitleToSelectSchool();
		}else if(selectedTabName.equals(getResources().getText(
				R.string.index_tab_news).toString())){
			//如果是news的Tab
			this.updateTitleToSchoolName();
		}else if(selectedTabName.equals(getResources().getText(
				R.string.index_tab_org).toString())){
			//如果是org的Tab
			this.updateTitleToSchoolName();
		}
		
	}

	/**
	 * Assumes initViews has already run; the header title opens the school picker only while the
	 * activity tab is selected.
	 */
	private void initEvents() {
		findViewById(R.id.llPublish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSelectTopic();
					}
				});
		ivSelectSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectActivitySchool();
			}
		});
		tvIndexHeaderTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isActTabSelected()){
					selectActivitySchool();					
				}
			}
		});
	}

	/**
	 * Matches by the localized tab label, so it depends on the tag strings staying the same as the
	 * ones used in initBottomTabs.
	 */
	private boolean isActTabSelected() {
		return selectedTabName.equals(getResources().getText(
				R.string.index_tab_activity).toString());
	}

	private void selectActivitySchool() {
		Intent intent = new Intent();
		intent.setClass(this, SelectSchoolActivity.class);
		// Marks the picker as opened from the activity tab; the chosen school is read back from
		// the singleton when onResume refreshes the title.
		intent.putExtra("PARAM_IS_FROM_ACT_TAB", true);
		startActivity(intent);
	}

	private void startSelectTopic() {
		Intent intent = new Intent();
		// Opens the topic screen in insert mode, using the C.TOPIC_MODE_INSERT value under
		// PARAM_ID.
		intent.putExtra("PARAM_ID", C.TOPIC_MODE_INSERT);
		intent.setClass(this, TopicActivity.class);
		startActivity(intent);
	}

	/**
	 * The public signature taking a View matches what the android:onClick layout attribute
	 * requires.
	 */
	public void startUserMenu(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserMenuActivity.class);
		startActivity(intent);
	}

	public void startNotice(View view) {
		Intent intent = new Intent();
		intent.setClass(this, NoticeActivity.class);
		startActivity(intent);
	}

	/***************************************************
	 * 获得服务器端的联系人列表并保存
	 **********************************************/
	private void processContactsAndGroups() throws EaseMobException {
		// Builds a username-to-User map from the chat server's contact names, giving each an index
		// letter, then adds three fixed entries keyed item_new_friends, item_groups and
		// item_chatroom. Because HashMap.put replaces, a contact with one of those names would be
		// overwritten. The map is stored in memory and in the database, then the blacklist and
		// groups are fetched. Server errors propagate as EaseMobException to initIM, which catches
		// them.
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			// The User was just created with no nickname, so the index letter comes from the
			// username.
			setUserHearder(username, user);
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getString(com.easemob.chatuidemo.R.string.Application_and_notify);
		newFriends.setNick(strChat);

		// This entry is added after the contact loop, so it never passes through setUserHearder
		// here and its header stays unset.
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getString(com.easemob.chatuidemo.R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		// An empty header keeps the fixed group and chat-room entries out of the lettered groups.
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"聊天室"
		User chatRoomItem = new User();
		String strChatRoom = getString(com.easemob.chatuidemo.R.string.chat_room);
		chatRoomItem.setUsername("item_chatroom");
		chatRoomItem.setNick(strChatRoom);
		chatRoomItem.setHeader("");
		userlist.put("item_chatroom", chatRoomItem);

		// 存入内存
		AppApplication.getInstance().setContactList(userlist);
		// 存入db
		System.out.println("----------------" + userlist.values().toString());
		// The database receives a copy of the map's values, so it holds the same entries as the
		// in-memory list.
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance()
				.getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * 设置hearder属性，按昵称或用户名的首字母分类
	 */
	protected void setUserHearder(String username, User user) {
		// Uses the nickname if one is set, otherwise the username. item_new_friends gets an empty
		// header and a name starting with a digit gets "#". Otherwise the first character is
		// turned into pinyin and its first letter is uppercased, and any result outside a to z
		// becomes "#". For example "zhang3" gives "Z", "3abc" gives "#", and "@bob" gives "#". An
		// empty name makes charAt(0) throw.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			// The uppercased header is lowercased again only for the range check against a and z;
			// the stored header stays uppercase.
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 设置用户头像
	 * 
	 * @param userInfo
	 */
	private void loadPhoto(UserInfo userInfo) {
		// A blank thumb URL falls back to the default_user drawable.
		if (StringUtil.isNotBlank(userInfo.getThumb())) {
			ImageLoader.getInstance().displayImage(userInfo.getThumb(),
					ivUserPhoto, options);
		} else {
			ImageLoader
					.getInstance()
					.displayImage(
							"drawable://" + R.drawable.default_user,
							ivUserPhoto, options);
		}
	}

	/**
	 * Runs after onCreate and again on every return to this screen, so changes made elsewhere,
	 * such as a new school choice, show up. The activity-tab line sets the school title, and
	 * updateTitleByCondition then sets it again while also fixing the picker icon's visibility.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		this.refreshUserPhoto();
		this.findMsgStat();
		this.updateUnReadMsg();

		if (isActTabSelected()) {
			this.updateTitleToLastSelectedSchoolName();
		}
		this.updateTitleByCondition();
	}

	/**
	 * Only toggles the badge's visibility from the singleton count and never sets its text; zero
	 * or a negative count hides it.
	 */
	private void updateUnReadMsg() {
		int count=AppApplication.getInstance().getUnReadMsgNum();
		if(count>0){
			this.tvChatUnReadNum.setVisibility(View.VISIBLE);
		}else{
			this.tvChatUnReadNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until findUserInfo has stored a profile, so the avatar at first start is set by
	 * that request's callback instead.
	 */
	private void refreshUserPhoto() {
		UserInfo userInfo = AppApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			this.loadPhoto(userInfo);
		}
	}

	/**
	 * Sends the platform and the installed version code. Progress dialog helpers from the base
	 * class open when the request starts and close when it finishes, whether it succeeds or fails.
	 */
	private void checkNewVersion() {
		RequestParams params = new RequestParams();
		params.put("platformType", "AndroidPhone");
		params.put("currentVersion", AppUtil.getAppVersionCode(this));

		AsyncHttpUtil.get(Urls.System.CHECK_NEW_VERSION, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// 开启等待框
						showProgressDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// 关闭等待框
						closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject res) {
						// 日志打印
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.System.CHECK_NEW_VERSION);
						LogUtil.out("res is:" + (null == res ? "null" : res.toString()));

						// 对返回的接口结果进行处理
						if (isSuccess(statusCode, res)) {
							String responseString = res.toString();
							Gson gson = new Gson();
							VersionInfo versionInfo = gson.fromJson(
									responseString, VersionInfo.class);
							if (this.hasNewVersion(versionInfo)) {
								IndexActivity.this.downloadInApp(versionInfo);
							}
						}

					}

					// No version comparison is made on the client: any parsed response with both
					// an id and an APK URL is treated as an update.
					private boolean hasNewVersion(VersionInfo versionInfo) {
						boolean result = false;
						if (null != versionInfo && null != versionInfo.getId()
								&& null != versionInfo.getAndroidApkUrl()) {
							result = true;
						}
						return result;
					}

					private boolean isSuccess(int statusCode, JSONObject res) {
						return (statusCode == 200) && (null != res);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

				});
	}

	/**
	 * The mandatory flag is compared to "false" ignoring case, so "False", "false" or "FALSE"
	 * gives the optional dialog and a cancelable download. Any other value, for example "True",
	 * gives the mandatory dialog, whose quit button ends the process. The flag must not be null,
	 * since toLowerCase is called on it.
	 */
	private void downloadInApp(final VersionInfo appUpdate) {
		if (appUpdate.getMandatoryFlag().toLowerCase()
				.equals("False".toLowerCase())) {
			// 如果是不必须升级
			DialogCallBack callBack = new DialogCallBack() {
				@Override
				public void call() {
					IndexActivity.this.downloadNewApp(appUpdate, true);
				}
			};

			// The title resource is formatted with the version name and update time as its two
			// arguments.
			String title = getResources().getString(
					R.string.msg_update_title, appUpdate.getVersionName(),
					appUpdate.getUpdateTime());
			String message = appUpdate.getUpdateSummary() + "\n";
			CustomDialogUtil.showDialog(getThis(), title, message, false,
					callBack, null);
		} else {
			// 如果是必须升级
			DialogCallBack positiveCallback = new DialogCallBack() {
				@Override
				public void call() {
					IndexActivity.this.downloadNewApp(appUpdate, false);
				}
			};
			DialogCallBack negativeCallback = new DialogCallBack() {
				@Override
				public void call() {
					System.exit(0);
				}
			};

			String title = getResources().getString(
					R.string.msg_update_title, appUpdate.getVersionName(),
					appUpdate.getUpdateTime());
			String message = getResources().getString(
					R.string.msg_update_mandatory_msg)
					+ "\n" + appUpdate.getUpdateSummary() + "\n";
			String confirmYes = getResources().getString(
					R.string.msg_update_confirm_yes);
			String confirmQuit = getResources().getString(
					R.string.msg_update_confirm_quit);

			CustomDialogUtil.showDialogWithButtons(getThis(), title, message,
					false, positiveCallback, negativeCallback, confirmYes,
					confirmQuit);
		}
	}

	/**
	 * Creates a fresh client for each call and stores it in downloadClient, replacing any earlier
	 * one. A blank APK URL sends no request and shows no dialog. allowCancel controls whether the
	 * progress dialog can be dismissed while the download goes on.
	 */
	private void downloadNewApp(final VersionInfo appUpdate,
			final boolean allowCancel) {
		// 开启下载
		File targetFile = FileUtil.getDownloadNewApkFile("");

		downloadClient = new AsyncHttpClient();

		if (!StringUtil.isBlank(appUpdate.getAndroidApkUrl())) {
			downloadClient.get(appUpdate.getAndroidApkUrl(),
					new FileAsyncHttpResponseHandler(targetFile) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							// Closes the progress dialog before the toast, so a failed download
							// does not leave a blocking dialog on screen.
							closePd();
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File response) {
							Log.d("log", "download new version apk success!");
							String filePath = response.getAbsolutePath();
							Log.d("log", "filePath:" + filePath);

							// The downloaded file is only passed to the installer if its package
							// name and signing certificates match the installed app; otherwise it
							// is deleted and the dialog is closed.
							if (!hasSameSigner(response)) {
								Log.d("log", "downloaded apk does not match installed package");
								response.delete();
								closePd();
								return;
							}

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(response),
									"application/vnd.android.package-archive");
							IndexActivity.this.startActivity(intent);
							closePd();
						}

						// Relies on onStart having assigned downloadApkPd; calling cancel and then
						// dismiss closes the dialog whether or not it was already canceled.
						private void closePd() {
							downloadApkPd.cancel();
							downloadApkPd.dismiss();
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// The product is computed as a long so that a large byte count times
							// 100 cannot overflow an int before the division; for example
							// 52,428,800 bytes of 104,857,600 gives 50. A totalSize of zero or
							// below (no length sent) shows 0.
							int currentProgress = totalSize > 0 ? (int) (bytesWritten * 100L
									/ totalSize) : 0;
							Log.d("log", "onProgress:" + currentProgress);

							// what 0 is the only case the progress handler acts on.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = currentProgress;
							updateProgressHandler.sendMessage(msg);
						}

						@Override
						public void onCancel() {
							// Reached when the request is canceled, for example by
							// cancelAllRequests in exitBy2Click, so the dialog is closed then as
							// well.
							super.onCancel();
							closePd();
						}

						@Override
						public void onStart() {
							super.onStart();
							// A new dialog is created for each download, and it is cancelable only
							// for optional updates.
							downloadApkPd = showUpdatingProgressDialog(allowCancel);
							downloadApkPd.show();
						}

					});
		}
	}

	/**
	 * Returns false if the archive cannot be parsed, has no signatures, or declares a different
	 * package name. Otherwise it compares the installed app's signature array with the archive's
	 * using Arrays.equals, which needs the same count and order. A missing installed package also
	 * gives false.
	 */
	private boolean hasSameSigner(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Builds a horizontal bar from 0 to 100 with determinate progress. In the cancelable case the
	 * button only cancels the dialog; no listener cancels the request, so the download keeps
	 * running and the handler keeps updating the hidden dialog.
	 */
	private ProgressDialog showUpdatingProgressDialog(boolean allowCancel) {
		ProgressDialog mProgressDialog;
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(Qk.getText(this,
				R.string.msg_update_downloading_msg));
		mProgressDialog.setMessage(Qk.getText(this,
				R.string.msg_update_downloading_msg));
		mProgressDialog.setProgress(0);
		mProgressDialog.setMax(100);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(allowCancel);
		if (allowCancel) {
			mProgressDialog.setButton(
					Qk.getText(this, R.string.msg_update_downloading_bg),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}
		return mProgressDialog;
	}

	/**
	 * Static, so the flag is shared by every instance of this activity; it is true only during the
	 * two seconds after a first back press.
	 */
	private static Boolean isExit = false;

	/**
	 * super.onKeyDown is never called, so the default back handling does not run; back presses
	 * only go through exitBy2Click, and the method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets the flag, shows a toast and schedules a reset after 2000 ms on a Timer
	 * thread. A second press before the reset cancels any download, finishes and ends the process.
	 * For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the
	 * toast again.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			ToastUtil.toastLong(this, "再次点击退出App");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			if(downloadClient!=null){
				downloadClient.cancelAllRequests(true);				
			}
			finish();
			System.exit(0);
		}
	}

	/**
	 * 获取群组中用户的信息
	 */
	private void findBatchGroupChatUserInfo() {
		// Fetches all organization members for the user and passes them to the singleton with
		// addUserInfos, whereas the batch lookup uses setUserInfos. Every failure overload is
		// empty, so errors are ignored without a toast.
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
						.getUserId());

		AsyncHttpUtil.get(Urls.Org.ALL_ORG_MEMBERS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						// 日志打印
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Org.ALL_ORG_MEMBERS);
						LogUtil.out("res is:" + (null == res ? "null" : res.toString()));

						// 对返回的接口结果进行处理
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();

							List<UserInfo> userInfos = gson.fromJson(
									responseString,
									new TypeToken<List<UserInfo>>() {
									}.getType());
							if (userInfos != null && userInfos.size() > 0) {
								AppApplication.getInstance().addUserInfos(
										userInfos);
							}
						}

					}

					// An empty array counts as failure, so an empty member list stores nothing.
					private boolean isSuccess(int statusCode, JSONArray array) {
						return (statusCode == 200) && (null != array)
								&& (array.length() > 0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {

					}

				});
	}

	/**
	 * 获取批量的用户信息
	 */
	private void findBatchFromAppServer() {
		// Joins the ids with a trailing comma, for example ids 12 and 34 give "12,34,". An empty
		// list sends no request. Called once from onCreate and again after chat login, because
		// conversations may only be loaded by then.
		List<String> userIds = this.getBatchUsers();
		if (userIds != null && userIds.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String s : userIds) {
				sb.append(s + ",");
			}
			RequestParams params = new RequestParams();
			params.put("ps", C.DEFAULT_MAX_PS);
			params.put("pn", C.DEFAULT_PN);
			params.put("userIds", sb.toString());

			AsyncHttpUtil.get(Urls.Personal.BATCH_GET_USERINFO, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray res) {
							// 日志打印
							super.onSuccess(statusCode, headers, res);
							LogUtil.outSuccess(Urls.Personal.BATCH_GET_USERINFO);
							LogUtil.out("res is:" + (null == res ? "null" : res.toString()));

							// 对返回的接口结果进行处理
							if (isSuccess(statusCode, res)) {
								Gson gson = new Gson();
								String responseString = res.toString();

								List<UserInfo> userInfos = gson.fromJson(
										responseString,
										new TypeToken<List<UserInfo>>() {
										}.getType());
								if (userInfos != null && userInfos.size() > 0) {
									AppApplication.getInstance().setUserInfos(
											userInfos);
								}
							}
						}
						private boolean isSuccess(int statusCode, JSONArray array) {
							return (statusCode == 200) && (null != array)
									&& (array.length() > 0);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						}
					});

		}
	}

	/**
	 * Only conversations holding at least one message and whose user name contains an underscore
	 * are used; the id is the text before the first underscore, so "1024_abc" gives "1024". Two
	 * names with the same prefix add that id twice.
	 */
	private List<String> getBatchUsers() {
		List<String> userIds = new ArrayList<String>();
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0
					&& conversation.getUserName().contains("_")) {
				String userId = conversation.getUserName().split("_")[0];
				Log.d("log", "chat with userId :" + userId);
				userIds.add(userId);
			}
		}
		return userIds;
	}
	
	/**
	 * 获取未读消息
	 */
	private void findMsgStat() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());

		AsyncHttpUtil.get(Urls.Personal.MSG_STAT, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject res) {
						// 日志打印
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Personal.MSG_STAT);
						LogUtil.out(res.toString());

						// 对返回的接口结果进行处理
						if (isSuccess(statusCode, res)) {
							String responseString = res.toString();
							Gson gson = new Gson();
							MsgStat stat = gson.fromJson(responseString,
									MsgStat.class);

							if (stat != null) {
								Log.d("log", "stat:" + stat);
								IndexActivity.this.updateMsgLabel(stat);
							}
						}

					}
					
					private boolean isSuccess(int statusCode, JSONObject res) {
						return (statusCode == 200) && (null != res);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						ToastUtil.toastShort(IndexActivity.this.getThis(),
								Qk.getText(IndexActivity.this.getThis(),
										R.string.common_itf_exception));
					}

				});
	}
	
	/**
	 * 根据新的信息，更新框内信息
	 * @param stat
	 */
	private void updateMsgLabel(MsgStat stat) {
		if (stat != null && stat.getAll().intValue()>0) {
			tvMsgNum.setText("" + stat.getAll());
			tvMsgNum.setVisibility(View.VISIBLE);
		} else {
			tvMsgNum.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Used for the social tab; the school picker icon is hidden because the title shows no school.
	 */
	private void updateTitleToAppName() {
		tvIndexHeaderTitle.setText(Qk.getText(this, R.string.app_campus_name));
		ivSelectSchool.setVisibility(View.GONE);
	}

	
	private void updateTitleToSchoolName() {
		// This reads from the stored user info, which is only stored after findUserInfo succeeds;
		// until then the title is blank.
		UserInfo userInfo = AppApplication.getInstance().getUserInfo();
		tvIndexHeaderTitle.setText(userInfo == null ? "" : userInfo.getSchoolName());
		ivSelectSchool.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the school last picked for the activity tab, which findUserInfo first sets to the
	 * user's own school, and shows the picker icon.
	 */
	private void updateTitleToSelectSchool() {
		tvIndexHeaderTitle.setText(AppApplication.getInstance().getLastSelectSchoolForAct());
		ivSelectSchool.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the same text as updateTitleToSelectSchool but leaves the picker icon as it is.
	 */
	private void updateTitleToLastSelectedSchoolName() {
		tvIndexHeaderTitle.setText(AppApplication.getInstance().getLastSelectSchoolForAct());
	}
	
	/**
	 * Unregisters both receivers set up in initBr; the null checks skip any receiver field that
	 * was never assigned.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(schoolChangedRefresh!=null){
			this.unregisterReceiver(schoolChangedRefresh);			
		}
		
		if(newMsgReceiver!=null){
			this.unregisterReceiver(newMsgReceiver);			
		}
	}
	
	private BroadcastReceiver schoolChangedRefresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	private NewMessageBroadcastReceiver newMsgReceiver;
	
	/**
	 * Registered with registerReceiver, so onReceive runs on the main thread and can update the
	 * badge directly from the singleton's unread count; as an inner class it holds a reference to
	 * the activity until it is unregistered.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnReadMsg();
		}
	}
	
	
}
