/*
 * Groups a named profile with its uuid, its MonitorData settings and its Vehicle layout, all set
 * and read through accessors.
 */
package com.elsalia.asatpms.model;

public class ProfileVehicle {
    private MonitorData monitor;
    private String name;
    private String uuid;

    private Vehicle vehicle;

    public MonitorData getMonitorData() {
        return monitor;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        // Maps a null uuid to an empty string so callers can compare or concatenate without a null
        // check; the other getters return null when unset.
        return uuid == null ? "" : uuid;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setMonitor(MonitorData monitorData) {
        this.monitor = monitorData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
