/*
 * Builds the weeks of a year, each as a pair of Monday and Sunday dates at midnight. It starts
 * from the current week, or from the week holding 31 December for a past year, and steps back
 * seven days at a time. A week counts while its Sunday falls in the year or later, so a future
 * year yields an empty list.
 */
package com.jalnoria.eber.driver.utils;

import com.jalnoria.eber.driver.models.WeekItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The weeks (Monday to Sunday) of a year up to today, the latest first.
 */
public class WeekUtils {

    public ArrayList<WeekItem> getWeeks(int year) {
        ArrayList<WeekItem> weeks = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        if (start.get(Calendar.YEAR) > year) {
            start.set(year, Calendar.DECEMBER, 31);
        }
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Calendar numbers Sunday 1 through Saturday 7. Monday (2) gives (2+5)%7 = 0 days back,
        // and Sunday (1) gives 6, so every date lands on its week's Monday.
        start.add(Calendar.DAY_OF_MONTH,
                -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        while (end.get(Calendar.YEAR) >= year) {
            WeekItem week = new WeekItem();
            ArrayList<Date> dates = new ArrayList<>();
            dates.add(start.getTime());
            dates.add(end.getTime());
            week.setDates(dates);
            weeks.add(week);
            start.add(Calendar.DAY_OF_MONTH, -7);
            end.add(Calendar.DAY_OF_MONTH, -7);
        }
        return weeks;
    }
}
