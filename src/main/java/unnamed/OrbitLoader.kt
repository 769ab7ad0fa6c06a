/*
 * Plays a three-second splash animation and then calls a callback once. One Animatable runs from 0
 * to 1, and each visual stage maps its own slice of that progress to 0..1 and clamps it. The
 * stages are particle convergence, heading growth and glow, a rise, the label typing in, and a
 * bottom fade. An infinite transition drives the orbit rotation and the glow pulse separately from
 * that progress. The particle list is built once and reused on every frame.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Shows the splash and calls onTimeout when the progress animation finishes. If the composable
 * leaves composition first, the LaunchedEffect coroutine is cancelled and onTimeout is not called.
 */
@Composable
fun OrbitLoadingScreen(onTimeout: () -> Unit) {
    val theme = ThemeAccessor.currentColors
    val density = LocalDensity.current
    // Kept in remember, so the drawer texts are fetched once per composition rather than on every
    // animation frame.
    val textInfo = remember { DrawerTextsFactory.getDrawerTexts(WorkspaceManager.INSTANCE.getWorkspaceAbsolutePath()) }
    val loadingText = textInfo.message
    val title = textInfo.header
    
    // Animation progress
    val animationProgress = remember { Animatable(0f) }
    
    // Orbit rotation
    val infiniteTransition = rememberInfiniteTransition(label = "orbit")
    // Goes from 0 to 360 degrees every 8 s and then restarts. The particle canvas converts this to
    // radians and scales it by each particle's speed.
    val orbitRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(8000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "orbit_angle"
    )
    
    // Pulse effect for glow
    val glowPulse by infiniteTransition.animateFloat(
        initialValue = 0.96f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )
    
    // Generate particles for the orbit constellation
    val particles = remember {
        // Built inside remember, so the 200 random particles keep their values across
        // recompositions. Pixel sizes use the density from the first composition.
        List(200) {
            val angle = (Random.nextFloat() * PI * 2.0).toFloat()
            // The final orbit radius is 55 to 75 dp, converted to pixels here so the Canvas can
            // use it directly.
            val radiusX = with(density) { (55f + Random.nextFloat() * 20f).dp.toPx() }
            val size = with(density) { (1f + Random.nextFloat() * 1.5f).dp.toPx() }
            val speed = 0.3f + Random.nextFloat() * 0.3f
            val alpha = 0.6f + Random.nextFloat() * 0.2f
            val startRadiusScale = 0.7f + Random.nextFloat() * 0.6f // Share of the maximum start radius
            val convergenceDelay = 0.55f + Random.nextFloat() * 0.35f // Different particles converge at different times
            OrbitParticle(angle, radiusX, size, speed, alpha, startRadiusScale, convergenceDelay)
        }
    }
    
    // With the Unit key this starts once, when the composable enters composition. animateTo
    // suspends for 3 s, so onTimeout runs only after progress reaches 1.
    LaunchedEffect(Unit) {
        animationProgress.animateTo(
            1f,
            tween(3000, easing = LinearEasing)
        )
        onTimeout()
    }
    
    // Heading growth (grows and glows - progress 0.33-0.53)
    val headingScaleProgress = ((animationProgress.value - 0.33f) / 0.2f).coerceIn(0f, 1f)
    // A smoothstep curve of the form 3t² − 2t³. At progress 0.43, t is 0.5 and the scale is 0.75 −
    // 0.25 = 0.5. The curve is 0 before 0.33 and 1 after 0.53.
    val headingScale = 3f * headingScaleProgress * headingScaleProgress - 2f * headingScaleProgress * headingScaleProgress * headingScaleProgress
    val headingGlow = headingScaleProgress * 0.3f
    
    // Rise (progress 0.47-0.57)
    val riseProgress = ((animationProgress.value - 0.47f) / 0.1f).coerceIn(0f, 1f)
    // The sine arc goes up and back down, peaking at 20 dp. At progress 0.52, riseProgress is 0.5,
    // sin(π/2) is 1, and the Column sits 20 dp higher. Outside the 0.01..0.99 band the offset is
    // zero.
    val riseAmount = if (riseProgress >= 0.01f && riseProgress <= 0.99f) {
        val eased = sin(riseProgress * PI).toFloat()
        eased * 20f
    } else 0f
    
    // Loading text types in (progress 0.5-0.73)
    val labelProgress = ((animationProgress.value - 0.50f) / 0.23f).coerceIn(0f, 1f)
    // Sets how many characters are shown. For a 10-character text at progress 0.615, labelProgress
    // is 0.5, so 5 characters appear. The final coerceIn keeps take() within bounds.
    val labelLength = (labelProgress * loadingText.length).toInt().coerceIn(0, loadingText.length)
    val labelVisible = labelLength > 0
    
    // Bottom box fades in and rises (progress 0.73-0.93)
    val loadingTextProgress = ((animationProgress.value - 0.73f) / 0.20f).coerceIn(0f, 1f)
    // Opacity tops out at 0.4. At progress 0.83, loadingTextProgress is 0.5, giving alpha 0.2, and
    // the box sits 8 dp below its resting place.
    val bottomAlpha = 0.4f * loadingTextProgress
    val loadingTextVisible = bottomAlpha > 0.01f
    
    // Drives particle convergence (progress 0.0-0.5)
    val glowExplosionProgress = (animationProgress.value / 0.5f).coerceIn(0f, 1f)
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background()),
        contentAlignment = Alignment.Center
    ) {
        // Particle constellation
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = size.width / 2f
            // The particle centre sits 27 dp above the screen centre. The glow canvas below uses
            // the true centre.
            val centerY = size.height / 2f - with(density) { 27.dp.toPx() }
            val maxStartRadius = minOf(size.width, size.height) * 0.45f
            
            // The canvas lambda reads orbitRotation, so each rotation frame redraws the particles.
            val rotation = Math.toRadians(orbitRotation.toDouble())
            
            particles.forEach { p ->
                // Each particle converges at its own pace based on convergenceDelay
                val progress = FastOutSlowInEasing.transform(p.convergenceDelay * glowExplosionProgress)
                // Blends linearly from the start radius to radiusX. On an 800 px-wide portrait
                // screen, maxStartRadius is 360 px. A particle with startRadiusScale 1 at eased
                // progress 0.5 with radiusX 130 px lands at 180 + 65 = 245 px.
                val radius = p.startRadiusScale * maxStartRadius * (1f - progress) + p.radiusX * progress
                // Speed is 0.3 to 0.6, so over one 8 s rotation cycle each particle advances 108
                // to 216 degrees beyond its random start angle.
                val angle = p.angle + (rotation * p.speed)
                val x = centerX + cos(angle).toFloat() * radius
                val y = centerY + sin(angle).toFloat() * radius
                
                // Subtle fade in
                val alpha = if (progress < 0.3f) p.alpha * (progress / 0.3f) else p.alpha
                
                drawCircle(
                    color = theme.particleColor().copy(alpha = alpha),
                    radius = p.size,
                    center = Offset(x, y)
                )
            }
        }
        
        // Subtle glow behind text
        if (headingGlow > 0.01f) {
            // Composed only while headingGlow is above 0.01, which is from just after progress
            // 0.33. headingGlow peaks at 0.3.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                
                val pulseScale = glowPulse
                
                // glowPulse swings between 0.96 and 1.04 over 2.5 s, so this radius breathes
                // between about 115 and 125 dp. At full headingGlow the outer alpha is 0.09.
                val maxRadius = 120.dp.toPx() * pulseScale
                
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            theme.glowColor().copy(alpha = 0.3f * headingGlow),
                            theme.glowColor().copy(alpha = 0f)
                        ),
                        center = Offset(centerX, centerY),
                        radius = maxRadius
                    ),
                    radius = maxRadius,
                    center = Offset(centerX, centerY)
                )
                
                // The middle layer, in the accent colour, reaches alpha 0.15 at full glow.
                val innerRadius = 80.dp.toPx() * pulseScale
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            theme.accentColor().copy(alpha = 0.5f * headingGlow),
                            theme.accentColor().copy(alpha = 0f)
                        ),
                        center = Offset(centerX, centerY),
                        radius = innerRadius
                    ),
                    radius = innerRadius,
                    center = Offset(centerX, centerY)
                )
                
                // The core layer, in the particle colour, reaches alpha 0.24 at full glow and sits
                // on top of the larger layers.
                val coreRadius = 50.dp.toPx() * pulseScale
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            theme.particleColor().copy(alpha = 0.8f * headingGlow),
                            theme.particleColor().copy(alpha = 0f)
                        ),
                        center = Offset(centerX, centerY),
                        radius = coreRadius
                    ),
                    radius = coreRadius,
                    center = Offset(centerX, centerY)
                )
                
            }
        }
        
        // Title + loading text
        Column(
            modifier = Modifier
                .offset(y = (-riseAmount).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                fontSize = 72.sp,
                fontWeight = FontWeight.Normal,
                color = theme.textColor(),
                modifier = Modifier
                    .graphicsLayer {
                        // Scale and opacity follow the same smoothstep value, so the title is
                        // invisible until progress 0.33 and fully opaque at 0.53.
                        scaleX = headingScale
                        scaleY = headingScale
                        alpha = headingScale
                    }
            )
            
            // Fixed gap below the title. The label adds a further 40 dp offset of its own.
            Spacer(modifier = Modifier.height(24.dp))
            
            // Loading text below heading
            if (labelVisible) {
                // Shows only the typed prefix. The offset moves it visually without changing the
                // Column's layout size.
                Text(
                    text = loadingText.take(labelLength),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    color = theme.textColor(),
                    modifier = Modifier.offset(y = 40.dp)
                )
            }
        }
        
        // Bottom box rises and fades in
        if (loadingTextVisible) {
            // Only composed once bottomAlpha exceeds 0.01, and it slides up from 16 dp to 0 as
            // loadingTextProgress goes from 0 to 1.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 32.dp)
                    .offset(y = ((1f - loadingTextProgress) * 16f).dp)
                    .graphicsLayer {
                        // Applied in the graphics layer, so fading the box does not re-measure its
                        // content.
                        alpha = bottomAlpha
                    },
                contentAlignment = Alignment.BottomCenter
            ) {
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}

/** One particle of the splash: its place on the orbit, size, speed, opacity and when it joins the centre. */
data class OrbitParticle(
    val angle: Float,
    val radiusX: Float,
    val size: Float,
    val speed: Float,
    val alpha: Float,
    val startRadiusScale: Float,
    val convergenceDelay: Float
)
