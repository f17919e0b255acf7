/*
 * Starts BeaconService on any broadcast it receives, but only when Logger.isServiceRunning reports
 * it is not running, so repeated broadcasts do not launch duplicates.
 */
package com.elsalia.asatpms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import common.android.util.Logger;

/**
 * Starts BeaconService when it is not running.
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRunning = Logger.isServiceRunning(context, BeaconService.class);

        if (!isRunning) {
            Intent mService = new Intent(context, BeaconService.class);
            // A foreground start obliges the service to call startForeground promptly;
            // BeaconService.onCreate does this on Android O and later.
            ContextCompat.startForegroundService(context, mService);
        }
    }
}
