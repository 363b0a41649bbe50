package com.quanolin.app;

/**
 * Four operation states; getEntries hands back one list cached from values() at class load.
 */
public enum OperationState {
    Idle,
    Processing,
    Success,
    Failed;

    private static final kotlin.enums.EnumEntries<OperationState> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<OperationState> getEntries() {
        return $ENTRIES;
    }
}
