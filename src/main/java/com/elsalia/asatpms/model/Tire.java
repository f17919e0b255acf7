/*
 * Describes one tire slot: its position id, the sensor id bound to it and whether it is
 * configured. It can be sent as a Parcel, and WarningTire extends it, relying on this class
 * writing its three fields first.
 */
package com.elsalia.asatpms.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tire implements Parcelable {
    private boolean isConfigured;
    private String idPosition;
    private String idSensor;

    public Tire() {
    }

    protected Tire(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false, to match writeToParcel; any
        // nonzero byte reads back as true.
        isConfigured = in.readByte() != 0;
        idPosition = in.readString();
        idSensor = in.readString();
    }

    public static final Creator<Tire> CREATOR = new Creator<Tire>() {
        @Override
        public Tire createFromParcel(Parcel in) {
            return new Tire(in);
        }

        @Override
        public Tire[] newArray(int size) {
            return new Tire[size];
        }
    };

    public String getPositionId() {
        return idPosition;
    }

    public String getSensorId() {
        return idSensor;
    }

    public boolean isConfigured() {
        return isConfigured;
    }

    public void setConfigured(boolean configured) {
        isConfigured = configured;
    }

    public void setPositionId(String positionId) {
        this.idPosition = positionId;
    }

    public void setSensorId(String sensorId) {
        // Sensor ids are stored upper-cased, so "ab12" becomes "AB12" and ids match whatever case
        // the caller used. Null is kept as null instead of throwing.
        this.idSensor = sensorId == null ? null : sensorId.toUpperCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isConfigured ? 1 : 0));
        dest.writeString(idPosition);
        dest.writeString(idSensor);
    }
}
