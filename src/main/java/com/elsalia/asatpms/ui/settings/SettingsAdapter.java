/*
 * RecyclerView adapter that shows each string of a list as one row inflated from item_settings.
 * The holder caches its TextView, so binding only sets the text.
 */
package com.elsalia.asatpms.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {
    /**
     * Kept by reference, so later changes the caller makes to the list show up only after it
     * notifies the adapter.
     */
    private List<String> items;

    public SettingsAdapter(Context context, List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        holder.label.setText(items.get(position));
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve against it.
        View listItem = inflater.inflate(R.layout.item_settings, parent, false);
        return new SettingsViewHolder(context, listItem);
    }

    public class SettingsViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public SettingsViewHolder(Context context, View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_settings);
        }
    }
}
