/*
 * Shows four setting categories as a list and, on a tap, opens the matching settings screen. The
 * row texts are built in a fixed order, and the click handler maps row positions to screens by
 * that same order. Three of the four screens open only when AppPreferences holds at least one
 * stored vehicle; otherwise a dialog says there are none.
 */
package com.elsalia.asatpms.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.create.dialog.GeneralDialog;
import com.elsalia.asatpms.feature.settings.exchange.ActivityExchangeExplain;
import com.elsalia.asatpms.feature.settings.range.RangeActivity;
import com.elsalia.asatpms.feature.settings.ringtone.RingtoneActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorActivity;

import java.util.ArrayList;
import java.util.List;

import common.android.util.RecyclerItemClickListener;

/**
 * This fragment shows the list of setting categories and opens the chosen one.
 */
public class SettingsFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<String> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The insertion order here fixes the positions the switch below relies on: 0 alarm, 1
        // range, 2 sensors, 3 exchange. Adding or reordering a row means changing both places.
        items = new ArrayList<>();
        items.add(getActivity().getResources().getString(R.string.settings_alarm));
        items.add(getActivity().getResources().getString(R.string.settings_range));
        items.add(getActivity().getResources().getString(R.string.settings_sensors));
        items.add(getActivity().getResources().getString(R.string.settings_exchange));

        SettingsAdapter adapter = new SettingsAdapter(getActivity(), items);
        recyclerView = view.findViewById(R.id.rv_settings);
        // The row count is fixed, so the RecyclerView's own size is declared independent of its
        // contents and item changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // If the row is gone from the adapter, the position is RecyclerView.NO_POSITION,
                // which matches no case, so the tap is ignored.
                int position = holder.getAdapterPosition();
                switch (position) {
                    // The alarm screen needs no vehicle, so it opens without checking stored data.
                    case 0:
                        SettingsFragment.this.getActivity().startActivity(new Intent(SettingsFragment.this.getActivity(), RingtoneActivity.class));
                        break;
                    case 1:
                        // The vehicle list is read and parsed from preferences on every tap, so a
                        // vehicle saved elsewhere is seen without rebuilding this fragment; e.g.
                        // an empty or missing "DATA" entry yields size 0 and the dialog.
                        if (new AppPreferences(SettingsFragment.this.getActivity()).getVehicles().size() != 0) {
                            SettingsFragment.this.getActivity().startActivity(new Intent(SettingsFragment.this.getActivity(), RangeActivity.class));
                        } else {
                            GeneralDialog dialog = GeneralDialog.newInstance("no vehicles");
                            // The dialog is shown through the parent fragment manager, the one
                            // that holds this fragment.
                            dialog.show(SettingsFragment.this.getParentFragmentManager(), dialog.getTag());
                        }
                        break;
                    case 2:
                        if (new AppPreferences(SettingsFragment.this.getActivity()).getVehicles().size() != 0) {
                            SettingsFragment.this.getActivity().startActivity(new Intent(SettingsFragment.this.getActivity(), SensorActivity.class));
                        } else {
                            GeneralDialog dialog = GeneralDialog.newInstance("no vehicles");
                            dialog.show(SettingsFragment.this.getParentFragmentManager(), dialog.getTag());
                        }
                        break;
                    case 3:
                        if (new AppPreferences(SettingsFragment.this.getActivity()).getVehicles().size() != 0) {
                            SettingsFragment.this.getActivity().startActivity(new Intent(SettingsFragment.this.getActivity(), ActivityExchangeExplain.class));
                        } else {
                            GeneralDialog dialog = GeneralDialog.newInstance("no vehicles");
                            dialog.show(SettingsFragment.this.getParentFragmentManager(), dialog.getTag());
                        }
                        break;
                }
            }
        });
        return view;
    }
}
