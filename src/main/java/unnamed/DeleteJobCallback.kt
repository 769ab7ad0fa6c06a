package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.cron.CronJob
import com.fensavio.cron.CronJobManager

/**
 * Callback for the delete button on each [JobItem].
 *
 * Deletes the [CronJob] via [CronJobManager],
 * then refreshes the in-memory [jobs] list.
 */
class DeleteJobCallback(
    private val job: CronJob,
    private val jobs: MutableState<List<CronJob>>,
) : () -> Unit {
    /**
     * Reloading only after the delete keeps the removed job out of the refreshed list.
     */
    override fun invoke() {
        CronJobManager.deleteJob(job.id)
        jobs.value = CronJobManager.loadJobs()
    }
}
