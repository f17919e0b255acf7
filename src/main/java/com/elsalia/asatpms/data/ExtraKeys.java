/*
 * String constants naming the keys for values passed between components, so a sender and a
 * receiver spell each key the same way. Like the other constant holders, they are static but not
 * final.
 */
package com.elsalia.asatpms.data;

/**
 * The extra keys in constants.
 */
public class ExtraKeys {

    public static String EXTRA_TIRE_VEHICLE = "tire_vehicle";
    public static String EXTRA_NAME_PROFILE = "name_profile";
    public static String EXTRA_POSITION_PROFILE = "position_profile";
    public static String EXTRA_MSG_DIALOG = "msg_dialog";
    public static String EXTRA_PROFILE = "profile";
    public static String EXTRA_TYPE_LEARNING = "type_learning";
    public static String EXTRA_ID_SENSOR = "id_sensor";
    public static String EXTRA_IS_DEFLATION_ENABLED = "is_deflation_enabled";
    public static String EXTRA_ID_TIRE = "id_tire";
    public static String EXTRA_RESULT_QRCODE = "result_qrcode";
    public static String EXTRA_ID_POSITION = "id_position";
    public static String EXTRA_TYPE_STATUS = "type_status";
    public static String EXTRA_PRESSURE = "pressure";
    public static String EXTRA_TEMPERATURE = "temperature";
    public static String EXTRA_SIGNAL = "signal";
    /**
     * Has the same text as ActionNames.ACTION_NAVIGATION_TO_DASHBOARD; one is an Intent action and
     * the other an extra key, so the two do not clash.
     */
    public static String EXTRA_NAVIGATION_TO_DASHBOARD = "navigation_to_dashboard";
    public static String EXTRA_ERROR_TIRE = "error_tire";
    public static String EXTRA_RECORD = "record";
    public static String EXTRA_IS_DETECTING_NON_BEACON = "is_detecting_non_beacon";
    public static String EXTRA_DONGLE_NAME = "dongle_name";
    public static String EXTRA_DONGLE_ADDRESS = "dongle_address";

}
