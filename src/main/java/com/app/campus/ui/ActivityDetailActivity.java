/*
 * Shows one campus activity: its header details, the people who joined or liked it, and a paged,
 * pull-to-refresh list of comments with a reply bar and an emoji picker. onCreate reads the ids
 * from the launching intent, wires the list, binds the header and reply views, builds the emoji
 * pages, and then requests the activity detail. Only when that detail arrives is the header filled
 * and the first comment page requested. activityItem is the shared state: join, quit, like, unlike
 * and posting a comment each call the server and then patch activityItem and redraw the affected
 * part instead of reloading it. When the screen is opened from a notification, it also marks that
 * notification read.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.config.ConfigData;
import com.app.campus.model.ActivityItem;
import com.app.campus.model.BaseModel;
import com.app.campus.model.CommentItem;
import com.app.campus.model.LoginResult;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.adapter.CommentItemAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.CustomDialogUtil;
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
 * Implements CommentItemAdapter.OnCommentClick, so a tap on a comment row arrives in
 * onClick(CommentItem) and switches the reply target.
 */
public class ActivityDetailActivity extends BaseFragmentActivity implements
		CommentItemAdapter.OnCommentClick{

	// 初始化分享
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * The header fields below are filled by ButterKnife.inject against the inflated list header in
	 * initViews, not by setContentView; they stay null until that call.
	 */
	@InjectView(R.id.ivShare)
	ImageView ivShare;
	@InjectView(R.id.tvShare)
	TextView tvShare;

	// 总体
	@InjectView(R.id.tvTextLabel)
	TextView tvTextLabel;
	@InjectView(R.id.tvJoinLabel)
	TextView tvJoinLabel;
	@InjectView(R.id.tvLikeLabel)
	TextView tvLikeLabel;
	@InjectView(R.id.tvType)
	TextView tvType;
	@InjectView(R.id.tvTitle)
	TextView tvTitle;
	@InjectView(R.id.tvDateStr)
	TextView tvDateStr;
	@InjectView(R.id.tvPlace)
	TextView tvPlace;
	@InjectView(R.id.tvSchoolName)
	TextView tvSchoolName;
	@InjectView(R.id.tvText1)
	TextView tvText1;
	@InjectView(R.id.tvText2)
	TextView tvText2;
	@InjectView(R.id.tvComment)
	TextView tvComment;
	@InjectView(R.id.tvStatus)
	TextView tvStatus;
	@InjectView(R.id.tvExpand)
	TextView tvExpand;
	@InjectView(R.id.tvHtml)
	TextView tvHtml;
	@InjectView(R.id.tvCommentNum)
	TextView tvCommentNum;
	@InjectView(R.id.ivContent)
	ImageView ivContent;
	@InjectView(R.id.ivJoinActivity)
	ImageView ivJoinActivity;
	@InjectView(R.id.ivLikeActivity)
	ImageView ivLikeActivity;
	@InjectView(R.id.llJoin)
	LinearLayout llJoin;
	@InjectView(R.id.llFollowers)
	LinearLayout llFollowers;
	@InjectView(R.id.llCommentText)
	LinearLayout llCommentText;

	// 加入
	@InjectView(R.id.llJoinInner)
	LinearLayout llJoinInner;
	// 点赞
	@InjectView(R.id.llFollowersInner)
	LinearLayout llFollowersInner;

	/**
	 * Taken from the required PARAM_ID extra and sent as activityId with the detail, comment-list,
	 * like, unlike and comment-post requests.
	 */
	private String id;// 活动id
	/**
	 * Set only when the intent carries PARAM_INFORM_ID. Whether it is present is the only thing
	 * that decides if updateReadStatus calls the server.
	 */
	private String informId;// 通知id
	/**
	 * Optional. When it is not blank, it is forwarded with every comment-list request.
	 */
	private String commentId;// 评论id
	/**
	 * Null until the detail request succeeds. The share, big-image and web-detail taps check for
	 * null, while the join, like and expand handlers are attached only after it is set.
	 */
	private ActivityItem activityItem;
	/**
	 * Null means a new comment on the activity itself, sent with repliedId "0". Otherwise it holds
	 * the comment being replied to.
	 */
	private CommentItem parentComment;// 回复对象
	private ListView actualListView;// listview的view
	private CommentItemAdapter commentAdapter;// 评论列表
	private PullToRefreshListView mPullRefreshListView;
	private DisplayImageOptions options;// 加载图片参数
	private List<CommentItem> items = new ArrayList<CommentItem>();// 评论列表
	/**
	 * Line limit of the collapsed description. The default 5 is replaced in onCreate by the
	 * text_max_lines integer resource.
	 */
	private int textMaxLines = 5;
	/**
	 * True while the description is collapsed, so the next tvExpand tap expands it. It starts
	 * true.
	 */
	private boolean isExpand = true;
	/**
	 * The number of avatar slots that fit in one row. It is recomputed at the start of both
	 * updateJoinUser and updateLikedUser, so the two rows share this field and
	 * followerLeft/followerRight only as scratch values.
	 */
	private int maxPhotoCount = 0;
	private int followerLeft = 0;
	private int followerRight = 0;
	/**
	 * Last known screen Y of the comment bar. It is the baseline the layout listener compares
	 * against to detect the bar moving down when the soft keyboard closes.
	 */
	private volatile int absCommentLLYKbHidden = 0;// 评论栏在屏幕上的Y坐标
	/**
	 * True while the emoji panel is shown; only the ivSmile tap toggles it.
	 */
	private boolean isEmoExpand = false;

	// *************** 评论 *************** start
	private Button btnReply;// 回复
	/**
	 * The reply-bar views live in the activity layout rather than in the list header, so initViews
	 * finds them with findViewById instead of ButterKnife.
	 */
	private EditText etComment;// 评论
	private LinearLayout llComment;// 评论底部整体View
	private ImageView ivSmile;
	// 存放评论表情
	private ViewPager expressionViewpager;
	/**
	 * Emoji panel. ivSmile shows and hides it, and it is hidden after a comment is posted.
	 */
	private LinearLayout ll_face_container;
	/**
	 * Emoji names the two grid pages are cut from; getGridChildView needs at least 20 entries for
	 * its subList calls.
	 */
	private List<String> reslist;

	// *************** 评论 *************** end

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		Log.d("log", "onCreate 121212");
		// *************** 初始化 *************** start
		// 图片加载相关
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Reads the resource here rather than in a field initializer because resources are
		// available only once the activity exists.
		textMaxLines = this.getResources().getInteger(R.integer.text_max_lines);
		// Order matters. initParams must set id before initData sends it. initEvents must set
		// actualListView before initViews adds the header to it. initViews must bind the header
		// and reply-bar views before initEmotions and the detail response use them.
		initParams();
		initEvents();
		initViews();
		initEmotions();// 评论表情初始化
		// Asynchronous, so the header, avatar rows and comments stay empty until the response
		// arrives.
		initData();
		updateReadStatus();
		// *************** 初始化 *************** end
	}


	private void initParams() {
		Log.d("log", "initParams");
		// PARAM_ID is required: with no extras or no such key, toString is called on null and
		// throws. toString accepts a String or a numeric extra alike.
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
	 * Requests the detail for id together with the logged-in user's id. It requires AppApplication
	 * to hold a login result.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("activityId", id);
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		AsyncHttpUtil.get(Urls.Activity.DETAIL, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Activity.DETAIL);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						// Only a 200 with a non-null body is parsed as ActivityItem. Any other
						// success reply is ignored without a message.
						if (isSuccess(statusCode, res)) {
							String responseString = res.toString();
							Gson gson = new Gson();
							activityItem = gson.fromJson(responseString,
									ActivityItem.class);
							if (activityItem != null) {
								updateHeaderView();
								// Comments are requested only after the header is filled.
								// FIND_TYPE_INIT makes a non-empty first page replace the
								// placeholder rows set in initViews.
								findList(C.FIND_TYPE_INIT);
							} else {
								ToastUtil.toastShort(getThis(), "查询明细数据错误");
							}
						}
					}

					private boolean isSuccess(int statusCode, JSONObject res) {
						return statusCode == 200 && res != null;
					}

					// Every failure variant shows the same interface-error toast; nothing is
					// retried.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
					}
				});
	}

	/**
	 * Fills every header view from activityItem, chooses between the join and like controls,
	 * attaches the click handlers that read activityItem, and finally draws both avatar rows. It
	 * assumes activityItem, its comment count and its actor and liker lists are non-null.
	 */
	private void updateHeaderView() {
		tvType.setText(activityItem.getCategoryName());
		tvTitle.setText(activityItem.getTitle());
		tvDateStr.setText(activityItem.getTimeRange());
		tvPlace.setText(activityItem.getAddress());
		tvSchoolName.setText("所属学校：" + activityItem.getSchoolText());
		tvText1.setText("活动所属：" + activityItem.getOrganName());
		tvText2.setText("活动地点：" + activityItem.getAddress());
		tvComment.setText("  " + activityItem.getContent());
		tvStatus.setText(ConfigData.getActivityStatus(activityItem.getStatus()));
		tvCommentNum.setText(activityItem.getCommentNum().toString());
		// 更新状态显示样式
		updateStatusStyle(activityItem);
		// 是否显示展开
		if(isShowExpand()){
			tvExpand.setVisibility(View.GONE);
		}
		// 判断是否显示图文详情
		if(StringUtil.isNotBlank(activityItem.getContentHtml())){
			// INVISIBLE rather than GONE keeps the link's space in the header, so the layout does
			// not shift between activities with and without rich detail.
			tvHtml.setVisibility(View.VISIBLE);
		}else{
			tvHtml.setVisibility(View.INVISIBLE);
		}
		if (StringUtil.isNotBlank(activityItem.getThumb())) {
			ImageLoader.getInstance().displayImage(activityItem.getThumb(),
					ivContent, options);
		} else {
			// Without a thumbnail the image view is removed from the layout entirely, and its
			// big-image tap is never reachable.
			ivContent.setVisibility(View.GONE);
		}

		tvExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the collapsed state, a tap lifts the limit to 50 lines and shows the
				// collapse text. The next tap restores textMaxLines and the expand text.
				if(isExpand){
					tvComment.setMaxLines(50);
					tvExpand.setText(Qk.getText(getThis(), R.string.common_unexpand));
					isExpand = false;
				}else{
					tvComment.setMaxLines(textMaxLines);
					tvExpand.setText(Qk.getText(getThis(), R.string.common_expand));
					isExpand = true;
				}
			}
		});

		tvHtml.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activityItem != null && activityItem.getContentHtml() != null){
					Intent intent = new Intent(getThis(), CommonWebViewActivity.class);
					intent.putExtra("PARAM_TITLE", "图文详情");
					intent.putExtra("PARAM_URL", activityItem.getContentHtml());
					startActivity(intent);
				}
			}
		});
		// 描述下方显示内容
		// isSameSchool = 1 表示我和学校是同一所学校，此时显示加入
		// isSameSchool = 0 显示羡慕
		if (isSameSchool()) {
			// 是否显示加入图标
			// acted = 1 表示我已经加入了
			// acted = 0 表示我尚未加入
			if (activityItem.getActed() !=null&&activityItem.getActed() == C.LIKED_ENABLE) {
				ivJoinActivity.setImageDrawable(Qk.getDrawable(this,
						R.drawable.ic_join_red));
			} else {
				ivJoinActivity.setImageDrawable(Qk.getDrawable(this,
						R.drawable.more));
			}
			// Same school: only the join icon is shown. It is red when acted equals C.LIKED_ENABLE
			// and the "more" icon otherwise, and the label reads 加入.
			ivJoinActivity.setVisibility(View.VISIBLE);
			// 是否显示点赞图标
			ivLikeActivity.setVisibility(View.GONE);
			// 文本显示
			tvTextLabel.setText("加入");
		} else {
			// 是否显示点赞图标
			// acted = 1 表示我已经点过赞，显示红色图标
			// acted = 0 表示我尚未点过赞，显示灰色图标
			if (activityItem.getActed() !=null&& activityItem.getActed() == C.LIKED_ENABLE) {
				ivLikeActivity.setImageDrawable(Qk.getDrawable(this,
						R.drawable.like_red));
			} else {
				ivLikeActivity.setImageDrawable(Qk.getDrawable(this,
						R.drawable.like_grey));
			}
			// Other school: only the like icon is shown, red or grey by the same acted flag, and
			// the label reads 羡慕. The single acted flag therefore means "joined" or "liked"
			// depending on this branch.
			ivJoinActivity.setVisibility(View.GONE);
			ivLikeActivity.setVisibility(View.VISIBLE);
			// 文本显示
			tvTextLabel.setText("羡慕");
		}

		// If the user has not joined, this opens JoinActActivity with request code 101, and the
		// join is applied in onActivityResult. If the user has joined, a confirmation dialog
		// appears, and only its confirm button calls doQuitActivity. Cancel does nothing.
		ivJoinActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加入按钮
				if (isNotJoinedActivity()) {
					startJoinActActivity();
				} else {
					DialogCallBack yesCallback = new DialogCallBack() {
						@Override
						public void call() {
							doQuitActivity();
						}
					};
					DialogCallBack quitCallback = new DialogCallBack() {
						@Override
						public void call() {
						}
					};
					String title = "退出活动";
					String message = "您确定需要退出活动吗?";
					String confirmYes = "确定";
					String confirmQuit = "取消";
					CustomDialogUtil.showDialogWithButtons(getThis(), title, message, false,
							yesCallback, quitCallback, confirmYes, confirmQuit);
				}
			}
		});

		ivLikeActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The icon flips at once, based on the acted value at tap time. acted itself
				// changes only in the success handlers of doLike and doUnLike, and
				// isNotLikeActivity reads that same value to choose which request to send.
				if (activityItem.getActed() == C.LIKED_ENABLE) {
					((ImageView) v).setImageDrawable(Qk.getDrawable(getThis(),
							R.drawable.like_grey));
				}else{
					((ImageView) v).setImageDrawable(Qk.getDrawable(getThis(),
							R.drawable.like_red));
				}
				// 羡慕按钮
				if (isNotLikeActivity()) {
					doLike();
				} else {
					doUnLike();
				}
			}
		});

		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回复按钮
				if (StringUtil.isNotBlank(etComment.getEditableText()) && etComment.getText() != null) {
					postComment(etComment.getText().toString());
				}
			}
		});

		ivSmile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the panel and swaps the icon between the face and close-keyboard
				// images. isEmoExpand records the current state.
				if(isEmoExpand){
					ll_face_container.setVisibility(View.GONE);
					ivSmile.setImageDrawable(Qk.getDrawable(getThis(),
							R.drawable.publish_face));
					isEmoExpand = false;
				}else{
					ll_face_container.setVisibility(View.VISIBLE);
					ivSmile.setImageDrawable(Qk.getDrawable(getThis(),
							R.drawable.ic_close_keyboard));
					isEmoExpand = true;
				}
			}
		});

		if(activityItem.getLikers() !=null && activityItem.getLikers().size() ==0){
		}

		if(activityItem.getActors() !=null && activityItem.getActors().size() ==0){
		}

		// Both avatar rows are rebuilt from activityItem's actors and likers lists.
		updateJoinUser();
		updateLikedUser();
	}

	/**
	 * Request code 101 is the only one onActivityResult acts on.
	 */
	private void startJoinActActivity() {
		Intent intent = new Intent();
		intent.setClass(this, JoinActActivity.class);
		intent.putExtra("PARAM_ID", activityItem.getId());
		startActivityForResult(intent, 101);
	}

	/**
	 * Rebuilds the joined-users row. It measures tvJoinLabel with UNSPECIFIED specs to get its
	 * natural width, gives the row the rest of the screen width minus 30 px, and fits 40 dp slots
	 * into it. It clears the row first because it runs again after each join or quit.
	 */
	private void updateJoinUser() {
		llJoin.setVisibility(View.VISIBLE);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvJoinLabel.measure(w, h);
		followerLeft = tvJoinLabel.getMeasuredWidth();
		followerRight = SysUtil.getScreenWidth(this) - 30 - followerLeft;
		int sw = getPhotoSw(40);
		// Example at a 1080 px screen, a 150 px label and density 3: followerRight = 1080 - 30 -
		// 150 = 900, sw = 120, and maxPhotoCount = 900 / 120 = 7 after integer division.
		maxPhotoCount = followerRight / sw;
		Log.d("log", "followerRight:" + followerRight + ",sw:" + sw + ",maxPhotoCount:" + maxPhotoCount);

		// 图标实际显示个数
		int visibleCount;
		if (activityItem.getActors().size() < maxPhotoCount) {
			visibleCount = activityItem.getActors().size();
		} else {
			visibleCount = maxPhotoCount;
		}
		llJoinInner.removeAllViews();
		for (int i = 0; i < visibleCount; i++) {
			String thumb = activityItem.getActors().get(i).getThumb();
			CircularImageView cv = getLikerView();
			if (StringUtil.isBlank(thumb)) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_user, cv, options);
			} else {
				ImageLoader.getInstance().displayImage(thumb, cv, options);
			}
			llJoinInner.addView(cv);
		}
		// When the avatars filled every slot, the last one is removed to make room for the count
		// badge. With 7 slots and 10 actors, 7 avatars are added and one removed, leaving 6 plus
		// the badge. With 3 actors all 3 stay.
		if (maxPhotoCount == visibleCount) {
			llJoinInner.removeViewAt(visibleCount - 1);
		}
		// The badge shows getJoinNum from the model, not the list size. It is omitted when the
		// actor list is empty.
		if (activityItem.getActors().size() != 0) {
			// 显示数量
			RelativeLayout cv = getJoinNum();
			llJoinInner.addView(cv);
		}
	}

	/**
	 * Applies the same slot arithmetic as updateJoinUser to the likers, tvLikeLabel and the like
	 * count. It overwrites the shared followerLeft, followerRight and maxPhotoCount.
	 */
	private void updateLikedUser() {
		llFollowers.setVisibility(View.VISIBLE);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvLikeLabel.measure(w, h);
		followerLeft = tvLikeLabel.getMeasuredWidth();
		followerRight = SysUtil.getScreenWidth(this) - 30 - followerLeft;
		int sw = getPhotoSw(40);
		maxPhotoCount = followerRight / sw;
		Log.d("log", "followerRight:" + followerRight + ",sw:" + sw + ",maxPhotoCount:" + maxPhotoCount);

		// 图标实际显示个数
		int visibleCount;
		if (activityItem.getLikers().size() < maxPhotoCount) {
			visibleCount = activityItem.getLikers().size();
		} else {
			visibleCount = maxPhotoCount;
		}
		llFollowersInner.removeAllViews();
		for (int i = 0; i < visibleCount; i++) {
			String thumb = activityItem.getLikers().get(i).getThumb();
			CircularImageView cv = getLikerView();
			if (StringUtil.isBlank(thumb)) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_user, cv, options);
			} else {
				ImageLoader.getInstance().displayImage(thumb, cv, options);
			}
			llFollowersInner.addView(cv);
		}
		if (maxPhotoCount == visibleCount) {
			llFollowersInner.removeViewAt(visibleCount - 1);
		}
		if (activityItem.getLikers().size() != 0) {
			// 显示数量
			RelativeLayout cv = getLikeNum();
			llFollowersInner.addView(cv);
		}
	}

	/**
	 * 默认显示
	 */
	private CircularImageView getDefaultUserIcon() {
		CircularImageView cv = getLikerView();
		ImageLoader
				.getInstance()
				.displayImage(
						"drawable://" + R.drawable.more, cv,
						options);
		return cv;
	}

	/**
	 * Inflates a fresh badge on each call. Because the parent is null, the XML root's layout
	 * attributes are not applied, and the container's default params are used when the badge is
	 * added.
	 */
	private RelativeLayout getJoinNum(){
		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.org_detail_member_num, null, false);
		TextView tv = (TextView) rl.findViewById(R.id.tvNum);
		tv.setText(activityItem.getJoinNum() + "");
		return rl;
	}

	private RelativeLayout getLikeNum(){
		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.org_detail_member_num, null, false);
		TextView tv = (TextView) rl.findViewById(R.id.tvNum);
		tv.setText(activityItem.getLikeNum() + "");
		return rl;
	}

	// 是否同一所学校
	private boolean isSameSchool() {
		// Compares with 1. Any other value, including 0, selects the like branch in
		// updateHeaderView.
		return activityItem.getIsSameSchool() == 1;
	}

	/**
	 * Returns the activity itself, so anonymous listeners and response handlers can pass it as a
	 * Context without writing ActivityDetailActivity.this.
	 */
	private Context getThis() {
		return this;
	}

	private void initViews() {
		initHeader(true, true, false, "活动详情", "");
		// 评论列表
		if (commentAdapter == null) {
			// The adapter starts with placeholder rows from ConfigData.getHolderComment. The first
			// non-empty comment page replaces them.
			commentAdapter = new CommentItemAdapter(this);
			commentAdapter.setOnCommentClick(this);// 设置监听
			commentAdapter.setData(ConfigData.getHolderComment());
		}
		// ListView设置
		View headerView = getLayoutInflater().inflate(
				R.layout.activity_detail_headerview, null);
		// The header is added before setAdapter because older Android releases reject
		// addHeaderView on a ListView that already has an adapter.
		actualListView.addHeaderView(headerView);
		actualListView.setAdapter(commentAdapter);
		// Binds the header fields through ActivityDetailActivity$$ViewInjector; the code from here
		// on may use them.
		ButterKnife.inject(this,headerView);// 注入headerview中部分对象

		btnReply = (Button) findViewById(R.id.btnReply);
		etComment = (EditText) findViewById(R.id.etComment);
		llComment = (LinearLayout) findViewById(R.id.llComment);
		ivSmile = (ImageView) findViewById(R.id.ivSmile);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);

		// 查看大图
		ivContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activityItem != null && StringUtil.isNotBlank(activityItem.getThumb())){
					Intent intent = new Intent();
					intent.putExtra("PARAM_URL", activityItem.getThumb());
					intent.setClass(ActivityDetailActivity.this, BigImageActivity.class);
					startActivity(intent);
				}
			}
		});

		// Both avatar rows open UserListActivity for this activity with entity 2. The likers row
		// sends listUser 1 and the joiners row sends 2.
		llFollowersInner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent();
				in.putExtra("PARAM_ID", id);
				in.putExtra("entity", 2);
				in.putExtra("listUser", 1);
				in.setClass(getThis(), UserListActivity.class);
				startActivity(in);
			}
		});

		llJoinInner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent();
				in.putExtra("PARAM_ID", id);
				in.putExtra("entity", 2);
				in.putExtra("listUser", 2);
				in.setClass(getThis(), UserListActivity.class);
				startActivity(in);
			}
		});

		// *************** 键盘切换实现逻辑 *************** start
		Handler handler = new Handler();
		// Waits 500 ms so the first layout has placed the comment bar before its screen Y is taken
		// as the baseline.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				absCommentLLYKbHidden = getAbsY(); 
				Log.d("log", "absCommentLLYKbHidden:"+absCommentLLYKbHidden);
			}
		}, 500);
		llComment.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int newAbsY = getAbsY();
				// A drop of more than 150 px between two layouts is treated as the soft keyboard
				// closing, and the reply target is reset to the activity itself. The baseline then
				// follows every layout. Example: moving from 1700 to 1900 is 200 px and resets the
				// target; moving from 1800 to 1900 does not.
				if(newAbsY - absCommentLLYKbHidden > 150){
					// 键盘收起后，发送评论给话题
					commentToTopic();
				}
				absCommentLLYKbHidden = newAbsY;
			}
		});
		// *************** 键盘切换实现逻辑 *************** end

		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});

		tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
	}

	private void doShare() {
		// Nothing to share until the activity has loaded.
		if (activityItem == null) {
			return;
		}
		String shareContent = activityItem.getTitle();
		// A missing thumbnail becomes an empty icon string. The shared web address embeds the
		// activity id, and ShareUtil receives the Umeng controller created with this activity.
		String icon = activityItem.getThumb() != null ? activityItem
				.getThumb() : "";
		String webUrl = "http://web.campusapp.example/v1/active-detail.html?activityId=" + activityItem.getId();
		ShareUtil.share(shareContent, mController, this, webUrl, icon);
	}

	/**
	 * Wires pull-down to reload from the first page and pull-up to request the next one.
	 * actualListView is taken here because initViews needs it for the header and adapter.
	 */
	private void initEvents() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plvSocialDetailComments);

		// Set a listener to be invoked when the list should be refreshed.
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
		actualListView = mPullRefreshListView.getRefreshableView();
		// 注册上下文菜单
		registerForContextMenu(actualListView);
	}

	
	// findType: 0 首次显示，1 下拉刷新，2 上拉加载更多
	private void findList(final int findType) {
		LogUtil.out("findType :" + findType);
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("activityId", id);
		params.put("ps", ps);
		// The notification's comment id, when present, travels with every page request, including
		// refreshes and load-more.
		if(StringUtil.isNotBlank(commentId)){
			params.put("commentId", commentId);
		}
		// Refresh and init reset pn to C.DEFAULT_PN. Load-more adds one before sending, so if pn
		// is 3 the request carries 4, and a failed or empty reply brings pn back to 3.
		if (findType == C.FIND_TYPE_REFRESH
				|| findType == C.FIND_TYPE_INIT) {
			// 下拉、显示默认为查第一页
			pn = C.DEFAULT_PN;
			params.put("pn", pn);
		} else {
			// 加载下一页
			Integer targetPN = (pn += 1);
			params.put("pn", targetPN);
		}
		AsyncHttpUtil.get(Urls.Activity.COMMENTS_LIST, params,
				new JsonHttpResponseHandler() {

					// A JSONObject body is not a comment list, so it is handled like a failure,
					// including the pn step-back.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						handleException();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray res) {
						super.onSuccess(statusCode, headers, res);
						LogUtil.outSuccess(Urls.Activity.COMMENTS_LIST);
						LogUtil.out("res is:"
								+ (res == null ? "null" : res.toString()));
						// isSuccess also requires at least one element, so an empty array skips
						// the update. On a refresh, that means the old rows stay on screen.
						if (isSuccess(statusCode, res)) {
							Gson gson = new Gson();
							String responseString = res.toString();
							List<CommentItem> tmp = gson
									.fromJson(responseString,
											new TypeToken<List<CommentItem>>() {
											}.getType());
							if (tmp != null && tmp.size() > 0) {
								// Only refresh and init discard the old rows, and only once a
								// non-empty page is in hand; load-more appends to items.
								if (findType == C.FIND_TYPE_REFRESH
										|| findType == C.FIND_TYPE_INIT) {
									// 下拉刷新和默认显示清空数据
									items.clear();
								}
								items.addAll(tmp);
								commentAdapter.setData(items);
								commentAdapter.notifyDataSetChanged();
							}
						} else if (findType == C.FIND_TYPE_MORE) {
							// A load-more that gets no usable page steps the counter back, as a
							// failed one does below, so the next pull-up asks for the same page again.
							pn -= 1;
						}
						// Reached on every path of this handler so the pull indicator stops.
						// handleException does the same for failures.
						mPullRefreshListView.onRefreshComplete();
					}

					private boolean isSuccess(int statusCode, JSONArray array) {
						return statusCode == 200 && array != null
								&& array.length() > 0;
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

					// Shared by all failure paths and the JSONObject success. It shows the error
					// toast, undoes a load-more increment of pn, and ends the refresh animation.
					private void handleException() {
						ToastUtil.toastShort(getThis(),
								Qk.getText(getThis(), R.string.common_itf_exception));
						if (findType == C.FIND_TYPE_MORE) {
							pn -= 1;
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Picks the status badge background from the four known status constants. Any other value
	 * keeps the background the layout gave tvStatus.
	 */
	private void updateStatusStyle(ActivityItem act) {
		if (act.getStatus() == C.ACT_STATUS_JOIN) {
			tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext(),
					R.drawable.status_style_join));
		} else if (act.getStatus() == C.ACT_STATUS_ING) {
			tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext(),
					R.drawable.status_style_ing));
		} else if (act.getStatus() == C.ACT_STATUS_FINISH) {
			tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext(),
					R.drawable.status_style_finish));
		} else if (act.getStatus() == C.ACT_STATUS_NOT_START) {
			tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext(),
					R.drawable.status_style_not_start));
		}
	}

	/**
	 * Same as getThis; both return the activity.
	 */
	private Context getContext() {
		return this;
	}


	/**
	 * 对Activity点赞
	 */
	private void doLike() {
		// Nothing is sent when id is blank, and the icon flipped by the tap stays as set.
		if (StringUtil.isNotBlank(id)) {
			RequestParams params = new RequestParams();
			params.put("activityId", id);
			params.put("userId", AppApplication.getInstance().getLoginResult()
					.getUserId());
			AsyncHttpUtil.post(Urls.Activity.LIKE, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject res) {
							super.onSuccess(statusCode, headers, res);
							LogUtil.outSuccess(Urls.Activity.LIKE);
							LogUtil.out("res is:"
									+ (res == null ? "null" : res.toString()));
							if (isSuccess(statusCode, res)) {
								String responseString = res.toString();
								Gson gson = new Gson();
								UserInfo userInfo = gson.fromJson(
										responseString, UserInfo.class);
								// The body is parsed as UserInfo only to read its success flag and
								// the thumbnail for the new avatar. A false flag shows the error
								// toast.
								if (userInfo != null && userInfo.isSuccess()) {
									ToastUtil.toastShort(getThis(), "操作成功");

									// 同时更新头像列表
									UserInfo liked = new UserInfo();
									if (StringUtil.isNotBlank(userInfo
											.getThumb())) {
										liked.setThumb(userInfo.getThumb());
									} else {
										liked.setThumb("drawable://" + R.drawable.default_user);
									}

									// The new liker goes to the front of the list so it is among
									// the avatars updateLikedUser keeps when the row is full. The
									// like count is raised through ActivityItem before redrawing.
									activityItem.setActed(C.LIKED_ENABLE);
									activityItem.getLikers().add(0, liked);
									increaseLikedNum(activityItem);
									updateLikedUser();
								}else{
									ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
								}
							}
						}

						private boolean isSuccess(int statusCode, JSONObject res) {
							return statusCode == 200 && res != null;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}
					});
		}
	}

	/**
	 * 取消对Activity点赞
	 */
	private void doUnLike() {
		if (StringUtil.isNotBlank(id)) {
			RequestParams params = new RequestParams();
			params.put("activityId", id);
			params.put("userId", AppApplication.getInstance().getLoginResult()
					.getUserId());
			AsyncHttpUtil.delete(getThis(), Urls.Activity.LIKE_CANCEL, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject res) {
							super.onSuccess(statusCode, headers, res);
							LogUtil.outSuccess(Urls.Activity.LIKE_CANCEL);
							LogUtil.out("res is:"
									+ (res == null ? "null" : res.toString()));
							if (isSuccess(statusCode, res)) {
								String responseString = res.toString();
								Gson gson = new Gson();
								UserInfo userInfo = gson.fromJson(
										responseString, UserInfo.class);
								if (userInfo != null && userInfo.isSuccess()) {
									ToastUtil.toastShort(getThis(), "操作成功");

									// 同时更新头像列表
									List<UserInfo> lst = activityItem.getLikers();
									List<UserInfo> newlst = new ArrayList<UserInfo>();
									for(UserInfo u : lst){
										// Keeps every liker whose user id, compared as a string,
										// differs from the logged-in user's. Entries with a null
										// user id are dropped as well.
										if(u.getUserId() !=null && !u.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())){
											newlst.add(u);
										}
									}
									activityItem.setActed(C.LIKED_DISABLE);
									activityItem.setLikers(newlst);
									decreaseLikedNum(activityItem);
									updateLikedUser();
								}else{
									ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
								}
							}
						}

						private boolean isSuccess(int statusCode, JSONObject res) {
							return statusCode == 200 && res != null;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}
					});
		}
	}

	/**
	 * Applies a confirmed join locally. It marks acted, turns the join icon red, puts the user's
	 * avatar at the front of actors, adds one to joinNum, and redraws the row. A blank thumb falls
	 * back to the default avatar.
	 */
	private void doAfterJoinAct(String thumb) {
		ToastUtil.toastShort(getThis(),"您已加入活动");
											
		// 同时更新头像列表
		UserInfo joined = new UserInfo();
		if (StringUtil.isNotBlank(thumb)) {
			joined.setThumb(thumb);
		} else {
			joined.setThumb("drawable://" + R.drawable.default_user);
		}

		activityItem.setActed(C.LIKED_ENABLE);
		ivJoinActivity.setImageDrawable(Qk.getDrawable(this,
				R.drawable.ic_join_red));
		activityItem.getActors().add(0, joined);
		activityItem.setJoinNum(activityItem.getJoinNum() + 1);
		updateJoinUser();
	}

	/**
	 * 提交评论
	 * @param commentContent 评论内容
	 */
	private void postComment(String commentContent) {
		// Sends nothing unless both the activity id and the text are non-blank.
		if (StringUtil.isNotBlank(id) && StringUtil.isNotBlank(commentContent)) {
			RequestParams params = new RequestParams();
			params.put("userId", AppApplication.getInstance().getLoginResult()
					.getUserId());
			params.put("text", commentContent);
			params.put("activityId", id);
			// 判断回复话题还是回复评论
			if (parentComment == null) {
				// "0" marks a comment on the activity itself. Otherwise the post replies to
				// parentComment's id.
				params.put("repliedId", "0");
			} else {
				params.put("repliedId", parentComment.getId());
			}
			AsyncHttpUtil.post(Urls.Activity.COMMENT_POST, params,
					new JsonHttpResponseHandler() {
						private ProgressDialog pd;

						@Override
						public void onStart() {
							super.onStart();
							// Shown when the request starts and dismissed in onFinish, which runs
							// after success and failure alike.
							pd = new ProgressDialog(getThis());
							pd.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject res) {
							super.onSuccess(statusCode, headers, res);
							LogUtil.outSuccess(Urls.Activity.COMMENT_POST);
							LogUtil.out("res is:"
									+ (res == null ? "null" : res.toString()));
							if (isSuccess(statusCode, res)) {
								String responseString = res.toString();
								Gson gson = new Gson();
								BaseModel result = gson.fromJson(responseString,
										BaseModel.class);
								if (result != null && result.isSuccess()) {
									ToastUtil.toastShort(getThis(), "已发布评论");
									// Raises the comment count locally, then reloads from the
									// first page so the new comment appears in the list.
									activityItem.setCommentNum(activityItem.getCommentNum() + 1);
									tvCommentNum.setText(activityItem.getCommentNum().toString());
									clearAfterPost();
									findList(C.FIND_TYPE_INIT);
								} else {
									ToastUtil.toastShort(getThis(), "发布评论失败");
								}
							}
						}

						private boolean isSuccess(int statusCode, JSONObject res) {
							return statusCode == 200 && res != null;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
		}
	}

	// 发布评论后初始化话题
	private void clearAfterPost() {
		// Empties the input and hides the emoji panel and the soft keyboard. parentComment is not
		// changed here.
		etComment.setText("");
		// 隐藏表情键盘
		ll_face_container.setVisibility(View.GONE);
		// 隐藏软键盘
		closeKeyBoard();
	}

	/**
	 * 隐藏键盘
	 */
	private void closeKeyBoard() {
		// Hides the keyboard using etComment's window token, so this works whichever view has
		// focus in that window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
	}

	// dp转px
	private int getPhotoSw(int v) {
		// Converts dp to pixels for the current screen density; for example, 40 dp is 120 px at
		// density 3.
		return DensityUtil.dip2px(this, v);
	}

	private CircularImageView getLikerView() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getPhotoSw(32), getPhotoSw(32));
		// Each avatar is 32 dp square. setMargins takes pixels, so the 8 px left gap does not
		// scale with density.
		layoutParams.setMargins(8, 0, 0, 0);
		CircularImageView cv = new CircularImageView(this);
		cv.setLayoutParams(layoutParams);
		return cv;
	}

	/**
	 * Builds two emoji grid pages and puts them in the ViewPager. reslist must be set before
	 * getGridChildView runs because both pages are cut from it.
	 */
	private void initEmotions() {
		expressionViewpager = (ViewPager) findViewById(com.easemob.chatuidemo.R.id.vPager);
		reslist = getExpressionRes(35);
		final List<View> views = new ArrayList<View>();
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}
	
	/**
	 * 获取第i页表情的GridView
	 */
	private View getGridChildView(int i) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// A non-delete entry is resolved through a public static String field of
					// SmileUtils named exactly after the entry. getSmiledText turns that field's
					// value into the smiley appended to etComment. Any exception, such as a
					// missing field, is swallowed and nothing is appended.
					if (filename != "delete_expression") { // 不是删除键，显示表情
					// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.easemob.chatuidemo.utils.SmileUtils");
						Field field = clz.getField(filename);
						String str = (String) field.get(null);
						etComment.append(SmileUtils.getSmiledText(ActivityDetailActivity.this,str));
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}
	
	/**
	 * The first tap on a comment targets its author. A tap while a reply target is set clears it
	 * back to the activity, whichever comment was tapped. toggleSoftInput then shows or hides the
	 * keyboard.
	 */
	@Override
	public void onClick(CommentItem commentItem) {
		if (commentItem != null) {
			etComment.setText("");
			if (parentComment == null) {
				// 回复给用户
				commentToSomeOne(commentItem);
			} else {
				// 发送评论给话题
				commentToTopic();
			}
			InputMethodManager imm = (InputMethodManager) 
			        getSystemService(Context.INPUT_METHOD_SERVICE);
			// 切换输入法显示状态
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Clears the reply target and restores the default hint, so the next post goes to the
	 * activity.
	 */
	private void commentToTopic() {
		parentComment = null;
		etComment.setHint(Qk.getText(this,R.string.comment_input_hint));
	}
	/**
	 * 回复给某帖子用户
	 */
	private void commentToSomeOne(CommentItem commentItem) {
		// The hint names the author being answered, and postComment sends this comment's id as
		// repliedId.
		etComment.setHint("回复给:" + commentItem.getRealName());
		parentComment = commentItem;
	}

	/**
	 * 是否还没有加入活动
	 */
	private boolean isNotJoinedActivity() {
		// This check and isNotLikeActivity read the same acted flag. Whether it means "joined" or
		// "liked" depends on isSameSchool.
		return activityItem.getActed() == C.LIKED_DISABLE;
	}

	/**
	 * 是否还没有对活动点赞
	 */
	private boolean isNotLikeActivity() {
		return activityItem.getActed() == C.LIKED_DISABLE;
	}

	/**
	 * Sends a DELETE with the user and activity ids, using activityItem's id rather than the
	 * intent's. A progress dialog covers the request from start to finish.
	 */
	private void doQuitActivity() {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance()
				.getLoginResult().getUserId());
		params.put("activityId", activityItem.getId());
		AsyncHttpUtil.delete(getContext(), Urls.Activity.QUIT_ACT,
			params, new JsonHttpResponseHandler() {
				private ProgressDialog pd;

				@Override
				public void onStart() {
					super.onStart();
					pd = new ProgressDialog(getThis());
					pd.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject res) {
					super.onSuccess(statusCode, headers, res);
					LogUtil.outSuccess(Urls.Activity.QUIT_ACT);
					LogUtil.out("res is:"
							+ (res == null ? "null" : res.toString()));
					if (isSuccess(statusCode, res)) {
						String responseString = res.toString();
						Gson gson = new Gson();
						// Only the success flag of the parsed LoginResult is used.
						LoginResult loginResult = gson.fromJson(
								responseString, LoginResult.class);
						if (loginResult != null && loginResult.isSuccess()) {
							ToastUtil.toastShort(getThis(), "已经退出活动");
							
							List<UserInfo> lst = activityItem.getActors();
							List<UserInfo> newlst = new ArrayList<UserInfo>();
							for(UserInfo u : lst){
								// Keeps every actor whose user id differs from the logged-in
								// user's. Actors with a null user id are dropped as well.
								if(u.getUserId() !=null && !u.getUserId().toString().equals(AppApplication.getInstance().getLoginResult().getUserId())){
									newlst.add(u);
								}
							}
							ivJoinActivity.setImageDrawable(Qk.getDrawable(
								ActivityDetailActivity.this,
									R.drawable.more));
							activityItem.setActed(C.LIKED_DISABLE);
							activityItem.setActors(newlst);
							// joinNum drops by one while the list loses every entry matching the
							// user, so the badge and the avatars are updated separately.
							activityItem.setJoinNum(activityItem.getJoinNum() - 1);
							updateJoinUser();
						} else {
							ToastUtil.toastShort(getThis(), "退出活动失败");
						}
					}
				}

				private boolean isSuccess(int statusCode, JSONObject res) {
					return statusCode == 200 && res != null;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
							R.string.common_itf_exception));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
							R.string.common_itf_exception));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
							R.string.common_itf_exception));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
	}

	// 活动点赞 & 退出点赞 更新点赞总数
	private void decreaseLikedNum(ActivityItem at) {
		// Both count changes are delegated to ActivityItem. The like badge shows the result the
		// next time updateLikedUser runs.
		at.decreaseLikedNum();
	}

	// 活动点赞 & 退出点赞 更新点赞总数
	private void increaseLikedNum(ActivityItem at) {
		at.increaseLikedNum();
	}

	private boolean isShowExpand(){
		// True when there is no content or tvComment reports no more than textMaxLines lines. With
		// the default 5, a 5-line description hides the expand link and a 6-line one keeps it.
		return StringUtil.isBlank(activityItem.getContent()) || (tvComment.getLineCount() <= textMaxLines) ;
	}

	/**
	 * Skipped unless the screen was opened with PARAM_INFORM_ID. The outcome is only logged,
	 * though a failed request also shows the error toast.
	 */
	private void updateReadStatus() {
		if(informId == null){
			Log.d("log", "informId is null");
		}else{
			RequestParams params = new RequestParams();
			params.put("userId", AppApplication.getInstance()
					.getLoginResult().getUserId());
			params.put("informId", informId);
			AsyncHttpUtil.get(Urls.Personal.UPDATE_SYS_MSG_STATUS,
					params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject res) {
							super.onSuccess(statusCode, headers, res);
							LogUtil.outSuccess(Urls.Personal.UPDATE_SYS_MSG_STATUS);
							LogUtil.out("res is:"
									+ (res == null ? "null" : res.toString()));
							if (isSuccess(statusCode, res)) {
								String responseString = res.toString();
								Gson gson = new Gson();
								BaseModel result = gson.fromJson(responseString,
										BaseModel.class);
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
						public void onFailure(int statusCode, Header[] headers,
											  String responseString, Throwable throwable) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
							Log.d("log", "updateReadStatus failed!");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
							Log.d("log", "updateReadStatus failed!");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONArray errorResponse) {
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(),
									R.string.common_itf_exception));
							Log.d("log", "updateReadStatus failed!");
						}
					});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the join screen's result: request 101 with C.RESULT_SUCCESS. The new
		// member's avatar arrives in the PARAM_TITLE extra, and data must be non-null in that
		// case.
		if(requestCode == 101 && resultCode == C.RESULT_SUCCESS){
			String thumb = data.getExtras().getString("PARAM_TITLE");
			doAfterJoinAct(thumb);
		}
	}

	// 获取评论布局在屏幕上的Y坐标
	private int getAbsY() {
        // location[1] is the top edge of the comment bar in screen pixels. The keyboard logic
        // compares successive values of it.
        int location[] = new int[2];
        llComment.getLocationOnScreen(location);
        return location[1];
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs and delegates. The new intent's extras are not read, so the screen keeps
		// showing the activity already loaded.
		Log.d("log", "onNewIntent");
        super.onNewIntent(intent);
    }

}
