/*
 * Jetpack Compose UI for listing, toggling, creating, editing and deleting the scheduled jobs held
 * by CronJobManager. JobsScreen owns the job list and the flags that open the create and edit
 * dialogs, and after every change it re-reads the whole list with CronJobManager.loadJobs()
 * instead of patching its local copy. JobItem draws one row and reads that job's run state from
 * CronJobManager.loadState. JobEditDialog turns its form fields into a CronSchedule and a
 * CronPayload, creates or patches the job, and then calls onSave so the screen reloads.
 * formatSchedule and formatTimestamp turn schedules and epoch-millisecond values into display
 * text.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.fensavio.cron.CronJob
import com.fensavio.cron.CronJobCreate
import com.fensavio.cron.CronJobManager
import com.fensavio.cron.CronJobPatch
import com.fensavio.cron.CronPayload
import com.fensavio.cron.CronRunStatus
import com.fensavio.cron.CronSchedule
import com.fensavio.cron.CronSessionTarget
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen for managing scheduled jobs (cron-like schedules).
 * Allows listing, creating, editing, and deleting scheduled jobs.
 */
@Composable
fun JobsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val theme = AppTheme.currentTheme
    // The list starts empty, so the first frame shows the empty state until the LaunchedEffect has
    // loaded the jobs; because of this, JobItem and its loadState calls run only after
    // CronJobManager.initialize.
    var jobs by remember { mutableStateOf<List<CronJob>>(emptyList()) }
    var showDialog by remember { mutableStateOf(false) }
    var editingJob by remember { mutableStateOf<CronJob?>(null) }
    var hasNotificationPermission by remember { mutableStateOf(false) }
    var showPermissionDialog by remember { mutableStateOf(false) }

    // Permission launcher for notifications (Android 13+)
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        hasNotificationPermission = isGranted
        if (!isGranted) {
            // User denied permission
            showPermissionDialog = true
        }
    }

    // Initialize cron job manager and check permission on first composition
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition; initialize is
        // called before loadJobs so the manager is set up before it is read.
        CronJobManager.initialize(context)
        jobs = CronJobManager.loadJobs()

        // Check notification permission
        hasNotificationPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is
            // checked there, and older versions count as granted.
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true // Not needed on older versions
        }
    }

    // The layout is a fixed header row, followed by either the empty-state prompt or the scrolling
    // job list.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background)
    ) {
        // Header Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Back button
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(theme.surface)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.ArrowBack, stringResource(StringRes.back), Modifier.size(22.dp), tint = theme.textPrimary)
            }

            Spacer(Modifier.width(12.dp))

            // weight(1f) gives the title block all width left over between the two 40dp buttons,
            // and maxLines with Ellipsis keeps long titles from pushing those buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(StringRes.cron_jobs_title),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = theme.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = stringResource(StringRes.cron_jobs_subtitle),
                    fontSize = 13.sp,
                    color = theme.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(Modifier.width(12.dp))

            // The add button only sets showDialog; the create dialog further down is composed
            // while that flag is true.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(theme.accent)
                    .clickable { showDialog = true },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Add, stringResource(StringRes.add), Modifier.size(22.dp), tint = Color.White)
            }
        }

        // Both the empty-state button and the header add button open the same create dialog.
        if (jobs.isEmpty()) {
            // Empty state sized relative to the screen
            val configuration = LocalConfiguration.current
            // Empty-state sizes scale with the screen in dp; on an 800dp-tall screen the top
            // padding is 800 * 0.12 = 96dp.
            val screenWidth = configuration.screenWidthDp.dp
            val screenHeight = configuration.screenHeightDp.dp
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = screenHeight * 0.12f),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The icon is 18% of screen width, clamped to 72..128dp; a 360dp-wide screen
                    // gives 64.8dp, which is raised to 72dp.
                    Icon(
                        Icons.Default.DateRange,
                        null,
                        modifier = Modifier.size((screenWidth * 0.18f).coerceIn(72.dp, 128.dp)),
                        tint = theme.textTertiary
                    )
                    Spacer(Modifier.height(screenHeight * 0.03f))
                    Text(stringResource(StringRes.cron_jobs_empty), color = theme.textTertiary, fontSize = 15.sp)
                    Spacer(Modifier.height(screenHeight * 0.04f))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(theme.accent)
                            .clickable { showDialog = true }
                            .padding(horizontal = screenWidth * 0.08f, vertical = screenHeight * 0.018f),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Default.Add,
                                contentDescription = null,
                                modifier = Modifier.size((screenWidth * 0.045f).coerceIn(20.dp, 26.dp)),
                                tint = Color.White
                            )
                            Spacer(Modifier.width(screenWidth * 0.025f))
                            Text(
                                stringResource(StringRes.cron_job_add),
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // items has no key lambda, so rows are matched by position. Toggling sends a
                // CronJobPatch with null in every field except the enabled flag and then reloads
                // the list, so the Switch shows the new value only once it comes back from
                // CronJobManager.
                items(jobs) { job ->
                    JobItem(
                        job = job,
                        onToggle = { enabled ->
                            CronJobManager.updateJob(job.id, CronJobPatch(null, null, null, /* enabled = */ enabled, null))
                            jobs = CronJobManager.loadJobs()
                        },
                        onClick = { editingJob = job },
                        onDelete = {
                            CronJobManager.deleteJob(job.id)
                            jobs = CronJobManager.loadJobs()
                        }
                    )
                }
            }
        }
    }

    // Create job dialog
    if (showDialog) {
        // Create mode passes no job. onSave reloads the list before it hides the dialog, so the
        // new job appears as the dialog closes.
        JobEditDialog(
            onDismiss = { showDialog = false },
            onSave = {
                jobs = CronJobManager.loadJobs()
                showDialog = false
            },
            onRequestPermission = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Any denial reported to the launcher callback sets showPermissionDialog.
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        )
    }

    // Edit job dialog
    editingJob?.let { job ->
        JobEditDialog(
            job = job,
            onDismiss = { editingJob = null },
            onSave = {
                jobs = CronJobManager.loadJobs()
                editingJob = null
            },
            onDelete = {
                CronJobManager.deleteJob(job.id)
                jobs = CronJobManager.loadJobs()
                editingJob = null
            },
            onRequestPermission = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The edit dialog uses the same launcher. Its onDelete removes the job,
                    // reloads the list and clears editingJob, which removes this dialog from
                    // composition.
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        )
    }
}

