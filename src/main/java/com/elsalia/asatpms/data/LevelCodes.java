package com.elsalia.asatpms.data;

/**
 * The level codes constants.
 */
public class LevelCodes {
    public static int VALUE_NONE = -1;
    public static int VALUE_ZERO = 0;
    public static int VALUE_ONE = 1;
    public static int VALUE_TWO = 2;
    public static int VALUE_THREE = 3;
}
