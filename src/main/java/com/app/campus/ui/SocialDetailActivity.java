/*
 * Shows one post with its author, text, picture, likers and a paged list of comments, and lets the
 * user like, share, chat with the author and post comments or replies. onCreate reads the intent
 * ids, builds the list with the post header and comment bar, wires the click handlers, then
 * requests the post. Only when that returns does the first comment page load, so the header is
 * filled before comments are first requested. socialItem, items, parentComment and the page number
 * pn are shared by the async handlers, which redraw parts of the header after like, unlike and
 * comment changes. saveUpdateObj also stores the post in the application object after each
 * successful change.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.config.ConfigData;
import com.app.campus.model.BaseModel;
import com.app.campus.model.CommentItem;
import com.app.campus.model.SocialItem;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.adapter.CommentItemAdapter;
import com.app.campus.ui.custom.KeyBoardNotifyLinearLayout;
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
 * Implements CommentItemAdapter.OnCommentClick, so a tap on a comment row reaches
 * onClick(CommentItem) below, which switches the reply target.
 */
public class SocialDetailActivity extends BaseFragmentActivity implements CommentItemAdapter.OnCommentClick {

    /**
     * Share controller handed to ShareUtil on every share; it is created once per activity
     * instance.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Image options shared by every ImageLoader call here: a placeholder while loading, memory and
     * disk caching, and RGB_565 bitmaps, which use two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    /**
     * List header inflated in initViews; the injected fields and the llchat view live inside it.
     */
    private View headerView;
    private CommentItemAdapter commentAdapter;
    @InjectView(R.id.ivContent)
    ImageView ivContent;
    @InjectView(R.id.rlContainer)
    KeyBoardNotifyLinearLayout rlContainer;
    @InjectView(R.id.ivUserPhoto)
    CircularImageView ivUserPhoto;
    @InjectView(R.id.ivSex)
    ImageView ivSex;
    @InjectView(R.id.ivLike)
    ImageView ivLike;
    @InjectView(R.id.ivShare)
    ImageView ivShare;
    @InjectView(R.id.tvShare)
    TextView tvShare;
    @InjectView(R.id.tvUserName)
    TextView tvUserName;
    @InjectView(R.id.tvDateStr)
    TextView tvDateStr;
    @InjectView(R.id.tvSchool)
    TextView tvSchool;
    @InjectView(R.id.tvContent)
    TextView tvContent;
    @InjectView(R.id.tvLikeNum)
    TextView tvLikeNum;
    @InjectView(R.id.tvFromTopic)
    TextView tvFromTopic;
    @InjectView(R.id.tvCommentNum)
    TextView tvCommentNum;
    @InjectView(R.id.tvLikeLabel)
    TextView tvLikeLabel;
    @InjectView(R.id.llFollowers)
    LinearLayout llFollowers;
    @InjectView(R.id.llFollowersInner)
    LinearLayout llFollowersInner;
    @InjectView(R.id.lltopic)
    LinearLayout lltopic;
    private EditText etComment;
    private Button btnReply;
    private LinearLayout llComment;
    private ImageView ivSmile;
    private LinearLayout ll_face_container;

    /**
     * Optional comment id from the intent; when present it is sent with every comment page
     * request.
     */
    private String commentId;
    /**
     * The comment being replied to, or null for a comment on the post itself. postComment sends
     * its id as repliedId, or "0" when it is null.
     */
    private CommentItem parentComment;
    /**
     * Comments loaded so far across pages; cleared only when a first-page load returns at least
     * one comment.
     */
    private List<CommentItem> items = new ArrayList<CommentItem>();
    /**
     * Post detail from the server, null until initData succeeds. Click handlers that read it
     * either check for null or are set up only after it loads.
     */
    private SocialItem socialItem;
    private String id;//微博id
    private String informId;

