/*
 * Checks the third tab of MainActivity: its version label, the EULA and privacy policy pages, the
 * support link and the pairing video. infoTab builds the activity and selects tab index 2. click
 * presses a view and returns the next activity intent Robolectric recorded, and the tests then
 * launch the named activity themselves to inspect it. Media info for the pairing video is
 * registered with ShadowMediaPlayer before PairVideo is built, because the shadow player needs
 * info for a data source before it can play it.
 */
package com.elsalia.asatpms.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.feature.info.EULAActivity;
import com.elsalia.asatpms.feature.info.PairVideo;
import com.elsalia.asatpms.feature.info.PolicyActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    private static MainActivity infoTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Runs whatever the tab selection queued on the main looper, so the Info page's views
        // exist before the tests look them up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Intent click(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Returns null if the click started no activity, so callers then fail with a
        // NullPointerException rather than an assertion message.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks the button and checks that the started intent names the given class. It then launches
     * that activity with the same intent and checks that its WebView last loaded the asset by file
     * URL, that the asset can be read, and that the bottom bar's back button finishes the page.
     */
    private static void assertOpensPage(MainActivity main, int button, Class<? extends Activity> screen,
            int webView, String asset) throws Exception {
        Intent intent = click(main, button);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/" + asset, url);
        try (InputStream in = page.getAssets().open(asset)) {
            // read returns -1 on an empty stream, so this fails for an empty asset; a missing
            // asset already fails at open, which throws.
            assertTrue(in.read() >= 0);
        }
        page.findViewById(R.id.btn_back_bottombar).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void infoTabOpensEulaPolicySupportAndShowsVersion() throws Exception {
        MainActivity main = infoTab();
        assertEquals("v1.2.8", ((TextView) main.findViewById(R.id.tv_version_name)).getText().toString());

        assertOpensPage(main, R.id.tv_info_eula, EULAActivity.class, R.id.webview_eula, "asa_eula.htm");
        assertOpensPage(main, R.id.tv_info_policy, PolicyActivity.class, R.id.webview_policy,
                "asa_privacy_policy.htm");

        Intent support = click(main, R.id.btn_support);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // Only the action and the scheme are checked, so the support address can change without
        // touching this test.
        assertEquals("http", support.getData().getScheme());
    }

    @Test
    public void pairingPlaysTheRawVideoAndClosesAtItsEnd() {
        MainActivity main = infoTab();
        Intent intent = click(main, R.id.btn_pair);
        assertEquals(PairVideo.class.getName(), intent.getComponent().getClassName());

        // The android.resource URI PairVideo is expected to set on its VideoView, built from the
        // package name and the raw resource id so that the media info registered below matches
        // that exact data source.
        Uri video = Uri.parse("android.resource://" + main.getPackageName() + "/" + R.raw.setting_sensor);
        // Registers a 3000 ms duration and no preparation delay for that source; without it the
        // shadow player has no media info for the URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, video),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        PairVideo pair = Robolectric.buildActivity(PairVideo.class, intent).setup().get();
        VideoView view = pair.findViewById(R.id.videoView);
        assertEquals(video.toString(), shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());

        // the player the VideoView runs for its URI, reporting to the VideoView's listener
        MediaPlayer player = MediaPlayer.create(pair, Uri.parse(shadowOf(view).getVideoURIString()));
        player.setOnCompletionListener(shadowOf(view).getOnCompletionListener());
        player.start();
        // After 2900 of the 3000 ms the media has not completed, so the activity is still open;
        // the further 200 ms pass the end, the completion listener runs and PairVideo finishes.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(pair.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(pair.isFinishing());
    }
}
