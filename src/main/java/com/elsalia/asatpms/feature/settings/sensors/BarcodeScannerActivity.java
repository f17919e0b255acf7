/*
 * Starts a ZXing QR scan and passes the outcome back to whichever activity launched this one.
 * onCreate reads the position id extra and starts the scan, with CustomScannerActivity as the
 * capture screen. onActivityResult returns the scanned text in lowercase together with that
 * position id, then finishes.
 */
package com.elsalia.asatpms.feature.settings.sensors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elsalia.asatpms.data.ExtraKeys;

import common.android.util.Logger;

public class BarcodeScannerActivity extends Activity {

    /**
     * Read in onCreate and sent back unchanged with the scan, so the caller can tell which
     * position the code belongs to.
     */
    String positionId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the returned result did not come from the scanner. It is logged, and
        // the activity still finishes.
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.log(BarcodeScannerActivity.class.getSimpleName(), "1");
        } else if (result.getContents() == null) {
            setResult(92);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(ExtraKeys.EXTRA_RESULT_QRCODE,
                    result.getContents().toLowerCase());
            resultIntent.putExtra(ExtraKeys.EXTRA_ID_POSITION, positionId);
            setResult(92, resultIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle, so the launching intent has to carry extras.
        positionId = bundle.getString(ExtraKeys.EXTRA_ID_POSITION);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setPrompt("");
        // Camera 0 is chosen; the orientation lock and the disabled beep are read later by the
        // capture screen through its intent.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.initiateScan();
    }
}
