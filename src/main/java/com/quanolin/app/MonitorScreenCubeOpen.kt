/*
 * Binds one cube to the open callback so it can be passed as a no-argument action.
 */
package com.quanolin.app

class MonitorScreenCubeOpen(
    private val onOpen: (CubeSummary) -> Unit,
    private val cube: CubeSummary,
) : () -> Unit {
    override fun invoke() = onOpen(cube)
}
