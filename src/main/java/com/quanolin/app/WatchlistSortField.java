/*
 * Five sort fields, Custom first at ordinal 0; getEntries returns one list cached from values() at
 * class load.
 */
package com.quanolin.app;

public enum WatchlistSortField {
    Custom,
    Tag,
    Name,
    Price,
    Percent;

    private static final kotlin.enums.EnumEntries<WatchlistSortField> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<WatchlistSortField> getEntries() {
        return $ENTRIES;
    }
}
