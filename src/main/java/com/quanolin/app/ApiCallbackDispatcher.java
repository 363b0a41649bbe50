/*
 * Routes one argument to one of thirty static helpers, picked by the variant fixed at
 * construction, so a single class can stand in for many one-argument callbacks. invoke casts its
 * argument to the type the chosen helper expects and returns that helper's result unchanged. No
 * state is kept beyond variant, so an instance can be reused for any number of calls.
 */
package com.quanolin.app;

import m.j_2;

public final class ApiCallbackDispatcher implements e5.c_2 {
    // Selects the call made by invoke.
    public final int variant;

    /**
     * The value is not range-checked; anything outside 0 to 28 falls to the default branch.
     */
    public ApiCallbackDispatcher(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each case casts obj before the call, so an argument of the wrong type for the variant
        // throws ClassCastException before the helper runs; a null passes the cast, and what
        // follows depends on the helper.
        switch (this.variant) {
            case 0:
                // Variant 0 takes an Integer; variants 1 to 4, 20 and 26 all take a WatchStock.
                return AccountUiKt$loadAccountAvatar$2.doubleValue((Integer) obj);
            case 1:
                return ApiClient$preloadVisibleStockCharts$2.isTradable((WatchStock) obj);
            case 2:
                return ApiClient$preloadVisibleStockCharts$2.normalizedSymbolOf((WatchStock) obj);
            case 3:
                return ApiClient$syncWatchlistFromXueqiuCookie$2.normalizeSymbol((WatchStock) obj);
            case 4:
                return ApiClient$synchronizeMarketSnapshotBatches$2$1.availableChartPeriods((WatchStock) obj);
            case 5:
                // Variants 5 to 8 pass the same argument type to four slide transition builders:
                // pop-exit, enter, exit and pop-enter, in that order of case numbers.
                return MainActivityKt$QuanoLinApp$28.createPopExitSlideTransition((j_2) obj);
            case 6:
                return MainActivityKt$QuanoLinApp$28.createEnterSlideTransition((j_2) obj);
            case 7:
                return MainActivityKt$QuanoLinApp$28.createExitSlideTransition((j_2) obj);
            case 8:
                return MainActivityKt$QuanoLinApp$28.createPopEnterSlideTransition((j_2) obj);
            case 9:
                // Variants 9, 11, 12 and 21 all take a Long.
                return MainActivityKt$QuanoLinApp$6$1.onTimeTick((Long) obj);
            case 10:
                return MainActivityKt$QuanoLinApp$refreshCubes$1.symbolAndStatus((CubeSummary) obj);
            case 11:
                return MarketDetailUiKt$StockDetailHeader$3$1.ignoreLong((Long) obj);
            case 12:
                return MarketDetailUiKt$StockDetailScreen$8$1.invokeSuspendUnit((Long) obj);
            case 13:
                // Variants 13 to 19 each turn a StockComparisonItem into one column's text: price,
                // day change, month change, year change, turnover, amplitude and market cap.
                return MarketResearchUiKt$ComparisonMatrix$1.priceText((StockComparisonItem) obj);
            case 14:
                return MarketResearchUiKt$ComparisonMatrix$1.dayChangeText((StockComparisonItem) obj);
            case 15:
                return MarketResearchUiKt$ComparisonMatrix$1.monthChangeText((StockComparisonItem) obj);
            case 16:
                return MarketResearchUiKt$ComparisonMatrix$1.yearChangeText((StockComparisonItem) obj);
            case 17:
                return MarketResearchUiKt$ComparisonMatrix$1.turnoverText((StockComparisonItem) obj);
            case 18:
                return MarketResearchUiKt$ComparisonMatrix$1.amplitudeText((StockComparisonItem) obj);
            case 19:
                return MarketResearchUiKt$ComparisonMatrix$1.marketCapText((StockComparisonItem) obj);
            case 20:
                return WatchlistMonitorUiKt$WatchlistScreen$7$1.normalizeSymbol((WatchStock) obj);
            case 21:
                return WatchlistMonitorUiKt$WatchlistScreen$9$1.onFrame((Long) obj);
            case 22:
                // Variants 22, 25 and 28 take a String, and 23, 24 and 27 take their own model
                // types.
                return AccountSettingsUiKt.acceptAccountHomeText((String) obj);
            case 23:
                return ApiClient.buildChartCacheKey((StockChart) obj);
            case 24:
                return ApiClient.formatOrderBookLevels((OrderBook) obj);
            case 25:
                return ApiClient.encodeQueryValue((String) obj);
            case 26:
                return ApiClient.resolveStockSymbol((WatchStock) obj);
            case 27:
                return ApiClient.parseQuoteResponse((n5.d_2) obj);
            case 28:
                return ApiClient.decodeResponseBody((String) obj);
            default:
                // Every variant above 28, and any negative one, lands here and needs a Byte.
                return ApiClientKt.toHexByte((Byte) obj);
        }
    }
}
