/*
 * Wraps one BluetoothGatt connection in a bindable service and turns its GATT callbacks into
 * broadcast intents. gattCallback reacts to connection changes, service discovery, reads,
 * notifications and writes, and each event becomes a broadcast whose action string names that
 * event. broadcastData parses characteristic values into a string extra. Binding returns an empty
 * LocalBinder. Unbinding closes and drops the held BluetoothGatt, so a later session needs a new
 * one.
 */
package com.elsalia.asatpms.feature.dongle;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import common.android.util.Logger;

import java.util.UUID;

public class BluetoothLeService extends Service
{
    private static final String logTag = BluetoothLeService.class.getSimpleName();

    private BluetoothGatt bluetoothGatt;
    private int connectionState;

    /**
     * The binder returned from onBind; LocalBinder declares no members, so clients get only the
     * Binder itself.
     */
    private final IBinder binder;

    public static final UUID heartRateUuid =
            UUID.fromString("0000ed01-0000-1000-8000-00805f9b34fb");

    public BluetoothLeService()
    {
        binder = new LocalBinder();
    }

    public class LocalBinder extends Binder
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("service", "onUnbind");
        // Closing here releases the GATT connection when clients unbind, before the base class
        // handles the unbind.
        close();
        return super.onUnbind(intent);
    }

    public void close()
    {
        // Returning early when nothing is held makes repeated close() calls do nothing.
        if (bluetoothGatt == null)
            return;

        bluetoothGatt.close();
        // Clearing the reference after closing keeps an already closed BluetoothGatt from being
        // closed again.
        bluetoothGatt = null;
    }

    private void broadcastAction(final String action)
    {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastData(final String action, final BluetoothGattCharacteristic characteristic)
    {
        final Intent intent = new Intent(action);

        // For this characteristic the first byte is a flag byte. Bit 0 set means the value is a
        // 16-bit unsigned integer, and clear means 8-bit; the value starts at offset 1. For
        // example, bytes 00 48 give 72, read as UINT8.
        if (heartRateUuid.equals(characteristic.getUuid()))
        {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            if ((flag & 0x01) != 0)
            {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d(logTag, "Heart rate format UINT16.");
            }
            else
            {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d(logTag, "Heart rate format UINT8.");
            }

            // getIntValue reads multi-byte formats little-endian, so flag 01 followed by 48 00
            // also gives 72.
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d(logTag, String.format("Received heart rate: %d", heartRate));
            intent.putExtra("com.asa.tpms.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
        }
        else
        {
            // Any other characteristic is sent as its bytes decoded with the platform charset,
            // then a newline, then each byte as two hex digits and a space; bytes 41 42 give
            // "AB\n41 42 ".
            final byte[] data = characteristic.getValue();
            // With null or empty data no extra is added, but the intent is still broadcast below.
            if (data != null && data.length > 0)
            {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                String result = new String(data) + "\n" + stringBuilder.toString();
                intent.putExtra("com.asa.tpms.bluetooth.le.EXTRA_DATA", result);
            }
        }
        sendBroadcast(intent);
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            String intentAction="";
            // Only the connected and disconnected states are handled; other states broadcast
            // nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                intentAction = "com.asa.tpms.bluetooth.le.ACTION_GATT_CONNECTED";
                connectionState = BluetoothProfile.STATE_CONNECTED;
                broadcastAction(intentAction);
                Log.i(logTag, "Connected to GATT server.");
                // Service discovery is requested after the connected broadcast, and its result
                // arrives later in onServicesDiscovered. The logged boolean only says whether the
                // request was started.
                Log.i(logTag, "Attempting to start service discovery:" +
                        gatt.discoverServices());

            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                intentAction = "com.asa.tpms.bluetooth.le.ACTION_GATT_DISCONNECTED";
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i(logTag, "Disconnected from GATT server.");
                broadcastAction(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                // A failed discovery is only logged, so listeners receive no broadcast for it.
                broadcastAction("com.asa.tpms.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            }
            else
            {
                Log.w(logTag, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                // Reads that do not succeed are dropped without a broadcast.
                broadcastData("com.asa.tpms.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Notifications carry no status, so every change is broadcast with the same action as
            // a successful read.
            broadcastData("com.asa.tpms.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            System.out.println("rssi = "+rssi);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            System.out.println("--------write success----- status:"+status+";"+characteristic.getValue());
            Log.e("service", "onCharacteristicWrite");
            // The completion action is broadcast on every write callback; the status is only
            // printed above.
            broadcastAction("com.asa.tpms.bluetooth.le.ACTION_WRITE_DONGLE_COMPLETE");
        }
    };
}
