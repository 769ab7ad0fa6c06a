/*
 * Compose screens that show one agent and the available tools under two tabs. showMainScreen takes
 * a one-time snapshot of the tools from ToolManager and builds the agent list from string
 * resources. It keeps the selected tab index in remembered state and renders either showAgentList
 * or showToolList below a header and a TabRow. Both lists fill a LazyColumn through plain helper
 * functions that key items by name. Each agent card owns a remembered expanded flag that a tap
 * toggles. Small wrappers read and write the MutableState values, so reads made during composition
 * still trigger recomposition when the values change.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reads the value during composition, so Compose records the read and recomposes the caller when
 * writeIntState changes it.
 */
fun readIntState(state: MutableState<Int>): Int = state.value
fun writeIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Centered placeholder with a large emoji over the message in the secondary text color;
 * showToolList uses it when there are no tools.
 */
@Composable
fun showMessage(message: String) {
    val colors = ThemeAccessor.currentTheme()
    Box(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("📦", fontSize = 64.sp)
            Spacer(Modifier.height(16.dp))
            Text(message, fontSize = 16.sp, color = colors.textSecondary)
        }
    }
}

/**
 * Renders one tool as a rounded surface card: an emoji tile on the left and the name plus a
 * two-line description on the right, with emoji and texts looked up in ToolRegistry by tool name.
 */
@Composable
fun showToolCard(tool: ToolInfo) {
    val colors = ThemeAccessor.currentTheme()
    val meta = ToolRegistry.metaFor(tool.name)
    val toolEmoji = meta.emoji
    // The English text is used only when the device language is exactly "en" and descEn is
    // non-empty; otherwise desc is used. Example: language "de" with desc "" gives displayDesc "",
    // and the next line then falls back to tool.description.
    val displayDesc = if (LocalConfiguration.current.locale.language == "en" && meta.descEn.isNotEmpty()) meta.descEn else meta.desc
    val effectiveDesc = if (displayDesc.isEmpty()) tool.description else displayDesc

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16f.dp))
            .background(colors.surface)
            .padding(16f.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fixed 48dp tile tinted with the accent color at 15% alpha, so the emoji sits on a
            // faint background of the accent hue.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12f.dp))
                    .background(colors.accent.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Text(toolEmoji, fontSize = 20.sp)
            }
            Spacer(Modifier.width(16f.dp))
            // weight(1f) gives this column all the width left after the 48dp tile and the 16dp
            // spacer, so long text wraps or ellipsizes instead of pushing the card wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(tool.name, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = colors.textPrimary)
                Spacer(Modifier.height(4.dp))
                Text(effectiveDesc, fontSize = 13.sp, color = colors.textSecondary, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * An empty list shows the placeholder message instead of an empty scrolling area.
 */
@Composable
fun showToolList(tools: List<ToolInfo>) {
    if (tools.isEmpty()) {
        showMessage(stringResource(ResourceIds2.noToolsMessage))
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16f.dp),
            verticalArrangement = Arrangement.spacedBy(12f.dp)
        ) {
            // Passes the LazyColumn's receiver scope so a plain, non-composable function can
            // register the items.
            addToolItems(tools, this)
        }
    }
}

/**
 * Items are keyed by tool name, and keys must be unique within one LazyColumn, so two tools with
 * the same name would collide.
 */
fun addToolItems(tools: List<ToolInfo>, lazyColumn: LazyListScope) {
    lazyColumn.items(tools, key = { toolKey(it) }) { tool ->
        showToolCard(tool)
    }
}

fun toolKey(it: ToolInfo): Any = it.name
fun readSelectedTab(state: MutableState<Int>): Int = readIntState(state)
fun writeSelectedTab(state: MutableState<Int>, value: Int) {
    writeIntState(state, value)
}

/**
 * Composable only because stringResource must run in composition; it returns a single agent with
 * six feature strings and is rebuilt on each call, so its size is always 1 in the tab label and
 * subtitle.
 */
@Composable
fun buildAgents(): List<AgentInfo> = listOf(
    AgentInfo(
        name = "MobileAgent",
        emoji = "🤖",
        role = stringResource(ResourceIds2.agentRole),
        description = stringResource(ResourceIds2.agentDescription),
        features = listOf(
            stringResource(ResourceIds2.agentFeature1),
            stringResource(ResourceIds2.agentFeature2),
            stringResource(ResourceIds2.agentFeature3),
            stringResource(ResourceIds2.agentFeature4),
            stringResource(ResourceIds2.agentFeature5),
            stringResource(ResourceIds2.agentFeature6)
        )
    )
)

/**
 * The expanded flag uses plain remember, not rememberSaveable, so it survives recomposition but
 * not a configuration change.
 */
