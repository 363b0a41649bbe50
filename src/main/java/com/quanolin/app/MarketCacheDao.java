package com.quanolin.app;

import java.util.List;

/**
 * Reads and writes for cached quotes, charts, snapshots and order books. Every method takes its
 * continuation as the last argument and returns Object.
 */
public interface MarketCacheDao {
    Object quotes(u4.c_2 continuation);

    Object chart(String symbol, String period, u4.c_2 continuation);

    Object snapshots(List<String> list, u4.c_2 continuation);

    Object snapshot(String symbol, String period, String scope, u4.c_2 continuation);

    Object snapshotsForPeriod(List<String> list, String period, String scope, u4.c_2 continuation);

    Object snapshotGenerations(List<String> list, u4.c_2 continuation);

    Object orderBook(String symbol, u4.c_2 continuation);

    Object putQuotes(List<CachedQuoteEntity> list, u4.c_2 continuation);

    Object putChart(CachedChartEntity cachedChartEntity, u4.c_2 continuation);

    Object putSnapshots(List<CachedMarketSnapshotEntity> list, u4.c_2 continuation);

    Object putOrderBook(CachedOrderBookEntity cachedOrderBookEntity, u4.c_2 continuation);

    Object deleteQuotesNotIn(List<String> list, u4.c_2 continuation);

    Object deleteOldCharts(long cutoff, u4.c_2 continuation);

    Object deleteOldOrderBooks(long cutoff, u4.c_2 continuation);
}
