/*
 * Edits the alarm pressure ranges and temperature thresholds of the first vehicle profile held in
 * AppPreferences. onCreate takes that profile's MonitorData as a working object: three
 * RangeSeekBars added in code write pressure ranges into it, and the temperature SeekBars write
 * through RangeController and its toCelsius conversion. RangeController is built with this
 * activity, which implements RangeView, so the view methods here set temperature text, bar
 * progress and unit. The vehicle's tire count picks which front, rear and trailer sections are
 * shown and set up. saveMonitorData writes the working object back to the first stored profile and
 * sends ACTION_TAB_RELEASE, on the back button, back press and state saving.
 */
package com.elsalia.asatpms.feature.settings.range;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Vehicle;

import java.util.List;

import common.android.util.Logger;

public class RangeActivity extends BottomBarActivity implements RangeView, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    TextView frontPressureText;
    TextView frontTemperatureText;
    SeekBar frontPressureLeftBar;
    SeekBar frontPressureRightBar;
    SeekBar frontTemperatureBar;
    TextView rearPressureText;
    TextView rearTemperatureText;
    SeekBar rearPressureLeftBar;
    SeekBar rearPressureRightBar;
    SeekBar rearTemperatureBar;

    TextView trailerPressureText;
    TextView trailerTemperatureText;
    SeekBar trailerPressureLeftBar;
    SeekBar trailerPressureRightBar;
    SeekBar trailerTemperatureBar;

    View frontProgressView;
    View rearProgressView;
    View trailerProgressView;

    CheckBox temperatureUnitBox;
    CheckBox temperatureEnableBox;
    TextView frontTitleText;
    TextView rearTitleText;
    TextView trailerTitleText;
    /**
     * Maximum progress of the temperature bars, read from resources; every progress-to-temperature
     * conversion uses it.
     */
    int maxTemperatureProgress;
    int tireCount;
    View seekbarContainer;

    PressureTextBinder pressureLabels;

    RangeController controller;
    AppPreferences settingsStore;
    /**
     * Working copy of the first profile's monitor settings; the seek bars change it, and it is
     * persisted only when saveMonitorData runs.
     */
    private MonitorData monitorData;
    private String vehicleName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range);
        // The custom back button saves before finishing, so edits made on this screen are written
        // to the store.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMonitorData();
                finish();
            }
        });
        getDoneButton().setVisibility(View.GONE);
        getExitButton().setVisibility(View.GONE);

        settingsStore = new AppPreferences(RangeActivity.this);
        List<ProfileVehicle> profileVehicles = settingsStore.getVehicles();
        // With no stored vehicle, every other field stays null; onCheckedChanged checks controller
        // for this reason.
        if (profileVehicles == null) return;
        if (profileVehicles.size() == 0) return;

        monitorData = profileVehicles.get(0).getMonitorData();
        temperatureUnitBox = findViewById(R.id.checkBox_temp_unit);
        temperatureEnableBox = findViewById(R.id.checkBox_temp_enable);
        temperatureUnitBox.setOnCheckedChangeListener(this);
        temperatureEnableBox.setOnCheckedChangeListener(this);

        seekbarContainer = findViewById(R.id.view_range_seekbar);
        seekbarContainer.setVisibility(View.GONE);
        LinearLayout frontPressureLayout = findViewById(R.id.llFrontPreasureValue);
        LinearLayout rearPressureLayout = findViewById(R.id.llRearPreasureValue);
        LinearLayout trailerPressureLayout = findViewById(R.id.llTrailerPreasureValue);
        frontProgressView = findViewById(R.id.view_progress_front_tire);
        rearProgressView = findViewById(R.id.view_progress_rear_tire);
        trailerProgressView = findViewById(R.id.view_progress_trailer_tire);
        frontTitleText = findViewById(R.id.tv_title_front_tire);
        rearTitleText = findViewById(R.id.tv_title_rear_tire);
        trailerTitleText = findViewById(R.id.tv_title_trailer_tire);
        frontPressureText = findViewById(R.id.tv_pressure_front_tire);
        frontTemperatureText = findViewById(R.id.tv_temperature_front_tire);
        frontPressureLeftBar = findViewById(R.id.sb_front_tire_pressure_left);
        // The plain pressure SeekBars are hidden; pressure is edited through the RangeSeekBars
        // added to the pressure layouts below.
        frontPressureLeftBar.setVisibility(View.GONE);
        frontPressureRightBar = findViewById(R.id.sb_front_tire_pressure_right);
        frontPressureRightBar.setVisibility(View.GONE);
        frontTemperatureBar = findViewById(R.id.sb_front_tire_temperature);
        frontTemperatureBar.setOnSeekBarChangeListener(this);
        rearPressureText = findViewById(R.id.tv_pressure_rear_tire);
        rearTemperatureText = findViewById(R.id.tv_temperature_rear_tire);
        rearPressureLeftBar = findViewById(R.id.sb_rear_tire_pressure_left);
        rearPressureLeftBar.setVisibility(View.GONE);
        rearPressureRightBar = findViewById(R.id.sb_rear_tire_pressure_right);
        rearPressureRightBar.setVisibility(View.GONE);
        rearTemperatureBar = findViewById(R.id.sb_rear_tire_temperature);
        rearTemperatureBar.setOnSeekBarChangeListener(this);
        trailerPressureText = findViewById(R.id.tv_pressure_trailer_tire);
        trailerTemperatureText = findViewById(R.id.tv_temperature_trailer_tire);
        trailerPressureLeftBar = findViewById(R.id.sb_trailer_tire_pressure_left);
        trailerPressureLeftBar.setVisibility(View.GONE);
        trailerPressureRightBar = findViewById(R.id.sb_trailer_tire_pressure_right);
        trailerPressureRightBar.setVisibility(View.GONE);
        trailerTemperatureBar = findViewById(R.id.sb_trailer_tire_temperature);
        trailerTemperatureBar.setOnSeekBarChangeListener(this);

        frontPressureText.setText(Math.round(monitorData.getFrontTireRangeStart()) + "psi - " + Math.round(monitorData.getFrontTireRangeEnd()) + " psi");
        // Pressure scale runs from 0 to 217 psi and starts on the stored range.
        final RangeSeekBar frontPressureSeekBar = new RangeSeekBar<>(0f, 217f, this);
        frontPressureSeekBar.setSelectedMinValue((float) monitorData.getFrontTireRangeStart());
        frontPressureSeekBar.setSelectedMaxValue((float) monitorData.getFrontTireRangeEnd());
        frontPressureSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                // Keeps the minimum at most 216 and the maximum at least 1, and moves the thumb
                // back when clamped. Example: dragging the minimum to 217 stores 216.
                if (minValue > 216) {
                    minValue = 216f;
                    frontPressureSeekBar.setSelectedMinValue(minValue);
                }
                if (maxValue < 1f) {
                    maxValue = 1f;
                    frontPressureSeekBar.setSelectedMaxValue(maxValue);
                }

                // Each drag is written to monitorData at once, so later saves pick it up without
                // reading the bar again.
                monitorData.setFrontTireRangeStart(minValue);
                monitorData.setFrontTireRangeEnd(maxValue);
                frontPressureText.setText(Math.round(minValue) + " - " + Math.round(maxValue) + " psi");
            }
        });
        frontPressureLayout.addView(frontPressureSeekBar);

        rearPressureText.setText(Math.round(monitorData.getRearTireRangeStart()) + "psi - " + Math.round(monitorData.getRearTireRangeEnd()) + " psi");
        // Same clamps and immediate writes as the front bar, applied to the rear range.
        final RangeSeekBar rearPressureSeekBar = new RangeSeekBar<>(0f, 217f, this);
        rearPressureSeekBar.setSelectedMinValue((float) monitorData.getRearTireRangeStart());
        rearPressureSeekBar.setSelectedMaxValue((float) monitorData.getRearTireRangeEnd());
        rearPressureSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                if (minValue > 216) {
                    minValue = 216f;
                    rearPressureSeekBar.setSelectedMinValue(minValue);
                }
                if (maxValue < 1f) {
                    maxValue = 1f;
                    rearPressureSeekBar.setSelectedMaxValue(maxValue);
                }

                monitorData.setRearTireRangeStart(minValue);
                monitorData.setRearTireRangeEnd(maxValue);
                rearPressureText.setText(Math.round(minValue) + "psi - " + Math.round(maxValue) + " psi");
            }
        });
        rearPressureLayout.addView(rearPressureSeekBar);

        trailerPressureText.setText(Math.round(monitorData.getTrailerTireRangeStart()) + "psi - " + Math.round(monitorData.getTrailerTireRangeEnd()) + " psi");
        // Same clamps and immediate writes as the front bar, applied to the trailer range.
        final RangeSeekBar trailerPressureSeekBar = new RangeSeekBar<>(0f, 217f, this);
        trailerPressureSeekBar.setSelectedMinValue((float) monitorData.getTrailerTireRangeStart());
        trailerPressureSeekBar.setSelectedMaxValue((float) monitorData.getTrailerTireRangeEnd());
        trailerPressureSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                if (minValue > 216) {
                    minValue = 216f;
                    trailerPressureSeekBar.setSelectedMinValue(minValue);
                }
                if (maxValue < 1f) {
                    maxValue = 1f;
                    trailerPressureSeekBar.setSelectedMaxValue(maxValue);
                }

                monitorData.setTrailerTireRangeStart(minValue);
                monitorData.setTrailerTireRangeEnd(maxValue);
                trailerPressureText.setText(Math.round(minValue) + "psi - " + Math.round(maxValue) + " psi");
            }
        });
        trailerPressureLayout.addView(trailerPressureSeekBar);

        pressureLabels = new PressureTextBinder();
        pressureLabels.bindFront(frontPressureText);
        pressureLabels.bindRear(rearPressureText);
        pressureLabels.bindTrailer(trailerPressureText);

        vehicleName = profileVehicles.get(0).getName();
        // The section layout is chosen by the tire array length: a length matching none of the
        // three Vehicle constants leaves all sections with their default titles and no controller
        // setup.
        tireCount = profileVehicles.get(0).getVehicle().getTires().length;
        controller = new RangeController(this, settingsStore);
        int screenWidth = Logger.Screen.getScreenWidth(this);
        int padding = Logger.Screen.dpToPx(this, 16);
        // Gives the controller the screen width and a 16 dp padding converted to pixels.
        controller.setScreenMetrics(screenWidth, padding);

        getResources().getInteger(R.integer.seekbar_max_range);
        maxTemperatureProgress = getResources().getInteger(R.integer.seekbar_max_temperature);

        switch (tireCount) {
            // Head unit only: front and rear are set up, the trailer section and the rear divider
            // are hidden.
            case Vehicle.PART_HEAD:
                frontTitleText.setText(vehicleName + " " + getResources().getString(R.string.tires_front));
                rearTitleText.setText(vehicleName + " " + getResources().getString(R.string.tires_rear));
                controller.setupFront();
                controller.setupRear();
                trailerProgressView.setVisibility(View.GONE);
                findViewById(R.id.view_divider_rear_tire).setVisibility(View.GONE);
                break;
            // Trailer only: just the trailer section is set up, and front and rear are hidden.
            case Vehicle.PART_TRAILER:
                trailerTitleText.setText(vehicleName + " " + getResources().getString(R.string.tires_trailer));
                controller.setupTrailer();
                frontProgressView.setVisibility(View.GONE);
                rearProgressView.setVisibility(View.GONE);
                findViewById(R.id.view_divider_trailer_tire).setVisibility(View.GONE);
                break;
            // Head plus trailer: all three sections are set up, and only the trailer divider is
            // hidden.
            case Vehicle.PART_ALL:
                frontTitleText.setText(vehicleName + " " + getResources().getString(R.string.tires_front));
                rearTitleText.setText(vehicleName + " " + getResources().getString(R.string.tires_rear));
                trailerTitleText.setText(vehicleName + " " + getResources().getString(R.string.tires_trailer));
                controller.setupFront();
                controller.setupRear();
                controller.setupTrailer();
                findViewById(R.id.view_divider_trailer_tire).setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_front_tire_temperature:
                controller.setFrontTemperature(maxTemperatureProgress, progress);
                updateFrontTireTemperature(maxTemperatureProgress, progress);
                break;
            case R.id.sb_front_tire_pressure_right:
                Logger.log(RangeActivity.class.getSimpleName(), "sb_front_tire_pressure_right position = " + progress);
                break;
            case R.id.sb_rear_tire_temperature:
                controller.setRearTemperature(maxTemperatureProgress, progress);
                updateRearTireTemperature(maxTemperatureProgress, progress);
                break;
            case R.id.sb_trailer_tire_temperature:
                controller.setTrailerTemperature(maxTemperatureProgress, progress);
                updateTrailerTireTemperature(maxTemperatureProgress, progress);
                break;
            case R.id.sb_trailer_tire_pressure_right:
                Logger.log(RangeActivity.class.getSimpleName(), "position=" + progress);
            default:
                break;
        }
    }

    // Maps the seek bar progress linearly onto 38..125
    public void updateFrontTireTemperature(int max, int progress) {
        // Stores the temperature that RangeController.toCelsius gives for this progress and the
        // current maximum.
        double temp = RangeController.toCelsius(max, progress);
        monitorData.setFrontTireTemperature(temp);
    }

    public void updateRearTireTemperature(int max, int progress) {
        // Same conversion as the front bar, stored as the rear temperature.
        double temp = RangeController.toCelsius(max, progress);
        monitorData.setRearTireTemperature(temp);
    }

    public void updateTrailerTireTemperature(int max, int progress) {
        // Same conversion as the front bar, stored as the trailer temperature.
        double temp = RangeController.toCelsius(max, progress);
        monitorData.setTrailerTireTemperature(temp);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void setFrontTemperatureText(String temperature) {
        frontTemperatureText.setText(temperature);
    }

    @Override
    public void setFrontTemperatureProgress(int progress) {
        // setProgress does not call onProgressChanged when the value is unchanged, and a new bar
        // starts at 0, so for 0 the controller is told directly.
        frontTemperatureBar.setProgress(progress);
        if (progress == 0) {
            controller.setFrontTemperature(maxTemperatureProgress, progress);
        }
    }

    @Override
    public void setRearTemperatureText(String temperature) {
        rearTemperatureText.setText(temperature);
    }

    @Override
    public void setRearTemperatureProgress(int progress) {
        // Same direct call for 0 as the front bar, since an unchanged value raises no callback.
        rearTemperatureBar.setProgress(progress);
        if (progress == 0) {
            controller.setRearTemperature(maxTemperatureProgress, progress);
        }
    }

    @Override
    public void setTrailerTemperatureText(String temperature) {
        trailerTemperatureText.setText(temperature);
    }

    @Override
    public void setTrailerTemperatureProgress(int progress) {
        // Same direct call for 0 as the front bar, since an unchanged value raises no callback.
        trailerTemperatureBar.setProgress(progress);
        if (progress == 0) {
            controller.setTrailerTemperature(maxTemperatureProgress, progress);
        }
    }

    @Override
    public void updateTemperatureUnit(int scale) {
        // Scale 0 shows the C label unchecked; any other value shows F checked. setChecked raises
        // onCheckedChanged only when the state changes, which writes the same scale back to the
        // controller and monitorData.
        if (scale == 0) {
            temperatureUnitBox.setText(R.string.temp_unit_c);
        } else {
            temperatureUnitBox.setText(R.string.temp_unit_f);
        }
        temperatureUnitBox.setChecked(scale != 0);
        // The show-temperature flag is read from preferences, and the unit box is hidden when
        // temperatures are off.
        boolean isEnable = settingsStore.isShowTemperature();
        temperatureEnableBox.setChecked(isEnable);
        temperatureUnitBox.setVisibility(isEnable ? View.VISIBLE : View.GONE);

    }

    @Override
    public void applyTemperatures() {
        // Recomputes all three temperatures from the bars' current positions rather than from
        // stored values.
        controller.setFrontTemperature(maxTemperatureProgress, frontTemperatureBar.getProgress());
        controller.setRearTemperature(maxTemperatureProgress, rearTemperatureBar.getProgress());
        controller.setTrailerTemperature(maxTemperatureProgress, trailerTemperatureBar.getProgress());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also persists when the system saves state, such as on rotation or when leaving the app.
        saveMonitorData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveMonitorData();
    }

    public void saveMonitorData() {
        // Reloads the list from the store and replaces only the first profile's monitor data,
        // keeping the rest as stored.
        List<ProfileVehicle> profileVehicles = settingsStore.getVehicles();
        if (profileVehicles == null) return;
        if (profileVehicles.size() == 0) return;
        ProfileVehicle profileVehicle = profileVehicles.get(0);
        profileVehicle.setMonitor(monitorData);
        profileVehicles.set(0, profileVehicle);
        settingsStore.setVehicles(profileVehicles);
        // Sent after the store is written, so receivers read the new values.
        LocalBroadcastManager.getInstance(RangeActivity.this).sendBroadcast(new Intent(ActionNames.ACTION_TAB_RELEASE));
    }

    public void saveTemperatureUnit(int scale) {
        monitorData.setTemperatureUnit(scale);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Listeners can fire before the controller exists, or after onCreate returned early; those
        // events are ignored.
        if (controller == null){return;}
        switch (compoundButton.getId()) {
            case R.id.checkBox_temp_unit:
                // Checked means F (scale 1) and unchecked means C (scale 0), sent to both the
                // controller and monitorData.
                if (isChecked) {
                    temperatureUnitBox.setText(R.string.temp_unit_f);
                    controller.setTemperatureUnit(1);
                    saveTemperatureUnit(1);
                } else {
                    temperatureUnitBox.setText(R.string.temp_unit_c);
                    controller.setTemperatureUnit(0);
                    saveTemperatureUnit(0);
                }
                break;
            case R.id.checkBox_temp_enable:
                // The show-temperature flag goes straight to preferences, unlike monitorData,
                // which waits for saveMonitorData.
                settingsStore.setShowTemperature(isChecked);
                temperatureUnitBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
