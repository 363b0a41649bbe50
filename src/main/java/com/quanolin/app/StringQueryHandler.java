package com.quanolin.app;

import e5.c_2;

import e2.u_2;

import j4.a_2;

/**
 * Kind 0 expects an a_2 for queryOrderBookRow. Other kinds apply the string as semantics to a u_2,
 * and anything outside 0 to 3 reaches QuanoLinNavIconsKt.
 */
public final class StringQueryHandler implements c_2 {
    public final int kind;
    public final String value;

    public StringQueryHandler(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MarketCacheDao_Impl.queryOrderBookRow(this.value, (a_2) value);
            case 1:
                return MarketDetailUiKt.contentDescriptionSemantics(this.value, (u_2) value);
            case 2:
                return TechIconSystemKt.applySemanticsLabel(this.value, (u_2) value);
            case 3:
                return WatchlistComponentsUiKt.quoteTextSemantics(this.value, (u_2) value);
            default:
                return QuanoLinNavIconsKt.applySemantics(this.value, (u_2) value);
        }
    }
}
