/*
 * Checks MainActivity's tabs, its start-up navigation and its Bluetooth and location warning
 * dialogs under Robolectric. Helpers read what the tests assert: the current pager page, the
 * history button's visibility and the page object the adapter gives for a position. The first two
 * tests differ in whether a vehicle profile is stored in AppPreferences before the activity is
 * built, and that decides the tab it opens on. The second test also drives the dashboard through
 * local broadcasts and a new intent. The dialog test launches once with the defaults, then enables
 * Bluetooth and disables location on the shadows and launches again.
 */
package com.elsalia.asatpms.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.create.VehicleListFragment;
import com.elsalia.asatpms.feature.history.ActivityHistory;
import com.elsalia.asatpms.feature.main.monitor.MonitorFragment;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;
import com.elsalia.asatpms.service.BeaconService;
import com.elsalia.asatpms.ui.settings.SettingsFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, so the AppPreferences built on it and the started-service queue
     * read from its shadow belong to the same application as the activities built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Public so MonitorFragmentTest can switch tabs the same way; idling the main looper lets the
     * selection reach the pager and the tab's views before callers assert.
     */
    public static void select(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
    }

    private static int currentTab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static int historyVisibility(MainActivity activity) {
        return activity.findViewById(R.id.btn_history).getVisibility();
    }

    /**
     * Asks the pager's adapter for the item at a position; the tests treat the result as the page
     * shown there, reading its class, its view and its needsRefresh flag.
     */
    private static Object page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((MainPagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    @Test
    public void startShowsFourTabsStartsBeaconServiceAndOpensOnSecondTabWithoutVehicle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        Class<?>[] pages = {MonitorFragment.class, SettingsFragment.class, InfoFragment.class,
                VehicleListFragment.class};
        int[] icons = {R.drawable.selector_icon_1, R.drawable.selector_icon_3, R.drawable.selector_icon_4,
                R.drawable.selector_icon_2};
        String[] words = {"Monitor", "Settings", "Info", "Vehicles"};
        for (int i = 0; i < 4; i++) {
            // The three arrays are in tab order, so the page class, icon resource and label of
            // tabs 0 to 3 are checked together and a reordered tab fails at the first mismatch.
            assertEquals(pages[i], page(main, i).getClass());
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
            assertEquals(words[i], tabs.getTabAt(i).getText().toString());
        }
        // getNextStartedService removes and returns the first service started on the application;
        // it must be BeaconService, so any earlier start of another service fails this check.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), service.getComponent().getClassName());

        // no stored vehicle: the settings tab, without the history button
        assertEquals(1, currentTab(main));
        assertEquals(View.INVISIBLE, historyVisibility(main));

        // Tab 0 shows the history button and pressing it starts ActivityHistory; tab 2 hides the
        // button again, so its visibility follows the selected tab.
        select(main, 0);
        assertEquals(View.VISIBLE, historyVisibility(main));
        main.findViewById(R.id.btn_history).performClick();
        assertEquals(ActivityHistory.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        select(main, 2);
        assertEquals(View.INVISIBLE, historyVisibility(main));
    }

    @Test
    public void withVehicleTheDashboardIsOpenedRefreshedAndNavigatedTo() {
        Vehicle vehicle = new Vehicle(Vehicle.PART_HEAD);
        // Writes positions "1" to "10" straight into getTires() at indexes 0 to 9.
        for (int i = 0; i < 10; i++) {
            Tire tire = new Tire();
            tire.setPositionId(String.valueOf(i + 1));
            vehicle.getTires()[i] = tire;
        }
        ProfileVehicle profile = new ProfileVehicle();
        profile.setName("Truck");
        profile.setVehicle(vehicle);
        profile.setMonitor(new MonitorData());
        List<ProfileVehicle> vehicles = new ArrayList<>();
        vehicles.add(profile);
        // Stored before the activity is built, so MainActivity finds one vehicle at start-up; it
        // then opens on tab 0 with the history button shown, unlike the first test.
        new AppPreferences(app).setVehicles(vehicles);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, currentTab(main));
        assertEquals(View.VISIBLE, historyVisibility(main));
        MonitorFragment dashboard = (MonitorFragment) page(main, 0);
        View shown = dashboard.getView();
        assertEquals("Truck", ((TextView) shown.findViewById(R.id.tv_vehicle_main)).getText().toString());

        // a released tab marks the dashboard; navigating to it rebuilds it
        select(main, 3);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent(ActionNames.ACTION_TAB_RELEASE));
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so the looper is
        // idled after each send before the fragment's state is read.
        ShadowLooper.idleMainLooper();
        assertTrue(dashboard.needsRefresh);
        broadcasts.sendBroadcast(new Intent(ActionNames.ACTION_NAVIGATION_TO_DASHBOARD));
        ShadowLooper.idleMainLooper();
        assertEquals(0, currentTab(main));
        assertEquals(View.VISIBLE, historyVisibility(main));
        assertNotSame(shown, dashboard.getView());
        assertFalse(dashboard.needsRefresh);

        // the alarm notification's intent
        select(main, 2);
        // newIntent hands the intent to the running activity with the extra that asks for the
        // dashboard; starting from tab 2 shows that the extra moves the pager back to 0.
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra(ExtraKeys.EXTRA_NAVIGATION_TO_DASHBOARD, true));
        ShadowLooper.idleMainLooper();
        assertEquals(0, currentTab(main));
    }

    /**
     * Takes the latest dialog and checks that it is showing, that it is the only shown dialog, and
     * that its message view reads the given string resource.
     */
    private static AlertDialog shownDialog(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * AlertDialog buttons deliver their clicks through a handler message, so the main looper is
     * idled to let the listener run before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bluetoothOffClosesAppAndLocationOffOffersSettingsOrQuit() {
        // Bluetooth off, location on
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = shownDialog(R.string.bluetooth_warn_message);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());

        // Bluetooth on, location off
        ShadowDialog.reset();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = shownDialog(R.string.location_not_enabled_message);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Both clicks go to the same dialog: the positive button opens the location settings
        // screen and leaves the activity running, and the negative one then finishes it.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
