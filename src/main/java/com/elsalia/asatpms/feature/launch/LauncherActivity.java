/*
 * Runs the startup permission flow and then hands off to the first real screen. onCreate checks
 * fine location. If it is missing, a rationale dialog asks for it, and the result callback then
 * re-prompts, points to the app settings page, or moves on to background location. Background
 * location is only checked on Android 10 and later. Once that is answered, or not needed,
 * openNextScreen waits 2.5 seconds and starts either the notice screen or the main screen,
 * depending on whether a new-user preference has been stored.
 */
package com.elsalia.asatpms.feature.launch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.info.PolicyActivity;
import com.elsalia.asatpms.feature.main.MainActivity;

import common.android.util.Logger;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * two values must stay distinct.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 701;
    private static final int REQUEST_PERMISSION_BACKGROUND_LOCATION = 702;
    /**
     * Permissions asked for in the foreground step. onRequestPermissionsResult checks every
     * returned entry, so adding one here makes each of them required before the flow moves on.
     */
    private static final String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Second step of the flow. ACCESS_BACKGROUND_LOCATION is a separate permission only from
     * Android 10 (Q), so older devices go straight to the next screen. On newer ones a missing
     * grant goes through showBackgroundRationale, and the next screen only opens after that
     * request's result.
     */
    private void checkBackgroundLocation() {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int hasBackgroundPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (hasBackgroundPermission != PackageManager.PERMISSION_GRANTED)
                showBackgroundRationale();
            else
                openNextScreen();
        }
        else{
            openNextScreen();
       }
    }

    /**
     * The dialog is not cancelable, so the user must pick OK, which requests the permission, or
     * the policy button.
     */
    private void showLocationRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.permission_BLE_location_rationale);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ActivityCompat.requestPermissions(LauncherActivity.this, locationPermissions, REQUEST_PERMISSION_LOCATION);
            }
        });
        builder.setNeutralButton(R.string.info_policy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(LauncherActivity.this, PolicyActivity.class);
                // Request code 201 is matched in onActivityResult, which reopens this dialog when
                // the policy screen returns, so the user always comes back to the permission
                // choice.
                startActivityForResult(intent, 201);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showBackgroundRationale() {
        // The rationale flag is true after an earlier denial that did not block further prompts.
        // In that case an explanation dialog comes first; otherwise the system prompt is requested
        // directly.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        if (shouldShowRationale) {
            String backgroundPermissionOptionLabel = getString(R.string.permission_BLE_background_option_label);
            // On Android 11 (R) and later the system supplies the localized name of the background
            // option. The string resource stays as the fallback when that name is empty or on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getPackageManager().getBackgroundPermissionOptionLabel().length() != 0) {
                    backgroundPermissionOptionLabel = getPackageManager().
                            getBackgroundPermissionOptionLabel().toString();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message is a format string filled with the option label and the settings button
            // text, so it can name both.
            builder.setMessage(getString(R.string.permission_BLE_background_location_rationale,
                    backgroundPermissionOptionLabel, getString(R.string.to_settings)));
            builder.setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(LauncherActivity.this,
                            new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            REQUEST_PERMISSION_BACKGROUND_LOCATION);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    REQUEST_PERMISSION_BACKGROUND_LOCATION);
        }
    }

    private void openNextScreen() {
        // A Handler created on the UI thread posts to the main looper, and the runnable fires once
        // after 2500 ms.
        final Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Skips the hand-off if the activity is already finishing, for example
                        // after Exit was pressed during the delay, so no screen is started from a
                        // closed launcher.
                        if (!isFinishing()) {
                            finish();
                            AppPreferences preferences = new AppPreferences(LauncherActivity.this);
                            // A null new-user value means NoticeActivity has never stored one, so
                            // a first launch goes through the notice. Once it writes the value,
                            // later launches go straight to MainActivity.
                            if (preferences.getNewUser() == null) {
                                startActivity(new Intent(LauncherActivity.this, NoticeActivity.class));
                            } else {
                                startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                            }
                        }
                    }
                },
                2500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201)
            showLocationRationale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        boolean enableLogging = false;
        Logger.setEnabled(enableLogging);

        int hasFinePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Fine location is the first gate. Without it the rationale dialog leads to the system
        // prompt; with it the flow continues with background location.
        if (hasFinePermission != PackageManager.PERMISSION_GRANTED) {
            showLocationRationale();
        }
        else {
            checkBackgroundLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result arrays are empty when the request was interrupted, and then nothing further
        // is done here.
        if (permissions.length == 0 || grantResults.length == 0)
            return;

        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION: {
                // Walks the results in order. The first denied entry builds a dialog and returns,
                // so background location is only checked when every entry is granted.
                for (int i=0; i<permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        continue;

                    // After a denial, a false rationale flag means the system will not show its
                    // prompt again, so the only route left is the app settings page.
                    boolean deniedForGood = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if (deniedForGood) {
                        builder.setMessage(R.string.permission_BLE_location_rationale_setting);
                        builder.setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The launcher closes before the settings page opens, rather than
                                // staying behind it.
                                finish();
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.elsalia.asatpms")));
                            }
                        });
                    } else {
                        builder.setMessage(R.string.permission_BLE_location_rationale);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The retry uses the same request code, so its result comes back
                                // to this same case.
                                ActivityCompat.requestPermissions(LauncherActivity.this, locationPermissions, REQUEST_PERMISSION_LOCATION);
                            }
                        });
                    }
                    builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
                checkBackgroundLocation();
                return;
            }
            case REQUEST_PERMISSION_BACKGROUND_LOCATION: {
                // The next screen opens whether or not background location was granted, so this
                // step asks only once per pass through the flow.
                openNextScreen();
                return;
            }
        }

    }

}