    /*======头部相关 begin*/
    private int followerLeft = 0;
    private int followerRight = 0;
    /**
     * Number of avatar slots that fit beside the like label. updateLikedUser recomputes it
     * together with followerLeft and followerRight, all in pixels.
     */
    private int maxPhotoCount = 0;
    /*======头部相关 end*/

    private volatile int absCommentLLYKbHidden = 0;//键盘隐藏时评论框的y坐标
    private ViewPager expressionViewpager;
    private List<String> reslist; // 表情列表
    private boolean isEmoExpand = false;//记录表情框是否展开

    /**
     * The call order matters. initViews inflates the header and injects the fields that initEvents
     * attaches listeners to, and initData fills those fields once the post arrives.
     * updateReadStatus runs on its own and does nothing without an inform id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_holder_9)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        setContentView(R.layout.social_detail);
        initParams();

        initViews();
        initEmotions();
        initEvents();

        initData();

        updateReadStatus();

    }

    /**
     * Builds a two-page emoji pager from the names that getExpressionRes(35) returns. The vPager
     * id comes from the chat library's resources, so the face panel layout must include it or
     * setAdapter fails on null.
     */
    private void initEmotions() {
        expressionViewpager = (ViewPager) this.findViewById(com.easemob.chatuidemo.R.id.vPager);
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        views.add(getGridChildView(1));
        views.add(getGridChildView(2));
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
    }

