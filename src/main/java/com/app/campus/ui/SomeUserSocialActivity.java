/*
 * Shows another user's profile above a paged, pull-to-refresh list of that user's social posts.
 * onCreate reads the target id from the intent, builds the list and header, and wires the chat
 * row. It then issues two independent GET requests: one fills someUserInfo and the header, the
 * other fills items through findList. Pulling down reloads from the first page and pulling up asks
 * for the next. The page number pn is shared across these requests and rolled back when a
 * load-more fails. Tapping a post opens its detail screen, and the chat row opens a conversation
 * once the profile has loaded.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.SocialItem;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.adapter.TabSocialItemAdapter;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SomeUserSocialActivity extends BaseFragmentActivity {
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;
	private TabSocialItemAdapter socialAdapter;

	/**
	 * Id of the user whose profile and posts are shown. It is set once from the PARAM_ID extra and
	 * sent as targetUserId in both requests.
	 */
	private String targetUserId = "";
	/**
	 * Backing list handed to the adapter. Item clicks index straight into it, so its order must
	 * match the rows shown below the headers.
	 */
	private List<SocialItem> items = new ArrayList<SocialItem>();
	/**
	 * Stays null until the profile request succeeds; the chat click and chatWith use that to tell
	 * that loading is still in progress.
	 */
	private UserInfo someUserInfo;

	@InjectView(R.id.ivUserPhoto)
	CircularImageView ivUserPhoto;

	@InjectView(R.id.ivSex)
	ImageView ivSex;

	@InjectView(R.id.tvUserName)
	TextView tvUserName;

	@InjectView(R.id.tvSchoolName)
	TextView tvSchoolName;

	@InjectView(R.id.tvDesc)
	TextView tvDesc;

	@InjectView(R.id.rlChat)
	RelativeLayout rlChat;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.some_user_list_view);
		
		findViewById(R.id.llroot).setBackgroundColor(getResources().getColor(R.color.common_grey));
		
		// Avatar image options: a placeholder while loading, disk and memory caching, and RGB_565
		// decoding, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// initParams must set targetUserId before initData sends it. initViews injects rlChat from
		// the header view, so initEvents would hit a null field if it ran first.
		initParams();
		initViews();
		initEvents();
		initData();
	}

	private void initEvents() {
		rlChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (someUserInfo != null) {
					chatWith();
				}
			}
		});
	}

	private void initParams() {
		// Requires the launching intent to carry a PARAM_ID extra; any value type works, since it
		// is turned into a string.
		targetUserId = getIntent().getExtras().get("PARAM_ID").toString();
	}

	private void initData() {
		findUserInfo();

		findList(C.FIND_TYPE_INIT);
	}

	/**
	 * Asks for the target user's profile on behalf of the logged-in user. A non-200 status or null
	 * body returns silently, and a null parse result shows an error toast. Each of the three
	 * onFailure overloads shows the common interface-error toast.
	 */
	private void findUserInfo() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		params.put("targetUserId", targetUserId);

		AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params,
				new JsonHttpResponseHandler() {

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
						someUserInfo = gson.fromJson(responseString,
								UserInfo.class);

						if (someUserInfo != null) {
							updateHeaderView();
						} else {
							ToastUtil.toastShort(getThis(), "获取用户信息错误");
						}
					}

					private boolean isSuccess(int statusCode, JSONObject res) {
						return (statusCode == 200 && res != null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONArray errorResponse) {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
					}
				});
	}

	private void updateHeaderView() {
		if (someUserInfo == null) {
			return;
		}

		loadPhoto();
		
		tvDesc.setText(someUserInfo.getDescription());

		tvSchoolName.setText(someUserInfo.getSchoolName());
		tvUserName.setText(someUserInfo.getRealName());

		// A null sex skips the comparison and falls through to the female icon, as does any value
		// other than C.SEX_MALE.
		if ((someUserInfo.getSex()!=null) && someUserInfo.getSex() == C.SEX_MALE) {
			ivSex.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.male));
		} else {
			ivSex.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.female));
		}
	}

	private void initViews() {
		initHeader(true, true, false, "他的动态", "");

		if (socialAdapter == null) {
			socialAdapter = new TabSocialItemAdapter(this);
			socialAdapter.setIsShowBottomDivider(true);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						findList(C.FIND_TYPE_REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						findList(C.FIND_TYPE_MORE);
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();

		// The profile header is inflated on its own and added as a list header, so it scrolls
		// together with the posts.
		View headerView = getLayoutInflater().inflate(
				R.layout.userinfo_headerview, null);
		actualListView.addHeaderView(headerView);

		actualListView.setAdapter(socialAdapter);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the first two rows are list headers
				if (position - 2 < 0) {
					return;
				}
				
				// With two header rows, position 2 maps to items.get(0), position 3 to
				// items.get(1), and so on.
				SocialItem item = items.get(position - 2);

				if (item != null) {
					Intent intent = new Intent();

					intent.putExtra("PARAM_ID", item.getId());

					intent.setClass(SomeUserSocialActivity.this,
							SocialDetailActivity.class);

					startActivity(intent);
				}
			}
		});

		// Injects against headerView because the annotated views live in userinfo_headerview, not
		// in the activity's content layout.
		ButterKnife.inject(this, headerView);
		
		registerForContextMenu(actualListView);
	}

	/**
	 * Loads one page of the target user's posts, with findType choosing the page. Init and refresh
	 * restart at C.DEFAULT_PN, and load-more advances pn by one. Example: with pn at 3, a pull-up
	 * requests page 4; if that request fails, pn drops back to 3, so the next pull-up asks for
	 * page 4 again.
	 */
	private void findList(final int findType) {
		LogUtil.out("findType :" + findType);

		String userId = AppApplication.getInstance().getLoginResult()
				.getUserId();

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("targetUserId", targetUserId);
		params.put("ps", ps);

		if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
			pn = C.DEFAULT_PN;
		} else {
			pn = pn + 1;
		}
		params.put("pn", pn);

		AsyncHttpUtil.get(Urls.Social.LIST_BY_USER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray array) {
						super.onSuccess(statusCode, headers, array);

						LogUtil.outSuccess(Urls.Social.LIST_BY_USER);

						if (!isSuccess(statusCode, array)) {
							if (findType == C.FIND_TYPE_MORE) {
								// 重置页码
								pn--;
							}

							mPullRefreshListView.onRefreshComplete();
							return;
						}

						Gson gson = new Gson();

						String responseString = array.toString();

						List<SocialItem> tmp = gson.fromJson(responseString,
								new TypeToken<List<SocialItem>>() {
								}.getType());

						// An empty page changes nothing for init or load-more. An empty refresh
						// still clears items, so a user whose posts were all removed ends up with
						// an empty list.
						if (tmp != null && (tmp.size() > 0 || findType == C.FIND_TYPE_REFRESH)) {
							if (findType == C.FIND_TYPE_REFRESH) {
								items.clear();// 下拉刷新，则清除原有数据
							}

							items.addAll(tmp);// 下拉刷新或滚动到底部加载更多

							// setData receives the same items list every time, and
							// notifyDataSetChanged makes the list redraw from it.
							socialAdapter.setData(items);
							socialAdapter.notifyDataSetChanged();
						}

						// onRefreshComplete is also called on the rejected-response path and in
						// handleException, so the pull indicator is released whichever way the
						// request ends.
						mPullRefreshListView.onRefreshComplete();
					}

					private boolean isSuccess(int statusCode, JSONArray array) {
						return (statusCode == 200 && array != null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handleException();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						handleException();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						handleException();
					}

					private void handleException() {
						if (findType == C.FIND_TYPE_MORE) {
							// 重置页码
							pn--;
						}

						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));

						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	private Context getThis() {
		return this;
	}

	private void loadPhoto() {
		if (StringUtil.isNotBlank(someUserInfo.getThumb())) {
			ImageLoader.getInstance().displayImage(someUserInfo.getThumb(),
					ivUserPhoto, options);
		} else {
			ImageLoader.getInstance().displayImage("drawable://"
					+ R.drawable.default_holder_9, ivUserPhoto, options);
		}
	}

	/**
	 * Opens a chat only once the profile has loaded with an IM user name. The target's id is
	 * compared as a string with the logged-in user's id to block messaging oneself. ChatActivity
	 * receives the IM user name as userId and the real name for display.
	 */
	public void chatWith() {
		if (someUserInfo != null && StringUtil.isNotBlank(someUserInfo.getImUserName())) {
			if (someUserInfo.getUserId().toString()
					.equals(AppApplication.getInstance().getLoginResult()
							.getUserId())) {
				ToastUtil.toastShort(getThis(), "不能私信自己!");
				return;
			}

			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", someUserInfo.getImUserName());
			intent.putExtra("userDisplayName", someUserInfo.getRealName());
			startActivity(intent);
		} else {
			ToastUtil.toastShort(this, "信息查询中，请稍等");
		}
	}
}
