/*
 * Builds a two-tab ViewPager container whose tabs both host TopicFragement: the first is given
 * C.TOPIC_CUSTOM and the second C.TOPIC_ORG as PARAM_CODE, and both receive the mode read from
 * this fragment's own PARAM_ID argument. The tab tags are the localized tab titles, and a tag
 * saved under "tab" selects the starting tab when state is restored.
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
import com.app.campus.util.C;
import com.app.campus.util.Qk;

/**
 * tab分类菜单
 * 
 */
public class TopicContainerFragement extends BaseFragement {
	/**
	 * Must equal the number of addTab calls, because the styling loop reads tab children 0 to
	 * TABS_NUM - 1.
	 */
	public static final int TABS_NUM = 2;// 页签数量
	private TabHost mTabHost;
	private int mode = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the tabs are built because mode goes into both argument bundles; it needs an
		// arguments bundle to have been set.
		initParams();
		View view = inflater.inflate(R.layout.common_fragement_container,
				container, false);

		mTabHost = (TabHost) view.findViewById(R.id.tabhostHome);
		// A TabHost obtained with findViewById must have setup called before tabs are added to it.
		mTabHost.setup();
		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.vpHome);

		// 加载标签页面
		TabsAdapter mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.setBlueBg(true);
		// 自定义话题页签
		Bundle customArgs = new Bundle();
		customArgs.putInt("PARAM_CODE", C.TOPIC_CUSTOM);
		customArgs.putInt("PARAM_ID", mode);
		View tabIndicator = inflater.inflate(R.layout.top_tabs_indicator,
				mTabHost.getTabWidget(), false);
		final TextView titleCustom = (TextView) tabIndicator
				.findViewById(R.id.tvTabIndicator);
		titleCustom.setText(Qk.getText(getActivity(),
				R.string.topic_tab_custom));
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(Qk.getText(getActivity(),
						R.string.topic_tab_custom))
						.setIndicator(tabIndicator), TopicFragement.class,
				customArgs);

		// 已有话题页签
		Bundle existArgs = new Bundle();
		existArgs.putInt("PARAM_CODE", C.TOPIC_ORG);
		existArgs.putInt("PARAM_ID", mode);
		tabIndicator = inflater.inflate(R.layout.top_tabs_indicator,
				mTabHost.getTabWidget(), false);
		final TextView titleExist = (TextView) tabIndicator
				.findViewById(R.id.tvTabIndicator);
		titleExist.setText(Qk.getText(getActivity(), R.string.topic_tab_exist));
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(
						Qk.getText(getActivity(), R.string.topic_tab_exist))
						.setIndicator(tabIndicator), TopicFragement.class,
				existArgs);

		mTabHost.getTabWidget().setStripEnabled(false);

		// The tag is matched against the localized titles used as tab tags.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		for (int i = 0; i < TABS_NUM; i++) {
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_style2);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initParams() {
		Bundle data = getArguments();
		mode = data.getInt("PARAM_ID");
	}
}
