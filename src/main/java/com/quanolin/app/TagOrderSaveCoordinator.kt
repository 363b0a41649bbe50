/*
 * Debounces tag-order saves so that a burst of submissions writes only the newest id list. submit
 * copies the arguments into a request and drops it into a conflated channel. A single coroutine,
 * launched on the given scope at construction, takes a request, waits debounceMillis, drains
 * anything newer, then runs save followed by onSuccess or onFailure. Saves run one at a time.
 */
package com.quanolin.app

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TagOrderSaveCoordinator(
    scope: CoroutineScope,
    private val debounceMillis: Long = 180L
) {
    data class SaveRequest(
        val ids: List<String>,
        val save: suspend (List<String>) -> Unit,
        val onSuccess: () -> Unit,
        val onFailure: (Throwable) -> Unit
    )

    /**
     * A conflated channel holds only the latest unconsumed request, so trySend never waits and an
     * older pending request is overwritten.
     */
    private val requests = Channel<SaveRequest>(Channel.CONFLATED)

    init {
        scope.launch {
            for (initialRequest in requests) {
                var request = initialRequest
                // With 180 ms and submits at 0, 50 and 100 ms, the 0 ms request is received at
                // once, the later ones overwrite the buffer, and only the 100 ms list is saved.
                delay(debounceMillis)
                // Keep only the newest request that arrived during the debounce window.
                while (true) {
                    request = requests.tryReceive().getOrNull() ?: break
                }
                try {
                    request.save(request.ids)
                    request.onSuccess()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    request.onFailure(e)
                }
            }
        }
    }

    fun submit(
        ids: List<String>,
        save: suspend (List<String>) -> Unit,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        requests.trySend(
            SaveRequest(
                ids = ids.toList(),
                save = save,
                onSuccess = onSuccess,
                onFailure = onFailure
            )
        )
    }
}
