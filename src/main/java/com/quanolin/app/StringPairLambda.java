/*
 * Stateless two-argument function whose variant picks how the pair is handled. Variant 0 passes
 * two Strings to handleDetailStringPair, 1 builds a tag item key from an Integer and a
 * WatchlistTag, and others build a watch stock key from an Integer and a WatchStock.
 */
package com.quanolin.app;

import e5.e_2;

public final class StringPairLambda implements e_2 {

    public final int variant;

    public StringPairLambda(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.variant) {
            case 0: {
                return MarketDetailUiKt.handleDetailStringPair((String)object, (String)object2);
            }
            case 1: {
                return WatchlistComponentsUiKt.tagItemKey((Integer)object, (WatchlistTag)object2);
            }
        }
        return WatchlistMonitorUiKt.watchStockItemKey((Integer)object, (WatchStock)object2);
    }
}
