/*
 * Passes two captured strings with the incoming value to applySelectedSemantics (kind 0, as u_2)
 * or queryChartRow (other kinds, as a_2).
 */
package com.quanolin.app;

import e5.c_2;

import e2.u_2;

import j4.a_2;

public final class SymbolQueryHandler implements c_2 {
    public final int kind;
    public final String symbol;
    public final String value;

    /**
     * The parameter named kind is stored as symbol, symbol as value, and value as the kind.
     */
    public SymbolQueryHandler(String kind, String symbol, int value) {
        this.kind = value;
        this.symbol = kind;
        this.value = symbol;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MarketDetailUiKt$StockChartCard$2.applySelectedSemantics(this.symbol, this.value, (u_2) value);
            default:
                return MarketCacheDao_Impl.queryChartRow(this.symbol, this.value, (a_2) value);
        }
    }
}
