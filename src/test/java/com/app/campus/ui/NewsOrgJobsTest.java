/*
 * Tests the news tab, the organisation tab and the organisation screens against the test server.
 * It covers news lists by category with paging and the "valuable" mark, the news detail, and top
 * organisations as tabs with their sub-organisation grids. It also covers organisation detail
 * (album, members, comments, replies), the join form, an organisation's activities, and sharing.
 * Helpers find views by what they show: page walks up from shown text to its list or grid, row
 * finds the list child showing a text, and texts gathers visible text views in order. Many steps
 * idle the main looper so posted layout work has run before asserting.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.model.ActivityItem;
import com.app.campus.model.CommentItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.CampusServer;

/** Jobs of the news tab and the organisations: 34-39, 41-43. */
@Config(qualifiers = "h1400dp") // 一屏放得下详情的头部和几条评论
public class NewsOrgJobsTest extends AppTestBase {

	// ------------------------------------------------------------------ 34 news by category

	@Test
	public void newsByCategoryAndValuableFromARow() {
		loginAs("13800000001");
		// The news lists load asynchronously, so page stays null until a list shows the title.
		IndexActivity index = openTab(3);
		waitFor(() -> page(index, "新图书馆正式开放") != null && page(index, "关于期末考试安排的通知") != null);
		// Id 0 makes texts gather every visible text view under the tab strip, giving the category
		// names in order.
		assertEquals(Arrays.asList("校园要闻", "通知公告"), texts(index.findViewById(R.id.tabs), 0));
		assertEquals(Arrays.asList("我校学子获全国数学建模一等奖", "新图书馆正式开放"), texts(page(index, "新图书馆正式开放"), R.id.tvName));
		assertEquals(Arrays.asList("关于期末考试安排的通知"), texts(page(index, "关于期末考试安排的通知"), R.id.tvName));
		// Clicking the second category in the strip moves the pager to page 1.
		tabStrip(index).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) index.findViewById(R.id.viewPager)).getCurrentItem());

		ListView list = page(index, "新图书馆正式开放");
		View row = row(list, "我校学子获全国数学建模一等奖");
		row.findViewById(R.id.tvSubValueNum).performClick();
		waitFor(() -> "已点有价值成功".equals(lastToast()));
		assertEquals("有价值(1)", text(row, R.id.tvSubValueNum));
		// The server's first news item now has user 1 as its only liker.
		assertEquals(Arrays.asList(1), new ArrayList<>(server.news.get(0).likers));
		row.findViewById(R.id.tvSubValueNum).performClick(); // 只能点一次
		assertEquals("有价值(1)", text(row, R.id.tvSubValueNum));

		// Position 1 is the first news after the list header; its id arrives as the String "1".
		list.performItemClick(row, 1, 0);
		Intent detail = nextStarted(index);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("PARAM_ID"));
	}

	@Test
	public void newsListPagesAndReloads() throws Exception {
		// Ten more items in category 1 give that category twelve: a page of ten and a page of two.
		for (int i = 1; i <= 10; i++) {
			CampusServer.News x = new CampusServer.News();
			x.id = 100 + i;
			x.categoryId = "1";
			x.title = "新闻" + i;
			server.news.add(x);
		}
		loginAs("13800000001");
		IndexActivity index = openTab(3);
		waitFor(() -> page(index, "新闻1") != null);
		ListView list = page(index, "新闻1");
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		// rows counts the wrapped adapter's items, leaving out header and footer.
		assertEquals(10, rows(list));

		server.failing = true; // 上拉失败后, 再上拉仍是第 2 页
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false); // 第 2 页
		assertEquals(12, rows(list));
		// Scrolls to the end and idles so the last row is laid out, since texts only reads shown
		// views.
		list.setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新闻10", texts(list, R.id.tvName).get(texts(list, R.id.tvName).size() - 1));

		pull(ptr, false); // 没有第 3 页: 列表不变
		assertEquals(12, rows(list));

		pull(ptr, true); // 下拉: 重新从第 1 页
		assertEquals(10, rows(list));
	}

	@Test
	public void newsTabShowsItsListsAgainAfterASchoolChange() {
		loginAs("13800000001");
		IndexActivity index = openTab(3);
		waitFor(() -> page(index, "新图书馆正式开放") != null);
		// Leaves news for the organisation tab and waits until its two strip tabs exist before
		// changing the school.
		tab(index, 4);
		waitFor(() -> tabStrip(index).getChildCount() == 2);

		// The school screen is started as if from the activity tab; clicking the second school
		// changes the user's school.
		SelectSchoolActivity select = start(SelectSchoolActivity.class, new Intent().putExtra("PARAM_IS_FROM_ACT_TAB", true));
		LinearLayout schools = (LinearLayout) select.findViewById(R.id.llSchools);
		waitFor(() -> schools.getChildCount() == 3);
		schools.getChildAt(1).performClick();

		tab(index, 3);
		// Back on news, both category lists must show again after the change.
		waitFor(() -> page(index, "新图书馆正式开放") != null && page(index, "关于期末考试安排的通知") != null);
	}

	// ------------------------------------------------------------------ 35 read a news article

	@Test
	public void readNewsAndMarkItValuableOnce() {
		loginAs("13800000001");
		IndexActivity index = openTab(3);
		waitFor(() -> page(index, "新图书馆正式开放") != null);
		ListView list = page(index, "新图书馆正式开放");
		// The row showing this title sits at list position 2.
		list.performItemClick(row(list, "新图书馆正式开放"), 2, 0);
		Intent open = nextStarted(index);
		NewsDetailActivity detail = start(NewsDetailActivity.class, open);
		View root = detail.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.tvNewsTitle).length() > 0);

		assertEquals("新图书馆正式开放", text(root, R.id.tvNewsTitle));
		assertEquals("校园要闻", text(root, R.id.tvType));
		assertEquals("有价值(0)", text(root, R.id.tvValueNum));
		// The article body is loaded into the WebView from the news.html file URL.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.wvContent)).getLastLoadedUrl().endsWith("/files/news.html"));

		detail.findViewById(R.id.llValue).performClick();
		waitFor(() -> "已点有价值成功".equals(lastToast()));
		assertEquals("有价值(1)", text(root, R.id.tvValueNum));
		// The second news item on the server is the one marked.
		assertEquals(Arrays.asList(1), new ArrayList<>(server.news.get(1).likers));
		detail.findViewById(R.id.llValue).performClick();
		// A second tap is refused with a toast and the count stays at 1.
		assertEquals("你已经点过", lastToast());
		assertEquals("有价值(1)", text(root, R.id.tvValueNum));

		// opened again, the article is already marked
		NewsDetailActivity again = start(NewsDetailActivity.class, open);
		// A new detail from the same intent must show the marked state and the count 1.
		waitFor(() -> "有价值(1)".equals(text(again.getWindow().getDecorView(), R.id.tvValueNum)));
		again.findViewById(R.id.llValue).performClick();
		assertEquals("你已经点过", lastToast());
		assertEquals("有价值(1)", text(again.getWindow().getDecorView(), R.id.tvValueNum));
	}

	// ------------------------------------------------------------------ 36 organisations

	@Test
	public void topOrganisationsAsTabsWithIconsAndTheirSubOrganisations() {
		loginAs("13800000001");
		IndexActivity index = openTab(4);
		LinearLayout strip = tabStrip(index);
		// Two top organisations give two strip tabs.
		waitFor(() -> strip.getChildCount() == 2);
		assertEquals(Arrays.asList("学生会", "社团"), texts(index.findViewById(R.id.tabs), 0));
		// 两个 tab 用同一个图标地址, 都要显示出来
		waitFor(() -> ((TextView) strip.getChildAt(0)).getCompoundDrawables()[0] != null
				&& ((TextView) strip.getChildAt(1)).getCompoundDrawables()[0] != null);

		waitFor(() -> page(index, "体育部") != null && page(index, "摄影协会") != null);
		// page returns the grid of sub-organisations; its parent also holds the "enter" label, so
		// texts on the parent gives that label first and then the tiles.
		GridView grid = (GridView) page(index, "体育部");
		assertEquals(Arrays.asList("进入学生会", "文艺部", "体育部", "学术部"), texts((View) grid.getParent(), R.id.tvOrgName));
		assertEquals(Arrays.asList("进入社团", "摄影协会", "青年志愿者协会"), texts((View) page(index, "摄影协会").getParent(), R.id.tvOrgName));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent tile = nextStarted(index);
		assertEquals(OrgDetailActivity.class.getName(), tile.getComponent().getClassName());
		// A tile passes its id as an Integer, while the enter label below passes the top
		// organisation's id as the String "10".
		assertEquals(12, tile.getExtras().get("PARAM_ID"));
		((View) grid.getParent()).findViewById(R.id.tvOrgName).performClick();
		assertEquals("10", nextStarted(index).getExtras().get("PARAM_ID"));
	}

	@Test
	public void organisationTabLeftAsItsOrganisationsArriveShowsThemOnReturn() throws Exception {
		loginAs("13800000001");
		IndexActivity index = openTab(4);
		Thread.sleep(500); // 组织已经答复, 还没处理
		tab(index, 0); // 离开组织页签时处理答复
		tab(index, 4);
		waitFor(() -> page(index, "体育部") != null && page(index, "摄影协会") != null);
	}

	// ------------------------------------------------------------------ 37 view an organisation

	@Test
	public void viewAnOrganisation() {
		loginAs("13800000001");
		// A comment from user 2 is posted first so the detail has exactly one comment.
		call("POST", "/organization/comment", "userId=2&organizationId=11&repliedId=0&text=" + enc("欢迎大家"));
		OrgDetailActivity detail = openOrg(11);
		View root = detail.getWindow().getDecorView();
		// The header is the join button's parent, so its tvTitle is read there and not from
		// another view with that id.
		View header = (View) detail.findViewById(R.id.tvJoin).getParent();

		assertEquals("文艺部", text(header, R.id.tvTitle));
		assertEquals("北京大学", text(root, R.id.tvSchool));
		assertEquals("举办过的活动数量(1)", text(root, R.id.tvActTimes));
		assertEquals("负责人(李娜)", text(root, R.id.tvOrgUser));
		assertEquals("负责组织全校的文艺活动。", text(root, R.id.tvDesc));
		assertEquals("进入群聊", text(root, R.id.tvJoin));
		assertEquals("相册(1)", text(root, R.id.tvOrgThumbLabel));
		LinearLayout album = (LinearLayout) detail.findViewById(R.id.llThumb);
		assertEquals(1, album.getChildCount());
		LinearLayout members = (LinearLayout) detail.findViewById(R.id.llFollowersInner);
		assertEquals(3, members.getChildCount()); // 两个头像和人数
		// The third child is the member count, 2.
		assertEquals("2", text(members.getChildAt(2), R.id.tvNum));
		ListView list = comments(detail);
		assertEquals(Arrays.asList("欢迎大家"), texts(list, R.id.tvContent));
		assertEquals(Arrays.asList("李娜"), texts(list, R.id.tvName));

		// The album image opens BigImageActivity with its URL; the tvHtml click opens the
		// organisation's HTML page.
		album.getChildAt(0).performClick();
		Intent big = nextStarted(detail);
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertTrue(big.getStringExtra("PARAM_URL").endsWith("/files/activity.png"));
		detail.findViewById(R.id.tvHtml).performClick();
		assertTrue(nextStarted(detail).getStringExtra("PARAM_URL").endsWith("/files/org.html"));
	}

	@Test
	public void aLongAlbumScrolls() {
		// Seven more thumbs give the album eight images.
		server.organizations.stream().filter(g -> g.id == 11).findFirst().get().thumbs.addAll(Collections.nCopies(7, "/files/activity.png"));
		loginAs("13800000001");
		OrgDetailActivity detail = openOrg(11);
		LinearLayout album = (LinearLayout) detail.findViewById(R.id.llThumb);
		assertEquals(8, album.getChildCount());
		detail.findViewById(R.id.hsvThumb).scrollTo(100000, 0); // 滑到头: 最后一张在屏幕里
		int[] at = new int[2];
		album.getChildAt(7).getLocationOnScreen(at);
		// After scrolling, the last image's right edge must lie within the window width.
		assertTrue(at[0] + album.getChildAt(7).getWidth() <= detail.getWindow().getDecorView().getWidth());
	}

	@Test
	public void anOrganisationThatFailedToLoadNeitherSharesNorJoins() {
		loginAs("13800000001");
		// With every request failing the detail never loads, so share and join must start nothing,
		// neither a plain activity nor one for result.
		server.failing = true;
		OrgDetailActivity detail = start(OrgDetailActivity.class, new Intent().putExtra("PARAM_ID", 13));
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		detail.findViewById(R.id.llShare).performClick();
		detail.findViewById(R.id.tvJoin).performClick();
		assertNull(nextStarted(detail));
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 真的排版, 才有行数
	public void organisationCommentsPageAndLongDescriptionExpands() throws Exception {
		// Forty copies of the description make it longer than the five collapsed lines.
		server.organizations.stream().filter(g -> g.id == 11).findFirst().get().content = "负责组织全校的文艺活动。".repeat(40);
		loginAs("13800000001");
		// Twelve comments give a page of ten and a page of two.
		for (int i = 1; i <= 12; i++) {
			call("POST", "/organization/comment", "userId=2&organizationId=11&repliedId=0&text=c" + i);
		}
		OrgDetailActivity detail = openOrg(11);
		ListView list = comments(detail);
		assertEquals(10, rows(list));
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.plvOrgDetailComments);
		pull(ptr, false);
		assertEquals(12, rows(list));
		pull(ptr, false); // 没有更多
		assertEquals(12, rows(list));

		TextView expand = (TextView) detail.findViewById(R.id.tvExpand);
		assertEquals(View.VISIBLE, expand.getVisibility());
		// Collapsed, the description shows 5 lines; expanding sets 50 and relabels the toggle to
		// collapse.
		assertEquals(5, ((TextView) detail.findViewById(R.id.tvDesc)).getMaxLines());
		expand.performClick();
		assertEquals("收起", expand.getText().toString());
		assertEquals(50, ((TextView) detail.findViewById(R.id.tvDesc)).getMaxLines());
	}

	@Test
	public void aFailedPullUpOfCommentsLeavesItsPageForTheNext() throws Exception {
		loginAs("13800000001");
		// Twenty-five comments make pages of 10, 10 and 5, newest first.
		for (int i = 1; i <= 25; i++) {
			call("POST", "/organization/comment", "userId=2&organizationId=11&repliedId=0&text=c" + i);
		}
		OrgDetailActivity detail = openOrg(11);
		ListView list = comments(detail);
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.plvOrgDetailComments);
		server.failing = true;
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false);
		// After one failed and one good pull the list holds 20, so page 2 was loaded once; page 1
		// holds c25 to c16, which makes c15 item 10.
		assertEquals(20, rows(list));
		assertEquals("c15", ((CommentItem) adapter(list).getItem(10)).getText()); // 第 2 页, 不是第 3 页
	}

	// ------------------------------------------------------------------ 38 comment and reply

	@Test
	public void commentOnAnOrganisationAndReplyWithASmiley() {
		loginAs("13800000001");
		call("POST", "/organization/comment", "userId=2&organizationId=11&repliedId=0&text=" + enc("欢迎大家"));
		OrgDetailActivity detail = openOrg(11);
		ListView list = comments(detail);
		EditText input = (EditText) detail.findViewById(R.id.etComment);

		input.setText("我也来");
		detail.findViewById(R.id.btnReply).performClick();
		// The new comment shows above the earlier one, newest first.
		waitFor(() -> rows(list) == 2);
		assertEquals("已发布评论", lastToast());
		assertEquals("", input.getText().toString());
		assertEquals(Arrays.asList("我也来", "欢迎大家"), texts(list, R.id.tvContent));

		// server.comments keeps the newest at index 0, so index 1 is the earlier welcome comment.
		CampusServer.Comment welcome = server.comments.get(1);
		// Tapping a comment makes it the reply target, which the hint shows.
		row(list, "欢迎大家").performClick();
		assertEquals("回复给:李娜", input.getHint().toString());
		detail.findViewById(R.id.ivSmile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_face_container).getVisibility());
		// The smiley grid comes from the chat UI library; picking its first smiley puts one
		// ImageSpan in the input.
		GridView smileys = (GridView) ((ViewPager) detail.findViewById(R.id.vPager)).getChildAt(0).findViewById(com.easemob.chatuidemo.R.id.gridview);
		smileys.performItemClick(smileys.getChildAt(0), 0, 0);
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		detail.findViewById(R.id.btnReply).performClick();
		waitFor(() -> rows(list) == 3);

		CampusServer.Comment reply = server.comments.get(0);
		assertEquals(welcome.id, reply.parentId);
		// The smiley is sent as its text code, and the panel closes after sending.
		assertEquals("[微笑]", reply.text);
		assertEquals(View.GONE, detail.findViewById(R.id.ll_face_container).getVisibility());
		View shown = row(list, "[微笑]");
		// The reply row quotes the replied comment's author and text, and its content turns the
		// code back into an image span.
		assertEquals("回复李娜 : \n 欢迎大家", text(shown, R.id.tvReplyContent));
		assertEquals(1, ((Spanned) ((TextView) shown.findViewById(R.id.tvContent)).getText()).getSpans(0, 4, ImageSpan.class).length);
	}

	@Test
	public void commentRefusesEmptyTextAndASecondTapCancelsTheReply() {
		loginAs("13800000001");
		call("POST", "/organization/comment", "userId=2&organizationId=11&repliedId=0&text=" + enc("欢迎大家"));
		OrgDetailActivity detail = openOrg(11);
		ListView list = comments(detail);
		EditText input = (EditText) detail.findViewById(R.id.etComment);

		input.setText("  ");
		detail.findViewById(R.id.btnReply).performClick();
		assertEquals("请先输入发表的内容", lastToast());
		// A single server comment shows the blank text was not sent.
		assertEquals(1, server.comments.size());

		row(list, "欢迎大家").performClick();
		// A second tap on the same comment cancels the reply, so the hint resets and the next
		// comment has no parent.
		row(list, "欢迎大家").performClick();
		assertEquals("写评论…", input.getHint().toString());
		input.setText("大家好");
		detail.findViewById(R.id.btnReply).performClick();
		waitFor(() -> server.comments.size() == 2);
		assertNull(server.comments.get(0).parentId);
	}

	// ------------------------------------------------------------------ 39 apply to join

	@Test
	public void applyToJoinAnOrganisation() {
		loginAs("13800000001");
		// An earlier activity join stores the user's form answers; the organisation form fills in
		// all of them except the remark.
		call("POST", "/join/activity", "userId=1&activityId=1&major=" + enc("计算机") + "&usingMobile=13800000001&trueName="
				+ enc("张伟") + "&studentNo=1501&instructorName=" + enc("王老师") + "&remark=" + enc("上次的备注"));
		OrgDetailActivity detail = openOrg(13);
		TextView join = (TextView) detail.findViewById(R.id.tvJoin);
		assertEquals("加入组织", join.getText().toString());
		join.performClick();
		ShadowActivity.IntentForResult form = shadowOf(detail).getNextStartedActivityForResult();
		// The join form is started for result with request code 101.
		assertEquals(101, form.requestCode);

		JoinOrgActivity apply = openJoinForm(form.intent);
		View root = apply.getWindow().getDecorView();
		assertEquals("计算机", text(root, R.id.etMajor));
		assertEquals("13800000001", text(root, R.id.etPhoneNo));
		assertEquals("张伟", text(root, R.id.etRealname));
		assertEquals("1501", text(root, R.id.etSchoolNo));
		assertEquals("王老师", text(root, R.id.etTeacherName));
		assertEquals("", text(root, R.id.etRemark));

		LinearLayout roles = (LinearLayout) apply.findViewById(R.id.llRoles);
		roles.getChildAt(1).performClick();
		apply.findViewById(R.id.tvOperate).performClick();
		waitFor(apply::isFinishing);
		assertEquals("申请成功，等待审核", lastToast());
		CampusServer.Member m = server.organizations.stream().filter(g -> g.id == 13).findFirst().get().members.get(0);
		assertEquals(Integer.valueOf(1), m.userId);
		assertEquals(Integer.valueOf(2), m.roleId); // 干事
		// The application is stored as unapproved, with joined 0.
		assertEquals(0, m.joined);

		// Passing the form's result back sets the button to pending; a pending tap starts nothing,
		// and a fresh detail shows pending from the server.
		shadowOf(detail).receiveResult(form.intent, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		assertEquals("审核中", join.getText().toString());
		join.performClick(); // 审核中: 什么也不打开
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		assertEquals("审核中", text(openOrg(13).getWindow().getDecorView(), R.id.tvJoin));
	}

	@Test
	public void joinFormChecksEachRequiredFieldAndShowsARefusal() {
		loginAs("13800000001");
		call("POST", "/join/activity", "userId=1&activityId=1&major=m&usingMobile=1&trueName=n&studentNo=s&instructorName=t");
		JoinOrgActivity apply = openJoinForm(new Intent().putExtra("PARAM_ID", 13));
		View root = apply.getWindow().getDecorView();
		int[] fields = { R.id.etMajor, R.id.etTeacherName, R.id.etSchoolNo, R.id.etRealname, R.id.etPhoneNo };
		String[] refusals = { "请填写专业", "请填写辅导员/班主任姓名", "请填写学号", "请填写真实姓名", "请填写手机号" };
		// Each required field is set to a single space, which counts as empty.
		for (int field : fields) {
			((EditText) root.findViewById(field)).setText(" ");
		}

		// The role is checked before any field.
		apply.findViewById(R.id.tvOperate).performClick();
		assertEquals("请选择角色", lastToast());
		((LinearLayout) apply.findViewById(R.id.llRoles)).getChildAt(0).performClick();
		// Each pass is refused on the next field in order and then fills it, so the loop proves
		// the order of the checks.
		for (int i = 0; i < fields.length; i++) {
			apply.findViewById(R.id.tvOperate).performClick();
			assertEquals(refusals[i], lastToast());
			((EditText) root.findViewById(fields[i])).setText("x" + i);
		}
		assertTrue(server.organizations.stream().filter(g -> g.id == 13).findFirst().get().members.isEmpty());

		call("POST", "/join/organization", "userId=1&organizationId=13&roleId=1"); // 已经在别处申请过
		apply.findViewById(R.id.tvOperate).performClick(); // 备注可以不填
		// The server refuses the repeat application; the form shows the failure toast and stays
		// open.
		waitFor(() -> "调用申请加入接口失败".equals(lastToast()));
		assertFalse(apply.isFinishing());
	}

	// ------------------------------------------------------------------ 41 activities, 42 members, 43 share

	@Test
	public void anOrganisationsActivities() {
		loginAs("13800000001");
		OrgDetailActivity detail = openOrg(11);
		detail.findViewById(R.id.ivActivitiesOfOrg).performClick();
		ActivitiesOfOrgActivity acts = start(ActivitiesOfOrgActivity.class, nextStarted(detail));
		ListView list = ((PullToRefreshListView) acts.findViewById(R.id.plvCommon)).getRefreshableView();
		// Idles after the row appears so the screen's title has been set.
		waitFor(() -> rows(list) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文艺部", text(acts.getWindow().getDecorView(), R.id.tvTitle));
		View row = row(list, "校园十佳歌手大赛");
		list.performItemClick(row, 1, 0);
		Intent next = nextStarted(acts);
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		// The only activity opens its detail with id 2.
		assertEquals(2, next.getExtras().get("PARAM_ID"));
	}

	@Test
	public void aFailedPullUpOfAnOrganisationsActivitiesLeavesItsPageForTheNext() throws Exception {
		JsonObject data = shippedData(); // 文艺部再多 24 个活动, 共 25 个
		JsonArray all = data.getAsJsonArray("activities");
		for (int i = 1; i <= 24; i++) {
			// Each copy of the activity at index 1 gets a new id and title.
			JsonObject a = all.get(1).getAsJsonObject().deepCopy();
			a.addProperty("id", 100 + i);
			a.addProperty("title", "活动" + i);
			all.add(a);
		}
		startServer(data.toString());
		loginAs("13800000001");
		ActivitiesOfOrgActivity acts = start(ActivitiesOfOrgActivity.class, new Intent().putExtra("PARAM_ID", 11).putExtra("PARAM_TITLE", "文艺部"));
		PullToRefreshListView ptr = (PullToRefreshListView) acts.findViewById(R.id.plvCommon);
		waitFor(() -> rows(ptr.getRefreshableView()) == 10);
		server.failing = true;
		pull(ptr, false);
		server.failing = false;
		pull(ptr, false);
		assertEquals(20, rows(ptr.getRefreshableView()));
		// Ten of 25 first; after one failed and one good pull, 20, and item 10 is 活动10, the first
		// of page 2 rather than page 3.
		assertEquals("活动10", ((ActivityItem) adapter(ptr.getRefreshableView()).getItem(10)).getTitle());
	}

	@Test
	public void anOrganisationsMembers() {
		loginAs("13800000001");
		OrgDetailActivity detail = openOrg(11);
		detail.findViewById(R.id.llFollowersInner).performClick();
		UserListActivity users = start(UserListActivity.class, nextStarted(detail));
		ListView list = ((PullToRefreshListView) users.findViewById(R.id.plvCommon)).getRefreshableView();
		waitFor(() -> rows(list) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("组织成员", text(users.getWindow().getDecorView(), R.id.tvTitle));
		// Members are listed in the server's order.
		assertEquals(Arrays.asList("李娜", "张伟"), texts(list, R.id.tvUserName));
		list.performItemClick(row(list, "李娜"), 1, 0);
		Intent next = nextStarted(users);
		assertEquals(SomeUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("PARAM_ID", 0));
	}

	@Test
	public void shareAnOrganisation() {
		loginAs("13800000001");
		OrgDetailActivity detail = openOrg(11);
		detail.findViewById(R.id.llShare).performClick();
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text is the organisation name, its web page
		// link, a line break, and the image URL at the end.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("文艺部 http://web.campus.example/v1/organ-detail.html?organizationId=11\n"));
		assertTrue(text, text.endsWith("/files/org.png"));
	}

	// ------------------------------------------------------------------ helpers

	private static IndexActivity openTab(int i) {
		IndexActivity index = start(IndexActivity.class, null);
		tab(index, i);
		return index;
	}

	private static void tab(IndexActivity index, int i) {
		((FragmentTabHost) index.findViewById(R.id.tabhostMain)).getTabWidget().getChildTabViewAt(i).performClick();
		// Idles so the clicked tab's fragment is created.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LinearLayout tabStrip(Activity activity) {
		// The tab strip's first child holds the category or organisation tab views.
		return (LinearLayout) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
	}

	/** The list (news) or grid (organisations) of the pager page that shows this text. */
	private static <T extends View> T page(Activity activity, String shown) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		// For each pager child, it walks up from the view showing the text to the nearest ListView
		// or GridView below the pager; null until the text shows, so callers can wait on it.
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			View found = find(pager.getChildAt(i), shown);
			for (View v = found; v != null && v != pager; v = (View) v.getParent()) {
				if (v instanceof ListView || v instanceof GridView) {
					@SuppressWarnings("unchecked") T list = (T) v;
					return list;
				}
			}
		}
		return null;
	}

	/** The organisation's detail, as a tile opens it, once its header and first comments are shown. */
	private static OrgDetailActivity openOrg(int id) {
		OrgDetailActivity detail = start(OrgDetailActivity.class, new Intent().putExtra("PARAM_ID", id));
		ListView list = comments(detail);
		// If the server has comments on this organisation, the wait also needs the first comment
		// item to be a real item rather than a holder.
		boolean commented = server.comments.stream().anyMatch(c -> c.targetType == 3 && c.targetId == id);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tvOrgUser).length() > 0
				&& (!commented || !((CommentItem) adapter(list).getItem(0)).isHolder()));
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	private static JoinOrgActivity openJoinForm(Intent intent) {
		JoinOrgActivity apply = start(JoinOrgActivity.class, intent);
		// Two role tiles and a filled major show the form and its saved answers have loaded.
		waitFor(() -> ((LinearLayout) apply.findViewById(R.id.llRoles)).getChildCount() == 2
				&& text(apply.getWindow().getDecorView(), R.id.etMajor).length() > 0);
		return apply;
	}

	private static ListView comments(OrgDetailActivity detail) {
		return ((PullToRefreshListView) detail.findViewById(R.id.plvOrgDetailComments)).getRefreshableView();
	}

	private static android.widget.ListAdapter adapter(ListView list) {
		// The list wraps its adapter for header and footer; unwrapping gives the items alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Rows of the list, without its headers and footers. */
	private static int rows(ListView list) {
		return adapter(list).getCount();
	}

	/** The row of the list showing this text, laid out. */
	private static View row(ListView list, String shown) {
		// Idles first so rows are laid out, then throws if no child shows the text.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), shown) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + shown);
	}


	/** Texts of the views with this id (0: any text view) under root, in order. */
	private static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		// isShown leaves out hidden views, and the recursion keeps depth-first order.
		if (root instanceof TextView && (id == 0 || root.getId() == id) && root.isShown()) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	private static String enc(String s) {
		// URL-encodes Chinese text for the form bodies posted with call.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