    /**
     * Page 1 gets names 0 to 19 and page 2 gets name 20 to the end. With 35 names that is 20 and
     * 15 cells, and each page then gets a trailing delete entry, making 21 and 16. Any other page
     * number yields only the delete entry. A list of fewer than 20 names makes subList throw.
     */
    private View getGridChildView(int page) {
        View view = View.inflate(this, com.easemob.chatuidemo.R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(com.easemob.chatuidemo.R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (page == 1) {
            list.addAll(reslist.subList(0, 20));
        } else if (page == 2) {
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
                    // This compares references, not contents. It only matches the literal added
                    // above, because both are the same interned string.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // A tapped name is resolved as a public static field of SmileUtils, and
                        // that field's string value is the text to use. getSmiledText converts it
                        // before it is appended to the comment box. Any failure, such as an
                        // unknown name, is swallowed and nothing is appended.
                        Class<?> clz = Class.forName("com.easemob.chatuidemo.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        etComment.append(SmileUtils.getSmiledText(SocialDetailActivity.this, (String) field.get(null)));
                    }
                } catch (Exception e) {
                }

            }
        });
        return view;
    }

    /**
     * PARAM_ID is required: without it getExtras() or get() yields null and toString() throws,
     * ending onCreate. The inform and comment ids are optional and stay null when absent.
     * toString() accepts extras of any type, such as a Long.
     */
    private void initParams() {
        id = getIntent().getExtras().get("PARAM_ID").toString();
        Log.d("log", "initParams id" + id);
        if (getIntent().hasExtra("PARAM_INFORM_ID")) {
            informId = getIntent().getExtras().get("PARAM_INFORM_ID").toString();
        }

        if (getIntent().hasExtra("PARAM_COMMENT_ID")) {
            commentId = getIntent().getExtras().get("PARAM_COMMENT_ID").toString();
        }
    }

    /**
     * Requests the post for the logged-in user. On a 200 with a body it parses the whole JSON
     * object as a SocialItem, fills the header and only then loads the first comment page. A
     * success callback without those conditions leaves the screen unchanged and shows no message,
     * while request failures show the common error toast.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("writingId", id);
        AsyncHttpUtil.get(Urls.Social.DETAIL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Social.DETAIL);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                if (isSuccess(statusCode, res)) {
                    String responseString = res.toString();
                    Gson gson = new Gson();
                    socialItem = gson.fromJson(responseString, SocialItem.class);
                    if (socialItem != null) {
                        updateHeaderView();
                        findList(C.FIND_TYPE_INIT);
                    } else {
                        ToastUtil.toastShort(getThis(), "查询明细数据错误");
                    }
                }
            }

            // Any 200 with a parsed object counts as success; the body's own success flag is not
            // checked for the post detail.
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

    /**
     * Fills the header from socialItem, which must be non-null here even though the text check tests
     * it again. Null like and comment counts show as "0". A blank topic hides the whole topic row.
     */
    private void updateHeaderView() {
        tvUserName.setText(socialItem.getRealName());
        tvDateStr.setText(socialItem.getPublishTime());
        tvSchool.setText(socialItem.getSchoolName());
        if (socialItem != null && socialItem.getText() != null) {
            Spannable span = com.app.campus.util.hxim.SmileUtils.getSmiledText(getThis(), socialItem.getText().toString());
            tvContent.setText(span);
        } else {
            tvContent.setText("");
        }

        tvLikeNum.setText(socialItem.getLikeNum() != null ? socialItem.getLikeNum().toString() : "0");
        tvCommentNum.setText(socialItem.getCommentNum() != null ? socialItem.getCommentNum().toString() : "0");
        if (StringUtil.isNotBlank(socialItem.getTopicText())) {
            tvFromTopic.setText("#" + socialItem.getTopicText() + "#");
        } else {
            tvFromTopic.setVisibility(View.GONE);
            lltopic.setVisibility(View.GONE);
        }

        // Liked is a boxed number, so a null is treated as not liked and shows the grey icon.
        if (socialItem.getLiked() != null && socialItem.getLiked() == C.LIKED_ENABLE) {
            ivLike.setImageDrawable(Qk.getDrawable(this, R.drawable.like_red));
        } else {
            ivLike.setImageDrawable(Qk.getDrawable(this, R.drawable.like_grey));
        }

        updateLikedUser();

        // Only the female icon is set here; any other or missing value keeps whatever drawable the
        // layout defines.
        if (socialItem.getSex() != null && socialItem.getSex() == C.SEX_FEMALE) {
            ivSex.setImageDrawable(Qk.getDrawable(this, R.drawable.female));
        }


        if (StringUtil.isNotBlank(socialItem.getUserThumb())) {
            ImageLoader.getInstance().displayImage(socialItem.getUserThumb(), ivUserPhoto, options);
        } else {
            ivUserPhoto.setImageDrawable(Qk.getDrawable(this, R.drawable.default_user));
        }


        // A post without a picture hides the picture view, so the ivContent click handler never
        // fires for it.
        if (StringUtil.isNotBlank(socialItem.getThumb())) {
            ImageLoader.getInstance().displayImage(socialItem.getThumb(), ivContent, options);
        } else {
            ivContent.setVisibility(View.GONE);
        }

        // The listener is registered on each header fill, and each registration replaces the
        // earlier one.
        ivUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isObjNotNull(socialItem.getUserId())) {
                    Intent intent = new Intent();
                    intent.putExtra("PARAM_ID", socialItem.getUserId());
                    intent.setClass(SocialDetailActivity.this, SomeUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Redraws the row of liker avatars to fit the space to the right of the like label. Example at
     * 3x density on a 1080 px screen with a 120 px label: followerRight = 1080 - 30 - 120 = 930,
     * one slot is 40 dp = 120 px, so maxPhotoCount = 930 / 120 = 7. With 10 likers min is 7, so
     * the seventh avatar is removed and a 'more' icon appended, giving 7 views. With 3 likers min
     * is 3, nothing is removed and the 'more' icon makes 4 views.
     */
    private void updateLikedUser() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the label's natural width even before layout has
        // run, which is the case on the first header fill.
        tvLikeLabel.measure(widthSpec, heightSpec);
        followerLeft = tvLikeLabel.getMeasuredWidth();
        followerRight = SysUtil.getScreenWidth(this) - 30 - followerLeft;
        int sw = getPhotoSw(40);
        maxPhotoCount = followerRight / sw;
        Log.d("log", "followerRight:" + followerRight + ",sw:" + sw + ",maxPhotoCount:" + maxPhotoCount);

        // getLikes() must be non-null here and in the loop below; the row shows at most
        // maxPhotoCount entries.
        int min = (socialItem.getLikes().size() < maxPhotoCount) ? socialItem.getLikes().size() : maxPhotoCount;

        // The row is rebuilt from scratch on each call, so like and unlike only change
        // socialItem.getLikes() and call here again.
        llFollowersInner.removeAllViews();
        for (int i = 0; i < min; i++) {
            String thumb = socialItem.getLikes().get(i).getThumb();
            CircularImageView cv = getLikerView();
            if (StringUtil.isBlank(thumb)) {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_user, cv, options);
            } else {
                ImageLoader.getInstance().displayImage(thumb, cv, options);
            }
            llFollowersInner.addView(cv);
        }

        if (maxPhotoCount == min) {
            llFollowersInner.removeViewAt(min - 1);
        }

        if (socialItem.getLikes().size() != 0) {
            CircularImageView cv = getLikerView();
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.more, cv, options);
            llFollowersInner.addView(cv);
        }

    }

    /**
     * Avatar view 32 dp square inside a 40 dp slot; the margin of 8 is in raw pixels, not dp.
     */
    private CircularImageView getLikerView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getPhotoSw(32), getPhotoSw(32));
        layoutParams.setMargins(8, 0, 0, 0);
        CircularImageView cv = new CircularImageView(this);
        cv.setLayoutParams(layoutParams);
        return cv;
    }

    /**
     * Returns the activity as a Context for use inside anonymous handlers, where this refers to
     * the handler object.
     */
    private Context getThis() {
        return this;
    }


    /**
     * Placeholder comments from ConfigData fill the list until the first non-empty comment page
     * replaces them. The null check keeps a single adapter if initViews ran again.
     */
    private void initViews() {
        if (commentAdapter == null) {
            commentAdapter = new CommentItemAdapter(this);
            commentAdapter.setData(ConfigData.getHolderComment());
            commentAdapter.setOnCommentClick(this);
        }


        initHeader(true, true, false, "校说详情", "");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvSocialDetailComments);
        // Pull-down reloads from the first page and pull-up asks for the next one. Both go through
        // findList, which ends the pull indicator when the array reply or a failure arrives.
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

        // 点击上下文菜单
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);

        // The post header is added to the list before the adapter is set, so it scrolls with the
        // comments. ButterKnife then binds the @InjectView fields from this header view, not from
        // the activity layout.
        headerView = getLayoutInflater().inflate(R.layout.social_detail_headerview, null);
        actualListView.addHeaderView(headerView);
        actualListView.setAdapter(commentAdapter);

        ButterKnife.inject(this, headerView);


        // The comment box, reply button, smile button and face panel sit in the activity layout
        // outside the list, so they are looked up with the activity's findViewById.
        etComment = (EditText) findViewById(R.id.etComment);

        llComment = (LinearLayout) findViewById(R.id.llComment);
        btnReply = (Button) findViewById(R.id.btnReply);
        ivSmile = (ImageView) findViewById(R.id.ivSmile);
        ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);

        // The comment bar's screen y is sampled 500 ms after setup, once the first layout has
        // likely run. It is the starting point for the layout-change check in initEvents.
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {

            @Override

            public void run() {
                absCommentLLYKbHidden = getAbsY();
                Log.d("log", "absCommentLLYKbHidden:" + absCommentLLYKbHidden);

            }
        };

        handler.postDelayed(runnable, 500);

    }

    /**
     * Top edge of the comment bar in screen coordinates; getLocationOnScreen fills x first, then
     * y.
     */
    private int getAbsY() {
        int[] location = new int[2];
        llComment.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Requires initViews to have run first, since headerView and the injected fields must be
     * non-null before listeners are set on them.
     */
    private void initEvents() {
        headerView.findViewById(R.id.llchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Chat needs the author's IM user name from the loaded post; until it arrives a
                // wait message is shown. The author's id is compared as a string with the
                // logged-in id so that a user cannot message themselves.
                if (socialItem != null && StringUtil.isNotBlank(socialItem.getImUserName())) {
                    if (socialItem.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())) {
                        ToastUtil.toastShort(getThis(), "不能私信自己!");
                    } else {
                        Intent intent = new Intent(SocialDetailActivity.this, ChatActivity.class);
                        intent.putExtra("userId", socialItem.getImUserName());
                        intent.putExtra("userDisplayName", socialItem.getRealName());
                        startActivity(intent);
                    }

                } else {
                    ToastUtil.toastShort(getThis(), "信息查询中，请稍等");
                }

            }
        });

        btnReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        ivSmile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmoExpand tracks the face panel. Each tap flips it, showing or hiding the
                // panel and swapping the button icon to match.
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

        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the post has loaded nothing happens. getLiked() must be non-null, or
                // unboxing throws. The icon flips at once, before the server answers, and is not
                // restored on failure.
                if (socialItem == null) {
                    return;
                }
                int st = socialItem.getLiked().intValue();
                if (st == C.LIKED_ENABLE) {
                    st = C.LIKED_DISABLE;
                    ((ImageView) view).setImageDrawable(Qk.getDrawable(getThis(), R.drawable.like_grey));
                } else {
                    st = C.LIKED_ENABLE;
                    ((ImageView) view).setImageDrawable(Qk.getDrawable(getThis(), R.drawable.like_red));

                }

                if (st == C.LIKED_ENABLE) {
                    doLike();
                } else {
                    doUnLike();
                }
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare();
            }
        });

        // Opens the full liker list for this post. It uses the intent id, so it works before the
        // post has loaded. The values 1 for entity and listUser are passed as they are.
        llFollowersInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.putExtra("PARAM_ID", id);
                in.putExtra("entity", 1);
                in.putExtra("listUser", 1);
                in.setClass(getThis(), UserListActivity.class);
                startActivity(in);
            }
        });

        tvFromTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialItem != null && socialItem.getTopicId() != null) {
                    Intent in = new Intent();
                    in.putExtra("PARAM_ID", socialItem.getTopicId());
                    in.setClass(SocialDetailActivity.this, TopicDetailActivity.class);
                    startActivity(in);
                }
            }
        });

        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialItem != null && StringUtil.isNotBlank(socialItem.getThumb())) {
                    Intent intent = new Intent();
                    intent.putExtra("PARAM_URL", socialItem.getThumb());
                    intent.setClass(SocialDetailActivity.this, BigImageActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Resets the reply target when the comment bar moves down more than 150 px between
        // layouts. Example: the bar is at y 900 with the keyboard up and at 1700 after it closes;
        // 1700 - 900 = 800 > 150, so commentToTopic runs. Moving up never resets it, and the
        // stored y is updated on every layout.
        llComment.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newAbsY = getAbsY();
                if (newAbsY - absCommentLLYKbHidden > 150) {
                    commentToTopic();
                }
                absCommentLLYKbHidden = newAbsY;
            }
        });

    }

    private void doShare() {
        // Before the post has loaded nothing is shared. The shared text is the post text cut to
        // 20 characters. A null thumbnail is sent as an empty string.
        if (socialItem == null) {
            return;
        }
        String shareContent = StringUtil.subStr(socialItem.getText(), 20);
        String thumbUrl = socialItem.getThumb() != null ? socialItem.getThumb() : "";
        String shareUrl = "http://web.campusclub.example/v1/social-detail.html?writingId=" + socialItem.getId();

        ShareUtil.share(shareContent, mController, SocialDetailActivity.this, shareUrl, thumbUrl);
    }


    /**
     * Runs after the icon has already turned grey. On success it stores the post and keeps only
     * likers whose userId is non-null and differs from the logged-in id. It then lowers the count
     * and redraws the avatars. A failed reply only shows the error toast.
     */
    private void doUnLike() {
        RequestParams params = new RequestParams();
        params.put("writingId", socialItem.getId());
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        AsyncHttpUtil.delete(getThis(), Urls.Social.LIKE_CANCEL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Social.LIKE_CANCEL);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                if (isSuccess(statusCode, res)) {
                    String responseString = res.toString();
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(responseString, UserInfo.class);
                    if (userInfo != null && userInfo.isSuccess()) {
                        ToastUtil.toastShort(getThis(), "操作成功");
                        saveUpdateObj();
                        List<UserInfo> lst = socialItem.getLikes();
                        List<UserInfo> newlst = new ArrayList<UserInfo>();
                        for (UserInfo u : lst) {
                            if (u.getUserId() != null && !u.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())) {
                                newlst.add(u);
                            }
                        }

                        socialItem.setLiked(C.LIKED_DISABLE);
                        socialItem.setLikes(newlst);

                        decreaseLikedNum(socialItem, tvLikeNum);
                        updateLikedUser();
                    } else {
                        ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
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

    /**
     * Puts socialItem into the application-wide slot; called after each successful like, unlike or
     * comment post.
     */
    private void saveUpdateObj() {
        AppApplication.getInstance().setTmpSocialItem(socialItem);
    }


    /**
     * On success a new liker entry goes to the head of the list, with the thumbnail from the
     * response or the default avatar URI when that is blank. Then the like flag and count are
     * raised and the avatar row is redrawn. On failure only the toast appears.
     */
    private void doLike() {
        RequestParams params = new RequestParams();
        params.put("writingId", socialItem.getId());
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        AsyncHttpUtil.post(Urls.Social.LIKE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Social.LIKE);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                if (isSuccess(statusCode, res)) {
                    String responseString = res.toString();
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(responseString, UserInfo.class);
                    if (userInfo != null && userInfo.isSuccess()) {
                        ToastUtil.toastShort(getThis(), "操作成功");

                        saveUpdateObj();

                        UserInfo liked = new UserInfo();
                        if (StringUtil.isNotBlank(userInfo.getThumb())) {
                            liked.setThumb(userInfo.getThumb());
                        } else {
                            liked.setThumb("drawable://" + R.drawable.default_user);
                        }

                        socialItem.setLiked(C.LIKED_ENABLE);
                        socialItem.getLikes().add(0, liked);

                        increaseLikedNum(socialItem, tvLikeNum);
                        updateLikedUser();
                    } else {
                        ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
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


    /**
     * Posts the text as a reply when parentComment is set, else as a top-level comment. The box is
     * disabled from onStart to onFinish of the request. On success the comment count rises, the
     * box and face panel are cleared and the list reloads from page 1. Blank text only shows a
     * prompt.
     */
    private void postComment() {

        String content = StringUtil.getEditText(etComment);
        if (!StringUtil.isBlank(content)) {
            RequestParams params = new RequestParams();
            params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
            params.put("text", content);
            params.put("writingId", id);
            if (parentComment == null) {
                params.put("repliedId", "0");//默认是0
            } else {
                params.put("repliedId", parentComment.getId());
            }

            AsyncHttpUtil.post(Urls.Social.COMMENT_POST, params, new JsonHttpResponseHandler() {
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
                    LogUtil.outSuccess(Urls.Social.COMMENT_POST);
                    LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                    if (isSuccess(statusCode, res)) {
                        String responseString = res.toString();
                        Gson gson = new Gson();
                        BaseModel result = gson.fromJson(responseString, BaseModel.class);
                        if (result != null && result.isSuccess()) {
                            //重新刷新列表
                            ToastUtil.toastShort(getThis(), "已发布评论");
                            // getCommentNum() must be non-null here, unlike the header, which
                            // tolerates null. A post that failed to load has no count to raise.
                            if (socialItem != null) {
                                socialItem.setCommentNum(socialItem.getCommentNum().intValue() + 1);
                                tvCommentNum.setText("" + socialItem.getCommentNum());
                            }
                            saveUpdateObj();
                            clearAfterPost();
                            findList(C.FIND_TYPE_INIT);
                        } else {
                            ToastUtil.toastShort(getThis(), "发布评论失败");
                        }
                    }

                }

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

    /**
     * Loads one page of comments. INIT and REFRESH reset pn to C.DEFAULT_PN and replace items,
     * while MORE asks for the next page and appends. ps and pn are inherited fields that carry
     * over between calls. Example: with pn at 2, a pull-up sends 3; if that page is empty or
     * fails, pn returns to 2.
     */
    private void findList(final int findType) {
		LogUtil.out("findType :"+findType);
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("writingId", id);
        params.put("ps", ps);

        if (StringUtil.isNotBlank(commentId)) {
            params.put("commentId", commentId);
        }

        // pn is raised before the request is sent. A failed or empty pull-up then undoes it, so
        // a retry asks for the same page again.
        if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
            pn = C.DEFAULT_PN;
            params.put("pn", pn);
        } else {
            pn++;
            params.put("pn", pn);
        }


        AsyncHttpUtil.get(Urls.Social.COMMENTS_LIST, params, new JsonHttpResponseHandler() {

            // An object reply is ignored here; only the array overload below updates the list.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Social.COMMENTS_LIST);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                // isSuccess also requires a non-empty array, so an empty page goes to the else
                // branch. On a refresh that leaves the old items on screen.
                if (isSuccess(statusCode, res)) {
                    Gson gson = new Gson();
                    String responseString = res.toString();
                    List<CommentItem> tmp = gson.fromJson(responseString, new TypeToken<List<CommentItem>>() {
                    }.getType());
                    if (tmp != null && tmp.size() > 0) {
                        if (findType == C.FIND_TYPE_REFRESH || findType == C.FIND_TYPE_INIT) {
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

                // Reached for both outcomes of an array reply, ending the pull indicator.
                mPullRefreshListView.onRefreshComplete();
            }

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

            // Shared by the three failure overloads: undoes the pull-up page step, shows the error
            // toast and ends the pull indicator.
            private void handleException() {
                if (findType == C.FIND_TYPE_MORE) {
                    pn--;
                }
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }


    /**
     * Tapping a comment when no reply target is set makes it the target. Tapping any comment while
     * a target is set clears it back to a comment on the post. The box text is cleared either way,
     * and toggleSoftInput then shows or hides the keyboard depending on its current state.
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

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The hint names the comment's author, so the user sees who the reply goes to.
     */
    private void commentToSomeOne(CommentItem commentItem) {
        etComment.setHint("回复给:" + commentItem.getRealName());
        parentComment = commentItem;
    }

    /**
     * Clears the reply target and restores the default hint. Called from the comment-tap toggle
     * and from the comment bar's layout listener.
     */
    private void commentToTopic() {
        parentComment = null;
        etComment.setHint(Qk.getText(this, R.string.comment_input_hint));
    }


    /**
     * Converts a dp value to pixels for this screen's density, so 40 gives 120 px at 3x.
     */
    private int getPhotoSw(int v) {
        return DensityUtil.dip2px(this, v);
    }


    /**
     * Count changes are made on the SocialItem itself and then shown; the view is passed in rather
     * than read from the field.
     */
    private void decreaseLikedNum(SocialItem item, TextView tvLikeNum) {
        item.decreaseLikedNum();
        tvLikeNum.setText("" + item.getLikeNum());
    }

    private void increaseLikedNum(SocialItem item, TextView tvLikeNum) {
        item.increaseLikedNum();
        tvLikeNum.setText("" + item.getLikeNum());
    }


    /**
     * Marks the notification that opened this screen as read; screens opened without
     * PARAM_INFORM_ID skip the call. Success only logs, while a failed request also shows the
     * error toast.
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
}
