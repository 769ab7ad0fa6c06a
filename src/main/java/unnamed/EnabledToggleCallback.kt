package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.cron.CronJob
import com.fensavio.cron.CronJobManager

/**
 * Callback for the enabled toggle switch.
 *
 * When the switch is toggled, it updates the job's enabled state via
 * [CronJobManager] and immediately refreshes the in-memory [jobs] list.
 */
class EnabledToggleCallback(
    private val job: CronJob,
    private val jobs: MutableState<List<CronJob>>,
) : (Boolean) -> Unit {
    /**
     * The toggle is written to storage first, then the list is reloaded so the UI matches what was
     * saved.
     */
    override fun invoke(enabled: Boolean) {
        CronJobManager.setJobEnabled(job.id, enabled)
        jobs.value = CronJobManager.loadJobs()
    }
}
