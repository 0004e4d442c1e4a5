/*
 * Lists schools from the server, filtered by what is typed in etSearchSchool. On a tap it records
 * the chosen school, returns its id and name to the caller, sends refresh broadcasts and closes.
 * onCreate reads the caller's flag, injects the views, loads an unfiltered list and only then
 * attaches the text watcher. Every text change empties llSchools and sends a new request, and an
 * answer is drawn only if its keyword still matches the box, so late answers for older text are
 * dropped. When PARAM_IS_FROM_ACT_TAB is true, a tap also sets the school as the activity tab's
 * last choice and notifies that tab.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.SchoolItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * select school activity
 */
public class SelectSchoolActivity extends BaseActivity {

    @InjectView(R.id.llSchools)
    LinearLayout llSchools;

    @InjectView(R.id.etSearchSchool)
    EditText etSearchSchool;

    /**
     * Set from the launching Intent; false when the extra is missing.
     */
    private boolean isFromActTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_school);
        initParams();
        initViews();
        initData();
        initEvents();
    }

    private void initParams() {
        isFromActTab = getIntent().getBooleanExtra("PARAM_IS_FROM_ACT_TAB", false);
    }

    private void initEvents() {
        etSearchSchool.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is emptied before the request, so on failure or an empty answer the
                // screen stays blank.
                if (s != null) {
                    String keyword = s.toString();
                    llSchools.removeAllViews();
                    findList(keyword);
                }
            }
        });
    }

    private void initViews() {
        initHeader(true, true, false, Qk.getText(this, R.string.register_step1_select_school), "");
        ButterKnife.inject(this);
    }

    @Override
    public void initData() {
        //load the first page without a keyword
        findList(null);
    }

    private void findList(String keyword) {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        // When StringUtil.isNotBlank rejects the keyword, no keyword param is sent; the first load
        // asks for all schools the same way.
        if (StringUtil.isNotBlank(keyword)) {
            params.put("keyword", keyword);
        }
        // ps and pn are sent from maxPs and pn, which this class reads but never changes.
        params.put("ps", maxPs);
        params.put("pn", pn);
        AsyncHttpUtil.get(Urls.System.SCHOOL_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.outSuccess(Urls.System.SCHOOL_LIST);
                LogUtil.out("res is:" + (response == null ? "null" : response.toString()));

                //an answer for an earlier keyword is dropped, the list was cleared for the latest one
                if (isSuccess(statusCode, response) && etSearchSchool.getText().toString().equals(keyword == null ? "" : keyword)) {
                    //parse
                    Gson gson = new Gson();
                    String json = response.toString();
                    List<SchoolItem> tmp = gson.fromJson(json, new TypeToken<List<SchoolItem>>() {
                    }.getType());
                    if (tmp != null && tmp.size() > 0) {
                        addSchools(tmp);
                    }
                }
            }

            private boolean isSuccess(int statusCode, JSONArray response) {
                // Besides status 200, an empty array is treated as no result.
                return statusCode == 200 && response != null && response.length() > 0;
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

            // Every failure overload shows the same short error toast, and nothing is added to the
            // list.
            private void handleException() {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }
        });
    }

    private void addSchools(List<SchoolItem> tmp) {
        // Rows are appended in server order; a new keyword's rows replace the old ones only
        // because afterTextChanged cleared the list first.
        for (final SchoolItem si : tmp) {
            View view = getLayoutInflater().inflate(R.layout.select_school_item, null, false);
            TextView tvSchool = (TextView) view.findViewById(R.id.tvSchool);
            tvSchool.setText(si.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is stored app-wide first, then returned to the caller with its id
                    // and name.
                    AppApplication.getInstance().setSelectedSchool(si);
                    Intent data = new Intent();
                    data.putExtra("PARAM_ID", si.getSchoolId());
                    data.putExtra("PARAM_CONTENT", si.getName());
                    setResult(C.RESULT_SUCCESS, data);
                    //fresh akk tab fragment
                    Intent intent = new Intent();
                    intent.setAction("com.app.campus.refresh.akk_tab_fragement");
                    sendBroadcast(intent);

                    // Only when opened from the activity tab, a second broadcast carries the
                    // school's id and name. The school's name and id (as a String) are also saved
                    // as that tab's last selection, which the search screens send as schoolId.
                    if (isFromActTab) {
                        Intent actIntent = new Intent();
                        actIntent.setAction("com.app.campus.refresh.act_fragement");
                        actIntent.putExtra("PARAM_ID", si.getSchoolId());
                        actIntent.putExtra("PARAM_TITLE", si.getName());
                        sendBroadcast(actIntent);
                        AppApplication.getInstance().setLastSelectSchoolForAct(si.getName());
                        AppApplication.getInstance().setLastSelectSchoolIdForAct(si.getSchoolId().toString());
                    }

                    // finish comes after setResult so the caller receives the id and name.
                    finish();
                }
            });
            llSchools.addView(view);
        }
    }

    /**
     * clear records
     */
    private void clearAll() {
        llSchools.removeAllViews();
    }

    /**
     * search button handler; searching is done as the text changes
     *
     * @param view
     */
    public void searchSchool(View view) {
    }

}
