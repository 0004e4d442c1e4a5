/*
 * Shows news categories as swipeable tabs, one NewsListFragement page per category. The first
 * onCreateView inflates the layout and requests the category list, and a non-empty JSON array is
 * parsed into categorys and handed to a new NewsAdapter. A receiver registered in onCreate only
 * sets reInit. The next onCreateView or onResume, whichever runs first, clears the flag and
 * requests the list again. The onResume path rebuilds the tabs even when the list comes back
 * empty. The inflated root view is kept across view recreations and reused.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import astuetz.PagerSlidingTabStrip;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.NewsCategory;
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

public class TabNewsContainerFragement extends BaseFragement{

	private View rootView;
	
	/**
	 * Replaced by the parsed list on each accepted response; the adapter holds this same list
	 * object, not a copy.
	 */
	private List<NewsCategory> categorys=new ArrayList<NewsCategory>();
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private NewsAdapter adapter;
	
	/**
	 * Set only by schoolChangedRefresh and cleared by whichever of onCreateView or onResume sees
	 * it first, so one broadcast causes one refetch.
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
			// The priority affects only ordered broadcasts of this action; the receiver is removed
			// again in onDestroy.
			IntentFilter pushFilter=new IntentFilter("com.app.campus.refresh.akk_tab_fragement");
			pushFilter.setPriority(100);
			getActivity().registerReceiver(schoolChangedRefresh, pushFilter);			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A recreated view reuses the old hierarchy and keeps its loaded tabs; a fresh fetch
		// happens only on first inflation or after a refresh broadcast.
		if (rootView==null||reInit){
			reInit=false;
			rootView = inflater.inflate(R.layout.top_pager_strip_container,container, false);
			initData(false);
		}
		// The kept view may still sit in the previous container, and a view can have only one
		// parent, so it is detached before being handed back.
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
		// Checked on the activity, not isAdded(): a fragment that was removed or detached is no
		// longer added when it is destroyed, and its receiver must still go.
		if (schoolChangedRefresh!=null&&getActivity()!=null){
			getActivity().unregisterReceiver(schoolChangedRefresh);
		}
	}

	    /**
	     * Builds one page per category through FragmentStatePagerAdapter, which calls getItem only
	     * for pages it needs to create. The list must be set before the adapter is attached to a
	     * pager.
	     */
	    public class NewsAdapter extends FragmentStatePagerAdapter {
	    	
	    	private List<NewsCategory> lstCategorys;

			public List<NewsCategory> getLstCategorys() {
				return lstCategorys;
			}

			public void setLstCategorys(List<NewsCategory> lstCategorys) {
				this.lstCategorys = lstCategorys;
			}

			public NewsAdapter(FragmentManager fm) {
	            super(fm);
	        }
	 
	        @Override
	        public CharSequence getPageTitle(int position) {
	        	// A null entry still gets a tab, labelled with the fixed fallback text.
	        	NewsCategory c=lstCategorys.get(position);
	            return (c!=null)?c.getName():"类别";
	        }
	 
	        @Override
	        public Fragment getItem(int i) {
	        	NewsCategory c=lstCategorys.get(i);
	        	NewsListFragement f=null;
	        	if (c!=null){
	        		Bundle bundle=new Bundle();
	            	// The page reads its category id from the "PARAM_ID" argument.
	            	bundle.putString("PARAM_ID", c.getCategoryId());
	            	
	            	f=new NewsListFragement();
					f.setArguments(bundle);
	            }
	        	return f;
	        }
	 
	        @Override
	        public int getCount() {
	        	// The tab and page count comes straight from the shared list, so the list must be
	        	// non-null whenever the pager asks.
	        	return lstCategorys.size();
	        }	    	

	    }
	    
	    /**
	     * refresh selects the follow-up. false comes from view creation and builds tabs only for a
	     * non-empty list. true comes from onResume after a broadcast and always rebuilds. The
	     * request sends the logged-in user's id, so a login result must exist.
	     */
	    private void initData(final boolean refresh){
	    	RequestParams params=new RequestParams();
			params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
			AsyncHttpUtil.get(Urls.News.CATEGORY, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
					super.onSuccess(statusCode, headers, res);
					LogUtil.outSuccess(Urls.News.CATEGORY);
					LogUtil.out("res is:"+(res==null?"null":res.toString()));
					// Only HTTP 200 with a parsed array counts; any other status or a null array
					// leaves the current tabs as they are.
					if (isSuccess(statusCode,res)){
						Log.d("log", "initData refresh:"+refresh);
						String body = res.toString();
						Gson gson = new Gson();
						categorys=gson.fromJson(body,new TypeToken<List<NewsCategory>>() {}.getType());
						// On refresh an empty reply such as [] still rebuilds, giving zero tabs.
						// On first load the same reply leaves the pager without any adapter.
						if (refresh){
							if (categorys==null){
								categorys=new ArrayList<NewsCategory>();
							}
							refreshTabs();
						}else if (categorys!=null&&categorys.size()>0){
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
					// All three failure overloads show the same short toast and leave the tabs
					// unchanged.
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
	     * Pages are created through the child fragment manager so they belong to this fragment.
	     * The tab strip takes its titles from the pager's adapter, so it is bound only after
	     * setAdapter.
	     */
	    private void initTabs(){
	        adapter = new NewsAdapter(getChildFragmentManager()); 
	        adapter.setLstCategorys(categorys);
	        pager = ((ViewPager)rootView.findViewById(R.id.viewPager));
	        pager.setAdapter(adapter);
	        
	        tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
	        tabs.setViewPager(pager);     
	    }
	    
	    /**
	     * Same steps as initTabs; the new adapter replaces the old one, so the previous pages are
	     * rebuilt from the new list.
	     */
	    private void refreshTabs(){
	        adapter = new NewsAdapter(getChildFragmentManager()); 
	        adapter.setLstCategorys(categorys);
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
	    		initData(true);
	    	}
	    }	    
	    
		/**
		 * Only records that a refresh is wanted; the views are touched later, on the main
		 * lifecycle path, not inside onReceive.
		 */
		private BroadcastReceiver schoolChangedRefresh = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				reInit=true;
			}
		};	    
}
