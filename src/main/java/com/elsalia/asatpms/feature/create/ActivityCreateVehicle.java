/*
 * Lets the user pick one of three vehicle shapes and opens ActivityCreateDetail for that shape. It
 * closes itself once the detail screen reports success. Each of the three buttons starts the
 * detail screen for a result with request code 7935 and puts a Vehicle part constant in the extra.
 * onActivityResult then passes RESULT_OK on to whichever screen started this one.
 */
package com.elsalia.asatpms.feature.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.create.detail.ActivityCreateDetail;
import com.elsalia.asatpms.model.Vehicle;

public class ActivityCreateVehicle extends BottomBarActivity {

    ImageView btnLeft, btnMid, btnRight;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return under this screen's own request code ends the activity. A
        // cancel or back press on the detail screen leaves the user here to choose again. Setting
        // RESULT_OK before finishing lets the caller, which also uses 7935, see that a vehicle was
        // created.
        if (requestCode == 7935 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        setupToolbar();
        // This screen has nothing to save, so done and back are hidden and exit is the only
        // toolbar way out. Exit finishes without setting a result.
        getDoneButton().setVisibility(View.GONE);
        getBackButton().setVisibility(View.GONE);
        getExitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView hintText = findViewById(R.id.tv_hint_create);
        btnLeft = findViewById(R.id.btn_left_create);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three listeners differ only in the part constant put in EXTRA_TIRE_VEHICLE.
                // ActivityCreateDetail switches on that constant to choose its layout fragment.
                Intent intent = new Intent(ActivityCreateVehicle.this, ActivityCreateDetail.class);
                intent.putExtra(ExtraKeys.EXTRA_TIRE_VEHICLE, Vehicle.PART_HEAD);
                startActivityForResult(intent, 7935);
            }
        });
        btnMid = findViewById(R.id.btn_mid_create);
        btnMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityCreateVehicle.this, ActivityCreateDetail.class);
                intent.putExtra(ExtraKeys.EXTRA_TIRE_VEHICLE, Vehicle.PART_ALL);
                startActivityForResult(intent, 7935);
            }
        });
        btnRight = findViewById(R.id.btn_right_create);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityCreateVehicle.this, ActivityCreateDetail.class);
                intent.putExtra(ExtraKeys.EXTRA_TIRE_VEHICLE, Vehicle.PART_TRAILER);
                startActivityForResult(intent, 7935);
            }
        });
    }

}
