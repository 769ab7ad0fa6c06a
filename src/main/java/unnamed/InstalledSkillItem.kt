/*
 * Renders one row of a lazy skill list. It looks up the skill by index and shows it in a SkillCard
 * whose installed and installing flags come from shared MutableState. Its install and delete click
 * handlers are built from the same scope, context and states.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class InstalledSkillItem(
    private val items: List<Skill>,
    private val installedSkills: MutableState<Set<String>>,
    private val installingSkill: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val skillsState: MutableState<List<Skill>>,
) {
    @Composable
    fun renderItem(item: LazyItemScope, index: Int) {
        // Reading the .value of each state here makes the card recompose when it changes;
        // installing is true only when installingSkill holds this exact skill name.
        val skill = items[index]; SkillCard(skill, installedSkills.value.contains(skill.name), installingSkill.value == skill.name, InstallSkillClick(scope, skill, context, installingSkill, installedSkills),
            DeleteSkillClick(scope, context, skill, installedSkills, skillsState))
    }
}
