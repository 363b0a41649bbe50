/*
 * Forwards an incoming StockChart (kind 0) or OrderBook (any other kind) to its update handler,
 * together with the captured scope and two state holders.
 */
package com.quanolin.app;

import e5.c_2;

import l0.b1_2;

import p5.a0_2;

public final class ChartOrderHandler implements c_2 {
    public final b1_2 apiClient;
    public final int kind;
    public final a0_2 scope;
    public final b1_2 state;

    public ChartOrderHandler(a0_2 scope, b1_2 state, b1_2 callbackState, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.state = state;
        // The callbackState argument lands in the apiClient field, which invoke passes third.
        this.apiClient = callbackState;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MainActivityKt$QuanoLinApp$21$1.onChartUpdate(this.scope, this.state, this.apiClient, (StockChart) value);
            default:
                return MainActivityKt$QuanoLinApp$21$1.onOrderBookUpdate(this.scope, this.state, this.apiClient, (OrderBook) value);
        }
    }
}
