package com.elsalia.asatpms.feature.settings.range;

import android.widget.TextView;

import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;

import java.util.List;

/**
 * Shows the saved pressure ranges of the first vehicle as "min - max psi".
 */
public class PressureTextBinder {

    private MonitorData monitorData;

    public void bindFront(TextView textView) {
        MonitorData data = loadMonitorData(textView);
        if (data == null) return;
        textView.setText(formatRange(data.getFrontTireRangeStart(), data.getFrontTireRangeEnd()));
    }

    public void bindRear(TextView textView) {
        MonitorData data = loadMonitorData(textView);
        if (data == null) return;
        textView.setText(formatRange(data.getRearTireRangeStart(), data.getRearTireRangeEnd()));
    }

    public void bindTrailer(TextView textView) {
        MonitorData data = loadMonitorData(textView);
        if (data == null) return;
        textView.setText(formatRange(data.getTrailerTireRangeStart(), data.getTrailerTireRangeEnd()));
    }

    // Same text as the range seek bars put in these labels when they are moved
    private String formatRange(double start, double end) {
        return Math.round(start) + " - " + Math.round(end) + " psi";
    }

    // Read once, from the preferences of the label's context
    private MonitorData loadMonitorData(TextView textView) {
        if (monitorData == null) {
            List<ProfileVehicle> profileVehicles = new AppPreferences(textView.getContext()).getVehicles();
            if (profileVehicles == null) return null;
            if (profileVehicles.size() == 0) return null;
            monitorData = profileVehicles.get(0).getMonitorData();
        }
        return monitorData;
    }
}
