/*
 * Shows the signed-in user's own posts in a pull-to-refresh list and opens a post's detail screen
 * when a row is tapped. onCreate builds the views and loads the first page. Pulling down reloads
 * from the first page and pulling up asks for the next one; both go through findList, whose
 * response handler shares the items list and the base class's page counter pn. Each non-empty page
 * is put into items and handed to the adapter, and the adapter reports deletions back through
 * onItemDelete, which edits the same list.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.SocialItem;
import com.app.campus.ui.adapter.MySocialItemAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserArticleActivity extends BaseFragmentActivity implements
		MySocialItemAdapter.OnDelete {
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;

	private MySocialItemAdapter mySocialItemAdapter;
	/**
	 * One list is shared by the adapter, the row click handler and onItemDelete. It is handed to
	 * the adapter again after each change.
	 */
	private List<SocialItem> items = new ArrayList<SocialItem>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_list_view);
		initViews();
		findList(C.FIND_TYPE_INIT);
	}

	private void initViews() {
		initHeader(true, true, false, "我的校园贴", ""); // 初始化顶部
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);
		// Pull down maps to FIND_TYPE_REFRESH and pull up to FIND_TYPE_MORE, so the two gestures
		// differ only in how findList sets pn.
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
		actualListView.setDividerHeight(2);
		registerForContextMenu(actualListView);
		// The adapter is created once and given this activity as its delete listener, which routes
		// removals to onItemDelete.
		if (mySocialItemAdapter == null) {
			mySocialItemAdapter = new MySocialItemAdapter(getThis());
			mySocialItemAdapter.setOnDelete(this);
		}
		actualListView.setAdapter(mySocialItemAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The clicked position is one past the index in items, so i - 1 maps the row back
				// to its post; the post id is sent to SocialDetailActivity as PARAM_ID.
				SocialItem item = items.get(i - 1);
				if (item != null) {
					Intent intent = new Intent();
					intent.putExtra("PARAM_ID", item.getId());
					intent.setClass(getThis(), SocialDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void findList(int findType) {
		LogUtil.out("findType :" + findType);
		// A login result must exist, because its user id fills both userId and targetUserId and so
		// limits the list to the user's own posts.
		String userId = AppApplication.getInstance().getLoginResult()
				.getUserId();

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("targetUserId", userId);
		params.put("ps", ps);
		// INIT and REFRESH restart at C.DEFAULT_PN. MORE moves pn forward first, so with pn at 3
		// the request asks for page 4. If page 4 comes back empty or the call fails, pn is put
		// back to 3 for the next pull-up.
		if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
			pn = C.DEFAULT_PN;
			params.put("pn", pn);
		} else {
			pn++;
			params.put("pn", pn);
		}

		// userId		用户id
		// targetUserId	被查询的用户id
		// ps			页尺寸
		// pn			页数
		AsyncHttpUtil.get(Urls.Social.LIST_BY_USER, params,
				new JsonHttpResponseHandler() {
					// A JSON object response is passed to the library and nothing else happens;
					// the list only changes through the array overload.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Social.LIST_BY_USER);
						LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();
							List<SocialItem> tmp = gson.fromJson(
									responseString,
									new TypeToken<List<SocialItem>>() {
									}.getType());
							// REFRESH clears the old posts only after a non-empty page arrives, so
							// a refresh that returns nothing keeps the current list. INIT and MORE
							// append.
							if (tmp != null && tmp.size() > 0) {
								if (findType == C.FIND_TYPE_REFRESH) {
									items.clear();
								}
								items.addAll(tmp);
								mySocialItemAdapter.setData(items);
								mySocialItemAdapter.notifyDataSetChanged();
							}
						} else {
							// 返回的数据为空,分页数据还原
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
						}
						// This runs on every success path, so the pull indicator stops whether or
						// not any data was added.
						mPullRefreshListView.onRefreshComplete();
					}

					// A 200 response with an empty array counts as no data, which leads to the
					// rollback branch.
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

					// All three failure overloads come here. It undoes a MORE increment, shows the
					// common interface-error toast and stops the refresh indicator.
					private void handleException() {
						// 查询失败,分页数据还原
						if (findType == C.FIND_TYPE_MORE) {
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

	/**
	 * Gives the anonymous listeners and handlers the activity as a Context, since this inside them
	 * refers to the listener itself.
	 */
	private Context getThis() {
		return this;
	}

	@Override
	public void onItemDelete(SocialItem socialItem) {
		// This is the delete callback from the adapter. It removes the post by equality and
		// redraws the list; when items is empty, nothing happens.
		if (items != null && items.size() > 0) {
			items.remove(socialItem);
			mySocialItemAdapter.setData(items);
			mySocialItemAdapter.notifyDataSetChanged();
		}
	}
}
