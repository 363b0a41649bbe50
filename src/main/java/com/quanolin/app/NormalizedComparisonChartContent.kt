/*
 * Draws a card section with a title, a color legend for each compared stock and a 180dp canvas
 * that plots value series as lines on one shared vertical scale. The legend iterates items while
 * the lines iterate series, and both pick colors by list index through AppCompareColors, so legend
 * entry i matches line i only when the two lists share an order. drawNormalizedSeries does all
 * plotting from the Canvas lambda's DrawScope. It draws five horizontal grid lines, then one
 * polyline per series, placing x by point position and y by the global min and max.
 */
package com.quanolin.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each pair holds a label and its values, and drawing reads only the values.
 */
internal class NormalizedComparisonChartContent(
    private val series: List<Pair<String, List<Double>>>,
    private val items: List<StockComparisonItem>,
) {
    @Composable
    operator fun invoke(
        card: ColumnScope,
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "近180个交易日走势",
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items.forEachIndexed { index, item ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Uses the same modulo color formula as the lines, so item index 5 with 4
                        // colors gets color 1.
                        Box(
                            modifier =
                                Modifier
                                    .size(8.dp)
                                    .background(
                                        AppCompareColors[index % AppCompareColors.size],
                                        RoundedCornerShape(AppCompactCornerRadius),
                                    ),
                        )
                        Spacer(modifier = Modifier.width(3.dp))
                        // Shows the instrument name as it is, cut to one line.
                        Text(
                            text = item.instrument.name,
                            color = TextMuted,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Canvas(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(180.dp),
            ) {
                // Runs on every draw pass, taking width and height from the canvas's current size.
                drawNormalizedSeries(this)
            }
        }
    }

    // All series share one vertical scale built from the min and max of every value.
    private fun drawNormalizedSeries(scope: DrawScope) {
        val values = series
        // An empty series list returns before the grid is drawn, leaving the canvas blank.
        if (values.isEmpty()) return
        val all = values.flatMap { it.second }
        // These fallbacks apply only when every value list is empty, giving min -1 and max 1, a
        // range of 2.
        val minValue = all.minOrNull() ?: -1.0
        val maxValue = all.maxOrNull() ?: 1.0
        // A range of 0.0001 or less becomes 1.0 to avoid dividing by zero. If all values are 1.0,
        // min equals value, so every point maps to the bottom edge.
        val range = (maxValue - minValue).takeIf { it > 0.0001 } ?: 1.0
        // Lines sit at quarters of the height; for a height of 400px they fall at y = 0, 100, 200,
        // 300 and 400.
        repeat(5) { line ->
            val y = scope.size.height * line / 4f
            scope.drawLine(
                color = ChartGrid,
                start = Offset(0f, y),
                end = Offset(scope.size.width, y),
                strokeWidth = 1f,
            )
        }
        // The lambda's series parameter shadows the field and holds one pair.
        values.forEachIndexed { seriesIndex, series ->
            if (series.second.size < 2) return@forEachIndexed
            val path = Path()
            series.second.forEachIndexed { pointIndex, value ->
                val x = scope.size.width * pointIndex / (series.second.size - 1)
                // Canvas y grows downward, so the fraction is inverted. With min -5, max 15 and
                // value 5, the fraction is 0.5 and the point lands mid-height.
                val y = scope.size.height * (1f - ((value - minValue) / range).toFloat())
                // The first point starts the path with moveTo, and each later point extends it
                // with lineTo.
                if (pointIndex == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
            }
            // The stroke width of 2.5 is in pixels, not dp.
            scope.drawPath(
                path = path,
                color = AppCompareColors[seriesIndex % AppCompareColors.size],
                style = Stroke(width = 2.5f),
            )
        }
    }
}
