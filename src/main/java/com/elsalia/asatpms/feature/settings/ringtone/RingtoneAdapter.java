/*
 * Binds the activity's RingtoneItem list to rows that each hold a title and a radio button. It
 * only reads the items; the activity changes the checked state and calls notifyDataSetChanged to
 * refresh.
 */
package com.elsalia.asatpms.feature.settings.ringtone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {
    /**
     * The same list instance the activity holds. The activity's changes show up here after a
     * notify call.
     */
    private List<RingtoneItem> items;

    public RingtoneAdapter(Context context, List<RingtoneItem> list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RingtoneViewHolder ringtoneViewHolder, int position) {
        TextView titleView = ringtoneViewHolder.title;
        RadioButton radioButton = ringtoneViewHolder.radioButton;
        RingtoneItem ringtoneItem = this.items.get(position);
        String name = ringtoneItem.getName();
        // Changes the displayed text only. "Tone.ogg" shows as "Tone", while the item's name stays
        // whole for the activity's comparison with the mute label.
        if (name.contains(".ogg")) {
            name = name.replace(".ogg", "");
        }
        titleView.setText(name);
        // The radio state is set from the item on every bind, so a recycled row never keeps an old
        // check.
        radioButton.setChecked(ringtoneItem.isChecked());
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ringtone, viewGroup, false);
        return new RingtoneViewHolder(context, itemView);
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RadioButton radioButton;

        public RingtoneViewHolder(Context context, View view) {
            super(view);
            this.title = view.findViewById(R.id.tv_ringtone);
            this.radioButton = view.findViewById(R.id.radiobutton_ringtone);
        }
    }
}
