/*
 * Wraps one captured state so that a one-argument callback updates it through one of nineteen
 * functions picked by kind. Most branches cast the argument to String and pass it before the
 * state. Kinds 0 and 16 instead take a List and pass the state first.
 */
package com.quanolin.app;

import java.util.List;

import l0.b1_2;

/** One-argument callback that forwards to the lambda body selected by kind, passing the captured state. */
public final class ScopedCallbackRouter implements e5.c_2 {
    public final b1_2 scope;
    public final int kind;

    /**
     * The kind must agree with the argument the caller will deliver. A String kind given a List,
     * or the reverse, throws ClassCastException on invoke.
     */
    public ScopedCallbackRouter(int kind, b1_2 scope) {
        this.kind = kind;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object arg0) {
        // The switch is re-evaluated on every call; nothing from earlier calls is kept besides the
        // captured state.
        switch (kind) {
            case 0:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.updateListState(scope, (List) arg0);
            case 1:
                return MarketDetailUiKt$StockAlertDialog$4.invoke$setThresholdFromText((String) arg0, scope);
            // Kinds 2 through 9 each belong to one filter field, so the kind chosen at
            // construction decides which field the entered text reaches.
            case 2:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$2.setMinPrice((String) arg0, scope);
            case 3:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$2.setMaxPrice((String) arg0, scope);
            case 4:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$2.setMinPercent((String) arg0, scope);
            case 5:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$2.setMaxPercent((String) arg0, scope);
            case 6:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$5.setMinAmountWan((String) arg0, scope);
            case 7:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$5.setMinTurnover((String) arg0, scope);
            case 8:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$5.setMinAmplitude((String) arg0, scope);
            case 9:
                return MarketResearchUiKt$WatchlistFilterScreen$1$2$6.onMinCapitalInput((String) arg0, scope);
            case 10:
                return WatchlistComponentsUiKt$TagPickerRow$1.updateCustomName((String) arg0, scope);
            case 11:
                return WatchlistComponentsUiKt$TagSettingsScreen$3$1$3$1.updateNameInput((String) arg0, scope);
            // Kinds 12 and 13 go to the same dialog but update different values; only the kind
            // tells them apart.
            case 12:
                return WatchlistMonitorUiKt$BatchStockAlertDialog$3.updateThreshold((String) arg0, scope);
            case 13:
                return WatchlistMonitorUiKt$BatchStockAlertDialog$3.updateCooldown((String) arg0, scope);
            case 14:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$1.updateCompareSymbol((String) arg0, scope);
            case 15:
                return WatchlistSearchUiKt$WatchlistSearchScreen$1$1.updateQueryFromText((String) arg0, scope);
            case 16:
                return NotificationAndDesignUiKt.updateRecords(scope, (List) arg0);
            case 17:
                return WatchlistMonitorUiKt.updateTextInput((String) arg0, scope);
            // Kind 18 and any out-of-range kind toggle a symbol.
            default:
                return WatchlistSearchUiKt.toggleSymbol((String) arg0, scope);
        }
    }
}
