package com.quanolin.app;

/**
 * Four navigation marks, Watchlist ordinal 0 through Account 3; getEntries returns one list cached
 * at class load.
 */
public enum QuanoLinNavMark {
    Watchlist,
    Monitor,
    Notifications,
    Account;

    private static final kotlin.enums.EnumEntries<QuanoLinNavMark> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<QuanoLinNavMark> getEntries() {
        return $ENTRIES;
    }
}
