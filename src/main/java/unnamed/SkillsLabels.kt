package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Button labels and section headers of the skills screen. */
object SkillsLabels {
    @Composable
    fun installLabel(): String = stringResource(R.string.skills_install)

    @Composable
    fun uninstallLabel(): String = stringResource(R.string.skills_uninstall)

    @Composable
    fun installedSectionHeader() = SectionHeader(stringResource(R.string.skills_section_loaded))

    @Composable
    fun userOnlySectionHeader() = SectionHeader(stringResource(R.string.skills_section_user_only))

    @Composable
    private fun SectionHeader(text: String) {
        Text(text, modifier = Modifier.padding(top = 8.dp), color = ThemeAccessor.currentTheme().textSecondary(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Shown while the skills are loading. */
@Composable
internal fun CircularProgressItem(colors: ThemeColors) {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp), color = colors.accent(), strokeWidth = 2.dp)
    }
}

/** Shown when no skill is loaded at all. */
@Composable
internal fun EmptySkillsItem(colors: ThemeColors) {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        Text(stringResource(R.string.skills_empty), color = colors.textSecondary(), fontSize = 13.sp)
    }
}
