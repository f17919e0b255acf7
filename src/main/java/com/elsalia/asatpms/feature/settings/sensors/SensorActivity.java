/*
 * Presents three sensor-learning modes as buttons. Each button opens SensorExplainActivity with
 * its mode code under the learning-type extra, using request code 7935. When that screen comes
 * back with this request code, a tab-release action is sent through LocalBroadcastManager.
 */
package com.elsalia.asatpms.feature.settings.sensors;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.ModeCodes;

public class SensorActivity extends BottomBarActivity implements View.OnClickListener {

    private Button deflationButton;
    private Button manualButton;
    private Button qrcodeButton;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result code under this request code, including cancel.
        if (requestCode == 7935) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ActionNames.ACTION_TAB_RELEASE));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        Intent intent;
        String extraKey;
        int mode;
        // The switch keys on view ids; any other view returns without starting anything.
        switch (v.getId()) {
            case R.id.btn_learning_deflation:
                intent = new Intent(SensorActivity.this, SensorExplainActivity.class);
                extraKey = ExtraKeys.EXTRA_TYPE_LEARNING;
                mode = ModeCodes.MODE_DEFLATION;
                break;
            case R.id.btn_learning_manual:
                intent = new Intent(SensorActivity.this, SensorExplainActivity.class);
                extraKey = ExtraKeys.EXTRA_TYPE_LEARNING;
                mode = ModeCodes.MODE_MANUAL;
                break;
            case R.id.btn_learning_qrcode:
                intent = new Intent(SensorActivity.this, SensorExplainActivity.class);
                extraKey = ExtraKeys.EXTRA_TYPE_LEARNING;
                mode = ModeCodes.MODE_QRCODE;
                break;
            default:
                return;
        }
        // All three cases share the target activity and extra key and differ only in the mode
        // code, so the put and launch are done once here.
        intent.putExtra(extraKey, mode);
        startActivityForResult(intent, 7935);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensors_options);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        getExitButton().setVisibility(View.GONE);
        getDoneButton().setVisibility(View.GONE);

        this.deflationButton = findViewById(R.id.btn_learning_deflation);
        this.manualButton = findViewById(R.id.btn_learning_manual);
        this.qrcodeButton = findViewById(R.id.btn_learning_qrcode);

        this.deflationButton.setOnClickListener(this);
        this.manualButton.setOnClickListener(this);
        // This activity is the single listener for all three buttons, and onClick tells them apart
        // by view id.
        this.qrcodeButton.setOnClickListener(this);
    }
}
