/*
 * Renders a modal navigation drawer whose width follows the screen. It holds a header, a clickable
 * sponsor card, dot dividers and a scrollable list of ten entries, each pairing a
 * MainActivity.Screen icon and a ResourceIds label with a NavTab. Every click takes the same path:
 * it writes its NavTab into the shared currentScreenState, then launches drawerState.close() on
 * the supplied scope, because close suspends and a click handler cannot call it directly. The tab
 * is set first, so the new screen is already chosen while the drawer animates shut. MainActivity's
 * drawNavIcon and drawerItem draw the icons and rows, and ThemeColors supplies every color.
 */
package com.fensavio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.material3.DrawerState
import unnamed.DrawerTextsFactory
import unnamed.ResourceIds
import unnamed.ThemeColors
import unnamed.WorkspaceManager

/**
 * Used as composable drawer content: invoke sizes the sheet and renders the body with renderDrawerContent.
 * Holds the state and callbacks the drawer needs.
 * Each menu item's selected flag reads currentScreenState.value during composition. A tab change
 * therefore recomposes the list, and the highlight moves without any extra bookkeeping.
 */
class DrawerSheetContent(
    private val colors: ThemeColors,
    private val scope: CoroutineScope,
    private val currentScreenState: MutableState<NavTab>,
    private val drawerState: DrawerState,
    private val activity: MainActivity,
) : @Composable () -> Unit {

    /**
     * Reads the screen configuration during composition, so a change in LocalConfiguration that
     * alters screenWidthDp recomposes the sheet with a new width.
     */
    @Composable
    override fun invoke() {
        // Drawer width: 80% of the screen width, at most 360dp
        val configuration = LocalConfiguration.current
        // The width arrives as an Int in dp; the next line switches to Float math before turning
        // the result into a Dp.
        val screenWidthDp = configuration.screenWidthDp
        // For example, a 400dp screen gives 320dp, while a 500dp screen gives 400dp, which is
        // capped to 360dp; the cap is applied to the Float before .dp converts it.
        val drawerWidth = (screenWidthDp * 0.8f).coerceAtMost(360f).dp

        // The sheet's content lambda has a ColumnScope receiver, which is what allows the
        // ColumnScope extension renderDrawerContent to be called inside it.
        ModalDrawerSheet(
            modifier = Modifier
                .width(drawerWidth)
                .fillMaxHeight(),
            drawerContainerColor = colors.containerColor(),
            drawerContentColor = colors.contentColor()
        ) {
            renderDrawerContent()
        }
    }

    // Content of the navigation drawer sheet: header, sponsor card and menu items.
    // Each navigation closure sets the current screen, then launches a coroutine
    // that closes the drawer.

@Composable
fun ColumnScope.renderDrawerContent() {
    // Main content column
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // remember has no keys, so the texts are built once from the workspace path at that moment
        // and reused on every recomposition until this content leaves composition; a later change
        // of path is not picked up here.
        val drawerTexts = remember { DrawerTextsFactory.create(WorkspaceManager.INSTANCE.getWorkspaceAbsolutePath()) }

        // ============================================
        // ORGANIC HEADER
        // ============================================
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title
            Text(
                text = drawerTexts.title(),
                fontSize = 42.sp,
                fontWeight = FontWeight.Normal
            )
            
            // A small gap keeps the large title and the bold subtitle from touching.
            Spacer(modifier = Modifier.height(4.dp))
            
            // Subtitle
            Text(
                text = drawerTexts.subtitle(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = colors.accent()
            )
        }
        
        // ============================================
        // SPONSOR HERO CARD
        // ============================================
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    colors.accent().copy(alpha = 0.08f)
                )
                .clickable { 
                    // None of the menu items below compares equal to Sponsor, so choosing it here
                    // leaves every menu row unhighlighted.
                    currentScreenState.value = NavTab.Sponsor.INSTANCE
                    // The close job belongs to the caller's scope; if that scope is cancelled
                    // mid-animation, the close stops with it.
                    scope.launch { drawerState.close() }
                }
                .padding(14.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Lays out the icon, a gap, two lines of text, a weighted spacer and a chevron, all
            // centred vertically against each other.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Sponsor icon
                Canvas(modifier = Modifier.size(24.dp)) {
                    // The icon color comes from isDark on each draw, not from the accent color
                    // that the card's title uses.
                    val iconColor = if (colors.isDark()) Color.White else Color.Black
                    
                    // The Canvas DrawScope is passed as this, so drawNavIcon paints into the 24dp
                    // box sized above.
                    activity.drawNavIcon(this, MainActivity.Screen.SPONSOR, iconColor)
                }
                
                // The fixed 14dp gap separates the icon from the text column, matching the card's
                // inner padding.
                Spacer(modifier = Modifier.width(14.dp))
                
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title uses the accent color and the subtitle below uses the secondary
                    // text color, giving the card two visual levels.
                    Text(
                        text = stringResource(ResourceIds.sponsorTitle),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        color = colors.accent()
                    )
                    Text(
                        text = stringResource(ResourceIds.sponsorSubtitle),
                        fontSize = 12.sp,
                        color = colors.secondaryText()
                    )
                }
                
                // The weighted spacer takes all leftover row width, so the chevron sits at the
                // right edge however long the texts are.
                Spacer(modifier = Modifier.weight(1f))
                
                // contentDescription is null, marking the chevron as decorative; the card's texts
                // carry its meaning for screen readers.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.iconTint()
                )
            }
        }
        
        // Decorative divider
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Three 2dp dots with two 8dp gaps make a centred strip 22dp wide.
            repeat(3) { index ->
                Box(
                    modifier = Modifier
                        .size(2.dp)
                        .clip(CircleShape)
                        .background(
                            colors.accent().copy(alpha = 0.3f)
                        )
                )
                // Gaps follow only indices 0 and 1, so no gap trails the last dot and the strip
                // stays centred.
                if (index < 2) Spacer(modifier = Modifier.width(8.dp))
            }
        }
        
        // ============================================
        // NAVIGATION
        // ============================================
        Spacer(modifier = Modifier.height(8.dp))

        // Scrollable menu items: Column + weight(1f) + verticalScroll.
        // Column occupies all available space; Column scrolls its children.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Model
            activity.drawerItem(
                MainActivity.Screen.MODEL,
                stringResource(ResourceIds.navModel),
                currentScreenState.value == NavTab.Model.INSTANCE,
                { currentScreenState.value = NavTab.Model.INSTANCE; scope.launch { drawerState.close() } }
            )

            // Skills
            activity.drawerItem(
                MainActivity.Screen.SKILLS,
                stringResource(ResourceIds.navSkills),
                currentScreenState.value == NavTab.Skills.INSTANCE,
                { currentScreenState.value = NavTab.Skills.INSTANCE; scope.launch { drawerState.close() } }
            )

            // Capabilities
            activity.drawerItem(
                MainActivity.Screen.CAPABILITIES,
                stringResource(ResourceIds.navCapabilities),
                currentScreenState.value == NavTab.Capabilities.INSTANCE,
                { currentScreenState.value = NavTab.Capabilities.INSTANCE; scope.launch { drawerState.close() } }
            )

            // Cron
            activity.drawerItem(
                MainActivity.Screen.CRON,
                stringResource(ResourceIds.navCron),
                currentScreenState.value == NavTab.Cron.INSTANCE,
                { currentScreenState.value = NavTab.Cron.INSTANCE; scope.launch { drawerState.close() } }
            )

            // MiniApps
            activity.drawerItem(
                MainActivity.Screen.MINIAPPS,
                stringResource(ResourceIds.navMiniApps),
                currentScreenState.value == NavTab.MiniApps.INSTANCE,
                { currentScreenState.value = NavTab.MiniApps.INSTANCE; scope.launch { drawerState.close() } }
            )

            // Proot
            activity.drawerItem(
                MainActivity.Screen.PROOT,
                stringResource(ResourceIds.navProot),
                currentScreenState.value == NavTab.Proot.INSTANCE,
                { currentScreenState.value = NavTab.Proot.INSTANCE; scope.launch { drawerState.close() } }
            )

            // MCP
            activity.drawerItem(
                MainActivity.Screen.MCP,
                stringResource(ResourceIds.navMcp),
                currentScreenState.value == NavTab.Mcp.INSTANCE,
                { currentScreenState.value = NavTab.Mcp.INSTANCE; scope.launch { drawerState.close() } }
            )

            // History
            activity.drawerItem(
                MainActivity.Screen.HISTORY,
                stringResource(ResourceIds.navHistory),
                currentScreenState.value == NavTab.History.INSTANCE,
                { currentScreenState.value = NavTab.History.INSTANCE; scope.launch { drawerState.close() } }
            )

            // Token Usage
            activity.drawerItem(
                MainActivity.Screen.TOKEN,
                stringResource(ResourceIds.navToken),
                currentScreenState.value == NavTab.TokenUsage.INSTANCE,
                { currentScreenState.value = NavTab.TokenUsage.INSTANCE; scope.launch { drawerState.close() } }
            )

            // Settings
            activity.drawerItem(
                MainActivity.Screen.SETTINGS,
                stringResource(ResourceIds.navSettings),
                currentScreenState.value == NavTab.Settings2.INSTANCE,
                { currentScreenState.value = NavTab.Settings2.INSTANCE; scope.launch { drawerState.close() } }
            )
        }
        
        // Organic bottom spacer
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative line
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                repeat(7) { index ->
                    Box(
                        modifier = Modifier
                            .size(1.5.dp)
                            .clip(CircleShape)
                            .background(
                                colors.accent().copy(alpha = 0.4f - (index * 0.04f))
                            )
                    )
                    // Index 6 is the last dot, so its gap is skipped and the line ends exactly on
                    // a dot.
                    if (index < 6) Spacer(modifier = Modifier.width(4.dp))
                }
            }
        }
    }
}
}
