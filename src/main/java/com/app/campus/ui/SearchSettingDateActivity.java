/*
 * Shows a calendar spanning one year back to one year ahead, prints each day's activity count in
 * its cell, and opens ActListByDateActivity for a tapped day that has activities. initViews draws
 * the calendar once with an empty calMap. initData then requests per-day counts, copies a
 * non-empty answer into calMap and initialises the calendar again, so SampleDecorator repaints
 * every cell from the map. calMap is read by the decorator and the date listener, filled by the
 * request callback, and emptied and set to null in onDestroy, after which a late answer is
 * ignored.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.CalenderItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.DateUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSettingDateActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_search_by_date);
        // Views come first so the calendar shows even if the count request fails or returns
        // nothing.
        initViews();
        initData();
    }


    private void initViews() {
        initHeader(true, true, false, "活动日历", "");
        initCalenderView();
    }

    /**
     * Keys must be in the format DateUtil.dateToLongStr gives, because both the decorator and the
     * date listener look days up with that string; a server date in another format never matches.
     */
    private Map<String, Integer> calMap = new HashMap<String, Integer>();
    private List<CalenderItem> calenderItems;

    @Override
    public void initData() {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("schoolId", AppApplication.getInstance().getLastSelectSchoolIdForAct());
        AsyncHttpUtil.get(Urls.Activity.ACT_CALENDAR, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // A JSON object body is passed to the superclass only, so the counts are not
                // updated.
                super.onSuccess(statusCode, headers, res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.outSuccess(Urls.Activity.ACT_CALENDAR);
                LogUtil.out("res is:" + (response == null ? "null" : response.toString()));

                if (isSuccess(statusCode, response)) {
                    //parse
                    Gson gson = new Gson();
                    String json = response.toString();
                    // Gson maps each array element to a CalenderItem, whose date and num are what
                    // prepareCellData uses.
                    calenderItems = gson.fromJson(json, new TypeToken<List<CalenderItem>>() {
                    }.getType());
                    // calMap is null once onDestroy has cleared a closed screen
                    if (calenderItems != null && calenderItems.size() > 0 && calMap != null) {
                        prepareCellData();
                        initCalenderView();
                    }
                }
            }

            private boolean isSuccess(int statusCode, JSONArray response) {
                // An empty array fails here, leaving the calendar as first drawn without counts.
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

            // All three failure overloads end here with one short error toast, and the calendar
            // keeps whatever counts it had.
            private void handleException() {
                ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
            }

        });

    }

    private void prepareCellData() {
        // The map is cleared first so it mirrors only the latest answer. A date listed twice keeps
        // the later item's count; counts 2 then 3 leave 3.
        calMap.clear();
        for (CalenderItem ci : calenderItems) {
            calMap.put(ci.getDate(), ci.getNum());
        }
    }

    private void initCalenderView() {
        // calendar range: one year back to one year ahead
        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        final CalendarPickerView calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        Date today = new Date();
        calendar.init(lastYear.getTime(), nextYear.getTime())
            .withSelectedDate(today);
        calendar.setDecorators(Arrays.<CalendarCellDecorator>asList(new SampleDecorator()));
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                String dateSel = DateUtil.dateToLongStr(date);
                // Absent days and counts of zero or less both end in the toast below, which says
                // there are no activities that day, instead of opening the list.
                Integer num = calMap.get(dateSel);
                if (num == null || num.intValue() <= 0) {
                    ToastUtil.toastShort(getThis(), "当天没有活动");
                    return;
                }
                //open the activity list for the selected date
                Intent intent = new Intent();
                // The date string itself is sent as the title for ActListByDateActivity.
                intent.putExtra("PARAM_TITLE", dateSel);
                intent.setClass(SearchSettingDateActivity.this, ActListByDateActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doClear();
    }

    /**
     * Items and map are emptied before the references are nulled; the request callback checks for
     * a null calMap to skip a screen already closed.
     */
    private void doClear() {
        if (calenderItems != null) {
            calenderItems.clear();
        }
        if (calMap != null) {
            calMap.clear();
        }
        calenderItems = null;
        calMap = null;
    }

    /**
     * Shows the number of activities next to each day and colors days that have any in red.
     */
    class SampleDecorator implements CalendarCellDecorator {
        @Override
        public void decorate(CalendarCellView cellView, Date date) {
            if (date != null) {
                String dateStr = DateUtil.dateToLongStr(date);
                // The visible text is the day of month from DateUtil.intToDate with pattern "dd".
                // The count is appended in brackets when calMap has an entry, so a count of 3
                // turns "7" into "7(3)".
                String showdateStr = DateUtil.intToDate(date.getTime(), "dd");
                Integer num = calMap.get(dateStr);
                String numStr = num == null ? "" : num.toString();
                boolean flag = false;
                // Only presence is checked, so a stored count of 0 still shows "(0)" and turns the
                // day red.
                if (num != null) {
                    showdateStr = showdateStr + "(" + numStr + ")";
                    flag = true;
                }

                SpannableString ss = new SpannableString(showdateStr);
                float rate = 0.8f;
                // The whole text, digits and count, is drawn at 80% of the cell's text size.
                ss.setSpan(new RelativeSizeSpan(rate), 0, showdateStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (flag) {
                    cellView.setTextColor(getResources().getColor(R.color.common_red));
                } else {
                    cellView.setTextColor(getResources().getColor(R.color.common_blue));
                }
                cellView.setText(ss);
            } else {
                cellView.setText("");
            }
        }
    }

}
