/*
 * Installs and uses the proot environment end to end through the proot tool. ProotTestRootfs
 * serves a small rootfs archive over local HTTP and points the installer's URL properties at it.
 * Install returns at once, and the test polls ProotManager until the environment is ready before
 * running commands. It then checks the status text, exit-code reporting, what counts as installed,
 * and uninstall.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProotToolTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun call(vararg args: Pair<String, Any?>): ApiResult = runBlocking { ToolRegistry2.execute("proot", mapOf(*args)) }

    @Test
    fun installsThenRunsCommandsInTheRootfs() = runBlocking {
        WorkspaceManager.INSTANCE.initWorkspace(context)
        ToolRegistry2.register(ProotTool(context))
        val server = ProotTestRootfs.serve(context.cacheDir)
        try {
            assertTrue((call("action" to "status") as ApiResult.Success).data.toString().startsWith("Proot 环境: ❌ 未安装"))
            // Before install, exec returns an error.
            assertTrue((call("action" to "exec", "command" to "echo hi") as ApiResult.Error).error.startsWith("Proot 环境未安装"))

            assertTrue(call("action" to "install").isSuccess)
            var waited = 0
            // Polls every 500 ms for up to 120 rounds, about 60 s, while an install is running or
            // the environment is not yet installed. On timeout the loop simply ends and the exec
            // below fails.
            while ((ProotManager.isInstalling() || !ProotManager.isInstalled()) && waited < 120) { delay(500); waited++ }

            val run = call("action" to "exec", "command" to "echo hi; pwd") as ApiResult.Success
            // Output lines are joined with newlines and the trailing newline is trimmed; the
            // working directory inside the rootfs is /workspace.
            assertEquals("hi\n/workspace", run.data)
            // A non-zero exit still counts as a success, with its code appended on its own line.
            assertEquals("hi\n[exit code 3]", (call("action" to "exec", "command" to "echo hi; exit 3") as ApiResult.Success).data)
            assertTrue((call("action" to "status") as ApiResult.Success).data.toString().startsWith("Proot 环境: ✅ 已安装"))

            // A rootfs without dpkg is not a finished install.
            val dpkg = File(context.filesDir, "rootfs/ubuntu/usr/lib/dpkg")
            dpkg.deleteRecursively()
            // Without usr/lib/dpkg, isInstalled reports false; the folder is recreated before
            // uninstall.
            assertFalse(ProotManager.isInstalled())
            dpkg.mkdirs()

            assertEquals("Proot 环境已卸载，存储空间已释放。", (call("action" to "uninstall") as ApiResult.Success).data)
            // Uninstall deletes the whole rootfs folder under filesDir.
            assertFalse(File(context.filesDir, "rootfs").exists())
        } finally {
            // The HTTP server is stopped with no delay, whatever the assertions did.
            server.stop(0)
        }
    }
}
