/*
 * Gives each thread its own number format, created on that thread's first get. Kind 0 yields the
 * two-decimal format and any other kind the zero-decimal one.
 */
package com.quanolin.app;

import java.util.function.Supplier;

public final class SupplierThreadLocal extends ThreadLocal {
    // Selects which per-thread format is created.
    public final int kind;
    public final Supplier supplier;


    public SupplierThreadLocal(Supplier supplier, int kind) {
        this.kind = kind;
        this.supplier = supplier;
    }

    @Override
    public final Object initialValue() {
        switch (this.kind) {
            case 0:
                ((AppUtilitySupplier) this.supplier).getClass();
                // The cast and getClass call above throw if the supplier is null or not an
                // AppUtilitySupplier, so no format is returned in that case.
                return AppUtilityUiKt.getTwoDecimalFormat();
            default:
                ((AppUtilitySupplier) this.supplier).getClass();
                return AppUtilityUiKt.getZeroDecimalFormat();
        }
    }

}
