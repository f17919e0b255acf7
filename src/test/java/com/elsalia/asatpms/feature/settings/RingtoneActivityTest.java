/*
 * Checks RingtoneActivity's sound list: which row is checked, what is played and what is stored as
 * the ringtone. A content provider registered under the media authority answers the internal audio
 * query with two titled rows. Every media player created is collected, so the test can read its
 * data source and state. The list shows those sounds plus a third row, Mute; tapping a row plays
 * and stores it, and reopening the screen must check the stored choice.
 */
package com.elsalia.asatpms.feature.settings;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.feature.settings.ringtone.RingtoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest extends Screens {

    /** The system's media provider, listing two notification sounds. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Builds a cursor with exactly the requested columns: "_id" gets 7 and 8, "title_key" the
         * lower-cased title and any other column the title itself. Any other URI gets an empty
         * cursor, and the projection must not be null since both the cursor and the rows are sized
         * from it.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) return cursor;
            String[] titles = {"Argon", "Beep"};
            for (int i = 0; i < titles.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    row[c] = projection[c].equals("_id") ? (Object) (i + 7) : projection[c].equals("title_key") ? titles[i].toLowerCase() : titles[i];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider can be set up; the other operations do nothing and
         * return null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Gives every data source default media info, so any sound URI can be set on a shadow
        // player without registering it first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Players are kept in creation order, so players.get(0) is the one made by the first tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static RecyclerView list(RingtoneActivity activity) {
        return activity.findViewById(R.id.rv_ringtone);
    }

    private static String checked(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((RadioButton) list.getChildAt(i).findViewById(R.id.radiobutton_ringtone)).isChecked()) {
                out.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_ringtone)).getText()).append(';');
            }
        }
        return out.toString();
    }

    @Test
    public void tapChecksPlaysAndStoresTheSoundReopeningChecksIt() {
        RingtoneActivity activity = open(RingtoneActivity.class, null);
        RecyclerView list = list(activity);
        // Three rows, the two sounds and Mute, with the first sound checked while no ringtone has
        // been chosen.
        assertEquals(3, list.getChildCount());
        assertEquals("Argon;", checked(list));

        tap(list.getChildAt(1));
        assertEquals("Beep;", checked(list));
        // The stored value is the row index "1", while the player gets the sound's URI ending in
        // its _id 8, so the preference and playback use different numbers.
        assertEquals("1", prefs().getRingtone());
        assertEquals(DataSource.toDataSource("content://media/internal/audio/media/8"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        RecyclerView again = list(open(RingtoneActivity.class, null));
        assertEquals("Beep;", checked(again));

        tap(again.getChildAt(2));
        assertEquals("Mute;", checked(again));
        // Mute is stored as "-1", and reopening the screen checks Mute.
        assertEquals("-1", prefs().getRingtone());
        assertEquals("Mute;", checked(list(open(RingtoneActivity.class, null))));

        // A stored index past the listed rows still opens with Mute checked.
        prefs().setRingtone("4"); // chosen from a longer list of sounds than the phone has now
        assertEquals("Mute;", checked(list(open(RingtoneActivity.class, null))));
    }
}
