/*
 * Exercises the home screen, IndexActivity: its five bottom tabs and the social feed, and the
 * header's photo, notice count, chat mark and per-tab title. It also covers the receivers left
 * after the screen is destroyed, the startup version check, opening tabs before user info arrives,
 * chat login for a user without a school, and the two-press back exit. Tests share the test server
 * and the EMChatManager singleton, so the tests that need chat log out of it first.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.SocialItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class IndexActivityTest extends AppTestBase {

	@Test
	public void homeOpensWithFiveTabsAndTheFeedShowsThePosts() {
		loginAs("13800000001");
		IndexActivity activity = start(IndexActivity.class, null);
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(R.id.tabhostMain);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		String[] titles = {"校说", "活动", "发布", "资讯", "组织"};
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tvTabMainIndicator)).getText().toString());
		}

		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.plvSocialList)).getRefreshableView();
		// Item 1 is read as the first post, so the wait asks for more than two adapter entries
		// before reading it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		SocialItem first = (SocialItem) list.getAdapter().getItem(1);
		assertTrue(first.getText().length() > 0);
	}

	@Test
	public void headerShowsPhotoNoticeCountChatMarkAndTheTitleOfEachTab() {
		EMChatManager.getInstance().logout();
		loginAs("13800000001");
		// 李娜评论了张伟的活动: 两条系统通知加一条评论通知
		call("POST", "/comment/activity", "userId=2&activityId=1&text=一起去&repliedId=0");
		// The comment is posted through the server before the screen starts, so the first notice
		// count already includes it.
		IndexActivity activity = start(IndexActivity.class, null);
		TextView msgNum = (TextView) activity.findViewById(R.id.tvMsgNum);
		waitFor(() -> msgNum.getVisibility() == View.VISIBLE);
		assertEquals("3", msgNum.getText().toString());

		ImageView photo = (ImageView) activity.findViewById(R.id.ivHomeLeft);
		// The photo is compared by one pixel against the stub image the server serves, because the
		// drawable holds a freshly decoded bitmap.
		int userColor = BitmapFactory.decodeFile("stubs/files/user.png").getPixel(1, 1);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == userColor);

		View chatMark = activity.findViewById(R.id.tvChatUnReadNum);
		assertEquals(View.GONE, chatMark.getVisibility());
		// A message can only be delivered once the chat login has set a current user.
		waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("在吗", "2_abc"));
		waitFor(() -> chatMark.getVisibility() == View.VISIBLE);
		// Logging out leaves the chat singleton empty for later tests.
		EMChatManager.getInstance().logout();

		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(R.id.tabhostMain);
		TextView title = (TextView) activity.findViewById(R.id.tvIndexHeaderTitle);
		View arrow = activity.findViewById(R.id.ivSelectSchool);
		// Tabs 1 and 4 show the school name and tab 0 a fixed title; only tab 1 shows the school
		// selector arrow.
		tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals("北京大学", title.getText().toString());
		assertEquals(View.VISIBLE, arrow.getVisibility());
		tabHost.getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals("校园", title.getText().toString());
		assertEquals(View.GONE, arrow.getVisibility());
		tabHost.getTabWidget().getChildTabViewAt(4).performClick();
		assertEquals("北京大学", title.getText().toString());
		assertEquals(View.GONE, arrow.getVisibility());
	}

	@Test
	public void leavingHomeLeavesNoTabListeningForBroadcasts() {
		loginAs("13800000001");
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		FragmentTabHost tabHost = (FragmentTabHost) home.get().findViewById(R.id.tabhostMain);
		// Opening tabs 1, 3, 4 and then 0 creates each tab's fragment; idling the main looper
		// after each click lets pending fragment work and receiver registrations run.
		for (int tab : new int[] {1, 3, 4, 0}) {
			tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the feed's last page is taken down on the way back to its first, and the feed itself on leaving it
		TabHost feed = (TabHost) home.get().findViewById(R.id.tabhostHome);
		// Opening feed page 2 and then page 0 makes the last page be created and then left.
		for (int tab : new int[] {2, 0}) {
			feed.getTabWidget().getChildTabViewAt(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		tabHost.getTabWidget().getChildTabViewAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the screen must unregister every tab's receiver, which the loop checks for
		// each of the four actions.
		home.pause().stop().destroy();
		for (String action : new String[] {"com.app.campus.refresh.akk_tab_fragement", "com.app.campus.refresh.act_fragement",
				"com.app.campus.switch.social_fragement", "com.app.campus.refresh.social_fragement"}) {
			// The action is the assertion message, so a failure names the broadcast that still has
			// a listener.
			assertEquals(action, 0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size());
		}
	}

	@Test
	public void versionCheckIsSilentWithoutUpdateAndAFailedDownloadClosesItsDialog() throws Exception {
		loginAs("13800000001");
		IndexActivity activity = start(IndexActivity.class, null);
		TextView msgNum = (TextView) activity.findViewById(R.id.tvMsgNum);
		waitFor(() -> msgNum.getVisibility() == View.VISIBLE);
		// Waiting for the notice count first gives the startup check time to answer; with the
		// shipped version no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());

		// 服务器上有强制更新的 2.0, 安装包却下载不到
		JsonObject data = shippedData();
		JsonObject version = data.getAsJsonObject("version");
		// The apk URL names a file the server does not serve, so the download that follows fails.
		version.addProperty("versionCode", 2);
		version.addProperty("versionName", "2.0");
		version.addProperty("mandatoryFlag", "True");
		version.addProperty("androidApkUrl", "/files/missing.apk");
		startServer(data.toString());
		// Logs in again against the restarted server before a second home screen is started.
		loginAs("13800000001");
		IndexActivity updating = start(IndexActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer dialog's views use the dialog library's own R ids; the title joins versionName
		// with the shipped updateTime.
		assertEquals("发现新版本2.0（2026-01-01）", ((TextView) offer.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.alertTitle)).getText().toString());
		offer.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The failed download must close its progress dialog without finishing the home screen,
		// even though the update is mandatory.
		waitFor(() -> !progress.isShowing());
		assertFalse(updating.isFinishing());
	}

	@Test
	public void theActivityNewsAndOrganisationTabsOpenBeforeTheUserInfoArrives() {
		loginAs("13800000001");
		// Clearing the user info and failing every request means the tabs are opened while no user
		// info can arrive.
		AppApplication.getInstance().setUserInfo(null);
		server.failing = true;
		IndexActivity activity = start(IndexActivity.class, null);
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(R.id.tabhostMain);
		tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		waitFor(() -> true); // 活动 tab 建好
		tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		tabHost.getTabWidget().getChildTabViewAt(4).performClick();
		// Without user info the organisation tab's title is empty rather than a school name.
		assertEquals("", ((TextView) activity.findViewById(R.id.tvIndexHeaderTitle)).getText().toString());
	}

	@Test
	public void aUserWithoutASchoolIsStillLoggedIntoChat() {
		EMChatManager.getInstance().logout();
		loginAs("13800000009"); // 新用户, 还没选学校
		start(IndexActivity.class, null);
		// The chat login still takes place although this user's school id is null, as asserted
		// next.
		waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		assertNull(AppApplication.getInstance().getUserInfo().getSchoolId());
	}

	@Test
	public void backOnceWarnsAndBackTwiceLeaves() {
		loginAs("13800000001");
		IndexActivity activity = start(IndexActivity.class, null);
		// The first back press only shows a toast and keeps the screen; the second exits with
		// status 0 and finishes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出App", lastToast());
		assertFalse(activity.isFinishing());

		assertEquals(Integer.valueOf(0), exitStatusOf(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertTrue(activity.isFinishing());
	}
}
