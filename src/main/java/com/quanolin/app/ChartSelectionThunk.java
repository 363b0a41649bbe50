/*
 * Runs, with no arguments, either notifyPeriodChange (kind 0) or removeItem (any other kind),
 * passing the captured callback and type string; both are fixed at construction, so each call
 * repeats the same action.
 */
package com.quanolin.app;

import e5.a_2;
import e5.c_2;

public final class ChartSelectionThunk implements a_2 {
    public final int kind;
    public final c_2 state;
    public final String type;

    public ChartSelectionThunk(c_2 state, String type, int kind) {
        this.kind = kind;
        this.state = state;
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MarketDetailUiKt$StockChartCard$2.notifyPeriodChange(this.state, this.type);
            default:
                return MarketResearchUiKt$CompareSelectionPanel$1.removeItem(this.state, this.type);
        }
    }
}
