/*
 * Lists the logged-in user's activities of one category, given as the PARAM_ID argument, in a
 * pull-to-refresh list, and opens an activity's detail screen on tap. The fragment is also the
 * adapter's delete callback: a row the adapter reports as deleted is dropped from items and the
 * list is redrawn. findList fetches one page per pull and merges the parsed ActivityItem rows into
 * items. It moves pn forward for a page load and back when that load fails or returns nothing.
 * Setup and the first load run only while the fragment is added.
 */
package com.app.campus.ui.fragement;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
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
import com.app.campus.ui.ActivityDetailActivity;
import com.app.campus.ui.adapter.ActivityItemAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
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

public class MyActFragement extends BaseFragement implements ActivityItemAdapter.OnDelete{
    private View rootView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private ActivityItemAdapter activityItemAdapter;
    private List<ActivityItem> items=new ArrayList<>();
    /**
     * The category sent as the type parameter. While it is blank, findList sends nothing; the
     * empty default holds until initParams runs.
     */
    private String cateCode="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_fragement_list_view, container, false);
        // When the fragment is not added, the bare inflated layout is returned with no listeners,
        // no adapter and no request. The setup order matters: initViews uses the list view found
        // in initEvents, and findList's handler uses the adapter that initViews builds.
        if(isAdded()){
                initParams();
                initEvents();
                initViews();
                findList(C.FIND_TYPE_INIT);
           }

        return rootView;
    }


    private void initParams() {
        // getArguments must be non-null here, or this line throws.
        cateCode = getArguments().getString("PARAM_ID");
        Log.d("log","cateCode:"+cateCode);
    }

    private Context getThis() {
        return this.getActivity();
    }

    private void initViews() {
        // Built once per fragment instance and kept when the view is recreated. It is given
        // display type 2, the category, and this fragment as its delete callback.
        if (activityItemAdapter==null && this.isAdded()) {
            activityItemAdapter = new ActivityItemAdapter(getThis());
            activityItemAdapter.setDisplayType(2);
            activityItemAdapter.setCateCode(cateCode);
            activityItemAdapter.setOnDelete(this);
        }
        actualListView.setAdapter(activityItemAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to items index 0; the tap opens ActivityDetailActivity with only
                // the activity id.
                ActivityItem activityItem=items.get(position-1);
                if(activityItem!=null){
                    Intent intent= new Intent();
                    intent.putExtra("PARAM_ID", activityItem.getId());
                    intent.setClass(getThis(), ActivityDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initEvents() {
        mPullRefreshListView=(PullToRefreshListView)rootView.findViewById(R.id.plvCommon);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                findList(C.FIND_TYPE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                findList(C.FIND_TYPE_MORE);
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
    }


    /**
     * Builds one page request from the login id (sent as both userId and targetUserId), cateCode
     * as the type, page size ps and page number pn. The first load and a pull-down reset pn to
     * C.DEFAULT_PN; a page load raises pn by one first.
     */
    private void findList(final int findType) {
        LogUtil.out("findType :"+findType);
        // No request is sent when cateCode is blank, so items and pn stay unchanged.
        if(StringUtil.isNotBlank(cateCode)){
            String userId = AppApplication.getInstance().getLoginResult().getUserId();
            RequestParams params = new RequestParams();
            params.put("userId", userId);
            params.put("targetUserId", userId);

            params.put("type", cateCode);
            params.put("ps", ps);
            if(findType==C.FIND_TYPE_INIT||findType==C.FIND_TYPE_REFRESH){
                //初始化
                pn=C.DEFAULT_PN;
                params.put("pn", pn);
            }else{
                //加载更多
                pn=pn+1;
                params.put("pn", pn);
            }
            AsyncHttpUtil.get(Urls.Activity.ACT_LIST_BY_USER, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                    super.onSuccess(statusCode, headers, res);
                    LogUtil.outSuccess(Urls.Activity.ACT_LIST_BY_USER);
                    LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                    if (isSuccess(statusCode, res)) {
                        //成功取出数据
                        Gson gson = new Gson();
                        String responseString = res.toString();
                        List<ActivityItem> tmp = gson.fromJson(responseString, new TypeToken<List<ActivityItem>>() {
                        }.getType());
                        if (tmp != null && tmp.size() > 0) {
                            // The first load and a pull-down replace the rows (a view made anew
                            // still holds the old ones); a page load appends.
                            if(findType==C.FIND_TYPE_INIT||findType==C.FIND_TYPE_REFRESH){
                                items.clear();
                            }
                            items.addAll(tmp);
                            activityItemAdapter.setData(items);
                            activityItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //未取出数据
                        if(findType==C.FIND_TYPE_MORE){
                            pn=pn-1;
                        }
                    }
                    mPullRefreshListView.onRefreshComplete();
                }

                // An empty array is treated as no data, which is what rolls pn back at the end of
                // the list.
                private boolean isSuccess(int statusCode, JSONArray array) {
                    if (statusCode == 200 && array != null && array.length() > 0) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handleException();
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    handleException();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    handleException();
                }

                // The pn rollback runs whether or not the fragment is still added. The toast and
                // ending the pull indicator run only while it is added, since both need its
                // activity and view.
                private void handleException() {
                    if(findType==C.FIND_TYPE_MORE){
                        pn=pn-1;
                    }
                    if(isAdded()){
                        ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                        mPullRefreshListView.onRefreshComplete();
                    }

                }


            });

        }

    }








    @Override
    public void onItemDelete(ActivityItem activityItem) {
        if (items!=null && items.size()>0){
            items.remove(activityItem);
            activityItemAdapter.setData(items);
            activityItemAdapter.notifyDataSetChanged();
        }
    }
}
