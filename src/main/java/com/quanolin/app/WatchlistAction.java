package com.quanolin.app;

/**
 * This enum is package-private, so only code in com.quanolin.app can name these actions.
 */
enum WatchlistAction {
    Search,
    Filter,
    Tag,
    Compare,
    Manage;

    private static final kotlin.enums.EnumEntries<WatchlistAction> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<WatchlistAction> getEntries() {
        return $ENTRIES;
    }
}
