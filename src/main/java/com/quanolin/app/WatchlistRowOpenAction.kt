/*
 * Opens the row's stock through stableRowOpen, reading latestRowStock at click time so the newest
 * stock is passed.
 */
package com.quanolin.app

import androidx.compose.runtime.State

internal class WatchlistRowOpenAction(
    private val stableRowOpen: (WatchStock) -> Unit,
    private val latestRowStock: State<WatchStock>
) : () -> Unit {
    override fun invoke() {
        stableRowOpen(latestRowStock.value)
    }
}
