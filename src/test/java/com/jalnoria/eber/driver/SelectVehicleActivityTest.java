/*
 * Robolectric tests for SelectVehicleActivity against the stub backend, with p1 signed in. In
 * setUp, p1 has three vehicles, the first of them current, marked by a visible check image.
 * Clicking a row asks the server to make that vehicle current, which only approved vehicles allow.
 * Add and edit buttons start AddVehicleDetailActivity, which the tests build from the started
 * intent, fill and save, and then cycle the list's lifecycle so it reloads its rows.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoria.eber.driver.models.DataManager;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp") // room for every row
public class SelectVehicleActivityTest {

    private Application app;
    private StubServer server;
    /**
     * The controller is kept so saveAndReturn can drive the list through its lifecycle.
     */
    private ActivityController<SelectVehicleActivity> list;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        TestBackend.signIn(app);
        // The shared DataManager keeps a vehicle id across uses; it is cleared so each test starts
        // with none.
        DataManager.getInstance().setVehicleId(null);
        list = Robolectric.buildActivity(SelectVehicleActivity.class).setup();
        rows = list.get().findViewById(R.id.rcvSelectVehicle);
        waitForRows(3);
    }

    /**
     * Waits for both the item count and a bound holder at the last position, since the adapter
     * count can change before layout binds the rows.
     */
    private void waitForRows(int count) {
        TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == count
                && rows.findViewHolderForAdapterPosition(count - 1) != null);
    }

    private View row(int position) {
        // Holds only for bound rows; an unbound position gives a null holder and this call throws.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean isCurrent(int position) {
        return row(position).findViewById(R.id.ivVehicleSelected).getVisibility() == View.VISIBLE;
    }

    /** Follows the list's click to the detail screen, as Android would start it. */
    private AddVehicleDetailActivity openDetail(View button, boolean isEdit) {
        button.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddVehicleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(isEdit, intent.getBooleanExtra("is_from_select_vehicle_activity", !isEdit));
        // Robolectric does not start the activity, so it is built from the recorded intent.
        return Robolectric.buildActivity(AddVehicleDetailActivity.class, intent).setup().get();
    }

    private void fill(AddVehicleDetailActivity detail, String name, String model, String plateNo) {
        ((EditText) detail.findViewById(R.id.etVehicleName)).setText(name);
        ((EditText) detail.findViewById(R.id.etVehicleModel)).setText(model);
        ((EditText) detail.findViewById(R.id.etVehiclePlateNo)).setText(plateNo);
        detail.findViewById(R.id.btnSaveVehicle).performClick();
    }

    /** Saves, then comes back to the list as the user does. */
    private void saveAndReturn(AddVehicleDetailActivity detail, int rowCount) {
        TestBackend.waitFor(detail::isFinishing);
        // Pause, stop, restart, start and resume play leaving the list and coming back, which
        // reloads its rows.
        list.pause().stop().restart().start().resume();
        waitForRows(rowCount);
    }

    @Test
    public void listShowsTheVehiclesAndTheCurrentOne() {
        assertEquals("Toyota Corolla", text(row(0), R.id.tvVehicleName));
        assertEquals("2019", text(row(0), R.id.tvVehicleModel));
        assertEquals("BGD 12345", text(row(0), R.id.tvVehiclePlateNo));
        assertTrue(isCurrent(0));
        assertFalse(isCurrent(1));
        assertFalse(isCurrent(2));
    }

    @Test
    public void pickingAnApprovedVehicleMakesItCurrentOnTheServer() {
        // The second vehicle is approved, so the server's current vehicle for p1 becomes v2 and
        // the check mark moves.
        row(1).performClick();
        TestBackend.waitFor(() -> "v2".equals(server.currentVehicleId("p1")));
        assertTrue(isCurrent(1));
        assertFalse(isCurrent(0));
    }

    @Test
    public void pickingAVehicleNotApprovedShowsAToast() {
        // The third vehicle is not approved: a toast appears and the server keeps v1.
        row(2).performClick();
        assertEquals(app.getString(R.string.message_vehicle_not_approved),
                ShadowToast.getTextOfLatestToast());
        assertFalse(isCurrent(2));
        assertEquals("v1", server.currentVehicleId("p1"));
    }

    @Test
    public void anAddedVehicleIsInTheList() {
        AddVehicleDetailActivity detail = openDetail(list.get().findViewById(R.id.btnAddVehicle),
                false);
        // A name of one space is refused like an empty one.
        fill(detail, " ", "2020", "BGD 55555");
        assertEquals(app.getString(R.string.msg_enter_vehicle_name),
                ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        fill(detail, "Nissan Sunny", "2020", "BGD 55555");
        // The added vehicle becomes a fourth row at the end and is not made current.
        saveAndReturn(detail, 4);
        assertEquals("Nissan Sunny", text(row(3), R.id.tvVehicleName));
        assertEquals("BGD 55555", text(row(3), R.id.tvVehiclePlateNo));
        assertFalse(isCurrent(3));
    }

    @Test
    public void anEditedVehicleIsChangedInTheList() {
        AddVehicleDetailActivity detail = openDetail(row(1).findViewById(R.id.ivEditVehicle), true);
        EditText name = detail.findViewById(R.id.etVehicleName);
        // The edit form loads the vehicle's details before it is filled.
        TestBackend.waitFor(() -> name.getText().toString().equals("Hyundai Elantra"));
        fill(detail, "Hyundai Sonata", "2023", "BGD 67890");
        // Editing keeps the list at three rows.
        saveAndReturn(detail, 3);
        assertEquals("Hyundai Sonata", text(row(1), R.id.tvVehicleName));
        assertEquals("2023", text(row(1), R.id.tvVehicleModel));
    }

    @Test
    public void everyFieldMustBeFilledAndAddStaysAddAfterAnEdit() {
        // an edit earlier leaves its id behind; the add button still opens an empty form
        DataManager.getInstance().setVehicleId("v1");
        AddVehicleDetailActivity detail = openDetail(list.get().findViewById(R.id.btnAddVehicle),
                false);
        // The title confirms the add form even with an id left in DataManager.
        assertEquals(app.getString(R.string.text_add_vehicle),
                ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        fill(detail, "Nissan Sunny", "", "BGD 55555");
        assertEquals(app.getString(R.string.msg_enter_vehicle_model),
                ShadowToast.getTextOfLatestToast());
        fill(detail, "Nissan Sunny", "2020", "");
        assertEquals(app.getString(R.string.msg_enter_plate_no), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }
}
