/*
 * Formats a Double for the captured stock, as an amount delta for variant 0 or as a ratio for any
 * other value.
 */
package com.quanolin.app;

public final class StockDoubleCallback implements e5.c_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final WatchStock stock;

    public StockDoubleCallback(int variant, WatchStock stock) {
        this.variant = variant;
        this.stock = stock;
    }

    @Override
    public final Object invoke(Object obj) {
        int variant = this.variant;
        // The argument is unboxed before the switch, so a null throws NullPointerException
        // whatever the variant.
        Double amount = (Double) obj;
        switch (variant) {
            case 0:
                return MarketDetailUiKt.formatStockAmountDelta(this.stock, amount.doubleValue());
            default:
                return MarketDetailUiKt.formatStockAmountRatio(this.stock, amount.doubleValue());
        }
    }
}
