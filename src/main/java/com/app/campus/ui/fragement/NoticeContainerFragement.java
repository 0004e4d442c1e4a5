/*
 * Builds a two-tab screen whose tab headers and ViewPager are kept in step by TabsAdapter. Each
 * tab gets its own inflated indicator view carrying its label. The strip and the per-tab
 * backgrounds are restyled only after both tabs exist.
 */
package com.app.campus.ui.fragement;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.ui.adapter.TabsAdapter;

/**
 * Holds the two notice tabs: my notices (MsgNoticeFragement) and system notices (SysNoticeFragement).
 */
public class NoticeContainerFragement extends BaseFragement {
	/**
	 * Must equal the number of addTab calls, since the loop below indexes tab widgets 0 to
	 * TABS_NUM - 1.
	 */
	public static final int TABS_NUM = 2;
	private TabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_fragement_container, container, false);
		View tmp;
		mTabHost = (TabHost) view.findViewById(R.id.tabhostHome);
		// A TabHost found by id has to be set up before any tab is added.
		mTabHost.setup();

		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.vpHome);
		TabsAdapter mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.setBlueBg(true);

		tmp = inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(), false);
		((TextView) tmp.findViewById(R.id.tvTabIndicator)).setText("消息");
		mTabsAdapter.addTab(mTabHost.newTabSpec("消息").setIndicator(tmp), MsgNoticeFragement.class, null);

		tmp = inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(), false);
		((TextView) tmp.findViewById(R.id.tvTabIndicator)).setText("系统通知");
		mTabsAdapter.addTab(mTabHost.newTabSpec("系统通知").setIndicator(tmp), SysNoticeFragement.class, null);

		// This runs after the tabs are added, because their indicator views only exist as children
		// from then on.
		mTabHost.getTabWidget().setStripEnabled(false);
		for (int i = 0; i < TABS_NUM; i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_style2);
		}
		return view;
	}
}
