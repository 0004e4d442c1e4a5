/*
 * Shows top-level organisations as icon tabs, one OrgListFragement page per organisation. The
 * first onCreateView inflates the layout and requests the organisation list with parentId "0". A
 * non-empty parsed array becomes orgs and feeds a new OrgAdapter. A receiver registered in
 * onCreate only sets reInit, and the next onResume requests the list again with refresh=true and
 * rebuilds the tabs even for an empty list. The inflated root view is kept and reused across view
 * recreations.
 */
package com.app.campus.ui.fragement;

import com.app.campus.util.Urls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import astuetz.PagerSlidingTabStrip;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.OrgItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabOrgContainerFragement extends BaseFragement {

	private View rootView;
	
	/**
	 * Replaced by the parsed list on each accepted response; the adapter keeps a reference to this
	 * same list.
	 */
	private List<OrgItem> orgs=new ArrayList<OrgItem>();
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private OrgAdapter adapter;

    /**
     * Set by schoolChangedRefresh. Only onResume clears it, so a view recreated while it is set
     * fetches once from onCreateView and again from onResume.
     */
    private boolean reInit=false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isAdded()){
			// Listens for the same action as the news container, so one broadcast marks both
			// containers for a refetch.
			IntentFilter pushFilter=new IntentFilter("com.app.campus.refresh.akk_tab_fragement");
			pushFilter.setPriority(100);
			getActivity().registerReceiver(schoolChangedRefresh, pushFilter);			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Re-inflates and fetches only on first creation or while a refresh is pending; otherwise
		// the kept view with its tabs is returned.
		if (rootView==null||reInit){
			rootView = inflater.inflate(R.layout.top_pager_strip_container,container, false);
			findTopOrgs(false);
		}
		// A view can have only one parent, so the kept view is detached from its previous
		// container before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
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
		// Unregistering needs only the activity: a fragment that was removed or detached is no
		// longer added when it is destroyed.
		if (schoolChangedRefresh!=null&&getActivity()!=null){
			getActivity().unregisterReceiver(schoolChangedRefresh);
		}
	}

	    /**
	     * Besides titles and pages, it supplies each tab's thumbnail and name through the tab
	     * strip's TitleIconTabProvider.
	     */
	    public class OrgAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TitleIconTabProvider {
	    	
	    	/**
	    	 * Starts as an empty list, so getCount returns 0 rather than failing before setLstOrgs
	    	 * is called.
	    	 */
	    	private List<OrgItem> lstOrgs=new ArrayList<OrgItem>();

	        public void setLstOrgs(List<OrgItem> lstOrgs) {
				this.lstOrgs = lstOrgs;
			}

			public OrgAdapter(FragmentManager fm) {
	            super(fm);
	        }
	 
	        @Override
	        public CharSequence getPageTitle(int position) {
	        	OrgItem c=lstOrgs.get(position);
	            // A null entry still gets a tab, labelled with the fixed fallback text.
	            return (c!=null)?c.getName():"组织";
	        }
	 
	        @Override
	        public Fragment getItem(int i) {
	        	OrgItem c=lstOrgs.get(i);
	        	OrgListFragement f=null;
	            if (c!=null){
	            	Bundle bundle=new Bundle();
	            	// The page receives the organisation id as a string and its name as a title; a
	            	// non-null entry must therefore have a non-null id.
	            	bundle.putString("PARAM_ID", c.getId().toString());
	            	bundle.putString("PARAM_TITLE", c.getName());
	            	f=new OrgListFragement();
					f.setArguments(bundle);
	            }
	        	return f;
	        }
	 
	        @Override
	        public int getCount() {
	        	return lstOrgs.size();
	        }	        
	        
			@Override
			public String[] getIconResUrl(int index) {
				OrgItem c=lstOrgs.get(index);
				return (c!=null)?new String[]{c.getThumb(),c.getName()}:null;
			}        
	    }

	    /**
	     * Requests page "1" with size maxPs, so only the organisations on that first page become
	     * tabs. refresh chooses between the first-load path, which needs a non-empty list, and the
	     * refresh path, which always rebuilds.
	     */
	    private void findTopOrgs(final boolean refresh){
	    	RequestParams params=new RequestParams();
			params.put("pn", "1");
			params.put("ps", maxPs);  
			params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
			params.put("parentId", "0");
			AsyncHttpUtil.get(Urls.Org.ORG_LIST, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
					super.onSuccess(statusCode, headers, res);
					LogUtil.outSuccess(Urls.Org.ORG_LIST);
					LogUtil.out("res is:"+(res==null?"null":res.toString()));
					// Only HTTP 200 with a non-null array is handled; any other status or a null
					// array leaves the current tabs as they are.
					if (isSuccess(statusCode,res)){
						String body = res.toString();
						Gson gson = new Gson();
						orgs=gson.fromJson(body,new TypeToken<List<OrgItem>>() {}.getType());
						// After a refresh broadcast, an empty reply rebuilds the pager with zero
						// tabs. On first load it leaves the pager without an adapter.
						if (refresh){
							if (orgs==null){
								orgs=new ArrayList<OrgItem>();
							}
							refreshTabs();
						}else if (orgs!=null&&orgs.size()>0){
							initTabs();
						}
					}
				}
				
				private boolean isSuccess(int statusCode,JSONArray res){
					return statusCode==HttpStatus.SC_OK&&res!=null;
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					// Every failure variant shows the same short toast and leaves existing tabs
					// untouched.
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				}
				
				@Override
				public void onFailure(int statusCode,Header[] headers, Throwable throwable,
						JSONArray errorResponse) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				}
			});	    	
	    }
	    
	    /**
	     * Same steps as initTabs; the tab strip is bound after setAdapter because it reads titles
	     * and icons from the pager's adapter.
	     */
	    private void refreshTabs(){
	        adapter = new OrgAdapter(getChildFragmentManager()); 
	        adapter.setLstOrgs(orgs);
	        pager = ((ViewPager)rootView.findViewById(R.id.viewPager));
	        pager.setAdapter(adapter);
	        
	        tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
	        tabs.setViewPager(pager);      	    	
	    }
	    
	    private void initTabs(){
	        adapter = new OrgAdapter(getChildFragmentManager()); 
	        adapter.setLstOrgs(orgs);
	        pager = ((ViewPager)rootView.findViewById(R.id.viewPager));
	        pager.setAdapter(adapter);
	        
	        tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
	        tabs.setViewPager(pager);
	    }
	    
	    private Context getThis(){
	    	return getActivity();
	    }
	    
		@Override
		public void onResume() {
			super.onResume();
			 if (reInit){
		    		reInit=false;
		    		findTopOrgs(true);
		     }		
		}
		
		/**
		 * Only marks a pending refresh; the fetch waits for the next onResume.
		 */
		private BroadcastReceiver schoolChangedRefresh = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				reInit=true;
			}
		};	    
}
