/*
 * Covers the launcher's start-up paths under Robolectric. On a first run, both location requests
 * are allowed and the notice screen leads on to main. A returning user whose permissions are
 * already granted goes straight on. A refused location request instead offers the app's settings
 * page. Helpers set up the launcher, accept its rationale dialog, and answer its latest permission
 * request as allowed or denied, while the looper clock is advanced 2500 ms where the launcher
 * moves on after a delay.
 */
package com.elsalia.asatpms.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The application is used to grant permissions and to read strings for comparison.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private LauncherActivity launchAndAcceptRationale() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The rationale is taken to be the latest dialog; pressing its positive button and idling
        // lets the permission request be made.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    private void answer(LauncherActivity launcher, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // Allowing grants in the shadow app first, so that later permission checks agree. The
        // results array starts as zeros, which equal PERMISSION_GRANTED, and denying sets only the
        // first entry to PERMISSION_DENIED.
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        if (!allow) results[0] = PackageManager.PERMISSION_DENIED;
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void firstRunShowsNoticeWhoseButtonMarksUserAndOpensMain() {
        LauncherActivity launcher = launchAndAcceptRationale();
        answer(launcher, true);
        // Once fine location is allowed, the next request must be for background location, which
        // is then allowed too.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        answer(launcher, true);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        // The launcher must finish after starting the notice screen.
        assertTrue(launcher.isFinishing());

        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        // The new-user value is null until the notice's exit button stores the string "false";
        // main is then started and the notice finishes.
        assertNull(new AppPreferences(notice).getNewUser());
        notice.findViewById(R.id.btn_exit_bottombar).performClick();
        assertEquals("false", new AppPreferences(notice).getNewUser());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void knownUserGoesStraightToMain() {
        // With "false" already stored and both location permissions granted, no rationale is
        // accepted here, and after the delay the launcher starts main directly.
        new AppPreferences(app).setNewUser("false");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLocationOffersSettingsOrExit() {
        LauncherActivity launcher = launchAndAcceptRationale();
        answer(launcher, false);

        // A denial shows a second dialog whose message is the settings rationale and whose
        // negative button reads as exit.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_BLE_location_rationale_setting),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.exit), refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Its positive button opens the application details settings page for this package and
        // finishes the launcher.
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.elsalia.asatpms", settings.getDataString());
        assertTrue(launcher.isFinishing());
    }
}
