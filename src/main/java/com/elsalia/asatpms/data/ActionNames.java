/*
 * String constants used as Intent action names, such as the local broadcast that
 * AppPreferences.setVehicles sends. The fields are static but not final, so reassigning one
 * changes it for every sender and receiver.
 */
package com.elsalia.asatpms.data;

/**
 * The action names in constants.
 */
public class ActionNames {

    public static String ACTION_RESET_CREATE = "reset_create";
    public static String ACTION_RESET_EXCHANGE = "reset_exchange";
    public static String ACTION_SAVE_EXCHANGE = "save_exchange";
    public static String ACTION_DEFLATION_INFO = "deflation_info";
    public static String ACTION_ENABLE_DEFLATION = "enable_deflation";
    public static String ACTION_TAB_RELEASE = "tab_release";
    public static String ACTION_TAB_LOCK = "tab_lock";
    public static String ACTION_SEND_STATUS = "send_status";
    /**
     * Broadcast locally each time the stored vehicle list is replaced.
     */
    public static String ACTION_UPDATE_SERVICE_PROFILE = "update_service_profile";
    public static String ACTION_NAVIGATION_TO_DASHBOARD = "navigation_to_dashboard";
    public static String ACTION_SEND_RECORD = "send_record";
    public static String ACTION_RESET_HISTORY = "reset_history";
    public static String ACTION_DETECT_NON_BEACON = "detect_non_beacon";
    public static String ACTION_SEND_DONGLE_DATA = "send_dongle_data";

}
