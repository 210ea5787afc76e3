/*
 * Lists the provider's past trips, grouped under one header item per day with the newest first,
 * and filters them by an inclusive from/to date range. fetchHistory posts the provider id and
 * session token; the reply tagged 19 is parsed into tripList, which dateWiseList sorts and expands
 * into dateList plus the header indices in headerPositions that the adapter receives. The search
 * button filters tripList by the two date texts and regroups the result, and the toolbar's refresh
 * icon resets both texts and shows the whole list again. A date passed in the intent fills both
 * texts and runs that search once the history arrives.
 */
package com.jalnoria.eber.driver;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoria.eber.driver.adapter.TripHistoryAdapter;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.models.TripDetailResponse;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity extends BaseActivity {
    private RecyclerView historyRecyclerView;
    private ArrayList<TripDetailResponse> tripList;
    private TripHistoryAdapter adapter;
    private MyTitleFontTextView tvNoItem;
    private RelativeLayout toDateLayout, fromDateLayout;
    private MyFontTextView toDateText, fromDateText;
    private ImageView searchButton;
    private DatePickerDialog.OnDateSetListener fromListener, toListener;
    /**
     * Written only by the picker listeners, as year-month-day without zero padding.
     */
    private String selectedDateText;
    /**
     * Set only in onCreate to the current day, so both pickers always open on the day the screen
     * was created.
     */
    private int selectedDay, selectedMonth, selectedYear;
    /**
     * Shared by both picker listeners, which clear and reset it before reading the chosen day in
     * milliseconds.
     */
    private Calendar calendar;
    /**
     * Start of the chosen from day, used as the to picker's minimum.
     */
    private long fromDateMilli;
    private long toDateMilli;
    /**
     * Set once a day is picked; the refresh icon does not reset them, so the picker bounds stay in
     * force.
     */
    private boolean isFromDateSelected, isToDateSelected;
    /**
     * Output buffer of dateWiseList: cleared and refilled on each call and returned itself, so
     * every adapter built here holds this same list instance.
     */
    private ArrayList<TripDetailResponse> dateList;
    /**
     * Indices in dateList of the header items, rebuilt together with it.
     */
    private TreeSet<Integer> headerPositions;
    /**
     * Distinct trip days in the order they first appear after sorting.
     */
    private ArrayList<Date> dates;

    /**
     * Upper bound is today until a to date is picked; after that it is the to date.
     */
    private void fromShowDate() {
        DatePickerDialog dialog = new DatePickerDialog(TripHistoryActivity.this,
                fromListener, selectedYear, selectedMonth, selectedDay);
        if (isToDateSelected) {
            dialog.getDatePicker().setMaxDate(toDateMilli);
        } else {
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        dialog.show();
    }

    private void toShowDate() {
        DatePickerDialog dialog = new DatePickerDialog(TripHistoryActivity.this,
                toListener, selectedYear, selectedMonth, selectedDay);
        // Both branches cap the to date at now; a chosen from date also becomes the lower bound,
        // so the to day cannot precede it.
        if (isFromDateSelected) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.getDatePicker().setMinDate(fromDateMilli);
        } else {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dialog.show();
    }

    /**
     * Compares the second date with the first one, so sorting with it puts newer trips first.
     */
    private int getDateDifference(String beforeDate, String afterDate) {
        int datedifference = 0;
        final SimpleDateFormat myFormat = parseContent.dateTimeFormat;
        try {
            // The result is after.compareTo(before): a newer lhs yields a negative value and sorts
            // first. An unparsable date yields 0 and counts as equal.
            Date after = myFormat.parse(afterDate);
            Date before = myFormat.parse(beforeDate);
            datedifference = after.compareTo(before);
        } catch (ParseException e) {
            AppLogger.logException("TripHistoryActivity", e);
        }
        return datedifference;
    }

    /**
     * Groups the trips by day, inserting a header item before each day's trips.
     */
    private ArrayList<TripDetailResponse> dateWiseList(
            ArrayList<TripDetailResponse> printList) {
        dateList.clear();
        dates.clear();
        headerPositions.clear();

        final SimpleDateFormat myFormat = parseContent.dateFormat;
        Calendar dateCal = Calendar.getInstance();

        try {

            // Sorts the caller's list in place, so passing tripList reorders it too.
            Collections.sort(printList, new Comparator<TripDetailResponse>() {
                @Override
                public int compare(TripDetailResponse lhs, TripDetailResponse rhs) {
                    return getDateDifference(lhs.getDate(), rhs.getDate());
                }
            });

            HashSet<Date> seenDays = new HashSet<>();

            for (int i = 0; i < printList.size(); i++) {
                AppLogger.log("TripHistoryActivity", printList.get(i).getDate() + "");
                // HashSet.add returns false for a day already seen, so dates holds each distinct
                // day once, in sorted order, newest first.
                if (seenDays.add(myFormat.parse(printList.get(i).getDate())))
                    dates.add(myFormat.parse(printList.get(i).getDate()));
            }

            // For trips at 10:00 and 08:00 on one day and 09:00 the day before, dates holds those
            // two days and dateList becomes [header, 10:00, 08:00, header, 09:00] with
            // headerPositions {0, 3}.
            for (int i = 0; i < dates.size(); i++) {
                dateCal.setTime(dates.get(i));
                TripDetailResponse header = new TripDetailResponse();
                header.setDate(myFormat.format(dates.get(i)));
                dateList.add(header);
                // The header's index is recorded before its trips are appended.
                headerPositions.add(dateList.size() - 1);
                // Each day rescans the whole list and keeps trips whose day parses to the same
                // Date, so their sorted order carries over.
                for (int j = 0; j < printList.size(); j++) {
                    Calendar datePrintCal = Calendar.getInstance();
                    datePrintCal.setTime(myFormat.parse(printList.get(j).getDate()));
                    if (dateCal.getTime().compareTo(datePrintCal.getTime()) == 0) {
                        dateList.add(printList.get(j));
                    }

                }
            }

            return dateList;

        } catch (ParseException e) {
            // Any unparsable trip date logs and returns null, leaving dateList partly filled.
            AppLogger.logException("TripHistoryActivity", e);
            return null;
        }
    }

    /**
     * Keeps trips whose day lies between fromDate and toDate, both ends included; all three are
     * parsed with the same day format, and any parse failure logs and returns null.
     */
    private ArrayList<TripDetailResponse> getRangeTrips(
            ArrayList<TripDetailResponse> printList, String fromDate, String toDate) {
        try {
            ArrayList<TripDetailResponse> rangeList = new ArrayList<>();
            final SimpleDateFormat myFormat = parseContent.dateFormat;
            final Date fromdate, todate;

            fromdate = myFormat.parse(fromDate);
            todate = myFormat.parse(toDate);

            for (int i = 0; i < printList.size(); i++) {
                final Date date = myFormat.parse(printList.get(i).getDate());
                if (date.compareTo(fromdate) >= 0 && date.compareTo(todate) <= 0)
                    rangeList.add(printList.get(i));
            }
            return rangeList;

        } catch (ParseException e) {
            AppLogger.logException("TripHistoryActivity", e);
            return null;
        }

    }

    private void parseHistory(String response) {
        // tripList is cleared first so a repeated response does not duplicate trips.
        tripList.clear();
        if (parseContent.parseTripHistory(response, tripList)) {
            // The grouped list and headerPositions come from the same dateWiseList call, so the
            // header indices match the list.
            adapter = new TripHistoryAdapter(this,
                    dateWiseList(tripList), headerPositions);
            historyRecyclerView.setAdapter(adapter);
            // Emptiness is judged on tripList, which has no header items.
            setListVisible(tripList.size() > 0);
            // Runs after the full list is set, so the search result replaces it.
            if (getIntent().hasExtra("date")) {
                // that day's trips alone, as the search shows them
                onClick(searchButton);
            }
            // Hides the dialog fetchHistory showed; the failure branch does the same.
            AppUtils.hideProgressDialog();
        } else {
            setListVisible(false);
            AppUtils.hideProgressDialog();
        }

    }

    private void setListVisible(boolean isListVisible) {
        if (isListVisible) {
            tvNoItem.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    private void fetchHistory() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", preferenceHelper.getProviderId());
            jsonObject.accumulate("token", preferenceHelper.getSessionToken());
            // Code 19 brings the reply back through onResponse to parseHistory.
            new JsonRequestTask(this, "https://www.ride-app.example/providerhistory",
                    jsonObject, 19,
                    this, "POST"
            );
            // Shown after the request is started and hidden in parseHistory.
            AppUtils.showProgressDialog(TripHistoryActivity.this,
                    getResources().getString(R.string.msg_waiting_for_history),
                    false, null);
        } catch (JSONException e) {
            AppLogger.logException("TripHistoryActivity", e);
        }

    }


    @Override
    public void onResponse(String response, int type) {
        // Only code 19 is handled; an empty reply is ignored.
        if (!TextUtils.isEmpty(response)) {
            switch (type) {
                case 19:
                    AppLogger.log("PROVIDER_HISTORY", response);
                    parseHistory(response);
                    break;
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onAdminApproved() {
        returnToMainDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSessionState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed starts finishing the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_trip_history));
        // The refresh icon puts the placeholder back in both date texts and regroups the full
        // tripList, undoing a search.
        setToolbarIcon(
                new BitmapDrawable(getResources(), AppUtils.loadBitmap(this,
                        R.drawable.refresh)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDateText.setText(getResources().getString(R.string.text_select_date));
                        toDateText.setText(getResources().getString(R.string.text_select_date));
                        adapter = new TripHistoryAdapter(TripHistoryActivity.this,
                                dateWiseList(tripList), headerPositions);
                        historyRecyclerView.setAdapter(adapter);
                    }
                });
        tvNoItem = (MyTitleFontTextView) findViewById(R.id.tvNoItemHistory);
        fromDateLayout = (RelativeLayout) findViewById(R.id.rlFromDate);
        toDateLayout = (RelativeLayout) findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.ivSearchHistory);
        searchButton.setOnClickListener(this);
        fromDateText = (MyFontTextView) findViewById(R.id.tvFromDate);
        toDateText = (MyFontTextView) findViewById(R.id.tvToDate);
        // A day handed on by the earnings screen is both the from and the to date.
        if (getIntent().hasExtra("date")) {
            fromDateText.setText(getIntent().getStringExtra("date"));
            toDateText.setText(getIntent().getStringExtra("date"));
        }


        historyRecyclerView = (RecyclerView) findViewById(
                R.id.history_recycler_view);
        historyRecyclerView.setLayoutManager(
                new LinearLayoutManager(this));
        // The lists and set are created before fetchHistory, whose response handler fills them.
        tripList = new ArrayList<>();
        dateList = new ArrayList<>();
        headerPositions = new TreeSet<>();
        dates = new ArrayList<>();
        calendar = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        fromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Month is zero-based in the picker, so the ninth of March is shown as year-3-9.
                selectedDateText = year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth;
                // clear resets the time fields, so the millisecond value is midnight of the chosen
                // day rather than the current time.
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                fromDateText.setText(selectedDateText);
                // Kept as the minimum for the to picker.
                fromDateMilli = calendar.getTimeInMillis();
                isFromDateSelected = true;
            }
        };
        toListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDateText = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                // fromShowDate's upper bound
                toDateMilli = calendar.getTimeInMillis();
                toDateText.setText(selectedDateText);
                isToDateSelected = true;

            }
        };
        // Last in onCreate, once views, lists and listeners exist.
        fetchHistory();
    }

    @Override
    public void onClick(View v) {
        Resources res = getResources();
        switch (v.getId()) {
            case R.id.ivSearchHistory:
                // A date counts as picked when its text no longer equals the select-date
                // placeholder; with both picked the list is filtered and regrouped, otherwise a
                // toast names what is missing.
                if (!TextUtils.equals(fromDateText.getText().
                                toString(), res.getString(R.string.text_select_date))
                        && !TextUtils.equals(toDateText.getText().
                        toString(), res.getString(R.string.text_select_date))) {

                    // The texts go to getRangeTrips as shown, so they must parse with
                    // parseContent.dateFormat; the range result is regrouped into dateList with
                    // fresh header positions.
                    adapter = new TripHistoryAdapter(TripHistoryActivity.this,
                            dateWiseList(getRangeTrips(tripList,
                                    fromDateText.getText().toString(), toDateText.getText().toString())),
                            headerPositions);
                    historyRecyclerView.setAdapter(adapter);

                } else if (TextUtils.equals(fromDateText.getText().
                                toString(), res.getString(R.string.text_select_date))
                        && TextUtils.equals(toDateText.getText().
                        toString(), res.getString(R.string.text_select_date))) {
                    AppUtils.showMessageToast(
                            res.getString(R.string.msg_plz_select_valid_date), this);
                } else if (TextUtils.equals(fromDateText.getText().
                        toString(), res.getString(R.string.text_select_date))) {
                    AppUtils.showMessageToast(
                            res.getString(R.string.msg_plz_select_from_date), this);
                } else {
                    AppUtils.showMessageToast(
                            res.getString(R.string.msg_plz_select_to_date), this);
                }
                break;
            case R.id.rlFromDate:
                // Opens the from picker, capped by the to date once one is chosen.
                fromShowDate();
                break;
            case R.id.rlToDate:
                // Opens the to picker, bounded below by the from date once one is chosen.
                toShowDate();
                break;
        }
    }
}
