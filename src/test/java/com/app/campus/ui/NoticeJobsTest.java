/*
 * Robolectric tests of the notice screens and of push handling, driven against the test server and
 * helpers that AppTestBase provides. The notice tests seed data with HTTP calls, open a screen,
 * wait until a tab's adapter holds the expected count, then tap rows. The tap helper captures the
 * intent the tap starts, and the test starts that target screen to check that the server marks the
 * notice read. The push tests broadcast the intent the push SDK would send and inspect what the
 * shadow NotificationManager holds. The list, row and tap helpers find a tab's list through nested
 * fragments and skip its pull-to-refresh header row.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.push.GetuiPushReceiver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** My notices, system notices and pushed messages (jobs 44-46 and the push receiver). */
public class NoticeJobsTest extends AppTestBase {

	@Test
	public void myNoticesOpenTheirTargetAtTheCommentAndAreMarkedRead() {
		loginAs("13800000001");
		call("POST", "/comment/writing", "userId=2&writingId=1&repliedId=0&text=" + "同意");
		call("POST", "/comment/activity", "userId=2&activityId=1&repliedId=0&text=" + "一定去");
		call("POST", "/organization/comment", "userId=3&organizationId=12&repliedId=0&text=" + "加油");
		call("POST", "/like/activity", "userId=3&activityId=1");
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		View msgNum = home.get().findViewById(R.id.tvMsgNum);
		waitFor(() -> msgNum.getVisibility() == View.VISIBLE);
		// The badge is made visible before its text is final, so the test waits for visibility and
		// only then reads the count.
		assertEquals("6", text(home.get().getWindow().getDecorView(), R.id.tvMsgNum));

		((View) msgNum.getParent()).performClick();
		// The badge's parent is the clickable area. The home screen is paused and stopped rather
		// than finished so that it can be restarted below to reload the badge.
		Intent open = nextStarted(home.get());
		home.pause().stop();
		NoticeActivity notices = start(NoticeActivity.class, open);
		ListView list = list(notices, 0);
		// Rows run newest first: the like (last call) is row 0, the organisation comment row 1,
		// and the post comment (first call) row 3.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		View like = row(list, 0);
		assertEquals("王芳", text(like, R.id.tvUserName));
		assertEquals("活动", text(like, R.id.tvFrom));
		assertEquals(View.VISIBLE, like.findViewById(R.id.tvReadStatus).getVisibility());
		assertEquals("组织", text(row(list, 1), R.id.tvFrom));
		assertEquals("加油", text(row(list, 1), R.id.tvContent));
		assertEquals("动态", text(row(list, 3), R.id.tvFrom));

		// a comment on my post: the post, at that comment
		Intent detail = tap(notices, list, 3, SocialDetailActivity.class);
		assertEquals(1, detail.getExtras().get("PARAM_ID"));
		assertEquals(server.comments.get(2).id, detail.getExtras().get("PARAM_COMMENT_ID"));
		// The server's inform indices line up with the list rows used here: inform 3 is row 3,
		// inform 0 is row 0, inform 1 is row 1.
		assertEquals(server.informs.get(3).informId, detail.getStringExtra("PARAM_INFORM_ID"));
		start(SocialDetailActivity.class, detail);
		// The notice is marked read only when the detail screen opens, not when the row is tapped,
		// so the screen is started and the test waits for the server flag.
		waitFor(() -> server.informs.get(3).hasReaded == 1);
		// a like of my activity (no comment)
		detail = tap(notices, list, 0, ActivityDetailActivity.class);
		assertEquals(1, detail.getExtras().get("PARAM_ID"));
		start(ActivityDetailActivity.class, detail);
		waitFor(() -> server.informs.get(0).hasReaded == 1);
		// a comment on my organisation
		detail = tap(notices, list, 1, OrgDetailActivity.class);
		assertEquals(12, detail.getExtras().get("PARAM_ID"));
		assertEquals(server.comments.get(0).id, detail.getExtras().get("PARAM_COMMENT_ID"));
		start(OrgDetailActivity.class, detail);
		waitFor(() -> server.informs.get(1).hasReaded == 1);

		home.restart().resume();
		// Three of the six notices were opened, so the badge falls from 6 to 3.
		waitFor(() -> "3".equals(text(home.get().getWindow().getDecorView(), R.id.tvMsgNum)));
		ListView again = list(start(NoticeActivity.class, null), 0);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 6);
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.tvReadStatus).getVisibility());
		// Row 2, the activity comment, was never opened and stays unread.
		assertEquals(View.VISIBLE, row(again, 2).findViewById(R.id.tvReadStatus).getVisibility());
	}

	@Test
	public void systemNoticeOpensItsDetailAndIsMarkedRead() {
		loginAs("13800000001");
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
		NoticeActivity notices = c.get();
		((TabHost) notices.findViewById(R.id.tabhostHome)).getTabWidget().getChildTabViewAt(1).performClick();
		ListView list = list(notices, 1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		View first = row(list, 0);
		assertEquals("校园通", text(first, R.id.tvUserName));
		assertEquals("本周六凌晨维护两小时", text(first, R.id.tvContent));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvReadStatus).getVisibility());

		Intent open = tap(notices, list, 0, SysNoticeDetailActivity.class);
		// Row 0 is notice s2, which the server keeps at index 1 of systemInforms, hence the
		// readers check below.
		assertEquals("s2", open.getStringExtra("PARAM_ID"));
		SysNoticeDetailActivity detail = start(SysNoticeDetailActivity.class, open);
		View root = detail.getWindow().getDecorView();
		waitFor(() -> "系统维护通知".equals(text(root, R.id.tvTitle2)));
		assertEquals("校园通", text(root, R.id.tvTitle1));
		assertEquals("2026-02-01 10:00", text(root, R.id.tvTitle3));
		assertTrue(server.systemInforms.get(1).readers.contains(1));

		// Pausing and resuming reloads the list, so the unread marker on row 0 disappears while
		// row 1 keeps its marker.
		c.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 4
				&& row(list, 0).findViewById(R.id.tvReadStatus).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvReadStatus).getVisibility());
	}

	@Test
	public void noticeListsPageOnAfterAFailedPullUpAndShowEachNoticeOnceWhenMadeAgain() throws Exception {
		JsonObject data = shippedData(); // 12 system notices
		JsonArray sys = data.getAsJsonArray("systemInforms");
		for (int i = 1; i <= 10; i++) {
			JsonObject s = sys.get(0).getAsJsonObject().deepCopy();
			// Each copy needs its own id so it counts as a separate notice and the once-only check
			// below can catch repeats.
			s.addProperty("informId", "x" + i);
			sys.add(s);
		}
		startServer(data.toString());
		loginAs("13800000001");
		for (int i = 1; i <= 12; i++) { // 12 notices of mine
			call("POST", "/comment/writing", "userId=2&writingId=1&repliedId=0&text=c" + i);
		}
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
		for (int page = 0; page < 2; page++) {
			ListView list = list(c.get(), page);
			// Each tab holds 14 notices in total. The first page shows 12, so a second page must
			// bring exactly the last two.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
			server.failing = true;
			// The PullToRefreshListView wraps the inner ListView two levels up; false asks for the
			// next page.
			pull((PullToRefreshListView) list.getParent().getParent(), false);
			server.failing = false;
			// This pull succeeds only with 14 rows if the failed pull did not advance the page.
			// Had it moved on, this request would ask for a page past the end and the count would
			// stay at 12.
			pull((PullToRefreshListView) list.getParent().getParent(), false);
			assertEquals(14, list.getAdapter().getCount()); // page 2: the last two

			// the page's view made anew: page 1 again, each notice once
			c.pause();
			// Remaking the page's view must restart at page 1. Twelve rows, not 14 or 26, shows
			// that earlier pages are neither kept nor appended again.
			remakePage(c.get(), page);
			ListView again = list(c.get(), page);
			waitFor(() -> again.getAdapter().getCount() == 12);
			c.resume();
		}
	}

	@Test
	public void pushedTextMessageOpensTextActivity() {
		loginAs("13800000001");
		// The summary carries leading and trailing spaces, which the text screen is expected to
		// trim.
		push("{\"type\":\"text\",\"title\":\"Exam week\",\"summary\":\" The library opens until midnight. \"}");
		List<String> receipts = PushManager.getInstance().getFeedbackMessages();
		// The receipt joins the taskid and messageid that push() sends with a further code. Only
		// the newest entry is checked.
		assertEquals("task1,msg1,90001", receipts.get(receipts.size() - 1));
		Notification n = onlyNotification();
		assertEquals("Exam week", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		// The shadow PendingIntent exposes the intent a tap would start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TextActivity.class.getName(), tap.getComponent().getClassName());
		TextActivity text = start(TextActivity.class, tap);
		View root = text.getWindow().getDecorView();
		assertEquals("Exam week", text(root, R.id.tvTitle));
		assertEquals("The library opens until midnight.", text(root, R.id.tvContent));
	}

	@Test
	public void pushClientIdIsBoundToTheLoggedInUser() {
		loginAs("13800000002");
		start(IndexActivity.class, null);
		String clientId = AppApplication.getInstance().getPushClientId();
		// Binding happens in the background after the home screen opens, so the test waits for the
		// server to record the client id.
		waitFor(() -> server.pushBindings.containsKey(clientId));
		assertEquals(2, (int) server.pushBindings.get(clientId));
	}

	@Test
	public void eachPushTypeOpensItsScreenWithItsIds() {
		loginAs("13800000001");
		// Each shown notification takes the next id from this static counter, so the n-th push
		// below is found at first + n.
		int first = GetuiPushReceiver.notifyId;
		push("{\"type\":\"organization\",\"contentId\":\"12\",\"title\":\"Sports club\"}");
		push("{\"type\":\"template\",\"contentId\":\"s1\",\"title\":\"Welcome\"}");
		// A comment id has the form target;id;commentId. For example, activity;2;7 opens
		// ActivityDetailActivity with PARAM_ID 2 and PARAM_COMMENT_ID 7.
		push("{\"type\":\"comment\",\"contentId\":\"activity;2;7\",\"title\":\"New comment\"}");
		push("{\"type\":\"comment\",\"contentId\":\"organization;11;8\",\"title\":\"New comment\"}");
		push("{\"type\":\"comment\",\"contentId\":\"writing;3;9\",\"title\":\"New comment\"}");
		push("{\"type\":\"activity\",\"contentId\":\"5\",\"title\":\"Photo show\"}");
		push("{\"type\":\"url\",\"contentId\":\"http://web.campus.example/a.html\",\"title\":\"Read this\"}");
		assertEquals(7, shadowOf(notificationManager()).size());
		// One row per push, in push order: screen, PARAM_ID, PARAM_COMMENT_ID. The url push is
		// checked apart because it carries other extras.
		Object[][] expected = {
				{OrgDetailActivity.class, "12", null},
				{SysNoticeDetailActivity.class, "s1", null},
				{ActivityDetailActivity.class, "2", "7"},
				{OrgDetailActivity.class, "11", "8"},
				{SocialDetailActivity.class, "3", "9"},
				{ActivityDetailActivity.class, "5", null}};
		for (int i = 0; i < expected.length; i++) {
			Intent tap = tapOf(first + i);
			assertEquals(((Class<?>) expected[i][0]).getName(), tap.getComponent().getClassName());
			assertEquals(expected[i][1], tap.getStringExtra("PARAM_ID"));
			assertEquals(expected[i][2], tap.getStringExtra("PARAM_COMMENT_ID"));
		}
		Intent url = tapOf(first + 6);
		assertEquals(CommonWebViewActivity.class.getName(), url.getComponent().getClassName());
		assertEquals("http://web.campus.example/a.html", url.getStringExtra("PARAM_URL"));
		assertEquals("Read this", url.getStringExtra("PARAM_TITLE"));

		// the system notice pushed as a template opens and is read
		SysNoticeDetailActivity detail = start(SysNoticeDetailActivity.class, tapOf(first + 1));
		waitFor(() -> "欢迎使用校园通".equals(text(detail.getWindow().getDecorView(), R.id.tvTitle2)));
		assertTrue(server.systemInforms.get(0).readers.contains(1));
	}

	@Test
	public void pushesWithoutTheirIdsOrOfUnknownTypeShowNothing() {
		loginAs("13800000001");
		// Each payload breaks one rule: empty, missing or blank id; a comment id with too few
		// parts or an unknown target; an unknown type; or a body that is not JSON. None may
		// produce a notification.
		push("{\"type\":\"organization\",\"contentId\":\"\",\"title\":\"x\"}");
		push("{\"type\":\"activity\",\"title\":\"x\"}");
		push("{\"type\":\"url\",\"contentId\":\" \",\"title\":\"x\"}");
		push("{\"type\":\"comment\",\"contentId\":\"12\",\"title\":\"x\"}");
		push("{\"type\":\"comment\",\"contentId\":\"activity;2\",\"title\":\"x\"}");
		push("{\"type\":\"comment\",\"contentId\":\"news;2;7\",\"title\":\"x\"}");
		push("{\"type\":\"video\",\"contentId\":\"2\",\"title\":\"x\"}");
		push("not json");
		assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
	}

	/** What the push SDK broadcasts when a payload arrives (action 10001). */
	private static void push(String payload) {
		// The action and package address the app's push receiver. Action 10001 marks a payload
		// delivery, and the payload travels as UTF-8 bytes.
		Intent intent = new Intent("com.igexin.sdk.action.campus");
		intent.setPackage("com.app.campus");
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		intent.putExtra("taskid", "task1");
		intent.putExtra("messageid", "msg1");
		AppApplication.getInstance().sendBroadcast(intent);
		// The broadcast is delivered on the main looper, so it is drained before callers assert on
		// notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) AppApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent a tap on this notification starts. */
	private static Intent tapOf(int notifyId) {
		// The outer shadow gives the PendingIntent, and the inner one gives the intent saved in
		// it.
		return shadowOf(shadowOf(notificationManager()).getNotification(notifyId).contentIntent).getSavedIntent();
	}

	private static Notification onlyNotification() {
		List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
		// Fails unless exactly one notification is showing.
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** Taps a row and returns the screen it starts. */
	private static Intent tap(FragmentActivity activity, ListView list, int item, Class<?> screen) {
		// The click position is item + 1 because position 0 is the pull-to-refresh header.
		list.performItemClick(row(list, item), item + 1, 0);
		Intent intent = nextStarted(activity);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list on one tab of the notice screen. */
	private static ListView list(FragmentActivity activity, int page) {
		Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
		// Pager tabs live in the child fragment manager of the fragment in frameLayout, under the
		// tag android:switcher:<pager id>:<position>.
		Fragment tab = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpHome + ":" + page);
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.plvCommon)).getRefreshableView();
	}

	/** The row the list shows for an item (the list's first row is the pull-to-refresh header). */
	private static View row(ListView list, int item) {
		// Passing no convertView builds a fresh row from the adapter's current data on each call.
		return list.getAdapter().getView(item + 1, null, list);
	}
}
