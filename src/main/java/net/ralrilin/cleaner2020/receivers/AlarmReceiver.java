/*
 * Posts a notification with the push title and message each time this receiver gets a broadcast;
 * tapping it opens MainActivity with its parent stack built by TaskStackBuilder. On API 26 and
 * above the notification uses the shared channel id, and the channel is created before notify,
 * because a notification on a channel that does not exist is not shown.
 */
package net.ralrilin.cleaner2020.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import net.ralrilin.cleaner2020.MainActivity;
import net.ralrilin.cleaner2020.R;

import org.jetbrains.annotations.Nullable;

public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        Log.d("AlarmReceiver", "onReceive");
        if (context != null) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(MainActivity.class);
            taskStackBuilder.addNextIntent(mainIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
            // each broadcast.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder =  new Notification.Builder(context);
            builder.setContentTitle(context.getString(R.string.push_title));
            builder.setContentText(context.getString(R.string.push_message));
            builder.setTicker(context.getString(R.string.push_title));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
          if(Build.VERSION.SDK_INT>=26){
            // Same id as the channel created below, so the two match.
            builder.setChannelId(AlarmReceiverKt.CHANNEL_ID);
          }
            Notification notification = builder.build();
          Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemService != null) {
                NotificationManager notificationManager = (NotificationManager)systemService;
                if(Build.VERSION.SDK_INT>=26){
                  NotificationChannel notificationChannel = new NotificationChannel(AlarmReceiverKt.CHANNEL_ID,"NotificationDemo",NotificationManager.IMPORTANCE_DEFAULT);
                  // Creating a channel with an existing id does not add a second one, so repeating
                  // this on each broadcast is harmless.
                  notificationManager.createNotificationChannel(notificationChannel);
                }
                // A fixed id of 0 replaces the previous notification instead of adding another.
                notificationManager.notify(0, notification);
            }
        }
    }
}
