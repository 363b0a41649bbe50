package com.quanolin.app;

/**
 * $ENTRIES is built once, at class initialization, from values() in declaration order.
 */
public enum WatchlistSortField {
    Custom,
    Tag,
    Name,
    Price,
    Percent;

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
