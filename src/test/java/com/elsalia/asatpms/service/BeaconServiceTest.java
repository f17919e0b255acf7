/*
 * Tests BeaconService through the Radio helpers. Setup stores a car with sensors at positions 1
 * and 3, an empty ID at position 2, starts the service, and records four local actions. hear feeds
 * readings, and the tests then read the statuses sent, the NotificationService starts, and the
 * text spoken. The service package's clock follows the looper, so idling for a span ages readings
 * and alert times. Other tests cover TireBeaconData decoding, dongle reporting, the boot
 * keep-alive and the notification NotificationService posts with its sound.
 */
package com.elsalia.asatpms.service;

import static com.elsalia.asatpms.data.ActionNames.*;
import static com.elsalia.asatpms.data.ExtraKeys.*;
import static com.elsalia.asatpms.service.Radio.CAR;
import static com.elsalia.asatpms.service.Radio.TRUCK;
import static com.elsalia.asatpms.service.Radio.hear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.RequestCodes;
import com.elsalia.asatpms.feature.main.MainActivity;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.WarningTire;
import com.elsalia.asatpms.service.notification.NotificationService;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elsalia.asatpms.service") // its clock (currentTimeMillis) follows the looper
public class BeaconServiceTest {
    private Application app;
    private AppPreferences prefs;
    private BeaconService service;
    /**
     * Filled by the receiver registered in setUp; statuses() empties it, records included.
     */
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void setUp() {
        app = Radio.phone();
        prefs = new AppPreferences(app);
        IntentFilter filter = new IntentFilter(ACTION_SEND_RECORD);
        filter.addAction(ACTION_SEND_STATUS);
        filter.addAction(ACTION_DEFLATION_INFO);
        filter.addAction(ACTION_SEND_DONGLE_DATA);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { sent.add(intent); }
        }, filter);
        // Positions pair with sensor IDs, as the statuses show: "1" for 11A2B and "3" for 00C0D.
        // The history is read under "uuid-Car".
        Radio.store("Car", 10, "1", "11A2B", "2", "", "3", "00C0D");
        service = Radio.start(new Intent(app, BeaconService.class));
        // The queue alert() reads then holds only services started during the test itself.
        shadowOf(app).clearStartedServices();
    }

    /** The statuses sent since the last call, as position:status. */
    private String statuses() {
        StringBuilder out = new StringBuilder();
        // A status intent without the extra prints 9, so a missing status is visible in the
        // string.
        for (Intent i : sent) if (i.getAction().equals(ACTION_SEND_STATUS))
            out.append(i.getStringExtra(EXTRA_ID_POSITION)).append(':').append(i.getIntExtra(EXTRA_TYPE_STATUS, 9)).append(' ');
        sent.clear();
        return out.toString().trim();
    }

    /** The error text of the next NotificationService start, null when none was started. */
    private String alert() {
        // Takes the next start off the queue, so each alert is read once.
        Intent next = shadowOf(app).getNextStartedService();
        if (next == null) return null;
        assertEquals(NotificationService.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(EXTRA_ERROR_TIRE);
    }

    private String spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        String text = tts.getLastSpokenText();
        // Clearing makes the next call return null unless something new was spoken.
        tts.clearLastSpokenText();
        return text;
    }

    private void rangeSilence(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // Gives the service a ranging pass with no beacons after the clock has moved on.
        Radio.notifier.didRangeBeaconsInRegion(Collections.emptyList(), null);
        ShadowLooper.idleMainLooper();
    }

    private void tell(String action, String key, boolean on) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra(key, on));
        // Local broadcasts are delivered only when the looper runs.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configuredTireIsRecordedAndInRange() {
        assertEquals(RequestCodes.REQUEST_FOREGROUND_NOTIFICATION, shadowOf(service).getLastForegroundNotificationId());
        hear(CAR, 0x1A2B, 0x80 | 65, 88); // 25 °C, 88 * 2.5 kPa = 31.9 psi

        Intent record = sent.get(0);
        assertEquals("11A2B", record.getStringExtra(EXTRA_ID_SENSOR));
        History history = record.getParcelableExtra(EXTRA_RECORD);
        // The tolerance of 0.05 accepts 31.9 after the kPa-to-psi conversion.
        assertEquals(31.9, history.getPressureLast(), 0.05);
        assertEquals(25, history.getTemperatureLast());
        assertEquals(1, prefs.getHistory("uuid-Car").size());
        assertEquals("1:-1", statuses());
        // An in-range reading leaves the position's check state off and starts no alert.
        assertFalse(prefs.getCheckStates()[0]);
        assertNull(alert());
    }

    @Test
    public void outOfRangeAlertsAreStoredNotifiedAndThrottledPerSensor() {
        hear(CAR, 0x1A2B, 0x80 | 65, 50); // 18.1 psi: under 28
        assertEquals("1:0", statuses());
        assertEquals("Pressure warning: tire", alert());
        assertEquals("Pressure warning: tire", spoken());
        assertTrue(prefs.getCheckStates()[0]);
        assertFalse(prefs.getTires()[0].isPressureFunctioning());
        // The warning flags must survive parceling, not only the stored form.
        Parcel parcel = Parcel.obtain(); // as an intent or a saved state carries it
        prefs.getTires()[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WarningTire carried = WarningTire.CREATOR.createFromParcel(parcel);
        assertEquals("11A2B", carried.getSensorId());
        assertFalse(carried.isPressureFunctioning());

        hear(CAR, 0x0C0D, 0x7F, 88); // another sensor, no temperature: status 1
        // Status 3 goes with the "Low battery" alert text.
        assertEquals("3:3", statuses());
        assertEquals("Low battery: tire", alert());
        assertFalse(prefs.getTires()[2].isBatteryFunctioning());

        // Sensor 3 alerted at the same moment as sensor 1, so the throttle is per sensor. At 6100
        // ms sensor 1 is still inside its 6.2 s window, and the status is sent without an alert.
        ShadowLooper.idleMainLooper(6100, TimeUnit.MILLISECONDS);
        hear(CAR, 0x1A2B, 0x80 | 125, 88); // 85 °C, over 80, within 6.2 s of this sensor's last alert
        assertEquals("1:1", statuses());
        assertNull(alert());
        assertFalse(prefs.getTires()[0].isTemperatureFunctioning());
        // 6100 + 200 = 6300 ms, now past the window, so the same reading alerts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        hear(CAR, 0x1A2B, 0x80 | 125, 88);
        assertEquals("1:1", statuses());
        assertEquals("Temperature warning: tire", alert());

        hear(CAR, 0x1A2B, 0x80 | 65, 88); // back in range: the warning is cleared
        assertEquals("1:-1", statuses());
        WarningTire tire = prefs.getTires()[0];
        // One in-range reading restores every flag of that tyre.
        assertTrue(tire.isPressureFunctioning() && tire.isTemperatureFunctioning() && tire.isSignalFunctioning());
        assertFalse(prefs.getCheckStates()[0]);
    }

    @Test
    public void alertIsSpokenOnlyWithSoundAndNormalRinger() {
        // The "-1" ringtone leaves the alert in place but silences speech.
        prefs.setRingtone("-1");
        hear(CAR, 0x1A2B, 0x80 | 65, 50);
        assertEquals("Pressure warning: tire", alert());
        assertNull(spoken());
        prefs.setRingtone("0");
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Sensor 3 is used so that sensor 1's 6.2 s throttle does not suppress this second alert.
        hear(CAR, 0x0C0D, 65, 50);
        assertEquals("Pressure warning: tire", alert());
        assertNull(spoken());
    }

    @Test
    public void silentSensorIsReportedLostAfter20Minutes() {
        // Moving the clock first makes sensor 1's reading later than the service start.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        hear(CAR, 0x1A2B, 0x80 | 65, 88);
        rangeSilence(600);
        // 600 s after sensor 1's reading, only that reading's own status has been sent; no loss is
        // reported.
        assertEquals("1:-1", statuses());
        rangeSilence(1);
        // At 1201 s after start, the never-heard sensor at position 3 is past 20 minutes; position
        // 2, with no ID, is never reported.
        assertEquals("3:2", statuses());
        assertFalse(prefs.getTires()[2].isSignalFunctioning());
        rangeSilence(600);
        // Sensor 1 is now 1201 s past its reading, and its status is 2 as well.
        assertEquals("1:2", statuses());
    }

    @Test
    public void unknownSensorsOnlyFeedDeflationAndVehicleChangesReload() {
        hear(CAR, 0x7777, 65, 88);
        // An unknown sensor sends nothing while deflation is off.
        assertTrue(sent.isEmpty());
        tell(ACTION_ENABLE_DEFLATION, EXTRA_IS_DEFLATION_ENABLED, true);
        hear(CAR, 0x7777, 65, 88);
        hear(TRUCK, 0x1A2B, 0x80, 0);
        // With deflation on, both readings appear, in the order heard.
        assertEquals("07777", sent.get(0).getStringExtra(EXTRA_ID_SENSOR));
        assertEquals("11A2B", sent.get(1).getStringExtra(EXTRA_ID_SENSOR));
        tell(ACTION_ENABLE_DEFLATION, EXTRA_IS_DEFLATION_ENABLED, false);
        sent.clear();
        hear(CAR, 0x7777, 65, 88);
        assertTrue(sent.isEmpty());

        // Storing a new vehicle that holds the once-unknown ID makes it a recorded sensor. The
        // looper is idled so the change is handled before the next reading.
        Radio.store("Van", 10, "2", "07777");
        ShadowLooper.idleMainLooper();
        hear(CAR, 0x7777, 65, 88);
        assertEquals(ACTION_SEND_RECORD, sent.get(0).getAction());
        assertEquals("2:-1", statuses());
        assertEquals(1, prefs.getHistory("uuid-Van").size());
    }

    @Test
    public void eachAxleIsCheckedAgainstItsOwnRange() {
        Radio.store("Truck", 22, "3", "01111", "11", "02222"); // head 1-10 (rear 28-44 psi), trailer 11-22 (80-120 psi)
        ShadowLooper.idleMainLooper();
        hear(TRUCK, 0x1111, 0x40 | 20, 20); // 276 * 2.5 kPa = 100.1 psi, 20 °C
        hear(TRUCK, 0x2222, 0x40 | 20, 20);
        // The same 100.1 psi reading fails the head's rear range (28 to 44) but passes the
        // trailer's (80 to 120).
        assertEquals("3:0 11:-1", statuses());
    }

    @Test
    public void rangeLimitsCountWithTheirFraction() {
        List<ProfileVehicle> vehicles = prefs.getVehicles();
        // A limit cut to the integer 28 would let 28.3 psi pass; 28.3 < 28.4 must give status 0.
        vehicles.get(0).getMonitorData().setFrontTireRangeStart(28.4);
        prefs.setVehicles(vehicles);
        ShadowLooper.idleMainLooper();
        hear(CAR, 0x1A2B, 0x80 | 65, 78); // 195 kPa = 28.3 psi
        assertEquals("1:0", statuses());
    }

    private static String decode(String uuid, int wheel, int byte1, int byte2) {
        TireBeaconData data = new TireBeaconData(uuid, String.valueOf(wheel), new byte[]{(byte) byte1, (byte) byte2});
        // Prints the sensor ID, the pressure to one decimal, the temperature and the status.
        return String.format("%s %.1f %d %d", data.getSensorId(), data.getPressurePsi(), data.getTemperature(), data.getStatus());
    }

    @Test
    public void decodesBothSensorKinds() {
        assertEquals("00c0d 0.0 86 1", decode(CAR, 0x0C0D, 0x7F, 0));
        assertEquals("11111 100.1 20 0", decode(TRUCK, 0x1111, 0xD4, 20));
        // The same sensor number yields "11111" or "01111" depending on the first byte.
        assertEquals("01111 0.0 146 1", decode(TRUCK, 0x1111, 0x3F, 0));
    }

    @Test
    public void tpmsDonglesAreReportedWhileDetecting() {
        BluetoothDevice dongle = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(dongle).setName("TPMS_0001");
        shadowOf(other).setName("Watch");
        NonBeaconLeScanCallback scan = BeaconManager.getInstanceForApplication(app).getNonBeaconLeScanCallback();
        // Scanned before detection is switched on, so it is not reported.
        scan.onNonBeaconLeScan(dongle, -60, new byte[0]);
        tell(ACTION_DETECT_NON_BEACON, EXTRA_IS_DETECTING_NON_BEACON, true);
        scan.onNonBeaconLeScan(other, -60, new byte[0]);
        scan.onNonBeaconLeScan(dongle, -60, new byte[0]);
        ShadowLooper.idleMainLooper();
        // Only the dongle scanned during detection is reported; the device named "Watch" is not.
        assertEquals(1, sent.size());
        assertEquals("TPMS_0001", sent.get(0).getStringExtra(EXTRA_DONGLE_NAME));
        assertEquals("00:11:22:33:44:55", sent.get(0).getStringExtra(EXTRA_DONGLE_ADDRESS));
    }

    @Test
    public void keepAliveStartsTheServiceOnlyWhenNotRunning() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BeaconService.class);
        // With the service listed as running, the second boot broadcast starts nothing.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The system's notification sounds, as the media store lists them. */
    public static class Sounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds four values, so the projection must ask for four columns; volumes
            // other than "internal" get an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPathSegments().get(0).equals("internal")) {
                cursor.addRow(new Object[]{1, "Beep", "Beep", "beep"});
                cursor.addRow(new Object[]{2, "Chime", "Chime", "chime"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private NotificationService notifier;

    /** NotificationService run as the system runs it, one instance for the test; the notification it posted. */
    private Notification post(Intent alert) {
        // Created once and reused, so the test's second post goes to the same instance.
        if (notifier == null) notifier = Robolectric.buildService(NotificationService.class).create().get();
        notifier.onStartCommand(alert, 0, 1);
        // Runs the work queued on the service's own looper, read from its mServiceLooper field,
        // before the notification is read.
        shadowOf((Looper) ReflectionHelpers.getField(notifier, "mServiceLooper")).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(RequestCodes.REQUEST_ALERT_NOTIFICATION);
    }

    private Uri sound(Notification notification) {
        // The sound is read from the notification's channel, not from the notification itself.
        return app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getSound();
    }

    @Test
    public void alertIsPostedWithChosenSoundAndOpensDashboard() {
        // Registers the fake sound list under the "media" authority the service queries.
        Robolectric.setupContentProvider(Sounds.class, "media");
        prefs.setRingtone("1");
        hear(CAR, 0x1A2B, 0xC1, 50);
        Intent alert = shadowOf(app).getNextStartedService();
        Notification notification = post(alert);
        assertEquals("Pressure warning: tire", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With this list, ringtone "1" gives the second row, _id 2.
        assertEquals("content://media/internal/audio/media/2", sound(notification).toString());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        main.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        // The notification's content intent brings the pager back from page 2 to the first page.
        assertEquals(0, pager.getCurrentItem());
        prefs.setRingtone("-1");
        // Posting the same alert with ringtone "-1" leaves the channel without a sound.
        assertNull(sound(post(alert)));
    }
}
