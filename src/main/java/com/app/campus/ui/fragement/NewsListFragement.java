/*
 * Shows one news category as a pull-to-refresh list, fetched page by page from Urls.News.LIST
 * using the category id from the fragment arguments. The first load and a pull down reset the page
 * number and replace the rows. A pull up asks for the next page and appends it. The shared items
 * list is both what the adapter shows and what a row click indexes into, so the two always agree.
 * Each row's value button posts its item to Urls.News.VALUE and reports the outcome in a toast.
 */
package com.app.campus.ui.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.model.NewsItem;
import com.app.campus.ui.NewsDetailActivity;
import com.app.campus.ui.adapter.NewsItemAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.app.campus.util.Urls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * News of one category (PARAM_ID), paged; a row opens the detail, "有价值" marks it valuable.
 */
public class NewsListFragement extends BaseFragement {

	/**
	 * Handed to the adapter by reference; findList clears or appends to it, and row clicks read
	 * from it.
	 */
	private List<NewsItem> items = new ArrayList<NewsItem>();
	private PullToRefreshListView mPullRefreshListView;
	private View rootView;
	private NewsItemAdapter newsItemAdapter;
	private String categoryId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.common_fragement_list_view, container, false);
		// The category id must be in the arguments under PARAM_ID; it is sent with every list
		// request.
		categoryId = getArguments().getString("PARAM_ID");
		initViews();
		// Runs only after initViews, since the response handler uses the adapter and the list
		// view.
		findList(C.FIND_TYPE_INIT);
		return rootView;
	}

	private Context getThis() {
		return getActivity();
	}

	private void initViews() {
		newsItemAdapter = new NewsItemAdapter(getActivity());
		// Value-button taps come back through this callback, separate from the row click below.
		newsItemAdapter.setOnClickValue(new NewsItemAdapter.OnClickValue() {
			@Override
			public void onClick(NewsItem item) {
				doValue(item);
			}
		});
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plvCommon);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				findList(C.FIND_TYPE_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				findList(C.FIND_TYPE_MORE);
			}
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// The listener is set on the inner ListView, whose positions count the refresh header,
		// hence the offset below.
		actualListView.setAdapter(newsItemAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				NewsItem item = items.get(position - 1);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("PARAM_ID", String.valueOf(item.getId()));
				startActivity(intent);
			}
		});
	}

	// findType: 0 = initial load, 1 = pull down (reload), 2 = pull up (next page)
	private void findList(final int findType) {
		RequestParams params = new RequestParams();
		// Every list request needs a logged-in user, because the user id comes from the login
		// result.
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("categoryId", categoryId);
		params.put("ps", ps);
		// pn is moved before the request: a pull up from page 3 asks for 4, and any other type
		// starts again at C.DEFAULT_PN.
		if (findType == C.FIND_TYPE_MORE) {
			pn++;
		} else {
			pn = C.DEFAULT_PN;
		}
		params.put("pn", pn);

		AsyncHttpUtil.get(Urls.News.LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.News.LIST);
				// A non-200 status or an empty array leaves the rows unchanged.
				if (statusCode == 200 && res != null && res.length() > 0) {
					List<NewsItem> tmp = new Gson().fromJson(res.toString(), new TypeToken<List<NewsItem>>() {}.getType());
					// The first load and a pull down replace the rows; only a pull up keeps them
					// and appends.
					if (findType != C.FIND_TYPE_MORE) {
						items.clear();
					}
					items.addAll(tmp);
					newsItemAdapter.setData(items);
					newsItemAdapter.notifyDataSetChanged();
				} else if (findType == C.FIND_TYPE_MORE) {
					// no more pages: ask for the same page next time
					pn--;
				}
				// Reached on every success path, so the pull indicator stops spinning.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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

			// All failure overloads share this: it shows the error toast, rolls a failed pull up
			// back (4 returns to 3) so the next pull up asks for the same page again, and stops
			// the pull indicator.
			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				if (findType == C.FIND_TYPE_MORE) {
					pn--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	private void doValue(NewsItem item) {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		// The item id is sent as a string under newId.
		params.put("newId", String.valueOf(item.getId()));

		AsyncHttpUtil.post(Urls.News.VALUE, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.News.VALUE);
				// A null body counts as a failure and shows the error toast.
				BaseModel result = res == null ? null : new Gson().fromJson(res.toString(), BaseModel.class);
				if (result != null && result.isSuccess()) {
					ToastUtil.toastShort(getThis(), "已点有价值成功");
				} else {
					ToastUtil.toastShort(getThis(), "点击有价值接口错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
		});
	}
}
