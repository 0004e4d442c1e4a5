/*
 * Fetches topics from the server and lists them as rows in llTopics, colouring each place where
 * the search text occurs in a title. findList runs once when the view is built and again on each
 * search-button press. Its success handler clears llTopics and rebuilds it through addTopic. In a
 * custom list, a search with no exact title match gets a not-found row whose button opens
 * PublishActivity to create that topic. The search box is read afresh whenever its text is needed,
 * so the request, the highlighting and the create action each use what is typed at that moment.
 */
package com.app.campus.ui.fragement;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.TopicItem;
import com.app.campus.ui.PublishActivity;
import com.app.campus.ui.TopicDetailActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicFragement extends BaseFragement{
	private int mode=0;        //1:发表模式插入话题
	/**
	 * Taken from the PARAM_CODE argument, 0 if absent; C.TOPIC_ORG sends type "ao" and any other
	 * value sends "custom", while only C.TOPIC_CUSTOM allows the not-found row.
	 */
	private int type=0;
	private View rootView;
	private EditText etSearchTopic;
	private Button btnDoSearch;
	private LinearLayout llTopics;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.topic_fragement_list, container ,false);
		if (isAdded()) {
			// The order matters: initEvents needs btnDoSearch from initViews, and findList needs
			// type from initParams and the search box from initViews.
			initParams();
			initViews();
			initEvents();
			findList();
		}
		return rootView;
	
	}
	
	private void initParams() {
		type=getArguments().getInt("PARAM_CODE");
		// A missing PARAM_ID falls back to C.TOPIC_MODE_INSERT, not to the field's initial 0.
		mode=getArguments().getInt("PARAM_ID", C.TOPIC_MODE_INSERT);
	}
	private Context getThis() {
		return this.getActivity();
	}

	private void initViews() {
		llTopics=(LinearLayout)rootView.findViewById(R.id.llTopics);
		etSearchTopic=(EditText)rootView.findViewById(R.id.etSearchTopic);
		btnDoSearch=(Button)rootView.findViewById(R.id.btnDoSearch);
	}
	private void initEvents() {
		btnDoSearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (isAdded()) {
				  findList();
				}
			}
		
		});
	}
	



	private void findList(){
		RequestParams params = new RequestParams();
        // The needle is sent only when the search box is not blank; otherwise the request carries
        // just the user id, the paging values and the type.
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("pn",pn);
        params.put("ps",maxPs);
        params.put("type", type==C.TOPIC_ORG?"ao":"custom");
        if (StringUtil.isNotBlank(getSearchKey())) {
        	params.put("needle", getSearchKey());
		}
		AsyncHttpUtil.get(Urls.Social.TOPIC_LIST, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A JSON object response lands here instead of in the array overload; no rows are
				// cleared or added, so the current list stays.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Social.TOPIC_LIST);
				LogUtil.out("res is:" + (res==null?"null":res));
				// Success is judged by status 200 alone, and only then are the old rows removed,
				// so each successful search replaces the list rather than appending to it.
				if (isSuccess(statusCode, res)) {
					Gson gson = new Gson();
					String responseString=res.toString();
					List<TopicItem> tmp = gson.fromJson(responseString, new TypeToken<List<TopicItem>>(){}.getType());
					llTopics.removeAllViews();
					if (tmp!=null && tmp.size()>0 && isAdded()) {
						addTopic(tmp);
					} else {
						// With no results, a custom list shows the not-found row even when the
						// search box is blank; other types stay empty.
						if (isCustomTopic() && isAdded() && getActivity()!=null) {
							addDefaultView();
						}
					}
				}
				
			}

			private void addDefaultView() {
				View firstView=getNotFoundView();
				llTopics.addView(firstView);
			}
			
			private boolean isSuccess(int statusCode, JSONArray array) {
				return statusCode==200;
			}

			// All three failure overloads show the same toast and keep the rows from the last
			// successful load.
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

			private void handleException() {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
		});
	}

	private void addTopic(List<TopicItem> tmp) {
		String searchText = getSearchKey();
		boolean isSame=false;
		for (final TopicItem t : tmp) {
			// isSame becomes true only for a title exactly equal to the search text,
			// case-sensitively, and not for a partial match.
			if (StringUtil.isNotBlank(searchText) && searchText.equals(t.getTitle())) {
				isSame=true;
			}
			View view=getActivity().getLayoutInflater().inflate(R.layout.select_topic_item, null, false);
			TextView tvTopic=(TextView) view.findViewById(R.id.tvTopic);
			TextView tvTopicMode=(TextView) view.findViewById(R.id.tvTopicMode);
			TextView tvNum=(TextView) view.findViewById(R.id.tvNum);
			if (mode==C.TOPIC_MODE_INSERT) {
				tvTopicMode.setText("插入话题");
			} else {
				tvTopicMode.setText("筛选话题");
			}
			String title=t.getTitle();
			if(StringUtil.isNotBlank(title) && StringUtil.isNotBlank(searchText)){
				List<Integer> poss = new ArrayList<Integer>();
				// Finds every non-overlapping match by resuming just past the last one: title
				// "abcab" with text "ab" gives 0, then 3, then -1, colouring [0,2) and [3,5);
				// "aaa" with "aa" colours only [0,2), since the next search starts at 2.
				int index = title.indexOf(searchText);
				while(index!=-1){
					poss.add(index);
					index = title.indexOf(searchText, index+searchText.length());
				}
				SpannableString ss=new SpannableString(t.getTitle());
				for (Integer pos : poss) {
					// Exclusive at both ends, so text typed at either edge is not coloured.
					ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.common_blue)), pos, pos+searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tvTopic.setText(ss);
			}else{
				tvTopic.setText(title);
			}
			tvNum.setText(t.getWritingNum() +"条跟帖");
			
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (isAdded()) {
						// Request code 100 goes through the activity's startActivityForResult, so
						// the result reaches the activity's onActivityResult rather than this
						// fragment's; the other mode opens the detail page, and only for a topic
						// that has an id.
						if (mode==C.TOPIC_MODE_INSERT) {
							Intent intent = new Intent();
							intent.putExtra("PARAM_ID", t.getTopicId());
							intent.putExtra("PARAM_TITLE", t.getTitle());
							intent.putExtra("PARAM_IS_FOLLOW", "True");
							intent.setClass(getActivity(), PublishActivity.class);
							getActivity().startActivityForResult(intent,100);
						} else {
							if (t!=null && t.getTopicId()!=null) {
								Intent in = new Intent();
								in.putExtra("PARAM_ID", t.getTopicId());
								in.putExtra("PARAM_IS_FOLLOW", "True");
								in.setClass(getThis(), TopicDetailActivity.class);
								startActivity(in);
							}
						}
					}
				}
				
			});
			llTopics.addView(view);
		}
		
		if (!isSame && StringUtil.isNotBlank(searchText) && isCustomTopic()) {
			//搜索的话题不在结果里,就添加一个empty的View
			View firstView=getNotFoundView();
			llTopics.addView(firstView,0);
		}
		
	}
	private boolean isCustomTopic() {
		return type==C.TOPIC_CUSTOM;
	}

	private String getSearchKey() {
		return StringUtil.getEditText(etSearchTopic);
	}

	private View getNotFoundView() {
		// Only the mode label is clickable; the title passed to PublishActivity is read from the
		// search box at click time, and the extras are an empty PARAM_ID and "False", unlike the
		// id and "True" sent for an existing topic.
		View firstView=getActivity().getLayoutInflater().inflate(R.layout.select_topic_item, null, false);
		TextView tvTopic=(TextView) firstView.findViewById(R.id.tvTopic);
		TextView tvNum=(TextView) firstView.findViewById(R.id.tvNum);
		TextView tvTopicMode=(TextView) firstView.findViewById(R.id.tvTopicMode);
		tvTopic.setText(""+getSearchKey());
		tvNum.setText("未找到该话题");
		tvTopicMode.setText("点我创建");
		tvTopicMode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PARAM_ID", "");
				intent.putExtra("PARAM_TITLE", getSearchKey());
				intent.putExtra("PARAM_IS_FOLLOW", "False");
				intent.setClass(getActivity(), PublishActivity.class);
				getActivity().startActivityForResult(intent,100);
			}
		
		});
		return firstView;
	}
}
