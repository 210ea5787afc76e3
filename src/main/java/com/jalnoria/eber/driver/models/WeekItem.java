package com.jalnoria.eber.driver.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * One week of a year: dates holds its first day at index 0 and its last day at index 1.
 */
public class WeekItem {

    private ArrayList<Date> dates;

    public ArrayList<Date> getDates() {
        return dates;
    }

    public void setDates(ArrayList<Date> dates) {
        this.dates = dates;
    }
}
