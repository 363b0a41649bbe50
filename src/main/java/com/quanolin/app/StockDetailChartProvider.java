/*
 * One-argument callback that, given a scope object, builds the stock chart items of the market
 * detail screen by passing eleven captured values to MarketDetailUiKt.stockChartItems. The fields
 * keep references to the caller's objects. The same AtomicBoolean, ConcurrentHashMap and key set
 * therefore reach every invocation, and changes made to them elsewhere are visible when invoke
 * runs.
 */
package com.quanolin.app;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import l0.b1_2;

public final class StockDetailChartProvider implements e5.c_2 {
    public final String symbol;
    public final b1_2 state;
    public final e5.a_2 onTap;
    public final AtomicBoolean loading;
    /**
     * Fixed at construction, so every invoke passes the same timestamp.
     */
    public final long timestamp;
    public final MarketRepository repository;
    public final l0.t2_2 config;
    public final StockChart chart;
    public final ConcurrentHashMap cache;
    public final StockDetailViewModel viewModel;
    public final ConcurrentHashMap.KeySetView keys;


    public StockDetailChartProvider(String symbol, b1_2 state, e5.a_2 onTap, AtomicBoolean loading, long timestamp, MarketRepository repository, b1_2 config, StockChart chart, ConcurrentHashMap cache, StockDetailViewModel viewModel, ConcurrentHashMap.KeySetView keys) {
        this.symbol = symbol;
        this.state = state;
        this.onTap = onTap;
        this.loading = loading;
        this.timestamp = timestamp;
        this.repository = repository;
        this.config = config;
        this.chart = chart;
        this.cache = cache;
        this.viewModel = viewModel;
        this.keys = keys;
    }

    @Override
    public final Object invoke(Object scope) {
        return MarketDetailUiKt.stockChartItems(this.symbol, this.state, this.onTap, this.loading, this.timestamp, this.repository, this.config, this.chart, this.cache, this.viewModel, this.keys, (w.t_2) scope);
    }

}
