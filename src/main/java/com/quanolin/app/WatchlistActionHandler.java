/*
 * Routes one argument from the watchlist screen to one of three handlers, each given the same
 * captured set of state values. Variants 0 and 1 take a WatchStock and differ only in the handler
 * called; variant 2 takes a WatchlistSortField. contentPadding and selectedStock change type with
 * the variant: for 0 and 1 they are the same type as the other state fields, while for 2
 * contentPadding holds a composable callback.
 */
package com.quanolin.app;

import l0.b1_2;

public final class WatchlistActionHandler implements e5.c_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final b1_2 error;
    public final b1_2 cubeStocks;
    public final b1_2 refreshing;
    public final b1_2 isEditMode;
    public final b1_2 selectedStock;
    public final Object contentPadding;

    /**
     * Fixes variant 2, the sort path, the only one whose contentPadding is a callback rather than
     * a state value.
     */
    public WatchlistActionHandler(b1_2 isEditMode, e5.e_2 contentPadding, b1_2 error, b1_2 cubeStocks, b1_2 refreshing, l0.z0_2 selectedStock) {
        this.variant = 2;
        this.isEditMode = isEditMode;
        this.contentPadding = contentPadding;
        this.error = error;
        this.cubeStocks = cubeStocks;
        this.refreshing = refreshing;
        this.selectedStock = selectedStock;
    }

    @Override
    public final Object invoke(Object obj) {
        // Variants 0 and 1 pass contentPadding fifth, just before selectedStock; variant 2 passes
        // it second, so argument order differs between the paths.
        switch (this.variant) {
            case 0:
                WatchStock watchStock = (WatchStock) obj;
                return WatchlistMonitorUiKt.onStockRowAction(
                        this.isEditMode,
                        this.error,
                        this.cubeStocks,
                        this.refreshing,
                        (b1_2) this.contentPadding,
                        this.selectedStock,
                        watchStock
                );
            case 1:
                WatchStock selected = (WatchStock) obj;
                return WatchlistMonitorUiKt.onStockRowSelect(
                        this.isEditMode,
                        this.error,
                        this.cubeStocks,
                        this.refreshing,
                        (b1_2) this.contentPadding,
                        this.selectedStock,
                        selected
                );
            default:
                WatchlistSortField watchlistSortField = (WatchlistSortField) obj;
                return WatchlistMonitorUiKt.onSortFieldChanged(
                        this.isEditMode,
                        (e5.e_2) this.contentPadding,
                        this.error,
                        this.cubeStocks,
                        this.refreshing,
                        (l0.z0_2) this.selectedStock,
                        watchlistSortField
                );
        }
    }

    /**
     * Used for the stock-row paths; a variant other than 0 or 1 passed here reaches the sort
     * branch, whose casts of contentPadding and selectedStock expect the other constructor's
     * types.
     */
    public WatchlistActionHandler(b1_2 isEditMode, b1_2 error, b1_2 cubeStocks, b1_2 refreshing, b1_2 contentPadding, b1_2 selectedStock, int variant) {
        this.variant = variant;
        this.isEditMode = isEditMode;
        this.error = error;
        this.cubeStocks = cubeStocks;
        this.refreshing = refreshing;
        this.contentPadding = contentPadding;
        this.selectedStock = selectedStock;
    }
}
