/*
 * Exposes scheduled-job management as a Tool: execute reads the "action" parameter and hands off
 * to createJob, listJobs or deleteJob, each of which works through the CronJobManager singleton.
 * execute initializes that manager with the stored Context before dispatching, because all three
 * action methods call the manager directly. createJob turns string parameters into one of three
 * CronSchedule kinds, using parseDuration for intervals, and reports the next run through
 * formatNextRun. listJobs renders each job with describeSchedule and formatTime. Missing or
 * invalid parameters come back as ApiResult.Error values rather than being thrown.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Log;

import com.fensavio.cron.CronJob;
import com.fensavio.cron.CronJobCreate;
import com.fensavio.cron.CronJobManager;
import com.fensavio.cron.CronJobState;
import com.fensavio.cron.CronPayload;
import com.fensavio.cron.CronSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class CronTool implements Tool {
    /**
     * Used in the shown code only to initialize CronJobManager at the start of each execute call.
     */
    public final Context context;
    public final String description;
    public final String displayName;
    /**
     * Schema for the eight string parameters. Each name must match a map key read below, such as
     * schedule_interval or job_id, or the value is never seen.
     */
    public final List params;
    public final String toolName;
    /**
     * Thirty seconds, returned by getTimeoutMs.
     */
    public final long timeoutMillis;
    public static final Companion INSTANCE = new Companion(null);
    public static final int $stable = 8;

    public CronTool(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.toolName = "cron";
        this.displayName = "定时任务";
        this.timeoutMillis = 30000L;
        // The action values and parameter keys in these examples are the same literals that
        // execute and createJob compare against, so renaming one means updating the other.
        this.description = "定时任务管理工具。可以创建、查看、删除定时任务。\n\n支持三种调度类型:\n- at: 一次性任务（支持秒级，如 \"30s\" 表示30秒后）\n- every: 固定间隔（如 \"30m\" 表示每30分钟）\n- cron: Cron 表达式（如 \"0 7 * * *\" 表示每天7点）\n\n使用示例:\n- 创建30秒后提醒: {\"action\": \"create\", \"name\": \"测试\", \"schedule_type\": \"at\", \"schedule_time\": \"30s\", \"message\": \"测试\"}\n- 列出所有任务: {\"action\": \"list\"}\n- 删除任务: {\"action\": \"delete\", \"job_id\": \"xxx\"}";
        this.params = CollectionsKt.listOf(new ToolParam[]{new ToolParam("action", "string", "操作类型: create, list, delete", true, null, 16, null), new ToolParam("name", "string", "任务名称", false, null, 16, null), new ToolParam("schedule_type", "string", "调度类型: at, every, cron", false, null, 16, null), new ToolParam("schedule_time", "string", "执行时间（at 类型）", false, null, 16, null), new ToolParam("schedule_interval", "string", "间隔时间（every 类型）", false, null, 16, null), new ToolParam("schedule_expr", "string", "Cron 表达式（cron 类型）", false, null, 16, null), new ToolParam("message", "string", "任务提示词", false, null, 16, null), new ToolParam("job_id", "string", "任务 ID", false, null, 16, null)});
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override // unnamed.Tool
    public String describe() {
        return Tool.super.describe();
    }

    @Override // unnamed.Tool
    public String getName() {
        return this.toolName;
    }

    @Override // unnamed.Tool
    public long getTimeoutMs() {
        return this.timeoutMillis;
    }

    @Override // unnamed.Tool
    public List validate(Map params) {
        return Tool.super.validate(params);
    }

    @Override // unnamed.Tool
    public Object execute(Map params, Continuation continuation) {
        Log.i("CronTool", "Executing: " + params);
        CronJobManager.INSTANCE.initialize(this.context);
        Object actionValue = params.get("action");
        // A value that is not a String, such as Integer 1, becomes null here. It then gets the
        // missing-action error, not the unknown-action one.
        String action = actionValue instanceof String ? (String) actionValue : null;
        if (action != null) {
            // Matching is case-sensitive, so "Create" falls to the default branch and its value is
            // echoed in the error.
            switch (action) {
                case "create":
                    return createJob(params);
                case "list":
                    return listJobs();
                case "delete":
                    return deleteJob(params);
                default:
                    return new ApiResult.Error("未知 action: " + action, 0, 2, null);
            }
        }
        return new ApiResult.Error("缺少 action", 0, 2, null);
    }

    @Override // unnamed.Tool
    public String getDescription() {
        return this.description;
    }

    @Override // unnamed.Tool
    public List getParams() {
        return this.params;
    }

    /**
     * Checks name, message and schedule_type in that order and returns on the first one missing. A
     * request lacking both name and message reports only name. Only the parameter for the chosen
     * schedule type is then read.
     */
    public final ApiResult createJob(Map params) {
        CronSchedule schedule;
        Object nameValue = params.get("name");
        String name = nameValue instanceof String ? (String) nameValue : null;
        if (name == null) {
            return new ApiResult.Error("缺少 name", 0, 2, null);
        }
        Object messageValue = params.get("message");
        String message = messageValue instanceof String ? (String) messageValue : null;
        if (message == null) {
            return new ApiResult.Error("缺少 message", 0, 2, null);
        }
        Object typeValue = params.get("schedule_type");
        String scheduleType = typeValue instanceof String ? (String) typeValue : null;
        if (scheduleType == null) {
            return new ApiResult.Error("缺少 schedule_type", 0, 2, null);
        }
        switch (scheduleType) {
            case "at":
                Object timeValue = params.get("schedule_time");
                String time = timeValue instanceof String ? (String) timeValue : null;
                if (time == null) {
                    return new ApiResult.Error("缺少 schedule_time", 0, 2, null);
                }
                // The time string is stored as given. Nothing in this method parses or rejects it,
                // unlike the interval for "every".
                schedule = new CronSchedule.At(time);
                break;
            case "every":
                Object intervalValue = params.get("schedule_interval");
                String interval = intervalValue instanceof String ? (String) intervalValue : null;
                if (interval == null) {
                    return new ApiResult.Error("缺少 schedule_interval", 0, 2, null);
                }
                // Strings that parseDuration does not fully match, such as "1.5h", "30 m" or
                // "1h30m", give null and the invalid-interval error.
                Long duration = parseDuration(interval);
                if (duration == null) {
                    return new ApiResult.Error("无效间隔: " + interval, 0, 2, null);
                }
                schedule = new CronSchedule.Every(duration.longValue());
                break;
            case "cron":
                Object exprValue = params.get("schedule_expr");
                String expr = exprValue instanceof String ? (String) exprValue : null;
                if (expr == null) {
                    return new ApiResult.Error("缺少 schedule_expr", 0, 2, null);
                }
                // The expression is passed on without validation in this method.
                schedule = new CronSchedule.Cron(expr, null, 2, null);
                break;
            default:
                return new ApiResult.Error("未知类型: " + scheduleType, 0, 2, null);
        }
        CronJobManager manager = CronJobManager.INSTANCE;
        // Only one-shot At jobs are created with deleteAfterRun set. Every and Cron jobs stay
        // registered after they run.
        boolean deleteAfterRun = schedule instanceof CronSchedule.At;
        CronJob job = manager.createJob(new CronJobCreate(name, schedule, new CronPayload(message, null, null, false, 14, null), null, false, deleteAfterRun, 24, null));
        // The new job's id is the result data. The text combines the job name with the next run
        // time from formatNextRun.
        return new ApiResult.Success(job.getId(), "已创建: " + job.getName() + "\n下次执行: " + formatNextRun(job));
    }

    /**
     * Looks the job up before deleting it. A missing id therefore gets its own not-found error,
     * and the success text can use the name read beforehand. A false from the manager's deleteJob
     * becomes the delete-failed error.
     */
    public final ApiResult deleteJob(Map params) {
        Object jobIdValue = params.get("job_id");
        String jobId = jobIdValue instanceof String ? (String) jobIdValue : null;
        if (jobId == null) {
            return new ApiResult.Error("缺少 job_id", 0, 2, null);
        }
        CronJobManager manager = CronJobManager.INSTANCE;
        CronJob job = manager.findJob(jobId);
        if (job == null) {
            return new ApiResult.Error("任务不存在", 0, 2, null);
        }
        return manager.deleteJob(jobId) ? new ApiResult.Success(null, "已删除: " + job.getName()) : new ApiResult.Error("删除失败", 0, 2, null);
    }

    public final String formatNextRun(CronJob job) {
        CronJobState state = CronJobManager.INSTANCE.loadState(job.getId());
        // Prefers the state the manager has stored for this job id and falls back to the state
        // embedded in the job. A null next-run time gives the not-set placeholder.
        Long nextRun = (state != null ? state : job.getState()).getNextRunAtMs();
        if (nextRun != null) {
            String strFormatTime = formatTime(nextRun.longValue());
            if (strFormatTime != null) {
                return strFormatTime;
            }
        }
        return "未设置";
    }

    public final String describeSchedule(CronSchedule schedule) {
        if (schedule instanceof CronSchedule.At) {
            CronSchedule.At at = (CronSchedule.At) schedule;
            // An At value that Longs.parseTimestampMillis cannot turn into milliseconds is shown
            // as its raw string.
            Long ms = Longs.parseTimestampMillis(at.getAt());
            return "一次性: " + (ms != null ? formatTime(ms) : at.getAt());
        }
        if (schedule instanceof CronSchedule.Every) {
            // Integer division keeps only whole units at each step. For example, 5400000 ms is 90
            // minutes, which is under 1440, so it shows as 1 hour. An interval of 172800000 ms is
            // 2880 minutes, shown as 2 days. Anything under 60000 ms, such as a "30s" interval,
            // shows as 0 minutes.
            long totalMinutes = ((CronSchedule.Every) schedule).getEveryMs() / 60000;
            if (totalMinutes < 60) {
                return "每 " + totalMinutes + " 分钟";
            }
            if (totalMinutes < 1440) {
                return "每 " + (totalMinutes / 60) + " 小时";
            }
            return "每 " + (totalMinutes / 1440) + " 天";
        }
        if (schedule instanceof CronSchedule.Cron) {
            return "Cron: " + ((CronSchedule.Cron) schedule).getExpr();
        }
        // Reached for any schedule that is none of the three handled kinds, including null,
        // because instanceof is false for null.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Builds a new formatter on each call, so no formatter instance is shared between calls.
     * Output uses the device's default locale and time zone.
     */
    public final String formatTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    public final ApiResult listJobs() {
        // An empty list returns success with no data and only the no-tasks text.
        List jobs = CronJobManager.INSTANCE.loadJobs();
        if (jobs.isEmpty()) {
            return new ApiResult.Success(null, "暂无任务");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("定时任务列表（" + jobs.size() + " 个）:\n\n");
        Iterator it = jobs.iterator();
        while (it.hasNext()) {
            CronJob job = (CronJob) it.next();
            // Uses the same stored-state-first fallback as formatNextRun.
            CronJobState state = CronJobManager.INSTANCE.loadState(job.getId());
            if (state == null) {
                state = job.getState();
            }
            sb.append("【" + job.getName() + "】").append("\n");
            sb.append("  ID: " + job.getId()).append("\n");
            sb.append("  调度: " + describeSchedule(job.getSchedule())).append("\n");
            sb.append("  状态: " + (job.getEnabled() ? "启用" : "禁用")).append("\n");
            Long nextRun = state.getNextRunAtMs();
            String str = nextRun != null ? formatTime(nextRun.longValue()) : null;
            if (str == null) {
                str = "未设置";
            }
            sb.append("  下次: " + str).append("\n\n");
        }
        List<CronJob> jobList = jobs;
        // For a Collection, collectionSizeOrDefault returns its size, so the id list is presized
        // to the job count. The default of 10 applies only to non-collection iterables.
        Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(jobList, 10));
        Iterator it2 = jobList.iterator();
        while (it2.hasNext()) {
            Object item = it2.next();
            ids.add(((CronJob) item).getId());
        }
        // The data is the job ids in loadJobs order, matching the order of the entries in the
        // text.
        return new ApiResult.Success(ids, sb.toString());
    }

    /**
     * Requires the whole string to be one run of digits followed by a single lowercase unit from
     * s, m, h or d. For example, "30m" becomes 30*60*1000 = 1800000 ms and "90s" becomes 90000 ms.
     * Uppercase units, empty strings and combined forms return null.
     */
    public final Long parseDuration(String duration) {
        MatchResult match = new Regex("(\\d+)([smhd])").matchEntire(duration);
        if (match == null) {
            return null;
        }
        // A digit run beyond the long range makes Long.parseLong throw NumberFormatException,
        // which this method does not catch.
        long value = Long.parseLong((String) match.getGroupValues().get(1));
        String unit = (String) match.getGroupValues().get(2);
        switch (unit) {
            case "d":
                return Long.valueOf(value * 24 * 60 * 60 * 1000);
            case "h":
                return Long.valueOf(value * 60 * 60 * 1000);
            case "m":
                return Long.valueOf(value * 60 * 1000);
            case "s":
                return Long.valueOf(value * 1000);
            default:
                return null;
        }
    }
}
