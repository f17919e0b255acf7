/*
 * Base activity that installs the layout's toolbar as the action bar and makes the toolbar's back
 * button launch a separate companion app. setupToolbar must be called after setContentView, since
 * it looks up R.id.toolbar and R.id.btn_back in the inflated layout.
 */
package com.elsalia.asatpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import common.android.util.Logger;

public class BaseActivity extends AppCompatActivity {

    private void openCompanionApp() {
        // If the companion app cannot be found or started, for example when the launch intent is
        // null because it is not installed, the not-installed toast is shown instead of crashing.
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.asaelectronics.ncsp3");
            startActivity(launchIntent);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.notinstall), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            Logger.log(BaseActivity.class.getSimpleName(), "toolbar == null");
        }
        setSupportActionBar(toolbar);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompanionApp();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
