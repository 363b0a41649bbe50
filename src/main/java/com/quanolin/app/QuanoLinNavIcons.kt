/*
 * Draws four 24dp navigation glyphs as stroked shapes on a Canvas, choosing the shapes from the
 * mark and tinting them with LocalContentColor. Coordinates are written on a 24-unit grid scaled
 * by sx and sy, and the description is attached as semantics for accessibility services.
 */
package com.quanolin.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
internal fun QuanoLinNavIcon(
    mark: QuanoLinNavMark,
    description: String,
    modifier: Modifier = Modifier,
) {
    val color = LocalContentColor.current
    Canvas(
        modifier = modifier
            .size(24.dp)
            .semantics { contentDescription = description },
    ) {
        // At 24dp and density 2 the canvas is 48px wide, so sx = 2 and grid x 17 lands at 34px; a
        // non-square canvas gives unequal factors and stretches the shapes.
        val sx = size.width / 24f
        val sy = size.height / 24f
        // Taken straight from dp, so line thickness ignores the grid scale.
        val stroke = 1.8f.dp.toPx()
        val style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Scales both grid endpoints and draws one round-capped line in the shared color and
        // width.
        fun seg(x1: Float, y1: Float, x2: Float, y2: Float) {
            drawLine(
                color = color,
                start = Offset(x1 * sx, y1 * sy),
                end = Offset(x2 * sx, y2 * sy),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }

        when (mark) {
            QuanoLinNavMark.Watchlist -> {
                drawRoundRect(
                    color = color,
                    topLeft = Offset(3.5f * sx, 4f * sy),
                    size = Size(17f * sx, 16f * sy),
                    cornerRadius = CornerRadius(3f * sx, 3f * sy),
                    style = style,
                )
                seg(7f, 8f, 17f, 8f)
                // Open polyline rising from (7,16) to (17,10.6).
                val path = Path()
                path.moveTo(7f * sx, 16f * sy)
                path.lineTo(10.2f * sx, 12.8f * sy)
                path.lineTo(13f * sx, 14.7f * sy)
                path.lineTo(17f * sx, 10.6f * sy)
                drawPath(path, color, style = style)
                // This stroke and the next form a corner at the polyline's end point.
                seg(14.8f, 10.6f, 17f, 10.6f)
                seg(17f, 10.6f, 17f, 12.8f)
            }

            QuanoLinNavMark.Monitor -> {
                // Radius uses sx only, so on a non-square canvas it follows the width.
                drawCircle(color, radius = 8.5f * sx, center = Offset(12f * sx, 12f * sy), style = style)
                // Each tick runs 2.5 units inward from the circle's edge.
                seg(12f, 3.5f, 12f, 6f)
                seg(12f, 18f, 12f, 20.5f)
                seg(3.5f, 12f, 6f, 12f)
                seg(18f, 12f, 20.5f, 12f)
                seg(12f, 12f, 17.2f, 7.8f)
                // Angles run clockwise from 3 o'clock, so 215 plus 105 ends at 320 degrees, giving
                // an upper arc of radius 3.8 around the centre.
                drawArc(
                    color = color,
                    startAngle = 215f,
                    sweepAngle = 105f,
                    useCenter = false,
                    topLeft = Offset(8.2f * sx, 8.2f * sy),
                    size = Size(7.6f * sx, 7.6f * sy),
                    style = style,
                )
            }

            QuanoLinNavMark.Notifications -> {
                val bell = Path()
                bell.moveTo(5.5f * sx, 17f * sy)
                // Cubic curves rise from (5.5,17) to a top at (12,5.2) and descend to (18.5,17),
                // and close() joins them along y = 17.
                bell.cubicTo(7f * sx, 15.1f * sy, 7.5f * sx, 13.5f * sy, 7.5f * sx, 10f * sy)
                bell.cubicTo(7.5f * sx, 7.1f * sy, 9.2f * sx, 5.2f * sy, 12f * sx, 5.2f * sy)
                bell.cubicTo(14.8f * sx, 5.2f * sy, 16.5f * sx, 7.1f * sy, 16.5f * sx, 10f * sy)
                bell.cubicTo(16.5f * sx, 13.5f * sy, 17f * sx, 15.1f * sy, 18.5f * sx, 17f * sy)
                bell.close()
                drawPath(bell, color, style = style)
                // Base line overhangs the closed shape by 0.7 units on each side.
                seg(4.8f, 17f, 19.2f, 17f)
                // The sweep from 20 to 160 degrees is the lower part of an ellipse centred at
                // (12,18.3), below the base line.
                drawArc(
                    color = color,
                    startAngle = 20f,
                    sweepAngle = 140f,
                    useCenter = false,
                    topLeft = Offset(9.5f * sx, 16.5f * sy),
                    size = Size(5f * sx, 3.6f * sy),
                    style = style,
                )
            }

            QuanoLinNavMark.Account -> {
                // Vertical sides at x = 4.8 and 19.2, with vertices at the top and bottom.
                val hex = Path()
                hex.moveTo(12f * sx, 3.2f * sy)
                hex.lineTo(19.2f * sx, 7.3f * sy)
                hex.lineTo(19.2f * sx, 16.7f * sy)
                hex.lineTo(12f * sx, 20.8f * sy)
                hex.lineTo(4.8f * sx, 16.7f * sy)
                hex.lineTo(4.8f * sx, 7.3f * sy)
                hex.close()
                drawPath(hex, color, style = style)
                drawCircle(color, radius = 2.6f * sx, center = Offset(12f * sx, 9.5f * sy), style = style)
                // The sweep from 198 to 342 degrees is the top of the ellipse in the box x 8..16,
                // y 12..18.
                drawArc(
                    color = color,
                    startAngle = 198f,
                    sweepAngle = 144f,
                    useCenter = false,
                    topLeft = Offset(8f * sx, 12f * sy),
                    size = Size(8f * sx, 6f * sy),
                    style = style,
                )
            }
        }
    }
}
