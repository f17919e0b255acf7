/*
 * Shows a single-choice list of notification sounds, plays the tapped sound as a preview and
 * stores the choice in app preferences as a list position. onCreate builds the list from the files
 * in the system notifications folder when that folder exists, and otherwise from a RingtoneManager
 * query. It then appends a mute entry last. The saved position decides which item starts checked.
 * The same items list is shared with the adapter, so the click handler changes the items and then
 * asks the adapter to redraw. The player is created at the end of onCreate and released in
 * onDestroy.
 */
package com.elsalia.asatpms.feature.settings.ringtone;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;

import common.android.util.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RingtoneActivity extends BottomBarActivity {

    /**
     * Handed to RingtoneAdapter by reference. Indexes into this list are what gets saved, so its
     * order must stay the same between visits for a saved choice to point at the same sound.
     */
    private List<RingtoneItem> items = new ArrayList<>();
    private RingtonePlayer player;
    private AppPreferences prefs;
    private RecyclerView ringtoneList;

    /**
     * Maps each notification sound title to its content URI.
     */
    private LinkedHashMap<String, String> queryRingtones() {
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String path = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            // Builds a playable URI by appending the row id to the collection URI: a URI column of
            // ".../media" and an id of 12 give ".../media/12". A repeated title replaces the
            // earlier value but keeps its first position in the map.
            map.put(title, path + "/" + id);
        }
        return map;
    }

    public void playRingtone(int position) {
        // For the mute entry the path is null, so the player only stops whatever is playing.
        RingtoneItem item = this.items.get(position);
        this.player.play(item.getPath());
    }

    public void saveSelection(int position) {
        // The position is stored as text and read back with Integer.parseInt in onCreate. The
        // click handler passes -1 for the mute entry instead of its index.
        this.prefs.setRingtone(String.valueOf(position));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        setupToolbar();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RingtoneActivity.this.finish();
            }
        });
        getExitButton().setVisibility(View.GONE);
        getDoneButton().setVisibility(View.GONE);
        // Each file becomes an item named by its file name, extension included. The adapter hides
        // a ".ogg" extension only when showing it.
        File file = new File("/system/media/audio/notifications/");
        if (file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                this.items.add(new RingtoneItem(item.getName(), item.getPath(), false));
            }
        } else {
            for (Map.Entry<String, String> entry : queryRingtones().entrySet()) {
                this.items.add(new RingtoneItem(entry.getKey(), entry.getValue(), false));
            }
        }
        // Mute is always appended last, so a saved -1 resolves to the final index.
        this.items.add(new RingtoneItem(getResources().getString(R.string.mute), null, false));
        this.prefs = new AppPreferences(this);
        RingtoneItem item;
        if (this.prefs.getRingtone() == null) {
            // With nothing saved, the first entry starts checked.
            item = this.items.get(0);
        } else {
            int savedPosition = Integer.parseInt(this.prefs.getRingtone());
            if (savedPosition != -1 && savedPosition < this.items.size()) {
                item = this.items.get(savedPosition);
            } else {
                // -1 is stored for the mute entry, which is always last; so is a position the sound list no longer has
                item = this.items.get(this.items.size() - 1);
            }
        }
        item.setChecked(true);
        final RingtoneAdapter adapter = new RingtoneAdapter(this, this.items);
        this.ringtoneList = findViewById(R.id.rv_ringtone);
        this.ringtoneList.setHasFixedSize(true);
        this.ringtoneList.setLayoutManager(new LinearLayoutManager(this));
        this.ringtoneList.setAdapter(adapter);
        this.ringtoneList.addOnItemTouchListener(new RecyclerItemClickListener(this.ringtoneList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // All checks are cleared first so that exactly one item stays checked after the
                // tap.
                for (RingtoneItem listItem : RingtoneActivity.this.items) {
                    listItem.setChecked(false);
                }
                RingtoneItem ringtoneItem = RingtoneActivity.this.items.get(position);
                ringtoneItem.setChecked(true);
                adapter.notifyDataSetChanged();
                // Playback comes before saving. Tapping mute stops any preview that is playing,
                // because its path is null.
                RingtoneActivity.this.playRingtone(position);
                // Mute is recognised by comparing the item name with the mute label.
                if (ringtoneItem.getName().equals(RingtoneActivity.this.getResources().getString(R.string.mute))) {
                    RingtoneActivity.this.saveSelection(-1);
                } else {
                    RingtoneActivity.this.saveSelection(position);
                }
            }
        });
        // The player is assigned before onCreate returns, so it exists before any tap can reach
        // playRingtone.
        this.player = new RingtonePlayer(this, new MediaPlayer());
    }

    protected void onDestroy() {
        super.onDestroy();
        this.player.release();
    }
}
