/*
 * Scrolls a lazy list by a pixel amount. Each call launches a new coroutine in the given scope, so
 * the scroll runs later and the caller returns at once.
 */
package com.quanolin.app

import androidx.compose.foundation.gestures.scrollBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ListScrollCallback(
    private val reorderScope: CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState
) : (Float) -> Unit {
    override fun invoke(pixels: Float) {
        reorderScope.launch { listState.scrollBy(pixels) }
    }
}
