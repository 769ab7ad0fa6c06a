/*
 * Builds and posts Android notifications about cron jobs: a confirmation when a job is created, a
 * reminder when it fires, and an error notice when it fails. createChannels has to have run first
 * so that the channel ids the builders use exist, and error notices reuse the reminder channel.
 * Each notify method first checks the system-wide notification switch, then derives an id from the
 * job id's hash plus a per-kind offset. It also attaches an intent that opens MainActivity.
 * formatNextRun turns the job's next run time into a relative or dated string for the creation
 * message.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fensavio.cron.CronJob;
import com.fensavio.cron.CronJobManager;
import com.fensavio.cron.CronJobState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import kotlin.text.StringsKt;

/**
 * Manages cron job notifications using Android notification channels.
 */
public final class CronNotifier {
    /**
     * Shared instance. The class holds no mutable state.
     */
    public static final CronNotifier INSTANCE = new CronNotifier();

    private static final String CHANNEL_ID_REMINDER = "cron_reminder";
    private static final String CHANNEL_ID_CREATED = "cron_created";
    private static final String CHANNEL_ID_SERVICE = "cron_service";
    /**
     * These offsets are added to the job id's hash so that one job's three kinds of notification
     * usually get different ids. For example, a hash of 5 gives 10005, 20005 and 30005. The sum
     * uses int arithmetic and wraps on overflow.
     */
    private static final int NOTIFICATION_ID_CREATED_PREFIX = 10000;
    private static final int NOTIFICATION_ID_REMINDER_PREFIX = 20000;
    private static final int NOTIFICATION_ID_ERROR_PREFIX = 30000;

    private static final String TAG = "CronNotifier";

