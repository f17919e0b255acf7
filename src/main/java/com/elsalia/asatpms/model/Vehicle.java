/*
 * Builds a vehicle's tire array, sized by part type, and exposes it for reading and replacing.
 */
package com.elsalia.asatpms.model;

public class Vehicle {
    /**
     * Each constant is both a part type and that part's tire count; PART_ALL is 22, which is
     * PART_HEAD 10 plus PART_TRAILER 12.
     */
    public static final int PART_ALL = 22;
    public static final int PART_HEAD = 10;
    public static final int PART_TRAILER = 12;

    private static final String TEMPERATURE_C = "TEMPERATURE_C";
    private static final String TEMPERATURE_F = "TEMPERATURE_F";

    private int pressure;
    private Tire[] tires;
    private int temperature;
    private String unit_temperature;

    public Vehicle(int partType) {
        // Any value other than the three constants matches no case and leaves tires null. A
        // matched case gives an array whose slots are all null until filled.
        switch (partType) {
            case PART_TRAILER:
                tires = new Tire[PART_TRAILER];
                break;

            case PART_HEAD:
                tires = new Tire[PART_HEAD];
                break;

            case PART_ALL:
                tires = new Tire[PART_ALL];
                break;
        }

        pressure = 0;
        temperature = 0;
        unit_temperature = TEMPERATURE_C;
    }

    public Tire[] getTires() {
        return tires;
    }

    public void setTires(Tire[] tires) {
        // Replaces the whole array reference, so its length need not match the part type passed to
        // the constructor.
        this.tires = tires;
    }
}
