/*
 * Shows every board name from WatchlistFilterBoards as a toggle button in a horizontally scrolling
 * row. The chosen names live in a MutableState set that the caller owns. A click adds or removes
 * that name by assigning a new set, and Compose then recomposes whatever reads the state,
 * including each button's selected flag.
 */
package com.quanolin.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WatchlistFilterBoardsSection(
    private val boards: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(section: ColumnScope) {
        with(section) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                WatchlistFilterBoards.forEach { item ->
                    val selected = item in boards.value
                    SearchFilterButton(
                        text = item,
                        selected = selected,
                        onClick = remember(boards, item) { { toggleBoard(item, boards) } },
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * Compose sees the change because the result is assigned through boards.value. For
         * example, {A} toggled with B becomes {A, B}, and toggling that with A gives {B}.
         */
        fun toggleBoard(item: String, boards: MutableState<Set<String>>) {
            boards.value = if (item in boards.value) {
                boards.value - item
            } else {
                boards.value + item
            }
        }
    }
}