@Composable
fun showAgentCard(agent: AgentInfo) {
    val colors = ThemeAccessor.currentTheme()
    val expanded = remember { mutableStateOf(false) }

    // clickable comes before padding, so the whole card, including its padded edge, responds to
    // taps that flip the expanded flag.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16f.dp))
            .background(colors.surface)
            .clickable { toggleExpanded(expanded) }
            .padding(16f.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(16f.dp))
                        .background(colors.primary.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(agent.emoji, fontSize = 28.sp)
                }
                Spacer(Modifier.width(16f.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            agent.name,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.textPrimary
                        )
                        Spacer(Modifier.width(8.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8f.dp))
                                .background(colors.accent.copy(alpha = 0.2f))
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        ) {
                            Text(agent.role, fontSize = 11.sp, color = colors.accent)
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    // Collapsed shows at most two lines with an ellipsis, and expanded lifts the
                    // limit to Int.MAX_VALUE so the full description is shown.
                    Text(
                        agent.description,
                        fontSize = 13.sp,
                        color = colors.textSecondary,
                        maxLines = if (isExpanded(expanded)) Int.MAX_VALUE else 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The arrow and its accessibility label follow the same flag: up/"collapse" when
                // expanded, down/"expand" when collapsed.
                Icon(
                    imageVector = if (isExpanded(expanded)) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = stringResource(
                        if (isExpanded(expanded)) ResourceIds2.collapse else ResourceIds2.expand
                    ),
                    tint = colors.iconTint
                )
            }

            // Features
            AnimatedVisibility(
                visible = isExpanded(expanded),
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // Content of the AnimatedVisibility, which grows vertically with a fade on expand
                // and shrinks with a fade on collapse; the 16dp top padding separates it from the
                // header row.
                Column(
                    modifier = Modifier.padding(top = 16f.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(ResourceIds2.featuresTitle),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = colors.textPrimary
                    )
                    Spacer(Modifier.height(8f.dp))
                    // Each feature becomes a row with a primary-colored bullet; top alignment
                    // keeps the bullet on the first line when a feature wraps.
                    agent.features.forEach { feature ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                "•",
                                color = colors.primary,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(end = 8f.dp)
                            )
                            Text(feature, fontSize = 13.sp, color = colors.textSecondary)
                        }
                    }
                }
            }
        }
    }
}

fun isExpanded(state: MutableState<Boolean>): Boolean = state.value
fun setExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
/**
 * Reads and then writes the flag; it runs from the click handler, and the write makes every
 * isExpanded read in the card recompose.
 */
fun toggleExpanded(state: MutableState<Boolean>) {
    setExpanded(state, !isExpanded(state))
}

/**
 * Reads the theme colors here and hands them to addAgentItems, which also places the intro and
 * author items around the agent cards.
 */
@Composable
fun showAgentList() {
    val colors = ThemeAccessor.currentTheme()
    val agents = buildAgents()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16f.dp),
        verticalArrangement = Arrangement.spacedBy(16f.dp)
        ) {
        addAgentItems(agents, colors, this)
    }
}

/**
 * Fixed item order: the "arch_intro" item first, then one card per agent, then the "author_info"
 * item. The fixed keys must not equal any agent name, or the LazyColumn keys would clash.
 */
fun addAgentItems(
    agentsList: List<AgentInfo>,
    colors: ThemeColors,
    lazyColumn: LazyListScope
) {
    lazyColumn.item(key = "arch_intro") {
        ArchIntroItem(colors)
    }

    lazyColumn.items(agentsList, key = { agentKey(it) }) { agent ->
        showAgentCard(agent)
    }

    lazyColumn.item(key = "author_info") {
        AuthorInfoItem(colors)
    }
}

/**
 * Agent names serve as lazy item keys, so each name must be unique and must differ from the two
 * fixed keys above.
 */
fun agentKey(it: AgentInfo): Any = it.name

/**
 * The default onBack does nothing, so the back arrow is inert unless a caller supplies a handler.
 */
@Composable
fun showMainScreen(onBack: () -> Unit = { emptyAction() }) {
    val colors = ThemeAccessor.currentTheme()
    // Computed once per composition lifetime. If ToolManager is not initialized at first
    // composition, the list stays empty even after it is initialized, until this screen leaves
    // composition and is composed again.
    val tools = remember {
        if (ToolManager.isInitialized()) {
            ToolManager.requireInstance().tools.map { ToolInfo(it.name, it.description) }
        } else {
            emptyList()
        }
    }
    val agents = buildAgents()
    // Tab index 0 is Agents and 1 is Tools; the screen always opens on Agents.
    val selectedTab = remember { mutableStateOf(0) }

    // Tab labels are literal English with counts, for example "Agents (1)" and "Tools (3)". The
    // subtitle formats the same two counts through a string resource.
    val tabs = listOf("Agents (${agents.size})", "Tools (${tools.size})")
    val subtitle = stringResource(ResourceIds2.countsSubtitle, agents.size, tools.size)

    Column(
        modifier = Modifier.fillMaxSize().background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16f.dp, vertical = 8f.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 40dp rounded back button; the tap goes through invokeAction to the caller's onBack.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12f.dp))
                    .background(colors.surface)
                    .clickable { invokeAction(onBack) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(ResourceIds2.back),
                    modifier = Modifier.size(22.dp),
                    tint = colors.textPrimary
                )
            }
            Spacer(Modifier.width(12f.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    stringResource(ResourceIds2.screenTitle),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.textPrimary
                )
                Text(subtitle, fontSize = 13.sp, color = colors.textSecondary)
            }
        }

        // Tabs
        TabRow(
            selectedTabIndex = readSelectedTab(selectedTab),
            containerColor = colors.background,
            contentColor = colors.primary
        ) {
            // One Tab per title; a tab is marked selected when its index equals the stored state,
            // and a click stores its index, which recomposes both the TabRow and the content
            // below.
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = readSelectedTab(selectedTab) == index,
                    onClick = { writeSelectedTab(selectedTab, index) },
                    text = { AgentTabContent(title, index, colors, selectedTab) }
                )
            }
        }

        // Content
        when (readSelectedTab(selectedTab)) {
            // Only indexes 0 and 1 render content; any other stored value would leave the area
            // under the tabs empty.
            0 -> showAgentList()
            1 -> showToolList(tools)
        }
    }
}

/**
 * No-op used as the default back action.
 */
fun emptyAction() {}
/**
 * Calls the given lambda directly, with no guarding or deferral.
 */
fun invokeAction(action: () -> Unit) {
    action()
}
