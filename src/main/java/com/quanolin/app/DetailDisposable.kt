/*
 * Effect cleanup that deactivates the detail view model when the enclosing disposable effect
 * leaves composition.
 */
package com.quanolin.app

import androidx.compose.runtime.DisposableEffectResult

class DetailDisposable(
    private val detailViewModel: CubeDetailViewModel
) : DisposableEffectResult {
    override fun dispose() {
        detailViewModel.deactivate()
    }
}
