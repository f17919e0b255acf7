/*
 * Test helper that runs BeaconService under Robolectric and feeds it fake tyre-sensor beacons. The
 * calls go in order: phone() resets the library singletons and grants BLE and location, store()
 * saves one vehicle profile, and start() starts the service and keeps the first range notifier it
 * registered in the static notifier field. hear() then passes one built beacon to that notifier,
 * so it throws a NullPointerException if start() has not run.
 */
package com.elsalia.asatpms.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The tyre sensors' radio, heard through the range notifier that BeaconService registers. */
public class Radio {
    /**
     * CAR and TRUCK are id1 values that callers pass to hear().
     */
    public static final String CAR = "b54adc00-67f9-11d9-9669-0800200c9a66";
    public static final String TRUCK = "b54adc00-67f9-11d9-9669-0800200c9a6a";
    public static RangeNotifier notifier;

    /** A phone with BLE and location allowed; library singletons start anew with each test's app. */
    public static Application phone() {
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** Stores the vehicle: position, sensor ID ("" none) pairs; 28-44 psi (trailer 80-120), 80 °C. */
    public static ProfileVehicle store(String name, int count, String... tires) {
        Vehicle vehicle = new Vehicle(count);
        // Arguments come in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // tires[i + 1].
        for (int i = 0; i < tires.length; i += 2) {
            Tire tire = new Tire();
            tire.setPositionId(tires[i]);
            tire.setSensorId(tires[i + 1].isEmpty() ? null : tires[i + 1]);
            // Positions are 1-based: position "3" fills array slot 2.
            vehicle.getTires()[Integer.parseInt(tires[i]) - 1] = tire;
        }
        MonitorData ranges = new MonitorData();
        ranges.setFrontTireRangeStart(28); ranges.setFrontTireRangeEnd(44); ranges.setFrontTireTemperature(80);
        ranges.setRearTireRangeStart(28); ranges.setRearTireRangeEnd(44); ranges.setRearTireTemperature(80);
        ranges.setTrailerTireRangeStart(80); ranges.setTrailerTireRangeEnd(120); ranges.setTrailerTireTemperature(80);
        ProfileVehicle profile = new ProfileVehicle();
        profile.setName(name);
        // The uuid is made from the name, so "van" gives "uuid-van".
        profile.setUuid("uuid-" + name);
        profile.setVehicle(vehicle);
        profile.setMonitor(ranges);
        // This replaces the whole stored vehicle list with just this one profile.
        new AppPreferences(RuntimeEnvironment.getApplication()).setVehicles(Collections.singletonList(profile));
        return profile;
    }

    /** Starts BeaconService as the system does; AltBeacon's own service binds to it. */
    public static BeaconService start(Intent intent) {
        Intent alt = new Intent(RuntimeEnvironment.getApplication(), org.altbeacon.beacon.service.BeaconService.class);
        // Robolectric does not bind services by itself, so the binder of a real AltBeacon service
        // is registered here for BeaconManager's bindService to connect to.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(alt.getComponent(),
                Robolectric.buildService(org.altbeacon.beacon.service.BeaconService.class, alt).create().get().onBind(alt));
        // startCommand(0, 1) passes no flags and start id 1, as a first system start would.
        BeaconService service = Robolectric.buildService(BeaconService.class, intent).create().startCommand(0, 1).get();
        // Work posted to the main looper while binding and setting up ranging must run before the
        // notifiers are read.
        ShadowLooper.idleMainLooper();
        // If no notifier was registered, next() throws NoSuchElementException.
        notifier = BeaconManager.getInstanceForApplication(service).getRangingNotifiers().iterator().next();
        return service;
    }

    /** One beacon heard: id2 the wheel id, id3 the two data bytes. */
    public static void hear(String uuid, int wheel, int byte1, int byte2) {
        // id3 holds the two bytes as one decimal number, so bytes 0x12 and 0x34 give 4660. Each
        // byte must be 0-255, because a larger byte2 would spill into byte1's bits. The region
        // argument is null.
        notifier.didRangeBeaconsInRegion(Collections.singletonList(new Beacon.Builder().setId1(uuid)
                .setId2(String.valueOf(wheel)).setId3(String.valueOf(byte1 << 8 | byte2)).build()), null);
        // This runs what the notifier posted, so a test can check the result right after this
        // call.
        ShadowLooper.idleMainLooper();
    }
}
