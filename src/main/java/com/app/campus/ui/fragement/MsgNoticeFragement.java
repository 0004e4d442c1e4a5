/*
 * Shows the logged-in user's notices in a pull-to-refresh list and opens the matching detail
 * screen when one is tapped. onCreateView inflates the layout, wires the pull listeners, attaches
 * the adapter and starts the first load. Pull-down and pull-up both go through findList with a
 * different find type. findList requests one page from the message list URL, and its handler
 * merges the parsed NoticeItem rows into items, which the adapter and the click listener share.
 * The page number pn moves forward before a page-load request and back when that request fails or
 * returns no rows.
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
import com.app.campus.ui.ActivityDetailActivity;
import com.app.campus.ui.OrgDetailActivity;
import com.app.campus.ui.SocialDetailActivity;
import com.app.campus.ui.adapter.MsgItemAdapter;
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

public class MsgNoticeFragement extends BaseFragement {
    private View rootView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private MsgItemAdapter msgItemAdapter;
    /**
     * Rows shown by the adapter and read by the click listener. The fragment instance keeps this
     * list when its view is recreated, so loads that start over clear it before adding.
     */
    private List<NoticeItem> items=new ArrayList<>();


    /**
     * Values of a notice target's type that choose the detail screen; a tap on a notice with any
     * other target type does nothing.
     */
    private static final int TARGET_TYPE_SOCIAL = 1;
    private static final int TARGET_TYPE_ACTIVITY = 2;
    private static final int TARGET_TYPE_ORG = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_fragement_list_view, container, false);
        // initEvents must run before initViews, which uses the actualListView that initEvents
        // sets. The first load comes last because its handler writes to the adapter that initViews
        // builds.
        initEvents();
        initViews();
        findList(C.FIND_TYPE_INIT);
        return rootView;
    }

    private Context getThis() {
        return this.getActivity();
    }

    private void initViews() {
        // The adapter is built once per fragment instance and reused when the view is recreated.
        // If the fragment is not added, it stays null and the list is given no adapter.
        if (msgItemAdapter==null && this.isAdded()) {
            msgItemAdapter = new MsgItemAdapter(getActivity());
        }
        actualListView.setAdapter(msgItemAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one against items: position 1 maps to items index 0.
                NoticeItem noticeItem = items.get(position-1);
                // A tap does nothing when the row has no target or the fragment has no activity.
                if(noticeItem != null &&getActivity()!=null&& noticeItem.getTarget()!=null){
                    // Each target type passes the same three extras: the target id, the target's
                    // site id as the comment id, and the notice's inform id.
                    if(noticeItem.getTarget().getType()==TARGET_TYPE_SOCIAL){
                        Intent intent= new Intent(getActivity(),SocialDetailActivity.class);
                        intent.putExtra("PARAM_ID", noticeItem.getTarget().getId());
                        intent.putExtra("PARAM_COMMENT_ID", noticeItem.getTarget().getSiteId());
                        intent.putExtra("PARAM_INFORM_ID", noticeItem.getInformId());
                        startActivity(intent);
                    }else if(noticeItem.getTarget().getType()==TARGET_TYPE_ACTIVITY){
                        Intent intent= new Intent(getActivity(),ActivityDetailActivity.class);
                        intent.putExtra("PARAM_ID", noticeItem.getTarget().getId());
                        intent.putExtra("PARAM_COMMENT_ID", noticeItem.getTarget().getSiteId());
                        intent.putExtra("PARAM_INFORM_ID", noticeItem.getInformId());
                        startActivity(intent);
                    }else if(noticeItem.getTarget().getType()==TARGET_TYPE_ORG){
                        Intent intent = new Intent(getActivity(),OrgDetailActivity.class);
                        intent.putExtra("PARAM_ID", noticeItem.getTarget().getId());
                        intent.putExtra("PARAM_COMMENT_ID", noticeItem.getTarget().getSiteId());
                        intent.putExtra("PARAM_INFORM_ID", noticeItem.getInformId());
                        startActivity(intent);
                    }
                }
            }
        });

    }

    private void initEvents() {
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plvCommon);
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
        // The divider height is given in pixels.
        actualListView.setDividerHeight(3);
        registerForContextMenu(actualListView);
    }


    /**
     * Sends one page request for the current user with page size ps and page number pn. For the
     * first load and a pull-down, pn goes back to C.DEFAULT_PN. For a page load, pn goes up by one
     * before the request, so the request asks for the next page. The user id comes from the login
     * result, which must already be set.
     */
    private void findList(final int findType) {
        LogUtil.out("findType :"+findType);
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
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
        AsyncHttpUtil.get(Urls.Personal.MSG_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Personal.MSG_LIST);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                if (isSuccess(statusCode, res)) {
                    //成功取出数据
                    Gson gson = new Gson();
                    String responseString = res.toString();
                    List<NoticeItem> tmp = gson.fromJson(responseString, new TypeToken<List<NoticeItem>>() {
                    }.getType());
                    if (tmp != null && tmp.size() > 0) {
                        // The initial load (0) and a pull-down clear the list first, since a view
                        // made anew still holds the old rows; a page load (2) appends after them.
                        if(findType==C.FIND_TYPE_INIT||findType==C.FIND_TYPE_REFRESH){
                            items.clear();
                        }
                        items.addAll(tmp);
                        // setData is given the same items list on every load, and
                        // notifyDataSetChanged then redraws the rows.
                        msgItemAdapter.setData(items);
                        msgItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    //未取出数据
                    if(findType==C.FIND_TYPE_MORE){
                        pn=pn-1;
                    }
                }
                // Ends the pull indicator whether or not rows were added.
                mPullRefreshListView.onRefreshComplete();
            }

            // An empty array counts as a failed fetch here, which is what makes a page load past
            // the last page roll pn back.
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

            // Shows the interface-error toast, undoes a page load's pn step so the same page is
            // asked for next time, and ends the pull indicator. A failed pull-down or first load
            // keeps pn at the default page.
            private void handleException() {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                if(findType==C.FIND_TYPE_MORE){
                    pn=pn-1;
                }
                mPullRefreshListView.onRefreshComplete();
            }


        });

    }

}
