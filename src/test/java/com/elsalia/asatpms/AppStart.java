/*
 * Runs the app's launch path end to end on Robolectric and prints what a user would read along the
 * way. The test turns on Bluetooth LE in the shadow package manager and sets up LauncherActivity.
 * It then accepts the rationale dialog and answers permission requests in a loop until the
 * launcher stops asking. After advancing the main looper, it builds whichever activity the
 * launcher started and walks that activity's view tree, printing each visible non-empty text.
 * Nothing is asserted, so a missing dialog or a missing started activity ends the run with an
 * exception instead.
 */
package com.elsalia.asatpms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elsalia.asatpms.feature.launch.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start: Android is the host, played here by Robolectric. It launches LauncherActivity,
 * answers the location permission requests as a user who allows them, lets the launch delay pass,
 * and prints the screen then shown with its visible texts. Run with: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // This is set before the activity is built because setup() drives it through create, start
        // and resume, so any check of this feature during those callbacks already sees it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // The rationale is taken to be the most recent dialog; its message is printed before its
        // positive button is pressed.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Launcher asks: " + ((TextView) rationale.findViewById(android.R.id.message)).getText());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything posted by the click run before the loop reads the last requested
        // permission.
        ShadowLooper.idleMainLooper();
        // answered starts as null, so the loop is skipped only when no request was made at all.
        // Each pass answers the newest request and ends once answering it leads to no newer one.
        // For example, fine location is answered, the callback asks for background location, the
        // second pass answers that, and the third check finds the same request and stops.
        ShadowActivity.PermissionsRequest answered = null;
        while (shadowOf(launcher).getLastRequestedPermission() != answered) {
            answered = shadowOf(launcher).getLastRequestedPermission();
            // Granting in the shadow application first makes later permission checks agree with
            // the result delivered on the next line.
            shadowOf(app).grantPermissions(answered.requestedPermissions);
            // A new int array holds only zeros, and PackageManager.PERMISSION_GRANTED is 0, so
            // every requested permission is reported as granted.
            launcher.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions,
                    new int[answered.requestedPermissions.length]);
            System.out.println("Allowed: " + String.join(", ", answered.requestedPermissions));
        }

        // Advancing the clock by 2500 ms runs messages posted with a delay up to that long.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The next screen is built from the started intent itself, so any extras it carries reach
        // that activity.
        Activity screen = Robolectric.buildActivity(loadActivity(next), next).setup().get();
        System.out.println("Screen shown: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        // The intent must name an explicit component. The cast is unchecked, which is why the
        // warning is suppressed, so nothing here verifies that the class is an Activity.
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked with its cause, so the test fails at this
            // point.
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, since a hidden
        // parent hides them as well.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so their non-empty texts are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
