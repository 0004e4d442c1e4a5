/*
 * Shows one organization's detail page: a header with its profile, photo strip, member avatars and
 * join state, above a paged list of comments, plus an input bar for posting comments or replies.
 * onCreate reads the ids from the intent, builds the emotion pager, wires the list and listeners,
 * and then requests the detail. The header is filled and the first comment page requested only
 * after the detail arrives, so orgItem stays null until then, and several click handlers check it.
 * Comment paging shares the pn counter across initial, refresh and load-more requests.
 * parentComment decides whether a post is a reply.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.config.ConfigData;
import com.app.campus.model.BaseModel;
import com.app.campus.model.CommentItem;
import com.app.campus.model.OrgItem;
import com.app.campus.model.Thumb;
import com.app.campus.ui.adapter.CommentItemAdapter;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ShareUtil;
import com.app.campus.util.StringUtil;
import com.app.campus.util.SysUtil;
import com.app.campus.util.ToastUtil;
import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.easemob.util.DensityUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's comment-click listener, so a tap on a comment row arrives in
 * onClick(CommentItem).
 */
public class OrgDetailActivity extends BaseFragmentActivity implements CommentItemAdapter.OnCommentClick {


    /**
     * These annotated fields belong to activity_org_headerview, not to the content view. They are
     * filled by ButterKnife.inject(this, headerView) in initEvents and are null before that call.
     */
    @InjectView(R.id.tvHtml)
    TextView tvHtml;
    @InjectView(R.id.hsvThumb)
    HorizontalScrollView hsvThumb;
    @InjectView(R.id.ivOrgPhoto)
    CircularImageView ivOrgPhoto;
    @InjectView(R.id.llShare)
    LinearLayout llShare;
    @InjectView(R.id.tvJoin)
    TextView tvJoin;
    @InjectView(R.id.tvTitle)
    TextView tvTitle;
    @InjectView(R.id.tvSchool)
    TextView tvSchool;
    @InjectView(R.id.tvActTimes)
    TextView tvActTimes;
    @InjectView(R.id.tvOrgUser)
    TextView tvOrgUser;
    @InjectView(R.id.tvJoinNum)
    TextView tvJoinNum;
    @InjectView(R.id.tvDesc)
    TextView tvDesc;
    @InjectView(R.id.tvExpand)
    TextView tvExpand;
    @InjectView(R.id.tvOrgThumbLabel)
    TextView tvOrgThumbLabel;
    @InjectView(R.id.ivActivitiesOfOrg)
    ImageView ivActivitiesOfOrg;
    @InjectView(R.id.llThumb)
    LinearLayout llThumb;
    @InjectView(R.id.tvOrgMemberLabel)
    TextView tvOrgMemberLabel;
    @InjectView(R.id.llFollowersInner)
    LinearLayout llFollowersInner;

    /**
     * Inflated once in initEvents and added as the list's header, so it scrolls together with the
     * comments.
     */
    private View headerView;
    /**
     * Shared by every image load on this page: a placeholder while loading, disk and memory
     * caching, and RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;
    /**
     * Null until the detail request succeeds. The header update and the join, share and activities
     * handlers read it.
     */
    private OrgItem orgItem;
    /**
     * True means the description is collapsed and the next tap on tvExpand expands it.
     */
    private boolean isExpand = true;
    /**
     * Line limit for the collapsed description, and also the threshold isShowExpand compares the
     * line count against.
     */
    private int textMaxLines = 5;
    /**
     * Filled in by updateOrgUser: followerLeft is the measured label width, followerRight is the
     * row width left over, and maxPhotoCount is how many avatar slots fit into it.
     */
    private int maxPhotoCount = 0;
    private int followerLeft = 0;
    private int followerRight = 0;

