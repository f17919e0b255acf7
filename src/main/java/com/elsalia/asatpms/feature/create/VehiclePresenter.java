/*
 * Holds the vehicle list read from AppPreferences and applies list actions to it. After each
 * change it writes the whole list back and asks the view to redraw. reloadVehicles rereads
 * storage, so changes written elsewhere replace the held list. Selecting a profile moves it to
 * index 0.
 */
package com.elsalia.asatpms.feature.create;

import com.google.gson.Gson;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.ProfileVehicle;

import java.util.List;

import common.android.util.Logger;

public class VehiclePresenter implements VehicleListCallback {
    AppPreferences storage;
    List<ProfileVehicle> vehicles;
    CreateVehicleView view;

    public VehiclePresenter(CreateVehicleView view, AppPreferences storage) {
        this.view = view;
        this.storage = storage;
        this.vehicles = storage.getVehicles();
    }

    public void reloadVehicles() {
        this.vehicles = storage.getVehicles();
        Logger.log(VehicleListFragment.class.getSimpleName(), new Gson().toJson(vehicles));
        view.showVehicles(this.vehicles);
    }

    @Override
    public void addVehicle() {

    }

    @Override
    public void renameVehicle(int index, String newName) {
        vehicles.get(index).setName(newName);
        storage.setVehicles(vehicles);
        view.showVehicles(vehicles);
    }

    @Override
    public void editVehicle(int index) {
        ProfileVehicle vehicle = vehicles.get(index);
        view.showEditDialog(vehicle, index);
    }

    @Override
    public void selectVehicle(int index) {

        // An index equal to size is the adapter's add row, which has no profile, so nothing
        // happens.
        if (index == vehicles.size())
            return;

        ProfileVehicle newSelected = vehicles.get(index);
        // The profile is removed and reinserted at the front: selecting index 2 of [A, B, C] gives
        // [C, A, B]. The stored list is then saved in that order.
        vehicles.remove(newSelected);
        vehicles.add(0, newSelected);
        storage.setVehicles(vehicles);

        view.showVehicles(vehicles);
        view.onVehicleSelected();
    }

    @Override
    public void deleteVehicle(int index) {
        // Deletion is by position in the held list, which matches the adapter rows because both
        // were last set by showVehicles.
        vehicles.remove(index);
        storage.setVehicles(vehicles);
        view.showVehicles(vehicles);
    }


}
