/*
 * Runs BluetoothLeService under Robolectric and checks its unbinding and its GATT callback through
 * private fields reached by reflection. Each test builds the service and opens a shadow GATT
 * connection to a remote device, with the service's own gattCallback as that connection's
 * callback. The first test stores the connection in bluetoothGatt and unbinds, then expects it
 * closed and the field cleared. The second has the shadow report a connection and expects two
 * broadcasts, connected and then services discovered, in that order.
 */
package com.elsalia.asatpms.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.elsalia.asatpms.feature.dongle.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    /**
     * Looks up a field declared on BluetoothLeService and makes it accessible, so tests can read
     * the callback and read or write the stored GATT; a renamed field makes getDeclaredField throw
     * NoSuchFieldException and fails the test.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = BluetoothLeService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void bindingReturnsItsBinderAndUnbindingClosesItsGatt() throws Exception {
        ServiceController<BluetoothLeService> controller = Robolectric.buildService(BluetoothLeService.class).create();
        BluetoothLeService service = controller.get();
        assertTrue(service.onBind(new Intent(service, BluetoothLeService.class))
                instanceof BluetoothLeService.LocalBinder);

        // nothing in the app opens a GATT connection: one is opened with the service's own callback
        BluetoothGatt gatt = ((BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("00:11:22:33:44:55")
                .connectGatt(service, false, (BluetoothGattCallback) field("gattCallback").get(service));
        // Putting the GATT into bluetoothGatt gives the unbind something to close; the assertions
        // below check both the shadow's closed flag and that the field is null again.
        field("bluetoothGatt").set(service, gatt);

        controller.unbind();
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(field("bluetoothGatt").get(service));
    }

    @Test
    public void aConnectionStartsServiceDiscoveryOnItsGatt() throws Exception {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        BluetoothGatt gatt = ((BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("00:11:22:33:44:55")
                .connectGatt(service, false, (BluetoothGattCallback) field("gattCallback").get(service));
        // The discoverable service is added before the connection is reported, so it is already on
        // the shadow GATT when the service reacts to that connection.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(BluetoothLeService.heartRateUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        StringBuilder sent = new StringBuilder();
        // Appends every broadcast action sent on the application, each followed by a space, so one
        // comparison checks which actions went out, their order, and that no other broadcast was
        // sent.
        for (Intent intent : shadowOf(service.getApplication()).getBroadcastIntents()) sent.append(intent.getAction()).append(' ');
        assertEquals("com.asa.tpms.bluetooth.le.ACTION_GATT_CONNECTED com.asa.tpms.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED ",
                sent.toString());
    }
}
