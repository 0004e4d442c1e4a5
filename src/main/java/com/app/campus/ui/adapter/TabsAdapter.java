/*
 * Backs a ViewPager with one fragment per tab, built from a class and its arguments when the pager
 * first asks for that position. addTab adds the spec to the TabHost with an empty content view and
 * records the class in mTabs, so each tab's index matches its page's index. onTabChanged moves the
 * pager to the current tab, onPageSelected moves the tab to the shown page, and markSelected
 * recolours the tab labels after a tab is added or changed, but only when blueBg is set.
 */
package com.app.campus.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.app.campus.R;

import java.util.ArrayList;

/**
 * Keeps a TabHost and a ViewPager in step: a tab selects its page and a swipe selects its tab.
 * The pages are the host fragment's child fragments.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Blue text marks the selected tab when set.
	 */
	private boolean blueBg = false;

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * Gives each tab a zero-size empty view, because TabHost needs content for every tab while the
	 * pager shows the real page.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsAdapter(Fragment fragment, TabHost tabHost, ViewPager pager) {
		// Uses the child fragment manager, so the pages belong to the host fragment rather than
		// the activity.
		super(fragment.getChildFragmentManager());
		mContext = fragment.getActivity();
		mTabHost = tabHost;
		mViewPager = pager;
		// The constructor registers itself on both views, so creating it is enough to link them;
		// any listeners set on them before are replaced.
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Set this before addTab: markSelected runs only when a tab is added or changed, so a later
	 * call leaves the colours as they are until the next change.
	 */
	public void setBlueBg(boolean blueBg) {
		this.blueBg = blueBg;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(clss, args));
		mTabHost.addTab(tabSpec);
		// Tells the pager about the new count; without this it keeps its old size.
		notifyDataSetChanged();
		markSelected();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Fragment.instantiate creates the class through its no-argument constructor and attaches
		// args, so each class must be a public Fragment subclass with such a constructor.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Moves the pager to the tab's index; this works because addTab adds to mTabs and to the
		// TabHost in the same order.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		markSelected();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Unlike TabHost, TabWidget takes focus when a tab is set, so keep the focus where it was.
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void markSelected() {
		if (!blueBg) {
			return;
		}
		TabWidget widget = mTabHost.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			TextView tv = (TextView) widget.getChildAt(i).findViewById(R.id.tvTabIndicator);
			// Tabs whose indicator layout lacks tvTabIndicator are skipped. With tab 1 of 3
			// current, the labels turn black, blue, black.
			if (tv != null) {
				tv.setTextColor(mContext.getResources().getColor(
						i == mTabHost.getCurrentTab() ? R.color.common_blue : R.color.common_black));
			}
		}
	}
}
