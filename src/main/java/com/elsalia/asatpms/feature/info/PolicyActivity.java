/*
 * Shows the privacy policy from a bundled HTML asset in a WebView under the shared bottom-bar
 * toolbar, where only the back button stays visible and it closes the screen.
 */
package com.elsalia.asatpms.feature.info;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;

public class PolicyActivity extends BottomBarActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_policy);

        setupToolbar();

        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Exit and done have no role on a read-only page, so they are hidden.
        getExitButton().setVisibility(View.GONE);
        getDoneButton().setVisibility(View.GONE);

        webView = findViewById(R.id.webview_policy);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.TPMS_NORMAL_BLUE));
        webView.loadUrl("file:///android_asset/asa_privacy_policy.htm");

    }
}
