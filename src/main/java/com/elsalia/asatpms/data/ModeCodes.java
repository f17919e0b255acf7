package com.elsalia.asatpms.data;

/**
 * The mode codes in constants.
 */
public class ModeCodes {
    public static int MODE_ZERO = 0;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
}
