/*
 * Draws a set of line-art icons on a Compose Canvas and offers them as a plain icon, a clickable
 * button and a passive tile. TechIconButton picks a colour from its enabled, pressed and selected
 * flags and animates both that colour and a press scale. It passes the animated colour to
 * TechGlyphIcon, which sets accessibility semantics and hands its DrawScope to drawTechGlyph.
 * drawTechGlyph turns 24-unit grid coordinates into pixels and chooses the strokes for the
 * requested glyph.
 */
package com.quanolin.app

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The caller's modifier supplies the canvas size. mergeDescendants makes the icon a single
 * accessibility node, and a label is set only when the description is non-null, so a null
 * description leaves the node without one.
 */
@Composable
fun TechGlyphIcon(
    glyph: TechGlyph,
    contentDescription: String? = null,
    color: Color,
    modifier: Modifier = Modifier.Companion
) {
    Canvas(
        modifier = modifier.semantics(mergeDescendants = true) {
            if (contentDescription != null) this.contentDescription = contentDescription
        }
    ) {
        drawTechGlyph(this, glyph, color)
    }
}

@Composable
fun TechIconButton(
    glyph: TechGlyph,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.Companion,
    selected: Boolean = false,
    enabled: Boolean = true,
    size: Dp = 38.dp,
    testTag: String? = null
) {
    // The same remembered source is passed to IconButton below, and that is what lets
    // collectIsPressedAsState see presses; a separate source would never report pressed.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The order of the checks sets priority: disabled beats pressed, and pressed beats selected.
    // For example, a disabled but selected button gets TextMuted at alpha 0.38, and a pressed
    // selected button dims to BrandPrimary at alpha 0.62.
    val color = when {
        !enabled -> TextMuted.copy(alpha = 0.38f)
        pressed -> BrandPrimary.copy(alpha = 0.62f)
        selected -> BrandPrimary
        else -> BrandPrimary.copy(alpha = 0.82f)
    }
    val animatedColor by animateColorAsState(color, label = "tech-icon-glyph")
    // A press shrinks the button to 86 percent of its size, and it springs back to 1 when
    // released.
    val scale by animateFloatAsState(if (pressed) 0.86f else 1f, label = "tech-icon-scale")
    // graphicsLayer scaling changes only how the button is drawn, not its layout size, so
    // neighbouring views do not move while it is pressed. The test tag is chained only when one is
    // given.
    val controlModifier = modifier
        .then(Modifier.Companion.size(size))
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
        .let { base -> if (testTag != null) base.then(Modifier.Companion.testTag(testTag)) else base }

    IconButton(
        onClick = onClick,
        modifier = controlModifier,
        enabled = enabled,
        interactionSource = interactionSource
    ) {
        // The glyph takes 60 percent of the button side, so the default 38.dp button draws a
        // 22.8.dp glyph.
        TechGlyphIcon(
            glyph = glyph,
            contentDescription = contentDescription,
            color = animatedColor,
            modifier = Modifier.Companion.size(size * 0.60f)
        )
    }
}

/**
 * A non-interactive glyph with no label whose alpha follows selection. It is drawn at 62 percent
 * of size, so the default 34.dp tile draws about 21.08.dp.
 */
@Composable
fun TechIconTile(
    glyph: TechGlyph,
    modifier: Modifier = Modifier.Companion,
    selected: Boolean = false,
    size: Dp = 34.dp
) {
    TechGlyphIcon(
        glyph = glyph,
        contentDescription = null,
        color = BrandPrimary.copy(alpha = if (selected) 1f else 0.82f),
        modifier = modifier.size(size * 0.62f)
    )
}

