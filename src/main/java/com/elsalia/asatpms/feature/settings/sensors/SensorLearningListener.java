package com.elsalia.asatpms.feature.settings.sensors;

public interface SensorLearningListener {

  void onTireSelected(String position);
  void onClearRequested();
  void onSensorIdReceived(String position, String sensorData);

}
