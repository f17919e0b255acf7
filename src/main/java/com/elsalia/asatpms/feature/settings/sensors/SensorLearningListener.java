/*
 * Callbacks for a tire selection, a cleared learning state, and a received sensor id.
 */
package com.elsalia.asatpms.feature.settings.sensors;

public interface SensorLearningListener {

  void onTireSelected(String positionId);
  void onClearRequested();
  void onSensorIdReceived(String positionId, String sensorId);

}
