/*
 * Lists system notices for the logged-in user in a pull-to-refresh list, paged through the
 * inherited pn and ps fields. Creating the view wires the pull listeners, binds the adapter and
 * loads the first page. Pulling down reloads from the first page, pulling up asks for the next
 * one, and each JSON array reply or failure stops the pull indicator. The items list is shared by
 * the adapter, the click handler and every response, which appends to it or replaces its contents.
 * Once the first JSON array reply has arrived, each onResume clears the list and loads the first
 * page again.
 */
package com.app.campus.ui.fragement;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.NoticeItem;
import com.app.campus.ui.SysNoticeDetailActivity;
import com.app.campus.ui.adapter.SysNoticeItemAdapter;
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

public class SysNoticeFragement extends BaseFragement {
    
    private List<NoticeItem> items = new ArrayList<NoticeItem>();
    
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private View rootView;
    private SysNoticeItemAdapter sysNoticeItemAdapter;
    /**
     * Set by the first JSON array reply, whether or not it succeeded; until then onResume sends no
     * request.
     */
    private boolean isInit = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_fragement_list_view, container,false);
        // initEvents must run first, because it finds the list view that initViews then
        // configures.
        initEvents();
        initViews();
        findList(C.FIND_TYPE_INIT);
        return rootView;
    }
    
    private Context getThis() {
        return getActivity();
    }
    
    private void initViews() {
        // The adapter is kept across view recreation, and isAdded guards the getActivity call it
        // is built with.
        if (sysNoticeItemAdapter == null && isAdded()) {
            sysNoticeItemAdapter = new SysNoticeItemAdapter(getActivity());
        }
        // The divider thickness is given in pixels.
        actualListView.setDividerHeight(3);
        actualListView.setAdapter(sysNoticeItemAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // position 0 is the pull-to-refresh header
                NoticeItem item = items.get(position-1);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("PARAM_ID", item.getInformId());
                    intent.setClass(getActivity(), SysNoticeDetailActivity.class);
                    startActivity(intent);
                }
            }
            
        });
    }
    
    private void initEvents() {
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plvCommon);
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

        // This inner ListView receives the adapter, the divider and the click listener in
        // initViews.
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        
    }
    
    // findType: 0 = initial load, 1 = pull down (reload), 2 = pull up (next page)
    private void findList(final int findType) {
        LogUtil.out("findType :" + findType);
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("ps",ps);
        // Init and pull-down restart at C.DEFAULT_PN, while pull-up advances the shared pn before
        // sending. For example, if pn is 3 the request asks for page 4, and a rollback on an empty
        // or failed reply returns it to 3.
        if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
            pn = C.DEFAULT_PN;
            params.put("pn",pn);
        } else {
            pn++;
            params.put("pn",pn);
        }

        AsyncHttpUtil.get(Urls.Personal.SYS_MSG_LIST, params, new JsonHttpResponseHandler(){
            // A JSON object reply goes only to the library default, so neither the list nor the
            // pull indicator is touched.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Personal.SYS_MSG_LIST);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                // This is set before the status check, so even a failed or empty first reply turns
                // on reloading in onResume.
                isInit = true;
                if (isSuccess(statusCode, res)) {
                    Gson gson = new Gson();
                    String responseString = res.toString();
                    List<NoticeItem> tmp = gson.fromJson(responseString, new TypeToken< List<NoticeItem> >() {}.getType());
                    if (tmp != null && tmp.size() > 0) {
                        // findType 0 clears too, because a view made anew calls findList(0) on
                        // the list it already holds, and onResume may load page 1 at the same time.
                        if (findType == C.FIND_TYPE_INIT || findType == C.FIND_TYPE_REFRESH) {
                            items.clear();
                        }
                        items.addAll(tmp);
                        // setData always receives the same items object that the click handler
                        // indexes, so rows and taps stay aligned.
                        sysNoticeItemAdapter.setData(items);
                        sysNoticeItemAdapter.notifyDataSetChanged();
                    }
                    
                } else {
                    if (findType == C.FIND_TYPE_MORE) {
                        // The pull-up page increment is undone when no data comes back, so the
                        // next pull-up asks for the same page again. handleException does the same
                        // for a failed request.
                        pn--;
                    }
                }
                // This runs on every JSON array reply, whichever branch was taken, so the pull
                // indicator is always closed.
                mPullRefreshListView.onRefreshComplete();
            }
            
            private boolean isSuccess(int statusCode, JSONArray array) {
                // An empty array counts as failure. An empty reply to a pull-down therefore keeps
                // the rows already shown, and one to a pull-up undoes its page step.
                return statusCode == 200 && array != null && array.length() > 0;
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
            
            private void handleException() {
                // All three failure shapes share this path: a toast, the undoing of a pull-up page
                // step, and closing the indicator.
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
                if (findType == C.FIND_TYPE_MORE) {
                    pn--;
                }
                mPullRefreshListView.onRefreshComplete();
            }
           
        });
        
        
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // isInit stays false until a reply arrives, so a resume before then does not send a second
        // first-page request.
        if (isInit) {
            items.clear();
            findList(C.FIND_TYPE_INIT);
        }
        
    }
}
