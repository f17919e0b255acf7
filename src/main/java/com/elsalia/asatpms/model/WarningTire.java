/*
 * Extends a Tire slot with live readings: pressure, temperature and four status flags for
 * pressure, temperature, battery and signal. It parcels the Tire fields first through the
 * superclass, then its own fields in a fixed order that the Parcel constructor reads back the same
 * way.
 */
package com.elsalia.asatpms.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WarningTire extends Tire implements Parcelable {
    private double pressure;
    private int temperature;
    private boolean isPressureFunctioning;
    private boolean isTemperatureFunctioning;
    private boolean isBatteryFunctioning;
    private boolean isSignalFunctioning;

    /**
     * Pressure and temperature start at -1 until a reading is set. The pressure, temperature and
     * battery flags start true, while the signal flag starts false, so a fresh instance reports no
     * signal.
     */
    public WarningTire() {
        pressure = -1;
        temperature = -1;
        isPressureFunctioning = true;
        isTemperatureFunctioning = true;
        isBatteryFunctioning = true;
        isSignalFunctioning = false;
    }

    protected WarningTire(Parcel in) {
        // This must run first because Tire.writeToParcel wrote one byte and two strings ahead of
        // these fields; without it, every later read would be misaligned.
        super(in);
        pressure = in.readDouble();
        temperature = in.readInt();
        // Flags are read in the order they are written: pressure, temperature, battery, signal.
        // Swapping two lines would silently swap those flags.
        isPressureFunctioning = in.readByte() != 0;
        isTemperatureFunctioning = in.readByte() != 0;
        isBatteryFunctioning = in.readByte() != 0;
        isSignalFunctioning = in.readByte() != 0;
    }

    /**
     * Declares its own CREATOR so that reading a WarningTire from a Parcel yields a WarningTire
     * with its extra fields, not a plain Tire.
     */
    public static final Creator<WarningTire> CREATOR = new Creator<WarningTire>() {
        @Override
        public WarningTire createFromParcel(Parcel in) {
            return new WarningTire(in);
        }

        @Override
        public WarningTire[] newArray(int size) {
            return new WarningTire[size];
        }
    };

    /**
     * Returns -1 when no pressure has been set.
     */
    public double getPressure() {
        return pressure;
    }

    public int getTemperature() {
        return temperature;
    }

    public boolean isBatteryFunctioning() {
        return isBatteryFunctioning;
    }

    public boolean isPressureFunctioning() {
        return isPressureFunctioning;
    }

    public boolean isSignalFunctioning() {
        return isSignalFunctioning;
    }

    public boolean isTemperatureFunctioning() {
        return isTemperatureFunctioning;
    }

    public void setBatteryFunctioning(boolean isBatteryFunctioning) {
        this.isBatteryFunctioning = isBatteryFunctioning;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setPressureFunctioning(boolean isPressureFunctioning) {
        this.isPressureFunctioning = isPressureFunctioning;
    }

    public void setSignalFunctioning(boolean isSignalFunctioning) {
        this.isSignalFunctioning = isSignalFunctioning;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureFunctioning(boolean isTemperatureFunctioning) {
        this.isTemperatureFunctioning = isTemperatureFunctioning;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Tire fields before the readings, matching super(in) in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeDouble(pressure);
        dest.writeInt(temperature);
        dest.writeByte((byte) (isPressureFunctioning ? 1 : 0));
        dest.writeByte((byte) (isTemperatureFunctioning ? 1 : 0));
        dest.writeByte((byte) (isBatteryFunctioning ? 1 : 0));
        dest.writeByte((byte) (isSignalFunctioning ? 1 : 0));
    }
}
