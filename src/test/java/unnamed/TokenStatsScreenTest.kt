/*
 * Checks that the token statistics screen counts the chat turns sent to LlmStubServer. Two turns
 * show a count of two for today, and a custom range from today to today keeps that count. A third
 * turn made later shows up once the today preset is picked again. setUp creates the server and
 * workspace for each test and tearDown closes the server. ScreenHost drives the main screen, while
 * LayerNodes reaches the date picker.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.fensavio.ScreenHost
import com.fensavio.push.LayerNodes
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h1000dp-xhdpi")
class TokenStatsScreenTest {
    private lateinit var server: LlmStubServer

    @Before
    fun setUp() {
        server = LlmStubServer("sk-test", "stub-model")
        // Clearing the flag makes initWorkspace run again for this test's application.
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun todaysUsageCountsTheTurnsAndACustomRangeKeepsThem() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val agent = MobileAgent(activity, VlmClient("sk-test", server.baseUrl(), "stub-model"))
        runBlocking {
            agent.runTurn("hello")
            agent.runTurn("how are you")
        }
        activity.setContent { AppTheme(ThemeMode.LIGHT) { StatsScreen(TokenUsageRepository(activity)) {} } }
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("2 次请求"))
        host.click("自定义范围")
        // The range is today to today: picked on the calendar and confirmed
        repeat(2) {
            // Today is clicked twice, once for the start and once for the end of the range, with a
            // 100 ms advance after each so the picker updates.
            LayerNodes.click(activity) { it.startsWith("Today") }
            host.advance(100)
        }
        LayerNodes.click(activity, "确定")
        host.advance(500)
        // The expected range label formats today's date as month-day on both sides.
        val today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"))
        assertTrue(host.hasText("$today 至 $today"))
        assertTrue(host.hasText("2 次请求"))
        host.screenshot("token-usage")

        // Back on today's preset its stats are read again: a turn made meanwhile counts.
        runBlocking { agent.runTurn("one more") }
        host.click("Today")
        assertTrue(host.awaitText("3 次请求"))
    }
}
