package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Install button of a skill card: writes the skill into the workspace skills folder, showing the
 * spinner on this card meanwhile, then marks it installed.
 */
class InstallSkillClick(
    private val scope: CoroutineScope,
    private val skill: Skill,
    private val context: Context,
    private val installingSkill: MutableState<String?>,
    private val installedSkills: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            installingSkill.value = skill.name
            writeSkillFiles(context, skill)
            installedSkills.value = installedSkills.value + skill.name
            installingSkill.value = null
        }
    }
}

/**
 * Uninstall button of a listed skill: removes its folder from the workspace skills folder, and the
 * list shows the skills the registry holds then (a user skill's card goes, a bundled one stays).
 */
class DeleteSkillClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val skill: Skill,
    private val installedSkills: MutableState<Set<String>>,
    private val skills: MutableState<List<Skill>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            deleteSkillDir(context, skill.name)
            installedSkills.value = installedSkills.value - skill.name
            skills.value = SkillRegistry.getInstance().allSkills
        }
    }
}

/** Uninstall button of a user-only skill: removes its folder, and the card with it. */
class UninstallSkillClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val skill: Skill,
    private val installedSkills: MutableState<Set<String>>,
    private val userOnlySkills: MutableState<List<Skill>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            deleteSkillDir(context, skill.name)
            installedSkills.value = installedSkills.value - skill.name
            userOnlySkills.value = userOnlySkills.value.filter { it.name != skill.name }
        }
    }
}

/** The install button of a card that can't be installed again. */
object NoOpAction : () -> Unit {
    override fun invoke() {}
}
