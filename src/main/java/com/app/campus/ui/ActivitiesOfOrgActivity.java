/*
 * Shows a paged list of activities for one organization, whose id and name arrive as PARAM_ID and
 * PARAM_TITLE extras. Pulling down reloads the first page and pulling up asks for the next one.
 * Both gestures go through findList, which adjusts the page number pn (declared in a superclass)
 * and sends it with page size ps. Successful pages are appended to the items field, which the
 * adapter displays and the click handler indexes, so those two always refer to the same list.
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
import com.app.campus.model.ActivityItem;
import com.app.campus.ui.adapter.ActivityItemAdapter;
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

public class ActivitiesOfOrgActivity extends BaseFragmentActivity {

	private String id = "";
	private String orgName = "";
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ActivityItemAdapter activityItemAdapter;
	private List<ActivityItem> items = new ArrayList<ActivityItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_list_view);
		initParams();
		initViews();
		initData();
	}

	private void initParams() {
		// Both extras must be present and non-null, because toString() is called on them directly.
		// Any extra type works, since it is turned into a string.
		id = getIntent().getExtras().get("PARAM_ID").toString();
		orgName = getIntent().getExtras().get("PARAM_TITLE").toString();
	}

	/**
	 * The first load uses FIND_TYPE_INIT. That resets pn like a refresh but does not clear items,
	 * which are still empty at this point.
	 */
	private void initData() {
		findList(C.FIND_TYPE_INIT);
	}

	private void initViews() {
		initHeader(true, true, false, orgName, "");
		if (activityItemAdapter == null) {
			activityItemAdapter = new ActivityItemAdapter(this);
			activityItemAdapter.setDisplayType(1);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);
		// OnRefreshListener2 splits the two gestures, so the top pull and the bottom pull map to
		// different find types.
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
		actualListView.setAdapter(activityItemAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long rowId) {
				// position 0 is the list header
				if(position-1>=0){
					// The header takes position 0, so position 1 is items.get(0). The guard above
					// keeps a tap on the header from reaching index -1.
					ActivityItem item = items.get(position-1);
					if(item!=null){
						Intent intent = new Intent();
						intent.putExtra("PARAM_ID", item.getId());
						intent.setClass(ActivitiesOfOrgActivity.this, ActivityDetailActivity.class);
						startActivity(intent);
					}
				}
				
			}
		});
		registerForContextMenu(actualListView);
	}

	/**
	 * findType: 0 initial load, 1 pull-down refresh, 2 load next page.
	 */
	private void findList(final int findType) {
		// When id is null, no request is sent and the refresh indicator is left as it is.
		if (this.id != null) {
			LogUtil.out("findType :" + findType);
			RequestParams params = new RequestParams();
			params.put("userId", AppApplication.getInstance().getLoginResult()
					.getUserId());
			params.put("organizationId", id);
			params.put("ps", ps);
			// Init and refresh always ask for page C.DEFAULT_PN. Load-more raises pn first, so
			// after the first page and one more, the next pull-up asks for DEFAULT_PN + 2.
			if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
				pn = C.DEFAULT_PN;
				params.put("pn", pn);
			} else {
				// pn is raised before the reply is known. Every load-more path that adds no rows
				// lowers it again, so the same page is asked for on the next pull-up.
				pn++;
				params.put("pn", pn);
			}
			AsyncHttpUtil.get(Urls.Activity.ACTS_OF_ORG, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray res) {
							super.onSuccess(statusCode, headers, res);
							LogUtil.outSuccess(Urls.Activity.ACTS_OF_ORG);
							LogUtil.out("res is:"
									+ (res == null ? "null" : res.toString()));
							if (isSuccess(statusCode, res)) {
								Gson gson = new Gson();
								String responseString = res.toString();
								List<ActivityItem> tmp = gson
										.fromJson(
												responseString,
												new TypeToken<List<ActivityItem>>() {
												}.getType());
								// When a refresh returns an empty array, the current rows stay
								// because clear() is never reached.
								if (tmp != null && tmp.size() > 0) {
									// Only a refresh clears the list. Load-more appends its rows
									// after the existing ones, and init adds to a list that is
									// still empty.
									if (findType == C.FIND_TYPE_REFRESH) {
										items.clear();
									}
									items.addAll(tmp);
									activityItemAdapter.setData(items);
									activityItemAdapter.notifyDataSetChanged();
								} else {
									// An empty page on load-more means there are no more rows, so
									// the counter is moved back.
									if (findType == C.FIND_TYPE_MORE) {
										pn--;
									}
								}
							} else {
								// This covers a non-200 status or an empty array. Only load-more
								// undoes its increment, because init and refresh had set pn
								// directly.
								if (findType == C.FIND_TYPE_MORE) {
									pn--;
								}
							}
							// Called on every success path, so the pull indicator never stays
							// spinning once a reply arrives.
							mPullRefreshListView.onRefreshComplete();
						}

						// Status 200 with a non-empty array counts as success; an empty array is
						// handled like a failure by the caller above.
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

						// Used by every failure overload: it shows a toast, rolls back a load-more
						// increment, and stops the indicator, while items stays untouched.
						private void handleException() {
							ToastUtil.toastShort(getThis(), Qk.getText(
									getThis(), R.string.common_itf_exception));
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
							mPullRefreshListView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Gives the anonymous handler a Context that points to the Activity and not to itself.
	 */
	private Context getThis() {
		return this;
	}

}
