/*
 * Captures a market item list, title, symbol, price, currency, an x0.p_2 value, a click callback
 * and two int codes, then on invoke(a1, a2) passes all of them plus the two call arguments to
 * either the quote chart or the quote summary renderer of MarketDetailUiKt.
 */
package com.quanolin.app;

import java.util.List;

import l0.l_2;

public final class MarketDetailLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final List items;

    public final String title;

    public final String symbol;

    public final double price;

    public final String currency;

    public final x0.p_2 theme;

    public final e5.a_2 onClick;

    public final int changed;

    public final int changed2;

    public MarketDetailLambda(List items, String title, String symbol, double price, String currency, x0.p_2 theme, e5.a_2 onClick, int changed, int changed2, int kind) {
        this.kind = kind;
        this.items = items;
        this.title = title;
        this.symbol = symbol;
        this.price = price;
        this.currency = currency;
        this.theme = theme;
        this.onClick = onClick;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        return switch (kind) {
            // a1 is cast to l_2 and a2 unboxed from Integer, so a non-Integer a2 throws
            // ClassCastException and a null one NullPointerException.
            case 0 -> MarketDetailUiKt.renderQuoteChart(items, title, symbol, price, currency, theme, onClick, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            default -> MarketDetailUiKt.renderQuoteSummary(items, title, symbol, price, currency, theme, onClick, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
        };
    }
}
