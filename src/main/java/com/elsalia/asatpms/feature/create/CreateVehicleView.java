/*
 * Calls the presenter makes back to the vehicle list screen: redraw the list, open the edit
 * dialog, and report that a vehicle was selected.
 */
package com.elsalia.asatpms.feature.create;

import com.elsalia.asatpms.model.ProfileVehicle;

import java.util.List;

public interface CreateVehicleView {
    void showVehicles(List<ProfileVehicle> vehicles);

    void showEditDialog(ProfileVehicle vehicle, int index);

    void onVehicleSelected();
}
