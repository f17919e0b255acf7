package com.elsalia.asatpms.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPermissions;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.FlagCodes;
import com.elsalia.asatpms.data.LevelCodes;
import com.elsalia.asatpms.data.NotificationHelper;
import com.elsalia.asatpms.data.RequestCodes;
import com.elsalia.asatpms.feature.history.HistoryRepository;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.WarningTire;
import com.elsalia.asatpms.service.notification.NotificationService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;

import common.android.util.Logger;

/**
 * Background service that ranges TPMS sensor beacons and raises tire alerts.
 *
 * Responsibilities:
 *  - Ranges passenger car and truck sensor beacons and parses pressure / temperature / status
 *  - Checks every reading for tire errors (see {@link TireAlertChecker})
 *  - Throttles alerts per sensor ({@code notifyTireAlert})
 *  - Dispatches alert notifications via {@link NotificationService} and speaks them via TTS
 *  - Broadcasts tire state to the UI via local broadcasts
 */
public class BeaconService extends Service implements BeaconConsumer, TireAlertListener, NonBeaconLeScanCallback, AudioManager.OnAudioFocusChangeListener {
	// configured vehicle
	private ProfileVehicle vehicleProfile;
	/**
	 * Sensor ID to time of last reading (ms). It is seeded for every configured tire on load, so a
	 * sensor that never reports still times out. Entries can be removed while removeStaleSensors
	 * iterates keySet without a ConcurrentModificationException.
	 */
	private ConcurrentHashMap<String, Long> lastSeenTimes;
	/**
	 * Sensor ID to time of the last alert sent; read only by notifyTireAlert and never cleared by
	 * loadVehicle.
	 */
	private HashMap<String, Long> lastNotifiedTimes = new HashMap<>();
	// last temperature by sensor ID
	private HashMap<String, Integer> lastTemperatures;

	/**
	 * Applies only to the O+ focus request; before O, focus is requested for the chosen TTS stream
	 * instead.
	 */
	private static final AudioAttributes speechAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();

	// BLE scan engine, ranging regions and data sinks
	private BeaconManager beaconManager;
	private RangeNotifier rangeNotifier;
	private Region regionPassenger;
	private Region regionTruck;
	private HistoryRepository historyRecorder;
	private AppPreferences vehicleStorage;

	private AudioManager audioManager;

	// toggled by local broadcasts
	private boolean rawScanEnabled;
	private boolean discoveryEnabled;

	private BroadcastReceiver statusReceiver;
	private IntentFilter statusFilter;

	private TextToSpeech tts;
	private AudioFocusRequest focusRequest;
	/**
	 * True from speak() until onDone, focus loss or onDestroy; guards releasing focus and
	 * speakerphone only once per utterance.
	 */
	private boolean speaking = false;
	private Handler handler = new Handler();

	/**
	 * Reloads the configured vehicle and resets all per-sensor silence timers.
	 */
	private void loadVehicle() {
		// Both maps are replaced before the null check, so even an unreadable vehicle list drops
		// old temperatures and timers.
		lastTemperatures = new HashMap<String, Integer>();
		lastSeenTimes = new ConcurrentHashMap<String, Long>();
		List<ProfileVehicle> listVehicles = vehicleStorage.getVehicles();
		// A null list keeps the previous vehicleProfile; only an empty list clears it.
		if (listVehicles == null) {
			return;
		}
		// no vehicle has been stored
		if (listVehicles.size() == 0) {
			vehicleProfile = null;
			return;
		}
		// a vehicle has been saved
		vehicleProfile = listVehicles.get(0);

		// the current time (ms)
		long currentTime = System.currentTimeMillis();
		// record lastSeenTimes to run check per specified time period
		Logger.log(BeaconService.class.getSimpleName(), "mapSignalFunctioning = new ConcurrentHashMap<>();");
		// check for each tire in configuration
		for (Tire t : vehicleProfile.getVehicle().getTires()) {
			// Same filter as removeStaleSensors, so only tires it can report on are timed.
			if (t != null && !TextUtils.isEmpty(t.getSensorId()) && !TextUtils.isEmpty(t.getPositionId())) {
				// start tracking the time the signal was last seen
				lastSeenTimes.put(t.getSensorId(), currentTime);
			}
		}
		// reset the stored warning states
		vehicleStorage.setCheckStates(null);
		// Clearing both arrays makes updateTireStatus rebuild them sized to the new tire list.
		vehicleStorage.setTires(null);
	}

