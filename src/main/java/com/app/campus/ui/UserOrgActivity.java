/*
 * Lists the logged-in user's organizations in a pull-to-refresh list with paging. findList
 * requests one page: the initial load and pull-down both reset pn to C.DEFAULT_PN, while pull-up
 * increments it and undoes the increment when the request fails or returns nothing. Loaded rows
 * accumulate in items, which the adapter shows and which item clicks index into to open an
 * organization's detail screen.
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
import com.app.campus.model.OrgItem;
import com.app.campus.ui.adapter.MyOrgItemAdapter;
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

public class UserOrgActivity extends BaseFragmentActivity {
	
	/**
	 * Every row loaded so far, in arrival order; pull-down clears it before adding, and pull-up
	 * appends to it.
	 */
	private List<OrgItem> items=new ArrayList<OrgItem>();
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private MyOrgItemAdapter orgItemAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_list_view);
		initViews();
		
		findList(C.FIND_TYPE_INIT);//初始化的行为
	}
	
	private void initViews() {
		initHeader(true,true,false,"我的组织","");
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.plvCommon);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				findList(C.FIND_TYPE_REFRESH);//下拉的行为
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				findList(C.FIND_TYPE_MORE);//上拉的行为
			}
		});
		
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		if(orgItemAdapter==null) {
			orgItemAdapter=new MyOrgItemAdapter(getThis());
		}
		
		actualListView.setAdapter(orgItemAdapter);
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one so the clicked list position lines up with items, with list
				// position 1 mapping to index 0.
				OrgItem orgItem=items.get(position-1);
				if(orgItem!=null) {
					Intent intent=new Intent();
					// Passes the organization id to OrgDetailActivity under PARAM_ID.
					intent.putExtra("PARAM_ID",orgItem.getId());
					intent.setClass(getThis(), OrgDetailActivity.class);
					startActivity(intent);
				}
			}
			
		});
		
	}
	
	//查询列表，0：初始化型，1：下拉刷新，2：上拉刷新
	private void findList(final int findType) {
		LogUtil.out("findType :"+findType);
		RequestParams params=new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("ps", ps);
		// INIT and REFRESH restart at C.DEFAULT_PN, while MORE increments pn before sending, so pn
		// holds the value last requested.
		if(findType==C.FIND_TYPE_INIT||findType==C.FIND_TYPE_REFRESH) {
			pn=C.DEFAULT_PN;
			params.put("pn", pn);
		} else {
			pn++;
			params.put("pn", pn);
		}
		
		AsyncHttpUtil.get(Urls.Org.MY_ORG, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A single JSON object instead of an array is treated as a failure.
				super.onSuccess(statusCode, headers, response);
				handleException();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Org.MY_ORG);
				LogUtil.out("res is:"+(res==null?"null":res.toString()));
				// isSuccess also rejects an empty array. If pn goes from 2 to 3 on a pull-up and
				// page 3 comes back empty, pn returns to 2, so the next pull-up asks for 3 again
				// and the list stays as it was.
				if(isSuccess(statusCode,res)) {
					final Gson gson=new Gson();
					final String responseString=res.toString();
					List<OrgItem> tmp=gson.fromJson(responseString, new TypeToken<List<OrgItem>>(){}.getType());
					if(tmp!=null&&tmp.size()>0) {
						// Only REFRESH clears the list; INIT adds to it, and it starts empty.
						if(findType==C.FIND_TYPE_REFRESH) {
							items.clear();
						}
						items.addAll(tmp);
						orgItemAdapter.setData(items);
						orgItemAdapter.notifyDataSetChanged();
					}
				} else {
					if(findType==C.FIND_TYPE_MORE) {
						pn--;
					}
				}
				// Ends the pull animation in every success outcome, including empty or rejected
				// responses.
				mPullRefreshListView.onRefreshComplete();
			}
			
			private boolean isSuccess(int statusCode,JSONArray array) {
				return statusCode == 200&&array!=null&&array.length()>0;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handleException();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handleException();
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				handleException();
			};
			
			// Shared failure path: it shows a toast, undoes the pull-up's increment so the same pn
			// is retried, and stops the refresh indicator.
			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				if(findType==C.FIND_TYPE_MORE) {
					pn--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});	
	}
	
	
	private Context getThis() {
		return this;
	}
	
}
