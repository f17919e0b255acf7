package com.elsalia.asatpms.feature.settings.range;

import android.content.Context;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.MonitorData;

/**
 * Drives the temperature part of the range screen from the first vehicle's monitor data.
 * Temperatures are kept in Celsius; the seek bars cover 38..125 °C over 0..max.
 */
public class RangeController {

    /**
     * 38 + 87 = 125, so the bars cover 38..125 °C; both constants move together if the range
     * changes.
     */
    private static final int TEMPERATURE_MIN = 38;
    private static final int TEMPERATURE_SPAN = 87;

    private static final int UNIT_CELSIUS = 0;

    private RangeView view;
    private MonitorData monitorData;
    private int temperatureUnit;
    private int maxProgress;

    public RangeController(RangeView view, AppPreferences preferences) {
        this.view = view;
        // RangeActivity builds the controller once it has found a stored vehicle
        monitorData = preferences.getVehicles().get(0).getMonitorData();
        // Copied once: setTemperatureUnit changes only this field, never monitorData.
        temperatureUnit = monitorData.getTemperatureUnit();

        // the temperature seek bars of the view use this maximum
        if (view instanceof Context) {
            // The view's own seek bars use this maximum, so progress maps onto their scale.
            maxProgress = ((Context) view).getResources().getInteger(R.integer.seekbar_max_temperature);
        } else {
            // With no Context, a maximum of 87 makes each progress step one degree, e.g. progress
            // 62 is 100 °C.
            maxProgress = TEMPERATURE_SPAN;
        }

        // The view learns the stored unit before any label is written.
        view.updateTemperatureUnit(temperatureUnit);
    }

    /**
     * Receives the screen width and the horizontal padding, in pixels.
     * The temperature labels are laid out by the view itself, so nothing here depends on them.
     */
    public void setScreenMetrics(int screenWidth, int padding) {
    }

    public void setupFront() {
        view.setFrontTemperatureProgress(toProgress(monitorData.getFrontTireTemperature()));
    }

    public void setupRear() {
        view.setRearTemperatureProgress(toProgress(monitorData.getRearTireTemperature()));
    }

    public void setupTrailer() {
        view.setTrailerTemperatureProgress(toProgress(monitorData.getTrailerTireTemperature()));
    }

    public void setFrontTemperature(int max, int progress) {
        view.setFrontTemperatureText(formatTemperature(toCelsius(max, progress)));
    }

    public void setRearTemperature(int max, int progress) {
        view.setRearTemperatureText(formatTemperature(toCelsius(max, progress)));
    }

    public void setTrailerTemperature(int max, int progress) {
        view.setTrailerTemperatureText(formatTemperature(toCelsius(max, progress)));
    }

    /**
     * 0 for Celsius, 1 for Fahrenheit; the labels are written again in the new unit.
     */
    public void setTemperatureUnit(int unit) {
        temperatureUnit = unit;
        // The field is set first, so the labels the view rewrites come out in the new unit.
        view.applyTemperatures();
    }

    /**
     * Progress scaled onto 38..125 °C, e.g. max 87, progress 0 gives 38.0 and progress 87 gives
     * 125.0; max 174, progress 87 gives 81.5.
     */
    static double toCelsius(int max, int progress) {
        return (double) TEMPERATURE_SPAN / max * progress + TEMPERATURE_MIN;
    }

    /**
     * Stored temperatures outside the bar's range are clamped, e.g. with max 87: 100 °C gives 62,
     * 28 °C gives -10 and so 0, and 130 °C gives 92 and so 87.
     */
    private int toProgress(double celsius) {
        int progress = (int) Math.round((celsius - TEMPERATURE_MIN) * maxProgress / TEMPERATURE_SPAN);
        if (progress < 0) {
            return 0;
        }
        if (progress > maxProgress) {
            return maxProgress;
        }
        return progress;
    }

    private String formatTemperature(double celsius) {
        // Any unit other than 0 is shown as Fahrenheit, e.g. 100 °C prints as 212.0 °F.
        // String.format uses the default locale, so the decimal mark may be a comma.
        if (temperatureUnit == UNIT_CELSIUS) {
            return String.format("%.1f", celsius) + " \u00B0C";
        }
        return String.format("%.1f", (celsius * 9d / 5d + 32d)) + " \u00B0F";
    }
}
