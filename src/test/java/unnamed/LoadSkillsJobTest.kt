/*
 * Runs LoadSkillsJob once against a newly initialised workspace and reads the four states it
 * fills. The workspace holds one valid skill with a reference file and one SKILL.md that has no
 * front matter. Resetting WorkspaceManager and SkillRegistry first keeps an earlier test's setup
 * out of this run.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoadSkillsJobTest {
    @Test
    fun listsBundledAndWorkspaceSkillsAndLeavesOutOneWithoutFrontmatter() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        WorkspaceManager.initialized = false
        SkillRegistry.instance = null
        WorkspaceManager.INSTANCE.initWorkspace(context)
        val dir = WorkspaceManager.INSTANCE.skillsDir
        File(dir, "notes/refs").mkdirs()
        File(dir, "notes/SKILL.md").writeText("---\nname: notes\ndescription: Keep notes\n---\nUse write.")
        File(dir, "notes/refs/a.txt").writeText("ref")
        File(dir, "broken").mkdirs()
        File(dir, "broken/SKILL.md").writeText("name: broken\ndescription: no front matter")

        val skills = mutableStateOf<List<Skill>>(emptyList())
        val installed = mutableStateOf<Set<String>>(emptySet())
        val userOnly = mutableStateOf<List<Skill>>(emptyList())
        val loading = mutableStateOf(true)
        LoadSkillsJob(context, skills, installed, userOnly, loading).run()

        // The bundled weather skill is listed before the workspace one, and broken is left out
        // because its file lacks the --- delimiters.
        assertEquals(listOf("weather" to SkillLocation.BUNDLED, "notes" to SkillLocation.WORKSPACE), skills.value.map { it.name to it.location })
        assertEquals("🌤️", skills.value[0].emoji)
        // Additional files are keyed by their path relative to the skill's directory.
        assertEquals(setOf("refs/a.txt"), skills.value[1].additionalFiles.keys)
        // installed lists both directories, including the one that did not parse.
        assertEquals(setOf("notes", "broken"), installed.value)
        assertEquals(emptyList<Skill>(), userOnly.value)
        assertFalse(loading.value)
    }
}
