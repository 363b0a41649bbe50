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

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
