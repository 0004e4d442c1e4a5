/*
 * Lists social posts for the logged-in user and a category taken from the PARAM_ID argument in a
 * pull-to-refresh list, and opens a post's detail screen on tap. It reuses the social tab layout
 * with the hot-topic area hidden, no banner in the adapter, and side margins on the list. Pulls
 * and the first load go through findList, which fetches one page from the related-list URL. The
 * parsed SocialItem rows are merged into items, which the adapter and the click listener share. pn
 * moves forward for a page load and back when that load fails or returns no rows.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.SocialItem;
import com.app.campus.ui.SocialDetailActivity;
import com.app.campus.ui.adapter.TabSocialItemAdapter;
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

public class MyInterestSocialFragement extends BaseFragement {
    private View rootView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private TabSocialItemAdapter socialItemAdapter;
    private List<SocialItem> items=new ArrayList<>();
    private String cateCode="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs without checking isAdded. initEvents must come before initViews, which needs
        // actualListView, and the first load comes last because its handler uses the adapter.
        rootView = inflater.inflate(R.layout.tab_social_list_fragement, container, false);
        initParams();
        initEvents();
        initViews();
        findList(C.FIND_TYPE_INIT);
        return rootView;
    }


    private void initParams() {
        // getArguments must be non-null. cateCode is later sent as the type parameter with no
        // blank check.
        cateCode = getArguments().getString("PARAM_ID");
        Log.d("log","cateCode:"+cateCode);
    }

    private Context getThis() {
        return this.getActivity();
    }

    private void initViews() {
        // Built once per fragment instance and reused when the view is recreated, with the banner
        // turned off. It is not built if the fragment is not added.
        if (socialItemAdapter==null && this.isAdded()) {
            socialItemAdapter = new TabSocialItemAdapter(getActivity());
            socialItemAdapter.setIsShowBanner(false);
        }
        // The social tab layout includes a hot-topic area that this list does not use.
        rootView.findViewById(R.id.hotTopic).setVisibility(View.GONE);
        actualListView.setAdapter(socialItemAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to items index 0; only the post id is passed on.
                SocialItem socialItem=items.get(position-1);
                if(socialItem!=null){
                    Intent intent= new Intent();
                    intent.putExtra("PARAM_ID", socialItem.getId());
                    intent.setClass(getActivity(), SocialDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void initEvents() {
        mPullRefreshListView=(PullToRefreshListView)rootView.findViewById(R.id.plvSocialList);

        // The cast needs the list's parent in this layout to be a LinearLayout. The margins are in
        // pixels: 10 on the left and right and 5 below.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mPullRefreshListView.getLayoutParams();
        lp.setMargins(10,0,10,5);
        mPullRefreshListView.setLayoutParams(lp);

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
     * Builds one page request with the login id, cateCode as the type, page size ps and page
     * number pn. The first load and a pull-down reset pn to C.DEFAULT_PN, while a page load raises
     * it by one before sending.
     */
    private void findList(final int findType) {
        LogUtil.out("findType :"+findType);
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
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
        AsyncHttpUtil.get(Urls.Social.RELATED_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Social.RELATED_LIST);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                if (isSuccess(statusCode, res)) {
                    //成功取出数据
                    Gson gson = new Gson();
                    String responseString = res.toString();
                    List<SocialItem> tmp = gson.fromJson(responseString, new TypeToken<List<SocialItem>>() {
                    }.getType());
                    if (tmp != null && tmp.size() > 0) {
                        // The first load and a pull-down clear the list (a view made anew still
                        // holds the old rows); a page load appends the new rows.
                        if(findType==C.FIND_TYPE_INIT||findType==C.FIND_TYPE_REFRESH){
                            items.clear();
                        }
                        items.addAll(tmp);
                        socialItemAdapter.setData(items);
                        socialItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    //未取出数据
                    if(findType==C.FIND_TYPE_MORE){
                        pn=pn-1;
                    }
                }
                mPullRefreshListView.onRefreshComplete();
            }

            // Treats an empty array as no data, which is what rolls pn back past the last page.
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

            // Rolls back a page load's pn step in every case. The error toast and ending the pull
            // indicator run only while the fragment is added, since both need its activity and
            // view.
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
