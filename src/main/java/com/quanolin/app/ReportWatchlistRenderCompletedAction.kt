/*
 * Packages a call to reportWatchlistRenderCompleted as a no-argument function object, so it can be
 * passed wherever a () -> Unit is expected. The atomics, API client and watchlist state are
 * captured at construction and forwarded unchanged on every invocation.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

internal class ReportWatchlistRenderCompletedAction(
    private val pendingWatchlistRenderAtNanos: AtomicLong,
    private val lastWatchlistRenderReportAtMs: AtomicLong,
    private val api: ApiClient,
    private val pendingWatchlistRenderReason: AtomicReference<String>,
    private val watchlist: MutableState<List<WatchStock>>
) : () -> Unit {
    /**
     * The captured fields are references to shared holders, so each call reads whatever pending
     * time, reason and list have been stored since construction.
     */
    override fun invoke() {
        reportWatchlistRenderCompleted(
            pendingWatchlistRenderAtNanos,
            lastWatchlistRenderReportAtMs,
            api,
            pendingWatchlistRenderReason,
            watchlist
        )
    }
}
