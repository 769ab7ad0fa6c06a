package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProotManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun installsFromTheSetRootfsAndRunsCommands() = runBlocking {
        WorkspaceManager.INSTANCE.initWorkspace(context)
        val server = ProotTestRootfs.serve(context.cacheDir)
        try {
            ProotManager.setFilesDir(context.filesDir.absolutePath)
            assertFalse(ProotManager.isInstalled())
            val result = ProotManager.install(context)
            assertTrue(result.message + java.io.File(context.filesDir, "tmp/install.log").readText(), result.isSuccess)
            assertTrue(ProotManager.isInstalled())
            val run = ProotManager.execute(context, "echo hi; exit 3", 30)
            assertTrue(run.isSuccess)
            assertEquals("hi\n[exit code 3]", run.output)
            assertTrue(ProotManager.uninstall(context))
            assertFalse(ProotManager.isInstalled())
        } finally {
            server.stop(0)
        }
    }
}
