/*
 * Picks the app's light or dark palette and hands it to Compose. AppTheme(themeMode, content)
 * chooses ThemeColors.Dark or Light, builds a Material3 colour scheme from the same base colours,
 * and provides the palette through LocalRyTheme around MaterialTheme. Every accessor
 * (AppTheme.current, currentTheme, both ThemeHolder objects, GradientColors.localColors) reads
 * that one composition local. Code composed outside an AppTheme call therefore gets the local's
 * default, ThemeColors.Light. The aliases on ThemeColors are recomputed on each read, so a copy()
 * with a new base colour changes every alias built from it.
 */
package unnamed

import android.content.res.Configuration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration

/**
 * The app's colours. Screens read them as properties (colors.accent) and as functions (colors.accent()); both
 * forms give the same colour. Everything is derived from the base palette in the constructor.
 */
data class ThemeColors(
    val dark: Boolean,
    val primary: Color,
    val accent: Color,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val text: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val border: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
    val info: Color,
    val isStarred: Boolean = false,
) {
    // Read as properties
    val bg get() = background
    val bodyText get() = text
    /**
     * Not drawn from the palette fields: it depends only on dark, so a copy with another primary
     * or accent keeps the same button text colour.
     */
    val buttonText get() = if (dark) Color(0xFF10201A) else Color.White
    val badgeContent get() = buttonText
    val cardBackground get() = surface
    val chipBackground get() = surfaceVariant
    /**
     * Fixed per mode, like buttonText; in Dark it equals the Dark surface value, so code blocks
     * blend with cards there but not in Light.
     */
    val codeBackground get() = if (dark) Color(0xFF1B1F1D) else Color(0xFFF1EFEA)
    val containerColor get() = surface
    val controlBackground get() = surfaceVariant
    val deleteColor get() = error
    val divider get() = border
    val dividerColor get() = border
    val expandColor get() = accent
    val hintText get() = textTertiary
    val iconTint get() = textSecondary
    val inputBackground get() = surfaceVariant
    val labelText get() = textSecondary
    val link get() = info
    val linkColor get() = info
    val menuBackground get() = surface
    val muted get() = textTertiary
    val onSurface get() = text
    val onSurfaceVariant get() = textSecondary
    val outline get() = border
    val primaryText get() = text
    val progressColor get() = accent
    val secondaryText get() = textSecondary
    val subtext get() = textSecondary
    val textMuted get() = textTertiary
    val textPrimary get() = text
    val timestampColor get() = textTertiary
    val titleText get() = text
    val track get() = border
    val unlinkColor get() = textTertiary

    // Read as functions
    fun accent() = accent
    fun accentColor() = accent
    /**
     * Keeps accent's RGB and replaces only alpha; in Light that is 0x3E7B66 at 15% opacity, in
     * Dark 0x7CC4A8 at 15%.
     */
    fun accentMuted() = accent.copy(alpha = 0.15f)
    fun background() = background
    fun cardBackground() = surface
    fun cardBackgroundColor() = surface
    fun codeBlockBackground() = codeBackground
    /**
     * Another per-mode constant, read by nothing else in the class.
     */
    fun codeHeaderBackground() = if (dark) Color(0xFF252A27) else Color(0xFFE6E3DC)
    fun containerColor() = surface
    fun contentColor() = text
    fun danger() = error
    fun defaultTextColor() = text
    fun divider() = border
    fun error() = error
    fun errorColor() = error
    /**
     * The accent alphas step from 0.12 (highlight, iconBackground) through 0.15 (accentMuted) and
     * 0.35 (glow) to 0.5 (quoteBorderColor).
     */
    fun glowColor() = accent.copy(alpha = 0.35f)
    fun headerBackground() = surfaceVariant
    fun highlight() = accent.copy(alpha = 0.12f)
    fun hintText() = textTertiary
    fun iconBackground() = accent.copy(alpha = 0.12f)
    fun iconColor() = textSecondary
    fun iconTint() = textSecondary
    fun info() = info
    fun isDark() = dark
    fun muted() = textTertiary
    fun mutedIcon() = textTertiary
    fun onSurfaceVariant() = textSecondary
    fun particleColor() = accent
    fun primary() = primary
    fun primaryButton() = primary
    fun primaryColor() = primary
    fun primaryText() = text
    /**
     * Returns accent, not primary; both palettes set them equal, so the two only differ after a
     * copy that changes one of them.
     */
    fun primaryVariant() = accent
    fun quoteBorderColor() = accent.copy(alpha = 0.5f)
    fun quoteTextColor() = textSecondary
    fun secondary() = accent
    fun secondaryButton() = surfaceVariant
    fun secondaryText() = textSecondary
    fun secondaryTextColor() = textSecondary
    fun stripeColor() = surfaceVariant
    fun subtextColor() = textSecondary
    fun success() = success
    fun surface() = surface
    fun surfaceText() = text
    fun text() = text
    fun textColor() = text
    fun textPrimary() = text
    fun textSecondary() = textSecondary
    fun warning() = warning

    /**
     * The two palettes differ in every colour field, in dark, and in isStarred, which only Dark
     * sets.
     */
    companion object {
        val Light = ThemeColors(
            dark = false,
            primary = Color(0xFF3E7B66),
            accent = Color(0xFF3E7B66),
            background = Color(0xFFF6F4EF),
            surface = Color(0xFFFFFFFF),
            surfaceVariant = Color(0xFFEDEAE3),
            text = Color(0xFF1E2320),
            textSecondary = Color(0xFF5C625E),
            textTertiary = Color(0xFF959A96),
            border = Color(0xFFDEDAD1),
            success = Color(0xFF2E8B57),
            warning = Color(0xFFD08A1E),
            error = Color(0xFFC6423A),
            info = Color(0xFF2F6FB5),
        )
        val Dark = ThemeColors(
            dark = true,
            primary = Color(0xFF7CC4A8),
            accent = Color(0xFF7CC4A8),
            background = Color(0xFF121513),
            surface = Color(0xFF1B1F1D),
            surfaceVariant = Color(0xFF262B28),
            text = Color(0xFFE6E9E7),
            textSecondary = Color(0xFFA9B0AC),
            textTertiary = Color(0xFF737A76),
            border = Color(0xFF323834),
            success = Color(0xFF5CC08A),
            warning = Color(0xFFE7B160),
            error = Color(0xFFF0877F),
            info = Color(0xFF82B4EC),
            isStarred = true,
        )
    }
}

