/*
 * Builds the ongoing notification shown while a foreground service runs, registering its channel
 * first and making a tap reopen LauncherActivity. The method needs API 26 for NotificationChannel;
 * @TargetApi only silences the lint check, so callers must guard the version.
 */
package com.elsalia.asatpms.data;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.feature.launch.LauncherActivity;

public class NotificationHelper {

    /**
     * Create a notification to show the context text
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification createForegroundNotification (Context context) {
        String CHANNEL_ID = "com.elsalia.asatpms";
        String CHANNEL_NAME = "Beacon Service";

        // Channel importance is minimum below Android P and low from P onward; the builder
        // priority set below matters only on releases older than O, which have no channels.
        int importance = NotificationManager.IMPORTANCE_MIN;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            importance = NotificationManager.IMPORTANCE_LOW;
        }

        // Creating a channel whose id already exists is allowed and does not reset the importance
        // the user sees, so repeated calls keep a single channel.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

        Intent intent = new Intent(context, LauncherActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across calls,
        // updating its Intent instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_stat_home_icon_note);
        builder.setColor(ContextCompat.getColor(context, R.color.TPMS_NORMAL_BLUE));
        builder.setColorized(true);
        builder.setContentText(context.getString(R.string.foreground_service_notification_content));
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }
}
