package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * The theme in force, read from GradientColors.localColors(). currentTheme compiles to the
 * getCurrentTheme(Composer, int) Java callers see; Kotlin callers use currentTheme() or currentColors.
 */
object ThemeAccessor {
    val currentTheme: ThemeColors
        @Composable @ReadOnlyComposable get() = GradientColors.localColors().current

    val currentColors: ThemeColors
        @Composable @ReadOnlyComposable get() = GradientColors.localColors().current

    @Composable
    @ReadOnlyComposable
    fun currentTheme(): ThemeColors = GradientColors.localColors().current
}
