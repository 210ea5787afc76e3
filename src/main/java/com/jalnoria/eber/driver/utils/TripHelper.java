package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.Intent;

import com.jalnoria.eber.driver.TripHistoryActivity;

/**
 * Asks for the trips of one day: the trip history filtered from that day to that day.
 */
public class TripHelper {

    private final Context context;
    private Intent tripIntent;

    public TripHelper(Context context) {
        this.context = context;
    }

    public void requestTrip(String date) {
        tripIntent = new Intent(context, TripHistoryActivity.class);
        tripIntent.putExtra("date", date);
    }

    public Intent getTripIntent() {
        return tripIntent;
    }
}
