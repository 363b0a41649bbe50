/*
 * Lists five bootstrap phases; getEntries returns one list, built once from values() when the
 * class loads.
 */
package com.quanolin.app;

public enum MarketHubBootstrapPhase {
    Waiting,
    Loading,
    Ready,
    Disabled,
    Failed;

    private static final kotlin.enums.EnumEntries<MarketHubBootstrapPhase> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<MarketHubBootstrapPhase> getEntries() {
        return $ENTRIES;
    }
}
