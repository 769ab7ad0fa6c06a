/*
 * Renders one row of a user-only skill list, by index, as a SkillCard that is always marked
 * installed and never installing.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class UserOnlySkillItem(
    private val items: List<Skill>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val installedSkills: MutableState<Set<String>>,
    private val userOnlySkills: MutableState<List<Skill>>,
) {
    @Composable
    fun renderItem(item: LazyItemScope, index: Int) {
        // Compared with the installed list, NoOpAction takes InstallSkillClick's argument position
        // and UninstallSkillClick takes DeleteSkillClick's.
        val skill = items[index]; SkillCard(skill, true, false, NoOpAction, UninstallSkillClick(scope, context, skill, installedSkills, userOnlySkills))
    }
}
