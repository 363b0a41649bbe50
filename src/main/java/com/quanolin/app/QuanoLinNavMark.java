package com.quanolin.app;

/**
 * Adding or moving a mark shifts the ordinals of the marks after it and the order of $ENTRIES.
 */
public enum QuanoLinNavMark {
    Watchlist,
    Monitor,
    Notifications,
    Account;

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
