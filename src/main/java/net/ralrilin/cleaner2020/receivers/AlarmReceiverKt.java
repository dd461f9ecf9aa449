/*
 * Constants: the notification channel id AlarmReceiver uses, and a log tag.
 */
package net.ralrilin.cleaner2020.receivers;

public final class AlarmReceiverKt {
    public static final String CHANNEL_ID = "net.ralrilin.cleaner2020.receivers.channelId";
    public static final String LOGTAG = "AlarmReceiver";
}