	private void broadcastDevice(BluetoothDevice device) {
		Intent intent = new Intent(ActionNames.ACTION_SEND_DONGLE_DATA);
		intent.putExtra(ExtraKeys.EXTRA_DONGLE_NAME, device.getName());
		intent.putExtra(ExtraKeys.EXTRA_DONGLE_ADDRESS, device.getAddress());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Reads a tire alert aloud via text-to-speech on the voice-call or ring stream.
	 *
	 * @param message  the text to speak
	 * @param useVoice true for the voice-call stream, false for the ring stream
	 */
	private void speak(String message, boolean useVoice) {
		// text-to-speech is unavailable
		if (tts == null) {
			return;
		}
		// Speakerphone is switched on only for the voice-call stream; the ring stream plays
		// normally.
		int stream = useVoice ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING;
		Bundle params = new Bundle();
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O+ the focus request carries speechAttributes, not the stream put in params.
			audioManager.requestAudioFocus(focusRequest);
		} else {
			audioManager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		if (useVoice) {
			audioManager.setSpeakerphoneOn(true);
		}
		speaking = true;
		// QUEUE_FLUSH cuts off any alert still playing. The fixed utterance ID is what onDone
		// matches to release focus and speakerphone.
		tts.speak(message, TextToSpeech.QUEUE_FLUSH, params, "tpms_tts_utterance");
	}

	private void sendNotification(String sensorId, String error) {
		Intent notification = new Intent(this, NotificationService.class);
		notification.putExtra(ExtraKeys.EXTRA_ID_SENSOR, sensorId);
		notification.putExtra(ExtraKeys.EXTRA_ERROR_TIRE, error);
		// speak the alert only in normal ringer mode and when the ringtone setting is not -1
		boolean ttsMuted = (vehicleStorage.getRingtone() != null && Integer.parseInt(vehicleStorage.getRingtone()) == -1)
				| (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
		if (!ttsMuted) {
			speak(error, false);
		}
		// The notification service is started whether or not speech was muted.
		startService(notification);
	}

	/**
	 * An expired sensor is reported once as WARN_SIGNAL and removed, so it is not reported again
	 * until a new reading puts it back. For example, last seen at t, it is reported on the first
	 * callback after t + 1,200,000 ms.
	 */
	private void removeStaleSensors() {
		for (String sensorId : lastSeenTimes.keySet()) {
			// no signal for 20 minutes
			if (lastSeenTimes.get(sensorId) + 1200000L < System.currentTimeMillis()) {
				// report signal loss for the tire using this sensor
				for (int index = 0; index < vehicleProfile.getVehicle().getTires().length; index++) {
					// Every tire is scanned, so a sensor ID set on two positions reports both.
					Tire t = vehicleProfile.getVehicle().getTires()[index];
					if (t != null && !TextUtils.isEmpty(t.getSensorId()) && !TextUtils.isEmpty(t.getPositionId())) {
						if (t.getSensorId().equals(sensorId)) {
							// Zero readings with isOK false leave the stored pressure and
							// temperature untouched.
							onTireError(t.getPositionId(), LevelCodes.WARN_SIGNAL, 0, 0, false);
							lastSeenTimes.remove(sensorId);
						}
					}
				}

			}
		}

	}

	/**
	 * The checker gets this service as both context and listener, so its results come back through
	 * notifyTireAlert and onTireError.
	 */
	private void checkTireErrors(String sensorId, double pressure, int temperature, int status) {
		Logger.log(BeaconService.class.getSimpleName(), "checking tire errors. sensor ID=" + sensorId);
		if (vehicleProfile == null) {
			Logger.log(BeaconService.class.getSimpleName(), "checkTireErrors error.");
			return;
		}

		if (vehicleProfile.getMonitorData() == null) {
			Logger.log(BeaconService.class.getSimpleName(), "MonitorData empty error.");
			return;
		}

		TireAlertChecker tireChecker = new TireAlertChecker(this, vehicleProfile, this, sensorId, pressure, temperature, status);
		tireChecker.checkTires();
	}

	private BroadcastReceiver createStatusReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ActionNames.ACTION_ENABLE_DEFLATION)) {
					// These actions must carry an extras bundle; a missing key reads as false.
					rawScanEnabled = intent.getExtras().getBoolean(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED);
				} else if (action.equals(ActionNames.ACTION_UPDATE_SERVICE_PROFILE)) {
					// update vehicle parameters
					loadVehicle();
					// reload vehicle parameters for history records
					historyRecorder.reloadVehicles();
				} else if (ActionNames.ACTION_DETECT_NON_BEACON.equals(action)) {
					discoveryEnabled = intent.getExtras().getBoolean(ExtraKeys.EXTRA_IS_DETECTING_NON_BEACON);
				}
			}
		};
	}

	/**
	 * Regions match only the proximity UUID; major and minor stay open because they carry the
	 * sensor ID and readings. These UUID strings must match those compared in the range notifier
	 * and TireBeaconData.
	 */
	private Region createRegion(int regionCode) {
		if (regionCode == FlagCodes.FLAG_PASSENGER_CAR) {
			// passenger car
			return new Region("REGION_PASSENGER_CAR", Identifier.fromUuid(UUID.fromString("b54adc00-67f9-11d9-9669-0800200c9a66")), null, null);
		} else if (regionCode == FlagCodes.FLAG_TRUCK) {
			// truck
			return new Region("REGION_TRUCK", Identifier.fromUuid(UUID.fromString("b54adc00-67f9-11d9-9669-0800200c9a6a")), null, null);
		}
		// default region without identifiers
		return new Region("default", null, null, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint({"NewApi"})
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.setEnabled(false);

		vehicleStorage = new AppPreferences(this);
		// access audio service for sound notification behavior
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(speechAttributes).setAcceptsDelayedFocusGain(false).setOnAudioFocusChangeListener(this).build();
		}

		loadVehicle();
		beaconManager = BeaconManager.getInstanceForApplication(this);
		// replace the existing parsers with the TPMS sensor layout
		if (!beaconManager.getBeaconParsers().isEmpty()) {
			// The parser is replaced only when the first one is not already TpmsParser, so
			// repeated onCreate on the app-wide manager does not stack copies. An empty parser
			// list gets no parser at all.
			if (!beaconManager.getBeaconParsers().get(0).getIdentifier().equals("TpmsParser")) {
				beaconManager.getBeaconParsers().clear();
				List<BeaconParser> parserList = beaconManager.getBeaconParsers();
				BeaconParser mParser = new BeaconParser("TpmsParser");
				// id1 is the 16-byte proximity UUID (bytes 4-19), id2 the 2-byte wheel ID, id3 the
				// two data bytes TireBeaconData decodes, byte 24 the power.
				mParser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
				parserList.add(mParser);
			}
		}
		beaconManager.setNonBeaconLeScanCallback(this);

		// foreground notification (Android O+) to prevent service kill during background
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification notification = NotificationHelper.createForegroundNotification(this);
			// The same ID is used for the scanner and startForeground, so one notification serves
			// both.
			beaconManager.enableForegroundServiceScanning(notification, RequestCodes.REQUEST_FOREGROUND_NOTIFICATION);
			startForeground(RequestCodes.REQUEST_FOREGROUND_NOTIFICATION, notification);
		}

		// onBeaconServiceConnect reads rangeNotifier and both regions assigned below; this relies
		// on the connect callback arriving after onCreate returns.
		beaconManager.bind(this);
		rangeNotifier = createRangeNotifier();
		regionPassenger = createRegion(FlagCodes.FLAG_PASSENGER_CAR);
		regionTruck = createRegion(FlagCodes.FLAG_TRUCK);
		statusReceiver = createStatusReceiver();
		// prepare for filters of data
		statusFilter = new IntentFilter();
		statusFilter.addAction("test");
		statusFilter.addAction(ActionNames.ACTION_ENABLE_DEFLATION);
		statusFilter.addAction(ActionNames.ACTION_UPDATE_SERVICE_PROFILE);
		statusFilter.addAction(ActionNames.ACTION_RESET_HISTORY);
		statusFilter.addAction(ActionNames.ACTION_DETECT_NON_BEACON);
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, statusFilter);
		historyRecorder = new HistoryRepository(this);
		initTextToSpeech();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(BeaconService.class.getSimpleName(), "onDestroy");
		try {
			beaconManager.stopRangingBeaconsInRegion(regionPassenger);
			beaconManager.stopRangingBeaconsInRegion(regionTruck);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		beaconManager.removeRangeNotifier(rangeNotifier);
		beaconManager.unbind(this);
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		// Release focus only if an utterance was still in progress; otherwise onDone already
		// released it.
		if (speaking) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				audioManager.abandonAudioFocusRequest(focusRequest);
			} else {
				audioManager.abandonAudioFocus(this);
			}
			audioManager.setSpeakerphoneOn(false);
			speaking = false;
		}
		if (statusReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		}
		// drop pending handler callbacks
		handler.removeCallbacksAndMessages(null);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			// cancelAll clears every notification this app posted, alerts included.
			mNotificationManager.cancelAll();
		}
	}

	/**
	 * Called per region each scan cycle. Every configured sensor found is recorded to history,
	 * broadcast, timestamped and checked, then stale sensors are expired.
	 */
	public RangeNotifier createRangeNotifier() {
		return new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
				// only process beacons when permissions are granted
				boolean permissionChecked = AppPermissions.hasPermissions(BeaconService.this);
				// Without permissions no readings are processed, but timeouts still run, so
				// configured tires end up reported as signal lost.
				if (!permissionChecked) {
					removeStaleSensors();
					return;
				}

				//if there's no vehicle configuration, nothing will be checked
				if (vehicleProfile == null) {
					return;
				}
				if (vehicleProfile.getVehicle() == null) {
					return;
				}
				if (vehicleProfile.getVehicle().getTires() == null) {
					return;
				}

				for (Beacon beacon : beacons) {
					// parse information from beacon
					TireBeaconData tire = new TireBeaconData(beacon.getId1().toString(), beacon.getId2().toString(), beacon.getId3().toByteArray());
					double pressure = tire.getPressurePsi();
					int temperature = tire.getTemperature();
					int status = tire.getStatus();
					// Keys are upper-cased so history, temperature and alert maps agree; matching
					// against the configuration ignores case.
					String sensorId = tire.getSensorId().toUpperCase();

					// forward every received sensor ID while enabled
					if (rawScanEnabled) {
						Intent update = new Intent(ActionNames.ACTION_DEFLATION_INFO);
						update.putExtra(ExtraKeys.EXTRA_ID_SENSOR, sensorId);
						LocalBroadcastManager.getInstance(BeaconService.this).sendBroadcast(update);
					}

					// check for each tire in configuration
					for (Tire t : vehicleProfile.getVehicle().getTires()) {
						if (t != null && !TextUtils.isEmpty(t.getSensorId())) {
							if (t.getSensorId().equalsIgnoreCase(sensorId)) {
								// store valid temperatures; on a temperature error keep the last one or use a default
								if (lastTemperatures.containsKey(sensorId)) {
									// Status 1 marks a temperature error, so the last good value
									// is kept. A first reading in error gets 25 (passenger) or 86
									// (truck); any other UUID leaves no entry and falls to 0
									// below.
									if (status != 1) {
										lastTemperatures.put(sensorId, temperature);
									}
								} else if (status != 1) {
									lastTemperatures.put(sensorId, temperature);
								} else if (beacon.getId1().toString().equals("b54adc00-67f9-11d9-9669-0800200c9a66")) {
									lastTemperatures.put(sensorId, 25);
								} else if (beacon.getId1().toString().equals("b54adc00-67f9-11d9-9669-0800200c9a6a")) {
									lastTemperatures.put(sensorId, 86);
								}
								// History and the checker always get this substituted value, never
								// a raw reading flagged as error.
								int lastTemperature = lastTemperatures.get(sensorId) != null ? lastTemperatures.get(sensorId) : 0;
								// record data to track down history
								History record = historyRecorder.recordReading(sensorId, pressure, lastTemperature);
								// send recorded data to the history fragment to be displayed.
								Intent update = new Intent(ActionNames.ACTION_SEND_RECORD);
								update.putExtra(ExtraKeys.EXTRA_ID_SENSOR, sensorId);
								update.putExtra(ExtraKeys.EXTRA_RECORD, record);
								LocalBroadcastManager.getInstance(BeaconService.this).sendBroadcast(update);
								// keep timestamp of signal received
								lastSeenTimes.put(sensorId, System.currentTimeMillis());
								// check for any error of this tire
								checkTireErrors(sensorId, pressure, lastTemperature, status);
							}
						}

					}

				}
				// Runs after this cycle's timestamps were refreshed, so a sensor seen in this
				// callback is never expired by it.
				removeStaleSensors();
			}
		};
	}

	/**
	 * Called only from onCreate. Once tts is nulled for missing English or an utterance error,
	 * speech stays off until the service is recreated.
	 */
	private void initTextToSpeech() {
		if (tts == null) {
			tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						int checkLanguage = tts.isLanguageAvailable(Locale.ENGLISH);
						if (checkLanguage == TextToSpeech.LANG_MISSING_DATA || checkLanguage == TextToSpeech.LANG_NOT_SUPPORTED) {
							Log.e("error", "This Language is not supported");
							tts.shutdown();
							tts = null;
						} else {
							tts.setLanguage(Locale.ENGLISH);
							// release audio focus and speakerphone once the alert has been spoken
							tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
								@Override
								public void onStart(String utteranceId) {
								}

								@Override
								public void onDone(String utteranceId) {
									// Only the alert utterance releases focus and speakerphone.
									if ("tpms_tts_utterance".equals(utteranceId)) {
										if (speaking) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
												audioManager.abandonAudioFocusRequest(focusRequest);
											} else {
												audioManager.abandonAudioFocus(BeaconService.this);
											}
											audioManager.setSpeakerphoneOn(false);
											speaking = false;
										}
									}
								}

								@Override
								public void onError(String utteranceId) {
									Log.e("BeaconService", "TTS progress failure!");
									// Releases focus through onDone first, then disables speech
									// for the rest of the service's life.
									onDone(utteranceId);
									tts.shutdown();
									tts = null;
								}
							});
						}
					} else {
						Log.e("BeaconService", "TTS initialization failed!");
					}
				}
			});
		}
	}

	/**
	 * Updates the stored warning state with the latest tire alert status.
	 *
	 * @param positionId position ID of the tire
	 * @param status     alert status code ({@link LevelCodes#WARN_NONE} = normal,
	 *                   {@link LevelCodes#WARN_PRESSURE} = pressure, {@link LevelCodes#WARN_TEMPERATURE} = temperature,
	 *                   {@link LevelCodes#WARN_SIGNAL} = signal lost, {@link LevelCodes#WARN_BATTERY} = battery)
	 * @param pressure   current pressure reading (psi), 0 if not available
	 * @param temp       current temperature reading (°C), 0 if not available
	 * @param isOK       true to store the given pressure and temperature
	 */
	public void updateTireStatus(String positionId, int status, double pressure, int temp, boolean isOK) {
		// Needs vehicleProfile and its vehicle non-null. Stored arrays are indexed by tire slot,
		// so they must match tires.length; loadVehicle clears them to force a rebuild.
		Tire[] tires = vehicleProfile.getVehicle().getTires();
		boolean[] tmpCheckStates = vehicleStorage.getCheckStates();
		WarningTire[] tmpWarningTires = vehicleStorage.getTires();
		// initiate data for storage
		if (tmpCheckStates == null || tmpWarningTires == null) {
			// length of this array is the same as tire count
			tmpCheckStates = new boolean[tires.length];
			// length of this array is the same as wheel count
			tmpWarningTires = new WarningTire[tires.length];
			// set default value to be true
			for (int index = 0; index < tmpCheckStates.length; index++) {
				// If either array is missing, both are rebuilt and every tire starts flagged until
				// a WARN_NONE clears it.
				tmpCheckStates[index] = true;
			}
		}

		for (int index = 0; index < tires.length; index++) {
			// skip unset tires
			if (tires[index] == null) {
				continue;
			}
			// create status object for storage
			if (tmpWarningTires[index] == null) {
				tmpWarningTires[index] = new WarningTire();
			}
			// update tire sensor ID for storage
			if (!TextUtils.isEmpty(tires[index].getPositionId())) {
				// Sensor ID is copied only when a position ID is set, like the position itself.
				tmpWarningTires[index].setSensorId(tires[index].getSensorId());
			}
			// update tire position ID for storage
			if (!TextUtils.isEmpty(tires[index].getPositionId())) {
				tmpWarningTires[index].setPositionId(tires[index].getPositionId());
			} else {
				continue;
			}

			// Only the matching position changes; other slots just get their IDs refreshed.
			// WARN_SIGNAL leaves the pressure, temperature and battery flags as they were.
			if (tires[index].getPositionId().equals(positionId)) {
				if (status == LevelCodes.WARN_PRESSURE) {
					// signal is functioning at this time
					tmpWarningTires[index].setSignalFunctioning(true);
					// pressure is not functioning at this time
					tmpWarningTires[index].setPressureFunctioning(false);
					// flag the tire
					tmpCheckStates[index] = true;
				}
				if (status == LevelCodes.WARN_TEMPERATURE) {
					// signal is functioning at this time
					tmpWarningTires[index].setSignalFunctioning(true);
					// temperature is not functioning at this time
					tmpWarningTires[index].setTemperatureFunctioning(false);
					// flag the tire
					tmpCheckStates[index] = true;
				}
				if (status == LevelCodes.WARN_BATTERY) {
					// signal is functioning at this time
					tmpWarningTires[index].setSignalFunctioning(true);
					// battery is not functioning at this time
					tmpWarningTires[index].setBatteryFunctioning(false);
					// flag the tire
					tmpCheckStates[index] = true;
				}
				if (status == LevelCodes.WARN_SIGNAL) {
					// signal is not functioning at this time
					tmpWarningTires[index].setSignalFunctioning(false);
					// flag the tire
					tmpCheckStates[index] = true;
				}
				// WARN_NONE is the only status that clears the flag.
				if (status == LevelCodes.WARN_NONE) {
					// pressure is functioning at this time
					tmpWarningTires[index].setPressureFunctioning(true);
					// temperature is functioning at this time
					tmpWarningTires[index].setTemperatureFunctioning(true);
					// battery is functioning at this time
					tmpWarningTires[index].setBatteryFunctioning(true);
					// signal is functioning at this time
					tmpWarningTires[index].setSignalFunctioning(true);
					// clear the flag
					tmpCheckStates[index] = false;
				}

				// store the latest readings when requested
				if (isOK) {
					// update tire pressure to storage
					tmpWarningTires[index].setPressure(pressure);
					// update tire temperature to storage
					tmpWarningTires[index].setTemperature(temp);
				}

			}

		}

		// update check states to storage
		vehicleStorage.setCheckStates(tmpCheckStates);
		// update warning tire status to storage
		vehicleStorage.setTires(tmpWarningTires);
	}

	@Override
	public void onTireError(String posId, int status, double pressure, int temp, boolean isOK) {
		Logger.log("dec", "error=" + status);
		Intent intent = new Intent(ActionNames.ACTION_SEND_STATUS);
		intent.putExtra(ExtraKeys.EXTRA_TYPE_STATUS, status);
		intent.putExtra(ExtraKeys.EXTRA_ID_POSITION, posId);
		intent.putExtra(ExtraKeys.EXTRA_PRESSURE, pressure);
		intent.putExtra(ExtraKeys.EXTRA_TEMPERATURE, temp);
		intent.putExtra(ExtraKeys.EXTRA_SIGNAL, isOK);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		updateTireStatus(posId, status, pressure, temp, isOK);
	}

	@Override
	public void onBeaconServiceConnect() {
		// The notifier is added before ranging starts so the first callbacks have a receiver.
		beaconManager.addRangeNotifier(rangeNotifier);
		// register both regions
		try {
			beaconManager.startRangingBeaconsInRegion(regionPassenger);
			beaconManager.startRangingBeaconsInRegion(regionTruck);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void notifyTireAlert(String sensorId, String message) {
		// Per sensor, regardless of message. For example, an alert at 0 ms is sent, one at 6,000
		// ms is dropped (not queued), and one at 6,201 ms is sent.
		Long lastTime = lastNotifiedTimes.get(sensorId);
		// at most one alert per sensor every 6.2 seconds
		if (lastTime == null || System.currentTimeMillis() - lastTime > 6200L) {
			sendNotification(sensorId, message);
			lastNotifiedTimes.put(sensorId, System.currentTimeMillis());
		}
	}

	@Override
	public void onNonBeaconLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Devices that advertise no name return null from getName.
		if (discoveryEnabled) {
			// skip devices without a name
			if (device.getName() == null) {
				return;
			}
			// only TPMS dongle devices
			if (device.getName().startsWith("TPMS_")) {
				broadcastDevice(device);
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Resets the flag and speakerphone but does not stop the utterance; onDone then sees
		// speaking false and skips abandoning focus.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			if (speaking) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				speaking = false;
			}
		}
	}

}
