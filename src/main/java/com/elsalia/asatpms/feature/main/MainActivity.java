/*
 * Hosts the four-tab main screen and keeps it in step with the background service. onCreate builds
 * the pager and tabs, starts BeaconService in the foreground and registers a local broadcast
 * receiver. The receiver's actions mark the dashboard for refresh or jump back to the starting
 * tab. Each resume checks Bluetooth and location and shows a blocking warning dialog when either
 * is off, and each pause dismisses those dialogs. The history button shows only on the first page,
 * and its visibility survives recreation through the saved state.
 */
package com.elsalia.asatpms.feature.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elsalia.asatpms.BaseActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPermissions;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.history.ActivityHistory;
import com.elsalia.asatpms.feature.main.monitor.MonitorFragment;
import com.elsalia.asatpms.service.BeaconService;

import common.android.util.Logger;

public class MainActivity extends BaseActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private ImageButton historyButton;
    private MainPagerAdapter pagerAdapter;

    /**
     * Each dialog is created on first use and then reused, so repeated resumes never stack a
     * second copy.
     */
    private AlertDialog bluetoothDialog;
    private AlertDialog locationDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy using this same instance.
     */
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    private View.OnClickListener createHistoryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, ActivityHistory.class));
            }
        };
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // On a release event, onDeviceUpdate does nothing yet, so the visible effect is
                // that the dashboard fragment is flagged to refresh.
                if (action.equals(ActionNames.ACTION_TAB_RELEASE)) {
                    onDeviceUpdate();
                    refreshDashboard();
                }

                else if (action.equals(ActionNames.ACTION_TAB_LOCK)) {
                    onNoDevicesFound();
                }

                else if (action.equals(ActionNames.ACTION_NAVIGATION_TO_DASHBOARD)) {
                    selectInitialTab();
                }
            }
        };
    }

    // Currently a no-op.
    private void onNoDevicesFound () {
    }

    /**
     * Chooses the start page from the stored vehicles: with at least one, page 0 (the monitor);
     * with none, page 1. The null check covers a call that arrives before initViews has set the
     * pager.
     */
    private void selectInitialTab() {
        if (viewPager == null) return;

        AppPreferences prefs = new AppPreferences(this);
        if (prefs.getVehicles().size() > 0)
            viewPager.setCurrentItem(0);

        else {
            viewPager.setCurrentItem(1);
            onNoDevicesFound();
        }
    }

    private void refreshDashboard() {
        // On a FragmentPagerAdapter, instantiateItem returns the fragment already attached at
        // position 0 if one exists, and only otherwise creates it through getItem. The cast relies
        // on MainPagerAdapter placing MonitorFragment at position 0.
        MonitorFragment monitorFragment = (MonitorFragment) pagerAdapter.instantiateItem(viewPager, 0);
        if (!monitorFragment.needsRefresh)
            monitorFragment.needsRefresh = true;
    }

    /**
     * Bundle key linking onSaveInstanceState to the restore in initViews.
     */
    private String visibilityStateKey = "state_action_history_visibility";

    // Currently a no-op.
    private void onDeviceUpdate () {
    }

    private void setHistoryButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so nearby views do
        // not shift between pages.
        int setVisible = visible ? View.VISIBLE : View.INVISIBLE;
        historyButton.setVisibility(setVisible);
    }

    private void initViews(Bundle savedInstanceState) {

        historyButton = findViewById(R.id.btn_history);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                setHistoryButtonVisible(position == 0);
            }
        });

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // With four pages, a limit of 3 keeps every page alive: from any page, three neighbours on
        // each side cover the other three, so no fragment is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so indexes 0 to 3 below match the
        // four pages. Because getPageTitle returns null, each tab's text and icon are set here by
        // index.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab dashBoard = tabLayout.getTabAt(0);
        TabLayout.Tab settingsTab = tabLayout.getTabAt(1);
        TabLayout.Tab infos = tabLayout.getTabAt(2);

        TabLayout.Tab vehicleListTab = tabLayout.getTabAt(3);

        dashBoard.setIcon(R.drawable.selector_icon_1);
        settingsTab.setIcon(R.drawable.selector_icon_3);
        infos.setIcon(R.drawable.selector_icon_4);
        vehicleListTab.setIcon(R.drawable.selector_icon_2);
        dashBoard.setText(R.string.tab_dashboard);
        settingsTab.setText(R.string.tab_settings);
        infos.setText(R.string.tab_info);
        vehicleListTab.setText(R.string.tab_vehicles);


        AppPreferences prefs = new AppPreferences(this);
        // Same start-page rule as selectInitialTab, applied directly while the pager is being
        // built.
        if (prefs.getVehicles().size() > 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
            onNoDevicesFound();
        }

        // On recreation the saved visibility wins. Otherwise visibility follows the page just
        // chosen; for example, with no vehicles page 1 is selected and the button is hidden.
        if (savedInstanceState != null) {
            boolean isVisible = savedInstanceState.getBoolean(visibilityStateKey);
            historyButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        else {
            setHistoryButtonVisible(viewPager.getCurrentItem() == 0);
        }

        historyButton.setOnClickListener(createHistoryClickListener());
    }

    private void toggleBluetoothWarning(boolean show) {

        if (bluetoothDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.bluetooth_warn_title);
            builder.setMessage(R.string.bluetooth_warn_message);
            // The only button closes the activity, and the dialog cannot be cancelled, so the main
            // screen is not usable while Bluetooth is off.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setCancelable(false);
            bluetoothDialog = builder.create();
        }

        // Showing an already-visible dialog or dismissing a hidden one has no effect, so onPause
        // can call both toggles with false every time.
        if (show)
            bluetoothDialog.show();

        else
            bluetoothDialog.dismiss();
    }

    private void toggleLocationWarning(boolean show) {

        if (locationDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.location_not_enabled_title);
            builder.setMessage(R.string.location_not_enabled_message);
            // Opens location settings without finishing, so onResume checks again on return and
            // shows the dialog again if location is still off.
            builder.setPositiveButton(R.string.dialog_btn_setting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_quit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            });
            builder.setCancelable(false);
            locationDialog = builder.create();
        }
        if (show) {
            locationDialog.show();
        } else {
            locationDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();

        initViews(savedInstanceState);

        Context context = this;
        Intent intent = new Intent(context, BeaconService.class);
        // ContextCompat uses startForegroundService on Android 8 and later and plain startService
        // below that.
        ContextCompat.startForegroundService(context, intent);

        filter = new IntentFilter();
        filter.addAction(ActionNames.ACTION_TAB_RELEASE);
        filter.addAction(ActionNames.ACTION_TAB_LOCK);
        filter.addAction(ActionNames.ACTION_NAVIGATION_TO_DASHBOARD);
        receiver = createReceiver();
        // Local broadcasts stay inside the app. The receiver stays registered until onDestroy, so
        // events are still handled while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // created the activity.
        this.setIntent(intent);

        Logger.log(MainActivity.class.getSimpleName(), "onNewIntent");

        // An intent without extras carries no navigation request. When the extras exist but lack
        // the flag, it reads as false.
        if (intent.getExtras() == null) {
            Logger.log(MainActivity.class.getSimpleName(), "return");
            return;
        }

        boolean isNavigateToDashboard = intent.getBooleanExtra(ExtraKeys.EXTRA_NAVIGATION_TO_DASHBOARD,
                false);
        Logger.log(MainActivity.class.getSimpleName(), "isNavigateToDashboard=" + isNavigateToDashboard);
        if (isNavigateToDashboard) {
            Logger.log(MainActivity.class.getSimpleName(), "navigateToDashboard()");
            selectInitialTab();
        }

    }

    @Override
    protected void onPause() {
        // Dialogs are dismissed before super.onPause so none stays up behind another screen;
        // onResume decides again whether to show them.
        toggleBluetoothWarning(false);
        toggleLocationWarning(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks run on every resume, so coming back from system settings updates the
        // warnings.
        boolean bleEnabled = AppPermissions.isBluetoothEnabled(this);
        if (!bleEnabled) toggleBluetoothWarning(true);

        boolean locationEnabled = AppPermissions.isLocationEnabled(this);
        if (!locationEnabled) toggleLocationWarning(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Looks the button up by id; it is the same view held in historyButton.
        int historyVisibility = findViewById(R.id.btn_history).getVisibility();
        outState.putBoolean(visibilityStateKey, historyVisibility == View.VISIBLE);
    }
}
