/*
 * Builds a two-tab pager over MyInterestSocialFragement pages, which differ only by PARAM_ID: "1"
 * for the tab labelled 评论 and "2" for the tab labelled 点赞. Each label is also used as its tab tag.
 * TabHost.setup() runs before the first addTab, as TabHost requires, and TabsAdapter is given both
 * the TabHost and the ViewPager.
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

public class UserFavFragementContainer extends BaseFragement{
	public static final int TABS_NUM = 2;
	private TabHost mTabHost;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_fragement_container, container, false);
		View tmp;
		mTabHost = (TabHost) view.findViewById(R.id.tabhostHome);
		mTabHost.setup();
		
		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.vpHome);
		TabsAdapter mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.setBlueBg(true);
		Bundle bundle=null;
		
		bundle = new Bundle();
        bundle.putString("PARAM_ID", "1");
        tmp= inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(),false);
    	((TextView)tmp.findViewById(R.id.tvTabIndicator)).setText("评论");
        mTabsAdapter.addTab(mTabHost.newTabSpec("评论").setIndicator(tmp),MyInterestSocialFragement.class, bundle);
      
        bundle = new Bundle();
        bundle.putString("PARAM_ID", "2");
        tmp= inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(),false);
    	((TextView)tmp.findViewById(R.id.tvTabIndicator)).setText("点赞");
        mTabsAdapter.addTab(mTabHost.newTabSpec("点赞").setIndicator(tmp),MyInterestSocialFragement.class, bundle);

		
		// With the strip under the tabs turned off, only the selector drawable set below marks the
		// chosen tab.
		mTabHost.getTabWidget().setStripEnabled(false);
		// The loop restyles tab children 0 and 1 only, so TABS_NUM has to track the addTab calls;
		// a larger value would reach a null child.
		for (int i = 0; i < TABS_NUM; i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_style2);
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
