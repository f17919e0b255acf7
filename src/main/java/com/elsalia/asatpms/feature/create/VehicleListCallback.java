/*
 * Vehicle list actions, each addressing a profile by its list index.
 */
package com.elsalia.asatpms.feature.create;

public interface VehicleListCallback {
    void addVehicle();

    void renameVehicle(int index, String newName);

    void editVehicle(int index);

    void selectVehicle(int index);

    void deleteVehicle(int index);
}