    /**
     * Create notification channels.
     */
    public void createChannels(Context context) {
        // Creating a channel whose id already exists keeps the user's importance setting, so this
        // can run on every start.
        NotificationManager nm = context.getSystemService(NotificationManager.class);

        // High importance: Scheduled reminders and cron alerts
        NotificationChannel reminderChannel = new NotificationChannel(
                CHANNEL_ID_REMINDER,
                context.getString(ResourceIds2.cron_reminder_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        reminderChannel.setDescription(context.getString(ResourceIds2.cron_reminder_channel_description));
        reminderChannel.enableVibration(true);
        reminderChannel.enableLights(true);
        reminderChannel.setShowBadge(true);
        nm.createNotificationChannel(reminderChannel);

        // Default importance: Job creation confirmations (informational)
        NotificationChannel createdChannel = new NotificationChannel(
                CHANNEL_ID_CREATED,
                context.getString(ResourceIds2.cron_created_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        createdChannel.setDescription(context.getString(ResourceIds2.cron_created_channel_description));
        createdChannel.enableVibration(false);
        createdChannel.setShowBadge(false);
        nm.createNotificationChannel(createdChannel);
    }

    /**
     * Show notification when a cron job is created.
     */
    public void notifyJobCreated(Context context, CronJob job) {
        if (!areNotificationsEnabled(context)) return;

        // Posting again for the same job replaces its earlier confirmation instead of stacking
        // another one.
        int notificationId = NOTIFICATION_ID_CREATED_PREFIX + job.getId().hashCode();

        String nextRun = formatNextRun(job, context);

        Intent intent = new Intent(context, com.fensavio.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, which keeps different jobs' intents
        // apart. FLAG_UPDATE_CURRENT refreshes the intent for a repeated id, and FLAG_IMMUTABLE
        // satisfies the mutability flag that newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context, CHANNEL_ID_CREATED)
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentTitle(context.getString(ResourceIds2.cron_created_title))
                .setContentText(context.getString(ResourceIds2.cron_created_text, job.getName(), nextRun))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setTimeoutAfter(5000L)
                .setPriority(0)
                .build();

        // A SecurityException from posting is swallowed, so a refused post is silently dropped.
        // Other exceptions still reach the caller.
        try {
            context.getSystemService(NotificationManager.class)
                    .notify(notificationId, notification);
        } catch (SecurityException e) {
        }
    }

    /**
     * Show a reminder notification when cron job fires.
     */
    public void notifyReminder(Context context, CronJob job, String reminderText) {
        if (!areNotificationsEnabled(context)) return;

        int notificationId = NOTIFICATION_ID_REMINDER_PREFIX + job.getId().hashCode();

        // Tap to open app
        Intent intent = new Intent(context, com.fensavio.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String displayText = reminderText;
        // reminderText must be non-null. Text over 200 characters is cut to 200 plus "...", so a
        // 250-character text shows as 203 characters, while exactly 200 is left unchanged.
        if (displayText.length() > 200) {
            displayText = StringsKt.take(displayText, 200) + "...";
        }

        // BigTextStyle lets the expanded notification show the whole trimmed text rather than one
        // line.
        Notification notification = new Notification.Builder(context, CHANNEL_ID_REMINDER)
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentTitle(job.getName())
                .setContentText(displayText)
                .setStyle(new Notification.BigTextStyle().bigText(displayText))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(1)
                .setCategory("reminder")
                .build();

        try {
            context.getSystemService(NotificationManager.class)
                    .notify(notificationId, notification);
        } catch (SecurityException e) {
        }
    }

    /**
     * Show error notification for cron job failures.
     */
    public void notifyError(Context context, CronJob job, String errorMessage) {
        if (!areNotificationsEnabled(context)) return;

        int notificationId = NOTIFICATION_ID_ERROR_PREFIX + job.getId().hashCode();

        Intent intent = new Intent(context, com.fensavio.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The error message uses a tighter limit: 150 characters become the first 100 plus "...".
        String shortError = errorMessage.length() > 100
                ? StringsKt.take(errorMessage, 100) + "..."
                : errorMessage;

        // The error notice is posted on the reminder channel, so it gets that channel's high
        // importance.
        Notification notification = new Notification.Builder(context, CHANNEL_ID_REMINDER)
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentTitle(context.getString(ResourceIds2.cron_error_title))
                .setContentText("\"" + job.getName() + "\": " + shortError)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(1)
                .setCategory("err")
                .build();

        try {
            context.getSystemService(NotificationManager.class)
                    .notify(notificationId, notification);
        } catch (SecurityException e) {
        }
    }

    /**
     * Format a human-readable "next run" string.
     */
    public String formatNextRun(CronJob job, Context context) {
        // The next run time is looked up in order: state saved by CronJobManager, then the job's
        // embedded state when nothing is saved, and finally the job's own field.
        CronJobState state = CronJobManager.INSTANCE.loadState(job.getId());
        Long nextRunMs = (state != null ? state : job.getState()).getNextRunAtMs();

        if (nextRunMs == null) {
            // Try from the job itself
            nextRunMs = job.getNextRunAtMs();
        }

        if (nextRunMs == null) {
            return context.getString(ResourceIds2.cron_next_run_unknown);
        }

        long now = System.currentTimeMillis();
        long diff = nextRunMs - now;

        // Any time already in the past reads as due.
        if (diff < 0) {
            return context.getString(ResourceIds2.cron_next_run_due);
        }

        // Integer division truncates within each bucket. For example, 59,999 ms gives 59 seconds,
        // 90,000 ms gives 1 minute, and 7,200,000 ms gives 2 hours. Anything from 86,400,000 ms up
        // falls through to a date.
        if (diff < 60_000) {
            return context.getString(ResourceIds2.cron_next_run_in_seconds, (int) (diff / 1000));
        }
        if (diff < 3_600_000) {
            return context.getString(ResourceIds2.cron_next_run_in_minutes, (int) (diff / 60_000));
        }
        if (diff < 86_400_000) {
            return context.getString(ResourceIds2.cron_next_run_in_hours, (int) (diff / 3_600_000));
        }

        // The formatter is built per call and shows month, day and time, with no year, in the
        // device's locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(nextRunMs));
    }

    /**
     * Check if notifications are enabled at the system level.
     */
    public boolean areNotificationsEnabled(Context context) {
        // Any failure counts as disabled, which makes every notify method skip posting.
        try {
            return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
