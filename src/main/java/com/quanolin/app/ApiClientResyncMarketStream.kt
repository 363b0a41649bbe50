/*
 * Tries to resynchronize the market stream for the given symbols and logs any failure other than
 * cancellation, then reports an expired-stream IOException to onFailure even if the resync
 * succeeded.
 */
package com.quanolin.app

import java.io.IOException
import java.util.concurrent.CancellationException

internal suspend inline fun ApiClient.resyncMarketStream(
    normalized: List<String>,
    onFailure: (Throwable) -> Unit
) {
    try {
        resynchronizeMarketStream(normalized)
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Throwable) {
        sendClientLog(
            level = "warn",
            area = "cache",
            message = "行情增量重同步失败",
            detail = "symbols=${normalized.size} type=${cause.javaClass.simpleName} message=${cause.message.orEmpty()}"
        )
    }
    onFailure(IOException("行情增量已过期，需要重新同步"))
}
