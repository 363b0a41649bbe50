/*
 * Renders one reorderable row of a tag-sorting list, plus a helper that paints bold text directly
 * onto the native canvas. The row keeps its own drag state: whether it is dragging, the
 * accumulated vertical offset and the current target slot. A long-press drag becomes a series of
 * onMove calls followed by a single onMoveEnd when the gesture ends or is cancelled. When dragging
 * is disabled, the up and down buttons call onMoveAndCommit instead. The row's measured height
 * feeds back into the stride that converts pixel offset into a number of slots.
 */
package com.quanolin.app

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

/**
 * Lets the user reorder one tag either by long-press drag or by buttons, and delete it.
 */
@Composable
fun DraggableTagSortRow(
    tag: WatchlistTag,
    order: Int,
    index: Int,
    itemCount: Int,
    dragEnabled: Boolean,
    highlighted: Boolean,
    onMove: (Int, Int) -> Unit,
    onDragOffsetChange: (Float) -> Unit = {},
    onMoveAndCommit: (Int, Int) -> Unit,
    onMoveEnd: () -> Unit,
    onDelete: () -> Unit,
) {
    // Local gesture state; it survives recomposition while the parent reorders the list
    // underneath.
    var isDragging by remember { mutableStateOf(false) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    var targetIndex by remember { mutableIntStateOf(index) }
    // Mirrored through rememberUpdatedState so the long-lived pointerInput coroutine always reads
    // the latest index, count and callbacks without being restarted.
    val currentIndex by rememberUpdatedState(index)
    val currentItemCount by rememberUpdatedState(itemCount)
    val currentOnMove by rememberUpdatedState(onMove)
    val currentOnDragOffsetChange by rememberUpdatedState(onDragOffsetChange)
    val currentOnMoveEnd by rememberUpdatedState(onMoveEnd)
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    // Added to the measured row height in onSizeChanged to rebuild the stride.
    val rowSpacingPx = with(density) { TagSortRowSpacing.toPx() }
    // Distance between the tops of two neighbouring rows; refined once the row has been measured.
    val rowStride = remember(density) { floatArrayOf(with(density) { (TagSortRowSpacing + 58.dp).toPx() }) }
    // Outside a drag the row sits at offset 0, so after onDragEnd it appears wherever the parent
    // has placed it.
    val renderOffset = if (isDragging) dragOffset else 0f
    val active = isDragging || highlighted
    // Border and elevation fade in or out over 180 ms whenever the row is dragged or highlighted.
    val elevation by animateDpAsState(if (active) 8.dp else 0.dp, tween(durationMillis = 180))
    val borderColor by animateColorAsState(
        if (active) BrandPrimary.copy(alpha = 0.72f) else Color.Transparent,
        tween(durationMillis = 180),
        label = "tag-row-border",
    )
    // Long-press drag moves the row; the target slot follows the accumulated vertical offset.
    val dragModifier =
        if (dragEnabled) {
            // Keyed on tag.id only, so the detector keeps running while the row changes position
            // in the list.
            Modifier.pointerInput(tag.id) {
                // Anchor slot for the whole gesture; targets are always computed from this slot,
                // never from the latest target.
                var dragStartIndex = currentIndex
                // Worked example: with a stride of 66 px, a start index of 2 and an offset of -140
                // px, -140/66 = -2.12 rounds to -2, giving target 0. Results are clamped to
                // 0..itemCount-1, and an empty list clamps to 0.
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        isDragging = true
                        dragOffset = 0f
                        targetIndex = currentIndex
                        dragStartIndex = currentIndex
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        dragOffset += dragAmount.y
                        currentOnDragOffsetChange(dragOffset)
                        val newTarget =
                            (dragStartIndex + (dragOffset / rowStride[0]).roundToInt())
                                .coerceIn(0, (currentItemCount - 1).coerceAtLeast(0))
                        if (newTarget != targetIndex) {
                            // Reports the move from the slot last reported to the new slot, so
                            // consecutive calls chain together, and a fast drag can jump several
                            // slots in one call.
                            currentOnMove(targetIndex, newTarget)
                            targetIndex = newTarget
                        }
                    },
                    onDragEnd = {
                        isDragging = false
                        dragOffset = 0f
                        currentOnDragOffsetChange(0f)
                        currentOnMoveEnd()
                    },
                    onDragCancel = {
                        isDragging = false
                        dragOffset = 0f
                        currentOnDragOffsetChange(0f)
                        currentOnMoveEnd()
                    },
                )
            }
        } else {
            // With dragging disabled, no pointer handling is attached; reordering goes through the
            // buttons below.
            Modifier
        }
    // zIndex keeps the dragged card above its neighbours. The lambda offset applies the drag
    // during placement, and onSizeChanged replaces the default stride with the real height plus
    // the spacing.
    Card(
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, borderColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation),
        modifier =
            Modifier
                .fillMaxWidth()
                .testTag("watchlist-tag-row-${tag.id}")
                .semantics { contentDescription = "第 ${index + 1} 位" }
                .zIndex(if (isDragging) 2f else 0f)
                .offset { IntOffset(0, renderOffset.roundToInt()) }
                .onSizeChanged { rowStride[0] = it.height + rowSpacingPx }
                .then(dragModifier),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Displays order+1, while the semantics description uses index+1.
            Text(
                text = "${order + 1}",
                color = if (isDragging || highlighted) BrandPrimary else Color.Unspecified,
            )
            Text(
                text = tag.name,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            )
            if (!dragEnabled) {
                // Each button is disabled at its end of the list, so a move never targets -1 or
                // itemCount.
                TextButton(onClick = { onMoveAndCommit(index, index - 1) }, enabled = index > 0) {
                    Text("上移")
                }
                TextButton(onClick = { onMoveAndCommit(index, index + 1) }, enabled = index < itemCount - 1) {
                    Text("下移")
                }
            }
            // Delete stays available whether or not dragging is enabled.
            TextButton(onClick = onDelete) {
                Text("删除")
            }
        }
    }
}

/** Draws bold text with a native [Paint], optionally over a filled background. */
@Composable
internal fun NativeQuoteText(
    value: String,
    color: Color,
    textSizePx: Float,
    centered: Boolean,
    backgroundColor: Color?,
    modifier: Modifier,
) {
    // A Spacer carries no content of its own; its semantics text exposes the value to
    // accessibility services and tests, since the glyphs are drawn natively.
    Spacer(
        modifier
            .semantics { text = AnnotatedString(value) }
            .drawWithCache {
                // Built inside drawWithCache, so the Paint is recreated only when the cache is
                // invalidated, such as on a size change.
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = color.toArgb()
                paint.textSize = textSizePx
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                // With right alignment, drawText's x is the text's right end, so the text hugs the
                // right edge.
                paint.textAlign = if (centered) Paint.Align.CENTER else Paint.Align.RIGHT
                // Baseline that centres the glyphs vertically.
                val baseline = (size.height - paint.fontMetrics.ascent - paint.fontMetrics.descent) / 2f
                // Example: for a height of 40, an ascent of -30 and a descent of 8, the baseline
                // is (40 + 30 - 8) / 2 = 31.
                onDrawBehind {
                    // A null background leaves whatever lies behind visible, and only the text is
                    // painted.
                    if (backgroundColor != null) {
                        drawRect(backgroundColor)
                    }
                    val canvas = drawContext.canvas.nativeCanvas
                    // The x coordinate follows the alignment: the midpoint for centred text, the
                    // full width for right-aligned text.
                    canvas.drawText(value, if (centered) size.width / 2f else size.width, baseline, paint)
                }
            },
    )
}
