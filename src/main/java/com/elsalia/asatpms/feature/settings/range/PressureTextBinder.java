package com.elsalia.asatpms.feature.settings.range;

import android.widget.TextView;

import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.MonitorData;

/**
 * Shows the saved pressure ranges of the first vehicle as "min - max psi".
 */
public class PressureTextBinder {

    private MonitorData monitorData;

    public void bindFront(TextView textView) {
        MonitorData data = loadMonitorData(textView);
        textView.setText(formatRange(data.getFrontTireRangeStart(), data.getFrontTireRangeEnd()));
    }

    public void bindRear(TextView textView) {
        MonitorData data = loadMonitorData(textView);
        textView.setText(formatRange(data.getRearTireRangeStart(), data.getRearTireRangeEnd()));
    }

    public void bindTrailer(TextView textView) {
        MonitorData data = loadMonitorData(textView);
        textView.setText(formatRange(data.getTrailerTireRangeStart(), data.getTrailerTireRangeEnd()));
    }

    // Same text as the range seek bars put in these labels when they are moved
    private String formatRange(double start, double end) {
        return Math.round(start) + " - " + Math.round(end) + " psi";
    }

    // Read once, from the preferences of the label's context; RangeActivity binds only once a vehicle is stored
    private MonitorData loadMonitorData(TextView textView) {
        if (monitorData == null) {
            monitorData = new AppPreferences(textView.getContext()).getVehicles().get(0).getMonitorData();
        }
        return monitorData;
    }
}
