/*
 * Runs one of two cache writes for a captured list: invoke receives an a_2 value and passes it,
 * after the DAO and list, to putSnapshotsInTransaction (kind 0) or putQuotesInTransaction (any
 * other kind).
 */
package com.quanolin.app;

import java.util.List;

import e5.c_2;

import j4.a_2;

public final class MarketCacheQueryHandler implements c_2 {
    public final MarketCacheDao_Impl apiClient;
    public final int kind;
    public final List query;

    public MarketCacheQueryHandler(MarketCacheDao_Impl marketCacheDao_Impl, List list, int kind) {
        this.kind = kind;
        this.apiClient = marketCacheDao_Impl;
        this.query = list;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MarketCacheDao_Impl.putSnapshotsInTransaction(this.apiClient, this.query, (a_2) value);
            default:
                return MarketCacheDao_Impl.putQuotesInTransaction(this.apiClient, this.query, (a_2) value);
        }
    }
}
