/*
 * Thirteen screens in declaration order, so ordinals run from Watchlist at 0 to About at 12;
 * getEntries returns one list cached at class load.
 */
package com.quanolin.app;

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

    private static final kotlin.enums.EnumEntries<Screen> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<Screen> getEntries() {
        return $ENTRIES;
    }
}
