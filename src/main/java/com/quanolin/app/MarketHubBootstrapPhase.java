package com.quanolin.app;

/**
 * values() lists phases in declaration order. Inserting or reordering phases changes their
 * ordinals and the order $ENTRIES is built from.
 */
public enum MarketHubBootstrapPhase {
    Waiting,
    Loading,
    Ready,
    Disabled,
    Failed;

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
