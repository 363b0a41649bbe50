/*
 * Combines a captured string and list with the incoming value: kinds 0 to 2 run a cache query or
 * delete against an a_2, and any other kind applies list semantics to a u_2.
 */
package com.quanolin.app;

import java.util.List;

import e2.u_2;

import e5.c_2;

import j4.a_2;

public final class TagQueryHandler implements c_2 {
    public final int kind;
    public final List query;
    public final String value;

    public TagQueryHandler(int kind, String value, List list) {
        this.kind = kind;
        this.value = value;
        // The list reference is stored as given, so the chosen call sees its contents as they are
        // at invoke time.
        this.query = list;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MarketCacheDao_Impl.querySnapshotGenerations(this.value, this.query, (a_2) value);
            case 1:
                return MarketCacheDao_Impl.querySnapshots(this.value, this.query, (a_2) value);
            case 2:
                return MarketCacheDao_Impl.runDeleteQuotesNotIn(this.value, this.query, (a_2) value);
            default:
                return MarketDetailUiKt.applyListSemantics(this.value, this.query, (u_2) value);
        }
    }
}