// Glyph coordinates are laid out on a 24 x 24 grid and scaled to the smaller canvas side.
private fun drawTechGlyph(drawScope: DrawScope, glyph: TechGlyph, color: Color) {
    with(drawScope) {
        // The same unit is used on both axes, measured from the origin with no centring offset. On
        // a 48 x 60 px canvas the unit is 2 px, so the glyph fills a 48 px square at the top-left.
        val unit = size.minDimension / 24f
        // Widths scale with the icon. At a unit of 2 px, stroke is 3.6 px and thin is 2.9 px.
        val stroke = unit * 1.8f
        val thin = unit * 1.45f
        fun line(x1: Float, y1: Float, x2: Float, y2: Float, width: Float = stroke) {
            drawLine(
                color,
                Offset(x1 * unit, y1 * unit),
                Offset(x2 * unit, y2 * unit),
                strokeWidth = width,
                cap = StrokeCap.Round
            )
        }
        // Radius and centre are in grid units. The stroke straddles the circle edge, half inside
        // and half outside.
        fun ring(cx: Float, cy: Float, radius: Float, width: Float = stroke) {
            drawCircle(color, radius = radius * unit, center = Offset(cx * unit, cy * unit), style = Stroke(width = width))
        }
        // An empty array draws nothing. close() adds the closing edge back to the first point, so
        // a shape needs each corner listed only once.
        fun polygon(points: Array<Pair<Float, Float>>, width: Float = stroke) {
            if (points.isEmpty()) return
            val p = Path()
            p.moveTo(points.first().first * unit, points.first().second * unit)
            points.drop(1).forEach { point -> p.lineTo(point.first * unit, point.second * unit) }
            p.close()
            drawPath(p, color, style = Stroke(width = width, cap = StrokeCap.Round))
        }
        when (glyph) {
            // The three font sizes share one drawing. A larger size moves the top bar up and makes
            // it longer, for example FontSmall spans x 8.5 to 15.5 at y 8 and FontLarge spans x 5
            // to 19 at y 4. The stem and the thin foot stay fixed.
            TechGlyph.FontSmall, TechGlyph.FontStandard, TechGlyph.FontLarge -> {
                val topInset = when (glyph) {
                    TechGlyph.FontSmall -> 8f
                    TechGlyph.FontStandard -> 6f
                    else -> 4f
                }
                val width = when (glyph) {
                    TechGlyph.FontSmall -> 8.5f
                    TechGlyph.FontStandard -> 7f
                    else -> 5f
                }
                line(width, topInset, 24f - width, topInset)
                line(12f, topInset, 12f, 19f)
                line(9f, 19f, 15f, 19f, thin)
            }
            TechGlyph.Search -> {
                ring(10.2f, 10.2f, 6.1f)
                // The handle starts 4.5 units from the lens centre along each axis, about 6.36
                // units away along the diagonal, so it begins just outside the 6.1-unit ring.
                line(14.7f, 14.7f, 20.5f, 20.5f)
            }
            TechGlyph.Filter -> {
                // Three thin tracks, each with a knob ring at a different x position.
                line(4f, 6f, 20f, 6f, thin); ring(9f, 6f, 2f)
                line(4f, 12f, 20f, 12f, thin); ring(15f, 12f, 2f)
                line(4f, 18f, 20f, 18f, thin); ring(8f, 18f, 2f)
            }
            TechGlyph.Tag -> {
                polygon(
                    arrayOf(
                        Pair(3.8f, 5f),
                        Pair(11.5f, 5f),
                        Pair(20.5f, 14f),
                        Pair(14f, 20.5f),
                        Pair(3.8f, 10.3f)
                    )
                )
                // The small thin ring inside the tag outline marks its hole.
                ring(8.2f, 8.6f, 1.35f, thin)
            }
            TechGlyph.Compare -> {
                // The upper arrow points right along y 8, and the lower one points left along y
                // 16.
                line(4f, 8f, 19f, 8f); line(15f, 4f, 19f, 8f); line(19f, 8f, 15f, 12f)
                line(20f, 16f, 5f, 16f); line(9f, 12f, 5f, 16f); line(5f, 16f, 9f, 20f)
            }
            TechGlyph.Manage -> {
                // Three outlined squares fill three grid quadrants, and a plus sign fills the
                // fourth.
                polygon(arrayOf(Pair(4f,4f), Pair(10f,4f), Pair(10f,10f), Pair(4f,10f)), thin)
                polygon(arrayOf(Pair(14f,4f), Pair(20f,4f), Pair(20f,10f), Pair(14f,10f)), thin)
                polygon(arrayOf(Pair(4f,14f), Pair(10f,14f), Pair(10f,20f), Pair(4f,20f)), thin)
                line(14f, 16f, 20f, 16f, thin); line(17f, 13f, 17f, 19f, thin)
            }
            TechGlyph.Account -> {
                ring(12f, 8f, 3.5f)
                // The shoulders are two cubic curves, mirror images about x 12, meeting at the
                // peak (12, 13.2) beneath the head ring.
                val curve = Path()
                curve.moveTo(5f * unit, 20f * unit)
                curve.cubicTo(5.7f * unit, 14.8f * unit, 9f * unit, 13.2f * unit, 12f * unit, 13.2f * unit)
                curve.cubicTo(15f * unit, 13.2f * unit, 18.3f * unit, 14.8f * unit, 19f * unit, 20f * unit)
                drawPath(curve, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
            }
            TechGlyph.Settings -> {
                // Three vertical tracks, each with a knob at a different height.
                line(6f, 4f, 6f, 20f, thin); ring(6f, 9f, 2.2f)
                line(12f, 4f, 12f, 20f, thin); ring(12f, 15f, 2.2f)
                line(18f, 4f, 18f, 20f, thin); ring(18f, 8f, 2.2f)
            }
            TechGlyph.About -> {
                ring(12f, 12f, 9f)
                // The small ring stands for the dot over the stem, so the two together read as an
                // "i" inside the outer ring.
                ring(12f, 7.3f, 1f, thin)
                line(12f, 11f, 12f, 17f)
            }
            TechGlyph.Back -> {
                // Back and Forward are mirror chevrons about x 12.
                line(16f, 4f, 8f, 12f); line(8f, 12f, 16f, 20f)
            }
            TechGlyph.Forward -> {
                line(8f, 4f, 16f, 12f); line(16f, 12f, 8f, 20f)
            }
            TechGlyph.Clear -> {
                line(5f, 5f, 19f, 19f); line(19f, 5f, 5f, 19f)
            }
            TechGlyph.Alert -> {
                // Seven connected segments form the bell outline, and the last segment closes its
                // base along y 17.
                line(5f, 17f, 7f, 15f); line(7f, 15f, 7f, 10f); line(7f, 10f, 9f, 6f)
                line(9f, 6f, 15f, 6f); line(15f, 6f, 17f, 10f); line(17f, 10f, 17f, 15f)
                line(17f, 15f, 19f, 17f); line(5f, 17f, 19f, 17f)
                // A sweep from 0 to 180 degrees runs clockwise in y-down screen space, so only the
                // lower half of the oval inside x 10 to 14, y 18 to 21 is drawn. That forms the
                // clapper below the base. useCenter is false, so no radius lines are drawn.
                drawArc(
                    color,
                    0f,
                    180f,
                    false,
                    topLeft = Offset(10f * unit, 18f * unit),
                    size = Size(4f * unit, 3f * unit),
                    style = Stroke(width = thin)
                )
            }
            TechGlyph.MoveUp -> {
                // MoveUp and MoveDown are chevrons mirrored about y 12.
                line(5f, 15f, 12f, 8f); line(12f, 8f, 19f, 15f)
            }
            TechGlyph.MoveDown -> {
                line(5f, 9f, 12f, 16f); line(12f, 16f, 19f, 9f)
            }
            TechGlyph.Delete -> {
                // The lid and handle lines sit above a tapered outline of the can, with two thin
                // slots inside it.
                line(5f, 7f, 19f, 7f); line(9f, 4f, 15f, 4f)
                polygon(arrayOf(Pair(7f, 7f), Pair(17f, 7f), Pair(16f, 20f), Pair(8f, 20f)))
                line(11f, 10f, 11f, 17f, thin); line(14f, 10f, 14f, 17f, thin)
            }
            TechGlyph.ThemeLight -> {
                ring(12f, 12f, 4f)
                // Eight thin rays, four along the axes and four on the diagonals, surround a sun
                // ring of radius 4.
                line(12f, 2f, 12f, 5f, thin); line(12f, 19f, 12f, 22f, thin)
                line(2f, 12f, 5f, 12f, thin); line(19f, 12f, 22f, 12f, thin)
                line(5f, 5f, 7f, 7f, thin); line(17f, 17f, 19f, 19f, thin)
                line(19f, 5f, 17f, 7f, thin); line(7f, 17f, 5f, 19f, thin)
            }
            TechGlyph.ThemeDark -> {
                // Three cubic curves trace the crescent: the inner edge, the outer lower edge and
                // the outer upper edge. The last curve ends at the start point, so the outline
                // closes without calling close().
                val moon = Path()
                moon.moveTo(16.8f * unit, 3.8f * unit)
                moon.cubicTo(10f * unit, 5f * unit, 8f * unit, 13.5f * unit, 13.8f * unit, 18.2f * unit)
                moon.cubicTo(8f * unit, 19.6f * unit, 3.8f * unit, 15.5f * unit, 4.2f * unit, 10.5f * unit)
                moon.cubicTo(4.6f * unit, 5.4f * unit, 10.3f * unit, 2.3f * unit, 16.8f * unit, 3.8f * unit)
                drawPath(moon, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
            }
        }
    }
}
