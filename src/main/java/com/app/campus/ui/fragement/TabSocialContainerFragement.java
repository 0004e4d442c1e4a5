/*
 * Hosts three fixed tabs, each a TabSocialListFragement told which list to show by PARAM_ID "1",
 * "2" or "3". TabsAdapter ties the TabHost and the ViewPager together. switchTabReceiver listens
 * for a switch broadcast and turns its PARAM_ID n into tab index n-1. It then selects that tab and
 * sends a refresh broadcast carrying the same id. The receiver is registered on the first view
 * creation and unregistered in onDestroy.
 */
package com.app.campus.ui.fragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.ui.adapter.TabsAdapter;
import com.app.campus.util.Qk;

public class TabSocialContainerFragement extends BaseFragement {
	
	/**
	 * Must equal the number of addTab calls below, because both the background loop and the
	 * receiver's range check rely on it.
	 */
	public static final int TABS_NUM=3;
	
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private boolean isBrRegistered=false;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.top_tabs_container,container, false);
		
        mTabHost = (TabHost)rootView.findViewById(R.id.tabhostHome);
        mTabHost.setup();

        final ViewPager mViewPager = (ViewPager)rootView.findViewById(R.id.vpHome);
        
        // Keeps one page on each side alive; from the middle tab all three pages stay created.
        mViewPager.setOffscreenPageLimit(1);
        
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        Bundle hotArgs=new Bundle();
        // Ids run "1" to "3" in tab order, which the receiver relies on when it maps id n to index
        // n-1.
        hotArgs.putString("PARAM_ID", "1");
            
        
        View tab = inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(), false);
        TextView title = (TextView)tab.findViewById(R.id.tvTabIndicator);
        title.setText(Qk.getText(getActivity(), R.string.tab_social_hot));
        
        // The tab's tag is the same localized text as its label, so a tag restored from saved
        // state must match that text to select a tab.
        mTabsAdapter.addTab(mTabHost.newTabSpec(Qk.getText(getActivity(), R.string.tab_social_hot)).setIndicator(tab),
        		TabSocialListFragement.class, hotArgs);
            
        Bundle newestArgs=new Bundle();
        newestArgs.putString("PARAM_ID", "2");
        tab = inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(), false);
        title = (TextView)tab.findViewById(R.id.tvTabIndicator);
        title.setText(Qk.getText(getActivity(), R.string.tab_social_newest));
        
        mTabsAdapter.addTab(mTabHost.newTabSpec(Qk.getText(getActivity(), R.string.tab_social_newest)).setIndicator(tab),
        		TabSocialListFragement.class, newestArgs);
        
        Bundle schoolArgs=new Bundle();
        schoolArgs.putString("PARAM_ID", "3");
        tab = inflater.inflate(R.layout.top_tabs_indicator, mTabHost.getTabWidget(), false);
        title = (TextView)tab.findViewById(R.id.tvTabIndicator);
        title.setText(Qk.getText(getActivity(), R.string.tab_social_school));
        
        mTabsAdapter.addTab(mTabHost.newTabSpec(Qk.getText(getActivity(), R.string.tab_social_school)).setIndicator(tab),
        		TabSocialListFragement.class, schoolArgs);                  
        
        mTabHost.getTabWidget().setStripEnabled(false);
        
        // Restores the previously selected tab from the "tab" entry, if any.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
        // Runs after all three tabs are added, because getChildAt returns the indicator views only
        // once they exist.
        for(int iLoop=0;iLoop<TABS_NUM;iLoop++){
        	mTabHost.getTabWidget().getChildAt(iLoop).setBackgroundResource(R.drawable.selector_tab_style1);
        }
        
    	// Registered on the first view creation only, as it is unregistered only in onDestroy, so
    	// the receiver lifetime follows the fragment, not the view.
    	if (isAdded()&&!isBrRegistered){
			isBrRegistered=true;
			IntentFilter pushFilter=new IntentFilter("com.app.campus.switch.social_fragement");
			pushFilter.setPriority(100);
			getActivity().registerReceiver(switchTabReceiver, pushFilter);			
		}                   
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (switchTabReceiver!=null&&getActivity()!=null){
			getActivity().unregisterReceiver(switchTabReceiver);
		}
	}

	private BroadcastReceiver switchTabReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String switchTabId=intent.getStringExtra("PARAM_ID");
			// Switches to the tab for the received PARAM_ID; for example "2" parses to 2 and gives
			// index 1, the newest tab. A non-numeric id, or one outside 1 to TABS_NUM such as "0"
			// or "4", is ignored.
			Log.d("log", "onReceive,do switch to:"+intent.getStringExtra("PARAM_ID"));
			int tabIndex;
			try {
				tabIndex=Integer.parseInt(switchTabId)-1;
			} catch (NumberFormatException e) {
				return;
			}
			if (tabIndex<0||tabIndex>=TABS_NUM){
				return;
			}
			// Uses the TabHost from the most recent onCreateView.
			mTabHost.setCurrentTab(tabIndex);
			// Sent after the switch, so listeners of the refresh action get the same id that
			// selected the tab.
			Intent updateTab=new Intent();
			updateTab.setAction("com.app.campus.refresh.social_fragement");
	    	updateTab.putExtra("PARAM_ID", switchTabId);
			getActivity().sendBroadcast(updateTab);
		}
	};		
	
}
