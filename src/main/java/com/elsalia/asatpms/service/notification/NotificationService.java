/*
 * Turns tire-error intents into user notifications on the IntentService worker thread. onCreate
 * fetches the notification manager and preferences and lists the system notification sound folder.
 * onHandleIntent then resolves the alarm sound from the stored ringtone index, sets up a
 * sound-specific channel on Android O and later, and posts the alert under a fixed ID so that each
 * alert replaces the previous one.
 */
package com.elsalia.asatpms.service.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.RequestCodes;
import com.elsalia.asatpms.feature.main.MainActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class NotificationService extends IntentService {

	private NotificationManager notificationManager;
	private NotificationChannel channel;
	/**
	 * This stays null when the folder is missing, which switches onHandleIntent over to the media
	 * store's sound list.
	 */
	private File[] soundFiles;
	private AppPreferences settings;

	public NotificationService() {
		super(NotificationService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		this.settings = new AppPreferences(this);

		File folder = new File("/system/media/audio/notifications/");
		if (folder.exists()) {
			this.soundFiles = folder.listFiles();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			String message = intent.getStringExtra(ExtraKeys.EXTRA_ERROR_TIRE);

			Uri ringtoneUri = null;

			if (this.soundFiles != null) {
				if (settings.getRingtone() != null) {
					// The stored ringtone must be a numeric string, because parseInt throws on
					// anything else.
					int ringtoneIndex = Integer.parseInt(settings.getRingtone());

					// An index of -1, or one past the end of the file list, leaves ringtoneUri
					// null, so the notification carries no sound.
					if (ringtoneIndex != -1 && ringtoneIndex < this.soundFiles.length) {
						ringtoneUri = Uri.fromFile(this.soundFiles[ringtoneIndex]);
					}
				} else {
					// With no stored choice, the first file in the folder is the default.
					ringtoneUri = Uri.fromFile(this.soundFiles[0]);
				}
			} else if (settings.getRingtone() == null || Integer.parseInt(settings.getRingtone()) != -1) {
				// no sound folder: the alarm list (RingtoneActivity) holds the media store's notification sounds
				RingtoneManager ringtoneManager = new RingtoneManager(this);
				ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
				// getRingtoneUri reads its position from this cursor, so the cursor must be
				// fetched first. A position outside the cursor yields a null URI.
				Cursor sounds = ringtoneManager.getCursor();
				ringtoneUri = ringtoneManager.getRingtoneUri(settings.getRingtone() != null ? Integer.parseInt(settings.getRingtone()) : 0);
				sounds.close();
			}

			Intent resultIntent = new Intent(this, MainActivity.class);
			resultIntent.putExtra(ExtraKeys.EXTRA_NAVIGATION_TO_DASHBOARD, true);
			// FLAG_UPDATE_CURRENT reuses the single pending intent and refreshes its extras, so
			// tapping any alert opens MainActivity with the dashboard flag set.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// one channel per ringtone, since a channel's sound cannot be changed after creation
			String channelId = "com.elsalia.asatpms.notification" + (ringtoneUri != null ? "." + ringtoneUri.getLastPathSegment() : "");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
						.setLegacyStreamType(AudioManager.STREAM_RING)
						.build();

				// The cached channel object is reused only while the sound-specific ID is
				// unchanged. A different sound gets a new channel object under its own ID.
				if (this.channel == null || !this.channel.getId().equals(channelId)) {
					this.channel = new NotificationChannel(channelId, "TPMS Alarm Service", NotificationManager.IMPORTANCE_DEFAULT);
				}
				this.channel.enableVibration(true);
				this.channel.enableLights(true);
				this.channel.setSound(ringtoneUri, audioAttributes);
				// The channel is registered again on every intent. This call is required before
				// notifying on it under Android O and later.
				this.notificationManager.createNotificationChannel(this.channel);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
				mBuilder.setContentTitle(getResources().getString(R.string.app_name));
				mBuilder.setContentText(message);
				mBuilder.setAutoCancel(true);
				mBuilder.setSmallIcon(R.drawable.ic_stat_home_icon_note);
				mBuilder.setColor(ContextCompat.getColor(this, R.color.TPMS_RED)).setContentIntent(pendingIntent);

				// The fixed ID means a new alert replaces the one already shown instead of
				// stacking.
				notificationManager.notify(RequestCodes.REQUEST_ALERT_NOTIFICATION, mBuilder.build());
			} else {
				// Below Android O, channels do not exist, so sound, vibration, lights and priority
				// are set on the notification itself.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(NotificationService.this, channelId);
				mBuilder.setContentTitle(getResources().getString(R.string.app_name));
				mBuilder.setContentText(message);
				mBuilder.setAutoCancel(true);
				mBuilder.setSmallIcon(R.drawable.ic_stat_home_icon_note);
				mBuilder.setColor(ContextCompat.getColor(this, R.color.TPMS_RED)).setContentIntent(pendingIntent);

				Notification notification = mBuilder
						.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
						.setSound(ringtoneUri, AudioManager.STREAM_RING)
						.setVibrate(new long[]{500, 500})
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setFullScreenIntent(pendingIntent, true)
						.build();

				notificationManager.notify(RequestCodes.REQUEST_ALERT_NOTIFICATION, notification);
			}

			// Intents are handled one at a time on a single worker thread, so this pause keeps
			// successive alerts, and their sounds, at least a second apart.
			try {
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
