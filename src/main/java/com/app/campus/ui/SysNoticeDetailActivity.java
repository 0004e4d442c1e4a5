/*
 * Shows one system notice fetched from the server. onCreate reads the notice id from the launching
 * intent, sets up the layout and header, and binds the views. Only when an id is present does it
 * send a GET with that id and the logged-in user's id. A successful JSON reply is parsed with Gson
 * into a NoticeItem held in a field. initViews copies that item into the title texts and the
 * content text and, when the content is not blank, renders the content as HTML in a WebView; any
 * failure shows a short toast.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.NoticeItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SysNoticeDetailActivity extends BaseFragmentActivity {
	private NoticeItem noticeItem;
	private String informId;
	@InjectView(R.id.tvTitle1)
	TextView tvTitle1;
	@InjectView(R.id.tvTitle2)
	TextView tvTitle2;
	@InjectView(R.id.tvTitle3)
	TextView tvTitle3;
	@InjectView(R.id.tvContent)
	TextView tvContent;
	@InjectView(R.id.wvContent)
	WebView wvContent;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_notice_content);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The id must be read before the check below, and inject runs before findDetail, so the
		// views are bound by the time the asynchronous reply reaches initViews.
		initParams();
		initHeader(true, true, false, "详情", "");
		ButterKnife.inject(this);
		// Without a PARAM_ID extra no request is made, and the screen keeps its layout defaults.
		if (informId != null) {
			findDetail();
		}
	}

	private void findDetail() {
		RequestParams params = new RequestParams();
		params.put("informId", informId);
		// Expects the application to hold a login result; its user id is sent along with the
		// notice id.
		params.put("userId", AppApplication.getInstance().getLoginResult()
				.getUserId());
		AsyncHttpUtil.get(Urls.Personal.SYS_MSG_DETAIL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Personal.SYS_MSG_DETAIL);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						// Only a 200 status with a non-null body counts as success; any other
						// reply that reaches onSuccess is dropped without a message.
						if (isSuccess(statusCode, res)) {
							String responseString = res.toString();
							Gson gson = new Gson();
							// The whole response object is mapped onto NoticeItem, so the notice
							// fields must sit at the top level of the JSON.
							noticeItem = gson.fromJson(responseString,
									NoticeItem.class);
							if (noticeItem != null) {
								initViews();
							} else {
								ToastUtil.toastShort(SysNoticeDetailActivity.this,
										"查看系统通知详情接口错误");
							}
						}
					}

					private boolean isSuccess(int statusCode, JSONObject res) {
						return statusCode == 200 && res != null;
					}

					// The three failure overloads, for text, object and array error bodies, all
					// show the same generic interface error toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						ToastUtil.toastShort(
								getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
					}
				});
	}

	/**
	 * Returns the activity as a Context from inside the anonymous handler, where this would refer
	 * to the handler.
	 */
	private Context getThis() {
		return this;
	}

	private void initParams() {
		informId = getIntent().getStringExtra("PARAM_ID");
	}

	/**
	 * The content is set as plain text in tvContent and, when not blank, also loaded as HTML into
	 * wvContent.
	 */
	private void initViews() {
		if (noticeItem != null) {
			tvTitle1.setText(noticeItem.getPusherName());
			tvTitle2.setText(noticeItem.getTitle());
			tvTitle3.setText(noticeItem.getCreatedAt());
			tvContent.setText(noticeItem.getContent());
			if (StringUtil.isNotBlank(noticeItem.getContent())) {
				// File and content access and JavaScript are turned off before the server-supplied
				// HTML is loaded, while DOM storage and the database stay enabled.
				wvContent.getSettings().setAllowContentAccess(false);
				wvContent.getSettings().setAllowFileAccess(false);
				wvContent.getSettings().setJavaScriptEnabled(false);
				wvContent.getSettings().setDomStorageEnabled(true);
				wvContent.getSettings().setDatabaseEnabled(true);
				wvContent.loadData(noticeItem.getContent(), "text/html; charset=UTF-8", null);
			}
		}
	}
	
}
