package com.elsalia.asatpms.data;

/**
 * The request codes in constants.
 */
public class RequestCodes {

    public static int REQUEST_FIRST = 801;
    public static int REQUEST_SECOND = 802;

}
