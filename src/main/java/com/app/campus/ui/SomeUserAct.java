/*
 * Shows another user's profile. onCreate reads the target user id from the launching intent, binds
 * the views, then asks the server for that user's info. The JSON reply is parsed with Gson into
 * someUserInfo. fillInfo then draws it as a photo, name, school, three gendered labels and one row
 * per organization role. someUserInfo stays null until that reply arrives, so chatWith checks it
 * before opening a chat with the user's IM name.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.UserInfo;
import com.app.campus.model.UserOrgInfo;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SomeUserAct extends BaseFragmentActivity {

    /**
     * 被搜索人的用户ID
     */
    private Integer targetUserId;

    /**
     * Null until the user-info reply arrives and parses. fillInfo, loadPhoto, isMale and chatWith
     * all read it.
     */
    private UserInfo someUserInfo;

    /**
     * Built once in onCreate and reused by every photo load in loadPhoto.
     */
    private DisplayImageOptions options;

    @InjectView(R.id.ivUserPhoto)
    CircularImageView ivUserPhoto;

    @InjectView(R.id.tvName)
    TextView tvName;

    @InjectView(R.id.tvSchool)
    TextView tvSchool;

    @InjectView(R.id.tvLabel1)
    TextView tvLabel1;

    @InjectView(R.id.tvLabel2)
    TextView tvLabel2;

    @InjectView(R.id.tvLabel3)
    TextView tvLabel3;

    @InjectView(R.id.llOrgs)
    LinearLayout llOrgs;


    /**
     * The order of the three calls matters: targetUserId must be read before findUserInfo sends
     * it, and the views must be bound before the asynchronous reply reaches fillInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.some_user_info);

        // Shows a placeholder while loading, caches in memory and on disk, and decodes as RGB_565
        // at 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        initParams();
        initViews();
        findUserInfo();
    }

    private void initParams() {
        // An intent without an int PARAM_ID extra yields 0, and 0 is then sent as targetUserId.
        targetUserId = getIntent().getIntExtra("PARAM_ID", 0);
    }

    private void initViews() {
        initHeader(true, true, false, "个人信息", "");
        // Binds the @InjectView fields, which are null before this call.
        ButterKnife.inject(this);
    }

    /**
     * Only called from a successful reply with someUserInfo non-null. The photo and texts are set
     * first, then organization rows are appended to llOrgs without clearing it.
     */
    private void fillInfo() {
        loadPhoto();
        tvName.setText(someUserInfo.getRealName());
        tvSchool.setText(someUserInfo.getSchoolName());
        // The placeholder Ta in each label is replaced by the pronoun that isMale picks.
        tvLabel1.setText("私信Ta".replace("Ta", isMale() ? "他" : "她"));
        tvLabel2.setText("查看Ta的动态".replace("Ta", isMale() ? "他" : "她"));
        tvLabel3.setText("查看Ta的活动".replace("Ta", isMale() ? "他" : "她"));

        if (someUserInfo != null && someUserInfo.getOrganRoles() != null) {
            for (final UserOrgInfo orgItem : someUserInfo.getOrganRoles()) {
                if (orgItem != null) {
                    // Each row is inflated without a parent and added to llOrgs below. A null
                    // entry in the role list gets no row.
                    View view = getLayoutInflater().inflate(R.layout.user_info_org_item, null, false);
                    TextView tvOrg = (TextView) view.findViewById(R.id.tvOrg);
                    TextView tvOrgRole = (TextView) view.findViewById(R.id.tvOrgRole);
                    tvOrg.setText(orgItem.getOrganName());
                    tvOrgRole.setText(orgItem.getRoleName());
                    // orgItem is final so the listener can capture it. Tapping a row's detail view
                    // opens OrgDetailActivity with that organization's id as PARAM_ID.
                    view.findViewById(R.id.tvViewDetail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("PARAM_ID", orgItem.getOrganizationId());
                            intent.setClass(getThis(), OrgDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                    llOrgs.addView(view);
                }
            }
        }
    }

    /**
     * Falls back to male when the info or its sex is null. The labels therefore use the male
     * pronoun unless sex is set and differs from C.SEX_MALE.
     */
    private boolean isMale() {
        return someUserInfo == null || someUserInfo.getSex() == null || someUserInfo.getSex() == C.SEX_MALE;
    }

    private void loadPhoto() {
        if (StringUtil.isNotBlank(someUserInfo.getThumb())) {
            ImageLoader.getInstance().displayImage(someUserInfo.getThumb(), ivUserPhoto, options);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_photo_default, ivUserPhoto, options);
        }
    }

    private void findUserInfo() {
        RequestParams requestParams = new RequestParams();
        // Sends both the logged-in user's id and the viewed user's id.
        requestParams.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        requestParams.put("targetUserId", targetUserId);

        AsyncHttpUtil.get(Urls.Personal.GET_USERINFO,
                requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        super.onSuccess(statusCode, headers, res);
                        LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
                        LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                        // Only a 200 with a non-null body is parsed. Any other success status is
                        // dropped without a message.
                        if (isSuccess(statusCode, res)) {
                            String responseString = res.toString();
                            Gson gson = new Gson();
                            // Gson maps the whole reply object onto UserInfo. A null result shows
                            // an error toast instead of filling the views.
                            someUserInfo = gson.fromJson(responseString, UserInfo.class);
                            if (someUserInfo != null) {
                                fillInfo();
                            } else {
                                ToastUtil.toastShort(getThis(), "获取用户信息错误");
                            }
                        }
                    }

                    private boolean isSuccess(int statusCode, JSONObject res) {
                        return statusCode == 200 && res != null;
                    }

                    // The three failure overloads cover an error body that is text, a JSON object
                    // or a JSON array. All three show the same interface-error toast.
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
     * Gives the activity as a Context from inside the anonymous handlers, where this refers to the
     * handler.
     */
    private Context getThis() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a wait toast until the info has loaded with a non-blank IM name. Opening a chat with
     * oneself is refused by comparing the viewed user id, as text, with the logged-in id.
     */
    public void chatWith(View view) {
        if (someUserInfo != null && StringUtil.isNotBlank(someUserInfo.getImUserName())) {
            if (someUserInfo.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())) {
                ToastUtil.toastShort(getThis(), "不能私信自己!");
            } else {
                // ChatActivity receives the IM user name under userId and the real name for
                // display.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("userId", someUserInfo.getImUserName());
                intent.putExtra("userDisplayName", someUserInfo.getRealName());
                startActivity(intent);
            }
        } else {
            ToastUtil.toastShort(getThis(), "信息查询中，请稍等");
        }
    }
}
