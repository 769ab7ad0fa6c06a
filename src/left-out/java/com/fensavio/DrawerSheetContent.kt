package com.fensavio

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

import unnamed.ElementRef
import unnamed.ThemeColors

/**
 * Used as composable drawer content; it only sizes the sheet and delegates the body to
 * DrawerSheetBodyFixed.
 */
class DrawerSheetContent(
    private val themeColors: ThemeColors,
    private val scope: CoroutineScope,
    private val menuState: MutableState<*>,
    private val drawerState: ElementRef,
    private val activity: MainActivity
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Drawer width: 80% of the screen width, at most 360dp
        val configuration = LocalConfiguration.current
        val screenWidthDp = configuration.screenWidthDp
        // A 400dp screen gives 320dp. A 600dp screen gives 480dp, which is capped to 360dp.
        val drawerWidth = (screenWidthDp * 0.8f).coerceAtMost(360f).dp

        ModalDrawerSheet(
            modifier = Modifier
                .width(drawerWidth)
                .fillMaxHeight(),
            drawerContainerColor = themeColors.containerColor(),
            drawerContentColor = themeColors.contentColor()
        ) {
            DrawerSheetBodyFixed(themeColors, scope, menuState, drawerState, activity)
        }
    }
}
