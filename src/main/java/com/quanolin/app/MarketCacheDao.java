/*
 * Declares a cache store for quotes, charts, market snapshots and order books, split into reads,
 * put writes and deletions. Each method takes a kotlin Continuation and returns Object, the shape
 * Kotlin gives a suspend function, so Java callers must supply a continuation and be ready for a
 * suspension marker as the result.
 */
package com.quanolin.app;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface MarketCacheDao {
    Object quotes(Continuation<? super List<CachedQuoteEntity>> continuation);

    Object chart(String symbol, String period, Continuation<? super CachedChartEntity> continuation);

    Object snapshots(List<String> list, Continuation<? super List<CachedMarketSnapshotEntity>> continuation);

    /**
     * The single-snapshot lookup takes symbol, dataset and period together, while the list forms
     * take several symbols in one call.
     */
    Object snapshot(String symbol, String dataset, String period, Continuation<? super CachedMarketSnapshotEntity> continuation);

    Object snapshotsForPeriod(List<String> list, String dataset, String period, Continuation<? super List<CachedMarketSnapshotEntity>> continuation);

    Object snapshotGenerations(List<String> list, Continuation<? super List<CachedMarketSnapshotGeneration>> continuation);

    Object orderBook(String symbol, Continuation<? super CachedOrderBookEntity> continuation);

    Object putQuotes(List<CachedQuoteEntity> list, Continuation<? super Unit> continuation);

    Object putChart(CachedChartEntity cachedChartEntity, Continuation<? super Unit> continuation);

    Object putSnapshots(List<CachedMarketSnapshotEntity> list, Continuation<? super Unit> continuation);

    Object putOrderBook(CachedOrderBookEntity cachedOrderBookEntity, Continuation<? super Unit> continuation);

    Object deleteQuotesNotIn(List<String> list, Continuation<? super Unit> continuation);

    Object deleteOldCharts(long cutoff, Continuation<? super Unit> continuation);

    Object deleteOldOrderBooks(long cutoff, Continuation<? super Unit> continuation);
}
