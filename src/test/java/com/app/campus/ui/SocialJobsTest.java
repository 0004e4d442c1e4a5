package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.ui.adapter.TabSocialItemAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Jobs 8, 10–14, 16: the social feed and a post's detail. */
public class SocialJobsTest extends AppTestBase {

	/** stubs/data.json plus n more posts by user 3 (school 2), older than the shipped ones. */
	static String data(int n) throws Exception {
		JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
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
		return index.getSupportFragmentManager().findFragmentByTag(index.getString(R.string.index_tab_social));
	}

	/** The page of feed sub-tab i (0 hot, 1 newest, 2 my school) on the home screen. */
	static View page(IndexActivity index, int i) {
		return social(index).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpHome + ":" + i).getView();
	}

	static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.plvSocialList)).getRefreshableView();
	}

	static TabSocialItemAdapter adapter(ListView list) {
		return (TabSocialItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for item i. */
	static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	/** What a pull-up on the list runs: the screen's own refresh listener. */
	static void pullUp(PullToRefreshListView ptr) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	@Test
	public void feedShowsBannersPagesTheThreeTabsAndRotatesHotTopics() throws Exception {
		startServer(data(12));
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		View hotPage = page(index, 0);
		ListView hot = list(hotPage);
		waitFor(() -> adapter(hot).getCount() == 10);
		View first = row(hot, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.llHeaderView).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivHeader2).getVisibility());
		assertEquals(View.GONE, row(hot, 1).findViewById(R.id.llHeaderView).getVisibility());
		assertEquals("周末去香山拍红叶，有一起的吗？", text(first, R.id.tvContent));
		assertEquals("2", text(first, R.id.tvLikeNum));

		pullUp((PullToRefreshListView) hotPage.findViewById(R.id.plvSocialList));
		waitFor(() -> adapter(hot).getCount() == 15);

		// away to the activity tab and back: the ticker still shows each hot topic in turn
		TabHost main = (TabHost) index.findViewById(R.id.tabhostMain);
		main.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getTabWidget().getChildTabViewAt(0).performClick();
		waitFor(() -> adapter(list(page(index, 0))).getCount() == 10);
		View hotTopic = page(index, 0).findViewById(R.id.hotTopic);
		assertEquals(View.VISIBLE, hotTopic.getVisibility());
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < 4; i++) {
			shown.add(text(hotTopic, R.id.tvHotTopic));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		}
		assertEquals(4, shown.size());

		TabHost tabs = (TabHost) social(index).getView().findViewById(R.id.tabhostHome);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		ListView school = list(page(index, 2));
		waitFor(() -> adapter(school).getCount() == 2);
		assertEquals("北京大学", text(row(school, 0), R.id.tvSchool));
		assertEquals("北京大学", text(row(school, 1), R.id.tvSchool));
	}
}
