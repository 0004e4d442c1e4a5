/*
 * Covers another user's profile, opened from a feed avatar or a comment avatar: the user's details
 * and org rows, the posts and joined-activities lists it links to, paging on those lists, and an
 * unknown id. The helpers mirror SocialJobsTest's but take a list's id from an Activity. opens()
 * clicks a view, reads the next started Intent and asserts its target class and PARAM_ID, and the
 * test then starts that screen itself. Each test logs in and waits for asynchronous loads before
 * it asserts.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.model.SocialItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;


/** Job 22: another user's profile, their posts and their activities. */
public class SomeUserJobsTest extends AppTestBase {

	static ListView list(Activity a, int id) {
		// Throws ClassCastException unless the view with this id is a PullToRefreshListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list's own rows, without its header views. */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	static View root(Activity a) {
		// Searching from the decor view reaches header views added to the lists as well as the
		// layout itself.
		return a.getWindow().getDecorView();
	}

	/** Clicks this view and checks that it opens the screen with this PARAM_ID. */
	static Intent opens(Activity from, View clicked, Class<?> screen, Object id) {
		clicked.performClick();
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// get returns the boxed extra, so id must match its type: the Integer 2 is not equal to
		// the String "2".
		assertEquals(id, next.getExtras().get("PARAM_ID"));
		return next;
	}

