/*
 * Wraps one MediaPlayer to preview a sound given as a URI string. Each play call first stops any
 * current sound. After release the player is null, so play must not be called again.
 */
package com.elsalia.asatpms.feature.settings.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

public class RingtonePlayer {
    private Context context;
    private MediaPlayer mediaPlayer;

    public RingtonePlayer(Context context, MediaPlayer mediaPlayer) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
    }

    public void release() {
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

    public void play(String uri) {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        // A null or empty uri only stops playback; this is how the mute entry silences the
        // preview.
        if (!TextUtils.isEmpty(uri)) {
            try {
                // reset returns the player to idle so that setDataSource is allowed after an
                // earlier sound. prepare blocks until the source is ready, and a source that fails
                // with an IOException plays nothing.
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(this.context, Uri.parse(uri));
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
            } catch (IOException e) {
            }
        }
    }
}
