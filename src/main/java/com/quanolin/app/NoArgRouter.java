/*
 * Binds one captured state to a zero-argument action, so any of eighteen functions that clear,
 * open, toggle, enable or mark something can be passed where a parameterless callback is expected.
 * The kind picks the function, and the state is its sole argument.
 */
package com.quanolin.app;

import l0.b1_2;

/** Zero-argument action over one captured state; kind selects the target function. */
public final class NoArgRouter implements e5.a_2 {
    /**
     * The same state instance is passed on every invocation, so repeated calls act on one shared
     * state.
     */
    public final b1_2 scope;
    public final int kind;

    /**
     * Kind is not range-checked; any value outside 0 to 16 falls to the last function.
     */
    public NoArgRouter(int kind, b1_2 scope) {
        this.kind = kind;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        // Nothing is computed here; the chosen function's own return value is handed back
        // unchanged.
        switch (kind) {
            case 0:
                return MainActivityKt$QuanoLinApp$14$1.markNetworkReady(scope);
            case 1:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.clearTagEditMessage(scope);
            case 2:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.clearSymbolMessage(scope);
            case 3:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2$30$1$1.markAccountNetworkReady(scope);
            case 4:
                return MarketDetailUiKt$StockDetailScreen$9$1$1.openAlertDialog(scope);
            case 5:
                return WatchlistComponentsUiKt$TagSettingsScreen$3$1$1.toggleReorderMode(scope);
            case 6:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$1.clearCompareSymbols(scope);
            case 7:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$2.clearBatchSymbols(scope);
            case 8:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$2.openBatchTagDialog(scope);
            case 9:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$2.openBatchAlertDialog(scope);
            case 10:
                return AccountSettingsUiKt.enableAccountHomeFlag(scope);
            case 11:
                return AccountSettingsUiKt.clearAccountHomeFlag(scope);
            case 12:
                return MarketResearchUiKt.toggleAdvancedFilters(scope);
            case 13:
                return NotificationAndDesignUiKt.selectRecordsTab(scope);
            case 14:
                return WatchlistComponentsUiKt.tagHeatRow(scope);
            case 15:
                return WatchlistMonitorUiKt.enableWatchlistFlag(scope);
            case 16:
                return WatchlistMonitorUiKt.clearWatchlistFlag(scope);
            // Reached for kind 17 and for every out-of-range kind, so an unexpected kind clears
            // the selected symbols instead of failing.
            default:
                return WatchlistSearchUiKt.clearSelectedSymbols(scope);
        }
    }
}
