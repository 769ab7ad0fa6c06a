/*
 * Measures and draws a Painter as a layout and draw modifier. Measuring and the intrinsic queries
 * pass constraints through constrainToContent, which relies on computeScaledSize to scale the
 * painter's intrinsic size by the content scale and then raises only the minimum bounds to fit.
 * Drawing recomputes the scaled size for the current draw area, aligns it, shifts the canvas,
 * paints, and shifts it back. It then draws the node's own content, so that content lands above
 * the painter. Equality and hashing cover all five constructor values.
 */
package unnamed

import androidx.compose.ui.unit.IntSize

import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.times
import androidx.compose.ui.platform.InspectorValueInfo
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.max
import kotlin.math.roundToInt

internal class ContentPainterModifier(
    val painter: Painter,
    val alignment: Alignment,
    val contentScale: ContentScale,
    val alpha: Float,
    val colorFilter: ColorFilter?
) : InspectorValueInfo(
    debugInspectorInfo {
        /**
         * The inspector entry is named "content" and lists the same five values that equals
         * compares.
         */
        name = "content"
        properties["painter"] = painter
        properties["alignment"] = alignment
        properties["contentScale"] = contentScale
        properties["alpha"] = alpha
        properties["colorFilter"] = colorFilter
    }
),
    LayoutModifier,
    DrawModifier {

    // Scales the painter's intrinsic size into the given size using the content scale.
    private fun computeScaledSize(size: Size): Size {
        // Size.isEmpty is true when either dimension is zero or negative, so such an area scales
        // to Size.Zero.
        return if (size.isEmpty()) {
            Size.Zero
        } else {
            val intrinsicSize = painter.intrinsicSize
            // A painter with no intrinsic size simply fills the target size.
            if (intrinsicSize == Size.Unspecified) {
                size
            } else {
                // A missing (infinite or NaN) dimension takes the target's value, so a painter
                // that knows only one dimension still scales along the other.
                val intrinsicWidth = if (intrinsicSize.width.isInfinite() || intrinsicSize.width.isNaN()) {
                    size.width
                } else {
                    intrinsicSize.width
                }

                val intrinsicHeight = if (intrinsicSize.height.isInfinite() || intrinsicSize.height.isNaN()) {
                    size.height
                } else {
                    intrinsicSize.height
                }

                val srcSize = Size(intrinsicWidth, intrinsicHeight)
                // For example, intrinsic 100x50 into 200x200 with ContentScale.Fit gives a factor
                // of min(2, 4) = 2 on both axes.
                val scaleFactor = contentScale.computeScaleFactor(srcSize, size)

                // A zero source dimension can make the factor infinite or NaN, and then the target
                // size is returned as is.
                if (scaleFactor.scaleX.isInfinite() || scaleFactor.scaleX.isNaN() ||
                    scaleFactor.scaleY.isInfinite() || scaleFactor.scaleY.isNaN()
                ) {
                    size
                } else {
                    // Each dimension is multiplied by its own factor, so the Fit example above
                    // yields 200x100.
                    scaleFactor * srcSize
                }
            }
        }
    }

    // Narrows the incoming constraints to the size the scaled painter content needs.
    private fun constrainToContent(constraints: Constraints): Constraints {
        // When both dimensions are fixed the child must take exactly that size, so there is
        // nothing to narrow.
        val hasFixedWidth = constraints.hasFixedWidth
        val hasFixedHeight = constraints.hasFixedHeight
        
        if (hasFixedWidth && hasFixedHeight) {
            return constraints
        }
        
        val hasBoundedWidth = constraints.hasBoundedWidth
        val hasBoundedHeight = constraints.hasBoundedHeight
        val bounded = hasBoundedWidth && hasBoundedHeight
        
        val intrinsicSize = painter.intrinsicSize
        if (intrinsicSize == Size.Unspecified) {
            // Without an intrinsic size, a bounded box is filled completely by raising both
            // minimums to the maximums, while unbounded constraints pass through untouched.
            if (bounded) {
                return constraints.copy(
                    minWidth = constraints.maxWidth,
                    minHeight = constraints.maxHeight
                )
            } else {
                return constraints
            }
        }

        val constrainedWidth: Float
        val constrainedHeight: Float
        // With bounded constraints and one fixed axis, the whole maximum box is offered to the
        // content scale. For example, fixed width 300, height 0..500 and intrinsic 100x50 with Fit
        // give a factor of 3, a size of 300x150, and so minHeight 150.
        if (bounded && (hasFixedWidth || hasFixedHeight)) {
            constrainedWidth = constraints.maxWidth.toFloat()
            constrainedHeight = constraints.maxHeight.toFloat()
        } else {
            val intrinsicWidth = intrinsicSize.width
            val intrinsicHeight = intrinsicSize.height
            
            // Otherwise each finite intrinsic dimension is clamped into the constraint range, and
            // an infinite one falls back to the minimum.
            constrainedWidth = if (intrinsicWidth.isFinite()) {
                fitWidth(constraints, intrinsicWidth)
            } else {
                constraints.minWidth.toFloat()
            }
            
            constrainedHeight = if (intrinsicHeight.isFinite()) {
                fitHeight(constraints, intrinsicHeight)
            } else {
                constraints.minHeight.toFloat()
            }
        }
        
        val scaledSize = computeScaledSize(Size(constrainedWidth, constrainedHeight))
        
        // Only the minimums change and the maximums are kept, and constrainWidth/constrainHeight
        // keep the rounded values inside the original range.
        return constraints.copy(
            minWidth = constraints.constrainWidth(scaledSize.width.roundToInt()),
            minHeight = constraints.constrainHeight(scaledSize.height.roundToInt())
        )
    }

    override fun ContentDrawScope.draw() {
        // The size here is the draw area, and the painter is scaled into it the same way measuring
        // did.
        val srcSize = computeScaledSize(size)
        
        // For example, Alignment.Center with a 200x100 source in a 200x200 area gives offset (0,
        // 50).
        val aligned = alignment.align(
            srcSize.toIntSize(),
            size.toIntSize(),
            layoutDirection
        )

        val dx = aligned.x.toFloat()
        val dy = aligned.y.toFloat()
        
        drawContext.transform.translate(dx, dy)
        
        with(painter) {
            draw(srcSize, alpha, colorFilter)
        }
        
        // Undoing the shift before drawContent keeps the node's own content unshifted.
        drawContext.transform.translate(-dx, -dy)
        
        drawContent()
    }

    // Two modifiers are equal only when the painter, alignment, content scale, alpha and color
    // filter all match.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ContentPainterModifier) return false

        if (painter != other.painter) return false
        if (alignment != other.alignment) return false
        if (contentScale != other.contentScale) return false
        if (alpha.compareTo(other.alpha) != 0) return false
        if (colorFilter != other.colorFilter) return false

        return true
    }

    // This combines the same five values as equals, with a null color filter counting as 0.
    override fun hashCode(): Int {
        var result = painter.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + contentScale.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + (colorFilter?.hashCode() ?: 0)
        return result
    }

    // With an intrinsic size, the child's height at the width is compared with the painter scaled
    // into that width and height, and the larger wins. For example, width 200, a child height of
    // 80, intrinsic 100x50 and FillWidth give a scale of 2, a size of 200x100, and so 100. A child
    // height of 0 makes the size empty, so the scaled height is 0.
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int = if (painter.intrinsicSize != Size.Unspecified) {
         val contentConstraints = Constraints(maxWidth = width)
         val maxWidth = constrainToContent(contentConstraints).maxWidth
         
         val proposedHeight = measurable.maxIntrinsicHeight(maxWidth)
         
         val constrainedHeight = computeScaledSize(Size(width.toFloat(), proposedHeight.toFloat())).height.roundToInt()
         
         max(constrainedHeight, proposedHeight)
    } else {
        measurable.maxIntrinsicHeight(width)
    }

    // This mirrors maxIntrinsicHeight with the axes swapped: the child's width at the height is
    // compared with the scaled painter width.
    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int = if (painter.intrinsicSize != Size.Unspecified) {
        val contentConstraints = Constraints(maxHeight = height)
        val maxHeight = constrainToContent(contentConstraints).maxHeight
        
        val proposedWidth = measurable.maxIntrinsicWidth(maxHeight)
        val constrainedWidth = computeScaledSize(Size(proposedWidth.toFloat(), height.toFloat())).width.roundToInt()
        
        max(constrainedWidth, proposedWidth)
    } else {
        measurable.maxIntrinsicWidth(height)
    }

    // The child is measured under the narrowed constraints, and this node adopts the child's size.
    // placeRelative mirrors the position in right-to-left layouts.
    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val wrappedConstraints = constrainToContent(constraints)
        val placeable = measurable.measure(wrappedConstraints)
        return layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }

    // This works like maxIntrinsicHeight but takes the child's minimum intrinsic height.
    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        return if (painter.intrinsicSize != Size.Unspecified) {
            val contentConstraints = Constraints(maxWidth = width)
            val widthToCheck = constrainToContent(contentConstraints).maxWidth
            val proposedHeight = measurable.minIntrinsicHeight(widthToCheck)
                
            val constrainedHeight = computeScaledSize(Size(width.toFloat(), proposedHeight.toFloat())).height.roundToInt()
            
            max(constrainedHeight, proposedHeight)
        } else {
            measurable.minIntrinsicHeight(width)
        }
    }

    // This works like maxIntrinsicWidth but takes the child's minimum intrinsic width.
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        return if (painter.intrinsicSize != Size.Unspecified) {
            val contentConstraints = Constraints(maxHeight = height)
            val heightToCheck = constrainToContent(contentConstraints).maxHeight
            val proposedWidth = measurable.minIntrinsicWidth(heightToCheck)

            val constrainedWidth = computeScaledSize(Size(proposedWidth.toFloat(), height.toFloat())).width.roundToInt()

            max(constrainedWidth, proposedWidth)
        } else {
            measurable.minIntrinsicWidth(height)
        }
    }

    override fun toString(): String {
        return "ContentPainterModifier(" +
            "painter=$painter, alignment=$alignment, contentScale=$contentScale, " +
            "alpha=$alpha, colorFilter=$colorFilter)"
    }
}

/** The width clamped into the constraints' range. */
private fun fitWidth(constraints: Constraints, width: Float): Float =
    width.coerceIn(constraints.minWidth.toFloat(), constraints.maxWidth.toFloat())

/** The height clamped into the constraints' range. */
private fun fitHeight(constraints: Constraints, height: Float): Float =
    height.coerceIn(constraints.minHeight.toFloat(), constraints.maxHeight.toFloat())

/**
 * Each dimension is rounded to the nearest integer. The alignment in draw uses this for both the
 * content and the area.
 */
private fun Size.toIntSize(): IntSize = IntSize(width.roundToInt(), height.roundToInt())
