/*
 * Lists the activities another user has joined, under a header with that user's photo, sex icon,
 * name, school and description. onCreate reads the target id, builds a pull-to-refresh list with
 * the header view, binds the header fields to it and wires the chat button. It then fires two
 * independent requests: one for the user's info, which fills the header, and one for the first
 * page of activities. Pull-down reloads from the first page and pull-up asks for the next one,
 * with pn tracking the page across calls and rolled back when a next-page request fails. Tapping a
 * row opens that activity's detail screen.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.ActivityItem;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.adapter.ActivityItemAdapter;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * XXX的活动
 */
public class SomeUserActActivity extends BaseFragmentActivity {
    /**
     * Created once in initViews and handed items after every page that changes the list.
     */
    private ActivityItemAdapter activityItemAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    /**
     * Holds the PARAM_ID extra as text and is sent unchanged with both requests.
     */
    private String targetUserId = "";
    private DisplayImageOptions options;
    @InjectView(R.id.ivUserPhoto)
    CircularImageView ivUserPhoto;
    @InjectView(R.id.ivSex)
    ImageView ivSex;
    @InjectView(R.id.tvUserName)
    TextView tvUserName;
    @InjectView(R.id.tvSchoolName)
    TextView tvSchoolName;
    @InjectView(R.id.tvDesc)
    TextView tvDesc;
    @InjectView(R.id.rlChat)
    RelativeLayout rlChat;

    /**
     * Null until the user-info reply parses. The chat click checks it before chatWith runs.
     */
    private UserInfo someUserInfo;

