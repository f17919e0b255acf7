/*
 * Checks the dashboard page and the history screen opened from it, against sensor readings fed in
 * through the Radio helper. Each test stores vehicle profiles, builds MainActivity, passes the
 * service intent that was started to Radio.start, and feeds readings with Radio.hear. The screens
 * are read as plain strings by shown, which flattens a list row or a box container into texts,
 * check marks and warning letters. show idles the main looper for 100 ms before every read. Order
 * matters in several tests: whether a vehicle is stored or a reading heard before the activity is
 * built, or while it is stopped, decides what the dashboard must pick up.
 */
package com.elsalia.asatpms.feature.main.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.history.ActivityHistory;
import com.elsalia.asatpms.feature.main.MainActivity;
import com.elsalia.asatpms.feature.main.MainActivityTest;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.service.BeaconService;
import com.elsalia.asatpms.service.Radio;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dashboard (MainActivity's first tab) and the history screen opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: every list row is laid out
public class MonitorFragmentTest {
    /**
     * Taken from Radio.phone() in setUp rather than from RuntimeEnvironment, and shared with the
     * AppPreferences built on it.
     */
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = Radio.phone();
        prefs = new AppPreferences(app);
        // Temperature is on by default in every test, which is why rows end with a temperature;
        // one test switches it off to see the row without it.
        prefs.setShowTemperature(true);
    }

    private static <T extends Activity> T show(T activity) {
        // Advances the main looper by 100 ms instead of only running what is due now, so tasks
        // posted with a short delay also run before the screen is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private MainActivity dashboard() {
        return show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The visible children: texts ("+" after a checked box), "!" and the first letter of each warning icon. */
    private static String shown(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Hidden children and the signal warning image are both skipped, so that image never
            // adds a "!" to the string.
            if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.img_warn_signal_monitor) continue;
            if (view instanceof TextView) out.append(' ').append(((TextView) view).getText());
            if (view instanceof CheckBox && ((CheckBox) view).isChecked()) out.append('+');
            // Each other visible image adds " !" and the first letter of its content description,
            // as in "1 18.1 psi 25.0 °C !P"; an image without a description would throw here.
            if (view instanceof ImageView) out.append(" !").append(view.getContentDescription().charAt(0));
        }
        return out.toString().trim();
    }

    private static String boxes(Activity activity, int container) {
        return shown(show(activity).findViewById(container));
    }

    private static String row(Activity activity, int list, int position) {
        // findViewByPosition only returns rows that are laid out, which is why the class fixes a
        // phone-sized screen; an off-screen row gives null and shown then throws.
        return shown((ViewGroup) ((RecyclerView) show(activity).findViewById(list)).getLayoutManager().findViewByPosition(position));
    }

    /**
     * Stores one car with sensors at positions 1 and 3 and sets its temperature unit to 1, which
     * the rows in these tests show as °F.
     */
    private void storeInFahrenheit() {
        ProfileVehicle car = Radio.store("My car", 10, "1", "11A2B", "3", "00C0D");
        car.getMonitorData().setTemperatureUnit(1);
        prefs.setVehicles(Collections.singletonList(car));
    }

    @Test
    public void dashboardShowsTheVehicleAndFollowsTheSensors() {
        // Three positions, the middle one with an empty sensor id: the boxes read "1+ ? 3+",
        // showing that position as "?" and unchecked, and the list holds two rows.
        Radio.store("My car", 10, "1", "11A2B", "2", "", "3", "00C0D");
        MainActivity main = dashboard();
        Radio.start(shadowOf(app).getNextStartedService());

        assertEquals("My car", ((TextView) main.findViewById(R.id.tv_vehicle_main)).getText().toString());
        assertEquals(R.drawable.home_icon_car1, shadowOf(((ImageView) main.findViewById(R.id.img_main)).getDrawable()).getCreatedFromResId());
        assertEquals("1+ ? 3+", boxes(main, R.id.container_main));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_main)).getAdapter().getItemCount());

        // After the first reading box 1 is no longer checked; after the second, which lowers the
        // shown pressure from 31.9 to 18.1 psi, it is checked again and the row ends with "!P".
        Radio.hear(Radio.CAR, 0x1A2B, 0xC1, 88);
        assertEquals("1 31.9 psi 25.0 °C", row(main, R.id.rv_main, 0));
        assertEquals("1 ? 3+", boxes(main, R.id.container_main));
        Radio.hear(Radio.CAR, 0x1A2B, 0xC1, 50);
        assertEquals("1 18.1 psi 25.0 °C !P", row(main, R.id.rv_main, 0));
        assertEquals("1+ ? 3+", boxes(main, R.id.container_main));
    }

    @Test
    public void storedWarningsComeBackInTheVehicleUnit() {
        storeInFahrenheit();
        // The service is started and the readings heard before MainActivity exists, so the
        // dashboard must load what was recorded meanwhile, shown in the vehicle's °F.
        Radio.start(new Intent(app, BeaconService.class));
        Radio.hear(Radio.CAR, 0x1A2B, 0xC1, 88);
        Radio.hear(Radio.CAR, 0x0C0D, 0x7F, 88);

        MainActivity main = dashboard();
        assertEquals("1 31.9 psi 77.0 °F", row(main, R.id.rv_main, 0));
        assertEquals("3 31.9 psi 77.0 °F !B", row(main, R.id.rv_main, 1));
        assertEquals("1 3+", boxes(main, R.id.container_main));
        // A new dashboard is built after temperature is switched off, and its first row then shows
        // pressure alone.
        prefs.setShowTemperature(false);
        assertEquals("1 31.9 psi", row(dashboard(), R.id.rv_main, 0));
    }

    @Test
    public void withoutVehicleItSaysSo() {
        assertEquals("No vehicles", ((TextView) dashboard().findViewById(R.id.tv_vehicle_main)).getText().toString());
    }

    /** Back from learning the new vehicle's sensors: SensorActivity's word, then MainActivity in front again. */
    private static MainActivity back(ActivityController<MainActivity> main) {
        LocalBroadcastManager.getInstance(main.get()).sendBroadcast(new Intent(ActionNames.ACTION_TAB_RELEASE));
        // The broadcast goes out first and restart and resume follow; show then idles the looper
        // before the activity is returned.
        return show(main.restart().resume().get());
    }

    @Test
    public void aFirstVehicleCreatedLaterIsFollowedOnceItsTabIsShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Radio.start(shadowOf(app).getNextStartedService());
        // The activity is stopped before the vehicle is stored, so it can only learn of the
        // vehicle on its way back; the reading comes after back and before tab 0 is selected.
        controller.pause().stop();
        Radio.store("My car", 10, "1", "11A2B", "3", "00C0D"); // the first vehicle, as ActivityCreateDetail stores it
        MainActivity main = back(controller);
        Radio.hear(Radio.CAR, 0x1A2B, 0xC1, 50);
        MainActivityTest.select(main, 0);
        // Both boxes are checked and the row carries the pressure warning, so the reading heard
        // before the tab was selected still reaches the dashboard.
        assertEquals("1+ 3+", boxes(main, R.id.container_main));
        assertEquals("1 18.1 psi 25.0 °C !P", row(main, R.id.rv_main, 0));
    }

    @Test
    public void aNewFirstVehicleWithMoreTyresIsFollowedOnceItsTabIsShown() {
        Radio.store("My car", 10, "1", "11A2B");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Radio.start(shadowOf(app).getNextStartedService());
        // Tab 1 is selected before stopping, so after the return the dashboard stays off screen
        // until select(main, 0).
        MainActivityTest.select(controller.get(), 1);
        controller.pause().stop();
        List<ProfileVehicle> vehicles = prefs.getVehicles();
        // The truck, with 22 as its second argument and sensors at positions 1 and 12, goes first
        // in the stored list ahead of the car, and its reading for position 12 arrives while
        // MainActivity is still stopped.
        vehicles.add(0, Radio.store("My truck", 22, "1", "01111", "12", "02222")); // as ActivityCreateDetail stores it
        prefs.setVehicles(vehicles);
        ShadowLooper.idleMainLooper();
        Radio.hear(Radio.TRUCK, 0x2222, 0x40 | 20, 20);
        MainActivity main = back(controller);
        MainActivityTest.select(main, 0);
        assertEquals("My truck", ((TextView) show(main).findViewById(R.id.tv_vehicle_main)).getText().toString());
        // The boxes now belong to the truck, and its second row shows position 12 with the reading
        // heard while the activity was stopped.
        assertEquals("1+ 12", boxes(main, R.id.container_main));
        assertEquals("12 100.1 psi 20.0 °C", row(main, R.id.rv_main, 1));
    }

    /** The three history rows, the record's day written D. */
    private static String rows(ActivityHistory history, String day) {
        // Joins the first three history rows with "|" and replaces every occurrence of the
        // record's date text with D, so the expected strings do not depend on the day the test
        // runs.
        return String.join("|", row(history, R.id.rv_history, 0), row(history, R.id.rv_history, 1),
                row(history, R.id.rv_history, 2)).replace(day, "D");
    }

    @Test
    public void historyShowsTheSelectedTireFollowsItAndResets() {
        storeInFahrenheit();
        MainActivity main = dashboard();
        Radio.start(shadowOf(app).getNextStartedService());
        Radio.hear(Radio.CAR, 0x1A2B, 0x80 | 65, 88); // 31.9 psi, 25 °C
        Radio.hear(Radio.CAR, 0x1A2B, 0x80 | 75, 50); // 18.1 psi, 35 °C
        Radio.hear(Radio.CAR, 0x0C0D, 65, 95);        // 34.4 psi, 25 °C
        // Read after the readings from the first history entry stored under the car's key; this is
        // the date text the rows show and rows() replaces.
        String day = prefs.getHistory("uuid-My car").get(0).getPressureLast_date(); // D below

        main.findViewById(R.id.btn_history).performClick();
        ActivityHistory history = show(Robolectric.buildActivity(ActivityHistory.class, shadowOf(main).getNextStartedActivity()).setup().get());
        // Tyre 1 is the one selected when history opens, and its rows already hold the last,
        // highest and lowest values from the two readings of that sensor.
        assertEquals("1+ 3", boxes(history, R.id.container_history));
        assertEquals("Last Recorded 18.1 psi D 95.0 °F D|Past High 31.9 psi D 95.0 °F D|Past Low 18.1 psi D 77.0 °F D", rows(history, day));

        Radio.hear(Radio.CAR, 0x1A2B, 0x80 | 85, 95); // 34.4 psi, 45 °C
        // A reading for tyre 3, heard while tyre 1 is selected, leaves the rows showing only tyre
        // 1's new values.
        Radio.hear(Radio.CAR, 0x0C0D, 65, 50);        // the other tyre
        assertEquals("Last Recorded 34.4 psi D 113.0 °F D|Past High 34.4 psi D 113.0 °F D|Past Low 18.1 psi D 77.0 °F D", rows(history, day));

        ViewGroup boxes = history.findViewById(R.id.container_history);
        // Clicking the container's child 2 moves the selection to tyre 3: box 3 becomes checked
        // and the rows switch to that sensor's values.
        boxes.getChildAt(2).performClick();
        assertEquals("1 3+", boxes(history, R.id.container_history));
        assertTrue(rows(history, day).startsWith("Last Recorded 18.1 psi D 77.0 °F D|Past High 34.4 psi D 77.0 °F D"));
        // Reset blanks all three rows of the selected tyre and removes its stored entry, leaving
        // one history entry under the car's key, the one for sensor 11A2B.
        history.findViewById(R.id.btn_reset_history).performClick();
        assertEquals("Last Recorded - psi -°F|Past High - psi -°F|Past Low - psi -°F", rows(history, day));
        assertEquals(1, prefs.getHistory("uuid-My car").size());
        assertEquals("11A2B", prefs.getHistory("uuid-My car").get(0).getSensorID());
    }
}
