/*
 * Plays a bundled sensor-pairing video from the raw resources and closes the activity when
 * playback ends. The orientation handling makes the window fullscreen in landscape, forces a
 * non-fullscreen window in portrait, and then stretches the VideoView to the display's pixel size.
 * It runs once at creation and again on each configuration change the activity receives.
 */
package com.elsalia.asatpms.feature.info;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;

public class PairVideo extends BottomBarActivity {

    VideoView videoView;

    /**
     * Sizes the view to the current display width and height in pixels. The cast requires the
     * VideoView's parent to be a RelativeLayout, and clearing the margin lines it up with the left
     * edge.
     */
    private void resizeVideoView() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) this.videoView.getLayoutParams();
        rlParams.width = screenWidth;
        rlParams.height = screenHeight;
        rlParams.leftMargin = 0;
        this.videoView.setLayoutParams(rlParams);
    }

    /**
     * Orientations other than landscape and portrait return early without resizing.
     */
    private void applyOrientation(@NonNull Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                return;

        }
        resizeVideoView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_pairvideo);

        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setVisibility(View.VISIBLE);
        videoView.setMediaController(mediaController);
        // Builds an android.resource URI from the package name and the raw resource ID, which
        // VideoView opens directly.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.setting_sensor);

        Configuration configuration = getResources().getConfiguration();
        applyOrientation(configuration);

        videoView.setVideoURI(uri);
        videoView.start();
        // Finishing on completion returns the user to the previous screen once the video ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Starts playback again whenever the activity returns to the foreground.
        super.onResume();
        videoView.start();
    }
}
