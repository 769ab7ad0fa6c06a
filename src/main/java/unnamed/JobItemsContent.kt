package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fensavio.cron.CronJob

/**
 * Content lambda for the [LazyColumn] items block.
 *
 * Retrieves each [CronJob] from the captured [items] list,
 * remembers its callbacks keyed on the job, and passes them to [JobItem].
 */
class JobItemsContent(
    private val items: List<CronJob>,
    private val jobs: MutableState<List<CronJob>>,
    private val editingJob: MutableState<CronJob?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for the items list captured at construction.
        val job = items[index]
        // Keyed on the job, so a changed job gets new callbacks instead of ones holding a stale
        // copy. An equal job reuses them across recompositions.
        val onToggleEnabled = remember(job) { EnabledToggleCallback(job, jobs) }
        val onEdit = remember(job) { EditJobCallback(job, editingJob) }
        val onDelete = remember(job) { DeleteJobCallback(job, jobs) }

        JobItem(
            job = job,
            onToggle = onToggleEnabled,
            onClick = onEdit,
            onDelete = onDelete,
        )
    }
}