/**
 * Draws one job card. Tapping the card calls onClick, the Switch calls onToggle, and below the
 * name and schedule at most one status line appears.
 */
@Composable
fun JobItem(
    job: CronJob,
    onToggle: (Boolean) -> Unit,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    val theme = AppTheme.currentTheme
    val context = LocalContext.current
    // A state from CronJobManager.loadState for this id takes priority; when it returns null, the
    // state embedded in the CronJob is used. This lookup runs again on every recomposition of the
    // row.
    val state = CronJobManager.loadState(job.id) ?: job.state

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(theme.surface)
            .clickable { onClick() }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = job.name,
                        fontSize = 16.sp,
                        color = theme.textPrimary,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = formatSchedule(job.schedule, context),
                        fontSize = 14.sp,
                        color = theme.textSecondary
                    )
                }

                // checked comes only from job.enabled, so the Switch does not flip by itself; it
                // changes only after the parent reloads the list with the stored value.
                Switch(
                    checked = job.enabled,
                    onCheckedChange = onToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = theme.accent,
                        checkedTrackColor = theme.accent.copy(alpha = 0.5f)
                    )
                )
            }

            // Show running state if job is executing
            if (state.runningAtMs != null) {
                // The status branches are checked in order. A job that is running shows the
                // spinner, otherwise a job with a last run shows its result, otherwise an enabled
                // job with a next run time shows that time. A disabled job that never ran shows no
                // status line.
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = theme.accent,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(StringRes.cron_job_running),
                        fontSize = 12.sp,
                        color = theme.accent
                    )
                }
            } else if (state.lastRunAtMs != null) {
                // Show last run status
                Spacer(Modifier.height(8.dp))
                // Any lastRunStatus other than OK, ERROR or TIMEOUT, including null, falls to the
                // unknown label.
                val statusText = when (state.lastRunStatus) {
                    CronRunStatus.OK -> stringResource(StringRes.cron_status_ok)
                    CronRunStatus.ERROR -> stringResource(StringRes.cron_status_error)
                    CronRunStatus.TIMEOUT -> stringResource(StringRes.cron_status_timeout)
                    else -> stringResource(StringRes.cron_status_unknown)
                }
                // TIMEOUT gets its own label but the neutral tertiary color, the same color as an
                // unknown status.
                val statusColor = when (state.lastRunStatus) {
                    CronRunStatus.OK -> theme.success
                    CronRunStatus.ERROR -> theme.error
                    else -> theme.textTertiary
                }
                // Renders as "<status> · MM-dd HH:mm". Any lastError shown under it is cut to its
                // first 50 characters.
                Text(
                    text = "$statusText · ${formatTimestamp(state.lastRunAtMs ?: 0)}",
                    fontSize = 12.sp,
                    color = statusColor
                )

                // Show error message if there is one
                state.lastError?.let { error ->
                    Text(
                        text = error.take(50),
                        fontSize = 11.sp,
                        color = theme.error
                    )
                }
            } else if (state.nextRunAtMs != null && job.enabled) {
                Spacer(Modifier.height(8.dp))
                // The next run time is placed into the cron_next_run format string as its single
                // argument.
                Text(
                    stringResource(
                        StringRes.cron_next_run,
                        formatTimestamp(state.nextRunAtMs ?: 0)
                    ),
                    fontSize = 12.sp,
                    color = theme.textTertiary
                )
            }
        }
    }
}

