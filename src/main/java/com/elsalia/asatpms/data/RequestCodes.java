package com.elsalia.asatpms.data;

/**
 * The request codes in constants.
 */
public class RequestCodes {

    /**
     * The two codes must differ so that one request is never taken for the other.
     */
    public static int REQUEST_FOREGROUND_NOTIFICATION = 801;
    public static int REQUEST_ALERT_NOTIFICATION = 802;

}