    private PullToRefreshListView mPullRefreshListView;
    private CommentItemAdapter commentAdapter;
    private ListView actualListView;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private LinearLayout llComment;
    private Button btnReply;
    private EditText etComment;
    /**
     * The comment being replied to. Null means a top-level comment, which is sent with repliedId
     * 0.
     */
    private CommentItem parentComment;
    /**
     * Last on-screen Y of the comment bar. It is first sampled 500 ms after setup and then
     * refreshed on each layout change of the bar, so each comparison only sees the move since the
     * previous layout.
     */
    private volatile int absCommentLLYKbHidden = 0;
    private LinearLayout ll_face_container;
    private ImageView ivSmile;
    /**
     * Tracks whether the emotion panel is showing, so the smile button knows which way to toggle.
     */
    private boolean isEmoExpand = false;
    private ViewPager expressionViewpager;
    /**
     * Emotion names requested from getExpressionRes(35). The first 20 fill page one and the rest
     * fill page two.
     */
    private List<String> reslist;
    /**
     * Organization id from PARAM_ID. It is sent with the detail, comment-list and comment-post
     * requests and passed to the member list.
     */
    private String id;
    private String informId;
    /**
     * Optional. When it is present, every comment-list request carries it.
     */
    private String commentId;
    /**
     * Accumulates loaded comment pages. It is cleared on init and refresh, but only when the new
     * page is non-empty.
     */
    private List<CommentItem> items = new ArrayList<>();


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()

