/*
 * Shows a driver's earnings for one week: a statement summary and a list of daily amounts.
 * onActivityCreated builds the weeks of the current year with WeekUtils, selects the first one and
 * requests it with service code 49. The calendar icon opens a WeekPickerDialog, and a picked week
 * goes through the same onWeekSelected path. parseWeeklyEarning fills the summary views and
 * refills dailyEarnings in place, the list the adapter holds, before notifying the adapter.
 * Tapping a day moves the host EarningActivity's pager to page 0 and asks its trip helper for that
 * date.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.adapter.DailyEarningAdapter;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.WeekPickerDialog;
import com.jalnoria.eber.driver.interfaces.ResponseListener;
import com.jalnoria.eber.driver.models.DailyEarning;
import com.jalnoria.eber.driver.models.WeekItem;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.WeekUtils;
import com.yella.driver.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyEarningFragment extends Fragment implements View.OnClickListener,
        ResponseListener {

    private MyFontTextView dateView, totalView, statementIdView,
            totalEarningView, providerFeesView, payToProviderView,
            adminPaidView, remainToPayView, cashCollectedView;
    private ImageView calendarIcon;
    private RecyclerView dailyList;
    private LinearLayout dailyView;
    private DailyEarningAdapter dailyAdapter;
    private ArrayList<WeekItem> weeks;
    /**
     * Created in onActivityCreated and handed to DailyEarningAdapter in setupDailyList.
     * parseWeeklyEarning clears and refills this same list, so it must not be reassigned after
     * setup, or the adapter would keep showing the old one.
     */
    private ArrayList<DailyEarning> dailyEarnings;
    private Calendar calendar;
    private int year;
    private WeekUtils utils;
    private EarningActivity activity;
    private WeekPickerDialog weekPicker;
    /**
     * Set by onWeekSelected and sent as they are by requestWeeklyEarning. Both stay empty until a
     * week is chosen.
     */
    private String startDate = "", endDate = "";

    /**
     * Index 0 of getDates is the week's start and index 1 its end. Both are formatted with
     * parseContent.dateFormat and sent as start_date and end_date. The server therefore receives
     * dates in the display format. Each selection fetches the week at once.
     */
    private void onWeekSelected(WeekItem week) {
        startDate = activity.parseContent.dateFormat
                .format(week.getDates().get(0));
        endDate = activity.parseContent.dateFormat.format(week.getDates().get(1));
        dateView.setText(startDate + " - " + endDate);
        requestWeeklyEarning();
    }

    /**
     * A new dialog is built only when none exists or the current one is not showing, so repeated
     * icon taps do not stack pickers. The picker opens on the year captured in onActivityCreated.
     */
    private void showWeekPicker() {
        if (weekPicker == null || !weekPicker.isShowing()) {
            weekPicker = new WeekPickerDialog(activity, year) {
                @Override
                public void onWeekPicked(WeekItem item) {
                    dateView.setText(activity.parseContent.dateFormat
                            .format(item.getDates().get(0)));
                    // onWeekSelected replaces the date text with the start–end range and sends the
                    // request before the picker is dismissed.
                    onWeekSelected(item);
                    dismissWeekPicker();
                }

                @Override
                public void onClose() {
                    dismissWeekPicker();
                }
            };
            weekPicker.show();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing. A picker that is not showing
     * stays referenced until showWeekPicker replaces it.
     */
    private void dismissWeekPicker() {
        if (weekPicker != null) {
            if (weekPicker.isShowing()) {
                weekPicker.dismiss();
                weekPicker = null;
            }
        }
    }

    private void setupDailyList() {
        dailyList.setLayoutManager(new LinearLayoutManager(activity));
        dailyList.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL));
        // The anonymous subclass supplies the row click. It moves the pager to page 0, then passes
        // the clicked row's date string to tripHelper.requestTrip and showTrip.
        dailyAdapter = new DailyEarningAdapter(dailyEarnings) {
            @Override
            public void onItemClick(String date) {
                activity.viewPager.setCurrentItem(0, true);
                activity.tripHelper.requestTrip(date);
                activity.showTrip(date);
            }
        };
        dailyList.setAdapter(dailyAdapter);
    }

    private void parseWeeklyEarning(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // When success is false, the daily rows are left as they are but their container is
            // hidden, and every summary value is reset to the default string.
            if (responseJson.getBoolean("success")) {
                JSONObject weeklyObj = responseJson
                        .getJSONObject("weekly_earning");
                statementIdView.setVisibility(View.VISIBLE);
                statementIdView.setText(weeklyObj
                        .getString("statement_number"));
                String currency = weeklyObj
                        .getString("currency");
                // totalView and payToProviderView both show pay_to_provider, while total feeds
                // totalEarningView. Every amount is currency followed by AppUtils.formatAmount of
                // the double.
                totalView
                        .setText(currency
                                + AppUtils.formatAmount(weeklyObj
                                .getDouble("pay_to_provider")));
                totalEarningView.setText(currency
                        + AppUtils.formatAmount(weeklyObj.getDouble("total")));
                providerFeesView.setText(currency
                        + AppUtils
                        .formatAmount(weeklyObj
                                .getDouble("total_provider_service_fees")));
                cashCollectedView.setText(currency
                        + AppUtils
                        .formatAmount(weeklyObj
                                .getDouble("total_cash_payment")));
                payToProviderView.setText(currency
                        + AppUtils.formatAmount(weeklyObj
                        .getDouble("pay_to_provider")));
                adminPaidView.setText(currency
                        + AppUtils.formatAmount(weeklyObj
                        .getDouble("admin_paid")));
                remainToPayView
                        .setText(currency
                                + AppUtils
                                .formatAmount(weeklyObj
                                        .getDouble("remaining_amount_to_paid")));
                dailyView.setVisibility(View.VISIBLE);
                JSONArray earnings = responseJson
                        .getJSONArray("daily_earning");
                int totalEarnings = earnings.length();
                // The server dates are read as UTC. This changes the time zone on the shared
                // helper format, which affects every other user of utcFormat.
                activity.parseContent.utcFormat.setTimeZone(TimeZone
                        .getTimeZone("UTC"));

                dailyEarnings.clear();
                for (int i = 0; i < totalEarnings; i++) {
                    DailyEarning earning = new DailyEarning();
                    // Each day's amount is its total_provider_service_fees, formatted like the
                    // summary. Its date is parsed from date_server_timezone with utcFormat and
                    // rendered again with dateFormat.
                    earning.setAmount(AppUtils.formatAmount(earnings
                            .getJSONObject(i).getDouble(
                                    "total_provider_service_fees")));
                    Date date = activity.parseContent.utcFormat.parse(earnings
                            .getJSONObject(i).getString(
                                    "date_server_timezone"));
                    earning.setDate(activity.parseContent.dateFormat.format(date));
                    earning.setCurrency(currency);
                    dailyEarnings.add(earning);

                }
                // The adapter holds dailyEarnings itself, so this notification is what makes the
                // refilled rows appear.
                dailyAdapter.notifyDataSetChanged();
            } else {
                statementIdView.setVisibility(View.GONE);
                totalView
                        .setText(getString(R.string.text_defult_string));
                totalEarningView
                        .setText(getString(R.string.text_defult_string));
                providerFeesView
                        .setText(getString(R.string.text_defult_string));
                cashCollectedView.setText(getString(R.string.text_defult_string));
                payToProviderView.setText(getString(R.string.text_defult_string));
                adminPaidView.setText(getString(R.string.text_defult_string));
                remainToPayView.setText(getString(R.string.text_defult_string));
                dailyView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // rows may already be cleared or partly refilled
            dailyAdapter.notifyDataSetChanged();
            AppLogger.log("WeeklyEarning", e);
        }
        // This runs after the try/catch, so the dialog opened by requestWeeklyEarning closes on
        // success, on a false success flag and on any exception.
        AppUtils.hideProgressDialog();

    }

    /**
     * The dialog is shown before the request task is created. If an accumulate call throws first,
     * neither happens.
     */
    private void requestWeeklyEarning() {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.accumulate("provider_id",
                    activity.preferenceHelper.getProviderId());
            jsObject.accumulate("token", activity.preferenceHelper.getSessionToken());
            jsObject.accumulate("start_date", startDate);
            jsObject.accumulate("end_date", endDate);
            AppUtils.showProgressDialog(activity, "", false, null);
            new JsonRequestTask(activity, "https://www.ride-service.example/get_weekly_earning_detail", jsObject,
                    49,
                    WeeklyEarningFragment.this, "POST");
        } catch (JSONException e) {
            AppLogger.log("WeeklyEarning", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weekly_earning,
                container, false);
        dateView = (MyFontTextView) rootView.findViewById(R.id.tvWeeklyDate);
        totalView = (MyFontTextView) rootView.findViewById(R.id.tvWeeklyTotal);
        statementIdView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyId);
        totalEarningView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyTotalEarning);
        providerFeesView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyProviderFees);
        payToProviderView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyPayToProvider);
        adminPaidView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyAdminPaid);
        remainToPayView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyRemainToPay);
        cashCollectedView = (MyFontTextView) rootView
                .findViewById(R.id.tvWeeklyCashCollected);
        dailyList = (RecyclerView) rootView
                .findViewById(R.id.rcvDailyEarning);
        dailyView = (LinearLayout) rootView.findViewById(R.id.llDailyView);
        calendarIcon = (ImageView) rootView.findViewById(R.id.ivWeekCalIcon);

        return rootView;
    }

    @Override
    public void onResponse(String response, int serviceCode) {
        // There is no empty check here. A null or empty response makes parsing throw inside
        // parseWeeklyEarning, where catch Exception logs it and the dialog is still hidden.
        switch (serviceCode) {
            case 49:
                AppLogger.log("GET_WEEKLY_EARNING_DETAIL", response);
                parseWeeklyEarning(response);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set first, because onWeekSelected reads its parseContent and
        // preferenceHelper.
        activity = (EarningActivity) getActivity();
        utils = new WeekUtils();
        dailyEarnings = new ArrayList<>();
        // year is fixed at creation and weeks covers only that year. The screen therefore opens on
        // whatever week WeekUtils lists first.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        weeks = utils.getWeeks(year);
        // The first request is sent before setupDailyList creates dailyAdapter, which
        // parseWeeklyEarning dereferences. The reply must therefore arrive after onActivityCreated
        // finishes.
        onWeekSelected(weeks.get(0));
        calendarIcon.setOnClickListener(this);
        setupDailyList();
    }

    @Override
    public void onClick(View v) {
        // Only the calendar icon is registered with this listener. Any other id falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.ivWeekCalIcon:
                showWeekPicker();
                break;

            default:
                break;
        }

    }

}
