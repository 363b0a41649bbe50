package com.quanolin.app

import androidx.compose.runtime.MutableState

/**
 * The tag settings screen's moves, lifted out of TagSettingsScreen for the row callbacks. Null
 * means a no-op or out-of-range move; otherwise sortOrder is rewritten to the list position.
 */
private fun reorderedTags(orderedTags: MutableState<List<WatchlistTag>>, from: Int, to: Int): List<WatchlistTag>? {
    if (from == to || from !in orderedTags.value.indices || to !in orderedTags.value.indices) return null
    val current = orderedTags.value.toMutableList()
    val moved = current.removeAt(from)
    current.add(to, moved)
    return current.mapIndexed { index, item -> item.copy(sortOrder = index) }
}

/** Moves locally; the non-null moving id keeps the incoming tags from replacing the order. */
internal fun moveTag(
    orderedTags: MutableState<List<WatchlistTag>>,
    movingTagId: MutableState<String?>,
    fromIndex: Int,
    toIndex: Int,
) {
    val reordered = reorderedTags(orderedTags, fromIndex, toIndex) ?: return
    movingTagId.value = reordered[toIndex].id
    orderedTags.value = reordered
}

/** Moves and commits at once: onReorder gets every tag id in the new order. */
internal fun moveTagAndCommit(
    onReorder: (List<String>) -> Unit,
    orderedTags: MutableState<List<WatchlistTag>>,
    movingTagId: MutableState<String?>,
    fromIndex: Int,
    toIndex: Int,
) {
    val reordered = reorderedTags(orderedTags, fromIndex, toIndex) ?: return
    orderedTags.value = reordered
    onReorder(reordered.map { it.id })
    movingTagId.value = null
}
