/*
 * On invocation, writes the captured timestamp into the monitor stream revision state, so Compose
 * readers of that state see the new value.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope

private class MonitorStreamRevisionLambda(
    private val now: Long,
    private val monitorStreamRevisionDelegate: MutableLongState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        monitorStreamRevisionDelegate.longValue = now
    }
}
