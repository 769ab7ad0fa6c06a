/*
 * Checks in Robolectric that the about screen shows its fixed rows and the status text of the
 * newest recorded heartbeat event, and that its close control calls the callback it was given. A
 * second test checks that the feedback row starts a mailto intent. Each test builds a bare
 * ComponentActivity, sets Compose content inside AppTheme, and drives it through ScreenHost,
 * advancing 300 ms of frames before reading text or clicking.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import com.fensavio.ScreenHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h1400dp-xhdpi")
class AboutScreenTest {
    @Test
    fun aboutShowsVersionRepositoryAuthorAndTheLatestBackgroundTurn() {
        // The event is recorded before the screen is composed, so the screen has it as the latest
        // background turn; its status text is one of the lines asserted below.
        EventBus.record(HeartbeatEvent(0L, SendStatus.SENT, "定时任务已完成", 1200L, null))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var closed = false
        activity.setContent { AppTheme(ThemeMode.LIGHT) { AboutScreen { closed = true } } }
        val host = ScreenHost(activity)
        host.advance(300)
        host.screenshot("about")
        for (line in listOf("当前版本", "2.0.2", "开源仓库", "GitHub", "开发者", "示例作者", "定时任务已完成")) {
            assertTrue(line, host.hasText(line))
        }
        host.click("关闭")
        assertTrue(closed)
    }

    @Test
    fun feedbackRowWritesAMailToTheAuthor() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme(ThemeMode.LIGHT) { LazyColumn { item { with(FeedbackEmailItem(activity)) { FeedbackEmailItem() } } } } }
        val host = ScreenHost(activity)
        host.advance(300)
        host.click("反馈邮箱")
        // nextStartedActivity yields the intent the click started, or null if the click started
        // nothing, in which case reading its action fails the test.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Only the scheme, the address and the start of the subject query are checked, so the
        // subject and body text can change freely.
        assertTrue(mail.data.toString().startsWith("mailto:author@mail.example?subject="))
    }
}
