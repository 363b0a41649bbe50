package com.quanolin.app;

/**
 * Declaration order fixes the ordinals and the order of $ENTRIES, so new states belong at the end.
 */
public enum OperationState {
    Idle,
    Processing,
    Success,
    Failed;

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