/** The colours of the theme in force; AppTheme provides them. */
val LocalRyTheme = staticCompositionLocalOf { ThemeColors.Light }

/** Every way the screens reach the theme ends at LocalRyTheme. */
object AppTheme {
    val current: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalRyTheme.current

    val currentTheme: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalRyTheme.current

    @Composable
    @ReadOnlyComposable
    fun currentTheme(): ThemeColors = LocalRyTheme.current

    /**
     * Nested in AppTheme and distinct from the top-level ThemeHolder below; both end at
     * LocalRyTheme.
     */
    object ThemeHolder {
        val current: ThemeColors
            @Composable @ReadOnlyComposable get() = LocalRyTheme.current
    }

    /** Applies the theme of the given mode (SYSTEM follows the configuration's night mode) to content. */
    @Composable
    operator fun invoke(themeMode: ThemeMode, content: @Composable () -> Unit) {
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and an undefined night
        // mode both give light under SYSTEM.
        val systemDark = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val dark = when (themeMode) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            ThemeMode.SYSTEM -> systemDark
        }
        val colors = if (dark) ThemeColors.Dark else ThemeColors.Light
        // Only seven Material slots are filled from the palette; the rest (onPrimary, tertiary,
        // surfaceVariant and so on) keep the defaults of darkColorScheme or lightColorScheme.
        val scheme = if (dark) {
            darkColorScheme(primary = colors.primary, secondary = colors.accent, background = colors.background,
                surface = colors.surface, onBackground = colors.text, onSurface = colors.text, error = colors.error)
        } else {
            lightColorScheme(primary = colors.primary, secondary = colors.accent, background = colors.background,
                surface = colors.surface, onBackground = colors.text, onSurface = colors.text, error = colors.error)
        }
        // LocalRyTheme is a static local, so providing a different palette recomposes the whole
        // content, not only the places that read it.
        CompositionLocalProvider(LocalRyTheme provides colors) {
            MaterialTheme(colorScheme = scheme, content = content)
        }
    }
}

object ThemeHolder {
    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: ThemeHolder get() = this

    val currentTheme: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalRyTheme.current

    @Composable
    @ReadOnlyComposable
    fun currentTheme(): ThemeColors = LocalRyTheme.current
}

object GradientColors {
    /** The composition local ThemeAccessor reads the theme from. */
    @JvmStatic
    fun localColors() = LocalRyTheme
}
