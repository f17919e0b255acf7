package com.elsalia.asatpms.service;

import static com.elsalia.asatpms.service.Radio.CAR;
import static com.elsalia.asatpms.service.Radio.TRUCK;
import static com.elsalia.asatpms.service.Radio.hear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.RequestCodes;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.WarningTire;
import com.elsalia.asatpms.service.notification.NotificationService;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elsalia.asatpms.service") // its clock is the device's: System.currentTimeMillis follows the looper
public class BeaconServiceTest {
    private Application app;
    private AppPreferences prefs;
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void setUp() {
        app = Radio.phone();
        prefs = new AppPreferences(app);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ActionNames.ACTION_SEND_RECORD, ActionNames.ACTION_SEND_STATUS,
                ActionNames.ACTION_DEFLATION_INFO, ActionNames.ACTION_SEND_DONGLE_DATA}) filter.addAction(action);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { sent.add(intent); }
        }, filter);
        Radio.store("Car", 10, "1", "11A2B", "2", "", "3", "00C0D");
    }

    private List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : sent) if (i.getAction().equals(action)) out.add(i);
        return out;
    }

    private String statuses() {
        StringBuilder out = new StringBuilder();
        for (Intent i : sent(ActionNames.ACTION_SEND_STATUS)) out.append(i.getStringExtra(ExtraKeys.EXTRA_ID_POSITION))
                .append(':').append(i.getIntExtra(ExtraKeys.EXTRA_TYPE_STATUS, 9)).append(' ');
        sent.clear();
        return out.toString().trim();
    }

    /** The alert text of the next NotificationService start, null when none was started. */
    private String alert() {
        Intent next = shadowOf(app).getNextStartedService();
        if (next == null) return null;
        assertEquals(NotificationService.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(ExtraKeys.EXTRA_ERROR_TIRE);
    }

    private String spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        String text = tts.getLastSpokenText();
        tts.clearLastSpokenText();
        return text;
    }

    @Test
    public void configuredTireIsRecordedAndInRange() {
        BeaconService service = Radio.start(new Intent(app, BeaconService.class));
        assertEquals(RequestCodes.REQUEST_FIRST, shadowOf(service).getLastForegroundNotificationId());
        shadowOf(app).clearStartedServices();

        hear(CAR, 0x1A2B, 0x80 | 65, 88); // 25 °C, 88 * 2.5 kPa = 31.9 psi

        Intent record = sent(ActionNames.ACTION_SEND_RECORD).get(0);
        assertEquals("11A2B", record.getStringExtra(ExtraKeys.EXTRA_ID_SENSOR));
        History history = record.getParcelableExtra(ExtraKeys.EXTRA_RECORD);
        assertEquals(31.9, history.getPressureLast(), 0.05);
        assertEquals(25, history.getTemperatureLast());
        assertEquals(1, prefs.getHistory("uuid-Car").size());
        Intent status = sent(ActionNames.ACTION_SEND_STATUS).get(0);
        assertEquals(31.9, status.getDoubleExtra(ExtraKeys.EXTRA_PRESSURE, 0), 0.05);
        assertEquals(25, status.getIntExtra(ExtraKeys.EXTRA_TEMPERATURE, 0));
        assertEquals("1:-1", statuses());
        assertFalse(prefs.getCheckStates()[0]);
        assertEquals(31.9, prefs.getTires()[0].getPressure(), 0.05);
        assertNull(alert());
    }

    @Test
    public void outOfRangeAlertsAreStoredNotifiedAndThrottledPerSensor() {
        Radio.start(new Intent(app, BeaconService.class));
        shadowOf(app).clearStartedServices();

        hear(CAR, 0x1A2B, 0x80 | 65, 50); // 18.1 psi: under 28
        assertEquals("1:0", statuses());
        assertEquals("Pressure warning: tire", alert());
        assertEquals("Pressure warning: tire", spoken());
        WarningTire[] tires = prefs.getTires();
        assertTrue(prefs.getCheckStates()[0]);
        assertFalse(tires[0].isPressureFunctioning());

        hear(CAR, 0x0C0D, 0x7F, 88); // no temperature: status 1, another sensor
        assertEquals("3:3", statuses());
        assertEquals("Low battery: tire", alert());
        assertFalse(prefs.getTires()[2].isBatteryFunctioning());

        hear(CAR, 0x1A2B, 0x80 | 125, 88); // 85 °C over 80, within 6.2 s of this sensor's last alert
        assertEquals("1:1", statuses());
        assertNull(alert());
        assertFalse(prefs.getTires()[0].isTemperatureFunctioning());
        ShadowLooper.idleMainLooper(6300, TimeUnit.MILLISECONDS);
        hear(CAR, 0x1A2B, 0x80 | 125, 88);
        assertEquals("1:1", statuses());
        assertEquals("Temperature warning: tire", alert());

        hear(CAR, 0x1A2B, 0x80 | 65, 88); // back in range: the warning is cleared
        assertEquals("1:-1", statuses());
        assertFalse(prefs.getCheckStates()[0]);
        tires = prefs.getTires();
        assertTrue(tires[0].isPressureFunctioning() && tires[0].isTemperatureFunctioning() && tires[0].isSignalFunctioning());
        assertTrue(prefs.getCheckStates()[2]);
    }

    @Test
    public void alertIsSpokenOnlyWithSoundAndNormalRinger() {
        Radio.start(new Intent(app, BeaconService.class));
        shadowOf(app).clearStartedServices();
        prefs.setRingtone("-1");
        hear(CAR, 0x1A2B, 0x80 | 65, 50);
        assertEquals("Pressure warning: tire", alert());
        assertNull(spoken());

        prefs.setRingtone("0");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        hear(CAR, 0x0C0D, 65, 50);
        assertEquals("Pressure warning: tire", alert());
        assertNull(spoken());
    }

    @Test
    public void silentSensorIsReportedLostAfter20Minutes() {
        Radio.start(new Intent(app, BeaconService.class));
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        hear(CAR, 0x1A2B, 0x80 | 65, 88);
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        Radio.notifier.didRangeBeaconsInRegion(Collections.emptyList(), null);
        assertEquals("1:-1", statuses());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Radio.notifier.didRangeBeaconsInRegion(Collections.emptyList(), null);
        ShadowLooper.idleMainLooper();
        assertEquals("3:2", statuses());
        assertFalse(prefs.getTires()[2].isSignalFunctioning());
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        Radio.notifier.didRangeBeaconsInRegion(Collections.emptyList(), null);
        ShadowLooper.idleMainLooper();
        assertEquals("1:2", statuses());
    }

    @Test
    public void unknownSensorsOnlyFeedDeflationAndVehicleChangesReload() {
        Radio.start(new Intent(app, BeaconService.class));
        hear(CAR, 0x7777, 0x00 | 65, 88);
        assertTrue(sent.isEmpty());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionNames.ACTION_ENABLE_DEFLATION)
                .putExtra(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED, true));
        ShadowLooper.idleMainLooper();
        hear(CAR, 0x7777, 65, 88);
        hear(TRUCK, 0x1A2B, 0x80, 0);
        List<Intent> feed = sent(ActionNames.ACTION_DEFLATION_INFO);
        assertEquals("07777", feed.get(0).getStringExtra(ExtraKeys.EXTRA_ID_SENSOR));
        assertEquals("11A2B", feed.get(1).getStringExtra(ExtraKeys.EXTRA_ID_SENSOR));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionNames.ACTION_ENABLE_DEFLATION)
                .putExtra(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED, false));
        ShadowLooper.idleMainLooper();
        sent.clear();
        hear(CAR, 0x7777, 65, 88);
        assertTrue(sent.isEmpty());

        Radio.store("Van", 10, "2", "07777");
        ShadowLooper.idleMainLooper();
        hear(CAR, 0x7777, 65, 88);
        assertEquals("07777", sent(ActionNames.ACTION_SEND_RECORD).get(0).getStringExtra(ExtraKeys.EXTRA_ID_SENSOR));
        assertEquals("2:-1", statuses());
        assertEquals(1, prefs.getHistory("uuid-Van").size());
    }

    @Test
    public void eachAxleIsCheckedAgainstItsOwnRange() {
        Radio.store("Truck", 22, "3", "01111", "11", "02222"); // head 1-10 (rear 28-44 psi), trailer 11-22 (80-120 psi)
        Radio.start(new Intent(app, BeaconService.class));
        hear(TRUCK, 0x1111, 0x40 | 20, 20); // 276 * 2.5 kPa = 100.1 psi, 20 °C
        hear(TRUCK, 0x2222, 0x40 | 20, 20);
        assertEquals("3:0 11:-1", statuses());
    }

    @Test
    public void decodesBothSensorKinds() {
        TireBeaconData car = new TireBeaconData(CAR, "6699", new byte[]{(byte) 0xC1, 88}); // wheel 0x1A2B
        assertEquals("11a2b", car.getSensorId());
        assertEquals(31.9, car.getPressurePsi(), 0.05);
        assertEquals(25, car.getTemperature());
        assertEquals(0, car.getStatus());
        TireBeaconData carNoTemp = new TireBeaconData(CAR, "0x0c0d", new byte[]{0x7F, 0});
        assertEquals("00c0d", carNoTemp.getSensorId());
        assertEquals(1, carNoTemp.getStatus());
        assertEquals(86, carNoTemp.getTemperature());
        TireBeaconData truck = new TireBeaconData(TRUCK, "4369", new byte[]{(byte) 0xD4, 20}); // wheel 0x1111
        assertEquals("11111", truck.getSensorId());
        assertEquals(100.1, truck.getPressurePsi(), 0.05);
        assertEquals(20, truck.getTemperature());
        assertEquals(0, truck.getStatus());
        TireBeaconData truckNoTemp = new TireBeaconData(TRUCK, "4369", new byte[]{0x3F, 0});
        assertEquals(1, truckNoTemp.getStatus());
        assertEquals(146, truckNoTemp.getTemperature());
        assertEquals(0, truckNoTemp.getPressurePsi(), 0);
    }

    @Test
    public void tpmsDonglesAreReportedWhileDetecting() {
        Radio.start(new Intent(app, BeaconService.class));
        BluetoothDevice dongle = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(dongle).setName("TPMS_0001");
        shadowOf(other).setName("Watch");
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        manager.getNonBeaconLeScanCallback().onNonBeaconLeScan(dongle, -60, new byte[0]);
        ShadowLooper.idleMainLooper();
        assertTrue(sent.isEmpty());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionNames.ACTION_DETECT_NON_BEACON)
                .putExtra(ExtraKeys.EXTRA_IS_DETECTING_NON_BEACON, true));
        ShadowLooper.idleMainLooper();
        manager.getNonBeaconLeScanCallback().onNonBeaconLeScan(other, -60, new byte[0]);
        manager.getNonBeaconLeScanCallback().onNonBeaconLeScan(dongle, -60, new byte[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.size());
        assertEquals("TPMS_0001", sent.get(0).getStringExtra(ExtraKeys.EXTRA_DONGLE_NAME));
        assertEquals("00:11:22:33:44:55", sent.get(0).getStringExtra(ExtraKeys.EXTRA_DONGLE_ADDRESS));
    }

    @Test
    public void keepAliveStartsTheServiceOnlyWhenNotRunning() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BeaconService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
