/*
 * Shows and manages the agent's skill library: a lazy list of skill cards with install and
 * uninstall controls, backed by helpers that write or remove a skill's folder under the workspace
 * skills directory. Every write and delete first goes through resolveInside, so a skill name or
 * bundled file path that would land outside its folder is dropped. After each write or delete the
 * skill registry is refreshed. SkillsScreen owns the Compose state holders, fills them from a
 * background load job, and hands them to buildSkillList, which decides which sections appear.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Canonicalizes both paths and accepts the target only when its path begins with the base path
 * plus a separator. With base /w/skills, "a/b" gives /w/skills/a/b, while "../x" gives /w/x and
 * returns null. "." resolves to the base itself, which has no trailing separator, so it is also
 * rejected.
 */
private fun resolveInside(base: File, child: String): File? { val baseDir = base.canonicalFile; val target = File(baseDir, child).canonicalFile; return if (target.path.startsWith(baseDir.path + File.separator)) target else null }

/**
 * Runs on the IO dispatcher. If the skill name resolves outside the skills directory, the function
 * returns with nothing written and no registry refresh. SKILL.md takes rawContent unless it is
 * blank, and only then falls back to content. Each extra file is checked against the skill folder,
 * and one that escapes it is skipped alone without stopping the rest. Missing parent folders are
 * created before each write. The refresh comes last so the registry sees every file. An
 * IOException from a write propagates and skips the refresh.
 */
internal suspend fun writeSkillFiles(context: Context, skill: Skill) { withContext(Dispatchers.IO) { val skillDir = resolveInside(WorkspaceManager.INSTANCE.skillsDir, skill.name) ?: return@withContext; skillDir.mkdirs(); val primaryContent = if (skill.rawContent.isNotBlank()) skill.rawContent else skill.content; File(skillDir, "SKILL.md").writeText(primaryContent); skill.additionalFiles.forEach { (relativePath, bytes) -> val target = resolveInside(skillDir, relativePath) ?: return@forEach; target.parentFile?.mkdirs(); target.writeBytes(bytes) }; SkillRegistry.getInstance().refresh() } }

/**
 * The refresh runs in every case, even when the name is rejected or the folder does not exist.
 */
internal suspend fun deleteSkillDir(context: Context, skillName: String) { withContext(Dispatchers.IO) { val dir = resolveInside(WorkspaceManager.INSTANCE.skillsDir, skillName); if (dir != null && dir.exists()) dir.deleteRecursively(); SkillRegistry.getInstance().refresh() } }

/**
 * Two stacked texts in theme colours: a bold 18sp title over a 12sp subtitle.
 */
@Composable
internal fun TitleHeader(title: String, subtitle: String) { val t = ThemeAccessor.currentTheme(); Column(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text(title, color = t.textPrimary(), fontSize = 18.sp, fontWeight = FontWeight.Bold); Text(subtitle, color = t.textSecondary(), fontSize = 12.sp) } }

/**
 * The 3dp left stripe uses the full accent when the skill is installed and the muted accent at 30%
 * alpha otherwise. For the trailing control, isInstalling wins over isInstalled, so a spinner
 * replaces both buttons during an install. The chip row appears only if there are tags or the
 * category is not "general". It shows at most 4 tags, and at most 3 related app names are joined
 * into the "requires" line.
 */
