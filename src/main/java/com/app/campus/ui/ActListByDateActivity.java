/*
 * Shows the activities for a single date, taken from the PARAM_TITLE extra, in a list whose
 * pull-to-refresh gestures are switched off. onCreate reads the date, builds the header and list,
 * and then requests the list once. Each request sends the logged-in user id, the date and the last
 * selected school id. A non-empty JSON array reply replaces the items field and is handed to the
 * adapter. Tapping a row opens ActivityDetailActivity with that item's id.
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

public class ActListByDateActivity extends BaseFragmentActivity {

	private String date = "";
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ActivityItemAdapter activityItemAdapter;
	private List<ActivityItem> items = new ArrayList<ActivityItem>();
	
	
	/**
	 * initParams has to run before initViews and findList, because both the header title and the
	 * request use date.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_list_view);
		
		initParams();
		initViews();
		findList();
	}
	
	private void initParams(){
		date = getIntent().getStringExtra("PARAM_TITLE");
	}
	 
	/**
	 * The title wraps the date in brackets; for example, a date of 2015-05-01 gives
	 * "[2015-05-01]活动列表".
	 */
	private void initViews() {
		initHeader(true, true, false, "["+date+"]活动列表", "");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);
		// With the mode DISABLED the user cannot pull to refresh or load more, so findList is the
		// only load this screen makes.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// displayType 1 selects the adapter's list layout for this screen, as in
		// ActivitiesOfOrgActivity.
		if (activityItemAdapter == null) {
			activityItemAdapter = new ActivityItemAdapter(getThis());
			activityItemAdapter.setDisplayType(1);
		}
		actualListView.setAdapter(activityItemAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// position 0 is the list header
				ActivityItem item  = items.get(position-1);
				// Rows are offset by one because of the header, so tapping row position 1 opens
				// items.get(0).
				if(item!=null){
					Intent intent = new Intent();
					intent.putExtra("PARAM_ID", item.getId());
					intent.setClass(getThis(), ActivityDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	 
	
	private void findList(){
		RequestParams params = new RequestParams(); 
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("date", date);
		params.put("schoolId", AppApplication.getInstance().getLastSelectSchoolIdForAct());
		// Only the JSONArray success overload processes data. A JSONObject reply is handed to
		// super and changes nothing on screen.
		AsyncHttpUtil.get(Urls.Activity.ACT_DATE_LIST, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Activity.ACT_DATE_LIST);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				// An empty array counts as a failure here, so it leaves the previous list as it
				// was without showing an error toast.
				if (isSuccess(statusCode, res)) {
					Gson gson = new Gson();
					String responseString = res.toString();
					// This reassigns the items field rather than filling it, so the click handler
					// indexes the same list the adapter now shows.
					items = gson.fromJson(responseString,
							new TypeToken<List<ActivityItem>>() {
							}.getType());
					if (items != null && items.size() > 0) {
						activityItemAdapter.setData(items);
						activityItemAdapter.notifyDataSetChanged();
					}
				}
				// Runs on both the success and the rejected path, so the refresh indicator is
				// always stopped once a reply arrives.
				mPullRefreshListView.onRefreshComplete();
			}

			private boolean isSuccess(int statusCode, JSONArray array) {
				return statusCode == 200 && array != null && array.length() > 0;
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

			// Shared by all three failure overloads. It shows the generic interface error text and
			// stops the refresh indicator, and the list stays unchanged.
			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Inside the anonymous handlers, "this" refers to the handler, so this method supplies the
	 * Activity as a Context.
	 */
	private Context getThis() {
		return this;
	}
	

}
