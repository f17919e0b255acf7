package com.elsalia.asatpms.data;

/**
 * The mode codes in constants.
 */
public class ModeCodes {
    /**
     * Plain int codes starting at 0. Each one must stay unique.
     */
    public static int MODE_DEFLATION = 0;
    public static int MODE_MANUAL = 1;
    public static int MODE_QRCODE = 2;
}
