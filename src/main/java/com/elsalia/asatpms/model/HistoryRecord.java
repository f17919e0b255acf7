/*
 * Holds one averaged bucket of history: a date query string, an average temperature, an average
 * pressure and a count, all set from outside.
 */
package com.elsalia.asatpms.model;

public class HistoryRecord {

    private String dateQueryString;
    private double temperatureAvg;
    private double pressureAvg;
    private int count;

    /**
     * Until the setters run, a fresh record reports both averages as -1.0, a count of 0 and a null
     * date query string.
     */
    public HistoryRecord() {
        temperatureAvg = -1.0;
        pressureAvg = -1.0;
        count = 0;
    }

    public int getCount() {
        return count;
    }

    public String getDateQueryString() {
        return dateQueryString;
    }

    public double getPressureAvg() {
        return pressureAvg;
    }

    public double getTemperatureAvg() {
        return temperatureAvg;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDateQueryString(String dateQueryString) {
        this.dateQueryString = dateQueryString;
    }

    public void setPressureAvg(double pressureAvg) {
        this.pressureAvg = pressureAvg;
    }

    public void setTemperatureAvg(double temperatureAvg) {
        this.temperatureAvg = temperatureAvg;
    }
}
