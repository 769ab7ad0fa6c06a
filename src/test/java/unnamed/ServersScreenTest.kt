/*
 * Shows the MCP servers screen with two registered HTTP servers: one run by McpStandInServer on a
 * local port, and one pointing at a port where nothing listens. ScreenHost hosts the activity's
 * Compose content. awaitText steps frames while real time passes, so the screen's IO work can
 * finish. The finally block removes both servers and stops the HTTP server so that none of this
 * state reaches later tests.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fensavio.AppSingletons
import com.fensavio.ScreenHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.McpStandInServer

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class ServersScreenTest {

    private fun ScreenHost.texts() = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }

    /** Lets the screen's IO work finish: frames advance while real time passes. */
    private fun ScreenHost.awaitText(match: (String) -> Boolean): String {
        // Tries up to 200 times, advancing 16 ms of frame time and sleeping 10 ms of real time
        // each round, about 2 s of real waiting. On failure it lists the texts on screen.
        repeat(200) {
            texts().firstOrNull(match)?.let { return it }
            advance(16)
            Thread.sleep(10)
        }
        error("Not shown; screen has ${texts()}")
    }

    @Test
    fun listsServersWithTheirStateAndShowsARefusedConnection() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        AppSingletons.reset()
        WorkspaceManager.INSTANCE.initWorkspace(activity)
        val m = McpManager.init(activity)
        val server = McpStandInServer.startHttp()
        // Binding port 0 yields a free port; the socket is then closed, so connections to that
        // port are refused.
        val port = java.net.ServerSocket(0).use { it.localPort }
        fun cfg(name: String, url: String) = McpServerConfig(name, url, "http", "", emptyList<String>(),
            emptyMap<String, String>(), emptyMap<String, String>(), true, "", "", 2, true)
        try {
            runBlocking {
                m.registerServer(cfg("standin", "http://127.0.0.1:${server.address.port}/mcp")).getOrThrow()
                // Registration connects at once: it succeeds for the live server and fails for the
                // closed port, which still appears on the screen.
                assertTrue(m.registerServer(cfg("gone", "http://127.0.0.1:$port/mcp")).isFailure)
            }
            activity.setContent { ServersScreen(onBack = {}) }
            val host = ScreenHost(activity)
            host.advance(500)

            // The status line combines the state, the tool count and the server's reported name
            // and version.
            host.awaitText { it == "已连接 · 2 个工具 · stand-in 1.0" }
            assertTrue(host.hasText("gone") && host.hasText("未连接"))
            host.screenshot("mcp-servers")

            // Refresh reconnects every enabled server; the one that refuses shows its error.
            host.click("刷新")
            // After refresh, the refused server's error appears in a banner prefixed with its
            // name.
            val banner = host.awaitText { it.startsWith("gone: ") }
            assertTrue(banner, banner.contains("HTTP 请求失败"))
            // The live server is connected again after the refresh.
            host.awaitText { it == "已连接 · 2 个工具 · stand-in 1.0" }
        } finally {
            m.removeServer("standin")
            m.removeServer("gone")
            server.stop(0)
        }
    }
}
