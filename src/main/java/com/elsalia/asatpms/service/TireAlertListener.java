package com.elsalia.asatpms.service;

/**
 * Callback interface for tire error status changes.
 * Implemented by BeaconService to handle per-tire pressure/temperature/battery error dispatching.
 */
public interface TireAlertListener {
    /**
     * Notifies a tire alert message for a sensor.
     *
     * @param sensorId the sensor ID that triggered the alert
     * @param message  the alert message to speak/display
     */
    void notifyTireAlert(String sensorId, String message);

    /**
     * posId is a position ID; pressure and temperature are 0 and hasSignal false when no reading
     * applies, and only true stores them.
     */
    void onTireError(String posId, int status, double tirePressurePsi, int tireTemperature, boolean hasSignal);
}
