/*
 * Explains one learning mode before it starts. The mode code from the learning-type extra chooses
 * the title and body text. The Start button passes the same code to SensorLearningActivity with
 * request code 7935. When that returns RESULT_OK this screen closes. When it returns 53250, that
 * same code is set as this screen's own result before closing, so it reaches SensorActivity. Any
 * other result keeps the screen open.
 */
package com.elsalia.asatpms.feature.settings.sensors;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.ModeCodes;

public class SensorExplainActivity extends BottomBarActivity {
    TextView contentView;

    private Button startButton;
    TextView titleView;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7935) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == 53250) {
                setResult(53250);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensors_explain);
        this.titleView = findViewById(R.id.tv_sensor_title);
        this.contentView = findViewById(R.id.tv_sensor_content);
        this.startButton = findViewById(R.id.btn_start);
        // getExtras must not be null. getInt gives 0 when the key is missing, which then selects a
        // mode only if some mode code equals 0.
        final int type = getIntent().getExtras().getInt(ExtraKeys.EXTRA_TYPE_LEARNING);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        getExitButton().setVisibility(View.GONE);
        getDoneButton().setVisibility(View.GONE);

        // type is final so the anonymous listener can capture it and send it on unchanged.
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SensorExplainActivity.this, SensorLearningActivity.class);
                intent.putExtra(ExtraKeys.EXTRA_TYPE_LEARNING, type);
                startActivityForResult(intent, 7935);
            }
        });

        int contentRes;
        if (type == ModeCodes.MODE_DEFLATION) {
            this.titleView.setText(getResources().getString(R.string.title_sensor_deflation));
            contentRes = R.string.content_sensor_deflation;
        } else if (type == ModeCodes.MODE_MANUAL) {
            this.titleView.setText(getResources().getString(R.string.title_sensor_manual));
            contentRes = R.string.content_sensor_manual;
        } else if (type == ModeCodes.MODE_QRCODE) {
            this.titleView.setText(getResources().getString(R.string.title_sensor_qrcode));
            contentRes = R.string.content_sensor_qrcode;
        } else {
            // For an unknown mode, both texts stay as the layout sets them; the buttons are
            // already wired by this point.
            return;
        }
        this.contentView.setText(getResources().getString(contentRes));
    }
}
