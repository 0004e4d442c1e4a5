/*
 * Lists the users tied to one post, activity or organization: the users who liked a post, the
 * users who liked or joined an activity, or the members of an organization. onCreate reads the
 * target id and two selector extras from the launching intent and builds the list with pulling
 * turned off. It then sets the header and calls one of four request methods. Each of these fetches
 * a single page, replaces items with the parsed users and hands the list to LikeUserAdapter.
 * Tapping a row opens that user's profile in SomeUserInfoActivity.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.adapter.LikeUserAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 放置点赞的用户，加入的用户等列表
 */
public class UserListActivity extends BaseFragmentActivity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private LikeUserAdapter likeUserAdapter;
	private List<UserInfo> items = new ArrayList<UserInfo>();
	/**
	 * The target id from PARAM_ID. It is sent as writingId, activityId or organizationId depending
	 * on which list is shown.
	 */
	private String id;
	/**
	 * Both selectors come from intent extras and stay 0 when an extra is absent, because
	 * Bundle.getInt returns 0 for a missing key.
	 */
	private int entityType = 0;
	private int userListType = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		setContentView(R.layout.common_activity_list_view);
		initParams();
		initViews();
		// Entity 1 gives post likers. Entity 2 with listUser 1 gives activity likers, and entity 2
		// with any other listUser gives joined members, so entity 2 with listUser 0 shows joined
		// users. Any other entity needs listUser 3 for organization members; otherwise no header
		// is set and no request is made.
		if (entityType == 1) {// 表示社团交流列表类型
			initHeader(true, true, false, "点赞的用户", "");
			findSocialLikerList(C.FIND_TYPE_INIT);
		} else if (entityType == 2) {
			if (userListType == 1) {
				initHeader(true, true, false, "点赞的用户", "");
				findActivityLikerList(C.FIND_TYPE_INIT);
			} else {
				initHeader(true, true, false, "加入的用户", "");
				findActivityMemberList(C.FIND_TYPE_INIT);
			}
		} else {
			if (userListType == 3) {
				initHeader(true, true, false, "组织成员", "");
				findOrgMembers(C.FIND_TYPE_INIT);
			}
		}

	}

	private void initParams() {
		// The intent must carry extras that include PARAM_ID. Its value may be of any type,
		// because it is read with get and turned into a string.
		id = getIntent().getExtras().get("PARAM_ID").toString();
		entityType = getIntent().getExtras().getInt("entity");
		userListType = getIntent().getExtras().getInt("listUser");
	}

	// 展示加入用户的列表
	private void findActivityMemberList(int findType) {
		LogUtil.out("findType :" + findType);
		// One page of size C.DEFAULT_MAX_PS is requested at C.DEFAULT_PN. pn is never moved here,
		// so only that first page is ever asked for.
		RequestParams params = new RequestParams();
		params.put(
				"userId",
				AppApplication.getInstance().getLoginResult()
						.getUserId());
		// activityId 活动id
		params.put("activityId", id);
		// pn 页码
		params.put("ps", C.DEFAULT_MAX_PS);
		params.put("pn", C.DEFAULT_PN);

		AsyncHttpUtil.get(Urls.Activity.JOINED_USERS, params,
				new JsonHttpResponseHandler() {
					// A JSON object response is passed to the library and otherwise ignored.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Social.LIKE_USERS);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();
							// The parsed list replaces items instead of being appended. The
							// adapter and the row click handler both read this new list object
							// afterwards.
							items = gson.fromJson(responseString,
									new TypeToken<List<UserInfo>>() {
									}.getType());
							if (items != null && items.size() > 0) {
								if (findType == C.FIND_TYPE_REFRESH) {
									items.clear();
								}
								likeUserAdapter.setData(items);
								likeUserAdapter.notifyDataSetChanged();
							}
						} else {
							// 返回的数据为空,分页数据还原
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
						}
						// This runs on every success path, so the refresh indicator stops even
						// when there was nothing to show.
						mPullRefreshListView.onRefreshComplete();
					}

					// A 200 response with an empty array counts as no data and leaves the current
					// list unchanged.
					private boolean isSuccess(int statusCode, JSONArray array) {
						return statusCode == 200 && array != null
								&& array.length() > 0;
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

					// All three failure overloads come here. It shows the common interface-error
					// toast and stops the indicator, and leaves pn as it is.
					private void handleException() {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
						mPullRefreshListView.onRefreshComplete();
					}
				});

	}

	// 查看组织成员
	private void findOrgMembers(int findType) {
		LogUtil.out("findType :" + findType);
		RequestParams params = new RequestParams();
		params.put(
				"userId",
				AppApplication.getInstance().getLoginResult()
						.getUserId());
		// organizationId 组织id
		params.put("organizationId", id);
		// pn 页码
		params.put("ps", C.DEFAULT_MAX_PS);
		// Paging here works as in the joined-users request: one page of C.DEFAULT_MAX_PS users at
		// C.DEFAULT_PN.
		params.put("pn", C.DEFAULT_PN);

		AsyncHttpUtil.get(Urls.Org.ORG_MEMBERS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Org.ORG_MEMBERS);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();
							// As with the other lists, the parsed members replace items as a new
							// list.
							items = gson.fromJson(responseString,
									new TypeToken<List<UserInfo>>() {
									}.getType());
							if (items != null && items.size() > 0) {
								if (findType == C.FIND_TYPE_REFRESH) {
									items.clear();
								}
								// The click handler opens a profile using getUserId for every list
								// type, so each member's id is first copied into userId.
								for (UserInfo u : items) {
									u.setUserId(u.getId());
								}
								likeUserAdapter.setData(items);
								likeUserAdapter.notifyDataSetChanged();
							}
						} else {
							// 返回的数据为空,分页数据还原
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
						}
						mPullRefreshListView.onRefreshComplete();
					}

					// An empty member array counts as no data, so an organization with no members
					// keeps whatever the list already held.
					private boolean isSuccess(int statusCode, JSONArray array) {
						return statusCode == 200 && array != null
								&& array.length() > 0;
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

					// Failures show the common error toast and stop the indicator; the list is not
					// changed.
					private void handleException() {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
						mPullRefreshListView.onRefreshComplete();
					}
				});

	}

	// 查看点赞用户列表
	private void findActivityLikerList(int findType) {
		LogUtil.out("findType :" + findType);
		RequestParams params = new RequestParams();
		params.put(
				"userId",
				AppApplication.getInstance().getLoginResult()
						.getUserId());
		// activityId 活动id
		params.put("activityId", id);
		// pn 页码
		params.put("ps", C.DEFAULT_MAX_PS);
		// This request is the same as the joined-users request, with the same page size and start
		// page, but it calls the activity likers endpoint.
		params.put("pn", C.DEFAULT_PN);

		AsyncHttpUtil.get(Urls.Activity.LIKED_USERS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Social.LIKE_USERS);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();
							// The parsed likers replace items, and the list is handed to the
							// adapter as is.
							items = gson.fromJson(responseString,
									new TypeToken<List<UserInfo>>() {
									}.getType());
							if (items != null && items.size() > 0) {
								if (findType == C.FIND_TYPE_REFRESH) {
									items.clear();
								}
								likeUserAdapter.setData(items);
								likeUserAdapter.notifyDataSetChanged();
							}
						} else {
							// 返回的数据为空,分页数据还原
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
						}
						mPullRefreshListView.onRefreshComplete();
					}

					private boolean isSuccess(int statusCode, JSONArray array) {
						return statusCode == 200 && array != null
								&& array.length() > 0;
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

					// Failures show the common error toast and stop the indicator; the list is not
					// changed.
					private void handleException() {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
						mPullRefreshListView.onRefreshComplete();
					}
				});

	}

	// 社团交流点赞信息查询
	private void findSocialLikerList(int findType) {
		LogUtil.out("findType :" + findType);
		RequestParams params = new RequestParams();
		params.put(
				"userId",
				AppApplication.getInstance().getLoginResult()
						.getUserId());
		// writingId 内容id
		params.put("writingId", id);
		// Only userId and writingId are sent. Unlike the activity and organization requests, there
		// is no ps or pn.
		AsyncHttpUtil.get(Urls.Social.LIKE_USERS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Social.LIKE_USERS);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();
							// The parsed likers replace items, as in the other three requests.
							items = gson.fromJson(responseString,
									new TypeToken<List<UserInfo>>() {
									}.getType());
							if (items != null && items.size() > 0) {
								if (findType == C.FIND_TYPE_REFRESH) {
									items.clear();
								}
								likeUserAdapter.setData(items);
								likeUserAdapter.notifyDataSetChanged();
							}
						} else {
							// 返回的数据为空,分页数据还原
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
						}
						mPullRefreshListView.onRefreshComplete();
					}

					private boolean isSuccess(int statusCode, JSONArray array) {
						return statusCode == 200 && array != null
								&& array.length() > 0;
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

					// Failures show the common error toast and stop the indicator; the list is not
					// changed.
					private void handleException() {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Gives the anonymous handlers the activity as a Context, since this inside them refers to the
	 * handler.
	 */
	private Context getThis() {
		return this;
	}

	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);
		// Pull gestures are turned off and the listener methods below are empty, so each list is
		// loaded only once, from onCreate.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setDividerHeight(0);
		registerForContextMenu(actualListView);
		// The adapter is created once. Unlike the post list, it gets no delete listener.
		if (likeUserAdapter == null) {
			likeUserAdapter = new LikeUserAdapter(getThis());
		}
		actualListView.setAdapter(likeUserAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Log.d("log", "i=" + i);
				// The clicked position is one past the index in items, so i - 1 maps the row back
				// to its user. That user's userId goes to SomeUserInfoActivity as PARAM_ID.
				UserInfo item = items.get(i - 1);
				if (item != null) {
					Intent intent = new Intent();
					intent.putExtra("PARAM_ID", item.getUserId());
					intent.setClass(getThis(), SomeUserInfoActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Image options are built in onCreate. They show default_holder_9 while an image loads, cache
	 * images in memory and on disk, and decode bitmaps as RGB_565, which uses two bytes per pixel
	 * instead of four.
	 */
	private DisplayImageOptions options;
}
