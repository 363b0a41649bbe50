/*
 * Raw Supplier whose get returns AppUtilityUiKt's two-decimal format for kind 0 and its
 * zero-decimal format for any other kind; callers cast the Object result.
 */
package com.quanolin.app;

import java.util.function.Supplier;

public final class AppUtilitySupplier implements Supplier {

    // Selects which function get forwards to.
    public final int kind;

    public AppUtilitySupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return switch (kind) {
            case 0 -> AppUtilityUiKt.getTwoDecimalFormat();
            default -> AppUtilityUiKt.getZeroDecimalFormat();
        };
    }
}
