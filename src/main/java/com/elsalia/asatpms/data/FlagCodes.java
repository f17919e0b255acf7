package com.elsalia.asatpms.data;

/**
 * The flag codes in constants.
 */
public class FlagCodes {
    public static int FLAG_ZERO = 0;
    public static int FLAG_ONE = 1;
}
