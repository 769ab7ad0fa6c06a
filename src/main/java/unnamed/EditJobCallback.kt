package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.cron.CronJob

/**
 * Callback for the edit button on each [JobItem].
 *
 * Sets the [CronJob] as the [editingJob] state.
 */
class EditJobCallback(
    private val job: CronJob,
    private val editingJob: MutableState<CronJob?>,
) : () -> Unit {
    /**
     * This is always the job captured at construction, not a re-read from storage.
     */
    override fun invoke() {
        editingJob.value = job
    }
}
