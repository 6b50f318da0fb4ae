/*
 * Builds, posts and cancels the app's four status-bar notifications: the next-alarm reminder, the
 * next-day alarm check, the go-to-sleep reminder and the ringing-alarm event. Each kind has its
 * own fixed notification id, so posting the same kind again replaces the earlier one instead of
 * stacking, and each cancel method removes only its own id. Every notification opens the app's
 * launch activity through a PendingIntent whose extras tell the app where the tap came from.
 * refreshNextAlarm is the entry point that asks the alarm store for the earliest active alarm and
 * then shows or cancels the next-alarm notification.
 */
package com.brivirel.myclockfree.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.utils.TimeUtils;

public class AlarmNotifier {

    /**
     * Obtained once in the constructor from the given context and used by every show and cancel
     * call.
     */
    private NotificationManager notificationManager;
    /**
     * Supplies the strings, the package manager and the launch intent, and every PendingIntent is
     * created against it.
     */
    private Context context;

    /**
     * One notification id per kind, so notify with the same id updates that notification in place
     * and cancel with it removes only that kind.
     */
    private static final int NEXT_ALARM_NOTIFY_ID = 100;
    private static final int NEXT_DAY_CHECK_NOTIFY_ID = 101;
    private static final int GOTOSLEEP_REMINDER_NOTIFY_ID = 102;
    private static final int ALARM_EVENT_ID = 103;

    public AlarmNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the earliest active alarm from a new AlarmDao. A null result means no alarm is active,
     * and the next-alarm notification is removed so no stale time stays on screen.
     */
    public void refreshNextAlarm() {
        PreAlarmAlarm nextAlarm = new AlarmDao().getEarliestActiveAlarm();
        if (nextAlarm != null) {
            showNextAlarm(nextAlarm);
        } else {
            cancelNextAlarm();
        }
    }

    /**
     * Both checks read the notifications setting. If it turns the notification off, or alarm is
     * null, any notification already shown is cancelled.
     */
    public void showNextAlarm(PreAlarmAlarm alarm) {
        boolean showingAllowed = ClockApplication.getSharedStorage().isNotifyEnabled();

        if (!showingAllowed) {
            cancelNextAlarm();
            return;
        }

        boolean doShowNotify = ClockApplication.getSharedStorage().isNotifyEnabled();

        if (doShowNotify && alarm != null) {
            // The content text is the localized prefix, the lower-cased day label and the time
            // text, joined by single spaces, as in prefix + " " + day + " " + time.
            StringBuilder sb = new StringBuilder(context.getResources().getString(R.string.next_alarm_set));
            sb.append(" ");
            sb.append(alarm.getDayLabel().toLowerCase());
            sb.append(" ");
            sb.append(alarm.getTimeText());

            // When the notes are empty, the title falls back to the generic alarm-set string.
            // getNotes is dereferenced here without a null check, so it has to return a non-null
            // string.
            String notes = alarm.getNotes().length() > 0 ?
                    alarm.getNotes() : context.getResources().getString(R.string.alarm_set);

            PackageManager pm = context.getPackageManager();
            // The launch intent for this app's own package opens its main activity, and the two
            // extras tag the source of the tap so the app can read it.
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());

            intent.putExtra("deep_link_source", "alarm notification");
            intent.putExtra("deep_link_source_fb", "Local Active Alarm");
            // Each notification kind uses its own request code so its PendingIntent is kept apart
            // from the others. FLAG_UPDATE_CURRENT replaces the extras of an existing
            // PendingIntent that has the same code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 66666, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The notification is ongoing and not auto-cancelled, so the user cannot swipe it
            // away, and it stays until cancelNextAlarm runs. Sound is turned off.
            Notification notification = new NotificationCompat.Builder(context)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setContentTitle(notes)
                    .setContentText(sb.toString())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.app_notification_gp)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSound(null)
                    .build();

