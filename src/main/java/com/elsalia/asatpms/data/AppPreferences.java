/*
 * Stores app state in the default SharedPreferences under fixed keys. Plain strings and a boolean
 * are stored as they are, while arrays and lists are stored as Gson JSON. Each getter reads its
 * key fresh through getPreference, parses any JSON with Gson and logs the result; each setter
 * serializes and writes through putPreference. Replacing the vehicle list also sends a local
 * broadcast so listeners can react.
 */
package com.elsalia.asatpms.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.WarningTire;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import common.android.util.Logger;

/**
 * This helper class is used to organized the share-preference.
 */
public class AppPreferences {

    private Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following get sees the new value even before it is saved.
     */
    private void putPreference(String key, String json) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null, not an empty array, when the key was never written or holds an empty string;
     * malformed JSON makes Gson throw, and that is not caught here.
     */
    public boolean[] getCheckStates() {
        String json = getPreference("STATE_CHECK");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<boolean[]>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        boolean[] result = gson.fromJson(json, type);

        Gson printer = new Gson();
        Logger.log(AppPreferences.class.getSimpleName(), printer.toJson(result));

        return result;
    }

    /**
     * Each history list has its own key built from the id, e.g. id "7" gives key "HISTORY7"; a
     * missing key yields a new empty list rather than null.
     */
    public List<History> getHistory(String id) {
        String json = getPreference(String.format("HISTORY%s", id));
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        Type type = new TypeToken<List<History>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        List<History> result = gson.fromJson(json, type);

        Gson printer = new Gson();
        Logger.log(AppPreferences.class.getSimpleName(), printer.toJson(result));

        return result;
    }

    public String getNewUser() {
        return getPreference("NEW_USER");
    }

    /**
     * Yields null for a key that was never written, and the plain-string getters pass that null
     * straight to their callers.
     */
    public String getPreference(String name) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(name, null);
    }

    /**
     * The vehicle list lives under key "DATA"; callers such as the settings screen treat an empty
     * result as having no vehicles.
     */
    public List<ProfileVehicle> getVehicles() {
        String json = getPreference("DATA");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        Type type = new TypeToken<List<ProfileVehicle>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        List<ProfileVehicle> result = gson.fromJson(json, type);

        Gson printer = new Gson();
        Logger.log(AppPreferences.class.getSimpleName(), printer.toJson(result));

        return result;
    }

    public String getRingtone() {
        return getPreference("RINGTONE");
    }

    /**
     * Same contract as getCheckStates: null when the key is absent or empty, otherwise a freshly
     * parsed array.
     */
    public WarningTire[] getTires() {
        String json = getPreference("STATE_TIRE");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<WarningTire[]>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        WarningTire[] result = gson.fromJson(json, type);

        Gson printer = new Gson();
        Logger.log(AppPreferences.class.getSimpleName(), printer.toJson(result));

        return result;
    }

    public String getVehicleIndex() {
        return getPreference("VEHICLE_INDEX");
    }

    /**
     * Stored as a real boolean, not JSON, and false until setShowTemperature is first called.
     */
    public boolean isShowTemperature() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("SHOW_TEMPERATURE", false);
    }

    public void setCheckStates(boolean[] checkStates) {
        Gson gson = new Gson();
        String json = gson.toJson(checkStates);
        putPreference("STATE_CHECK", json);
    }

    public void setHistory(String id, List<History> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        putPreference(String.format("HISTORY%s", id), json);
    }

    public void setNewUser(String newUser) {
        putPreference("NEW_USER", newUser);
    }

    public void setVehicles(List<ProfileVehicle> list) {
        // The broadcast carries no extras and goes out before the JSON is written, and
        // LocalBroadcastManager delivers it asynchronously, so receivers must read the list back
        // through getVehicles.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ActionNames.ACTION_UPDATE_SERVICE_PROFILE));
        Gson gson = new Gson();
        String json = gson.toJson(list);
        putPreference("DATA", json);
    }

    public void setRingtone(String ringtone) {
        putPreference("RINGTONE", ringtone);
    }

    public void setShowTemperature(boolean isShowTemperature) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SHOW_TEMPERATURE", isShowTemperature);
        editor.apply();
    }

    public void setTires(WarningTire[] tires) {
        Gson gson = new Gson();
        String json = gson.toJson(tires);
        putPreference("STATE_TIRE", json);
    }

    public void setVehicleIndex(String index) {
        putPreference("VEHICLE_INDEX", index);
    }
}
