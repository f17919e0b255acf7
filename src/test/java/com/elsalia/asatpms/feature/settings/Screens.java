/*
 * Base class for the settings screen tests. Before each test it resets the LocalBroadcastManager
 * singleton so that no receivers carry over from the previous test. Its static helpers write a
 * one-vehicle profile list into AppPreferences and read it back, record local broadcasts, and
 * build activities or follow the intents they started. They also send synthetic touch sequences
 * through a view's root. Subclasses store a vehicle before opening a screen, so the screen reads
 * that profile.
 */
package com.elsalia.asatpms.feature.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared by the settings tests: a fresh process, a stored vehicle, screens, taps, drags. */
public abstract class Screens {

    /** Robolectric keeps library singletons between tests: LocalBroadcastManager's would keep the last test's receivers. */
    @Before
    public void freshProcess() throws Exception {
        // Both arguments to set are null because the field is static; the next getInstance call
        // then builds a new manager with no receivers registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The vehicle ActivityCreateDetail stores for a part type (10, 12, 22) and the chosen positions. */
    static void storeVehicle(int partType, int... positions) {
        // Positions are 1-based, and each fills slot position - 1. For example, storeVehicle(10,
        // 1, 2, 5) fills slots 0, 1 and 4. A position beyond the tyre array throws, and unlisted
        // slots stay as the constructor left them.
        Vehicle vehicle = new Vehicle(partType);
        for (int position : positions) {
            Tire wheel = new Tire();
            wheel.setPositionId(String.valueOf(position));
            wheel.setConfigured(true);
            vehicle.getTires()[position - 1] = wheel;
        }
        ProfileVehicle profile = new ProfileVehicle();
        // "Vehicle 1" is the title SensorLearningTest expects on the learning screen.
        profile.setUuid("uuid-1");
        profile.setName("Vehicle 1");
        profile.setVehicle(vehicle);
        MonitorData monitor = new MonitorData();
        // Front, rear and trailer get the same range and temperature values, so no axle's limits
        // differ from another's.
        monitor.setTemperatureUnit(1);
        monitor.setFrontTireRangeStart(28);
        monitor.setFrontTireRangeEnd(130);
        monitor.setFrontTireTemperature(100);
        monitor.setRearTireRangeStart(28);
        monitor.setRearTireRangeEnd(130);
        monitor.setRearTireTemperature(100);
        monitor.setTrailerTireRangeStart(28);
        monitor.setTrailerTireRangeEnd(130);
        monitor.setTrailerTireTemperature(100);
        profile.setMonitor(monitor);
        // Replaces the whole stored list with one profile, so stored() index 0 is this vehicle;
        // the ArrayList gives a mutable list rather than the immutable singleton.
        prefs().setVehicles(new ArrayList<>(Collections.singletonList(profile)));
    }

    static AppPreferences prefs() {
        // Builds a new wrapper on each call, always over the Robolectric application context.
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    static ProfileVehicle stored() {
        // Throws when no vehicle has been stored.
        return prefs().getVehicles().get(0);
    }

    /**
     * LocalBroadcastManager.sendBroadcast delivers later on the main looper, so callers idle it
     * before reading the returned list. The receiver stays registered until freshProcess drops the
     * manager.
     */
    static List<Intent> listen(String... actions) {
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        return heard;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume with its view visible; idling
        // then runs work the activity posted during that.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the activity the given one started last, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the started intent off the shadow's queue, so each started activity can be
        // followed once; with none started, intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** The view scrolled into sight, a finger down at fromX on it, moved by dx, lifted. */
    static void drag(View view, float fromX, float dx) {
        // The immediate flag scrolls the parents at once, so the view is on screen before its
        // window coordinates are read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (40, 100) that is 200 by 50, tapped, gives x = 40 + 100 = 140 and y =
        // 100 + 25 = 125.
        float x = at[0] + fromX, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Dispatching from the root sends the touch through normal hit testing, so parents such as
        // a RecyclerView see and may intercept it. The down, move and up events are 20 ms apart.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dx of zero there is no move, and down and up land on the same point.
        if (dx != 0) root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A view posts its click on ACTION_UP, so click handlers run only when the looper is idled
        // here.
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View view) {
        // A tap is a drag from the horizontal centre that moves by nothing.
        drag(view, view.getWidth() / 2f, 0);
    }
}
