/*
 * Shows a screen for managing watchlist tags: adding a named tag, reordering tags by long-press
 * drag or arrow buttons, and deleting them in edit mode. Incoming tags go through
 * activeWatchlistTags, are de-duplicated by trimmed lower-case name and sorted by sortOrder into
 * the local orderedTags state, which is what the list draws. Local moves rewrite that state and
 * report the full id order through onReorder. While movingTagId is set, the incoming tags are not
 * copied back, so a drag in progress is not overwritten.
 */
package com.quanolin.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * onAdd gets the trimmed name plus a callback that clears the input field, so the field is emptied
 * only when the caller invokes it. onReorder always receives every shown tag id in the new order,
 * not just the moved one.
 */
@Composable
fun TagSettingsScreen(
    modifier: Modifier,
    tags: List<WatchlistTag>,
    stocks: List<WatchStock>,
    onAdd: (String, () -> Unit) -> Unit,
    onReorder: (List<String>) -> Unit,
    onDelete: (String) -> Unit,
    errorMessage: String = "",
    onDismissError: () -> Unit = {}
) {
    var newName by remember { mutableStateOf("") }
    // Holds the id of the tag being dragged or moved; it pauses syncing from tags and highlights
    // that tag's card.
    var movingTagId by remember { mutableStateOf<String?>(null) }

    // Tags whose trimmed, lower-cased names repeat are counted as duplicates.
    val activeTags = activeWatchlistTags(tags)
    // distinctBy keeps the first tag of each normalized name, so for names "Value", " value",
    // "Trend" the count is 3 - 2 = 1.
    val duplicateCount = activeTags.size - activeTags.distinctBy { it.name.trim().lowercase(Locale.ROOT) }.size

    // Counts stocks per tag id, skipping stocks with no tag; tags that no stock uses are missing
    // from the map and show 0 below.
    val tagUsageCounts = remember(stocks) {
        stocks.mapNotNull { it.tag?.id }.groupingBy { it }.eachCount()
    }

    // Remembered with no keys, so this initial value is computed only once; later changes to tags
    // reach the list only through the LaunchedEffect below.
    val orderedTags = remember {
        mutableStateOf(activeTags.distinctBy { it.name.trim().lowercase(Locale.ROOT) }.sortedBy { it.sortOrder })
    }
    var isEditing by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val normalizedNewName = newName.trim()

    // While a tag is being moved the local order is kept; otherwise it follows the incoming tags.
    LaunchedEffect(tags, movingTagId) {
        // The effect also reruns when movingTagId returns to null, so finishing a move replaces
        // the local order with the one derived from tags.
        if (movingTagId == null) {
            val clean = activeWatchlistTags(tags).distinctBy { it.name.trim().lowercase(Locale.ROOT) }.sortedBy { it.sortOrder }
            orderedTags.value = clean
        }
    }

    // Returns null for a no-op or an out-of-range index; otherwise it removes and reinserts the
    // tag, then renumbers sortOrder from 0. Example: moving from 0 to 2 in [A, B, C, D] gives [B,
    // C, A, D] with sortOrder 0 to 3.
    fun reorderedTags(from: Int, to: Int): List<WatchlistTag>? {
        if (from == to || from !in orderedTags.value.indices || to !in orderedTags.value.indices) return null
        val current = orderedTags.value.toMutableList()
        val moved = current.removeAt(from)
        current.add(to, moved)
        return current.mapIndexed { index, item -> item.copy(sortOrder = index) }
    }

    // Used while dragging: only the local order changes and the moved tag stays marked as moving;
    // nothing is reported until the drag ends.
    fun moveTag(from: Int, to: Int) {
        val reordered = reorderedTags(from, to) ?: return
        movingTagId = reordered[to].id
        orderedTags.value = reordered
    }

    // Used by the arrow buttons: the new order is reported at once, then movingTagId is cleared,
    // which lets the effect above resync from tags.
    fun moveTagAndCommit(from: Int, to: Int) {
        val reordered = reorderedTags(from, to) ?: return
        orderedTags.value = reordered
        onReorder(reordered.map { it.id })
        movingTagId = null
    }

    // Items run in order: the header, an optional error card, the add-tag card, then one card per
    // tag.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding, vertical = AppPageVerticalPadding),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "标签设置",
                    color = BrandPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.weight(1f)
                )
                // Edit mode only shows or hides the delete buttons; reordering works in both
                // modes.
                TextButton(onClick = { isEditing = !isEditing }) {
                    Text(if (isEditing) "完成" else "编辑", color = BrandPrimary, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(4.dp))
            Text("共 ${orderedTags.value.size} 个分类", color = TextMuted, fontSize = 12.sp)
            Text("长按拖动自定义分类排序；右侧删除只移除自定义分组，自选不受影响", color = TextMuted, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            // The warning appears only when de-duplication actually dropped tags.
            if (duplicateCount > 0) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(AppValueCornerRadius),
                    colors = CardDefaults.cardColors(containerColor = Color(0x2A2A1515)),
                    border = BorderStroke(0.8.dp, Color(0x80663333))
                ) {
                    Text("存在 $duplicateCount 个重名分组（已自动去重），建议合并", color = Color(0xFFFF9999), fontSize = 12.sp, modifier = Modifier.padding(10.dp))
                }
                Spacer(Modifier.height(6.dp))
            }
        }

        // The error item is added only for a non-blank message; tapping it calls onDismissError,
        // and hiding it is left to the caller.
        if (errorMessage.isNotBlank()) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onDismissError() },
                    shape = RoundedCornerShape(AppValueCornerRadius),
                    colors = CardDefaults.cardColors(containerColor = Color(0x26120E08)),
                    border = BorderStroke(0.8.dp, Color(0x66664400))
                ) {
                    Text(errorMessage, color = Color(0xFFFFC04D), fontSize = 12.sp, modifier = Modifier.padding(10.dp))
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(AppCornerRadius),
                colors = CardDefaults.cardColors(containerColor = CardWhite),
                border = BorderStroke(0.8.dp, BorderLight)
            ) {
                Column(Modifier.padding(10.dp)) {
                    Text("新增分类", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    OutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        label = { Text("分类名称") },
                        placeholder = { Text("例如：价值 / 趋势 / 观察") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(8.dp))
                    // The button is disabled when the trimmed name is empty, so onAdd never
                    // receives a blank name.
                    Button(
                        onClick = {
                            onAdd(normalizedNewName) { newName = "" }
                        },
                        enabled = normalizedNewName.isNotBlank(),
                        shape = RoundedCornerShape(AppValueCornerRadius),
                        modifier = Modifier.fillMaxWidth().height(44.dp)
                    ) {
                        Text("+ 添加分类", fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // Keying by id keeps each card's state and its pointerInput gesture attached to the same
        // tag as it changes position, so a drag continues while the card moves.
        itemsIndexed(orderedTags.value, key = { _, item -> item.id }) { index, tag ->
            val stockCountForTag = tagUsageCounts[tag.id] ?: 0
            Card(
                shape = RoundedCornerShape(AppValueCornerRadius),
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(tag.id) {
                        // dragOffset is the vertical distance not yet turned into whole steps; it
                        // is reset at each drag start. pointerInput is keyed only by tag.id, so
                        // the gesture survives index changes.
                        var dragOffset = 0f
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                dragOffset = 0f
                                movingTagId = tag.id
                            },
                            onDragEnd = {
                                onReorder(orderedTags.value.map { item -> item.id })
                                movingTagId = null
                            },
                            onDragCancel = { movingTagId = null },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                dragOffset += dragAmount.y
                                val itemHeight = size.height.toFloat()
                                val currentIndex = orderedTags.value.indexOfFirst { it.id == tag.id }
                                if (itemHeight > 0f && currentIndex >= 0) {
                                    // Whole item heights are counted, truncated toward zero, and
                                    // the remainder is kept. With an item height of 100, an offset
                                    // of 250 gives 2 steps and leaves 50; an offset of -150 gives
                                    // -1 and leaves -50.
                                    val steps = (dragOffset / itemHeight).toInt()
                                    if (steps != 0) {
                                        // The index is looked up from the current state instead of
                                        // using the captured index, which goes stale after a move.
                                        // The target is clamped to the list; if clamping makes it
                                        // equal to the current index, reorderedTags returns null,
                                        // but the offset is still reduced.
                                        moveTag(currentIndex, (currentIndex + steps).coerceIn(0, orderedTags.value.lastIndex))
                                        dragOffset -= steps * itemHeight
                                    }
                                }
                                // Scroll the list while the finger is dragged past the item's edges.
                                if (change.position.y < 0f || change.position.y > itemHeight) {
                                    // Scrolls by the same vertical delta as the drag, launching a
                                    // coroutine for each drag event while the pointer is outside
                                    // the card.
                                    coroutineScope.launch { listState.scrollBy(dragAmount.y) }
                                }
                            }
                        )
                    },
                colors = CardDefaults.cardColors(containerColor = if (movingTagId == tag.id) BrandPrimary.copy(alpha = 0.12f) else CardWhite),
                border = BorderStroke(0.8.dp, if (movingTagId == tag.id) BrandPrimary else BorderLight)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Column(modifier = Modifier.weight(1f, fill = true)) {
                        Text(tag.name, color = TextPrimary, fontWeight = FontWeight.Bold, maxLines = 1)
                        Text("包含 ${stockCountForTag} 只自选", color = TextMuted, fontSize = 10.sp)
                    }
                    // The arrows use this item's composition index; the first item cannot move up
                    // and the last cannot move down, and reorderedTags also rejects any index out
                    // of range.
                    TextButton(
                        onClick = { moveTagAndCommit(index, index - 1) },
                        enabled = index > 0
                    ) {
                        Text("↑")
                    }
                    TextButton(
                        onClick = { moveTagAndCommit(index, index + 1) },
                        enabled = index < orderedTags.value.lastIndex
                    ) {
                        Text("↓")
                    }
                    // Delete only passes the tag id; the card disappears when the caller removes
                    // the tag from tags and the effect resyncs.
                    if (isEditing) {
                        TextButton(onClick = { onDelete(tag.id) }) {
                            Text("- 删除", color = WarningAmber, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
