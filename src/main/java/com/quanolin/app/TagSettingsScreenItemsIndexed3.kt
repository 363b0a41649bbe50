package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Shared reorder states are passed in rather than owned, so every row reads and writes the same
 * ordered list, mode and moving id.
 */
class TagSettingsScreenItemsIndexed3(
    private val items: List<WatchlistTag>,
    private val tagCounts: Map<String, Int>,
    private val reorderScope: CoroutineScope,
    private val listState: LazyListState,
    private val onReorder: (List<String>) -> Unit,
    private val latestOrderedTagsState: State<List<WatchlistTag>>,
    private val onDelete: (WatchlistTag) -> Unit,
    private val orderedTagsState: MutableState<List<WatchlistTag>>,
    private val reorderModeState: MutableState<Boolean>,
    private val movingTagIdState: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // One draggable row per tag; the callbacks are remembered against the values they capture
        val tag = items[index]
        // Missing counts show as 0; itemCount comes from orderedTagsState, not items. Only
        // the row whose id equals movingTagIdState is marked moving, and null marks none. Delete
        // is keyed on tag, so a slot showing another tag never deletes the old one.
        DraggableTagSortRow(
            tag = tag,
            order = tagCounts[tag.id] ?: 0,
            index = index,
            itemCount = orderedTagsState.value.size,
            dragEnabled = reorderModeState.value,
            highlighted = movingTagIdState.value == tag.id,
            onMove = remember {
                TagSettingsMoveTagFunction(
                    orderedTagsState,
                    movingTagIdState
                )
            },
            onDragOffsetChange = remember(reorderScope, listState) {
                ListScrollCallback(
                    reorderScope,
                    listState
                )
            },
            onMoveAndCommit = remember(onReorder) {
                TagSettingsMoveTagAndCommitFunction(
                    onReorder,
                    orderedTagsState,
                    movingTagIdState
                )
            },
            onMoveEnd = remember(onReorder, latestOrderedTagsState) {
                TagSettingsCommitAction(
                    onReorder,
                    movingTagIdState,
                    latestOrderedTagsState
                )
            },
            onDelete = remember(onDelete, tag) { TagSettingsDeleteAction(onDelete, tag) }
        )
    }
}
