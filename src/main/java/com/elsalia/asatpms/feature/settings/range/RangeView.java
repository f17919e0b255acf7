/*
 * Callbacks that set the range screen's temperature widgets: text and bar progress for front, rear
 * and trailer tires, the unit, and reapplying temperatures.
 */
package com.elsalia.asatpms.feature.settings.range;

public interface RangeView {
    void setFrontTemperatureText(String temperature);

    void setFrontTemperatureProgress(int progress);

    void setRearTemperatureText(String temperature);

    void setRearTemperatureProgress(int progress);

    void setTrailerTemperatureText(String temperature);

    void setTrailerTemperatureProgress(int progress);

    void updateTemperatureUnit(int scale);

    void applyTemperatures();
}
