package com.quanolin.app

import l0.f0_2

/**
 * Deactivates the detail view model when the effect leaves composition.
 */
class DetailDisposable(
    private val detailViewModel: CubeDetailViewModel
) : f0_2 {
    override fun dispose() {
        detailViewModel.deactivate()
    }
}
