package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.model.SocialItem;

import org.junit.Test;

public class IndexActivityTest extends AppTestBase {

	@Test
	public void homeOpensWithFiveTabsAndTheFeedShowsThePosts() {
		loginAs("13800000001");
		IndexActivity activity = start(IndexActivity.class, null);
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(R.id.tabhostMain);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		assertEquals("资讯", ((TextView) tabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tvTabMainIndicator)).getText().toString());

		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.plvSocialList)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		SocialItem first = (SocialItem) list.getAdapter().getItem(1);
		assertTrue(first.getText().length() > 0);
	}
}
