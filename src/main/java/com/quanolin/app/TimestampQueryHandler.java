/*
 * Passes a captured long and the incoming a_2 to runDeleteOldCharts when kind is 0, otherwise to
 * runDeleteOldOrderBooks; the long is fixed at construction, so every invoke uses the same value.
 */
package com.quanolin.app;

import e5.c_2;

import j4.a_2;

public final class TimestampQueryHandler implements c_2 {
    public final int kind;
    public final long value;

    public TimestampQueryHandler(int kind, long value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MarketCacheDao_Impl.runDeleteOldCharts(this.value, (a_2) value);
            default:
                return MarketCacheDao_Impl.runDeleteOldOrderBooks(this.value, (a_2) value);
        }
    }
}
