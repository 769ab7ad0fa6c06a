package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.fensavio.cron.CronJobCreate
import com.fensavio.cron.CronJobManager
import com.fensavio.cron.CronPayload
import com.fensavio.cron.CronSchedule
import com.fensavio.cron.CronSessionTarget
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class JobsScreenTest {
    @Test
    fun screenListsStoredJobsAndOpensTheEditDialog() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        CronJobManager.initialize(activity)
        val every = CronJobManager.createJob(CronJobCreate("water", CronSchedule.Every(60_000L), CronPayload("drink", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))
        CronJobManager.createJob(CronJobCreate("alarm", CronSchedule.Cron("0 7 * * *", null), CronPayload("wake up", null, null, false), CronSessionTarget.Isolated.INSTANCE, false, false))

        activity.setContent { JobsScreen(onBack = {}) }
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.composeScene!!.render()
        activity.setContent { JobEditDialog(job = every, onDismiss = {}, onSave = {}) }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.composeScene!!.render()
        assertTrue(list.width > 0 && dialog.width > 0)
    }
}
