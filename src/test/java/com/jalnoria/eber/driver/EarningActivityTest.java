/*
 * Checks the weekly earnings screen against the stub backend. Each test signs in, opens the screen
 * (from the drawer or directly) and waits until the statement number for the expected week
 * appears. That number is "101-" plus the week's Monday, so waitForStatement both waits out the
 * asynchronous reply and proves which week was loaded. Tests then read the week range, the day
 * rows, the week picker dialog and the trip history that a day row opens.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The 800dp height gives the RecyclerView room to lay out its day rows as children, which
 * getChildAt and getChildCount below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class EarningActivityTest {

    private Application app;
    private EarningActivity screen;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        TestBackend.signIn(app);
    }

    /** Drawer → Earnings: the current week's statement and its days. */
    @Test
    public void opensOnCurrentWeek() {
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        NavigationView navigation = drawer.findViewById(R.id.navigationView);
        // Selecting the item only records the started intent; the test then builds the earnings
        // screen from that intent itself.
        drawer.onNavigationItemSelected(navigation.getMenu().findItem(R.id.navEarning));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EarningActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(EarningActivity.class, next).setup().get();
        // with(MONDAY) moves any day of the week back to that week's Monday, and the range shown
        // runs from it to the Sunday six days later.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        waitForStatement(monday);
        assertEquals(monday + " - " + monday.plusDays(6), text(R.id.tvWeeklyDate));
        // t1 and t2 today (t7 not completed): the last day row
        RecyclerView days = screen.findViewById(R.id.rcvDailyEarning);
        // The last row is today's, because the current week's rows end at today.
        View today = days.getChildAt(days.getAdapter().getItemCount() - 1);
        assertEquals(LocalDate.now().toString(), text(today, R.id.tvDailyDate));
        assertEquals("$16.20", text(today, R.id.tvDailyAmount));
    }

    /** The calendar icon → the previous week: its statement and days. */
    @Test
    public void picksAnotherWeek() {
        open();
        // List position 1 picks the week before the current one, as the expected Monday shows.
        Dialog picker = pickWeek(1);
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
        waitForStatement(monday);
        assertFalse(picker.isShowing());
        assertEquals(monday + " - " + monday.plusDays(6), text(R.id.tvWeeklyDate));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDailyView).getVisibility());
        // the current week's rows are replaced by that week's days
        RecyclerView days = screen.findViewById(R.id.rcvDailyEarning);
        assertTrue(days.getChildCount() > 0);
        // Every laid-out row must fall between that Monday and the next one, so no row of the
        // current week is left.
        for (int i = 0; i < days.getChildCount(); i++) {
            LocalDate day = LocalDate.parse(text(days.getChildAt(i), R.id.tvDailyDate));
            assertTrue(day + " in " + monday, !day.isBefore(monday) && day.isBefore(monday.plusDays(7)));
        }
    }

    /** A second tap on the icon stacks no picker; Cancel closes it and keeps the week. */
    @Test
    public void pickerOpensOnceAndCancels() {
        open();
        // Two taps in a row must still leave only one showing dialog that holds the week list.
        screen.findViewById(R.id.ivWeekCalIcon).performClick();
        screen.findViewById(R.id.ivWeekCalIcon).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.lvWeek) != null)
                .count());
        // btnClose is the Cancel button. Closing the picker must leave the current week's range in
        // place.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btnClose).performClick();
        assertFalse(picker.isShowing());
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        assertEquals(monday + " - " + monday.plusDays(6), text(R.id.tvWeeklyDate));
    }

    /** A week without trips (error 114): placeholders, no statement number, no day list. */
    @Test
    public void weekWithoutTripsShowsPlaceholder() {
        // the second driver has no trips
        TestBackend.signIn(app, "7707654321", "secret2");
        screen = Robolectric.buildActivity(EarningActivity.class).setup().get();
        // The placeholder total is the point to wait for. After error 114 both totals show "--",
        // and the statement number and day list are hidden.
        TestBackend.waitFor(() -> "--".equals(text(R.id.tvWeeklyTotal)));
        assertEquals("--", text(R.id.tvWeeklyRemainToPay));
        assertEquals(View.GONE, screen.findViewById(R.id.tvWeeklyId).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llDailyView).getVisibility());
    }

    /** A tapped day → the trip history of that day alone (t1, t2, t7 today). */
    @Test
    public void tappedDayOpensItsTrips() {
        open();
        RecyclerView days = screen.findViewById(R.id.rcvDailyEarning);
        // Tapping today's row starts the history screen for that single day, so its from and to
        // dates are both today.
        days.getChildAt(days.getAdapter().getItemCount() - 1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TripHistoryActivity.class.getName(), next.getComponent().getClassName());
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class, next)
                .setup().get();
        RecyclerView trips = history.findViewById(R.id.history_recycler_view);
        // The adapter is set only when the history reply arrives, so the test waits for it before
        // counting.
        TestBackend.waitFor(() -> trips.getAdapter() != null);
        String today = LocalDate.now().toString();
        assertEquals(today, text(history.getWindow().getDecorView(), R.id.tvFromDate));
        assertEquals(today, text(history.getWindow().getDecorView(), R.id.tvToDate));
        assertEquals(4, trips.getAdapter().getItemCount());
    }

    private void open() {
        screen = Robolectric.buildActivity(EarningActivity.class).setup().get();
        waitForStatement(LocalDate.now().with(DayOfWeek.MONDAY));
    }

    private Dialog pickWeek(int position) {
        screen.findViewById(R.id.ivWeekCalIcon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        ListView weeks = picker.findViewById(R.id.lvWeek);
        // performItemClick needs a row view, which the adapter builds here with no recycled view;
        // the position is also passed as the row id.
        weeks.performItemClick(weeks.getAdapter().getView(position, null, weeks), position,
                position);
        return picker;
    }

    private void waitForStatement(LocalDate monday) {
        // BASIC_ISO_DATE drops the dashes, so the number is "101-" followed by the Monday as
        // yyyyMMdd.
        String number = "101-" + monday.format(DateTimeFormatter.BASIC_ISO_DATE);
        TestBackend.waitFor(() -> number.equals(text(R.id.tvWeeklyId)));
    }

    private String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Searches under any root view, so the same helper reads rows of a list and views of other
     * screens.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
