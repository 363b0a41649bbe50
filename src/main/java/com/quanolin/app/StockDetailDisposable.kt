/*
 * Calls detailViewModel.deactivate when this leaves composition, and also when symbol changes,
 * because symbol keys the effect.
 */
package com.quanolin.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
internal fun StockDetailDisposable(
    detailViewModel: StockDetailViewModel,
    symbol: String
) {
    DisposableEffect(symbol) {
        onDispose {
            detailViewModel.deactivate()
        }
    }
}
