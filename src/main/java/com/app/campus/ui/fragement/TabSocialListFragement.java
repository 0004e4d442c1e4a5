/*
 * Shows a paged, pull-to-refresh list of social posts for the category code passed in the
 * arguments, with optional banners and a rotating line of hot-topic titles above it. Creating the
 * view registers two broadcast receivers and wires the list, then requests banners and hot topics
 * at the same time. The banner response, success or failure, starts the first list load, so posts
 * are requested only after the banner attempt has ended. Hot topics, once loaded, are cycled by a
 * Runnable on a Handler that onPause and onDestroy stop and onResume restarts. The items list and
 * the page counter pn are shared by every list request and by the adapter.
 */
package com.app.campus.ui.fragement;

import com.app.campus.util.Urls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BannerItem;
import com.app.campus.model.SocialItem;
import com.app.campus.model.TopicItem;
import com.app.campus.ui.SocialDetailActivity;
import com.app.campus.ui.TopicActivity;
import com.app.campus.ui.adapter.TabSocialItemAdapter;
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

/**
 * 社交列表
 * 
 */
public class TabSocialListFragement extends BaseFragement {
	private View rootView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Backing list given to the adapter through setData; an initial load or a refresh clears it, a
	 * load-more appends to it, and the click handler indexes into it.
	 */
	private List<SocialItem> items = new ArrayList<SocialItem>();
	/**
	 * Read from the "PARAM_ID" argument; sent as filterType on every list request and compared
	 * with the PARAM_ID extra of refresh broadcasts.
	 */
	private String cateCode = "";
	private TabSocialItemAdapter socialItemAdapter;
	private TextView tvHotTopic;
	private LinearLayout hotTopic;
	/**
	 * Time in milliseconds each hot-topic title stays on screen before the next one replaces it.
	 */
	public static final int TOPIC_TEXT_DELAY_MILLIS = 8000;
	/**
	 * Set to null by cleanupHandler and replaced in onResume; every post first checks it for null,
	 * so a paused page posts nothing.
	 */
	private Handler handler = new Handler();
	private List<TopicItem> topicItems;
	/**
	 * Size of topicItems; currentTopicNum is the index of the next title to show and wraps to 0
	 * when it reaches this value.
	 */
	private int topicNum = 0;
	private int currentTopicNum = 0;
	/**
	 * Becomes true once hot topics have loaded; onResume restarts the title cycle only then,
	 * because the runnable reads topicItems.
	 */
	private boolean isInit = false;
	/**
	 * Set by the school-changed broadcast and cleared by the next onResume, which then reloads the
	 * first page.
	 */
	private boolean reInit = false;
	private boolean isBrRegistered = false;
	/**
	 * Filled by findBanners before the first list load and handed to the adapter on each
	 * successful list load, but only when it is not empty.
	 */
	private List<BannerItem> bannerItems;

