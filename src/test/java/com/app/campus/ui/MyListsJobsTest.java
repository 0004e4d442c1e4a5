/*
 * Tests the "me" list screens: joined and liked activities, own organisations, own posts, and
 * posts commented on or liked. Each test opens a screen and waits for its pull-to-refresh list to
 * fill from the test server. It then acts on a row, often through a confirmation dialog where
 * button1 confirms and button2 cancels, and checks both the list and the server's records. Several
 * tests make one pull-up fail and check that the next pull loads the page that failed, not the one
 * after it. list finds a list inside a tab pager's fragment, and row maps an item to its child
 * view past the refresh header.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.model.ActivityItem;
import com.app.campus.model.OrgItem;
import com.app.campus.ui.hxim.ChatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My activities, organisations and posts from the "me" menu (jobs 52-55). */
public class MyListsJobsTest extends AppTestBase {

	@Test
	public void myActivitiesQuitJoinedAndCancelLiked() {
		loginAs("13800000001");
		UserActActivity activity = start(UserActActivity.class, null);
		ListView joined = list(activity, 0, R.id.plvCommon);
		waitFor(() -> joined.getAdapter().getCount() == 4);
		assertEquals("校园十佳歌手大赛", text(row(joined, 0), R.id.tvTitle));
		assertEquals("春季环湖跑", ((ActivityItem) joined.getAdapter().getItem(2)).getTitle());
		assertEquals("删除", text(row(joined, 0), R.id.tvDelete));

		// Deleting the first joined activity and confirming removes user 1 from the actors of the
		// server's activity at index 1.
		row(joined, 0).findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> "已经退出活动".equals(lastToast()));
		assertEquals(3, joined.getAdapter().getCount());
		assertFalse(server.activities.get(1).actors.contains(1));

