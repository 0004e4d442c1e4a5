/*
 * Shows a topic and the writings posted under it in a pull-to-refresh list. The topic id comes
 * from the PARAM_ID extra. findList sends it with the user id, ps and pn in a GET and parses the
 * reply with Gson into a TopicWrapper held in a field. On initial and refresh loads it redraws the
 * list header from that topic, and it appends the writings to the items list that backs
 * TabSocialItemAdapter. Pull down restarts pn at C.DEFAULT_PN; pull up advances pn and steps it
 * back when nothing arrives or the call fails.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.SocialItem;
import com.app.campus.model.TopicWrapper;
import com.app.campus.ui.adapter.TabSocialItemAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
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

public class TopicDetailActivity extends BaseFragmentActivity {
	@InjectView(R.id.tvSchool)
	TextView tvSchool;
	@InjectView(R.id.tvTopic)
	TextView tvTopic;
	@InjectView(R.id.tvReply)
	TextView tvReply;
	private TopicWrapper topicWrapper;

	/**
	 * Compared against the topic's type in updateHeaderView to choose how the header behaves.
	 */
	public static final String TOPIC_TYPE_CUSTOM = "custom";
	public static final String TOPIC_TYPE_ACTIVITY = "activity";
	public static final String TOPIC_TYPE_ORG = "org";

	private String id = "";

	/**
	 * Handed to the adapter through setData and indexed by list position in the item click
	 * handler, so it must stay in the adapter's order.
	 */
	private List<SocialItem> items = new ArrayList<SocialItem>();
	private TabSocialItemAdapter socialAdapter;
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;
	private DisplayImageOptions options;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_list_view);
		findViewById(R.id.llroot).setBackgroundColor(
				getResources().getColor(R.color.common_grey));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initParams();
		initViews();
		initData();
	}

	private void initParams() {
		// The launching intent must carry PARAM_ID; it may be of any type, because only its
		// toString value is kept.
		id = getIntent().getExtras().get("PARAM_ID").toString();
	}

	private void initData() {
		findList(C.FIND_TYPE_INIT);
	}

	private void updateHeaderView() {
		// Activity and org topics show the school text and make the title open the linked activity
		// or org detail by target id. Custom topics hide the school line while keeping its space,
		// and draw the title in black.
		if (topicWrapper.getToipic().getType().equals(TopicDetailActivity.TOPIC_TYPE_ACTIVITY)) {
			tvSchool.setVisibility(View.VISIBLE);
			tvSchool.setText(topicWrapper.getToipic().getSchoolText());
			tvTopic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getThis(),ActivityDetailActivity.class);
					intent.putExtra("PARAM_ID",topicWrapper.getToipic().getTargetId());
					startActivity(intent);
				}
			});
		} else if (topicWrapper.getToipic().getType().equals(TopicDetailActivity.TOPIC_TYPE_ORG)) {
			tvSchool.setVisibility(View.VISIBLE);
			tvSchool.setText(topicWrapper.getToipic().getSchoolText());
			tvTopic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getThis(),OrgDetailActivity.class);
					intent.putExtra("PARAM_ID",topicWrapper.getToipic().getTargetId());
					startActivity(intent);
				}
			});
		} else if (topicWrapper.getToipic().getType().equals(TopicDetailActivity.TOPIC_TYPE_CUSTOM)) {
			tvSchool.setVisibility(View.INVISIBLE);
			tvSchool.setText("");
			tvTopic.setTextColor(getResources().getColor(R.color.common_black));
      	}
		// The title is wrapped in # marks, so a title of Sports becomes #Sports#, and the reply
		// button shows the writing count in parentheses.
		tvTopic.setText("#" + topicWrapper.getToipic().getTitle() + "#");
		tvReply.setText("跟话题(" + topicWrapper.getToipic().getWritingNum()
				+ ")");
		tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// PublishActivity is opened for request 100 with the topic id, the title and a
				// follow flag, so onActivityResult reloads the list afterward.
				if (topicWrapper.getToipic() != null) {
					Intent intent = new Intent();
					intent.putExtra("PARAM_ID", topicWrapper.getToipic().getTopicId());
					intent.putExtra("PARAM_TITLE", topicWrapper.getToipic().getTitle());
					intent.putExtra("PARAM_IS_FOLLOW", "True");
					intent.setClass(getThis(), PublishActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	private void initViews() {
		initHeader(true, true, false, "话题内容", "");
		if (socialAdapter == null)
			socialAdapter = new TabSocialItemAdapter(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);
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
		actualListView = mPullRefreshListView.getRefreshableView();
		 

		// The inflated header is added before setAdapter and is later passed as the ButterKnife
		// source, because tvSchool, tvTopic and tvReply live inside it.
		View headerView = getLayoutInflater().inflate(R.layout.topic_detail_headerview,null);
		actualListView.addHeaderView(headerView);
		actualListView.setAdapter(socialAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				// The first two positions are treated as headers, so writing k sits at position
				// k+2. A tap at position 2 opens items.get(0), and taps at positions 0 or 1 do
				// nothing.
				if(i - 2 >= 0)
				{	
					SocialItem item = items.get(i - 2);
					
					if(item != null)
					{
						Intent intent = new Intent();
						intent.putExtra("PARAM_ID", item.getId());
						intent.setClass(TopicDetailActivity.this, SocialDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		
		ButterKnife.inject(this,headerView);
		registerForContextMenu(actualListView);
	}
	
	private void findList(final int findType) {
		LogUtil.out("findType :" + findType);
		RequestParams rp = new RequestParams();
		
		rp.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		rp.put("topicId",id);
		rp.put("ps", ps);
		
			
		// Initial and refresh loads reset pn to C.DEFAULT_PN, while each pull-up adds one before
		// sending; after two pull-ups pn is C.DEFAULT_PN + 2.
		if(findType == C.FIND_TYPE_INIT||findType == C.FIND_TYPE_REFRESH){
			pn = C.DEFAULT_PN;
		}else{
			pn++;
		}
		rp.put("pn", pn);
		
		
		AsyncHttpUtil.get(Urls.Social.SOCIAL_TOPIC_DETAIL, rp, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Social.SOCIAL_TOPIC_DETAIL);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				if (isSuccess(statusCode, res)) {
					Gson gson = new Gson();
					String responseString = res.toString();
					// topicWrapper is replaced on every successful reply, including pull-ups, so
					// the header click listeners read the most recent topic.
					topicWrapper = gson.fromJson(responseString,
							TopicWrapper.class);
					
					// The header is redrawn only on initial and refresh loads and is left
					// unchanged while paging.
					if(topicWrapper.getToipic() != null && (findType == C.FIND_TYPE_INIT || C.FIND_TYPE_REFRESH == findType)){
						updateHeaderView();
					}
					
					if (topicWrapper!=null && topicWrapper.getWritings() != null
							&& topicWrapper.getWritings().size() > 0) {
						// 0 是初始查询，1是下拉刷新查询，2是上拉查询
						if (findType == C.FIND_TYPE_REFRESH) {// 下拉则重新查询
							// Only a refresh clears the list; an initial load appends, which is
							// why onActivityResult clears items before reloading.
							items.clear();
						}
						items.addAll(topicWrapper.getWritings());
						socialAdapter.setData(items);
						socialAdapter.setIsShowBottomDivider(true);
						socialAdapter.notifyDataSetChanged();
					} else {
						if (findType == C.FIND_TYPE_MORE) {// 上拉查询时,数据查询为空需要回滚页记录
							pn--;
						}
					}
				}else{
					if (findType == C.FIND_TYPE_MORE) {// 上拉查询时,数据查询失败需要回滚页记录
						pn--;
					}
				}
				// Ends the pull-to-refresh animation on every onSuccess path, whether or not any
				// rows were added.
				mPullRefreshListView.onRefreshComplete();
			}
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode == 200 && res != null;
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
			// Shared by the three failure overloads: it steps pn back on a pull-up, shows a
			// generic error toast, and ends the refresh animation.
			private void handleException(){
				if (findType == C.FIND_TYPE_MORE) {// 上拉查询失败时回滚页记录
					pn--;
				}
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
						R.string.common_itf_exception));
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	private Context getThis() {
		return this;
	}
	/**
	 * 处理活动的返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any return from request 100, whatever its result code, clears the list and reloads from
		// C.DEFAULT_PN, header included.
		if (requestCode == 100) {
			items.clear();
			findList(C.FIND_TYPE_INIT);
		}

	}

}
