/*
 * Checks how ProcessEnvironment chooses between running a command directly under sh and wrapping
 * it in proot, based on files in a temporary directory tree. Both objects are built from the same
 * four paths. Creating rootfs/ubuntu/bin/sh and an executable libproot.so is what switches
 * usesProot, the command list and HOME.
 */
package unnamed

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test

class ProcessEnvironmentTest {
    private val base = Files.createTempDirectory("procenv").toFile()
    private val workspace = File(base, "ws").apply { mkdirs() }
    private val lib = File(base, "lib").apply { mkdirs() }

    @After
    fun tearDown() { base.deleteRecursively() }

    @Test
    fun runsInProotOnlyWhenRootfsAndProotAreThere() {
        val direct = ProcessEnvironment(base.path, lib.path, workspace.path, base.path)
        assertFalse(direct.usesProot)
        // Without proot, the command runs in the workspace via sh -c. The cd error is discarded,
        // and because of the ';' the command runs even if cd fails.
        assertEquals(listOf("sh", "-c", "cd '${workspace.path}' 2>/dev/null; python3 -m srv"), direct.buildCommand("python3 -m srv"))
        assertEquals(workspace.path, direct.environment()["HOME"])

        File(base, "rootfs/ubuntu/bin").mkdirs()
        File(base, "rootfs/ubuntu/bin/sh").writeText("")
        // The files are left empty because the command is only built here, never run; libproot.so
        // must be executable.
        File(lib, "libproot.so").apply { writeText(""); setExecutable(true) }
        val proot = ProcessEnvironment(base.path, lib.path, workspace.path, base.path)
        assertTrue(proot.usesProot)
        val cmd = proot.buildCommand("python3 -m srv")
        // The rootfs is passed with -r and the workspace is bound to /workspace, which becomes the
        // working directory; HOME is /root and PROOT_TMP_DIR is base.path.
        assertEquals(listOf(File(lib, "libproot.so").path, "--kill-on-exit", "--link2symlink", "-0", "-r", File(base, "rootfs/ubuntu").path), cmd.take(6))
        assertTrue(cmd.joinToString(" ").contains("-b ${workspace.path}:/workspace"))
        assertEquals(listOf("-w", "/workspace", "/bin/sh", "-c", "python3 -m srv"), cmd.takeLast(5))
        assertEquals("/root", proot.environment()["HOME"])
        assertEquals(base.path, proot.environment()["PROOT_TMP_DIR"])
    }
}
