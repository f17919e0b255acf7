/*
 * Hosts a DecoratedBarcodeView for the ZXing scan, with a CaptureManager doing the decoding using
 * the options carried in the launching intent. Each lifecycle callback is forwarded to the
 * manager, so the camera pauses, resumes and shuts down with the activity and its state is saved
 * alongside the activity's.
 */
package com.elsalia.asatpms.feature.settings.sensors;

import android.app.Activity;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.elsalia.asatpms.R;

public class CustomScannerActivity extends Activity {

    DecoratedBarcodeView barcodeView;
    CaptureManager capture;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_scanner);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeView);
        // Applies the scan options that IntentIntegrator put into the intent, such as format,
        // orientation and beep. decode then starts looking for a single barcode.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after the super call so the manager can release the camera when the activity
        // is torn down.
        capture.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }
}
