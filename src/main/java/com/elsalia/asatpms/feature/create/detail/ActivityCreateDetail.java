/*
 * Lets the user mark tire positions on one vehicle layout and saves the result as a new vehicle
 * profile. onCreate picks the layout fragment from the EXTRA_TIRE_VEHICLE extra. That fragment
 * reports every change through onSelectionChanged, which stores the part type and positions and
 * updates the toolbar buttons. The done button builds a Vehicle, a ProfileVehicle and default
 * MonitorData, puts the profile first in the stored list, raises the stored name counter and
 * finishes with RESULT_OK. The exit button clears the selection and broadcasts ACTION_RESET_CREATE
 * so the fragment clears its check boxes.
 */
package com.elsalia.asatpms.feature.create.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import java.util.List;
import java.util.UUID;

import common.android.util.Logger;

public class ActivityCreateDetail extends BottomBarActivity implements SelectionListener {

    /**
     * Stays -1 until a fragment reports a selection. The done button is hidden until then, so
     * saving reads a part type that a fragment has set.
     */
    int partType = -1;
    /**
     * For MidDetailFragment this is the fragment's own list object. Changes made on either side
     * are seen by both.
     */
    List<Integer> selectedPositions;

    @Override
    public void onSelectionChanged(int partType, List<Integer> selectedPositions) {
        this.partType = partType;
        this.selectedPositions = selectedPositions;
        if (selectedPositions.size() == 0) {
            getDoneButton().setAlpha(0.2f);
            getDoneButton().setVisibility(View.GONE);
        } else {
            getDoneButton().setAlpha(1f);

            //if selection is not valid in terms of # disable save
            if (selectedPositions.size() % 2 != 0) {
                getDoneButton().setEnabled(false);
            } else {
                getDoneButton().setEnabled(true);
                getDoneButton().setVisibility(View.VISIBLE);
            }
        }
        getExitButton().setEnabled(true);
        getExitButton().setAlpha(1.0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_detail);

        setupToolbar();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getExitButton().setAlpha(0.2f);
        getExitButton().setEnabled(false);
        getExitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partType = -1;
                // Exit is enabled only after the first onSelectionChanged, so selectedPositions
                // has been set by the time this runs.
                selectedPositions.clear();
                getDoneButton().setAlpha(0.2f);
                getDoneButton().setEnabled(false);
                getExitButton().setAlpha(0.2f);
                getExitButton().setEnabled(false);
                LocalBroadcastManager.getInstance(ActivityCreateDetail.this).sendBroadcast(new Intent(ActionNames.ACTION_RESET_CREATE));
            }
        });
        getDoneButton().setAlpha(0.2f);
        getDoneButton().setVisibility(View.GONE);
        getDoneButton().setOnClickListener(createVehicleListener());

        Bundle bundle = getIntent().getExtras();
        // The target extra decides which layout fragment is shown. Each fragment gets this
        // activity as its SelectionListener.
        int target = bundle.getInt(ExtraKeys.EXTRA_TIRE_VEHICLE);

        switch (target) {
            case Vehicle.PART_HEAD:
                getFragmentManager().beginTransaction().replace(R.id.container_create_detail, PartHeadFragment.newInstance(this)).commit();
                break;
            case Vehicle.PART_TRAILER:
                getFragmentManager().beginTransaction().replace(R.id.container_create_detail, PartTrailerFragment.newInstance(this)).commit();
                break;
            case Vehicle.PART_ALL:
                getFragmentManager().beginTransaction().replace(R.id.container_create_detail, MidDetailFragment.newInstance(this)).commit();
                break;
        }
    }

    private View.OnClickListener createVehicleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences storage = new AppPreferences(ActivityCreateDetail.this);
                String indexStr = storage.getVehicleIndex();
                // The stored counter names new vehicles. With no counter the first is "Vehicle 1";
                // the counter is then saved as 2, so the next is "Vehicle 2". Deleting a vehicle
                // does not lower it.
                int index = indexStr == null ? 1 : Integer.parseInt(indexStr);
                String newName = "Vehicle " + index;

                Vehicle vehicle = new Vehicle(partType);
                Tire[] wheels = vehicle.getTires();
                for (Integer position : selectedPositions) {
                    // Positions are 1-based as the fragments report them, so position 1 fills tire
                    // slot 0. Slots that were not selected keep whatever Vehicle put there for
                    // this part type.
                    int wheelIndex = position - 1;
                    Tire wheel = new Tire();
                    wheel.setPositionId(String.valueOf(position));
                    wheel.setConfigured(true);
                    wheels[wheelIndex] = wheel;
                }

                ProfileVehicle vehicleProfile = new ProfileVehicle();
                vehicleProfile.setUuid(UUID.randomUUID().toString());
                vehicleProfile.setName(newName);
                vehicleProfile.setVehicle(vehicle);

                // Every new profile starts with the same monitor settings for front, rear and
                // trailer tires.
                MonitorData monitor = new MonitorData();
                monitor.setTemperatureUnit(1);
                monitor.setFrontTireRangeStart(28);
                monitor.setFrontTireRangeEnd(130);
                monitor.setFrontTireTemperature(100);

                monitor.setRearTireRangeStart(28);
                monitor.setRearTireRangeEnd(130);
                monitor.setRearTireTemperature(100);

                monitor.setTrailerTireRangeStart(28);
                monitor.setTrailerTireRangeEnd(130);
                monitor.setTrailerTireTemperature(100);
                vehicleProfile.setMonitor(monitor);

                List<ProfileVehicle> vehicles = storage.getVehicles();
                // Inserting at index 0 puts the new vehicle first, the same place the presenter
                // moves a selected vehicle to.
                vehicles.add(0, vehicleProfile);

                storage.setVehicles(vehicles);
                storage.setVehicleIndex(String.valueOf(index + 1));

                Logger.log(ActivityCreateDetail.class.getSimpleName(), new Gson().toJson(vehicles));
                // When started from ActivityCreateVehicle, RESULT_OK reaches its request 7935
                // handler, which then finishes that screen as well.
                setResult(RESULT_OK);
                finish();
            }
        };
    }
}