    /**
     * Holds all loaded rows in list order. The item click maps list positions into it, so it must
     * match what the adapter shows.
     */
    private List<ActivityItem> items = new ArrayList<ActivityItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.some_user_list_view);
        // Tints the root layout common_grey behind the list and its header.
        findViewById(R.id.llroot).setBackgroundColor(getResources().getColor(R.color.common_grey));
        // Shows a placeholder while loading, caches in memory and on disk, and decodes as RGB_565
        // at 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // initViews must run before initEvents, because rlChat is only bound once the header view
        // is inflated and injected.
        initParams();
        initViews();
        initEvents();
        initData();
    }

    private void initEvents() {
        rlChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the user info arrives a tap does nothing. chatWith's wait toast therefore
                // only shows here when the loaded user has a blank IM name.
                if (someUserInfo != null) {
                    chatWith();
                }
            }
        });
    }

    private void initParams() {
        // Whatever type the PARAM_ID extra has, its toString form is kept.
        targetUserId = getIntent().getExtras().get("PARAM_ID").toString();
    }

    private void initData() {
        // The two requests are independent, so the list can fill before or after the header.
        findUserInfo();
        findList(C.FIND_TYPE_INIT);
    }

    private void findUserInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        requestParams.put("targetUserId", targetUserId);

        AsyncHttpUtil.get(Urls.Personal.GET_USERINFO,
                requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        super.onSuccess(statusCode, headers, res);
                        LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
                        LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                        // Only a 200 with a non-null body is parsed. Other success statuses leave
                        // the header empty without a message.
                        if (isSuccess(statusCode, res)) {
                            String responseString = res.toString();
                            Gson gson = new Gson();
                            // A null parse result shows an error toast instead of updating the
                            // header.
                            someUserInfo = gson.fromJson(responseString, UserInfo.class);
                            if (someUserInfo != null) {
                                updateHeaderView();
                            } else {
                                ToastUtil.toastShort(getThis(), "获取用户信息错误");
                            }
                        }
                    }

                    private boolean isSuccess(int statusCode, JSONObject res) {
                        return statusCode == 200 && res != null;
                    }

                    // The three failure overloads cover text, JSON object and JSON array error
                    // bodies, all with one toast.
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

    /**
     * Checked again here so the method does nothing while the info is missing.
     */
    private void updateHeaderView() {
        if (someUserInfo != null) {
            loadPhoto();
            tvDesc.setText(someUserInfo.getDescription());
            tvSchoolName.setText(someUserInfo.getSchoolName());
            tvUserName.setText(someUserInfo.getRealName());
            // Only a non-null sex equal to C.SEX_MALE shows the male icon. A null sex shows the
            // female one.
            if (someUserInfo.getSex() != null && someUserInfo.getSex() == C.SEX_MALE) {
                ivSex.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.male));
            } else {
                ivSex.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.female));
            }
        }
    }

    private void initViews() {
        initHeader(true, true, false, "他的活动", "");

        // The adapter is built once, with display type 1 and bottom dividers.
        if (activityItemAdapter == null) {
            activityItemAdapter = new ActivityItemAdapter(this);
            activityItemAdapter.setDisplayType(1);
            activityItemAdapter.setIsShowBottomDivider(true);
        }

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvCommon);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down maps to C.FIND_TYPE_REFRESH, which restarts at C.DEFAULT_PN and
                // replaces the rows.
                findList(C.FIND_TYPE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up maps to C.FIND_TYPE_MORE, which asks for the page after pn and appends
                // the rows.
                findList(C.FIND_TYPE_MORE);
            }
        });

        // The header and item click are set on the inner ListView, not on the pull-to-refresh
        // wrapper.
        actualListView = mPullRefreshListView.getRefreshableView();

        View headerView = getLayoutInflater().inflate(R.layout.userinfo_headerview, null);
        // The header is added before setAdapter, which older ListView versions require.
        actualListView.addHeaderView(headerView);
        actualListView.setAdapter(activityItemAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // two header rows precede the items
                if (position - 2 >= 0) {
                    // For example, position 2 reads items.get(0) and position 5 reads
                    // items.get(3).
                    ActivityItem item = items.get(position - 2);
                    if (item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("PARAM_ID", item.getId());
                        intent.setClass(SomeUserActActivity.this, ActivityDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Fields are looked up inside the header view, since the bound ids are searched in the
        // header rather than the activity content.
        ButterKnife.inject(this, headerView);
        registerForContextMenu(actualListView);
    }

    /**
     * findType selects the page. C.FIND_TYPE_INIT and C.FIND_TYPE_REFRESH reset pn to
     * C.DEFAULT_PN, and any other value sends the next page.
     */
    private void findList(final int findType) {
        LogUtil.out("findType :" + findType);

        String userId = AppApplication.getInstance().getLoginResult().getUserId();
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("targetUserId", targetUserId);
        // The list type is fixed to joined on every call.
        params.put("type", "joined");

        params.put("ps", ps);
        if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
            pn = C.DEFAULT_PN;
            params.put("pn", pn);
        } else {
            // pn is incremented before the request is sent. With pn at 3, a pull-up sends 4 and pn
            // stays 4, unless the reply is not a 200 with a body or the request fails; in either
            // case pn goes back to 3.
            params.put("pn", ++pn);
        }

        AsyncHttpUtil.get(Urls.Activity.ACT_LIST_BY_USER, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray array) {
                super.onSuccess(statusCode, headers, array);

                LogUtil.outSuccess(Urls.Activity.ACT_LIST_BY_USER);

                if (isSuccess(statusCode, array)) {
                    Gson gson = new Gson();
                    String responseString = array.toString();
                    // The TypeToken carries the generic List<ActivityItem> type that Gson needs to
                    // build the list's elements.
                    Type type = new TypeToken<List<ActivityItem>>() {
                    }.getType();
                    List<ActivityItem> tmp = gson.fromJson(responseString, type);
                    // An empty page leaves the list unchanged, except on a pull-down, which shows
                    // the empty list.
                    if (tmp != null && (tmp.size() > 0 || findType == C.FIND_TYPE_REFRESH)) {
                        if (findType == C.FIND_TYPE_REFRESH) {
                            // Only a refresh clears the list. An init appends to items, which is
                            // still empty when the screen opens.
                            items.clear();
                        }
                        items.addAll(tmp);
                        // The adapter is given the items list itself after each change.
                        activityItemAdapter.setData(items);
                        activityItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (findType == C.FIND_TYPE_MORE) {
                        // A non-200 or empty-body reply to a next-page request also rolls pn back.
                        pn--;
                    }
                }

                // Stops the pull indicator on every successful reply, whether or not any rows
                // changed.
                mPullRefreshListView.onRefreshComplete();
            }

            private boolean isSuccess(int statusCode, JSONArray array) {
                return statusCode == 200 && array != null;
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

            // A failed type 2 request rolls pn back too, so the next pull-up asks for the same page.
            private void handleException() {
                if (findType == C.FIND_TYPE_MORE) {
                    pn--;
                }
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                // The indicator is stopped on failures too, so the list does not stay in its
                // refreshing state.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Gives the activity as a Context inside the anonymous handlers, where this refers to the
     * handler.
     */
    private Context getThis() {
        return this;
    }

    private void loadPhoto() {
        if (StringUtil.isNotBlank(someUserInfo.getThumb())) {
            ImageLoader.getInstance().displayImage(someUserInfo.getThumb(), ivUserPhoto, options);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_photo_default, ivUserPhoto, options);
        }
    }

    /**
     * Refuses to chat with oneself by comparing the user id, as text, with the logged-in id.
     * Otherwise it opens ChatActivity with the IM user name under userId and the real name for
     * display.
     */
    public void chatWith() {
        if (someUserInfo != null && StringUtil.isNotBlank(someUserInfo.getImUserName())) {
            if (someUserInfo.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())) {
                ToastUtil.toastShort(getThis(), "不能私信自己!");
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("userId", someUserInfo.getImUserName());
                intent.putExtra("userDisplayName", someUserInfo.getRealName());
                startActivity(intent);
            }
        } else {
            // Reached when the info is missing or its IM name is blank.
            ToastUtil.toastShort(getThis(), "信息查询中，请稍等");
        }
    }
}
