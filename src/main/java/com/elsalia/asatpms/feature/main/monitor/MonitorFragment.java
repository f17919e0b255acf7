/*
 * Shows the tyre dashboard for the first stored vehicle. onCreateView reads the vehicle list from
 * AppPreferences, picks a car drawing and builds checkboxes by tyre count, and creates a
 * TireMonitorAdapter for the list below. A one-shot global layout listener then sizes the car
 * image and overlay container from the measured area and places the checkboxes on a grid chosen by
 * the same count. While resumed, a local broadcast receiver applies live status updates to both
 * the list and the checkboxes, and each resume first replays the saved tyre states from
 * preferences. The checkBoxes list is indexed like the vehicle's tyre array, so index i of the
 * saved states, the checkboxes and the grid slots all refer to the same tyre.
 */
package com.elsalia.asatpms.feature.main.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.LevelCodes;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;
import com.elsalia.asatpms.model.WarningTire;

import java.util.ArrayList;
import java.util.List;

import common.android.util.Logger;

public class MonitorFragment extends Fragment {

    private RecyclerView tireList;
    private TireMonitorAdapter tireAdapter;
    AppPreferences dataStore;
    IntentFilter intentFilter;
    BroadcastReceiver statusReceiver;
    ImageView carImage;
    TextView vehicleNameText;
    /**
     * Checked in setUserVisibleHint; onCreateView resets it to false, so one request causes at
     * most one rebuild.
     */
    public boolean needsRefresh;
    RelativeLayout containerLayout;
    RelativeLayout tireContainer;
    /**
     * Length of the vehicle's tyre array, matched against Vehicle.PART_HEAD, PART_TRAILER and
     * PART_ALL to pick the drawing and the grid. It stays -1 when no vehicle is stored, and the
     * layout listener then positions nothing.
     */
    int tireCount = -1;
    /**
     * One checkbox per slot of the tyre array, including invisible ones for empty slots, so list
     * position equals tyre index; stays null when no vehicle is stored.
     */
    List<CheckBox> checkBoxes;

    /**
     * The listener runs after the first layout pass, when containerLayout and carImage have real
     * sizes, and removes itself at the end so later layout passes leave the sizes it set alone.
     */
    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int containerWidth = containerLayout.getWidth();
                int containerHeight = containerLayout.getHeight();
                // The usable area is 80% of the container each way; the car drawing may then be
                // held narrower still by a per-layout width factor.
                int tireWidth = (int)(containerWidth * 0.8);
                int tireHeight = (int)(containerHeight * 0.8);
                float carWidthScale = 1.0f;
                switch (tireCount) {
                    case Vehicle.PART_HEAD: carWidthScale = 0.9f; break;
                    case Vehicle.PART_TRAILER: carWidthScale = 0.8f; break;
                    case Vehicle.PART_ALL: carWidthScale = 0.5f; break;
                    default: carWidthScale = 1.0f; break;
                }
                int maxCarWidth = (int)(tireWidth * carWidthScale);
                int maxCarHeight = (int)(tireHeight * 1.0f);
                ViewGroup.LayoutParams carLayout = carImage.getLayoutParams();
                int imageWidth = carImage.getWidth();
                int imageHeight = carImage.getHeight();
                // Fit the car image into the available area while keeping its aspect ratio
                int carWidth = (int)((float)maxCarHeight / imageHeight * imageWidth);
                // Example: a 1000x1000 container gives an 800x800 area, and PART_HEAD caps the
                // width at 720. An image measured at 400x500 gives carWidth 800/500*400 = 640,
                // which fits, so the width becomes 640 and the height stays 800. An image at
                // 500x400 gives 1000, which is too wide, so the height becomes 400*720/500 = 576
                // and the width stays 800.
                if (carWidth > tireWidth) {
                    tireHeight = (int)(imageHeight * ((float)maxCarWidth / imageWidth));
                } else {
                    tireWidth = carWidth;
                }
                carLayout.width = tireWidth;
                carLayout.height = tireHeight;
                carImage.setLayoutParams(carLayout);
                // The full-vehicle grid is widened by 20% so its four columns extend past the
                // drawing; the car image keeps the size set just above.
                if (tireCount == Vehicle.PART_ALL) {
                    tireWidth = (int) (tireWidth * 1.2f);
                }

