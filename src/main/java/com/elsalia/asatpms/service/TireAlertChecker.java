/*
 * Checks one sensor reading (pressure, temperature and status) against the vehicle's monitor
 * limits and reports the result through a TireAlertListener. The constructor only stores the
 * reading and its collaborators, and checkTires does all the work. checkTires finds the tire whose
 * sensor ID matches the reading, picks front, rear or trailer limits from that tire's array index
 * and the array length, and then raises level codes and user messages through the listener.
 */
package com.elsalia.asatpms.service;

import android.content.Context;
import android.text.TextUtils;

import com.elsalia.asatpms.data.LevelCodes;
import com.elsalia.asatpms.model.MonitorData;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import common.android.util.Logger;

/**
 * Each instance holds one reading, so a new checker is built for every sensor report.
 */
public class TireAlertChecker {

	private Context context;
	private TireAlertListener alertSender;

	private ProfileVehicle vehicle;
	private String sensorId;
	private double pressure;
	private int temperature;
	private int status;

	public TireAlertChecker(Context context, ProfileVehicle vehicle, TireAlertListener alertSender, String sensorId,
			double pressure, int temperature, int status) {
		this.vehicle = vehicle;
		this.alertSender = alertSender;
		this.context = context;

		this.sensorId = sensorId;
		this.pressure = pressure;
		this.temperature = temperature;
		this.status = status;
	}

	/**
	 * Both ends of the range count as in range: with limits 2.0 to 3.0, readings of 2.0 and 3.0
	 * both return true and 3.01 returns false.
	 */
	private boolean isPressureInRange(double pressure, double rangeStart, double rangeEnd) {
		Logger.log(TireAlertChecker.class.getSimpleName(),
				"pressure, rangestart, rangeend=" + pressure + "," + rangeStart + "," + rangeEnd);
		return (pressure >= rangeStart && pressure <= rangeEnd);
	}

	/**
	 * A temperature equal to the limit still passes: 80 against 80.0 returns true, and 81 returns
	 * false.
	 */
	private boolean isTemperatureInRange(int temperature, double maxTemperature) {
		return !(temperature > maxTemperature);
	}