                .showImageOnLoading(R.drawable.default_holder_9)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The content view must be set before the init calls below, because each of them looks up
        // views in this layout.
        setContentView(R.layout.activity_org_detail);
        // Runs first because initData, findList and updateReadStatus all send the ids it reads.
        initParams();
        initEmotions();
        // Must come before initData: it injects the header fields and creates commentAdapter and
        // mPullRefreshListView, which the detail callback and findList use.
        initEvents();
        initData();
        // Independent of the detail request. It only acts when a notice id came with the intent.
        updateReadStatus();
    }


    private void initParams() {
        // PARAM_ID must be present. Its value may be of any type, since only its toString() is
        // used.
        id = getIntent().getExtras().get("PARAM_ID").toString();
        if (getIntent().hasExtra("PARAM_INFORM_ID")) {
            informId = getIntent().getExtras().get("PARAM_INFORM_ID").toString();
        }
        if (getIntent().hasExtra("PARAM_COMMENT_ID")) {
            commentId = getIntent().getExtras().get("PARAM_COMMENT_ID").toString();
        }

    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("organizationId", id);

        // On success the header is filled and then the first comment page is requested, so
        // comments never load before the organization data exists.
        AsyncHttpUtil.get(Urls.Org.ORG_DETAIL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Org.ORG_DETAIL);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                // A 200 status with a non-null body counts as success. The whole body is parsed
                // into OrgItem, with no separate success flag checked.
                if (isSuccess(statusCode, res)) {
                    String responseString = res.toString();
                    Gson gson = new Gson();
                    orgItem = gson.fromJson(responseString, OrgItem.class);

                    if (orgItem != null) {
                        updateHeaderView();
                        // Loads the first comment page, which replaces the holder comments set on
                        // the adapter in initEvents once a non-empty page arrives.
                        findList(C.FIND_TYPE_INIT);
                    } else {
                        ToastUtil.toastShort(getThis(), "查询明细数据错误");
                    }
                }

            }

            private boolean isSuccess(int statusCode, JSONObject res) {
                return statusCode == 200 && res != null;
            }

            // The three onFailure overloads cover string, object and array error bodies, and each
            // shows the same generic error toast.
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
     * Fills every header view from orgItem, and builds the photo strip and member row from its
     * lists. It is called once per successful detail response.
     */
    private void updateHeaderView() {
        ImageLoader.getInstance().displayImage(orgItem.getThumb(), ivOrgPhoto, options);
        tvTitle.setText(orgItem.getName());

        tvSchool.setText(orgItem.getSchoolName());
        tvActTimes.setText("举办过的活动数量(" + orgItem.getActivityNum() + ")");
        tvOrgUser.setText("负责人(" + orgItem.getAdminName() + ")");
        tvJoinNum.setText("累计参加活动人次(" + orgItem.getMemberNum() + ")人");
        tvDesc.setText(orgItem.getContent());
        //如果只有5行，就不显示展开
        if (isShowExpand()) {
            tvExpand.setVisibility(View.GONE);
        }
        // With no rich content, tvHtml becomes INVISIBLE rather than GONE, so it still keeps its
        // space in the layout.
        if (StringUtil.isNotBlank(orgItem.getContentHtml())) {
            tvHtml.setVisibility(View.VISIBLE);
        } else {
            tvHtml.setVisibility(View.INVISIBLE);
        }
        // Status 1 shows the enter-group-chat label, 0 shows the under-review label, and any other
        // value shows the join label. The tvJoin click handler branches on the same values.
        if (getStatus() == 1)
            tvJoin.setText("进入群聊");
        else if (getStatus() == 0)
            tvJoin.setText("审核中");


        else tvJoin.setText("加入组织");

        if (hasThumb()) {
            tvOrgThumbLabel.setText("相册(" + orgItem.getThumbs().size() + ")");
            // The tile width splits the screen into five after 60px of gaps, using integer
            // division. For example, a 1080px screen gives (1080 - 60) / 5 = 204px.
            int imgWidth = (SysUtil.getScreenWidth(this) - 12 * 5) / 5;
            // Each photo gets its own square ImageView with 5px margins. Its listener captures
            // that thumb and opens BigImageActivity with the URL, but only when the URL is not
            // blank.
            for (final Thumb thumb : orgItem.getThumbs()) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
                lp.setMargins(5, 5, 5, 5);
                iv.setLayoutParams(lp);
                ImageLoader.getInstance().displayImage(thumb.getUrl(), iv, options);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != thumb && StringUtil.isNotBlank(thumb.getUrl())) {

                            Intent intent = new Intent();
                            intent.putExtra("PARAM_URL", thumb.getUrl());
                            intent.setClass(OrgDetailActivity.this, BigImageActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                llThumb.addView(iv);

            }

            // The strip is sized to fit every tile, and hsvThumb keeps the screen's width so it can
            // scroll the strip. For example, 7 tiles at 204px gives 7 * 204 + 60 = 1488px. The
            // extra 10px of height covers the 5px top and bottom margins.
            int w = orgItem.getThumbs().size() * imgWidth + 12 * 5;
            llThumb.getLayoutParams().width = w;
            llThumb.getLayoutParams().height = imgWidth + 10;
            hsvThumb.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            hsvThumb.getLayoutParams().height = imgWidth + 10;
        } else {
            // With no photos, the label, the strip and its scroller are all removed from the
            // layout.
            llThumb.setVisibility(View.GONE);
            tvOrgThumbLabel.setVisibility(View.GONE);
            hsvThumb.setVisibility(View.GONE);
        }


        // contentHtml is passed to CommonWebViewActivity as PARAM_URL. The tap does nothing while
        // orgItem or that field is null.
        tvHtml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orgItem != null && orgItem.getContentHtml() != null) {
                    Intent intent = new Intent(getThis(), CommonWebViewActivity.class);
                    intent.putExtra("PARAM_TITLE", "图文详情");
                    intent.putExtra("PARAM_URL", orgItem.getContentHtml());
                    startActivity(intent);
                }
            }
        });

        // The member row is built last, after the other header text has been set.
        updateOrgUser();


    }

    /**
     * Fills the member row with as many avatars as fit beside the label, then appends the
     * member-count badge.
     */
    private void updateOrgUser() {
        //动态设置组织成员数

        int intw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int inth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measuring with UNSPECIFIED specs gives the label's natural width even before the first
        // layout pass has run.
        tvOrgMemberLabel.measure(intw, inth);
        followerLeft = tvOrgMemberLabel.getMeasuredWidth();
        // The row width is the screen width minus 30px minus the label width.
        followerRight = SysUtil.getScreenWidth(this) - 30 - followerLeft;

        int sw = getPhotoSw(40);

        // Each avatar slot is budgeted at 40dp. For example, on a 1080px screen at density 3 with
        // a 180px label, followerRight = 1080 - 30 - 180 = 870 and sw = 120, so maxPhotoCount =
        // 870 / 120 = 7.
        maxPhotoCount = followerRight / sw;
        Log.d("log", "followerRight:" + followerRight + ",sw:" + sw + ",maxPhotoCount:" + maxPhotoCount);

        int min = orgItem.getMembers().size() < maxPhotoCount ? orgItem.getMembers().size() : maxPhotoCount;

        // Clearing first means the row is rebuilt from scratch rather than appended to.
        llFollowersInner.removeAllViews();
        for (int i = 0; i < min; i++) {
            String thumb = orgItem.getMembers().get(i).getThumb();
            CircularImageView cv = getLikerView();
            if (StringUtil.isBlank(thumb))
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_user, cv, options);
            else
                ImageLoader.getInstance().displayImage(thumb, cv, options);
            llFollowersInner.addView(cv);
        }

        // When min reached maxPhotoCount (more members than fit, or exactly as many), the last
        // avatar is dropped to make room for the badge. For example, with 10 members and
        // maxPhotoCount 7, seven avatars are added, the seventh is removed, and the badge becomes
        // the seventh item.
        if (maxPhotoCount == min) {

            llFollowersInner.removeViewAt(min - 1);
        }

        // The badge shows orgItem's memberNum, the same figure shown in tvJoinNum, and is added
        // only when the members list is non-empty.
        if (orgItem.getMembers().size() != 0) {
            llFollowersInner.addView(getMemberNum());
        }
    }

    /**
     * Builds an avatar-sized circular view that shows the more drawable instead of a user photo.
     */
    private CircularImageView getDefaultUserIcon() {
        CircularImageView cv = getLikerView();
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.more, cv, options);
        return cv;
    }

    private RelativeLayout getMemberNum() {
        // Inflated without a parent, so the root's own layout attributes are not applied, and the
        // row supplies default params when the badge is added.
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.org_detail_member_num, null, false);

        TextView tv = (TextView) rl.findViewById(R.id.tvNum);
        tv.setText(orgItem.getMemberNum() + "");

        return rl;
    }


    private boolean isShowExpand() {
        // A blank description counts as fitting, so no expand link is shown for it.
        return StringUtil.isBlank(orgItem.getContent()) || tvDesc.getLineCount() <= textMaxLines;
    }

    private int getStatus() {
        // The join state read from the detail response. onActivityResult also sets it to 0 after a
        // join request.
        return orgItem.getJoined();
    }

    private boolean hasThumb() {
        // Both a null photo list and an empty one count as having no photos.
        return orgItem.getThumbs() != null && orgItem.getThumbs().size() > 0;
    }


    private void initEvents() {
        initHeader(true, true, false, "部门详情", "");


        // The null check keeps a single adapter, which starts with ConfigData's holder comments
        // until the first page arrives.
        if (commentAdapter == null) {
            commentAdapter = new CommentItemAdapter(this);
            commentAdapter.setData(ConfigData.getHolderComment());
            commentAdapter.setOnCommentClick(this);
        }
        headerView = getLayoutInflater().inflate(R.layout.activity_org_headerview, null);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvOrgDetailComments);
        // With PULL_FROM_END only the pull-up gesture is active, and it calls onPullUpToRefresh to
        // load the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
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
        // Need to use the Actual ListView when registering for Context Menu
        actualListView.addHeaderView(headerView);
        actualListView.setAdapter(commentAdapter);
        registerForContextMenu(actualListView);

        // Injection targets headerView rather than the activity, because the annotated views live
        // in the header layout. Every listener set on those fields below depends on this call.
        ButterKnife.inject(this, headerView);

        llComment = (LinearLayout) findViewById(R.id.llComment);
        etComment = (EditText) findViewById(R.id.etComment);
        btnReply = (Button) findViewById(R.id.btnReply);

        ivSmile = (ImageView) findViewById(R.id.ivSmile);

        ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);

        btnReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postComment();

            }
        });

        // Toggles the emotion panel and swaps the icon between the face and close-keyboard
        // drawables. isEmoExpand records which state is currently showing.
        ivSmile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmoExpand) {
                    ll_face_container.setVisibility(View.GONE);
                    ivSmile.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.publish_face));
                    isEmoExpand = false;
                } else {
                    ll_face_container.setVisibility(View.VISIBLE);
                    ivSmile.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.ic_close_keyboard));
                    isEmoExpand = true;
                }
            }
        });

        // Expanding allows up to 50 lines, and collapsing restores textMaxLines. The link text
        // flips between the expand and collapse strings.
        tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpand) {
                    tvDesc.setMaxLines(50);
                    tvExpand.setText(Qk.getText(getThis(), R.string.common_unexpand));
                    isExpand = false;
                } else {
                    tvDesc.setMaxLines(textMaxLines);
                    tvExpand.setText(Qk.getText(getThis(), R.string.common_expand));
                    isExpand = true;
                }
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare();
            }
        });

        // Ignored until the detail has loaded. Then status 1 opens the group chat, 0 does nothing,
        // and any other value opens the join form.
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orgItem == null)
                    return;
                if (getStatus() == 1)
                    chatWithMembers();
                else if (getStatus() == 0) {
                } else
                    showJoinActivity();
            }
        });


        // Does nothing until orgItem is loaded, then opens the organization's activities with its
        // id and name.
        ivActivitiesOfOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orgItem != null) {
                    Intent intent = new Intent();
                    intent.putExtra("PARAM_ID", orgItem.getId());
                    intent.putExtra("PARAM_TITLE", orgItem.getName());
                    intent.setClass(OrgDetailActivity.this, ActivitiesOfOrgActivity.class);
                    startActivity(intent);
                }


            }
        });

        // Sends the intent's id rather than orgItem's, so this tap works even before the detail
        // has loaded.
        llFollowersInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.putExtra("PARAM_ID", id);
                in.putExtra("entity", 3);//用户列表点击组织的类型是3
                in.putExtra("listUser", 3);
                in.setClass(getThis(), UserListActivity.class);
                startActivity(in);
            }
        });

        // The baseline Y is sampled after a 500 ms delay so that the comment bar has been laid out
        // first. The value is only logged and compared, never shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                absCommentLLYKbHidden = getAbsY();
                Log.d("log", "absCommentLLYKbHidden:" + absCommentLLYKbHidden);
            }
        }, 500);

        // On each layout change of the comment bar, a move of more than 150px down the screen
        // drops the reply target back to a top-level comment. For example, 1200 to 1400 is +200
        // and resets the target, while 1400 to 1200 does not. The baseline is updated after every
        // check.
        llComment.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                int newAbsY = getAbsY();
                if (newAbsY - absCommentLLYKbHidden > 150) {
                    commentToTopic();
                }

                absCommentLLYKbHidden = newAbsY;


            }
        });
    }

    private void showJoinActivity() {
        Intent intent = new Intent();
        intent.setClass(this, JoinOrgActivity.class);
        intent.putExtra("PARAM_ID", orgItem.getId());
        // Request code 101 is matched in onActivityResult to switch the button to the under-review
        // state.
        startActivityForResult(intent, 101);
    }

    /**
     * Opens the group conversation keyed by the organization's IM group id.
     */
    private void chatWithMembers() {

        Log.d("log", "item.getImGroupId():" + orgItem.getImGroupId());
        Intent intent = new Intent(this, ChatActivity.class);

        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
        intent.putExtra("groupId", orgItem.getImGroupId());

        startActivity(intent);
    }

    private void doShare() {
        if (orgItem == null) {
            return;
        }

        String shareContent = orgItem.getName();
        // A null thumb becomes an empty string before it is handed to ShareUtil. The shared link
        // carries the organization id as a query parameter.
        String shareImage = orgItem.getThumb() != null ? orgItem.getThumb() : "";
        String shareUrl = "http://web.campus.example/v1/organ-detail.html?organizationId=" + orgItem.getId();

        ShareUtil.share(shareContent, mController, this, shareUrl, shareImage);
    }


    /**
     * Blank input only shows a toast. Otherwise the text is posted with repliedId 0 for a
     * top-level comment, or with the parent comment's id for a reply.
     */
    private void postComment() {
        String content = StringUtil.getEditText(etComment);
        if (!StringUtil.isBlank(content)) {
            RequestParams params = new RequestParams();
            params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
            params.put("text", content);
            params.put("organizationId", id);

            if (parentComment == null) {
                params.put("repliedId", "0");
            } else {
                params.put("repliedId", parentComment.getId());
            }
            AsyncHttpUtil.post(Urls.Org.ORG_COMMENT_POST, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    etComment.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    etComment.setEnabled(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    super.onSuccess(statusCode, headers, res);
                    LogUtil.outSuccess(Urls.Org.ORG_COMMENT_POST);
                    LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                    if (isSuccess(statusCode, res)) {
                        String responseString = res.toString();
                        Gson gson = new Gson();
                        BaseModel result = gson.fromJson(responseString, BaseModel.class);

                        // Success needs both HTTP 200 with a body and the model's own success
                        // flag. Then the input is cleared and the comments reload from the first
                        // page.
                        if (result != null && result.isSuccess()) {
                            ToastUtil.toastShort(getThis(), "已发布评论");
                            clearAfterPost();
                            findList(C.FIND_TYPE_INIT);
                        } else {
                            ToastUtil.toastShort(getThis(), "发布评论失败");
                        }

                    }
                }

                // Empties the input and hides the emotion panel after a successful post.
                private void clearAfterPost() {
                    etComment.setText("");
                    ll_face_container.setVisibility(View.GONE);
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
        } else {
            ToastUtil.toastShort(getThis(), "请先输入发表的内容");
        }
    }

    public void showMembers(View view) {
    }

    /**
     * Loads one page of comments. INIT and REFRESH reset pn to C.DEFAULT_PN, while MORE
     * pre-increments pn and undoes it when the page is empty or the request fails, so the next
     * load-more asks for the same page again.
     */
    private void findList(final int findType) {
        LogUtil.out("findType :" + findType);
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("organizationId", id);
        params.put("ps", ps);
        if (StringUtil.isNotBlank(commentId)) {
            params.put("commentId", commentId);
        }
        if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
            pn = C.DEFAULT_PN;
            params.put("pn", pn);
        } else {
            // Pre-increment: starting from pn 1, this sends 2 and leaves pn at 2.
            params.put("pn", ++pn);
        }


        AsyncHttpUtil.get(Urls.Org.ORG_COMMENT_LIST, params, new JsonHttpResponseHandler() {

                    // An object body counts as a failure here, and only an array is parsed as
                    // comments.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        handleException();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                        super.onSuccess(statusCode, headers, res);
                        LogUtil.outSuccess(Urls.Org.ORG_COMMENT_LIST);

                        LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                        if (isSuccess(statusCode, res)) {
                            Gson gson = new Gson();
                            String responseString = res.toString();
                            List<CommentItem> tmp = gson.fromJson(responseString, new TypeToken<List<CommentItem>>() {
                            }.getType());

                            // An empty page leaves items untouched, so a refresh that returns
                            // nothing keeps the previous comments on screen.
                            if (tmp != null && tmp.size() > 0) {
                                if (findType == C.FIND_TYPE_REFRESH || findType == C.FIND_TYPE_INIT) {
                                    // The clear happens only once a non-empty page is in hand, so
                                    // an init or refresh replaces the list instead of appending to
                                    // it.
                                    items.clear();
                                }
                                items.addAll(tmp);
                                commentAdapter.setData(items);
                                commentAdapter.notifyDataSetChanged();

                            }
                        } else {
                            if (findType == C.FIND_TYPE_MORE) {
                                pn--;
                            }
                        }

                        // Every callback path ends by calling onRefreshComplete, which stops the
                        // list's pull indicator.
                        mPullRefreshListView.onRefreshComplete();
                    }

                    // Success requires a non-empty array, so an empty last page also rolls pn
                    // back.
                    private boolean isSuccess(int statusCode, JSONArray array) {
                        return statusCode == 200 && array != null && array.length() > 0;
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

                    // Shared by the object-body callback and every failure callback: it shows the
                    // error toast, rolls pn back for MORE, and completes the refresh.
                    private void handleException() {
                        ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                        if (findType == C.FIND_TYPE_MORE) {
                            pn--;
                        }
                        mPullRefreshListView.onRefreshComplete();
                    }
                }

        )

        ;
    }

    /**
     * Builds a two-page emotion pager. Page one holds names 0 to 19 and page two the remaining
     * names, and each page ends with a delete entry.
     */
    private void initEmotions() {
        expressionViewpager = (ViewPager) findViewById(com.easemob.chatuidemo.R.id.vPager);
        // reslist must hold at least 20 names, or the subList calls in getGridChildView throw.
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        views.add(getGridChildView(1));
        views.add(getGridChildView(2));
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

    }

    /**
     * 通过传入的页数获得某一页的表情
     */
    private View getGridChildView(int i) {
        // A page number other than 1 or 2 gives a grid holding only the delete entry.
        View view = View.inflate(this, com.easemob.chatuidemo.R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(com.easemob.chatuidemo.R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            list.addAll(reslist.subList(0, 20));
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {

                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.easemob.chatuidemo.utils.SmileUtils");
                        // The entry name is looked up as a public static field of SmileUtils. Its
                        // String value is turned into styled text and appended to the input. Any
                        // lookup failure is caught and ignored, so an unknown name adds nothing.
                        Field field = clz.getField(filename);
                        etComment.append(SmileUtils.getSmiledText(OrgDetailActivity.this,
                                (String) field.get(null)));
                    }
                } catch (Exception e) {
                }

            }
        });
        return view;
    }


    /**
     * Tapping a comment while no reply target is set makes it the target. Tapping any comment
     * while a target is set returns to a top-level comment. The input is cleared and the soft
     * keyboard is toggled in both cases.
     */
    @Override
    public void onClick(CommentItem commentItem) {
        if (commentItem != null) {
            etComment.setText("");

            if (parentComment == null) {
                commentToSomeOne(commentItem);
            } else {
                commentToTopic();
            }

            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput shows the keyboard if it is hidden and hides it if it is showing,
            // depending on its current state.
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Clears the reply target and restores the default hint. The next post is then sent with
     * repliedId 0.
     */
    private void commentToTopic() {
        parentComment = null;
        etComment.setHint(Qk.getText(this, R.string.comment_input_hint));
    }

    /**
     * The hint shows the replied-to user's real name. postComment then sends this comment's id as
     * repliedId.
     */
    private void commentToSomeOne(CommentItem commentItem) {
        etComment.setHint("回复给:" + commentItem.getRealName());
        parentComment = commentItem;
    }


    /**
     * Gives anonymous handlers the activity as a Context without writing OrgDetailActivity.this.
     */
    private Context getThis() {
        return this;
    }


    /**
     * Converts dp to pixels for this device's density. For example, 40dp at density 3 is 120px.
     */
    private int getPhotoSw(int dp) {
        return DensityUtil.dip2px(this,dp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A successful join request sets the status to 0 locally, so the button text and later
        // taps show the under-review state without refetching the detail.
        if (requestCode == 101 && resultCode == C.RESULT_SUCCESS) {
            orgItem.setJoined(0);
            tvJoin.setText("审核中");
        }
    }


    /**
     * Marks the notice that opened this page as read, and returns early when no PARAM_INFORM_ID
     * came in. A success response is only logged, while a failure also shows the generic toast.
     */
    private void updateReadStatus() {

        if (informId == null) {
            Log.d("log", "informId is null");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("informId", informId);
        AsyncHttpUtil.get(Urls.Personal.UPDATE_SYS_MSG_STATUS, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Personal.UPDATE_SYS_MSG_STATUS);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                if (isSuccess(statusCode, res)) {
                    String responseString = res.toString();
                    Gson gson = new Gson();
                    BaseModel result = gson.fromJson(responseString, BaseModel.class);

                    if (result != null && result.isSuccess()) {
                        Log.d("log", "updateReadStatus success!");
                    } else {
                        Log.d("log", "updateReadStatus failed!");
                    }

                }
            }

            private boolean isSuccess(int statusCode, JSONObject res) {
                return statusCode == 200 && res != null;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                Log.d("log", "updateReadStatus failed!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                Log.d("log", "updateReadStatus failed!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                Log.d("log", "updateReadStatus failed!");
            }

        });
    }


    /**
     * Creates a 32dp square circular avatar with an 8px left margin, sized to fit inside the 40dp
     * slot that updateOrgUser budgets.
     */
    private CircularImageView getLikerView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getPhotoSw(32), getPhotoSw(32));
        layoutParams.setMargins(8, 0, 0, 0);

        CircularImageView cv = new CircularImageView(this);
        cv.setLayoutParams(layoutParams);

        return cv;
    }

    /**
     * Returns the comment bar's top edge in screen coordinates, which is the Y half of
     * getLocationOnScreen.
     */
    private int getAbsY() {
        int[] location = new int[2];

        llComment.getLocationOnScreen(location);

        return location[1];
    }
}
