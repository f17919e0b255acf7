/*
 * Holds one sensor's pressure and temperature summary: the last, lowest and highest reading of
 * each, each with its own date string, plus a list of HistoryRecord entries set from outside.
 * Pressures are doubles and temperatures are ints. The object is filled through setters and read
 * through getters. It can be passed between Android components as a Parcel, and writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package com.elsalia.asatpms.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class History implements Parcelable {
    /**
     * Sensor identifier, read and written through getSensorID and setSensorID; it stays null until
     * set.
     */
    private String idSensor;
    /**
     * Date strings are stored exactly as given, with no parsing or format check, and stay null
     * until their setter is called.
     */
    private String pressureLow_date;
    private String pressureHigh_date;
    private String temperatureHigh_date;
    private String temperatureLow_date;
    private String pressureLast_date;
    private String temperatureLast_date;
    /**
     * The no-argument constructor sets no values, so the numeric fields start at 0 or 0.0 and an
     * unfilled History reports zero readings.
     */
    private double pressureLast;
    private double pressureLow;
    private double pressureHigh;
    private int temperatureLast;
    private int temperatureLow;
    private int temperatureHigh;

    /**
     * Filled only through setRecords; the list reference is kept as passed, so later changes the
     * caller makes to that list show through getRecords.
     */
    private List<HistoryRecord> records;

    public History() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: seven strings, then three
     * doubles, then three ints. Reordering either side moves every later value into the wrong
     * field.
     */
    protected History(Parcel in) {
        idSensor = in.readString();
        pressureLow_date = in.readString();
        pressureHigh_date = in.readString();
        temperatureHigh_date = in.readString();
        temperatureLow_date = in.readString();
        pressureLast_date = in.readString();
        temperatureLast_date = in.readString();
        pressureLast = in.readDouble();
        pressureLow = in.readDouble();
        pressureHigh = in.readDouble();
        temperatureLast = in.readInt();
        temperatureLow = in.readInt();
        temperatureHigh = in.readInt();
    }

    /**
     * Android uses this public static CREATOR to rebuild History objects and arrays from a Parcel.
     */
    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor so the read order is kept in one
            // place.
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new History[size];
        }
    };

    public String getHighPressureDate() {
        return pressureHigh_date;
    }

    public String getHighTemperatureDate() {
        return temperatureHigh_date;
    }

    public double getHighestPressure() {
        return pressureHigh;
    }

    public int getHighestTemperature() {
        return temperatureHigh;
    }

    public String getLowPressureDate() {
        return pressureLow_date;
    }

    public String getLowTemperatureDate() {
        return temperatureLow_date;
    }

    public double getLowestPressure() {
        return pressureLow;
    }

    public int getLowestTemperature() {
        return temperatureLow;
    }

    public double getPressureLast() {
        return pressureLast;
    }

    public String getPressureLast_date() {
        return pressureLast_date;
    }

    /**
     * Returns the stored reference, or null if setRecords was never called.
     */
    public List<HistoryRecord> getRecords() {
        return records;
    }

    public String getSensorID() {
        return idSensor;
    }

    public int getTemperatureLast() {
        return temperatureLast;
    }

    public String getTemperatureLast_date() {
        return temperatureLast_date;
    }

    /**
     * Setter names follow the getters rather than the field names; for example, setHighestPressure
     * writes pressureHigh and setPressureHighDate writes pressureHigh_date.
     */
    public void setHighestPressure(double pressureHigh) {
        this.pressureHigh = pressureHigh;
    }

    public void setHighestTemperature(int temperatureHigh) {
        this.temperatureHigh = temperatureHigh;
    }

    public void setLowestPressure(double pressureLow) {
        this.pressureLow = pressureLow;
    }

    public void setLowestTemperature(int temperatureLow) {
        this.temperatureLow = temperatureLow;
    }

    public void setPressureHighDate(String date) {
        pressureHigh_date = date;
    }

    public void setPressureLast(double pressureLast) {
        this.pressureLast = pressureLast;
    }

    public void setPressureLast_date(String pressureLast_date) {
        this.pressureLast_date = pressureLast_date;
    }

    public void setPressureLowDate(String date) {
        this.pressureLow_date = date;
    }

    public void setRecords(List<HistoryRecord> records) {
        this.records = records;
    }

    public void setSensorID(String sensorID) {
        this.idSensor = sensorID;
    }

    public void setTemperatureLast(int temperatureLast) {
        this.temperatureLast = temperatureLast;
    }

    public void setTemperatureLast_date(String temperatureLast_date) {
        this.temperatureLast_date = temperatureLast_date;
    }

    public void setTemperatureHighDate(String date) {
        temperatureHigh_date = date;
    }

    public void setTemperatureLowDate(String date) {
        temperatureLow_date = date;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for the Parcel constructor, so a new field must be added at
        // the same position on both sides.
        dest.writeString(idSensor);
        dest.writeString(pressureLow_date);
        dest.writeString(pressureHigh_date);
        dest.writeString(temperatureHigh_date);
        dest.writeString(temperatureLow_date);
        dest.writeString(pressureLast_date);
        dest.writeString(temperatureLast_date);
        dest.writeDouble(pressureLast);
        dest.writeDouble(pressureLow);
        dest.writeDouble(pressureHigh);
        dest.writeInt(temperatureLast);
        dest.writeInt(temperatureLow);
        dest.writeInt(temperatureHigh);
    }
}
