package com.quanolin.app;

/**
 * Reordering screens changes their ordinals and the order $ENTRIES is built from, because values()
 * follows declaration order.
 */
public enum Screen {
    Watchlist,
    WatchlistSearch,
    Home,
    Login,
    Detail,
    StockDetail,
    StockCompare,
    Notifications,
    AccountConnection,
    Settings,
    TagSettings,
    WatchlistFilter,
    About;

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
