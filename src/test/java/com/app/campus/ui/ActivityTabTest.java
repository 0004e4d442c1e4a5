/*
 * Drives the home screen's activity tab under Robolectric, using the fixture served by the local
 * test server: paging the list with finger drags, opening a banner's web page, filtering and
 * sorting through the filter screen, switching school, and browsing the calendar. Each test first
 * calls openActivityTab. It logs in, builds IndexActivity into the shared home controller and
 * waits for the first page; filter, dragToPull and titles then act on that controller and its
 * list. Robolectric only records the intents a click starts, so each launched screen is taken with
 * nextStarted and started by hand. Results from the filter screen are passed back with
 * receiveResult.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.model.ActivityItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The activity tab of the home screen: list, banner, filter, school and calendar. */
public class ActivityTabTest extends AppTestBase {
	/**
	 * Set by openActivityTab and read by filter and the tests, so it must not be used before
	 * openActivityTab has run.
	 */
	private ActivityController<IndexActivity> home;

	/**
	 * Grows the logged-in school to 12 activities so the list needs two pages of 10. It then
	 * checks the order, one row's fields, that paging still works after a failed load, that
	 * pulling down goes back to one page, and that a row click opens the detail screen.
	 */
	@Test
	public void browseActivitiesPageByPageAndOpenOne() throws Exception {
		// 北京大学再多 9 个活动, 共 12 个, 每页 10 个
		JsonObject data = shippedData();
		JsonArray acts = data.getAsJsonArray("activities");
		// Nine copies of the first activity with ids 101 to 109 and titles 读书会1 to 读书会9. Removing
		// actors leaves the copies with no joiners, so the 2-joiner contest stays on top.
		for (int i = 1; i <= 9; i++) {
			JsonObject a = acts.get(0).getAsJsonObject().deepCopy();
			a.addProperty("id", 100 + i);
			a.addProperty("title", "读书会" + i);
			a.remove("actors");
			acts.add(a);
		}
		startServer(data.toString());
		PullToRefreshListView ptr = openActivityTab();
		ListView list = ptr.getRefreshableView();
		// Only the first page of 10 arrives, although 12 exist.
		assertEquals(10, titles(list).size());
		// 按参加人数排: 十佳歌手 2 人最多
		assertEquals("校园十佳歌手大赛", titles(list).get(0));
		View row = list.getChildAt(1);
		assertEquals("校园十佳歌手大赛", text(row, R.id.tvTitle));
		assertEquals("进行中", text(row, R.id.tvStatus));
		assertEquals("比赛", text(row, R.id.tvType));
		assertEquals("已加入 2", text(row, R.id.tvJoinNum));

		server.failing = true; // 上拉失败后, 再上拉仍是第 2 页
		dragToPull(ptr, true);
		// Waiting for the refresh to end ensures the failed request has finished before the server
		// is switched back.
		waitFor(() -> !ptr.isRefreshing());
		server.failing = false;
		dragToPull(ptr, true);
		waitFor(() -> titles(list).size() == 12);
		// Pulling down at the top reloads from the first page, which drops the list back to 10
		// titles.
		dragToPull(ptr, false);
		waitFor(() -> titles(list).size() == 10);

		// Position 1 holds the item with id 2, as the detail intent's PARAM_ID shows.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = nextStarted(home.get());
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getExtras().get("PARAM_ID"));
	}

	/**
	 * The banner sits in the list's second child and opens the web screen, which loads the
	 * activity page from the test server under a fixed title.
	 */
	@Test
	public void aBannerOpensItsPage() {
		ListView list = openActivityTab().getRefreshableView();
		View banner = list.getChildAt(1).findViewById(R.id.ivHeader1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Intent page = nextStarted(home.get());
		assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
		CommonWebViewActivity web = start(CommonWebViewActivity.class, page);
		assertEquals("图文内容", text(web.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("http://127.0.0.1:" + server.getPort() + "/files/activity.html",
				shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
	}

	/**
	 * The default order is by joiners; choosing the start-time sort reorders the list, and
	 * category and status ticks then narrow it.
	 */
	@Test
	public void filterAndSortChangeTheList() {
		ListView list = openActivityTab().getRefreshableView();
		assertEquals(List.of("校园十佳歌手大赛", "人工智能前沿讲座", "春季环湖跑"), titles(list));

		// The label is found in the order-type group; a null status ticks nothing, because
		// label.equals(null) is false.
		filter("活动开始时间", null);
		waitFor(() -> titles(list).equals(List.of("人工智能前沿讲座", "校园十佳歌手大赛", "春季环湖跑")));
		filter("比赛", "进行中");
		waitFor(() -> titles(list).equals(List.of("校园十佳歌手大赛")));
		// Ticking 全部 widens the category again, so only the ended status narrows the list.
		filter("全部", "已结束");
		waitFor(() -> titles(list).equals(List.of("春季环湖跑")));
	}

	/**
	 * Narrows the list, then picks another school through the header title and checks that the
	 * list shows that school's activities with the filters reset.
	 */
	@Test
	public void switchingTheSchoolShowsThatSchoolsActivities() {
		ListView list = openActivityTab().getRefreshableView();
		filter(null, "已结束");
		waitFor(() -> titles(list).equals(List.of("春季环湖跑")));

		home.get().findViewById(R.id.tvIndexHeaderTitle).performClick();
		Intent pick = nextStarted(home.get());
		assertEquals(SelectSchoolActivity.class.getName(), pick.getComponent().getClassName());
		// Home is paused while the picker is in front, so resume runs as it would on returning.
		home.pause();
		SelectSchoolActivity select = start(SelectSchoolActivity.class, pick);
		LinearLayout schools = (LinearLayout) select.findViewById(R.id.llSchools);
		// The picker fills its school list after loading, so three entries must appear before a
		// click.
		waitFor(() -> schools.getChildCount() == 3);
		// Child 1 is the second school; picking it must finish the picker.
		schools.getChildAt(1).performClick();
		assertTrue(select.isFinishing());
		home.resume();

		// 换学校后筛选条件全部复位
		waitFor(() -> titles(list).equals(List.of("社区敬老志愿服务", "摄影作品展")));
		assertEquals("清华大学", text(home.get().getWindow().getDecorView(), R.id.tvIndexHeaderTitle));
	}

	/**
	 * Moves another school's activity to today, so a count of 1 on today's cell shows that the
	 * calendar counts only the user's school.
	 */
	@Test
	public void calendarMarksDaysWithTheirCountsAndADayOpensItsList() {
		JsonObject data = shippedData(); // another school's activity today too
		data.getAsJsonArray("activities").get(5).getAsJsonObject().addProperty("startTime", "+0 09:00");
		data.getAsJsonArray("activities").get(5).getAsJsonObject().addProperty("endTime", "+0 17:00");
		startServer(data.toString());
		openActivityTab();
		home.get().findViewById(R.id.rlSearchByDate).performClick();
		Intent open = nextStarted(home.get());
		Robolectric.buildActivity(SearchSettingDateActivity.class, open).create().destroy(); // 日历数据回来前就关了
		// A fresh screen from the same intent is the one that is checked.
		SearchSettingDateActivity calendar = start(SearchSettingDateActivity.class, open);
		// Two-digit day of month, which matches a cell label before its count, e.g. "07(1)".
		String today = new SimpleDateFormat("dd").format(new Date());
		List<CalendarCellView> cells = new ArrayList<>();
		// Cells are cleared and collected again on each poll, so the check sees the current view
		// tree.
		waitFor(() -> {
			cells.clear();
			collect(calendar.findViewById(R.id.calendar_view), cells);
			return cells.stream().anyMatch(c -> c.isToday() && c.isCurrentMonth() && c.getText().toString().equals(today + "(1)"));
		});
		CalendarCellView todayCell = cells.stream().filter(c -> c.isToday() && c.isCurrentMonth()).findFirst().get();
		// A selectable current-month cell in today's week row (same grandparent) with no "(n)"
		// count, that is, a day with no activities.
		CalendarCellView free = cells.stream().filter(c -> c.isCurrentMonth() && c.isSelectable()
				&& c.getParent().getParent() == todayCell.getParent().getParent() && !c.getText().toString().contains("(")).findFirst().get();
		free.performClick();
		// A day with no activities shows a toast instead of opening a list.
		assertEquals("当天没有活动", lastToast());
		todayCell.performClick();

		Intent day = nextStarted(calendar);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), day.getStringExtra("PARAM_TITLE"));
		ActListByDateActivity byDate = start(ActListByDateActivity.class, day);
		ListView list = ((PullToRefreshListView) byDate.findViewById(R.id.plvCommon)).getRefreshableView();
		// Only the logged-in school's activity is listed for today.
		waitFor(() -> titles(list).equals(List.of("校园十佳歌手大赛")));
	}

	/** Logs 张伟 (北京大学) in, opens home and its activity tab, and waits for the first page. */
	private PullToRefreshListView openActivityTab() {
		loginAs("13800000001");
		// setup() runs create, start and resume. The controller is kept in home so later helpers
		// reach the same screen.
		home = Robolectric.buildActivity(IndexActivity.class).setup();
		((android.support.v4.app.FragmentTabHost) home.get().findViewById(R.id.tabhostMain)).getTabWidget().getChildTabViewAt(1).performClick();
		// Idling the main looper lets the tab switch and the fragment's views be created before
		// the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView ptr = (PullToRefreshListView) home.get().findViewById(R.id.plvActivityList);
		waitFor(() -> titles(ptr.getRefreshableView()).size() > 0);
		return ptr;
	}

	/** Opens the filter screen from the tab, ticks the given labels, confirms and hands the result back. */
	private void filter(String category, String status) {
		home.get().findViewById(R.id.rlSearchSetting).performClick();
		// Started for a result, so the request intent can be handed back with receiveResult.
		ShadowActivity.IntentForResult forResult = shadowOf(home.get()).getNextStartedActivityForResult();
		SearchSettingActivity setting = start(SearchSettingActivity.class, forResult.intent);
		LinearLayout types = (LinearLayout) setting.findViewById(R.id.llType);
		// Only the type group is waited on, until all five options have loaded.
		waitFor(() -> types.getChildCount() == 5);
		// Clicks every option in the three groups whose label equals either argument.
		for (int id : new int[] {R.id.llType, R.id.llOrderType, R.id.llStatus}) {
			ViewGroup group = (ViewGroup) setting.findViewById(id);
			for (int i = 0; i < group.getChildCount(); i++) {
				String label = text(group.getChildAt(i), R.id.tvLabel);
				if (label.equals(category) || label.equals(status)) {
					group.getChildAt(i).performClick();
				}
			}
		}
		setting.findViewById(R.id.tvOperate).performClick();
		assertTrue(setting.isFinishing());
		// Robolectric does not deliver results by itself, so the filter screen's result code and
		// data are passed to home's onActivityResult.
		shadowOf(home.get()).receiveResult(forResult.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
	}

	/**
	 * Returns the titles of ActivityItem entries only, skipping items of other types. Returns an
	 * empty list while no adapter is set, so waits can poll it before loading.
	 */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ActivityItem) {
				titles.add(((ActivityItem) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return titles;
	}

	/**
	 * Depth-first walk that adds every CalendarCellView in child order and does not look inside
	 * the cells.
	 */
	private static void collect(View v, List<CalendarCellView> cells) {
		if (v instanceof CalendarCellView) {
			cells.add((CalendarCellView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cells);
			}
		}
	}

	/** Drags the list with a finger: up at its end loads the next page, down at its top reloads. */
	static void dragToPull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		// The second-to-last position brings the list's end into view for an up-pull; position 0
		// is used for a down-pull.
		list.setSelection(up ? list.getCount() - 2 : 0);
		// Lets the selection be laid out before any touch arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float dir = up ? -1 : 1;
		drag(ptr, dir * 300); // 先滑到头
		// A second drag with growing offsets goes past the edge far enough to start loading.
		drag(ptr, dir * 20, dir * 40, dir * 400);
	}

	/**
	 * One gesture from the view's centre. Moves are offsets from the start point, not deltas, and
	 * are spaced 20 ms apart. For example, moves (20, 40, 400) send MOVE events at t+20, t+40 and
	 * t+60 and UP at t+80, at the last offset.
	 */
	private static void drag(View v, float... moves) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < moves.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 20, MotionEvent.ACTION_MOVE, x, y + moves[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * moves.length + 20, MotionEvent.ACTION_UP, x, y + moves[moves.length - 1], 0));
		// Lets the list handle the release and start its refresh before the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