/**
 * A dialog for a new job when job is null, or for editing the given job. It calls onDismiss,
 * onSave or onDelete and leaves reloading the list to the caller.
 */
@Composable
fun JobEditDialog(
    job: CronJob? = null,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit = {},
    onRequestPermission: () -> Unit = {}
) {
    // remember has no keys, so the fields are filled from job only when the dialog first enters
    // composition. After that, edits live only in this local state until Save is pressed.
    var name by remember { mutableStateOf(job?.name ?: "") }
    // Schedule type codes: 0 = At, 1 = Every, 2 = Cron. A new job, or any other schedule subtype,
    // starts at 0.
    var scheduleType by remember {
        mutableStateOf(
            when (job?.schedule) {
                is CronSchedule.At -> 0
                is CronSchedule.Every -> 1
                is CronSchedule.Cron -> 2
                else -> 0
            }
        )
    }
    var atTime by remember { mutableStateOf((job?.schedule as? CronSchedule.At)?.at ?: "") }
    var everyMinutes by remember {
        // everyMs is turned into whole minutes by integer division; 5_400_000 ms shows as "90" and
        // 90_000 ms as "1". A new job defaults to "30".
        mutableStateOf((job?.schedule as? CronSchedule.Every)?.let { (it.everyMs / 60000).toString() } ?: "30")
    }
    // The default expression, in the usual five-field form, means minute 0 of hour 7 on every day.
    var cronExpr by remember { mutableStateOf((job?.schedule as? CronSchedule.Cron)?.expr ?: "0 7 * * *") }
    var payloadMessage by remember { mutableStateOf(job?.payload?.message ?: "") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (job == null) stringResource(StringRes.cron_job_new)
                else stringResource(StringRes.cron_job_edit)
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(StringRes.cron_job_name)) },
                    modifier = Modifier.fillMaxWidth()
                )

                Text(stringResource(StringRes.cron_schedule_type))

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = scheduleType == 0,
                        onClick = { scheduleType = 0 },
                        label = { Text(stringResource(StringRes.cron_type_at)) }
                    )
                    FilterChip(
                        selected = scheduleType == 1,
                        onClick = { scheduleType = 1 },
                        label = { Text(stringResource(StringRes.cron_type_every)) }
                    )
                    FilterChip(
                        selected = scheduleType == 2,
                        onClick = { scheduleType = 2 },
                        label = { Text(stringResource(StringRes.cron_type_cron)) }
                    )
                }

                // Only the field for the selected type is shown. The other fields keep their text,
                // so switching types back and forth loses nothing.
                when (scheduleType) {
                    0 -> OutlinedTextField(
                        value = atTime,
                        onValueChange = { atTime = it },
                        label = { Text(stringResource(StringRes.cron_at_time)) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    1 -> OutlinedTextField(
                        value = everyMinutes,
                        onValueChange = { everyMinutes = it },
                        label = { Text(stringResource(StringRes.cron_interval_minutes)) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    2 -> {
                        OutlinedTextField(
                            value = cronExpr,
                            onValueChange = { cronExpr = it },
                            label = { Text(stringResource(StringRes.cron_expression)) },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text(
                            stringResource(StringRes.cron_expression_hint),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                OutlinedTextField(
                    value = payloadMessage,
                    onValueChange = { payloadMessage = it },
                    label = { Text(stringResource(StringRes.cron_message)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // Ask for notification permission on Android 13+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The permission request is started but its result is not awaited; the job
                        // is saved in the same click whether or not permission is granted.
                        onRequestPermission()
                    }

                    val schedule = when (scheduleType) {
                        // The At time is passed exactly as typed; the only check on it is the
                        // non-blank rule that gates the Save button.
                        0 -> CronSchedule.At(atTime)
                        // Minutes become milliseconds. "15" gives 900_000, and text that is not a
                        // whole number, such as "abc" or "", falls back to 30 minutes (1_800_000).
                        1 -> CronSchedule.Every((everyMinutes.toLongOrNull() ?: 30) * 60_000)
                        else -> CronSchedule.Cron(cronExpr, null)
                    }

                    val payload = CronPayload(/* message = */ payloadMessage, null, null, false)

                    if (job == null) {
                        // New jobs use the Isolated session target. deleteAfterRun is true only
                        // for At schedules, so a one-shot job is removed after it runs, while
                        // Every and Cron jobs stay.
                        CronJobManager.createJob(
                            CronJobCreate(
                                /* name = */ name,
                                /* schedule = */ schedule,
                                /* payload = */ payload,
                                CronSessionTarget.Isolated.INSTANCE, true,
                                // Like the cron tool: a one-shot "at" job is removed after it ran.
                                /* deleteAfterRun = */ scheduleType == 0
                            )
                        )
                    } else {
                        // The edit patch sets name, schedule and payload and leaves the last two
                        // fields null. deleteAfterRun is not part of this patch, so changing a
                        // job's type does not change that flag.
                        CronJobManager.updateJob(
                            job.id,
                            CronJobPatch(
                                /* name = */ name,
                                /* schedule = */ schedule,
                                /* payload = */ payload,
                                null, null
                            )
                        )
                    }
                    onSave()
                },
                enabled = name.isNotBlank() && payloadMessage.isNotBlank() && (scheduleType != 0 || atTime.isNotBlank())
            ) {
                // Save is enabled only when the name and message are non-blank and, for type 0,
                // the At time is non-blank. The Every and Cron fields are not checked here.
                Text(stringResource(StringRes.save))
            }
        },
        dismissButton = {
            if (job != null) {
                // In edit mode Delete sits beside Cancel and calls onDelete directly, with no
                // confirmation step.
                Row {
                    TextButton(onClick = onDelete) {
                        Text(stringResource(StringRes.delete), color = Color.Red)
                    }
                    TextButton(onClick = onDismiss) {
                        Text(stringResource(StringRes.cancel))
                    }
                }
            } else {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(StringRes.cancel))
                }
            }
        }
    )
}

/**
 * An At schedule shows as a formatted date when parseTimestampMillis can read its text, and as the
 * raw text when it returns null. Every schedules are shown in whole minutes, hours or days,
 * rounded down, and Cron schedules as their expression.
 */
fun formatSchedule(s: CronSchedule, context: Context): String {
    return when (s) {
        is CronSchedule.At -> {
            val at = parseTimestampMillis(s.at)?.let { formatTimestamp(it) } ?: s.at
            context.getString(StringRes.cron_schedule_at, at)
        }
        is CronSchedule.Every -> {
            // 90 minutes shows as 1 hour, 2_880 minutes as 2 days, and an interval under 60_000 ms
            // as 0 minutes.
            val minutes = s.everyMs / 60000
            when {
                minutes < 60 -> context.getString(StringRes.cron_every_minutes, minutes.toInt())
                minutes < 1440 -> context.getString(StringRes.cron_every_hours, (minutes / 60).toInt())
                else -> context.getString(StringRes.cron_every_days, (minutes / 1440).toInt())
            }
        }
        is CronSchedule.Cron -> "Cron: ${s.expr}"
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * A new SimpleDateFormat is made on each call, using the default locale and time zone, and the
 * output has no year. For example, 0 in a UTC zone formats as "01-01 00:00".
 */
fun formatTimestamp(timestamp: Long): String {
    val sdf = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    return sdf.format(Date(timestamp))
}
