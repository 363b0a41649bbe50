/*
 * Keeps live quote streams open for the watchlist plus the selected stock, and reconnects three
 * seconds after each disconnect until the coroutine is cancelled. Symbols are split into chunks,
 * each served by its own stream. Callbacks push quote batches into a channel and write the chart,
 * order book and monitor revision into Compose state through scope.launch. One CompletableDeferred
 * per round is completed by any failure or failed open, which ends that round for all streams.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.sse.EventSource

internal suspend fun CoroutineScope.watchQuoteStreamLoop(
  watchlist: MutableState<List<WatchStock>>,
  selectedStockSymbol: MutableState<String?>,
  profile: MutableState<XueqiuProfile?>,
  marketHubEnabled: MutableState<Boolean>,
  api: ApiClient,
  scope: CoroutineScope,
  watchQuoteStreamConnected: MutableState<Boolean>,
  streamedQuoteUpdates: Channel<StreamedQuoteBatch>,
  streamedDetailChart: MutableState<StockChart?>,
  streamedDetailOrderBook: MutableState<OrderBook?>,
  monitorStreamRevision: MutableLongState,
  clientLogTimes: MutableMap<String, Long>
) {
  // Built once per call: watchlist or selection changes only take effect when the function is
  // called again. For example, watchlist [A, B] with B selected gives [A, B].
  val symbols =
    buildList {
      addAll(watchlist.value.map { it.symbol })
      selectedStockSymbol.value?.let { add(it) }
    }
      .distinct()
  if (!isValidBoundProfile(profile.value) || !marketHubEnabled.value || symbols.isEmpty()) return
  while (isActive) {
    val disconnected = CompletableDeferred<Unit>()
    // One stream per chunk of at most 100 symbols
    val chunks = symbols.chunked(100)
    // Each reconnect round starts with a fresh counter and stream list.
    var readyStreamCount = 0
    val streams = mutableListOf<EventSource>()
    fun disconnectAllStreams() {
      streams.forEach { it.cancel() }
    }
    // For example, 250 symbols give chunks of 100, 100 and 50, so the connected flag turns true
    // only after the third onOpen.
    chunks.forEach { chunk ->
      val stream =
        api.openQuoteStream(
          symbols = chunk,
          onOpen = {
            scope.launch {
              readyStreamCount += 1
              if (readyStreamCount >= chunks.size) watchQuoteStreamConnected.value = true
            }
          },
          onQuotes = { batch ->
            if (batch.isNotEmpty()) streamedQuoteUpdates.trySend(StreamedQuoteBatch(batch, System.nanoTime()))
          },
          onChart = { chart ->
            if (normalizeStockSymbol(chart.symbol) == normalizeStockSymbol(selectedStockSymbol.value.orEmpty())) {
              // Only data for the currently selected symbol is kept, compared after normalizing
              // both sides.
              scope.launch { streamedDetailChart.value = chart }
            }
          },
          onOrderBook = { book ->
            if (normalizeStockSymbol(book.symbol) == normalizeStockSymbol(selectedStockSymbol.value.orEmpty())) {
              scope.launch { streamedDetailOrderBook.value = book }
            }
          },
          onModuleChanged = { action ->
            if (action == "monitor") {
              val nowMs = System.currentTimeMillis()
              // Throttles monitor events to one revision per 500 ms. With a revision of 1000, an
              // event at 1300 is dropped and one at 1500 is stored.
              if (nowMs - monitorStreamRevision.longValue >= 500L) {
                scope.launch { monitorStreamRevision.longValue = nowMs }
              }
            }
          },
          onFailure = { throwable ->
            disconnected.complete(Unit)
            if (!isExpectedQuoteStreamDisconnect(throwable)) {
              // Expected disconnects skip this report. reportClientIssue is rate-limited by key
              // through clientLogTimes at 30 minutes.
              scope.launch {
                watchQuoteStreamConnected.value = false
                reportClientIssue(
                  clientLogTimes = clientLogTimes,
                  client = api,
                  key = "watchlist_sse_failed",
                  stage = "quote",
                  title = "实时行情连接中断",
                  detail = "type=${throwable.javaClass.simpleName} message=${throwable.message.orEmpty()}",
                  minIntervalMillis = 30 * 60 * 1000L
                )
              }
            }
          }
        )
      // A null return means that chunk's stream did not open and is not tracked.
      if (stream != null) streams += stream
    }
    // If any chunk failed to open, the round ends at once, closing the others, and a retry follows
    // after the delay.
    if (streams.size != chunks.size) disconnected.complete(Unit)
    // On cancellation, await throws; streams are closed and the flag cleared before rethrowing,
    // which stops the loop.
    try {
      disconnected.await()
    } catch (throwable: Throwable) {
      disconnectAllStreams()
      watchQuoteStreamConnected.value = false
      throw throwable
    }
    disconnectAllStreams()
    watchQuoteStreamConnected.value = false
    // Pause before opening a new round of streams.
    delay(3000)
  }
}
