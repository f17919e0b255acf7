package com.elsalia.asatpms.data;

/**
 * The flag codes in constants.
 */
public class FlagCodes {
    /**
     * Vehicle type flags, compared as raw ints, so the two values must stay distinct.
     */
    public static int FLAG_PASSENGER_CAR = 0;
    public static int FLAG_TRUCK = 1;
}
