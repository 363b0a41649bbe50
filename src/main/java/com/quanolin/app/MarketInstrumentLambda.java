/*
 * Single-argument navigation handler that carries an ApiClient, three b1_2 holders, a Screen and a
 * d0_2 value, and hands them with the tapped item to one of three open functions. The item's type
 * depends on variant: MarketInstrument for 0, StockComparisonItem for 1, WatchStock otherwise.
 */
package com.quanolin.app;

import e5.c_2;
import l0.b1_2;

import z3.d0_2;

public final class MarketInstrumentLambda implements c_2 {

    public final int variant;
    public final ApiClient client;
    public final b1_2 first;
    public final b1_2 second;
    public final b1_2 third;
    public final Screen screen;
    public final d0_2 repository;

    public MarketInstrumentLambda(ApiClient apiClient, b1_2 first, b1_2 second, b1_2 third, Screen screen, d0_2 repository, int variant) {
        this.variant = variant;
        this.client = apiClient;
        this.first = first;
        this.second = second;
        this.third = third;
        this.screen = screen;
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object object) {
        // Each target receives the same six captured values in the same order, and only the
        // argument cast differs. An item of the wrong type for the variant throws
        // ClassCastException.
        switch (this.variant) {
            case 0: {
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.openMarketInstrument(this.client, this.first, this.second, this.third, this.screen, this.repository, (MarketInstrument)object);
            }
            case 1: {
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.openComparedStock(this.client, this.first, this.second, this.third, this.screen, this.repository, (StockComparisonItem)object);
            }
        }
        return MainActivityKt$QuanoLinApp$28$1$5$1$2.openWatchStockDetail(this.client, this.first, this.second, this.third, this.screen, this.repository, (WatchStock)object);
    }
}
