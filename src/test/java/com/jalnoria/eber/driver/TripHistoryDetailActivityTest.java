/*
 * Checks the trip detail screen against trips in the stub server's data: the summary, the date
 * labels, the map, the invoice dialog and rating. Each test resets the server and signs in through
 * TripHistoryActivityTest.signIn. open builds the screen with the extras a tapped history row
 * sends, then waits until the date text fills in. The text and visibility helpers read views from
 * either the screen or a dialog. Rating goes through the feedback dialog and waits for the toast
 * that answers it.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryDetailActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server reset here reloads its starting data, so a rating made in one test does not
        // carry into the next.
        server = TripHistoryActivityTest.signIn(app);
    }

    /** The detail screen as a tapped history row opens it, once the trip has come in. */
    private TripHistoryDetailActivity open(String tripId) {
        Intent intent = new Intent(app, TripHistoryDetailActivity.class)
                .putExtra("trip_id", tripId).putExtra("currency", "$").putExtra("unit", 1);
        TripHistoryDetailActivity screen = Robolectric
                .buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        // An empty date text means the trip reply has not been applied yet.
        TestBackend.waitFor(() -> text(screen, R.id.tvHistoryDetailDate).length() > 0);
        return screen;
    }

    private static String text(Object parent, int id) {
        // Accepts either a dialog or the detail screen; any other parent fails the cast.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : ((TripHistoryDetailActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private Dialog invoice(String tripId) {
        TripHistoryDetailActivity screen = open(tripId);
        // The button must read Invoice before it is pressed, so a trip without an invoice fails
        // here rather than on a missing dialog.
        assertEquals(screen.getString(R.string.text_invoice), text(screen, R.id.btnToolBar));
        screen.findViewById(R.id.btnToolBar).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailShowsTheTripSummary() {
        TripHistoryDetailActivity screen = open("t1");
        assertEquals("Sara Ali", text(screen, R.id.tvHistoryDetailClientName));
        assertEquals("Trip number: 5001", text(screen, R.id.tvHistoryTripNumber));
        // The test pins the cost with two decimals and the earning below it with one.
        assertEquals("$13.13", text(screen, R.id.tvHistoryDetailCost));
        assertEquals("$10.0", text(screen, R.id.tvProviderEarning));
        assertEquals("18 mins", text(screen, R.id.tvHistoryDetailTripTime));
        assertEquals("6 " + screen.getString(R.string.unit_km),
                text(screen, R.id.tvHistoryDetailDistance));
        assertEquals("Tahrir Square, Baghdad", text(screen, R.id.tvFareSrc));
        // t1 falls on the current day, so it is labelled Today instead of by date.
        assertEquals("Today", text(screen, R.id.tvHistoryDetailDate));
    }

    // an error page in place of the trip gives the screen back
    @Test
    public void errorPageClosesTheProgress() {
        // From here on, replies come from a path that answers with a plain-text 404 page.
        TestBackend.serveErrorPages(app);
        Robolectric.buildActivity(TripHistoryDetailActivity.class,
                new Intent(app, TripHistoryDetailActivity.class).putExtra("trip_id", "t1")).setup();
        // Passes once no progress dialog is showing; a progress dialog that stays up makes waitFor
        // throw after ten seconds.
        TestBackend.waitFor(() -> !TestBackend.progressShowing());
    }

    @Test
    public void olderTripsAreLabelledYesterdayOrByDate() {
        assertEquals("Yesterday", text(open("t3"), R.id.tvHistoryDetailDate));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // Three days back is expected as the day number with an ordinal suffix such as st or th,
        // followed by the full month name and the year.
        assertTrue(text(open("t4"), R.id.tvHistoryDetailDate).matches(day.get(Calendar.DAY_OF_MONTH)
                + "(st|nd|rd|th) " + new SimpleDateFormat("MMMM yyyy").format(day.getTime())));
    }

    @Test
    public void mapIsShownAndTouchOpensTheFullMap() {
        TripHistoryDetailActivity screen = open("t1");
        WebView map = screen.findViewById(R.id.webView);
        // The map page comes from the stub server, with the trip id as its query.
        String url = server.url() + "/map?trip_id=t1";
        assertEquals(url, shadowOf(map).getLastLoadedUrl());
        // A touch down at 5,5 on the small map is what should open the full map dialog.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The dialog is read from the screen's private field mapDialog, because no view leads to
        // it.
        Dialog full = ReflectionHelpers.getField(screen, "mapDialog");
        WebView fullMap = full.findViewById(R.id.webViewMap);
        assertEquals(url, shadowOf(fullMap).getLastLoadedUrl());
        // the page loaded
        shadowOf(fullMap).getWebViewClient().onPageFinished(fullMap, url);
        assertTrue(full.isShowing());
    }

    @Test
    public void invoiceShowsCashAndCardFaresWithoutZeroRows() {
        Dialog cash = invoice("t1");
        assertEquals("Paid in cash", text(cash, R.id.tvPaymentWith));
        assertEquals("Cash : 13.13", text(cash, R.id.tvInvoiceRemainAmount));
        // t1's tip, surge and trip type rows are hidden.
        assertEquals(View.GONE, visibility(cash, R.id.llTip));
        assertEquals(View.GONE, visibility(cash, R.id.llSurgePriceInvoice));
        assertEquals(View.GONE, visibility(cash, R.id.llTripType));

        Dialog card = invoice("t3");
        assertEquals("Paid by card", text(card, R.id.tvPaymentWith));
        // t3 was paid by card, and its tip row is shown with the tip amount.
        assertEquals("Card : 25.84", text(card, R.id.tvInvoiceRemainAmount));
        assertEquals(View.VISIBLE, visibility(card, R.id.llTip));
        assertEquals("$2.0", text(card, R.id.tvTipValue));
    }

    @Test
    public void invoiceOfAFixedPriceTripShowsOnlyItsPrice() {
        Dialog fixed = invoice("t6");
        assertEquals(View.VISIBLE, visibility(fixed, R.id.llTripType));
        assertEquals("Airport trip", text(fixed, R.id.tvInvoiceTripType));
        assertEquals("$9.1", text(fixed, R.id.tvFixedTripValue));
        // For a fixed price trip, the base price and other tax rows are hidden.
        assertEquals(View.GONE, visibility(fixed, R.id.llInvoiceBasePriceBox));
        assertEquals(View.GONE, visibility(fixed, R.id.llInvoiceOtherTax));
        // a cancelled trip has no invoice; an ended one not yet completed has
        assertEquals(View.GONE, open("t4").findViewById(R.id.btnToolBar).getVisibility());
        assertEquals(View.VISIBLE, open("t7").findViewById(R.id.btnToolBar).getVisibility());
    }

    private void rate(TripHistoryDetailActivity screen, float stars) {
        // Reset, so the wait below sees only the toast raised by this submit.
        ShadowToast.reset();
        screen.findViewById(R.id.llHistoryRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(stars);
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void ratingNeedsStarsAndThenHidesTheRow() {
        TripHistoryDetailActivity screen = open("t1");
        rate(screen, 0);
        assertEquals("Please give a rating.", ShadowToast.getTextOfLatestToast());
        rate(screen, 4);
        assertEquals("Rated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.llHistoryRate).getVisibility());
        // A freshly opened screen for t1 also hides the row, so the rating persisted beyond the
        // first screen.
        assertEquals(View.GONE, open("t1").findViewById(R.id.llHistoryRate).getVisibility());
    }

    @Test
    public void onlyUnratedTripsCanBeRatedOnce() {
        // t2 and t4 hide the rate row from the start.
        assertEquals(View.GONE, open("t2").findViewById(R.id.llHistoryRate).getVisibility());
        assertEquals(View.GONE, open("t4").findViewById(R.id.llHistoryRate).getVisibility());
        TripHistoryDetailActivity first = open("t1");
        // Both screens open before either rating, so both still show the rate row.
        TripHistoryDetailActivity second = open("t1");
        rate(first, 5);
        rate(second, 3);
        // The second submit gets the already-rated toast, and that screen keeps its row visible.
        assertEquals("This trip is already rated", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, second.findViewById(R.id.llHistoryRate).getVisibility());
    }
}
