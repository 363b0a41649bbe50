package com.quanolin.app;

/** Zero-argument action on a watchlist stock, forwarded to the lambda body selected by kind. */
public final class StockActionThunk implements e5.a_2 {
    public final e5.c_2 provider;
    public final int kind;
    public final WatchStock stock;

    public StockActionThunk(e5.c_2 provider, WatchStock stock, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.stock = stock;
    }

    @Override
    public final Object invoke() {
        // Kind 0 opens the row menu. Any other kind performs the row click. Both receive the same
        // provider and stock.
        switch (kind) {
            case 0:
                return WatchlistComponentsUiKt.draggableStockRowMenu(provider, stock);
            default:
                return WatchlistComponentsUiKt.draggableStockRowClick(provider, stock);
        }
    }
}
