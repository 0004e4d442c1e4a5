/*
 * Shows the child organizations of one parent organization in a grid, and opens the detail screen
 * for a tapped child or for the parent itself. The parent id and title come from the fragment
 * arguments. The adapter is bound to the orgItems list, and one request per created view fetches
 * the children and swaps the fetched list into both the field and the adapter. Setup runs in a
 * fixed order (params, views, events, fetch) because each step reads fields that the step before
 * it filled.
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
import android.widget.GridView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.OrgItem;
import com.app.campus.ui.OrgDetailActivity;
import com.app.campus.ui.adapter.TabOrgItemAdapter;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrgListFragement  extends BaseFragement{
	
	private TabOrgItemAdapter orgItemAdapter;
	private View rootView;
	private GridView gvOrg;
    private List<OrgItem> orgItems = new ArrayList<OrgItem>();
    private TextView tvOrgName;
    private String orgId = "";
    private String orgName = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the container adds the returned
        // view itself.
        rootView = inflater.inflate(R.layout.tab_org_fragement, container, false);
        // If the fragment is not attached yet, the bare layout is returned with no adapter,
        // listeners or request set up.
        if (isAdded()) {    
            initParams();
            initViews();
            initEvents();
            findSubOrgs();
        }  
        return rootView;
    }

    private void initEvents() {
        gvOrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // The grid has no header row, so the position indexes orgItems directly, which is
                // the same list last handed to the adapter.
                OrgItem orgItem = orgItems.get(position);
                if (orgItem != null) {
                    Intent intent = new Intent();
                    intent.putExtra("PARAM_ID", orgItem.getId());
                    intent.setClass(getActivity(), OrgDetailActivity.class);
                    startActivity(intent);
                }
            }
            
        });
        // The header row opens the parent organization, using orgId from the arguments rather than
        // a grid item.
        rootView.findViewById(R.id.tvOrgName).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("PARAM_ID", orgId);
                intent.setClass(getActivity(), OrgDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initParams() {
        // Arguments must be set before the view is created, because calling getString on absent
        // arguments throws a NullPointerException.
        orgId = getArguments().getString("PARAM_ID");
        orgName = getArguments().getString("PARAM_TITLE");
        Log.d("log", "orgId:" + orgId);
    }

    private void initViews() {
        gvOrg = (GridView) rootView.findViewById(R.id.gvOrgs);
        tvOrgName = (TextView) rootView.findViewById(R.id.tvOrgName);
        // The adapter outlives view recreation: only the first created view builds it, and later
        // views rebind it to the current list.
        if (orgItemAdapter == null && isAdded()) {
            orgItemAdapter = new TabOrgItemAdapter(getActivity());
        }
        orgItemAdapter.setData(orgItems);
        gvOrg.setAdapter(orgItemAdapter);
        // The header text is a fixed label followed by the parent title taken from the arguments.
        tvOrgName.setText("进入" + orgName);
        
    }

    private void findSubOrgs() {
        // With a blank parent id no request is sent and the grid stays empty.
        if (StringUtil.isNotBlank(orgId)) {
            RequestParams params = new RequestParams();
            // Only page 1 is requested, with the inherited maxPs as page size, and no later page
            // request is ever made.
            params.put("pn", "1");
            params.put("ps", maxPs);
            params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
            params.put("parentId", orgId);
            AsyncHttpUtil.get(Urls.Org.ORG_LIST, params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                    super.onSuccess(statusCode, headers, res);
                    LogUtil.outSuccess(Urls.Org.ORG_LIST);
                    LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                    if (isSuccess(statusCode, res)) {
                        String responseString = res.toString();
                        Gson gson = new Gson();
                        // The field is replaced rather than filled, so the click handler and the
                        // adapter must both see this new list, and the next line keeps them in
                        // step. An empty array passes isSuccess and empties the grid.
                        orgItems =  gson.fromJson(responseString, new TypeToken< List<OrgItem> >() {}.getType());
                        orgItemAdapter.setData(orgItems);
                        orgItemAdapter.notifyDataSetChanged();
                    }
                }

                private boolean isSuccess(int statusCode, JSONArray res) {
                    return statusCode == 200 && res != null;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    // Each of the three failure shapes only shows a toast, and the grid keeps
                    // whatever it held before.
                    ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONArray errorResponse) {
                    ToastUtil.toastShort(getThis(), Qk.getText(getThis(),R.string.common_itf_exception));
                }
                
            });
            
        }
    }
    
    private Context getThis() {
        return getActivity();
    }

}