	public void checkTires() {
		Logger.log(TireAlertChecker.class.getSimpleName(), "constructor");

		MonitorData monitors = vehicle.getMonitorData();

		boolean isPressureInRange = true;
		boolean isTemperatureInRange = true;

		double rangeStartF = monitors.getFrontTireRangeStart();
		double rangeEndF = monitors.getFrontTireRangeEnd();
		double maxTempF = monitors.getFrontTireTemperature();

		double rangeStartR = monitors.getRearTireRangeStart();
		double rangeEndR = monitors.getRearTireRangeEnd();
		double maxTempR = monitors.getRearTireTemperature();

		double rangeStartT = monitors.getTrailerTireRangeStart();
		double rangeEndT = monitors.getTrailerTireRangeEnd();
		double maxTempT = monitors.getTrailerTireTemperature();

		Tire[] tires = vehicle.getVehicle().getTires();

		String idPosition = null;

		// The array length selects the vehicle layout. If the length matches none of the three
		// part constants, no tire is searched, idPosition stays null and the method returns early.
		int countTires = tires.length;
		int indexTire = -1;

		if (countTires == Vehicle.PART_HEAD) {
			for (int i = 0; i < countTires; i++) {
				Tire tire = tires[i];
				// Indexes 0 and 1 are checked against the front limits and every later index
				// against the rear limits.
				if (i <= 1) {
					if (tire != null && !TextUtils.isEmpty(tire.getSensorId()) && tire.getSensorId().equals(sensorId)) {
						idPosition = tire.getPositionId();
						indexTire = i;

						isPressureInRange = isPressureInRange(pressure, rangeStartF, rangeEndF);
						isTemperatureInRange = isTemperatureInRange(temperature, maxTempF);
						Logger.log(TireAlertChecker.class.getSimpleName(),
								"isPressureInRange, isTemperatureInRange=" + isPressureInRange + "," + isTemperatureInRange);
						// `continue` does not stop the loop, so if several tires carry the same
						// sensor ID, the last match sets the position and the range flags.
						continue;
					}
				} else {
					if (tire != null && !TextUtils.isEmpty(tire.getSensorId()) && tire.getSensorId().equals(sensorId)) {
						idPosition = tire.getPositionId();
						indexTire = i;

						isPressureInRange = isPressureInRange(pressure, rangeStartR, rangeEndR);
						isTemperatureInRange = isTemperatureInRange(temperature, maxTempR);
						Logger.log(TireAlertChecker.class.getSimpleName(),
								"isPressureInRange, isTemperatureInRange=" + isPressureInRange + "," + isTemperatureInRange);
						continue;
					}
				}
			}
		} else if (countTires == Vehicle.PART_ALL) {
			for (int i = 0; i < countTires; i++) {
				Tire tire = tires[i];
				if (i <= 1) {
					if (tire != null && !TextUtils.isEmpty(tire.getSensorId()) && tire.getSensorId().equals(sensorId)) {
						idPosition = tire.getPositionId();
						indexTire = i;

						isPressureInRange = isPressureInRange(pressure, rangeStartF, rangeEndF);
						isTemperatureInRange = isTemperatureInRange(temperature, maxTempF);
						Logger.log(TireAlertChecker.class.getSimpleName(),
								"isPressureInRange, isTemperatureInRange=" + isPressureInRange + "," + isTemperatureInRange);
						continue;
					}
				} else if (i > 1 && i < Vehicle.PART_HEAD) {
					if (tire != null && !TextUtils.isEmpty(tire.getSensorId()) && tire.getSensorId().equals(sensorId)) {
						idPosition = tire.getPositionId();
						indexTire = i;

						isPressureInRange = isPressureInRange(pressure, rangeStartR, rangeEndR);
						isTemperatureInRange = isTemperatureInRange(temperature, maxTempR);
						Logger.log(TireAlertChecker.class.getSimpleName(),
								"isPressureInRange, isTemperatureInRange=" + isPressureInRange + "," + isTemperatureInRange);
						continue;
					}
				} else {
					if (tire != null && !TextUtils.isEmpty(tire.getSensorId()) && tire.getSensorId().equals(sensorId)) {
						idPosition = tire.getPositionId();
						indexTire = i;

						isPressureInRange = isPressureInRange(pressure, rangeStartT, rangeEndT);
						isTemperatureInRange = isTemperatureInRange(temperature, maxTempT);
						Logger.log(TireAlertChecker.class.getSimpleName(),
								"isPressureInRange, isTemperatureInRange=" + isPressureInRange + "," + isTemperatureInRange);
						continue;
					}
				}
			}
		} else if (countTires == Vehicle.PART_TRAILER) {
			// A trailer-only layout checks every tire against the trailer limits.
			for (int i = 0; i < countTires; i++) {
				Tire tire = tires[i];
				if (tire != null && !TextUtils.isEmpty(tire.getSensorId()) && tire.getSensorId().equals(sensorId)) {
					idPosition = tire.getPositionId();
					indexTire = i;

					isPressureInRange = isPressureInRange(pressure, rangeStartT, rangeEndT);
					isTemperatureInRange = isTemperatureInRange(temperature, maxTempT);
					Logger.log(TireAlertChecker.class.getSimpleName(),
							"isPressureInRange, isTemperatureInRange=" + isPressureInRange + "," + isTemperatureInRange);
					continue;
				}
			}
		}

		// Nothing is reported when the sensor belongs to none of this vehicle's tires.
		if (TextUtils.isEmpty(idPosition)) {
			return;
		}

		// A status of 1 raises a battery warning on its own, whatever the pressure and temperature
		// are.
		if (this.status == 1) {
			Logger.log("dec", "one");
			alertSender.onTireError(idPosition, LevelCodes.WARN_BATTERY, pressure, temperature, true);
		}

		if (!isPressureInRange) {
			alertSender.onTireError(idPosition, LevelCodes.WARN_PRESSURE, pressure, temperature, true);
		}

		if (!isTemperatureInRange) {
			alertSender.onTireError(idPosition, LevelCodes.WARN_TEMPERATURE, pressure, temperature, true);
		}

		// An error exists when the status is 1 or either reading is out of range. The listener
		// then gets one message for each failed check.
		boolean isAnyErrorFound;
		if (this.status != 1 && isPressureInRange && isTemperatureInRange) {
			isAnyErrorFound = false;
		} else {
			isAnyErrorFound = true;
		}

		if (isAnyErrorFound) {
			Logger.log(TireAlertChecker.class.getSimpleName(),
					"isAnyErrorFound. countTires=" + countTires + " indexTire=" + indexTire + " idPosition=" + idPosition);

			int errorCode;

			// The error codes passed to TireErrorMessages are 0 for pressure, 1 for temperature
			// and 2 for status. The layout count and position ID are passed along with each code.
			if (!isPressureInRange) {
				errorCode = 0;
				alertSender.notifyTireAlert(sensorId,
						TireErrorMessages.getErrorMessage(context.getResources(), countTires, idPosition, errorCode));
			}

			if (!isTemperatureInRange) {
				errorCode = 1;
				alertSender.notifyTireAlert(sensorId,
						TireErrorMessages.getErrorMessage(context.getResources(), countTires, idPosition, errorCode));
			}

			if (this.status == 1) {
				errorCode = 2;
				alertSender.notifyTireAlert(sensorId,
						TireErrorMessages.getErrorMessage(context.getResources(), countTires, idPosition, errorCode));
			}
		}

		// The all-clear level is sent only when the status is exactly 0. Any other in-range status
		// value besides 1 produces no listener call at all.
		if (this.status == 0 && isPressureInRange && isTemperatureInRange) {
			Logger.log("dec", "zero");
			alertSender.onTireError(idPosition, LevelCodes.WARN_NONE, pressure, temperature, true);
		}
	}
}
