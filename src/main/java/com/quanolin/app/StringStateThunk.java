/*
 * Pairs a string with a state holder and, on a no-argument invoke, gives both to one of four
 * handlers chosen by kind; kind 3 and any value outside 0 to 2 go to selectTab.
 */
package com.quanolin.app;

import e5.a_2;

import l0.b1_2;

public final class StringStateThunk implements a_2 {
    public final b1_2 callbackState;
    public final int kind;
    public final String value;

    public StringStateThunk(String value, b1_2 callbackState, int kind) {
        this.kind = kind;
        // Both values stay fixed, so each invoke repeats the same call with the same string.
        this.value = value;
        this.callbackState = callbackState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MarketDetailUiKt$StockAlertDialog$4.selectType(this.value, this.callbackState);
            case 1:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$1.toggleBoard(this.value, this.callbackState);
            case 2:
                return WatchlistMonitorUiKt$BatchStockAlertDialog$3.setAlertType(this.value, this.callbackState);
            default:
                return NotificationAndDesignUiKt.selectTab(this.value, this.callbackState);
        }
    }
}
