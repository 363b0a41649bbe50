/*
 * Fetches cube payloads for a batch of symbols at the same time, with one child coroutine per
 * symbol in a shared scope. It returns the successful payloads in the batch's original order.
 */
package com.quanolin.app

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ApiClient.fetchCubePayloads(
    batch: List<String>,
    cookie: String
): List<ClientCubePayload> = coroutineScope {
    // Symbols that fail are logged and left out of the result.
    batch.map { symbol ->
        async {
            runCatching {
                // Each payload keeps its symbol, so callers can still match results after failures
                // have shortened the list.
                ClientCubePayload(symbol, fetchXueqiuCubePayloadOnDevice(symbol, cookie))
            }.onFailure { error ->
                sendClientLog(
                    "warn",
                    "cube_relay",
                    "组合详情分钟采集失败",
                    "symbol=$symbol error=${error.javaClass.simpleName} message=${error.message.orEmpty()}"
                )
            }.getOrNull()
        }
    }.mapNotNull { it.await() }
}