                // The overlay takes the car image's size (widened for PART_ALL), and the
                // layoutTires methods compute every checkbox position inside it.
                ViewGroup.LayoutParams containerParams = tireContainer.getLayoutParams();
                containerParams.width = tireWidth;
                containerParams.height = tireHeight;
                tireContainer.setLayoutParams(containerParams);
                switch (tireCount) {
                    case Vehicle.PART_HEAD: layoutTires10(tireWidth, tireHeight); break;
                    case Vehicle.PART_TRAILER: layoutTires12(tireWidth, tireHeight); break;
                    case Vehicle.PART_ALL: layoutTires22(tireWidth, tireHeight); break;
                    default: break;
                }
                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        return layoutListener;
    }

    /**
     * The receiver handles only ACTION_SEND_STATUS. It is registered in onResume and unregistered
     * in onPause, so updates sent while paused are missed here and are recovered through
     * restoreTireStates on the next resume.
     */
    private BroadcastReceiver createStatusReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(ActionNames.ACTION_SEND_STATUS)){
                    int typeWarn = intent.getExtras().getInt(ExtraKeys.EXTRA_TYPE_STATUS);
                    String idPosition = intent.getExtras().getString(ExtraKeys.EXTRA_ID_POSITION);
                    double pressure = intent.getExtras().getDouble(ExtraKeys.EXTRA_PRESSURE);
                    int temperature = intent.getExtras().getInt(ExtraKeys.EXTRA_TEMPERATURE);
                    boolean isSignalExists = intent.getExtras().getBoolean(ExtraKeys.EXTRA_SIGNAL);
                    // the dashboard was built with no vehicle
                    if(tireAdapter == null) {
                        return;
                    }

                    // The list row is updated first; the adapter finds rows by position id, the
                    // same key used to match the checkboxes below.
                    tireAdapter.updateTireWarning(idPosition, typeWarn, pressure,
                            temperature, isSignalExists);

                    // Checkboxes are matched by their text, which holds the position id only for
                    // tyres with a sensor. A sensorless tyre shows "?" and an empty slot's text is
                    // never set here, so these normally match nothing.
                    for(CheckBox cb : checkBoxes) {
                        final String id = cb.getText().toString();
                        if(id != null && id.equals(idPosition)) {
                            // WARN_NONE unchecks the box and the four warning codes check it; any
                            // other code leaves the box as it is.
                            if(typeWarn == LevelCodes.WARN_NONE) {
                                cb.setChecked(false);
                            } else if(typeWarn == LevelCodes.WARN_PRESSURE ||
                                    typeWarn == LevelCodes.WARN_TEMPERATURE ||
                                    typeWarn == LevelCodes.WARN_BATTERY ||
                                    typeWarn == LevelCodes.WARN_SIGNAL) {
                                cb.setChecked(true);
                            }
                        }
                    }
                }
            }
        };

        return receiver;
    }

    /**
     * Places up to 22 checkboxes on an 8-row by 4-column grid. Indices 0 and 1 sit on a top row at
     * the left and right edges, 2 to 9 fill two rows of four below it, and 10 to 21 fill three
     * rows of four anchored to the bottom edge. Example with height 800: iconHeight is 100, the
     * top margin 16 and the bottom margin 8, giving rows at y = 16, 132, 232, 492, 592 and 692.
     */
    private void layoutTires22(int containerWidth, int containerHeight) {
        int rowNo = 8;
        int colNo = 4;
        int iconWidth = (int)(containerWidth / (float)colNo);
        int iconHeight = (int)(containerHeight / (float)rowNo);
        int marginTopSmall = (int)(containerHeight * 0.02f);
        int marginBottom = (int)(containerHeight * 0.01f);
        int topRow1 = marginTopSmall;
        int topRow2 = marginTopSmall + iconHeight + marginTopSmall;
        int topRow3 = topRow2 + iconHeight;
        int topRow4 = containerHeight - iconHeight * 3 - marginBottom;
        int topRow5 = containerHeight - iconHeight * 2 - marginBottom;
        int topRow6 = containerHeight - iconHeight * 1 - marginBottom;
        float iconX = 0;
        float iconY = 0;
        for(int i = 0; i < checkBoxes.size(); i++) {
            CheckBox cb = checkBoxes.get(i);
            // addView fails for a view that already has a parent, so a box placed by an earlier
            // pass is detached first.
            if(cb.getParent() != null) {
                ((ViewGroup)cb.getParent()).removeView(cb);
            }
            cb.setWidth(iconWidth);
            cb.setHeight(iconHeight);
            if (i >= 0 && i < 2) {
                // Multiplying by 3 puts index 0 in column 0 and index 1 in column 3.
                iconX = iconWidth * i * 3;
                iconY = topRow1;
            } else if (i >= 2 && i < 6) {
                iconX = iconWidth * (i - 2);
                iconY = topRow2;
            } else if (i >= 6 && i < 10) {
                iconX = iconWidth * (i - 6);
                iconY = topRow3;
            } else if (i >= 10 && i < 14) {
                iconX = iconWidth * (i - 10);
                iconY = topRow4;
            } else if (i >= 14 && i < 18) {
                iconX = iconWidth * (i - 14);
                iconY = topRow5;
            } else if (i >= 18 && i < 22) {
                iconX = iconWidth * (i - 18);
                iconY = topRow6;
            }
            cb.setX(iconX);
            cb.setY(iconY);
            // Scaling shrinks each box to 80% on screen about its centre without changing its
            // layout size, which leaves a gap between neighbours.
            cb.setScaleX(0.8f);
            cb.setScaleY(0.8f);
            tireContainer.addView(cb);
        }
    }

    /**
     * Places up to 10 checkboxes on a 4x4 grid: indices 0 and 1 at the left and right edges, 10%
     * of the height down, and 2 to 9 in two rows of four above the bottom margin. Example with
     * height 400: iconHeight 100 and margin 10 give rows at y = 40, 190 and 290.
     */
    private void layoutTires10(int containerWidth, int containerHeight) {
        int rowNo = 4;
        int colNo = 4;
        int iconWidth = (int)(containerWidth / (float)colNo);
        int iconHeight = (int)(containerHeight / (float)rowNo);
        int marginBottom = (int)(containerHeight * 0.025f);
        int bottomRow1 = containerHeight - iconHeight * 2 - marginBottom;
        int bottomRow2 = containerHeight - iconHeight * 1 - marginBottom;
        float iconX = 0;
        float iconY = 0;
        for(int i = 0; i < checkBoxes.size(); i++) {
            CheckBox cb = checkBoxes.get(i);
            if(cb.getParent() != null) {
                ((ViewGroup)cb.getParent()).removeView(cb);
            }
            cb.setWidth(iconWidth);
            cb.setHeight(iconHeight);
            if (i == 0 || i == 1) {
                iconX = i == 1 ? iconWidth * 3 : 0;
                iconY = containerHeight * 0.1f;
            } else if (i >= 2 && i < 6) {
                iconX = iconWidth * (i - 2);
                iconY = bottomRow1;
            } else if (i >= 6 && i < 10) {
                iconX = iconWidth * (i - 6);
                iconY = bottomRow2;
            }
            cb.setX(iconX);
            cb.setY(iconY);
            cb.setScaleX(0.8f);
            cb.setScaleY(0.8f);
            tireContainer.addView(cb);
        }
    }

    /**
     * Places up to 12 checkboxes in three rows of four on a 5-row grid, stacked up from the bottom
     * margin. Example with height 500: iconHeight 100 and margin 10 give rows at y = 190, 290 and
     * 390.
     */
    private void layoutTires12(int containerWidth, int containerHeight) {
        int rowNo = 5;
        int colNo = 4;
        int iconWidth = (int)(containerWidth / (float)colNo);
        int iconHeight = (int)(containerHeight / (float)rowNo);
        int marginBottom = (int)(containerHeight * 0.02f);
        int bottomRow1 = containerHeight - iconHeight * 3 - marginBottom;
        int bottomRow2 = containerHeight - iconHeight * 2 - marginBottom;
        int bottomRow3 = containerHeight - iconHeight * 1 - marginBottom;
        float iconX = 0;
        float iconY = 0;
        for(int i = 0; i < checkBoxes.size(); i++) {
            CheckBox cb = checkBoxes.get(i);
            if(cb.getParent() != null) {
                ((ViewGroup)cb.getParent()).removeView(cb);
            }
            cb.setWidth(iconWidth);
            cb.setHeight(iconHeight);
            if (i >= 0 && i < 4) {
                iconX = iconWidth * i;
                iconY = bottomRow1;
            } else if (i >= 4 && i < 8) {
                iconX = iconWidth * (i - 4);
                iconY = bottomRow2;
            } else if (i >= 8 && i < 12) {
                iconX = iconWidth * (i - 8);
                iconY = bottomRow3;
            }
            cb.setX(iconX);
            cb.setY(iconY);
            cb.setScaleX(0.8f);
            cb.setScaleY(0.8f);
            tireContainer.addView(cb);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(statusReceiver);
        Logger.log(MonitorFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger.log(MonitorFragment.class.getSimpleName(), "onResume");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(statusReceiver, intentFilter);
        // Runs after registration, so the saved snapshot is applied first and any later broadcast
        // overrides it.
        restoreTireStates();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(MonitorFragment.class.getSimpleName(), "onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is created here, before the first onResume registers it. It reads
        // tireAdapter and checkBoxes only when a broadcast arrives, and by then onCreateView has
        // set them.
        statusReceiver = createStatusReceiver();
    }

    /**
     * Replays the saved states. tires[i] and checks[i] belong to the tyre in slot i, so each
     * non-null entry updates the matching list row by position id and sets checkbox i. Nothing is
     * applied if either array is missing, and null entries leave their slot as built.
     */
    public void restoreTireStates() {
        boolean[] checks = dataStore.getCheckStates();
        WarningTire[] tires = dataStore.getTires();
        if(checks == null || tires == null) {
            Logger.log(MonitorFragment.class.getSimpleName(), "onActivityCreated return");
            return;
        }
        Logger.log(MonitorFragment.class.getSimpleName(), "onActivityCreated json=" +
                new Gson().toJson(checks) + "\n" + new Gson().toJson(tires));
        // no tyres on the dashboard, or the stored states are for a vehicle with more tyres than its view
        if(tireAdapter == null || tires.length > checkBoxes.size()) {
            return;
        }
        for(int i = 0; i < tires.length; i++) {
            if(tires[i] != null) {
                WarningTire tire = tires[i];
                Logger.log(MonitorFragment.class.getSimpleName(),
                        "tire.getPositionId()" + tire.getPositionId());
                Logger.log(MonitorFragment.class.getSimpleName(), "checks[i]" + checks[i]);
                tireAdapter.updateTire(tire.getPositionId(), tire.getPressure(), tire.getTemperature(),
                        tire.isPressureFunctioning(), tire.isTemperatureFunctioning(),
                        tire.isBatteryFunctioning(), tire.isSignalFunctioning());
                checkBoxes.get(i).setChecked(checks[i]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so it outlives view rebuilds caused by detach and
        // attach.
        intentFilter = new IntentFilter(ActionNames.ACTION_SEND_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(MonitorFragment.class.getSimpleName(), "onCreateView");
        View view = inflater.inflate(R.layout.fragment_main,
                container, false);

        containerLayout = view.findViewById(R.id.ll_container_main);
        tireContainer = view.findViewById(R.id.container_main);
        carImage = view.findViewById(R.id.img_main);
        // Added before any sizes are known; the listener does its work on the first layout pass.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());
        vehicleNameText = view.findViewById(R.id.tv_vehicle_main);
        needsRefresh = false;

        dataStore = new AppPreferences(getContext());
        // A null or empty list leaves only the no-vehicles text and returns with no checkboxes or
        // adapter. The receiver and restoreTireStates both check for that.
        List<ProfileVehicle> vehicles = dataStore.getVehicles();
        if(vehicles == null) {
            vehicleNameText.setText(R.string.no_vehicles);
            return view;
        }
        if(vehicles.size() == 0) {
            vehicleNameText.setText(R.string.no_vehicles);
            return view;
        }
        // Only the first stored vehicle is shown.
        int selected = 0;
        ProfileVehicle profileVehicle = vehicles.get(selected);
        Vehicle vehicle = profileVehicle.getVehicle();
        vehicleNameText.setText(profileVehicle.getName());
        tireCount = vehicle.getTires().length;

        checkBoxes = new ArrayList<>();
        if(tireCount == -1) {
            return view;
        }

        CheckBox cb;
        // The tyre array length selects the drawing and how many boxes to build. A length matching
        // none of the three cases builds no boxes and sets no drawing, though the adapter is still
        // created below.
        switch(tireCount) {
            case Vehicle.PART_HEAD: {
                carImage.setImageResource(R.drawable.home_icon_car1);
                for(int i = 0; i < Vehicle.PART_HEAD; i++) {
                    // Inflated with no parent; the layout listener adds it to tireContainer later.
                    cb = (CheckBox)inflater.inflate(
                            R.layout.checkbox_monitor, null);
                    Tire tire = vehicle.getTires()[i];
                    // An empty slot still gets an invisible box, so later indices stay aligned
                    // with the tyre array and the grid positions.
                    if(tire == null) {
                        cb.setVisibility(View.INVISIBLE);
                    } else {
                        // A tyre with no sensor id shows "?" in black on the empty-shape
                        // background and stays unchecked; a tyre with a sensor shows its position
                        // id in white and starts checked.
                        if(TextUtils.isEmpty(tire.getSensorId())) {
                            cb.setText("?");
                            int color = getResources().getColor(R.color.TPMS_BLACK);
                            cb.setTextColor(color);
                            cb.setBackgroundResource(R.drawable.shape_tire_monitor_empty);
                        } else {
                            cb.setText(tire.getPositionId());
                            cb.setTextColor(ContextCompat.getColor(
                                    getContext(), R.color.TPMS_WHITE));
                            cb.setChecked(true);
                        }
                    }
                    checkBoxes.add(cb);
                }
            }
            break;

            // Same per-slot rules as above, with the drawing for this tyre count.
            case Vehicle.PART_TRAILER: {
                carImage.setImageResource(R.drawable.home_icon_car3);
                for(int i = 0; i < Vehicle.PART_TRAILER; i++) {
                    cb = (CheckBox)inflater.inflate(
                            R.layout.checkbox_monitor, null);
                    Tire tire = vehicle.getTires()[i];
                    if(tire == null) {
                        cb.setVisibility(View.INVISIBLE);
                    } else {
                        if(TextUtils.isEmpty(tire.getSensorId())) {
                            cb.setText("?");
                            int color = getResources().getColor(R.color.TPMS_BLACK);
                            cb.setTextColor(color);
                            cb.setBackgroundResource(R.drawable.shape_tire_monitor_empty);
                        } else {
                            cb.setText(tire.getPositionId());
                            cb.setTextColor(ContextCompat.getColor(
                                    getContext(), R.color.TPMS_WHITE));
                            cb.setChecked(true);
                        }
                    }
                    checkBoxes.add(cb);
                }
            }
            break;

            // Same per-slot rules again, for the largest grid.
            case Vehicle.PART_ALL: {
                carImage.setImageResource(R.drawable.home_icon_car2);

                for(int i = 0; i < Vehicle.PART_ALL; i++) {
                    cb = (CheckBox)inflater.inflate(R.layout.checkbox_monitor, null);
                    Tire tire = vehicle.getTires()[i];
                    if(tire == null) {
                        cb.setVisibility(View.INVISIBLE);
                    } else {
                        if(TextUtils.isEmpty(tire.getSensorId())) {
                            cb.setText("?");
                            int color = getResources().getColor(R.color.TPMS_BLACK);
                            cb.setTextColor(color);
                            cb.setBackgroundResource(R.drawable.shape_tire_monitor_empty);
                        } else {
                            cb.setText(tire.getPositionId());
                            cb.setTextColor(ContextCompat.getColor(
                                    getContext(), R.color.TPMS_WHITE));
                            cb.setChecked(true);
                        }
                    }
                    checkBoxes.add(cb);
                }
            }

        }

        int temperatureUnit = profileVehicle.getMonitorData().getTemperatureUnit();

        // The adapter gets the same tyre array but keeps only tyres with a sensor id, so its rows
        // match checkboxes by position id, not by index.
        tireAdapter = new TireMonitorAdapter(vehicle.getTires(), temperatureUnit, dataStore);

        tireList = view.findViewById(R.id.rv_main);
        tireList.setHasFixedSize(true);
        tireList.setLayoutManager(new LinearLayoutManager(getContext()));
        tireList.setNestedScrollingEnabled(false);
        tireList.setAdapter(tireAdapter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The view is rebuilt only when a refresh was requested and the fragment becomes visible.
        if (visible && this.needsRefresh) {
            // Re-attach the fragment so its view is rebuilt
            FragmentTransaction ft = getParentFragmentManager()
                    .beginTransaction();
            // Detach and attach in one transaction destroy the view and run onCreateView again,
            // which rereads the vehicle from preferences and clears needsRefresh.
            ft.detach(this);
            ft.attach(this);
            ft.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(MonitorFragment.class.getSimpleName(), "onDestroyView");
    }
}
