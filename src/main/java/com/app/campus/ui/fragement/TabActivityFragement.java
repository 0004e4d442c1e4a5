/*
 * Shows the activity tab: a pull-to-refresh list of activities filtered by category, order, status
 * and school, with banners shown above the rows. onCreate reads the user's school and registers a
 * broadcast receiver that resets the filters when the school changes. The view is built once, and
 * the banner request starts the first list load whether it succeeds or fails. Results from the
 * filter screen and the school broadcast both clear the items, reset the page and reload. The
 * items list, the page counter pn and the filter fields are shared by every request and callback,
 * and each list request reads the filters as they stand when it is sent.
 */
package com.app.campus.ui.fragement;

import com.app.campus.util.Urls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.ActivityItem;
import com.app.campus.model.BannerItem;
import com.app.campus.ui.ActivityDetailActivity;
import com.app.campus.ui.SearchSettingActivity;
import com.app.campus.ui.SearchSettingDateActivity;
import com.app.campus.ui.adapter.ActivityItemAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabActivityFragement extends BaseFragement{
    
    private List<ActivityItem> items = new ArrayList<ActivityItem>();
    private List<BannerItem> bannerItems;
    /**
     * These are the starting filters, and reFindDataOnSchoolChanged restores the same values.
     */
    private String categoryId = "0";
    private Integer orderType = C.ACT_ORDER_JOIN_NUM;
    private Integer status = C.ACT_STATUS_ALL;
    private Integer schoolId = 0;
    private PullToRefreshListView mPullRefreshListView;
    private ActivityItemAdapter activityItemAdapter;
    private ListView actualListView;
    private View rootView;
    
    /**
     * Called on each matching broadcast; it hands the intent over so the school and filters are
     * reset and the list reloads.
     */
    private BroadcastReceiver schoolChangedRefresh = new BroadcastReceiver(){   
        
        @Override
        public void onReceive(Context context, Intent intent) {  
            reFindDataOnSchoolChanged(intent);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration only happens when the fragment is already attached in onCreate.
        // Unregistration in onDestroy needs only the activity, since a fragment that was removed
        // or detached is no longer added by then.
        if (isAdded()) {
            // Until the user info has arrived the school stays 0.
            if (AppApplication.getInstance().getUserInfo() != null) {
                schoolId = AppApplication.getInstance().getUserInfo().getSchoolId();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.app.campus.refresh.act_fragement");
            // Priority only affects the order in which receivers get an ordered broadcast for this
            // action.
            intentFilter.setPriority(100);
            // The receiver is registered on the hosting activity, the same object that onDestroy
            // unregisters it from.
            getActivity().registerReceiver(schoolChangedRefresh, intentFilter);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the view is requested again. This
        // means listeners, adapter binding and the first load run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_activity_fragement, container, false);
            if (isAdded()) {    
                initEvents();
                initViews();
                // Only the banners are requested here; the list load is started by the banner
                // reply.
                findBanners();
            }  
        }
        
        // A reused view may still sit in the container from an earlier creation. A View can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    private void initEvents() {
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plvActivityList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                findList(C.FIND_TYPE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                findList(C.FIND_TYPE_MORE);
            }
        });

        // This inner ListView gets the adapter and the click listener in initViews, and it is
        // registered for a context menu.
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        
    }

    private void initViews() {
        // The adapter is built once, and its display type is set only at that time.
        if (activityItemAdapter == null && isAdded()) {
            activityItemAdapter = new ActivityItemAdapter(getActivity());
            activityItemAdapter.setDisplayType(1);
        }
        actualListView.setAdapter(activityItemAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // position 0 is the pull-to-refresh header
                ActivityItem item = items.get(position-1);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("PARAM_ID", item.getId());
                    intent.setClass(getActivity(), ActivityDetailActivity.class);
                    startActivity(intent);
                }
            }
            
        });
        
        rootView.findViewById(R.id.rlSearchSetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchSettingActivity.class);
                // Request code 100 is the one onActivityResult checks before applying the chosen
                // filters.
                startActivityForResult(intent, 100);
            }
        });
        
        rootView.findViewById(R.id.rlSearchByDate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchSettingDateActivity.class);
                // The date screen is started without a result, so returning from it does not
                // reload this list.
                startActivity(intent);
            }
        });
        
    }
    
    // findType: 0 = initial load, 1 = pull down (reload), 2 = pull up (next page)
    private void findList(final int findType) {
        LogUtil.out("findType :" + findType);
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        // Every request sends the filters as they stand, so a change takes effect on the next
        // request of any kind.
        params.put("categoryId", categoryId);
        params.put("orderType",orderType);
        params.put("status",status);
        params.put("ps",ps);
        params.put("schoolId", schoolId);
        // Init and pull-down restart at C.DEFAULT_PN, and pull-up advances the shared pn first.
        // For example, pn 2 becomes 3 for the request, and a failed reply returns it to 2.
        if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
            pn = C.DEFAULT_PN;
            params.put("pn",pn);
        } else {
            pn++;
            params.put("pn",pn);
        }

        AsyncHttpUtil.get(Urls.Activity.LIST, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A JSON object reply goes only to the library default, leaving the list and the
                // pull indicator as they are.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Activity.LIST);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                if (isSuccess(statusCode, res)) {
                    Gson gson = new Gson();
                    String responseString = res.toString();
                    List<ActivityItem> tmp = gson.fromJson(responseString, new TypeToken< List<ActivityItem> >() {}.getType());
                    // Only a pull-down clears the list here, and an init load appends. For that
                    // reason reFindDataOnFilter and reFindDataOnSchoolChanged clear the items
                    // before their init load, and the first load runs on a list that is still
                    // empty.
                    if (findType == C.FIND_TYPE_REFRESH) {
                        items.clear();
                    }
                    items.addAll(tmp);
                    // Banners reach the adapter only on a list success, and only if some arrived;
                    // a failed or empty banner reply leaves the banner off.
                    if (bannerItems != null && bannerItems.size() > 0) {
                        activityItemAdapter.setBannerItems(bannerItems);
                        activityItemAdapter.setIsShowBanner(true);
                    }
                    activityItemAdapter.setData(items);
                    activityItemAdapter.notifyDataSetChanged();
                } else {
                    // Only a non-200 status or a null array rolls back the pull-up page increment
                    // here; handleException rolls it back for a failed request.
                    if (findType == C.FIND_TYPE_MORE) {
                        pn--;
                    }
                }
                // This runs on every JSON array reply, so the pull indicator is always closed.
                mPullRefreshListView.onRefreshComplete();
            }
            
            private boolean isSuccess(int statusCode, JSONArray array) {
                // An empty array counts as success here, so an empty page appends nothing and a
                // pull-up keeps its advanced pn.
                return statusCode == 200 && array != null;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                handleException();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                handleException();
            }
         
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONArray errorResponse) {
                handleException();
            }
            
            // All three failure shapes share this path: a toast, the undoing of a pull-up page
            // step, and closing the indicator.
            private void handleException() {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
                if (findType == C.FIND_TYPE_MORE) {
                    pn--;
                }
                mPullRefreshListView.onRefreshComplete();
            }
           
        });
    }
    
    private void findBanners() {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("type", C.BANNER_ACTIVITY);

        AsyncHttpUtil.get(Urls.System.BANNER_LIST, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.System.BANNER_LIST);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                Gson gson = new Gson();
                String responseString = res.toString();
                // The banner list is stored before the list load starts, so the first list reply
                // can attach it to the adapter.
                bannerItems = gson.fromJson(responseString, new TypeToken< List<BannerItem> >() {}.getType());
                // The list load is chained after the banner reply, so the first list result always
                // sees whatever banners arrived.
                findList(C.FIND_TYPE_INIT);
            }
            
            private boolean isSuccess(int statusCode, JSONArray array) {
                return statusCode == 200 && array != null  && array.length() >0;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                handleException();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                handleException();
            }
         
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONArray errorResponse) {
                handleException();
            }

            // the activity list is loaded even when banners fail
            private void handleException() {
                findList(C.FIND_TYPE_INIT);
                // The toast appears after the list request has already been sent.
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
            }
        });
    }

    private Context getThis() {
        return getActivity();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("log", "onActivityResult:"+requestCode);
        // Only request code 100 together with C.RESULT_SUCCESS applies filters; any other result
        // from the filter screen changes nothing.
        if (requestCode == 100 && resultCode == C.RESULT_SUCCESS.intValue()) {
            reFindDataOnFilter(data);
        }
    }
    
    private void reFindDataOnFilter(Intent data) {
        // Without a categoryId extra, the current category stays in place.
        if (data.hasExtra("categoryId")) {
            categoryId = data.getStringExtra("categoryId");
        }
        // getIntExtra falls back to the current value, so a missing extra leaves that filter as it
        // was.
        orderType = data.getIntExtra("orderType", orderType);
        status = data.getIntExtra("status", status);
        pn = C.DEFAULT_PN;
        Log.d("log", "pn:"+pn+",orderType:"+orderType+",status:"+status+",categoryId:"+categoryId);
        // The list is cleared because an init load appends to it rather than replacing it.
        items.clear();
        findList(C.FIND_TYPE_INIT);
    }
    
    private void reFindDataOnSchoolChanged(Intent data) {
        // A missing PARAM_ID sets schoolId to 0.
        schoolId = data.getIntExtra("PARAM_ID", 0);
        pn = C.DEFAULT_PN;
        // The filters return to the same values the fields start with.
        categoryId = "0";
        orderType = C.ACT_ORDER_JOIN_NUM;
        status = C.ACT_STATUS_ALL;
        Log.d("log", "schoolId:"+schoolId);
        // The list is cleared first because the init load below appends.
        items.clear();
        findList(C.FIND_TYPE_INIT);
    }
    
    @Override
    public void onDestroy() {  
        super.onDestroy();
        // Unregistering is skipped when no activity is attached, since the receiver was registered
        // on the activity.
        if(schoolChangedRefresh != null && getActivity() != null) {  
            getActivity().unregisterReceiver(schoolChangedRefresh);  
        }  
    }
}
