package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {

    private TripHistoryActivity screen;
    private RecyclerView rows;

    /** The stub server, and the session a sign-in of provider p1 leaves. */
    static StubServer signIn(Context context) throws Exception {
        StubServer server = TestBackend.start(context);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/providerslogin")
                .openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"country_phone_code\":\"+964\",\"phone\":\"7701234567\","
                    + "\"password\":\"secret1\"}").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8));
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.putProviderId(reply.getString("provider_id"));
        preferences.putSessionToken(reply.getString("token"));
        return server;
    }

    static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        screen = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        rows = screen.findViewById(R.id.history_recycler_view);
        TestBackend.waitFor(() -> rows.getAdapter() != null);
    }

    /** Each row as the list shows it: a day header's date, or a trip's passenger. */
    private List<String> shownRows() {
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows,
                    adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView header = holder.itemView.findViewById(R.id.tvHistoryHeaderDate);
            texts.add(header != null ? header.getText().toString() : ((TextView) holder.itemView
                    .findViewById(R.id.tvHistoryClientName)).getText().toString());
        }
        return texts;
    }

    private void pickDate(int id, int daysAgo) {
        screen.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String searchMessage() {
        ShadowToast.reset();
        screen.findViewById(R.id.ivSearchHistory).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private final List<String> all = Arrays.asList(day(0), "Omar Jabir", "Sara Ali", "Omar Jabir",
            day(1), "Sara Ali", day(3), "Omar Jabir", day(8), "Sara Ali", day(15), "Omar Jabir");

    @Test
    public void historyIsGroupedByDayNewestFirst() {
        assertEquals(all, shownRows());
    }

    @Test
    public void searchNeedsBothDatesAndKeepsTheRange() {
        assertEquals(screen.getString(R.string.msg_plz_select_valid_date), searchMessage());
        pickDate(R.id.rlToDate, 0);
        assertEquals(screen.getString(R.string.msg_plz_select_from_date), searchMessage());
        screen.findViewById(R.id.ivToolbarIcon).performClick();
        pickDate(R.id.rlFromDate, 3);
        assertEquals(screen.getString(R.string.msg_plz_select_to_date), searchMessage());
        pickDate(R.id.rlToDate, 1);
        assertEquals(null, searchMessage());
        assertEquals(all.subList(4, 8), shownRows());
    }

    @Test
    public void refreshShowsAllTripsAgain() {
        pickDate(R.id.rlFromDate, 1);
        pickDate(R.id.rlToDate, 0);
        screen.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(6, shownRows().size());
        screen.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(all, shownRows());
        String placeholder = screen.getString(R.string.text_select_date);
        assertEquals(placeholder, ((TextView) screen.findViewById(R.id.tvFromDate)).getText());
        assertEquals(placeholder, ((TextView) screen.findViewById(R.id.tvToDate)).getText());
    }

    @Test
    public void tappedTripOpensItsDetail() {
        TestBackend.waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("trip_id"));
        assertEquals("$", next.getStringExtra("currency"));
        assertEquals(1, next.getIntExtra("unit", 0));
    }
}
