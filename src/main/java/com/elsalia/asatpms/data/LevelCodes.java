/*
 * Integer warning kinds for a tire: -1 means no warning, and 0 to 3 name the warning causes.
 */
package com.elsalia.asatpms.data;

/**
 * The level codes constants.
 */
public class LevelCodes {
    public static int WARN_NONE = -1;
    public static int WARN_PRESSURE = 0;
    public static int WARN_TEMPERATURE = 1;
    public static int WARN_SIGNAL = 2;
    public static int WARN_BATTERY = 3;
}
