/*
 * Holds the tire settings for one vehicle profile, split into front, rear and trailer groups. Each
 * group has a range start, a range end and a temperature, and there is one int temperature unit.
 * It is a plain holder with no logic, reached through ProfileVehicle.getMonitorData.
 */
package com.elsalia.asatpms.model;

public class MonitorData {
    /**
     * There is no constructor, so every field starts at 0.0 or 0 until its setter runs.
     */
    private double frontTireRangeEnd;
    /**
     * Start and end are stored independently, and nothing here checks that start is not above end;
     * callers that need an ordered range must keep that rule themselves.
     */
    private double frontTireRangeStart;
    /**
     * Temperatures are held as doubles for each tire group, while the unit below is an int; the
     * setters store any value, including negative ones, unchanged.
     */
    private double frontTireTemperature;
    private double rearTireRangeEnd;
    private double rearTireRangeStart;
    private double rearTireTemperature;
    private double trailerTireRangeEnd;
    private double trailerTireRangeStart;
    private double trailerTireTemperature;
    /**
     * The field is named unitTemperature but is accessed through getTemperatureUnit and
     * setTemperatureUnit. It is stored as given, with no range check.
     */
    private int unitTemperature;

    public double getFrontTireRangeEnd() {
        return frontTireRangeEnd;
    }

    public double getFrontTireRangeStart() {
        return frontTireRangeStart;
    }

    public double getFrontTireTemperature() {
        return frontTireTemperature;
    }

    public double getRearTireRangeEnd() {
        return rearTireRangeEnd;
    }

    public double getRearTireRangeStart() {
        return rearTireRangeStart;
    }

    public double getRearTireTemperature() {
        return rearTireTemperature;
    }

    /**
     * Returns unitTemperature, which is 0 when it was never set.
     */
    public int getTemperatureUnit() {
        return unitTemperature;
    }

    public double getTrailerTireRangeEnd() {
        return trailerTireRangeEnd;
    }

    public double getTrailerTireRangeStart() {
        return trailerTireRangeStart;
    }

    public double getTrailerTireTemperature() {
        return trailerTireTemperature;
    }

    public void setFrontTireRangeEnd(double frontTireRangeEnd) {
        this.frontTireRangeEnd = frontTireRangeEnd;
    }

    public void setFrontTireRangeStart(double frontTireRangeStart) {
        this.frontTireRangeStart = frontTireRangeStart;
    }

    public void setFrontTireTemperature(double frontTireTemperature) {
        this.frontTireTemperature = frontTireTemperature;
    }

    public void setRearTireRangeEnd(double rearTireRangeEnd) {
        this.rearTireRangeEnd = rearTireRangeEnd;
    }

    public void setRearTireRangeStart(double rearTireRangeStart) {
        this.rearTireRangeStart = rearTireRangeStart;
    }

    public void setRearTireTemperature(double rearTireTemperature) {
        this.rearTireTemperature = rearTireTemperature;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.unitTemperature = temperatureUnit;
    }

    public void setTrailerTireRangeEnd(double trailerTireRangeEnd) {
        this.trailerTireRangeEnd = trailerTireRangeEnd;
    }

    public void setTrailerTireRangeStart(double trailerTireRangeStart) {
        this.trailerTireRangeStart = trailerTireRangeStart;
    }

    public void setTrailerTireTemperature(double trailerTireTemperature) {
        this.trailerTireTemperature = trailerTireTemperature;
    }
}
