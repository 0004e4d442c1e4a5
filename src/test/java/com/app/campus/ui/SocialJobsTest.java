/*
 * Drives the social screens under Robolectric against the base class's stub server: the home
 * feed's three sub-tabs and hot-topic ticker, liking from a feed row and from a post's detail,
 * comment paging, commenting with a smiley and replying, and sharing. The static helpers walk the
 * view tree the way every test does. The social fragment is looked up by its tab title, each
 * sub-tab page by the view pager's fragment tag, and a list's own rows by unwrapping the
 * HeaderViewListAdapter that pull-to-refresh puts around them. Each test logs in, then waits with
 * waitFor for asynchronous loads before it asserts. Failure cases set server.failing around a
 * single pull or load.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.CommentItem;
import com.app.campus.ui.adapter.TabSocialItemAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Jobs 8, 10–14, 16: the social feed and a post's detail. */
public class SocialJobsTest extends AppTestBase {

	/** stubs/data.json plus n more posts by user 3 (school 2), older than the shipped ones. */
	static String data(int n) throws Exception {
		// Extra ids start at 100, so n = 12 gives posts 100 to 111 with minutes 10 to 21 in
		// publishTime; the minute stays below 60 only while n is at most 50.
		JsonObject d = shippedData();
		// Gson returns the array held inside d, so posts added to it show up in d.toString().
		JsonArray w = d.getAsJsonArray("writings");
		for (int i = 0; i < n; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("id", 100 + i);
			o.addProperty("userId", 3);
			o.addProperty("text", "旧帖 " + i);
			o.addProperty("publishTime", "2020-01-01 10:" + (10 + i));
			w.add(o);
		}
		return d.toString();
	}

	static Fragment social(IndexActivity index) {
		// The fragment is tagged with the tab's string resource, and findFragmentByTag returns
		// null until that fragment has been added.
		return index.getSupportFragmentManager().findFragmentByTag(index.getString(R.string.index_tab_social));
	}

