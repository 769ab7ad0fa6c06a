package unnamed;

/**
 * String ids by name. The numbered resourceId* ids are the ones ResourceIds2 holds (read through this name they
 * are the same shared fields); a string another part of the app brings is looked up by name (0 until it is there).
 */
public abstract class StringRes extends ResourceIds2 {
    public static int add = R.string.add;
    public static int back = R.string.back;
    public static int cancel = R.string.cancel;
    public static int delete = R.string.delete;
    public static int save = R.string.save;
    public static int remove = R.string.remove;
    public static int moveUp = R.string.moveUp;
    public static int moveDown = R.string.moveDown;
    public static int error_generic = R.string.error_generic;
    public static int skillsTitle = R.string.skillsTitle;
    public static int cronChannelDescription = ResourceIds2.lookup("string", "cronChannelDescription");
    public static int cronChannelName = ResourceIds2.lookup("string", "cronChannelName");
    public static int cronNotificationText = ResourceIds2.lookup("string", "cronNotificationText");
    public static int cronNotificationTitle = ResourceIds2.lookup("string", "cronNotificationTitle");
    public static int cron_at_time = ResourceIds2.lookup("string", "cron_at_time");
    public static int cron_every_days = ResourceIds2.lookup("string", "cron_every_days");
    public static int cron_every_hours = ResourceIds2.lookup("string", "cron_every_hours");
    public static int cron_every_minutes = ResourceIds2.lookup("string", "cron_every_minutes");
    public static int cron_expression = ResourceIds2.lookup("string", "cron_expression");
    public static int cron_expression_hint = ResourceIds2.lookup("string", "cron_expression_hint");
    public static int cron_interval_minutes = ResourceIds2.lookup("string", "cron_interval_minutes");
    public static int cron_job_add = ResourceIds2.lookup("string", "cron_job_add");
    public static int cron_job_edit = ResourceIds2.lookup("string", "cron_job_edit");
    public static int cron_job_name = ResourceIds2.lookup("string", "cron_job_name");
    public static int cron_job_new = ResourceIds2.lookup("string", "cron_job_new");
    public static int cron_job_running = ResourceIds2.lookup("string", "cron_job_running");
    public static int cron_jobs_empty = ResourceIds2.lookup("string", "cron_jobs_empty");
    public static int cron_jobs_subtitle = ResourceIds2.lookup("string", "cron_jobs_subtitle");
    public static int cron_jobs_title = ResourceIds2.lookup("string", "cron_jobs_title");
    public static int cron_message = ResourceIds2.lookup("string", "cron_message");
    public static int cron_next_run = ResourceIds2.lookup("string", "cron_next_run");
    public static int cron_schedule_at = ResourceIds2.lookup("string", "cron_schedule_at");
    public static int cron_schedule_type = ResourceIds2.lookup("string", "cron_schedule_type");
    public static int cron_status_error = ResourceIds2.lookup("string", "cron_status_error");
    public static int cron_status_ok = ResourceIds2.lookup("string", "cron_status_ok");
    public static int cron_status_timeout = ResourceIds2.lookup("string", "cron_status_timeout");
    public static int cron_status_unknown = ResourceIds2.lookup("string", "cron_status_unknown");
    public static int cron_type_at = ResourceIds2.lookup("string", "cron_type_at");
    public static int cron_type_cron = ResourceIds2.lookup("string", "cron_type_cron");
    public static int cron_type_every = ResourceIds2.lookup("string", "cron_type_every");
    public static int flashOnLabel = ResourceIds2.lookup("string", "flashOnLabel");
    public static int installedLabel = ResourceIds2.lookup("string", "installedLabel");
    public static int profileEntriesCount = ResourceIds2.lookup("string", "profileEntriesCount");
    public static int profileFilesHint = ResourceIds2.lookup("string", "profileFilesHint");
    public static int profileFilesTitle = ResourceIds2.lookup("string", "profileFilesTitle");
    public static int restoreLabel = ResourceIds2.lookup("string", "restoreLabel");
    public static int skillsSubtitle = ResourceIds2.lookup("string", "skillsSubtitle");
    public static int textButtonAltLabel = ResourceIds2.lookup("string", "textButtonAltLabel");
    public static int textButtonLabel = ResourceIds2.lookup("string", "textButtonLabel");
    public static int textContentLabel = ResourceIds2.lookup("string", "textContentLabel");
}