	/**
	 * Shows the title at currentTopicNum, advances the index and posts itself again after the
	 * delay, so a single post keeps the cycle going.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			Log.d("log", "runnable:" + Thread.currentThread() + ","
					+ currentTopicNum + ",type:" + cateCode);
			// Wraps before reading: with 3 topics the indexes shown are 0, 1, 2; after index 2 the
			// counter is 3, so the next run resets it to 0.
			if (currentTopicNum == topicNum) {
				currentTopicNum = 0;
			}
			TopicItem topicItem = topicItems.get(currentTopicNum);
			if (topicItem != null) {
				tvHotTopic.setText(topicItem.getTitle());
			}
			currentTopicNum++;
			// cleanupHandler sets handler to null, which ends the cycle after this run; onResume
			// starts it again with a new Handler.
			if (handler != null) {
				handler.postDelayed(this, TOPIC_TEXT_DELAY_MILLIS);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reloads the first page only when the broadcast's PARAM_ID matches this page's cateCode, so
	 * pages of other categories listening on the same action ignore it.
	 */
	private BroadcastReceiver autoRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String paramId = intent.getStringExtra("PARAM_ID");
			if (paramId.equals(cateCode)) {
				findList(C.FIND_TYPE_REFRESH);
			}
		}

	};
	/**
	 * Only sets a flag; the reload waits for the next onResume.
	 */
	private BroadcastReceiver schoolChangedRefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			reInit = true;
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_social_list_fragement,
				container, false);
		// Both receivers are registered on the activity, so closeBrs has to unregister them on the
		// same activity; only the first view creation registers them.
		if (isAdded() && !isBrRegistered) {
			isBrRegistered = true;
			IntentFilter refreshFilter = new IntentFilter(
					"com.app.campus.refresh.social_fragement");
			refreshFilter.setPriority(100);
			getActivity().registerReceiver(autoRefreshReceiver, refreshFilter);

			IntentFilter schoolChangedFilter = new IntentFilter(
					"com.app.campus.refresh.akk_tab_fragement");
			schoolChangedFilter.setPriority(100);
			getActivity().registerReceiver(schoolChangedRefresh, schoolChangedFilter);
		}
		// initParams runs first because findList needs cateCode, and initEvents runs before
		// initViews because initViews uses the actualListView that initEvents assigns.
		initParams();
		initEvents();
		initViews();
		findBanners();
		findHotTopics();
		return rootView;
	}

	/**
	 * Requests the hot topics for the logged-in user; a 200 response with a non-empty array shows
	 * the topic bar and starts the title cycle, while any failure shows a short error toast.
	 */
	private void findHotTopics() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		AsyncHttpUtil.get(Urls.Social.HOT_TOPIC_LIST, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						LogUtil.outSuccess(Urls.Social.HOT_TOPIC_LIST);
						LogUtil.out("res is:"
								+ (response == null ? "null" : response
										.toString()));
						if (isSuccess(statusCode, response)) {
							Gson gson = new Gson();
							String responseString = response.toString();
							topicItems = gson
									.fromJson(
											responseString,
											new TypeToken<List<TopicItem>>() {
											}.getType());
							if (topicItems != null && topicItems.size() > 0) {
								// Lets onResume restart the cycle later.
								isInit = true;
								hotTopic.setVisibility(View.VISIBLE);
								topicNum = topicItems.size();
								updateHotTopic();
							}
						}
					}

					private boolean isSuccess(int statusCode,
							JSONArray response) {
						return statusCode == 200 && response != null
								&& response.length() > 0;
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
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
					}
				});
	}

	/**
	 * Removing pending runs before posting keeps a single cycle running; when the page is paused
	 * the handler is null and onResume starts the cycle instead.
	 */
	private void updateHotTopic() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		}
	}

	/**
	 * Requests the social banners; the first list load is chained to its response so that the
	 * adapter can receive bannerItems on that load.
	 */
	private void findBanners() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		params.put("type", C.BANNER_SOCIAL);
		AsyncHttpUtil.get(Urls.System.BANNER_LIST, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						LogUtil.outSuccess(Urls.System.BANNER_LIST);
						LogUtil.out("res is:"
								+ (response == null ? "null" : response
										.toString()));
						// The parsed list is stored whatever its size; an empty list is later
						// skipped by the size check in findList.
						Gson gson = new Gson();
						String responseString = response.toString();
						bannerItems = gson.fromJson(responseString,
								new TypeToken<List<BannerItem>>() {
								}.getType());
						findList(C.FIND_TYPE_INIT);
					}

					private boolean isSuccess(int statusCode,
							JSONArray response) {
						return statusCode == 200 && response != null
								&& response.length() > 0;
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

					// A failed banner request still loads the list, only without banners.
					private void handleException() {
						findList(C.FIND_TYPE_INIT);
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
					}
				});
	}

	/**
	 * Needs an arguments bundle to have been set on this fragment; cateCode becomes null when it
	 * has no "PARAM_ID" entry.
	 */
	private void initParams() {
		Bundle data = getArguments();
		cateCode = data.getString("PARAM_ID");
		Log.d("log", "cateCode:" + cateCode);
	}

	private Context getThis() {
		return getActivity();
	}

	private void initViews() {
		tvHotTopic = (TextView) rootView.findViewById(R.id.tvHotTopic);
		hotTopic = (LinearLayout) rootView.findViewById(R.id.hotTopic);
		// The adapter survives view recreation; a new one is made only while none exists and the
		// fragment is attached.
		if (socialItemAdapter == null) {
			if (isAdded()) {
				socialItemAdapter = new TabSocialItemAdapter(getActivity());
			}
		}
		actualListView.setAdapter(socialItemAdapter);

		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SocialItem item = items.get(position - 1);// header
						if (item != null) {
							Intent intent = new Intent();
							intent.putExtra("PARAM_ID", item.getId());
							intent.setClass(getActivity(),
									SocialDetailActivity.class);
							startActivity(intent);
						}
					}
				});
		// Opens TopicActivity in topic-list mode.
		hotTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到热门话题列表
				Intent intent = new Intent();
				intent.putExtra("PARAM_ID", C.TOPIC_MODE_LIST);
				intent.setClass(getActivity(),
						TopicActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Pulling down reloads the first page and pulling up requests the next one.
	 */
	private void initEvents() {
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.plvSocialList);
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

		// Assigned here because initViews sets the adapter and click listener on this view.
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
	}

	// findType: 0 = initial load, 1 = refresh, 2 = load next page
	private void findList(final int findType) {
		LogUtil.out("findType :" + findType);
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		// The category code filters the posts on the server side.
		params.put("filterType", this.cateCode);
		params.put("ps", ps);

		// Initial loads and refreshes reset the counter to C.DEFAULT_PN, and load-more increments
		// it before the request is sent; if that request fails, it is decremented again so the
		// next pull-up asks for the same page.
		if (findType == C.FIND_TYPE_REFRESH || findType == C.FIND_TYPE_INIT) {
			pn = C.DEFAULT_PN;
			params.put("pn", pn);
		} else {
			pn += 1;
			params.put("pn", pn);
		}
		AsyncHttpUtil.get(Urls.Social.LIST, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						LogUtil.outSuccess(Urls.Social.LIST);
						LogUtil.out("res is:"
								+ (response == null ? "null" : response
										.toString()));
						// Unlike the other two requests, an empty array counts as success here, so
						// a refresh that returns nothing clears the list.
						if (isSuccess(statusCode, response)) {
							Gson gson = new Gson();
							String responseString = response.toString();
							List<SocialItem> tmp = gson.fromJson(
									responseString,
									new TypeToken<List<SocialItem>>() {
									}.getType());
							if (tmp == null) {
								tmp = new ArrayList<SocialItem>();
							}
							// The list is cleared only after a good response, so a failed refresh
							// keeps the old posts on screen.
							if (findType == C.FIND_TYPE_REFRESH || findType == C.FIND_TYPE_INIT) {
								items.clear();
							}
							items.addAll(tmp);
							if (bannerItems != null && bannerItems.size() > 0) {
								socialItemAdapter.setBannerItems(bannerItems);
								socialItemAdapter.setIsShowBanner(true);
							}
							socialItemAdapter.setData(items);
							socialItemAdapter.notifyDataSetChanged();
						} else {
							// Takes back the page increment made before the request.
							if (findType == C.FIND_TYPE_MORE) {
								pn--;
							}
						}

						// Ends the pull-to-refresh indicator in both the success and the rejected
						// case; handleException does the same for failures.
						mPullRefreshListView.onRefreshComplete();
					}

					private boolean isSuccess(int statusCode, JSONArray response) {
						return statusCode == 200 && response != null;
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
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(),
										R.string.common_itf_exception));
						if (findType == C.FIND_TYPE_MORE) {
							pn--;
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});

	}

	/**
	 * Stops the title cycle and unregisters both receivers registered in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanupHandler();
		closeBrs();
	}

	private void closeBrs() {
		// Checked on the activity, not isAdded(): a page that was removed or detached is no longer
		// added when it is destroyed, and its receivers must still go.
		if (autoRefreshReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(autoRefreshReceiver);
		}
		if (schoolChangedRefresh != null && getActivity() != null) {
			getActivity().unregisterReceiver(schoolChangedRefresh);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cleanupHandler();
	}

	/**
	 * Once the handler is null, the running Runnable stops posting itself; onResume creates a new
	 * Handler to start again.
	 */
	private void cleanupHandler() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
		}
	}

	/**
	 * Applies any pending post update first, restarts the title cycle if topics were loaded, then
	 * runs the reload requested by a school change.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshListData();
		if (isInit) {
			handler = new Handler();
			handler.post(runnable);
		}
		if (reInit) {
			reInit = false;
			findList(C.FIND_TYPE_REFRESH);
		}
	}

	/**
	 * Copies the like and comment state of the post held on the application object onto the item
	 * in this list with the same id, then clears it so the update is applied once.
	 */
	private void refreshListData() {
		SocialItem tmp = AppApplication.getInstance().getTmpSocialItem();
		if (tmp != null) {
			for (SocialItem socialItem : items) {
				if (socialItem.getId().equals(tmp.getId())) {
					socialItem.setLiked(tmp.getLiked());
					socialItem.setCommentNum(tmp.getCommentNum());
					socialItem.setLikes(tmp.getLikes());
					socialItem.setLikeNum(tmp.getLikeNum());
					break;
				}
			}
			socialItemAdapter.notifyDataSetChanged();
			AppApplication.getInstance().setTmpSocialItem(null);
		}
	}
}