            notificationManager.notify(NEXT_ALARM_NOTIFY_ID, notification);
        } else {
            cancelNextAlarm();
        }
    }

    public void cancelNextAlarm() {
        notificationManager.cancel(NEXT_ALARM_NOTIFY_ID);
    }

    public void showNextDayAlarmCheck() {
        // The body is a single localized string, shown both as the content text and in the
        // expanded big-text style, and the title is the app name.
        StringBuilder sb = new StringBuilder(context.getResources().getString(R.string.settings_advanced_check_next_alarm_notify));
        String notes = context.getResources().getString(R.string.app_name);

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());

        intent.putExtra("deep_link_source", "next day alarm check");
        intent.putExtra("deep_link_source_fb", "Local Next Day Alarm Check");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 66670, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The Set action fires the same PendingIntent as tapping the body, so both open the app
        // with the same source extras.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0,
                context.getResources().getString(R.string.set), pendingIntent).build();

        Notification notification = new NotificationCompat.Builder(context)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setContentTitle(notes)
                .setContentText(sb.toString())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_notification_gp)
                .setAutoCancel(true)
                .setOngoing(false)
                .addAction(action)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(null)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sb.toString())).build();
        // Clearing defaults after build keeps the system from adding its default sound, vibration
        // or lights to this max-priority notification.
        notification.defaults = 0;

        notificationManager.notify(NEXT_DAY_CHECK_NOTIFY_ID, notification);
    }

    public void cancelNextDayAlarmCheck() {
        notificationManager.cancel(NEXT_DAY_CHECK_NOTIFY_ID);
    }

    public void showGotoSleepReminder(PreAlarmAlarm currentAlarm) {
        // Lists the bedtime times that are still ahead in the order third, second, first, each
        // formatted by TimeUtils, with ", " added after the third and second when they are
        // present. When all three are ahead the text reads T3, T2, T1.
        StringBuilder sbGotoSleeps = new StringBuilder()
            .append(currentAlarm.isThirdTimeAhead() ? TimeUtils.formatTime(currentAlarm.getThirdTime()) : "")
            .append(currentAlarm.isThirdTimeAhead() ? ", " : "")
            .append(currentAlarm.isSecondTimeAhead() ? TimeUtils.formatTime(currentAlarm.getSecondTime()) : "")
            .append(currentAlarm.isSecondTimeAhead() ? ", " : "")
            .append(currentAlarm.isFirstTimeAhead() ? TimeUtils.formatTime(currentAlarm.getFirstTime()) : "");

        // The localized template takes the alarm's next time as its first argument and the bedtime
        // list as its second, so the argument order has to match the template's placeholders.
        StringBuilder sb = new StringBuilder(String.format(context.getResources().getString(R.string.settings_advanced_check_goto_sleep_notify),
                TimeUtils.formatTime(currentAlarm.getNextTime()),
                sbGotoSleeps.toString()
        ));
        String notes = context.getResources().getString(R.string.settings_advanced_check_goto_sleep);

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());

        intent.putExtra("deep_link_source", "go to sleep reminder");
        intent.putExtra("deep_link_source_fb", "Local Perfect Bedtime Reminder");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 66671, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setContentTitle(notes)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_notification_gp)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(null)
                .setOngoing(false);

        // Building through BigTextStyle wrapped around the builder lets the long reminder text
        // expand, and no separate content text is set.
        Notification notification = new NotificationCompat.BigTextStyle(mBuilder)
                .bigText(sb.toString())
                .build();
        notification.defaults = 0;

        notificationManager.notify(GOTOSLEEP_REMINDER_NOTIFY_ID, notification);

    }

    public void cancelGotoSleepReminder() {
        notificationManager.cancel(GOTOSLEEP_REMINDER_NOTIFY_ID);
    }

    /**
     * Unlike in showNextAlarm, null notes are handled here and fall back to the app name. The body
     * is only the alarm's time text, and the notification carries snooze and stop actions.
     */
    public void showAlarmEvent(PreAlarmAlarm currentAlarm) {
        StringBuilder sb = new StringBuilder();
        String notes = currentAlarm.getNotes() != null && currentAlarm.getNotes().length() > 0
                ? currentAlarm.getNotes()
                : context.getResources().getString(R.string.app_name);

        sb.append(currentAlarm.getTimeText());

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK together with CLEAR_TOP clears any activities above an existing instance of the
        // launch activity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deep_link_source", true);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 66667, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Stop and snooze each get their own new launch intent and request code. Sharing one
        // Intent object would let the later extras overwrite the earlier ones, and equal request
        // codes would merge the PendingIntents. Both carry the alarm id and the pre-alarm-window
        // flag so the app knows which alarm to act on.
        Intent intent2 = pm.getLaunchIntentForPackage(context.getPackageName());
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("alarm_id", currentAlarm.getId());
        intent2.putExtra("intent_extra_alarm_action_dismiss", true);
        intent2.putExtra("deep_link_source", true);
        intent2.putExtra("is_pre_alarm_id", currentAlarm.isPreAlarmWindow());

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 66668, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent3 = pm.getLaunchIntentForPackage(context.getPackageName());
        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent3.putExtra("alarm_id", currentAlarm.getId());
        intent3.putExtra("intent_extra_alarm_action_snooze", true);
        intent3.putExtra("deep_link_source", true);
        intent3.putExtra("is_pre_alarm_id", currentAlarm.isPreAlarmWindow());

        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 66669, intent3,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The actions are added snooze first and then stop, which sets their order on the
        // notification.
        NotificationCompat.Action action2 = new NotificationCompat.Action.Builder(0,
                context.getResources().getString(R.string.btn_alarm_snooze), pendingIntent2).build();
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0,
                context.getResources().getString(R.string.btn_alarm_stop), pendingIntent).build();

        // The notification is ongoing and not auto-cancelled while the alarm rings, and
        // cancelAlarmEvent removes it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setContentTitle(notes)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.app_notification_gp)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(action2)
                .addAction(action)
                .setSound(null)
                .setOngoing(true);

        Notification notification = new NotificationCompat.BigTextStyle(mBuilder)
                .bigText(sb.toString())
                .build();

        notificationManager.notify(ALARM_EVENT_ID, notification);
    }

    public void cancelAlarmEvent() {
        notificationManager.cancel(ALARM_EVENT_ID);
    }

    /**
     * Removes every notification this app has posted, not only the four ids above.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
    }
}
