/*
 * Debounces watchlist order saves: submit queues a request, and a coroutine launched on the given
 * scope waits debounceMillis, runs only the newest request's save, and passes the result or error
 * to that request's callbacks.
 */
package com.quanolin.app

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WatchlistOrderSaveCoordinator(
    scope: CoroutineScope,
    private val debounceMillis: Long = 180L,
) {
    data class SaveRequest(
        val symbols: List<String>,
        val save: suspend (List<String>) -> Any?,
        val onSuccess: (Any?) -> Unit,
        val onFailure: (Throwable) -> Unit,
    )

    /**
     * Conflated, so an unreceived request is replaced by a newer one and submit never waits.
     */
    private val requests = Channel<SaveRequest>(Channel.CONFLATED)
    init {
        scope.launch {
            for (request in requests) {
                delay(debounceMillis)
                // Only the newest request that arrived during the debounce delay is saved
                val latest = generateSequence(request) {
                    requests.tryReceive().getOrNull()
                }.last()
                try {
                    latest.onSuccess(latest.save(latest.symbols))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    latest.onFailure(e)
                }
            }
        }
    }


    fun submit(
        symbols: List<String>,
        save: suspend (List<String>) -> Any?,
        onSuccess: (Any?) -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        // toList() copies symbols, so later changes to the caller's list do not change the pending
        // save.
        requests.trySend(SaveRequest(symbols.toList(), save, onSuccess, onFailure))
    }
}
