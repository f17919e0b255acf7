/*
 * Records tire sensor readings into a per-vehicle history kept in AppPreferences. For each sensor
 * it tracks the last pressure and temperature and their highest and lowest values, each stamped
 * with the day it was recorded. The vehicle list is read once in the constructor and cached, so
 * reloadVehicles must run after vehicles change or readings are checked against the old list.
 * recordReading accepts a reading only for a sensor on the first vehicle, creates or updates that
 * sensor's entry, and passes the whole list to saveHistory.
 */
package com.elsalia.asatpms.feature.history;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryRepository {
    AppPreferences database;
    List<ProfileVehicle> vehicles;

    public HistoryRepository(@NonNull Context context) {
        this.database = new AppPreferences(context);
        this.vehicles = this.database.getVehicles();
    }
    /**
     * Returns today as month/day/four-digit year in the device time zone; the US locale keeps the
     * digits ASCII whatever the device language is. Only the day is kept, so all readings on the
     * same day share one stamp.
     */
    public String currentDate(){

        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = sdf.format(currentDate);
        return formattedDate;

    }
    /**
     * Returns the updated History, or null when there are no vehicles or when the sensor ID is on
     * no tire of the first vehicle. Pressure is a double, while temperature is an int.
     */
    public History recordReading(String sensorId, double pressure, int temperature) {

        int historyIndex = 0;
        History sensor_history = null;

        // get today date
        String today = this.currentDate();


        if (this.vehicles == null)
            return null;

        if (this.vehicles.size() == 0)
            return null;

        // only the first vehicle is used
        String uuid = this.vehicles.get(0).getUuid();

        // check if sensor id belongs to the vehicle
        boolean validSensorId = false;
        Vehicle vehicle = this.vehicles.get(0).getVehicle();
        Tire[] tires = vehicle.getTires();
        // Checks every tire, skipping null tires and tires without a sensor ID.
        for (Tire tire : tires) {
            if (tire == null)
                continue;

            if (TextUtils.isEmpty(tire.getSensorId()))
                continue;

            if (tire.getSensorId().equals(sensorId)) {
                validSensorId = true;
            }
        }
        if (!validSensorId)
            return null;
        List<History> history = database.getHistory(uuid);
        // A missing stored list counts as empty, so the first reading creates it.
        if (history == null) {
            history = new ArrayList<>();
        }
        for (int index = 0; index < history.size(); index ++) {
            History hist = history.get(index);
            if (hist.getSensorID().equals(sensorId)) {
                historyIndex = index;
                sensor_history = hist;
                break;
            }
        }
        // First reading for this sensor: last, high and low all start from the same values and
        // today's date, which gives later comparisons a baseline.
        if (sensor_history == null) {
            // create new history
            sensor_history = new History();

            sensor_history.setSensorID(sensorId);
            sensor_history.setPressureLast_date(today);
            sensor_history.setTemperatureLast_date(today);
            sensor_history.setPressureLast(pressure);
            sensor_history.setHighestPressure(pressure);
            sensor_history.setLowestPressure(pressure);
            sensor_history.setTemperatureLast(temperature);
            sensor_history.setHighestTemperature(temperature);
            sensor_history.setLowestTemperature(temperature);
            sensor_history.setPressureHighDate(today);
            sensor_history.setPressureLowDate(today);
            sensor_history.setTemperatureHighDate(today);
            sensor_history.setTemperatureLowDate(today);

            history.add(sensor_history);
        } else {

            sensor_history.setPressureLast(pressure);
            sensor_history.setTemperatureLast(temperature);
            sensor_history.setPressureLast_date(today);
            sensor_history.setTemperatureLast_date(today);

            // Extremes change only when a reading is strictly higher or lower, so a tie keeps the
            // older date. For example, with a high of 35.0 a reading of 36.2 sets the high to 36.2
            // dated today, while another 35.0 changes nothing.
            if (pressure > sensor_history.getHighestPressure()) {
                sensor_history.setHighestPressure(pressure);
                sensor_history.setPressureHighDate(today);
            }

            if (pressure < sensor_history.getLowestPressure()) {
                sensor_history.setLowestPressure(pressure);
                sensor_history.setPressureLowDate(today);
            }

            if (temperature > sensor_history.getHighestTemperature()) {
                sensor_history.setHighestTemperature(temperature);
                sensor_history.setTemperatureHighDate(today);
            }

            if (temperature < sensor_history.getLowestTemperature()) {
                sensor_history.setLowestTemperature(temperature);
                sensor_history.setTemperatureLowDate(today);
            }

            history.set(historyIndex, sensor_history);
        }

        // The whole list for the vehicle, including entries for other sensors, goes to
        // AppPreferences on every reading.
        this.saveHistory(uuid, history);
        return sensor_history;
    }
    public void saveHistory(String uuid, List<History> histories) {
        this.database.setHistory(uuid, histories);
    }

    /**
     * Needed after vehicles are added or removed, because recordReading checks against the list
     * cached here.
     */
    public void reloadVehicles() {
        this.vehicles = this.database.getVehicles();
    }
}
