/*
 * One-argument mapper whose kind picks one of nine conversions. These are a timestamp label or key
 * from a Long, a map entry, a flag change, an item key, the key, content type or title of a
 * CubeSummary, and the key of a MarketInstrument.
 */
package com.quanolin.app;

public final class WatchlistMapper implements e5.c_2 {
    // Selects which mapping is applied.
    public final int kind;


    public WatchlistMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument is cast per kind, so a value of the wrong type throws ClassCastException.
        // Kinds above 7 or below 0 all map through instrumentKey.
        switch (this.kind) {
            case 0:
                return WatchlistDomainKt.timestampLabel((Long) value);
            case 1:
                return WatchlistDomainKt.timestampKey((Long) value);
            case 2:
                return WatchlistMonitorUiKt.mapEntry((n5.d_2) value);
            case 3:
                return WatchlistMonitorUiKt.onFlagChanged((Boolean) value);
            case 4:
                e2.u_2 itemKey = (e2.u_2) value;
                return WatchlistMonitorUiKt.keyOf(itemKey);
            case 5:
                CubeSummary cubeSummary = (CubeSummary) value;
                return WatchlistMonitorUiKt.cubeSummaryKey(cubeSummary);
            case 6:
                cubeSummary = (CubeSummary) value;
                return WatchlistMonitorUiKt.cubeSummaryContentType(cubeSummary);
            case 7:
                cubeSummary = (CubeSummary) value;
                return WatchlistMonitorUiKt.cubeSummaryTitle(cubeSummary);
            default:
                return WatchlistSearchUiKt.instrumentKey((MarketInstrument) value);
        }
    }

}