@Composable
internal fun SkillCard(skill: Skill, isInstalled: Boolean, isInstalling: Boolean, onInstall: () -> Unit, onUninstall: () -> Unit) { val t = ThemeAccessor.currentTheme(); Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = t.surface())) { Row(modifier = Modifier.fillMaxWidth()) { Box(modifier = Modifier.width(3.dp).fillMaxHeight().background(if (isInstalled) t.accent() else t.accentMuted().copy(alpha = 0.3f))); Column(modifier = Modifier.weight(1f).padding(16.dp)) { Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(40.dp).clip(CircleShape).background(t.iconBackground()), contentAlignment = Alignment.Center) { Text(skill.emoji, fontSize = 20.sp) }; Column(modifier = Modifier.weight(1f)) { Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Text(skill.name, color = t.textPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold); if (isInstalled) { Surface(shape = RoundedCornerShape(8.dp), color = t.accent().copy(alpha = 0.15f)) { InstalledBadgeContent(t).Content() } } }; Text(skill.description, color = t.textSecondary(), fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 2) }; if (isInstalling) { CircularProgressIndicator(modifier = Modifier.size(32.dp), color = t.secondaryButton(), strokeWidth = 2.dp) } else if (isInstalled) { Button(onClick = onUninstall, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = t.primaryButton())) { Text(SkillsLabels.uninstallLabel()) } } else { Button(onClick = onInstall, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = t.secondaryButton())) { Text(SkillsLabels.installLabel()) } } }; if (skill.tags.isNotEmpty() || skill.category != "general") { Spacer(modifier = Modifier.height(10.dp)); Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { if (skill.category != "general") { Surface(shape = RoundedCornerShape(6.dp), color = t.secondaryButton().copy(alpha = 0.12f)) { SkillLabelContent(t, skill.category).Content() } }; skill.tags.take(4).forEach { tag -> Surface(shape = RoundedCornerShape(6.dp), color = t.iconBackground()) { SkillHintContent(t, tag).Content() } } } }; if (skill.metadata?.relatedApps.orEmpty().isNotEmpty()) { Spacer(modifier = Modifier.height(8.dp)); Text(stringResource(R.string.label_requires, skill.metadata?.relatedApps.orEmpty().take(3).joinToString { it.name }), color = t.accentMuted(), fontSize = 11.sp) } } } } }

/**
 * The MutableState holders are passed whole to LoadSkillsJob, not just their values, so the job
 * can assign them from the IO dispatcher. LaunchedEffect(Unit) starts the load once when the
 * screen enters composition. isLoading starts true, so the list shows the spinner until it is
 * cleared. installingSkill starts null and is passed on to the list items.
 */
@Composable
internal fun SkillsScreen(onBack: () -> Unit) { val colors = ThemeAccessor.currentTheme(); val context = LocalContext.current; val scope = rememberCoroutineScope(); val skills = remember { mutableStateOf<List<Skill>>(emptyList()) }; val installedSkills = remember { mutableStateOf<Set<String>>(emptySet()) }; val userOnlySkills = remember { mutableStateOf<List<Skill>>(emptyList()) }; val isLoading = remember { mutableStateOf(true) }; val installingSkill = remember { mutableStateOf<String?>(null) }; LaunchedEffect(Unit) { withContext(Dispatchers.IO) { LoadSkillsJob(context, skills, installedSkills, userOnlySkills, isLoading).run() } }; LazyColumn(modifier = Modifier.fillMaxSize().background(colors.background()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { buildSkillList(colors = colors, onBack = onBack, isLoading = isLoading.value, skills = skills.value, installedSkills = installedSkills, installingSkill = installingSkill, scope = scope, context = context, userOnlySkills = userOnlySkills, skillsState = skills) } }

/**
 * The header item always comes first. While loading, only the progress item follows it. The
 * installed items get both the plain skills list, which their index reads from, and skillsState so
 * they can update it. The user-only section sits inside the non-empty check, so it is hidden
 * whenever skills is empty. The trailing SkillsEmptyStateItem is added after every completed load.
 * onBack is noinline because it is stored in the SkillHeader object rather than called inline.
 */
internal inline fun LazyListScope.buildSkillList(colors: ThemeColors, noinline onBack: () -> Unit, isLoading: Boolean, skills: List<Skill>, installedSkills: MutableState<Set<String>>, installingSkill: MutableState<String?>, scope: CoroutineScope, context: Context, userOnlySkills: MutableState<List<Skill>>, skillsState: MutableState<List<Skill>>) { item { with(SkillHeader(colors, onBack)) { Item() } }; if (isLoading) { item { CircularProgressItem(colors) } } else { if (skills.isNotEmpty()) { item { SkillsLabels.installedSectionHeader() }; items(skills.size) { index -> InstalledSkillItem(skills, installedSkills, installingSkill, scope, context, skillsState).renderItem(this, index) }; if (userOnlySkills.value.isNotEmpty()) { item { SkillsLabels.userOnlySectionHeader() }; items(userOnlySkills.value.size) { index -> UserOnlySkillItem(userOnlySkills.value, scope, context, installedSkills, userOnlySkills).renderItem(this, index) } } }; if (skills.isEmpty()) { item { EmptySkillsItem(colors) } }; item { SkillsEmptyStateItem(colors).renderEmptyState(this) } } }