	@Test
	public void profileFromAFeedAvatarShowsTheUserTheirOrgPostsAndActivities() {
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		// findViewById returns the first list with this id in the tree, which the test takes to be
		// the hot feed.
		ListView feed = list(index, R.id.plvSocialList);
		waitFor(() -> rows(feed).getCount() == 3);
		int i = 0;
		// The scan has no upper bound, so a missing post 2 runs past the rows.
		while (((SocialItem) rows(feed).getItem(i)).getId() != 2) {
			i++;
		}
		Intent open = opens(index, row(feed, i).findViewById(R.id.ivUserPhoto), SomeUserInfoActivity.class, 2);

		SomeUserInfoActivity profile = start(SomeUserInfoActivity.class, open);
		waitFor(() -> "李娜".equals(text(root(profile), R.id.tvName)));
		assertEquals("北京大学", text(root(profile), R.id.tvSchool));
		assertEquals("私信她", text(root(profile), R.id.tvLabel1));
		assertEquals("查看她的动态", text(root(profile), R.id.tvLabel2));
		LinearLayout orgs = (LinearLayout) profile.findViewById(R.id.llOrgs);
		assertEquals(1, orgs.getChildCount());
		assertEquals("文艺部", text(orgs.getChildAt(0), R.id.tvOrg));
		assertEquals("部长", text(orgs.getChildAt(0), R.id.tvOrgRole));
		// The org row's detail link must open org 11.
		opens(profile, orgs.getChildAt(0).findViewById(R.id.tvViewDetail), OrgDetailActivity.class, 11);

		// her posts: a header with her profile, then the list; a row opens the post
		open = opens(profile, profile.findViewById(R.id.tvLabel2), SomeUserSocialActivity.class, 2);
		SomeUserSocialActivity posts = start(SomeUserSocialActivity.class, open);
		ListView pl = list(posts, R.id.plvCommon);
		waitFor(() -> rows(pl).getCount() == 1 && "李娜".equals(text(root(posts), R.id.tvUserName)));
		assertEquals("学生会文艺部", text(root(posts), R.id.tvDesc));
		assertEquals("二食堂新出的麻辣香锅真不错", text(row(pl, 0), R.id.tvContent));
		// Position 2 is past the pull-to-refresh header and the profile header, so it is the only
		// post.
		pl.performItemClick(null, 2, 0);
		assertEquals(2, nextStarted(posts).getExtras().get("PARAM_ID"));

		// her joined activities, newest first, shown as in the activity tab (no "取消" of my own like)
		open = opens(profile, profile.findViewById(R.id.tvLabel3), SomeUserActActivity.class, 2);
		SomeUserActActivity acts = start(SomeUserActActivity.class, open);
		ListView al = list(acts, R.id.plvCommon);
		waitFor(() -> rows(al).getCount() == 2 && "李娜".equals(text(root(acts), R.id.tvUserName)));
		View first = row(al, 0);
		assertEquals("人工智能前沿讲座", text(first, R.id.tvTitle));
		assertEquals("校园十佳歌手大赛", text(row(al, 1), R.id.tvTitle));
		// The row uses the activity-tab variant of the layout, with the my-activity part hidden.
		assertEquals(View.VISIBLE, first.findViewById(R.id.rlForTab).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.rlForMyAct).getVisibility());
		// Position 3, after the two headers, is the second activity, whose id is 2.
		al.performItemClick(null, 3, 0);
		assertEquals(2, nextStarted(acts).getExtras().get("PARAM_ID"));
	}

	@Test
	public void profileOpensFromACommentAvatarAndAnUnknownUserShowsTheError() {
		loginAs("13800000001");
		// A comment by user 3 is posted through the server API so that its row links to that user.
		call("POST", "/comment/writing", "userId=3&writingId=1&repliedId=0&text=同感");
		SocialDetailActivity detail = start(SocialDetailActivity.class, new Intent().putExtra("PARAM_ID", 1));
		ListView comments = list(detail, R.id.plvSocialDetailComments);
		waitFor(() -> rows(comments).getCount() == 1 && "同感".equals(text(row(comments, 0), R.id.tvContent)));
		Intent open = opens(detail, row(comments, 0).findViewById(R.id.ivUserPhoto), SomeUserInfoActivity.class, 3);
		SomeUserInfoActivity profile = start(SomeUserInfoActivity.class, open);
		waitFor(() -> "王芳".equals(text(root(profile), R.id.tvName)));
		assertEquals(2, ((LinearLayout) profile.findViewById(R.id.llOrgs)).getChildCount());

		// Id 99 is unknown to the server, so an error toast appears and the name stays empty.
		SomeUserInfoActivity nobody = start(SomeUserInfoActivity.class, new Intent().putExtra("PARAM_ID", 99));
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		assertEquals("", text(root(nobody), R.id.tvName));
	}

	@Test
	public void theirPostsPageOnPullUpAndReloadOnPullDown() throws Exception {
		// User 3 has 1 shipped post and 11 added ones, 12 in all; the added posts get newer as i
		// grows.
		startServer(SocialJobsTest.data(11));
		loginAs("13800000001");
		SomeUserSocialActivity posts = start(SomeUserSocialActivity.class, new Intent().putExtra("PARAM_ID", 3));
		PullToRefreshListView ptr = (PullToRefreshListView) posts.findViewById(R.id.plvCommon);
		ListView pl = ptr.getRefreshableView();
		waitFor(() -> rows(pl).getCount() == 10);
		assertEquals("周末去香山拍红叶，有一起的吗？", text(row(pl, 0), R.id.tvContent));
		pull(ptr, false);
		// The 12 rows are the first page of 10 plus the last 2, ending with the oldest added post
		// at index 11.
		assertEquals(12, rows(pl).getCount());
		assertEquals("旧帖 0", text(row(pl, 11), R.id.tvContent));
		pull(ptr, false); // past the end: the rows stay
		assertEquals(12, rows(pl).getCount());

		call("DELETE", "/writing?userId=3&writingId=3", null);
		// A pull-down reloads from page one. With post 3 deleted, 11 posts remain, the first page
		// shows 10, and the newest added post, index 10, is on top.
		pull(ptr, true);
		assertEquals(10, rows(pl).getCount());
		assertEquals("旧帖 10", text(row(pl, 0), R.id.tvContent));
	}

	@Test
	public void theirActivitiesPageOnAPullUpAfterOneThatFailed() throws Exception {
		JsonObject d = shippedData();
		JsonArray acts = d.getAsJsonArray("activities");
		for (int i = 0; i < 10; i++) {
			// deepCopy keeps the edits off activity 0; each copy stays joined by user 2.
			JsonObject a = acts.get(0).getAsJsonObject().deepCopy(); // joined by user 2
			a.addProperty("id", 100 + i);
			a.addProperty("title", "旧活动 " + i);
			// Copy i gets startTime "-(20 + i) 10:00", for example "-29 10:00" for i = 9, which
			// the test expects to sort last.
			a.addProperty("startTime", "-" + (20 + i) + " 10:00");
			acts.add(a);
		}
		startServer(d.toString());
		loginAs("13800000001");
		SomeUserActActivity screen = start(SomeUserActActivity.class, new Intent().putExtra("PARAM_ID", 2));
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.plvCommon);
		ListView al = ptr.getRefreshableView();
		waitFor(() -> rows(al).getCount() == 10);
		server.failing = true;
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false);
		// The 10 copies plus user 2's 2 shipped activities make 12, loaded as 10 and then 2 after
		// the failed pull.
		assertEquals(12, rows(al).getCount());
		assertEquals("旧活动 9", text(row(al, 11), R.id.tvTitle));
	}

}
