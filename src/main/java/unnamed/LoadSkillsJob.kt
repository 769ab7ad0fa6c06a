/*
 * Refreshes the skill UI state in one pass. It reloads the registry and publishes its skills, then
 * lists the workspace skill folders that contain SKILL.md. Folders whose names match no registered
 * skill are parsed into a separate list, and the loading flag is cleared last.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Loads registered skills and installed skill directories into the UI state.
 */
class LoadSkillsJob(
    private val context: Context,
    private val skills: MutableState<List<Skill>>,
    private val installedSkills: MutableState<Set<String>>,
    private val userOnlySkills: MutableState<List<Skill>>,
    private val isLoading: MutableState<Boolean>
) {
    suspend fun run() {
        // If getInstance throws IllegalStateException, the result of initialize(context) is used
        // as the registry instead.
        val registry = try {
            SkillRegistry.getInstance()
        } catch (e: IllegalStateException) {
            SkillRegistry.initialize(context)
        }
        registry.reloadAll()
        skills.value = registry.getAllSkills()

        val skillsDir = WorkspaceManager.INSTANCE.skillsDir
        // listFiles returns null when the directory can't be listed, and orEmpty turns that into
        // an empty set.
        val installedDirs = skillsDir.listFiles()
            ?.filter { it.isDirectory && File(it, "SKILL.md").exists() }
            ?.map { it.name }
            .orEmpty()
            .toSet()
        installedSkills.value = installedDirs

        // This reads skills.value, so it depends on the assignment above. For example, installed
        // {a, b} with registered {a} leaves only b to parse.
        val registeredNames = skills.value.map { it.name }.toSet()
        val parser = SkillParser()
        userOnlySkills.value = installedDirs
            .filter { it !in registeredNames }
            .mapNotNull { dirName ->
                val skillFile = File(skillsDir, "$dirName/SKILL.md")
                if (!skillFile.exists()) {
                    null
                } else {
                    // The as? cast drops any result that is not a Skill, including null, so that
                    // folder is skipped.
                    parser.parseFile(skillFile, SkillLocation.WORKSPACE) as? Skill
                }
            }

        // This line is reached only when every step above completes without throwing.
        isLoading.value = false
    }
}
