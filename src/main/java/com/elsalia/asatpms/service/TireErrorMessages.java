/*
 * Builds a tire alert string by picking a localized error text from a numeric type and appending a
 * shared tire suffix after one space.
 */
package com.elsalia.asatpms.service;

import android.content.res.Resources;

import com.elsalia.asatpms.R;

/**
 * Builds localized tire error strings for display and sound notification.
 */
public class TireErrorMessages {

    private static String appendTireSuffix(Resources resources, String errorMessage) {
        return errorMessage + " " + resources.getString(R.string.message_error_tire);
    }

    /**
     * Only errorType selects the text. Any value other than 0, 1 or 2 leaves msg empty, so the
     * result is just a space followed by the tire suffix.
     */
    public static String getErrorMessage(Resources resources, int tireCount, String positionId, int errorType) {
        String msg = "";

        // 0: pressure, 1: temperature, 2: battery
        if (errorType == 0) {
            msg = resources.getString(R.string.message_error_pressure);
        } else if (errorType == 1) {
            msg = resources.getString(R.string.message_error_temperature);
        } else if (errorType == 2) {
            msg = resources.getString(R.string.message_error_battery);
        }

        return appendTireSuffix(resources, msg);
    }

}
