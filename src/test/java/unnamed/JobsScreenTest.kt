/*
 * Renders the cron jobs screen and its edit dialog in a Robolectric activity. The first test
 * stores an interval job and a cron-expression job through CronJobManager, renders the list and
 * then the dialog for the interval job, and checks only that both produce an image. The second
 * test opens the add form by clicking its button and fills fields by invoking the SetText action
 * on semantics nodes found through LayerNodes. It then checks that Save stays disabled until the
 * one-shot time field has a value.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.fensavio.ScreenHost
import com.fensavio.cron.CronJobCreate
import com.fensavio.cron.CronJobManager
import com.fensavio.cron.CronPayload
import com.fensavio.cron.CronSchedule
import com.fensavio.cron.CronSessionTarget
import com.fensavio.push.LayerNodes
import org.junit.Assert.assertFalse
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
        // The Every schedule is 60,000 ms, one minute, and this job is kept so that the dialog can
        // be opened on it.
        val every = CronJobManager.createJob(CronJobCreate("water", CronSchedule.Every(60_000L), CronPayload("drink", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))
        // The five-field cron expression fires at 07:00 every day, so the list holds both schedule
        // kinds.
        CronJobManager.createJob(CronJobCreate("alarm", CronSchedule.Cron("0 7 * * *", null), CronPayload("wake up", null, null, false), CronSessionTarget.Isolated.INSTANCE, false, false))

        activity.setContent { JobsScreen(onBack = {}) }
        shadowOf(Looper.getMainLooper()).idle()
        // render() draws the current composition into an image, and its width is what the final
        // assertion checks.
        val list = activity.composeScene!!.render()
        activity.setContent { JobEditDialog(job = every, onDismiss = {}, onSave = {}) }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.composeScene!!.render()
        assertTrue(list.width > 0 && dialog.width > 0)
    }

    @Test
    fun aNewOneShotJobCannotBeSavedWithoutItsTime() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { JobsScreen(onBack = {}) }
        val host = ScreenHost(activity)
        host.advance(100)
        host.click("添加")
        fun nodes() = LayerNodes.nodes(activity)
        fun type(label: String, text: String) {
            // A field is chosen by having a SetText action and a Text entry equal to its label, so
            // each label must match exactly.
            nodes().first { n -> n.config.getOrNull(SemanticsActions.SetText) != null && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
            host.advance(100)
        }
        type("Name", "reminder")
        type("Message for the agent", "stretch")
        // Name and message filled, the default one-shot mode's time left empty
        fun saveEnabled() = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "保存" } }
            .config.getOrNull(SemanticsProperties.Disabled) == null
        assertFalse("Save is enabled with no time", saveEnabled())
        // 10m is one of the relative forms the field's label allows.
        type("Time (yyyy-MM-dd HH:mm, or 30s / 10m / 2h)", "10m")
        assertTrue(saveEnabled())
    }
}