		((TabHost) activity.findViewById(R.id.tabhostHome)).getTabWidget().getChildTabViewAt(1).performClick();
		ListView liked = list(activity, 1, R.id.plvCommon);
		waitFor(() -> liked.getAdapter().getCount() == 3);
		assertEquals("摄影作品展", text(row(liked, 0), R.id.tvTitle));
		assertEquals("取消", text(row(liked, 0), R.id.tvDelete));
		row(liked, 0).findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> "操作成功".equals(lastToast()));
		assertEquals(2, liked.getAdapter().getCount());
		// Cancelling the like removes user 1 from the likers of the server's activity at index 4.
		assertFalse(server.activities.get(4).likers.contains(1));
	}

	@Test
	public void myOrganisationsOpenTheGroupChatAndLeaveOnlyWhenConfirmed() {
		loginAs("13800000001");
		UserOrgActivity activity = start(UserOrgActivity.class, null);
		ListView orgs = ((PullToRefreshListView) activity.findViewById(R.id.plvCommon)).getRefreshableView();
		waitFor(() -> orgs.getAdapter().getCount() == 4);
		View art = row(orgs, 0);
		assertEquals("文艺部", text(art, R.id.tvOrgName));
		assertEquals("干事", text(art, R.id.tvRole));
		assertEquals("体育部", text(row(orgs, 1), R.id.tvOrgName));

		art.findViewById(R.id.tvChatByGroup).performClick();
		Intent chat = nextStarted(activity);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// chatType 2 and the organisation's group id open a group chat.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("group11", chat.getStringExtra("groupId"));

		art.findViewById(R.id.tvQuitOrg).performClick();
		// The first organisation's quit is cancelled with button2 and the second's confirmed with
		// button1, so only the second loses user 1 and 文艺部 stays first.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		row(orgs, 1).findViewById(R.id.tvQuitOrg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> "已退出组织".equals(lastToast()));
		assertEquals(3, orgs.getAdapter().getCount());
		assertEquals("文艺部", text(row(orgs, 0), R.id.tvOrgName));
		assertTrue(server.organizations.get(2).members.stream().anyMatch(m -> m.userId == 1));
		assertFalse(server.organizations.get(3).members.stream().anyMatch(m -> m.userId == 1));
	}

	@Test
	public void aFailedPullUpOfMyOrganisationsLeavesItsPageForTheNext() throws Exception {
		JsonObject data = shippedData(); // 张伟再加入 25 个组织, 共 27 个
		JsonArray orgs = data.getAsJsonArray("organizations");
		for (int i = 1; i <= 25; i++) {
			// Each copy of the organisation at index 2 gets a new id and name, so all 25 show as
			// separate rows.
			JsonObject g = orgs.get(2).getAsJsonObject().deepCopy();
			g.addProperty("id", 100 + i);
			g.addProperty("name", "组织" + i);
			orgs.add(g);
		}
		startServer(data.toString());
		loginAs("13800000001");
		UserOrgActivity activity = start(UserOrgActivity.class, null);
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.plvCommon);
		ListView list = ptr.getRefreshableView();
		// The first page fills the adapter to 12; after one failed and one good pull it holds 22,
		// one more page of ten.
		waitFor(() -> list.getAdapter().getCount() == 12);
		server.failing = true;
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false);
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("组织9", ((OrgItem) list.getAdapter().getItem(11)).getName()); // 第 2 页, 不是第 3 页
	}

	@Test
	public void myPostsDeleteOnlyWhenConfirmed() {
		loginAs("13800000001");
		// The post made here is the newest, so it shows as the first row.
		call("POST", "/writing", "userId=1&text=" + "明天一起去图书馆");
		UserArticleActivity activity = start(UserArticleActivity.class, null);
		ListView posts = ((PullToRefreshListView) activity.findViewById(R.id.plvCommon)).getRefreshableView();
		waitFor(() -> posts.getAdapter().getCount() == 4);
		assertEquals("明天一起去图书馆", text(row(posts, 0), R.id.tvContent));
		assertEquals("图书馆四楼靠窗的位置最适合复习了", text(row(posts, 1), R.id.tvContent));

		// Cancel on the second post and confirm on the first: only the new post is deleted, and
		// the server keeps three writings including id 1.
		row(posts, 1).findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		row(posts, 0).findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> "已删除".equals(lastToast()));
		assertEquals(3, posts.getAdapter().getCount());
		assertEquals("图书馆四楼靠窗的位置最适合复习了", text(row(posts, 0), R.id.tvContent));
		assertEquals(3, server.writings.size());
		assertTrue(server.writings.stream().anyMatch(w -> w.id == 1));
	}

	@Test
	public void myPostsPullUpAfterAFailedOneLoadsTheNextPage() throws Exception {
		loginAs("13800000001");
		for (int i = 0; i < 20; i++) {
			call("POST", "/writing", "userId=1&text=post" + i);
		}
		UserArticleActivity activity = start(UserArticleActivity.class, null);
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.plvCommon);
		// Twenty posts give a first page of ten.
		waitFor(() -> SocialJobsTest.rows(ptr.getRefreshableView()).getCount() == 10);
		server.failing = true;
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false);
		assertEquals(20, SocialJobsTest.rows(ptr.getRefreshableView()).getCount());
	}

	@Test
	public void postsICommentedOnAndPostsILiked() {
		loginAs("13800000001");
		// User 1 comments on writing 2, so it shows on the commented tab.
		call("POST", "/comment/writing", "userId=1&writingId=2&repliedId=0&text=" + "看起来很好吃");
		UserFavArticleActivity activity = start(UserFavArticleActivity.class, null);
		ListView commented = list(activity, 0, R.id.plvSocialList);
		waitFor(() -> commented.getAdapter().getCount() == 3);
		assertEquals("二食堂新出的麻辣香锅真不错", text(row(commented, 0), R.id.tvContent));

		((TabHost) activity.findViewById(R.id.tabhostHome)).getTabWidget().getChildTabViewAt(1).performClick();
		ListView liked = list(activity, 1, R.id.plvSocialList);
		waitFor(() -> liked.getAdapter().getCount() == 3);
		assertEquals("周末去香山拍红叶，有一起的吗？", text(row(liked, 0), R.id.tvContent));
		// Position 1 is the first item after the header; the detail receives post id 3 as
		// PARAM_ID.
		liked.performItemClick(row(liked, 0), 1, 0);
		Intent detail = nextStarted(activity);
		assertEquals(SocialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getExtras().get("PARAM_ID"));
	}

	@Test
	public void myActivitiesAndLikedPostsPageOnAfterAFailedPullUpAndShowEachRowOnceWhenMadeAgain() throws Exception {
		JsonObject data = shippedData(); // 11 activities I joined, 11 posts I liked
		for (int i = 1; i <= 10; i++) {
			// The check i < 10 makes nine activity copies against ten writing copies.
			if (i < 10) {
				JsonObject a = data.getAsJsonArray("activities").get(2).getAsJsonObject().deepCopy();
				a.addProperty("id", 100 + i);
				data.getAsJsonArray("activities").add(a);
			}
			JsonObject w = data.getAsJsonArray("writings").get(2).getAsJsonObject().deepCopy();
			w.addProperty("id", 100 + i);
			data.getAsJsonArray("writings").add(w);
		}
		startServer(data.toString());
		loginAs("13800000001");
		List<ActivityController<? extends FragmentActivity>> screens = List.of(
				Robolectric.buildActivity(UserActActivity.class).setup(), Robolectric.buildActivity(UserFavArticleActivity.class).setup());
		// For each screen, the pager page holding its list and that list's id.
		int[] pages = {0, 1}, lists = {R.id.plvCommon, R.id.plvSocialList};
		for (int s = 0; s < 2; s++) {
			ActivityController<? extends FragmentActivity> c = screens.get(s);
			int page = pages[s], listId = lists[s];
			ListView list = list(c.get(), page, listId);
			waitFor(() -> list.getAdapter().getCount() == 12);
			server.failing = true;
			// The pull-to-refresh view is the list's grandparent.
			pull((PullToRefreshListView) list.getParent().getParent(), false);
			server.failing = false;
			pull((PullToRefreshListView) list.getParent().getParent(), false);
			assertEquals(13, list.getAdapter().getCount()); // page 2: the last one

			// the page's view made anew: page 1 again, each row once
			c.pause();
			remakePage(c.get(), page);
			ListView again = list(c.get(), page, listId);
			waitFor(() -> again.getAdapter().getCount() == 12);
			// The screen is resumed only after the remade page has reloaded its first page.
			c.resume();
		}
	}

	/** The list on one page of the screen's tab pager. */
	private static ListView list(FragmentActivity activity, int page, int listId) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
		// page's fragment is found by position in the container's child manager.
		Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
		Fragment tab = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpHome + ":" + page);
		return ((PullToRefreshListView) tab.getView().findViewById(listId)).getRefreshableView();
	}

	/** The row the list shows for an item (the list's first row is the pull-to-refresh header). */
	private static View row(ListView list, int item) {
		// Waits until the item's row exists; adding 1 skips the header, and subtracting the first
		// visible position turns a list position into a child index.
		waitFor(() -> list.getChildCount() > item + 1);
		return list.getChildAt(item + 1 - list.getFirstVisiblePosition());
	}
}
