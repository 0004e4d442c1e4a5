/*
 * Shows one news item. onCreate reads the item id from the launching intent, binds the views,
 * wires the click handler, then fetches the item over HTTP and fills in the title, category, like
 * count and web content. The fields isValue and likesNum are seeded from the fetched item in
 * updateView. They are then changed by the click handler, which posts the like through doValue.
 * Failed requests and malformed replies on both requests end in a short toast.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.model.NewsItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 资讯详情
 */
public class NewsDetailActivity extends BaseFragmentActivity {


    /**
     * Item id from the PARAM_ID intent extra; it stays null when the extra is missing, and then
     * initData sends no request.
     */
    private String id;

    /**
     * Set only by the detail reply and read by updateView.
     */
    private NewsItem newsItem = null;

    @InjectView(R.id.tvType)
    TextView tvType;
    @InjectView(R.id.tvNewsTitle)
    TextView tvNewsTitle;
    @InjectView(R.id.wvContent)
    WebView wvContent;

    @InjectView(R.id.llValue)
    LinearLayout llValue;
    @InjectView(R.id.tvValueNum)
    TextView tvValueNum;
    /**
     * Whether the user has already marked the item as valuable; once true, further clicks only
     * toast.
     */
    private boolean isValue = false;

    /**
     * Count shown in the valuable label; it is raised locally on the first click without waiting
     * for the server.
     */
    private int likesNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        // This order is required: initEvents reads llValue, which is bound only in initViews, and
        // the reply handler in initData writes to the bound views.
        initParams();
        initViews();
        initEvents();
        initData();
    }

    private void initParams() {
        id = getIntent().getStringExtra("PARAM_ID");
    }

    private void initData() {
        // A blank or missing id skips the request, leaving only the header on screen.
        if (StringUtil.isNotBlank(id)) {
            RequestParams params = new RequestParams();
            params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
            params.put("newId", id);
            AsyncHttpUtil.get(Urls.News.DETAIL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    super.onSuccess(statusCode, headers, res);
                    LogUtil.outSuccess(Urls.News.DETAIL);
                    LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                    // Any reply other than status 200 with a body counts as an interface error and
                    // shows the generic toast.
                    if (isSuccess(statusCode, res)) {
                        Gson gson = new Gson();
                        String responseString = res.toString();

                        // The whole reply object is mapped onto NewsItem, so the item's fields
                        // must sit at the top level of the JSON.
                        newsItem = gson.fromJson(responseString, NewsItem.class);
                        if (newsItem != null) {
                            updateView();
                        } else {
                            ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                        }
                    } else {
                        ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                    }

                }

                private boolean isSuccess(int statusCode, JSONObject res) {
                    return statusCode == 200 && res != null;
                }

                // The three onFailure overloads cover text, object and array error bodies, and all
                // of them show the same toast.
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
    }

    /**
     * Copies likes and isValue into the fields the click handler uses; for example, likes of 7
     * shows 有价值(7).
     */
    private void updateView() {
        tvNewsTitle.setText(newsItem.getTitle());
        tvType.setText(newsItem.getCategoryName());
        likesNum = newsItem.getLikes();
        isValue = newsItem.getIsValue();
        tvValueNum.setText("有价值(" + likesNum + ")");

        // 内容部分
        if (StringUtil.isNotBlank(newsItem.getHtmlUrl()) && isWebUrl(newsItem.getHtmlUrl())) {
            // Content loads only for an http or https URL; a blank URL or another scheme leaves
            // the WebView empty. Content and file access are turned off, while JavaScript, DOM
            // storage and database storage are turned on for the loaded page.
            wvContent.getSettings().setAllowContentAccess(false);
            wvContent.getSettings().setAllowFileAccess(false);
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.getSettings().setDomStorageEnabled(true);
            wvContent.getSettings().setDatabaseEnabled(true);
            wvContent.loadUrl(newsItem.getHtmlUrl());
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Returns the activity itself, so code inside the anonymous handlers can pass it as a Context
     * where this would mean the handler.
     */
    private Context getThis() {
        return this;
    }

    private void initViews() {
        initHeader(true, true, false, "资讯详情", "");
        ButterKnife.inject(this);
    }

    private void initEvents() {
        llValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first click counts: it sets isValue at once and shows the raised
                // number, so 7 becomes 有价值(8), before the request is sent.
                if (!isValue) {
                    // 点击有价值
                    isValue=true;
                    tvValueNum.setText("有价值(" + ++likesNum + ")");
                    doValue(id);
                } else {
                    ToastUtil.toastShort(getThis(), "你已经点过");

                }

            }
        });

    }

    /**
     * Posts the like for the given id; the reply only decides which toast appears, and the label
     * keeps the count set on click.
     */
    private void doValue(String id) {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("newId", id);

        AsyncHttpUtil.post(Urls.News.VALUE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.News.VALUE);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                // A non-200 status or an empty body shows nothing here.
                if (isSuccess(statusCode, res)) {
                    String responseString = res.toString();
                    Gson gson = new Gson();

                    BaseModel result = gson.fromJson(responseString, BaseModel.class);
                    // The reply's own success flag picks the toast, so a 200 reply can still
                    // report failure.
                    if (result != null && result.isSuccess()) {
                        ToastUtil.toastShort(getThis(), "已点有价值成功");
                    } else {
                        ToastUtil.toastShort(getThis(), "点击有价值接口错误");
                    }
                }

            }

            private boolean isSuccess(int statusCode, JSONObject res) {
                return statusCode == 200 && res != null;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));

            }

        });
    }

}
