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

        items = new ArrayList<>();
        items.add(p().getResources().getString(R.string.settings_alarm));
        items.add(p().getResources().getString(R.string.settings_range));
        items.add(p().getResources().getString(R.string.settings_sensors));
        items.add(p().getResources().getString(R.string.settings_exchange));

        SettingsAdapter adapter = new SettingsAdapter(p(), items);
        recyclerView = view.findViewById(R.id.rv_settings);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(p()));
        recyclerView.setAdapter(adapter);
        recyclerView.j(new RecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                int position = holder.j();
                switch (position) {
                    case 0:
                        SettingsFragment.this.p().startActivity(new Intent(SettingsFragment.this.p(), RingtoneActivity.class));
                        break;
                    case 1:
                        if (new AppPreferences(SettingsFragment.this.p()).getVehicles().size() != 0) {
                            SettingsFragment.this.p().startActivity(new Intent(SettingsFragment.this.p(), RangeActivity.class));
                        } else {
                            GeneralDialog dialog = GeneralDialog.newInstance("no vehicles");
                            dialog.L1(SettingsFragment.this.C(), com.elsalia.asatpms.R());
                        }
                        break;
                    case 2:
                        if (new AppPreferences(SettingsFragment.this.p()).getVehicles().size() != 0) {
                            SettingsFragment.this.p().startActivity(new Intent(SettingsFragment.this.p(), SensorActivity.class));
                        } else {
                            GeneralDialog dialog = GeneralDialog.newInstance("no vehicles");
                            dialog.L1(SettingsFragment.this.C(), com.elsalia.asatpms.R());
                        }
                        break;
                    case 3:
                        if (new AppPreferences(SettingsFragment.this.p()).getVehicles().size() != 0) {
                            SettingsFragment.this.p().startActivity(new Intent(SettingsFragment.this.p(), ActivityExchangeExplain.class));
                        } else {
                            GeneralDialog dialog = GeneralDialog.newInstance("no vehicles");
                            dialog.L1(SettingsFragment.this.C(), com.elsalia.asatpms.R());
                        }
                        break;
                }
            }
        });
        return view;
    }
}
