/*
 * Tests the app's two broadcast receivers. The first test starts MainActivity, checks that a
 * single daily alarm targets AlarmReceiver, fires it, and inspects the posted notification's texts
 * and channel and the activity its tap opens. The second sends an install-referrer broadcast and
 * expects exactly one InstallReferrerReceiver log line with the referrer rewritten as utm_source=.
 * It then calls ReferrerReceiver directly with another action and expects no further line.
 */
package net.ralrilin.cleaner2020.receivers;

import static android.os.Looper.getMainLooper;
import static net.ralrilin.cleaner2020.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.ralrilin.cleaner2020.MainActivity;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void theDailyReminderPostsANotificationThatOpensMainActivity() {
        Screens.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // There is exactly one alarm, because MainActivity's matching PendingIntent replaces any
        // earlier one.
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(scheduled.get(0));
        // The fired broadcast is delivered on the main looper, so the looper is idled before the
        // notifications are read.
        shadowOf(getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(context().getString(R.string.push_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context().getString(R.string.push_message), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AlarmReceiverKt.CHANNEL_ID, notification.getChannelId());
        // The channel must exist, because on Android 8 and later a notification is shown only
        // through a registered channel.
        assertTrue(notifications.getNotificationChannel(AlarmReceiverKt.CHANNEL_ID) != null);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can hold several intents, and the last one is the activity that is
        // actually opened.
        assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void anInstallReferrerReachesTheAnalyticsReceiverRewrittenAndNothingElseDoes() {
        // The bare referrer "ab_x" is expected to arrive as "utm_source=ab_x".
        context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "ab_x"));
        shadowOf(getMainLooper()).idle();
        List<ShadowLog.LogItem> forwarded = ShadowLog.getLogsForTag("InstallReferrerReceiver");
        assertEquals(1, forwarded.size());
        assertEquals("referrer: utm_source=ab_x", forwarded.get(0).msg);

        // An ACTION_VIEW intent with the same extra must be ignored, so the log count stays at
        // one.
        new ReferrerReceiver().onReceive(context(), new Intent(Intent.ACTION_VIEW).putExtra("referrer", "ab_x"));
        assertEquals(1, ShadowLog.getLogsForTag("InstallReferrerReceiver").size());
    }
}
