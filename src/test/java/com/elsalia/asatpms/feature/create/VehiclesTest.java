/*
 * Drives the vehicle screens through Robolectric and checks their effect both on screen and in
 * AppPreferences. Tests seed storage with store, start activities through start or startMain so
 * that endActivities can destroy them, and act through clicks, synthetic touches and looper
 * idling. Results between ActivityCreateDetail, ActivityCreateVehicle and MainActivity are
 * delivered by hand with receiveResult, reproducing the chain Android runs. The list and storage
 * are compared as comma-joined names, and dialogs are located by searching fragment managers.
 */
package com.elsalia.asatpms.feature.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.create.detail.ActivityCreateDetail;
import com.elsalia.asatpms.feature.create.dialog.DeleteVehicleDialog;
import com.elsalia.asatpms.feature.create.dialog.EditVehicleDialog;
import com.elsalia.asatpms.feature.create.dialog.GeneralDialog;
import com.elsalia.asatpms.feature.create.dialog.RenameVehicleDialog;
import com.elsalia.asatpms.feature.main.MainActivity;
import com.elsalia.asatpms.feature.settings.Screens;
import com.elsalia.asatpms.feature.settings.exchange.ActivityExchangeExplain;
import com.elsalia.asatpms.feature.settings.range.RangeActivity;
import com.elsalia.asatpms.feature.settings.ringtone.RingtoneActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorActivity;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicles: created through ActivityCreateVehicle and ActivityCreateDetail, listed, selected, renamed and deleted
 * on the main screen's vehicle tab, and the settings tab's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /**
     * The controller is kept so that tests can pause, resume and recreate the main screen;
     * recreate yields a new activity, which is why main is reassigned after it.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * create, detail and detailIntent are set by openDetail and read by done; receiveResult needs
     * the exact intent of the original request.
     */
    private ActivityCreateVehicle create;
    private Activity detail;
    private Intent detailIntent;
    /**
     * Every controller a test started, so that endActivities can tear each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** LocalBroadcastManager is one for the process: end the activities so their receivers leave with them. */
    @After
    public void endActivities() {
        // Teardown calls pause, stop and destroy in that order, the order Android uses to end a
        // resumed activity.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // on screen and its views can be clicked.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Replaces the stored list with one head-part vehicle per name, in argument order, each with a
     * fresh MonitorData; with no names, an empty list is passed.
     */
    private static void store(String... names) {
        List<ProfileVehicle> vehicles = new ArrayList<>();
        for (String name : names) {
            ProfileVehicle vehicle = new ProfileVehicle();
            vehicle.setName(name);
            vehicle.setVehicle(new Vehicle(Vehicle.PART_HEAD));
            vehicle.setMonitor(new MonitorData());
            vehicles.add(vehicle);
        }
        new AppPreferences(RuntimeEnvironment.getApplication()).setVehicles(vehicles);
    }

    private void startMain(String... storedNames) {
        store(storedNames);
        // Vehicles are stored before the main screen is built, so it can read them during setup.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(mainController);
        main = mainController.get();
    }

    /** Clicks the main screen's tab and returns the RecyclerView it shows. */
    private RecyclerView showTab(int tab, int listId) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).view.performClick();
        // Idling lets the pager's page change and the list's layout finish before they are
        // checked.
        ShadowLooper.idleMainLooper();
        // This assertion confirms that the click really switched pages, so the returned view
        // belongs to the intended tab.
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        return main.findViewById(listId);
    }

    /** The names the vehicle list shows, "+" for the add row. */
    private String rows(RecyclerView list) {
        // Idling first lets pending adapter updates lay out, so the child count matches the data.
        ShadowLooper.idleMainLooper();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_profile_vehicle);
            // A row without the name view is the add row and appends a bare "+", while each name
            // gets a trailing comma; two vehicles and the add row therefore read "A,B,+".
            names.append(name == null ? "+" : name.getText() + ",");
        }
        return names.toString();
    }

    private String stored() {
        StringBuilder names = new StringBuilder();
        // A new AppPreferences is read each time, so the result reflects what is persisted and not
        // what a screen holds.
        for (ProfileVehicle vehicle : new AppPreferences(RuntimeEnvironment.getApplication()).getVehicles()) {
            names.append(vehicle.getName()).append(",");
        }
        return names.toString();
    }

    /** Starts ActivityCreateVehicle, clicks a vehicle type, starts the detail it asks for; returns the boxes. */
    private ViewGroup openDetail(Intent createIntent, int typeButton, int boxesId) {
        create = start(ActivityCreateVehicle.class, createIntent);
        create.findViewById(typeButton).performClick();
        // The type button must start ActivityCreateDetail for a result; anything else fails the
        // test here.
        IntentForResult asked = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ActivityCreateDetail.class.getName(), asked.intent.getComponent().getClassName());
        // The intent is kept so that done can hand the result back against the same request.
        detailIntent = asked.intent;
        detail = start(ActivityCreateDetail.class, detailIntent);
        // Idling lets the detail screen finish work it posted before its box container is
        // returned.
        ShadowLooper.idleMainLooper();
        return detail.findViewById(boxesId);
    }

    private void tick(ViewGroup boxes, int... numbers) {
        for (int number : numbers) {
            // Numbers are 1-based positions, so number 3 clicks child index 2.
            boxes.getChildAt(number - 1).performClick();
        }
    }

    /** Clicks "done" on the detail and hands its result to ActivityCreateVehicle, as Android would. */
    private void done() {
        detail.findViewById(R.id.btn_done_bottombar).performClick();
        // The detail must finish on done. Its result code and data then go to create, which must
        // in turn finish with RESULT_OK.
        assertTrue(detail.isFinishing());
        shadowOf(create).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    private String configured(ProfileVehicle vehicle) {
        StringBuilder positions = new StringBuilder();
        Tire[] tires = vehicle.getVehicle().getTires();
        // The result is the tire count plus the 1-based slots of configured tires, and each
        // configured tire's position id must equal its slot. For example, ten tires with slots 3
        // and 6 set give "10:3,6,".
        for (int i = 0; i < tires.length; i++) {
            if (tires[i] != null && tires[i].isConfigured()) {
                assertEquals(String.valueOf(i + 1), tires[i].getPositionId());
                positions.append(i + 1).append(",");
            }
        }
        return tires.length + ":" + positions;
    }

    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T shown(Class<T> type) {
        ShadowLooper.idleMainLooper();
        // The fragments are copied into an ArrayList so that children can be appended while it is
        // walked by index. This makes the search breadth-first and reaches dialogs shown from
        // inside other dialogs.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // The first fragment of the requested type whose dialog is showing is returned, and
            // null otherwise; tests rely on null to assert that a dialog closed.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) return (T) fragment;
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private void click(DialogFragment dialog, int id) {
        // Idling after the click lets dismissals and any follow-up dialog settle.
        dialog.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createsHeadVehicleFromTheListsAddRow() {
        startMain();
        // Tab index 3 is the vehicle tab; with nothing stored, its list holds only the add row.
        RecyclerView list = showTab(3, R.id.rv_create);
        assertEquals("+", rows(list));
        list.getChildAt(0).performClick();
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityCreateVehicle.class.getName(), add.intent.getComponent().getClassName());
        // Main is paused while the create screens run and resumed after its result, matching the
        // pause and resume it gets on a device.
        mainController.pause();

        ViewGroup boxes = openDetail(add.intent, R.id.btn_left_create, R.id.rl_container_part_head_create);
        // The head part has ten boxes; a ticked box shows its position number and an unticked one
        // shows "?".
        assertEquals(10, boxes.getChildCount());
        tick(boxes, 3, 6);
        assertEquals("3", ((CheckBox) boxes.getChildAt(2)).getText().toString());
        assertEquals("?", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        done();
        // Main is given RESULT_OK with no data for its add request.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
        mainController.resume();

        List<ProfileVehicle> vehicles = new AppPreferences(main).getVehicles();
        assertEquals(1, vehicles.size());
        // The creation flow names the first vehicle "Vehicle 1".
        assertEquals("Vehicle 1", vehicles.get(0).getName());
        assertEquals("10:3,6,", configured(vehicles.get(0)));
        MonitorData monitor = vehicles.get(0).getMonitorData();
        assertEquals(1, monitor.getTemperatureUnit());
        // The new monitor data must hold temperature unit 1 and, for each of front, rear and
        // trailer, a range of 28 to 130 with a temperature of 100. The delta of 0 demands exact
        // values.
        double[] expected = {28, 130, 100, 28, 130, 100, 28, 130, 100};
        double[] actual = {monitor.getFrontTireRangeStart(), monitor.getFrontTireRangeEnd(), monitor.getFrontTireTemperature(),
                monitor.getRearTireRangeStart(), monitor.getRearTireRangeEnd(), monitor.getRearTireTemperature(),
                monitor.getTrailerTireRangeStart(), monitor.getTrailerTireRangeEnd(), monitor.getTrailerTireTemperature()};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], actual[i], 0);
        // The same list object now shows the new vehicle ahead of the add row.
        assertEquals("Vehicle 1,+", rows(list));
    }

    @Test
    public void detailNeedsAnEvenCountExitClearsAndNamesCountUpOnTop() {
        // This test starts ActivityCreateVehicle directly with an explicit intent, without the
        // main screen.
        Intent createIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateVehicle.class);
        ViewGroup boxes = openDetail(createIntent, R.id.btn_mid_create, R.id.rl_container_part_all_create);
        // The middle type button opens the whole-vehicle container with 22 boxes.
        assertEquals(22, boxes.getChildCount());
        View doneButton = detail.findViewById(R.id.btn_done_bottombar);
        View exitButton = detail.findViewById(R.id.btn_exit_bottombar);
        // With nothing ticked, done is hidden and exit is disabled.
        assertEquals(View.GONE, doneButton.getVisibility());
        assertFalse(exitButton.isEnabled());
        // At the counts checked here, done stays hidden and disabled with one box ticked, becomes
        // visible and enabled with two, and is disabled again with three.
        tick(boxes, 1);
        assertEquals(View.GONE, doneButton.getVisibility());
        assertFalse(doneButton.isEnabled());
        tick(boxes, 22);
        assertEquals(View.VISIBLE, doneButton.getVisibility());
        assertTrue(doneButton.isEnabled());
        tick(boxes, 5);
        assertFalse(doneButton.isEnabled());
        tick(boxes, 1); // unticked: 22 and 5 stay
        // The unticked box returns to "?", and the two boxes still ticked enable done again.
        assertEquals("?", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        assertTrue(doneButton.isEnabled());

        exitButton.performClick();
        ShadowLooper.idleMainLooper();
        // Exit disables both buttons and returns every box to unchecked with "?".
        assertFalse(doneButton.isEnabled());
        assertFalse(exitButton.isEnabled());
        for (int i = 0; i < 22; i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            assertFalse(box.isChecked());
            assertEquals("?", box.getText().toString());
        }
        // Positions 11 and 12 become the first saved vehicle.
        tick(boxes, 11, 12);
        assertTrue(doneButton.isEnabled());
        done();

        // The same intent is reused to create a second vehicle through the trailer type, which has
        // 12 boxes.
        boxes = openDetail(createIntent, R.id.btn_right_create, R.id.rl_container_part_trailer_create);
        assertEquals(12, boxes.getChildCount());
        for (int n : new int[]{12, 1, 4, 8}) Screens.tap(boxes.getChildAt(n - 1)); // a touch where the box lies on the screen
        done();

        List<ProfileVehicle> vehicles = new AppPreferences(detail).getVehicles();
        // The newest vehicle is stored first, so Vehicle 2 comes before Vehicle 1.
        assertEquals("Vehicle 2,Vehicle 1,", stored());
        // The boxes were ticked as 12, 1, 4, 8, yet the positions come out in slot order.
        assertEquals("12:1,4,8,12,", configured(vehicles.get(0)));
        assertEquals("22:11,12,", configured(vehicles.get(1)));
    }

    @Test
    public void tappingAVehicleMovesItToTheTopAndShowsTheDashboard() {
        startMain("A", "B", "C");
        RecyclerView list = showTab(3, R.id.rv_create);
        assertEquals("A,B,C,+", rows(list));
        // Pressing the vehicle button on the second row selects B.
        list.getChildAt(1).findViewById(R.id.btn_profile_vehicle).performClick();
        ShadowLooper.idleMainLooper();
        // B moves to the front while A and C keep their order, and the pager returns to page 0.
        assertEquals("B,A,C,", stored());
        assertEquals("B,A,C,+", rows(list));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void renameChangesListAndStorageButNotWithAnEmptyName() {
        startMain("A", "B");
        RecyclerView list = showTab(3, R.id.rv_create);
        // The edit button on the second row opens the edit dialog for B.
        list.getChildAt(1).findViewById(R.id.btn_profile_vehicle_edit).performClick();
        EditVehicleDialog edit = shown(EditVehicleDialog.class);
        assertEquals("Edit B", ((TextView) edit.getView().findViewById(R.id.tv_dialog_edit_vehicle)).getText().toString());
        click(edit, R.id.btn_rename_edit);
        RenameVehicleDialog rename = shown(RenameVehicleDialog.class);
        EditText name = rename.getView().findViewById(R.id.et_rename_vehicle);
        // The current name is offered as the field's hint.
        assertEquals("B", name.getHint().toString());

        // Confirming with the field left empty keeps the rename dialog open and leaves storage
        // unchanged.
        click(rename, R.id.btn_confirm_rename);
        assertNotNull(shown(RenameVehicleDialog.class));
        assertEquals("A,B,", stored());

        name.setText("Truck");
        // A non-empty name closes both dialogs and replaces B at the same position in storage and
        // in the list.
        click(rename, R.id.btn_confirm_rename);
        assertNull(shown(RenameVehicleDialog.class));
        assertNull(shown(EditVehicleDialog.class));
        assertEquals("A,Truck,", stored());
        assertEquals("A,Truck,+", rows(list));
    }

    @Test
    public void deleteAsksThenRemovesFromListAndStorageAndCancelCloses() {
        startMain("A", "B");
        RecyclerView list = showTab(3, R.id.rv_create);
        // The edit button on the first row targets A.
        list.getChildAt(0).findViewById(R.id.btn_profile_vehicle_edit).performClick();
        click(shown(EditVehicleDialog.class), R.id.btn_delete_edit);
        DeleteVehicleDialog delete = shown(DeleteVehicleDialog.class);
        assertEquals("Deleting A", ((TextView) delete.getView().findViewById(R.id.tv_dialog_delete_vehicle)).getText().toString());
        // Cancel closes only the delete dialog; the edit dialog stays showing, and the next step
        // uses it again.
        click(delete, R.id.btn_cancel_delete);
        assertNull(shown(DeleteVehicleDialog.class));
        assertEquals("A,B,", stored());

        click(shown(EditVehicleDialog.class), R.id.btn_delete_edit);
        // Confirm closes both dialogs and removes A from storage and from the list.
        click(shown(DeleteVehicleDialog.class), R.id.btn_confirm_delete);
        assertNull(shown(DeleteVehicleDialog.class));
        assertNull(shown(EditVehicleDialog.class));
        assertEquals("B,", stored());
        assertEquals("B,+", rows(list));

        list.getChildAt(0).findViewById(R.id.btn_profile_vehicle_edit).performClick();
        // Cancel in the edit dialog closes it and changes nothing.
        click(shown(EditVehicleDialog.class), R.id.btn_cancel_edit);
        assertNull(shown(EditVehicleDialog.class));
        assertEquals("B,", stored());
    }

    @Test
    public void dialogsRestoredWithTheScreenStillRenameAndDelete() {
        startMain("A", "B");
        showTab(3, R.id.rv_create).getChildAt(0).findViewById(R.id.btn_profile_vehicle_edit).performClick();
        click(shown(EditVehicleDialog.class), R.id.btn_delete_edit);
        // recreate destroys and rebuilds the activity with its saved state, giving a new instance.
        // The delete dialog must come back showing and still act on A.
        main = mainController.recreate().get();
        click(shown(DeleteVehicleDialog.class), R.id.btn_confirm_delete);
        assertNull(shown(EditVehicleDialog.class));
        assertEquals("B,", stored());
        // The list is looked up on the new activity, since the old views belong to the destroyed
        // one.
        assertEquals("B,+", rows(main.findViewById(R.id.rv_create)));

        ((RecyclerView) main.findViewById(R.id.rv_create)).getChildAt(0).findViewById(R.id.btn_profile_vehicle_edit).performClick();
        click(shown(EditVehicleDialog.class), R.id.btn_rename_edit);
        // The rename dialog is likewise restored after recreate and must still rename the
        // remaining vehicle.
        main = mainController.recreate().get();
        RenameVehicleDialog rename = shown(RenameVehicleDialog.class);
        ((EditText) rename.getView().findViewById(R.id.et_rename_vehicle)).setText("Truck");
        click(rename, R.id.btn_confirm_rename);
        assertNull(shown(EditVehicleDialog.class));
        assertEquals("Truck,", stored());
        assertEquals("Truck,+", rows(main.findViewById(R.id.rv_create)));
    }

    /** Taps a row as a finger would: the settings list reacts to touches, not to clicks. */
    private Intent tapSetting(RecyclerView settings, int row) {
        View item = settings.getChildAt(row);
        // The row's centre is computed in the RecyclerView's own coordinates, since getLeft and
        // getTop are relative to that parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap, and both go to the
        // RecyclerView so its touch handling sees them.
        settings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        settings.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The started intent is returned, or null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirScreensOrSayNoVehicles() {
        startMain();
        // Tab index 1 is the settings tab, which shows four rows.
        RecyclerView settings = showTab(1, R.id.rv_settings);
        assertEquals(4, settings.getChildCount());
        // The first row opens the ringtone screen even with no vehicle stored.
        assertEquals(RingtoneActivity.class.getName(), tapSetting(settings, 0).getComponent().getClassName());
        for (int row = 1; row < 4; row++) {
            // Rows 1 to 3 start nothing while no vehicle is stored; each shows a "no vehicles"
            // dialog, which its confirm button closes.
            assertNull(tapSetting(settings, row));
            GeneralDialog dialog = shown(GeneralDialog.class);
            assertEquals("no vehicles", ((TextView) dialog.getView().findViewById(R.id.tv_dialog_general)).getText().toString());
            click(dialog, R.id.btn_confirm_general);
            assertNull(shown(GeneralDialog.class));
        }

        store("A"); // read at each tap
        // Once a vehicle is stored, rows 1, 2 and 3 open the range, sensor and exchange
        // explanation screens in that order, with no dialog shown.
        Class<?>[] screens = {RangeActivity.class, SensorActivity.class, ActivityExchangeExplain.class};
        for (int row = 1; row < 4; row++) {
            assertEquals(screens[row - 1].getName(), tapSetting(settings, row).getComponent().getClassName());
        }
        assertNull(shown(GeneralDialog.class));
    }
}
