/*
 * Tests the activity detail screen while logged in as the user loginAs sets up before each test,
 * after AppTestBase has restarted the server. Server state is prepared straight through call, as
 * another user's comments, joins or likes would make it, before open starts the screen and waits
 * for its title. Each test then clicks the screen's views and checks both the views and the
 * server's activities and comments. Screens started from the detail are built from the intents it
 * recorded, and join results are handed back with receiveResult.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.model.CommentItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;

import stubserver.CampusServer;

/** The activity detail screen and what starts from it, as 张伟 (北京大学) uses it. */
public class ActivityDetailTest extends AppTestBase {

	@Before
	public void login() {
		loginAs("13800000001");
	}

	@Test
	public void viewAnActivityWithItsPageAndPhoto() {
		// Another user comments before the screen opens, so the first load already shows one
		// comment.
		call("POST", "/comment/activity", "userId=2&activityId=2&text=加油&repliedId=0");
		ActivityDetailActivity detail = open(2);
		assertEquals("比赛", detail.tvType.getText().toString());
		assertEquals("进行中", detail.tvStatus.getText().toString());
		assertEquals("所属学校：北京大学", detail.tvSchoolName.getText().toString());
		assertEquals("活动所属：文艺部", detail.tvText1.getText().toString());
		assertEquals("加入", detail.tvTextLabel.getText().toString());
		assertEquals("1", detail.tvCommentNum.getText().toString());
		// 两个加入者的头像加人数, 一个羡慕者的头像加人数
		assertEquals(3, detail.llJoinInner.getChildCount());
		assertEquals("2", text(detail.llJoinInner.getChildAt(2), R.id.tvNum));
		assertEquals(2, detail.llFollowersInner.getChildCount());
		assertEquals("1", text(detail.llFollowersInner.getChildAt(1), R.id.tvNum));
		// Comments load separately from the detail, so they have to be waited for.
		waitFor(() -> commentRow(detail, "加油") != null);

		detail.tvHtml.performClick();
		Intent page = nextStarted(detail);
		assertEquals("图文详情", page.getStringExtra("PARAM_TITLE"));
		CommonWebViewActivity web = start(CommonWebViewActivity.class, page);
		// The page path from the data is loaded against the server's root, without the /app/v1
		// prefix.
		assertEquals(base() + "/files/activity.html", shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());

		detail.ivContent.performClick();
		BigImageActivity big = start(BigImageActivity.class, nextStarted(detail));
		ImageView photo = (ImageView) big.findViewById(R.id.ivBig);
		// Comparing one pixel with the stub file passes only once the real image has loaded, not a
		// placeholder.
		int color = BitmapFactory.decodeFile("stubs/files/activity.png").getPixel(1, 1);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == color);
	}

	@Test
	public void joinAnActivityWithTheFormFilledFromTheLastInput() {
		// A join by this user on another activity saves the form fields that the join screen
		// prefills next time.
		call("POST", "/join/activity", "userId=1&activityId=3&major=计算机&instructorName=刘老师&studentNo=2101&trueName=张伟&usingMobile=13800000001");
		ActivityDetailActivity detail = open(1);
		// Activity 1 starts with a single joiner: one avatar plus the count.
		assertEquals(2, detail.llJoinInner.getChildCount());
		detail.ivJoinActivity.performClick();
		// Started for result, so its intent is kept to feed the join screen's answer back later.
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		JoinActActivity join = start(JoinActActivity.class, forResult.intent);
		EditText major = (EditText) join.findViewById(R.id.etMajor);
		// The form is filled from a server reply, so the test waits for the saved major to appear.
		waitFor(() -> major.getText().toString().equals("计算机"));
		assertEquals("刘老师", text(join.getWindow().getDecorView(), R.id.etTeacherName));
		assertEquals("13800000001", text(join.getWindow().getDecorView(), R.id.etPhoneNo));
		major.setText("软件工程");
		join.findViewById(R.id.tvOperate).performClick();
		waitFor(join::isFinishing);
		assertEquals(Set.of(1, 2), act(1).actors);
		// The server keeps the edited major as this user's latest join info.
		assertEquals("软件工程", call("GET", "/join/info?userId=1", null).get("major").getAsString());

		// Passes the join screen's result code and intent back, as returning from it would.
		shadowOf(detail).receiveResult(forResult.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		assertEquals("您已加入活动", lastToast());
		assertEquals(3, detail.llJoinInner.getChildCount());
		assertEquals("2", text(detail.llJoinInner.getChildAt(2), R.id.tvNum));
		// The server now reports the activity as joined by this user.
		assertEquals(1, call("GET", "/activity?activityId=1&userId=1", null).get("acted").getAsInt());
	}

	@Test
	public void theJoinFormChecksEachRequiredFieldAndShowsTheServersRefusal() {
		// 上次只填了专业; 清华的活动: 表单填全也加入不了
		call("POST", "/join/activity", "userId=1&activityId=3&major=计算机");
		JoinActActivity join = start(JoinActActivity.class, new Intent().putExtra("PARAM_ID", 4));
		EditText major = (EditText) join.findViewById(R.id.etMajor);
		waitFor(() -> major.getText().toString().equals("计算机"));
		// Emptied, so the first failing check is the major itself.
		major.setText("");
		int[] fields = {R.id.etMajor, R.id.etTeacherName, R.id.etSchoolNo, R.id.etRealname, R.id.etPhoneNo};
		String[] toasts = {"请填写专业", "请填写辅导员/班主任姓名", "请填写学号", "请填写真实姓名", "请填写手机号"};
		// Each click fails on the first empty field in form order; writing "x" into it moves the
		// error on to the next field, so after the loop every field is filled.
		for (int i = 0; i < fields.length; i++) {
			join.findViewById(R.id.tvOperate).performClick();
			assertEquals(toasts[i], lastToast());
			((EditText) join.findViewById(fields[i])).setText("x");
		}
		join.findViewById(R.id.tvOperate).performClick();
		// The server refuses this join, so the form stays open and the activity gains no joiner.
		waitFor(() -> "调用加入接口失败".equals(lastToast()));
		assertFalse(join.isFinishing());
		assertTrue(act(4).actors.isEmpty());
	}

	@Test
	public void quitAnActivityAfterConfirming() {
		// This user has already joined activity 2, so the join button asks to quit.
		ActivityDetailActivity detail = open(2);
		assertEquals(3, detail.llJoinInner.getChildCount());
		detail.ivJoinActivity.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// button1 of the dialog library's layout is the confirm button.
		confirm.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick();
		waitFor(() -> "已经退出活动".equals(lastToast()));
		assertEquals(2, detail.llJoinInner.getChildCount());
		// One joiner is left: one avatar, then the count at index 1.
		assertEquals("1", text(detail.llJoinInner.getChildAt(1), R.id.tvNum));
		assertEquals(Set.of(2), act(2).actors);
	}

	@Test
	public void envyAnActivityOfAnotherSchoolAndCancel() {
		ActivityDetailActivity detail = open(4);
		// For an activity of another school the label reads differently and the like button shows.
		assertEquals("羡慕", detail.tvTextLabel.getText().toString());
		assertEquals(View.VISIBLE, detail.ivLikeActivity.getVisibility());
		assertEquals(0, detail.llFollowersInner.getChildCount());

		detail.ivLikeActivity.performClick();
		waitFor(() -> detail.llFollowersInner.getChildCount() == 2);
		assertEquals("操作成功", lastToast());
		assertEquals("1", text(detail.llFollowersInner.getChildAt(1), R.id.tvNum));
		assertEquals(Set.of(1), act(4).likers);
		assertEquals(1, call("GET", "/activity?activityId=4&userId=1", null).get("likeNum").getAsInt());

		// A second click on the same button takes the like back, emptying the strip and the
		// server's likers.
		detail.ivLikeActivity.performClick();
		waitFor(() -> detail.llFollowersInner.getChildCount() == 0);
		assertTrue(act(4).likers.isEmpty());
	}

	@Test
	public void commentWithASmileyThenReplyToTheComment() {
		ActivityDetailActivity detail = open(1);
		EditText input = (EditText) detail.findViewById(R.id.etComment);
		detail.findViewById(R.id.btnReply).performClick(); // 空评论不发
		detail.findViewById(R.id.ivSmile).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_face_container).getVisibility());
		// Idling lets the smiley grid lay out its items before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		GridView smileys = (GridView) detail.findViewById(com.easemob.chatuidemo.R.id.gridview);
		// Position 0 inserts the first smiley's text token, so the comment sent is that token
		// followed by the typed words.
		smileys.performItemClick(null, 0, 0);
		input.append("一起去");
		detail.findViewById(R.id.btnReply).performClick();
		waitFor(() -> "已发布评论".equals(lastToast()));
		waitFor(() -> commentRow(detail, "[微笑]一起去") != null);
		// Sending closes the smiley panel.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_face_container).getVisibility());
		assertEquals("1", detail.tvCommentNum.getText().toString());

		// Clicking a comment makes the next send a reply to it, shown in the input's hint.
		commentRow(detail, "[微笑]一起去").performClick();
		assertEquals("回复给:张伟", input.getHint().toString());
		input.setText("几点集合");
		detail.findViewById(R.id.btnReply).performClick();
		waitFor(() -> commentRow(detail, "几点集合") != null);
		assertEquals("回复张伟 : \n [微笑]一起去", text(commentRow(detail, "几点集合"), R.id.tvReplyContent));
		assertEquals(2, server.comments.size());
		// The reply, at index 0 of the server's list, carries the id of the first comment, at
		// index 1, as its parent.
		assertEquals(server.comments.get(1).id, server.comments.get(0).parentId);
	}

	@Test
	public void likeAComment() {
		call("POST", "/comment/activity", "userId=2&activityId=1&text=带上水杯&repliedId=0");
		ActivityDetailActivity detail = open(1);
		waitFor(() -> commentRow(detail, "带上水杯") != null);
		View row = commentRow(detail, "带上水杯");
		row.findViewById(R.id.ivLike).performClick();
		waitFor(() -> "已点赞".equals(lastToast()));
		assertEquals("1", text(row, R.id.tvLikeNum));
		assertEquals(Set.of(1), server.comments.get(0).likers);
		row.findViewById(R.id.ivLike).performClick();
		// Checked without waiting, so this refusal is shown without a server round trip.
		assertEquals("你已经点过赞了", lastToast());
	}

	@Test
	public void seeWhoJoinedAndWhoLikedAndOpenOne() {
		ActivityDetailActivity detail = open(2);
		detail.llJoinInner.performClick();
		UserListActivity joined = start(UserListActivity.class, nextStarted(detail));
		assertEquals("加入的用户", text(joined.getWindow().getDecorView(), R.id.tvTitle));
		ListView list = ((PullToRefreshListView) joined.findViewById(R.id.plvCommon)).getRefreshableView();
		// rows leaves out header and footer views; the list's child 0 is a header, so the first
		// user is at child 1.
		waitFor(() -> rows(list) == 2);
		assertEquals("李娜", text(list.getChildAt(1), R.id.tvUserName));
		assertEquals("张伟", text(list.getChildAt(2), R.id.tvUserName));
		// Position 1 is the first user row, and it opens that user's profile with the user's id.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent user = nextStarted(joined);
		assertEquals(SomeUserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(2, user.getIntExtra("PARAM_ID", 0));

		detail.llFollowersInner.performClick();
		UserListActivity liked = start(UserListActivity.class, nextStarted(detail));
		assertEquals("点赞的用户", text(liked.getWindow().getDecorView(), R.id.tvTitle));
		ListView likers = ((PullToRefreshListView) liked.findViewById(R.id.plvCommon)).getRefreshableView();
		waitFor(() -> rows(likers) == 1);
		assertEquals("王芳", text(likers.getChildAt(1), R.id.tvUserName));
	}

	@Test
	public void shareAnActivity() {
		ActivityDetailActivity detail = open(2);
		detail.ivShare.performClick();
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the activity title, its web page link and, on a new line, the photo's
		// address on this server.
		assertEquals("校园十佳歌手大赛 http://web.campusapp.example/v1/active-detail.html?activityId=2\n" + base() + "/files/activity.png",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aFailedPullUpLeavesItsPageForTheNext() throws Exception {
		// Twenty-five comments are more than one page, so there is a later page to pull.
		for (int i = 1; i <= 25; i++) {
			call("POST", "/comment/activity", "userId=2&activityId=1&text=c" + i + "&repliedId=0");
		}
		ActivityDetailActivity detail = open(1);
		waitFor(() -> commentRow(detail, "c16") != null);
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.plvSocialDetailComments);
		// While failing is set the server fails requests; a failed pull-up must not move the page
		// counter on.
		server.failing = true;
		pull(ptr, false);
		assertEquals("网络异常，请稍后重试", lastToast());
		server.failing = false;
		pull(ptr, false);
		// The next pull loads the page after the first, which holds c15; a counter advanced by the
		// failure would have skipped it.
		assertNotNull(commentRow(detail, "c15")); // 第 2 页, 不是第 3 页
	}

	@Test
	public void shareBeforeTheActivityLoadedDoesNothing() {
		// The detail request fails, so the screen never has an activity and sharing must start
		// nothing.
		server.failing = true;
		ActivityDetailActivity detail = start(ActivityDetailActivity.class, new Intent().putExtra("PARAM_ID", 2));
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		detail.ivShare.performClick();
		assertNull(nextStarted(detail));
	}

	private static ActivityDetailActivity open(int id) {
		ActivityDetailActivity detail = start(ActivityDetailActivity.class, new Intent().putExtra("PARAM_ID", id));
		// A filled title is taken as the sign that the detail reply has arrived.
		waitFor(() -> detail.tvTitle.getText().length() > 0);
		return detail;
	}

	/** Scrolls the comment list to the row showing this text and returns it, or null when there is none. */
	private static View commentRow(ActivityDetailActivity detail, String comment) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.plvSocialDetailComments)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CommentItem && comment.equals(((CommentItem) item).getText())) {
				// setSelection scrolls the row into view, and idling 100 ms lets the list lay out
				// its children before one is read.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Children are numbered from the first visible position, not from the adapter's
				// start.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static CampusServer.Activity act(int id) {
		// get() throws if the server has no activity with this id.
		return server.activities.stream().filter(a -> a.id == id).findFirst().get();
	}

	private static String base() {
		// The server's root without the /app/v1 prefix, where its files are served.
		return "http://127.0.0.1:" + server.getPort();
	}
}
