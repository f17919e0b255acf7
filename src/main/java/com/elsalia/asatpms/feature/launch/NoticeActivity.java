/*
 * Shows the notice for first-time users. Its exit button stores the new-user value "false", which
 * makes LauncherActivity route later launches to MainActivity; it then opens MainActivity and
 * closes itself.
 */
package com.elsalia.asatpms.feature.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.main.MainActivity;

public class NoticeActivity extends BottomBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setupToolbar();

        getExitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences preferences = new AppPreferences(NoticeActivity.this);
                preferences.setNewUser("false");
                NoticeActivity.this.startActivity(new Intent(NoticeActivity.this, MainActivity.class));
                NoticeActivity.this.finish();
            }
        });
        // Only the exit button is used on this screen; the bottom bar's done and back buttons are
        // hidden.
        getDoneButton().setVisibility(View.GONE);
        getBackButton().setVisibility(View.GONE);
    }

}
