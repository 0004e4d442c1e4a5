/*
 * Lets the user pick a category, an order type and a status as search filters and hands them back
 * to the caller. Order-type and status rows are built at once from ConfigData.orderTypeMap and
 * ConfigData.activityStatusMap. Category rows are built only when the category request started in
 * initData answers, with an "all" entry of id 0 put first. Every row carries its key as its view
 * tag, and a tap stores the key in a field and repaints that group's checkmarks by comparing tags
 * as strings. onConfirm puts the three values in an Intent, sets C.RESULT_SUCCESS and finishes.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.config.ConfigData;
import com.app.campus.model.CategoryItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSettingActivity extends BaseActivity {

    @InjectView(R.id.llType)
    LinearLayout llType;

    @InjectView(R.id.llOrderType)
    LinearLayout llOrderType;

    @InjectView(R.id.llStatus)
    LinearLayout llStatus;

    /**
     * Starts at 0, the id of the default category, so confirming without touching the category
     * group sends "0".
     */
    private Integer categoryId = 0;
    /**
     * orderType and status stay null until a row of their group is tapped, and in that case go out
     * as null in onConfirm.
     */
    private Integer orderType;
    private Integer status;

    /**
     * Server categories with the default entry at index 0; null until the request succeeds.
     */
    private List<CategoryItem> categoryItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_search_setting);
        // initData only starts an asynchronous request; its rows are added in the callback, which
        // uses llType injected by initViews.
        initData();
        initViews();
    }

    private void initViews() {
        initHeader(true, true, true, Qk.getText(this, R.string.activity_search_title), "确认");
        // Injection must happen before the loops below, which add rows to llOrderType and
        // llStatus.
        ButterKnife.inject(this);

        //order types
        for (Iterator<Map.Entry<Integer, String>> it = ConfigData.orderTypeMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, String> entry = it.next();
            final Integer key = entry.getKey();
            final String value = entry.getValue();

            // Each map entry gets its own row from the shared item layout, and the map's iteration
            // order decides the row order.
            View view = getLayoutInflater().inflate(R.layout.tab_activity_search_setting_item, null, false);
            TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
            tvLabel.setText(value);
            // The tag holds the map key so onOrderSelected can find this row and mark it blue when
            // the key matches.
            view.setTag(key);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderSelected(key);
                }
            });
            llOrderType.addView(view);
        }

        //status
        for (Iterator<Map.Entry<Integer, String>> it = ConfigData.activityStatusMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, String> entry = it.next();
            final Integer key = entry.getKey();
            final String value = entry.getValue();

            // Same row pattern as for order types, with the status key as tag and onStatusSelected
            // as handler.
            View view = getLayoutInflater().inflate(R.layout.tab_activity_search_setting_item, null, false);
            TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
            tvLabel.setText(value);
            view.setTag(key);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusSelected(key);
                }
            });
            llStatus.addView(view);
        }
    }

    @Override
    public void initData() {
        //load categories for the logged-in user and selected school
        findCategoryByUserId();
    }

    private void findCategoryByUserId() {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("schoolId", AppApplication.getInstance().getLastSelectSchoolIdForAct());
        AsyncHttpUtil.get(Urls.Activity.CATEGORY_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Activity.CATEGORY_LIST);
                // A 200 with an empty array still passes, and then the list ends up holding only
                // the default entry.
                if (isSuccess(statusCode, res)) {
                    String json = res.toString();
                    Gson gson = new Gson();
                    categoryItems = gson.fromJson(json, new TypeToken<List<CategoryItem>>() {
                    }.getType());
                    // Both branches leave the default at index 0. For example, an answer with ids
                    // 3 and 5 gives [0, 3, 5] and an empty answer gives just [0], so
                    // buildCategoryList always has at least one row to add.
                    if (categoryItems != null && categoryItems.size() > 0) {
                        categoryItems.add(0, getDefaultCategory());
                        Log.d("log", "category list found from itf successfully!");
                    } else {
                        categoryItems = new ArrayList<CategoryItem>();
                        categoryItems.add(0, getDefaultCategory());
                        Log.d("log", "no category list found from itf!");
                    }
                    buildCategoryList();
                }
            }

            // Only the status code and the presence of the array are checked; the array contents
            // are left to Gson.
            private boolean isSuccess(int statusCode, JSONArray res) {
                return statusCode == 200 && res != null;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On any failure overload a short error toast is shown and no category rows are
                // built, so llType stays empty.
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }
        });
    }

    /**
     * get category using default data
     */
    private CategoryItem getDefaultCategory() {
        // Id 0 matches the initial categoryId, so this row stands for all categories and is the
        // value sent when nothing is picked.
        CategoryItem ci = new CategoryItem();
        ci.setName("全部");
        ci.setId(0);
        return ci;
    }

    /**
     * build the category list view
     */
    private void buildCategoryList() {
        // Rows are appended after whatever llType already holds, in list order.
        if (categoryItems != null && categoryItems.size() > 0) {
            for (final CategoryItem c : categoryItems) {
                View view = getLayoutInflater().inflate(R.layout.tab_activity_search_setting_item, null, false);
                // onCategorySelected compares this tag against the chosen id to decide which
                // checkmark turns blue.
                view.setTag(c.getId());
                TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                tvLabel.setText(c.getName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategorySelected(c.getId());
                    }
                });
                llType.addView(view);
            }
        }
    }


    /**
     * on category selected
     *
     * @param categoryId
     */
    private void onCategorySelected(int categoryId) {
        this.categoryId = categoryId;

        // Every row in the group is repainted. For example, choosing id 5 compares each tag's
        // string with "5", so the row tagged 5 gets checked_blue and all others get checked_grey,
        // including any previously chosen row. Rows sharing an id would all turn blue.
        int cnt = llType.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = llType.getChildAt(i);
            // Each row must contain an ImageView with id ivIcon2, as inflated from the shared item
            // layout.
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon2);
            if (view.getTag().toString().equals("" + categoryId)) {
                ivIcon.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.checked_blue));
            } else {
                ivIcon.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.checked_grey));
            }
        }
    }

    /**
     * on order type selected
     *
     * @param orderType
     */
    private void onOrderSelected(int orderType) {
        this.orderType = orderType;

        int cnt = llOrderType.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = llOrderType.getChildAt(i);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon2);
            if (view.getTag().toString().equals("" + orderType)) {
                ivIcon.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.checked_blue));
            } else {
                ivIcon.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.checked_grey));
            }
        }
    }

    /**
     * on status selected
     *
     * @param status
     */
    private void onStatusSelected(Integer status) {
        this.status = status;

        int cnt = llStatus.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = llStatus.getChildAt(i);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon2);
            if (view.getTag().toString().equals("" + status)) {
                ivIcon.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.checked_blue));
            } else {
                ivIcon.setImageDrawable(Qk.getDrawable(getThis(), R.drawable.checked_grey));
            }
        }
    }

    @Override
    protected void onConfirm() {
        // categoryId goes out as a String, for example "0" for the default, while orderType and
        // status go out as Integer objects that may be null.
        Intent data = new Intent();
        data.putExtra("categoryId", categoryId.toString());
        data.putExtra("orderType", orderType);
        data.putExtra("status", status);
        // C.RESULT_SUCCESS is set before finish so the caller receives the filters with it.
        setResult(C.RESULT_SUCCESS, data);
        finish();
    }

}
