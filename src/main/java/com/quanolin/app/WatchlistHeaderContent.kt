/*
 * Builds the watchlist header's row of five action icons and wires them to shared mutable states.
 * The search, filter and tag icons hand off to the supplied callbacks. The compare and batch icons
 * toggle their own mode and switch the other modes off, so after a click on either icon at most
 * one of compare, batch and reorder is active. Entering a mode bumps the scrollToTopRequest
 * counter, and leaving it clears that mode's selection.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/** Action icons in the watchlist header; compare and batch modes exclude each other. */
internal class WatchlistHeaderContent(
    private val onOpenSearch: (Boolean, Set<String>) -> Unit,
    private val onOpenFilter: () -> Unit,
    private val onOpenTags: () -> Unit,
    private val compareMode: MutableState<Boolean>,
    private val compareSymbols: MutableState<Set<String>>,
    private val filterPreference: MutableState<WatchlistFilterPreference>,
    private val batchMode: MutableState<Boolean>,
    private val reorderMode: MutableState<Boolean>,
    private val batchSymbols: MutableState<Set<String>>,
    private val scrollToTopRequest: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            WatchlistHeaderIcon(
                action = WatchlistAction.Search,
                label = "搜索",
                onClick = remember(onOpenSearch) {
                    {
                        onOpenSearch(
                            compareMode.value,
                            compareSymbols.value,
                        )
                    }
                },
            )
            WatchlistHeaderIcon(
                action = WatchlistAction.Filter,
                label = "筛选",
                selected = filterPreference.value.isActive,
                onClick = onOpenFilter,
            )
            WatchlistHeaderIcon(
                action = WatchlistAction.Tag,
                label = "标签设置",
                onClick = onOpenTags,
            )
            WatchlistHeaderIcon(
                action = WatchlistAction.Compare,
                label = "多选对比",
                selected = compareMode.value,
                onClick = remember {
                    {
                        // The other modes are reset before the new compare value is checked. For
                        // example, with batch mode on and two batch symbols, a click sets
                        // compareMode true and batchMode false, empties batchSymbols and raises
                        // scrollToTopRequest from 3 to 4.
                        compareMode.value = !compareMode.value
                        batchMode.value = false
                        reorderMode.value = false
                        batchSymbols.value = emptySet()
                        if (compareMode.value) {
                            scrollToTopRequest.intValue = scrollToTopRequest.intValue + 1
                        } else {
                            // Turning compare off discards its picks, so entering it again starts
                            // empty.
                            compareSymbols.value = emptySet()
                        }
                    }
                },
            )
            WatchlistHeaderIcon(
                action = WatchlistAction.Manage,
                label = "批量管理",
                selected = batchMode.value,
                onClick = remember {
                    {
                        // Mirrors the compare toggle, but clears compareSymbols every time, since
                        // compare mode is switched off either way.
                        batchMode.value = !batchMode.value
                        compareMode.value = false
                        reorderMode.value = false
                        compareSymbols.value = emptySet()
                        if (batchMode.value) {
                            // Incrementing the counter instead of setting a flag gives each entry
                            // a new value, so repeated requests still register as changes.
                            scrollToTopRequest.intValue = scrollToTopRequest.intValue + 1
                        } else {
                            batchSymbols.value = emptySet()
                        }
                    }
                },
            )
        }
    }
}