	/** The page of feed sub-tab i (0 hot, 1 newest, 2 my school) on the home screen. */
	static View page(IndexActivity index, int i) {
		// Pager fragment adapters tag their pages "android:switcher:<pager id>:<position>", so
		// this finds page i in the social fragment's child manager; a page that was never created
		// gives a NullPointerException here.
		return social(index).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpHome + ":" + i).getView();
	}

	static ListView list(View page) {
		// getRefreshableView returns the ListView inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) page.findViewById(R.id.plvSocialList)).getRefreshableView();
	}

	static TabSocialItemAdapter adapter(ListView list) {
		// Throws ClassCastException if the list's wrapped adapter is of another type.
		return (TabSocialItemAdapter) rows(list);
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	static ListAdapter rows(ListView list) {
		// Positions in the wrapped adapter start at 0. The outer adapter counts the header first,
		// which is why item clicks elsewhere use i + 1.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for item i. */
	static View row(ListView list, int i) {
		// Passing null as convertView makes the adapter build a fresh row instead of recycling
		// one.
		return adapter(list).getView(i, null, list);
	}


	@Test
	public void feedShowsBannersPagesTheThreeTabsAndRotatesHotTopics() throws Exception {
		// Twelve extra posts plus the three shipped ones make 15, which the feed should split into
		// a first page of 10 and a second page of 5.
		startServer(data(12));
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		View hotPage = page(index, 0);
		ListView hot = list(hotPage);
		waitFor(() -> adapter(hot).getCount() == 10);
		View first = row(hot, 0);
		// Only the first row shows the header block with the banners.
		assertEquals(View.VISIBLE, first.findViewById(R.id.llHeaderView).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivHeader2).getVisibility());
		assertEquals(View.GONE, row(hot, 1).findViewById(R.id.llHeaderView).getVisibility());
		assertEquals("周末去香山拍红叶，有一起的吗？", text(first, R.id.tvContent));
		assertEquals("2", text(first, R.id.tvLikeNum));

		server.failing = true; // a failed pull-up: the next one still brings page 2
		pull((PullToRefreshListView) hotPage.findViewById(R.id.plvSocialList), false);
		server.failing = false;
		pull((PullToRefreshListView) hotPage.findViewById(R.id.plvSocialList), false);
		// 15 is 10 + 5, so the failed pull neither skipped a page nor repeated rows.
		assertEquals(15, adapter(hot).getCount());

		// away to the activity tab and back: the ticker still shows each hot topic in turn
		TabHost main = (TabHost) index.findViewById(R.id.tabhostMain);
		main.getTabWidget().getChildTabViewAt(1).performClick();
		// Idling the paused main looper runs the tab switch before the tab is switched back.
		shadowOf(Looper.getMainLooper()).idle();
		main.getTabWidget().getChildTabViewAt(0).performClick();
		// The page is looked up again rather than reusing hot, and the first page of 10 is
		// expected again.
		waitFor(() -> adapter(list(page(index, 0))).getCount() == 10);
		View hotTopic = page(index, 0).findViewById(R.id.hotTopic);
		waitFor(() -> hotTopic.getVisibility() == View.VISIBLE);
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < 5; i++) {
			shown.add(text(hotTopic, R.id.tvHotTopic));
			// idleFor moves the paused looper's clock forward, so delayed rotations run without
			// real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		}
		// Five samples taken 8 seconds apart give exactly four distinct topic texts.
		assertEquals(4, shown.size());

		TabHost tabs = (TabHost) social(index).getView().findViewById(R.id.tabhostHome);
		// Sub-tab 2 is the logged-in user's school, and both of its rows must carry the same
		// school name.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		ListView school = list(page(index, 2));
		waitFor(() -> adapter(school).getCount() == 2);
		assertEquals("北京大学", text(row(school, 0), R.id.tvSchool));
		assertEquals("北京大学", text(row(school, 1), R.id.tvSchool));
	}

	/** The index of the post with this id in the list's rows. */
	static int indexOf(ListView list, int id) {
		// The adapter is read again on each pass. A missing id ends in an AssertionError instead
		// of returning -1, so the test fails at the lookup.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (adapter(list).getItem(i).getId() == id) {
				return i;
			}
		}
		throw new AssertionError("no post " + id);
	}

	@Test
	public void likeAndUnlikeInTheFeedThenSeeWhoLiked() {
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		ListView hot = list(page(index, 0));
		waitFor(() -> adapter(hot).getCount() == 3);
		View row = row(hot, indexOf(hot, 1));
		// Post 1 starts with one like.
		assertEquals("1", text(row, R.id.tvLikeNum));
		row.findViewById(R.id.ivLikeToggle).performClick();
		waitFor(() -> "2".equals(text(row, R.id.tvLikeNum)));
		assertEquals("操作成功", lastToast());
		// This reads writings.get(0) as the server's record for post 1 and checks that user 1 is
		// now among its likers.
		assertTrue(server.writings.get(0).likers.contains(1));
		// The liker avatars follow the count: one before, two after liking, and one again after
		// unliking.
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.llFollowers)).getChildCount());

		row.findViewById(R.id.ivLikeToggle).performClick();
		waitFor(() -> "1".equals(text(row, R.id.tvLikeNum)));
		assertFalse(server.writings.get(0).likers.contains(1));
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.llFollowers)).getChildCount());

		// the likers of post 3: newest first, a tap opens the user
		View liked = row(hot, indexOf(hot, 3));
		// Tapping the right-hand liker area only sends an Intent; the test reads it with
		// nextStarted and starts UserListActivity itself.
		liked.findViewById(R.id.llRight).performClick();
		Intent users = nextStarted(index);
		assertEquals(UserListActivity.class.getName(), users.getComponent().getClassName());
		UserListActivity likers = start(UserListActivity.class, users);
		ListView lv = ((PullToRefreshListView) likers.findViewById(R.id.plvCommon)).getRefreshableView();
		waitFor(() -> rows(lv).getCount() == 2);
		assertEquals("李娜", text(rows(lv).getView(0, null, lv), R.id.tvUserName));
		assertEquals("张伟", text(rows(lv).getView(1, null, lv), R.id.tvUserName));
		// Position 1 counts the pull-to-refresh header at 0, so this taps the first real row, the
		// newest liker, whose id must be 2.
		lv.performItemClick(null, 1, 0);
		assertEquals(2, nextStarted(likers).getIntExtra("PARAM_ID", 0));
	}

	@Test
	public void likingAPostTheServerNoLongerHasShowsTheErrorAndKeepsTheCount() {
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		ListView hot = list(page(index, 0));
		waitFor(() -> adapter(hot).getCount() == 3);
		// The post is deleted on the server after the list has loaded, so the row is still on
		// screen when it is liked.
		call("DELETE", "/writing?userId=2&writingId=2", null);
		View row = row(hot, indexOf(hot, 2));
		row.findViewById(R.id.ivLikeToggle).performClick();
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		// The count stays at 0, so a failed like is not applied to the row.
		assertEquals("0", text(row, R.id.tvLikeNum));
	}

	static <T extends View> T find(View v, Class<T> c) {
		// Depth-first and in pre-order: v itself is tested first, then each child in order, and
		// the first match wins; null means none.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		// The instanceof test in the loop condition makes leaf views end the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Opens the smiley panel with its button and taps the first smiley. */
	static void tapFirstSmiley(android.app.Activity a) {
		a.findViewById(R.id.ivSmile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View panel = a.findViewById(R.id.ll_face_container);
		// The panel must be open before its grid is tapped; item 0 is the first smiley, and the
		// view and id arguments are unused placeholders.
		assertEquals(View.VISIBLE, panel.getVisibility());
		find(panel, GridView.class).performItemClick(null, 0, 0);
	}

	/** The post's header: the list's second header, after the pull-to-refresh one. */
	static View header(ListView lv) {
		// The unwrapped adapter is used on purpose, so with these two headers the comment rows
		// start at position 2.
		return lv.getAdapter().getView(1, null, lv);
	}

	static ListView comments(SocialDetailActivity detail) {
		return ((PullToRefreshListView) detail.findViewById(R.id.plvSocialDetailComments)).getRefreshableView();
	}

	static SocialDetailActivity detail(int id) {
		return start(SocialDetailActivity.class, new Intent().putExtra("PARAM_ID", id));
	}

	@Test
	public void detailShowsThePostAndPagesItsCommentsAndMarksTheNoticeRead() throws Exception {
		loginAs("13800000001");
		for (int i = 1; i <= 12; i++) {
			// Twelve comments from user 2 are posted through the server API; the test then reads
			// informs.get(0) as the notice they raised.
			call("POST", "/comment/writing", "userId=2&writingId=1&repliedId=0&text=c" + i);
		}
		String inform = server.informs.get(0).informId;
		// Passing the notice id is what must set hasReaded to 1 once the detail opens.
		SocialDetailActivity detail = start(SocialDetailActivity.class, new Intent().putExtra("PARAM_ID", 1).putExtra("PARAM_INFORM_ID", inform));
		ListView lv = comments(detail);
		waitFor(() -> rows(lv).getCount() == 10);
		View header = header(lv);
		assertEquals("张伟", text(header, R.id.tvUserName));
		assertEquals("图书馆四楼靠窗的位置最适合复习了", text(header, R.id.tvContent));
		assertEquals("#期末复习#", text(header, R.id.tvFromTopic));
		assertEquals("1", text(header, R.id.tvLikeNum));
		assertEquals("12", text(header, R.id.tvCommentNum));
		// Comments are newest first, so c12 heads the first page of 10.
		assertEquals("c12", text(rows(lv).getView(0, null, lv), R.id.tvContent));
		assertEquals(1, (int) server.informs.get(0).hasReaded);

		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.plvSocialDetailComments);
		server.failing = true; // a pull-up that fails; the next one still brings page 2
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false);
		assertEquals(12, rows(lv).getCount());
		// After page 2, c1 is the last of the 12 rows, at index 11.
		assertEquals("c1", text(rows(lv).getView(11, null, lv), R.id.tvContent));
		pull(ptr, false); // past the end: the rows stay
		assertEquals(12, rows(lv).getCount());
	}

	@Test
	public void commentWithASmileyThenReplyToAComment() {
		loginAs("13800000001");
		SocialDetailActivity detail = detail(2);
		ListView lv = comments(detail);
		// A non-empty author name in the header means the post has loaded.
		waitFor(() -> text(header(lv), R.id.tvUserName).length() > 0);
		EditText box = (EditText) detail.findViewById(R.id.etComment);
		detail.findViewById(R.id.btnReply).performClick();
		// With an empty box, tapping send only shows a prompt.
		assertEquals("请先输入发表的内容", lastToast());

		tapFirstSmiley(detail);
		box.append("好吃");
		// The smiley is inserted as a bracketed text token, and the appended text follows it.
		assertEquals("[微笑]好吃", box.getText().toString());
		detail.findViewById(R.id.btnReply).performClick();
		// The wait also requires the single row to be a real comment, one whose isHolder() is
		// false, not just any row.
		waitFor(() -> "已发布评论".equals(lastToast()) && rows(lv).getCount() == 1 && !((CommentItem) rows(lv).getItem(0)).isHolder());
		assertEquals("[微笑]好吃", server.comments.get(0).text);
		// The comment count on the app's shared temporary social item rises too, in step with the
		// header.
		assertEquals(1, (int) AppApplication.getInstance().getTmpSocialItem().getCommentNum());
		assertEquals("1", text(header(lv), R.id.tvCommentNum));

		// tap the comment to answer it, tap again to answer the post
		View first = rows(lv).getView(0, null, lv);
		// Each tap on a comment toggles the reply target. The first tap targets the comment's
		// author, the second goes back to the post, and the third, below, targets the author again
		// before sending.
		first.performClick();
		assertEquals("回复给:张伟", box.getHint().toString());
		first.performClick();
		assertEquals("写评论…", box.getHint().toString());
		first.performClick();
		box.setText("同意");
		detail.findViewById(R.id.btnReply).performClick();
		waitFor(() -> rows(lv).getCount() == 2);
		// The server list holds the reply at index 0 and the first comment at 1, so the reply's
		// parentId must equal that comment's id.
		assertEquals(server.comments.get(1).id, server.comments.get(0).parentId);
		View reply = rows(lv).getView(0, null, lv);
		assertEquals("同意", text(reply, R.id.tvContent));
		// The reply row quotes the parent comment's text under a "reply to" line naming its
		// author.
		assertEquals("回复张伟 : \n [微笑]好吃", text(reply, R.id.tvReplyContent));
	}

	@Test
	public void likeAndUnlikeInTheDetailAndTheFeedRowFollowsOnReturn() {
		loginAs("13800000001");
		// A controller is used so the home screen can be paused and resumed around the detail, as
		// when leaving and coming back.
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		ListView hot = list(page(home.get(), 0));
		waitFor(() -> adapter(hot).getCount() == 3);
		int i = indexOf(hot, 1);
		// i + 1 skips the pull-to-refresh header in the outer adapter.
		hot.performItemClick(null, i + 1, 0);
		Intent open = nextStarted(home.get());
		home.pause();
		SocialDetailActivity detail = start(SocialDetailActivity.class, open);
		View header = header(comments(detail));
		waitFor(() -> "1".equals(text(header, R.id.tvLikeNum)));
		header.findViewById(R.id.ivLike).performClick();
		waitFor(() -> "2".equals(text(header, R.id.tvLikeNum)));
		assertTrue(server.writings.get(0).likers.contains(1));
		header.findViewById(R.id.ivLike).performClick();
		waitFor(() -> "1".equals(text(header, R.id.tvLikeNum)));
		assertFalse(server.writings.get(0).likers.contains(1));
		header.findViewById(R.id.ivLike).performClick();
		// Like, unlike, like: the post ends liked, with a count of 2.
		waitFor(() -> "2".equals(text(header, R.id.tvLikeNum)));

		detail.finish();
		home.resume();
		// On resume the feed row shows the detail's final count and liked state without a new
		// pull.
		assertEquals("2", text(row(hot, i), R.id.tvLikeNum));
		assertEquals(1, (int) adapter(hot).getItem(i).getLiked());
		// The shared temporary social item is null after the return.
		assertEquals(null, AppApplication.getInstance().getTmpSocialItem());
	}

	@Test
	public void shareHandsThePostTextLinkAndPhotoToTheChooser() {
		loginAs("13800000001");
		SocialDetailActivity detail = detail(2);
		View header = header(comments(detail));
		waitFor(() -> text(header, R.id.tvUserName).length() > 0);
		header.findViewById(R.id.ivShare).performClick();
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text carries the post text, a web link with the writing id, and the post
		// photo's URL on the stub server's port.
		assertEquals("二食堂新出的麻辣香锅真不错 http://web.campusclub.example/v1/social-detail.html?writingId=2\n"
				+ "http://127.0.0.1:" + server.getPort() + "/files/news.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void likeAndShareDoNothingAndACommentIsSentWhenThePostFailedToLoad() {
		loginAs("13800000001");
		server.failing = true;
		SocialDetailActivity detail = detail(2);
		// The post load fails, so the header never gets the post's data.
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		server.failing = false;
		View header = header(comments(detail));
		header.findViewById(R.id.ivLike).performClick();
		header.findViewById(R.id.ivShare).performClick();
		header.findViewById(R.id.tvShare).performClick();
		// None of the three controls starts an activity, and no like reaches the server.
		assertEquals(null, nextStarted(detail));
		// writings.get(1) is read as the server record for post 2.
		assertTrue(server.writings.get(1).likers.isEmpty());

		((EditText) detail.findViewById(R.id.etComment)).setText("好吃");
		// A comment is still sent with the post id from the intent, although the post itself never
		// loaded.
		detail.findViewById(R.id.btnReply).performClick();
		waitFor(() -> "已发布评论".equals(lastToast()) && !((CommentItem) rows(comments(detail)).getItem(0)).isHolder());
		assertEquals("好吃", server.comments.get(0).text);
	}

	/** Clicks the view showing this text (buttons the layout binds with onClick and no id). */
	static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// TextView matches by case-insensitive containment, so the first view in tree order whose
		// text contains the string is clicked; no match throws IndexOutOfBoundsException.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
