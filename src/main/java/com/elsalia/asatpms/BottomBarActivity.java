/*
 * Activity base that looks up three bottom bar buttons each time a layout is set and exposes them
 * to subclasses. The getters return null before setContentView(int) runs, or when the layout lacks
 * the matching id.
 */
package com.elsalia.asatpms;

import android.widget.ImageButton;

public class BottomBarActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageButton exitButton;
    private ImageButton doneButton;

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getDoneButton() {
        return doneButton;
    }

    public ImageButton getExitButton() {
        return exitButton;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        backButton = findViewById(R.id.btn_back_bottombar);
        exitButton = findViewById(R.id.btn_exit_bottombar);
        doneButton = findViewById(R.id.btn_done_bottombar);
    }
}
