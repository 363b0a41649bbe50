/*
 * Maps a kind code to one of twenty no-argument factory or action calls across the UI and API
 * helpers, so one e5.a_2 type serves for many parameterless callbacks. invoke holds no state
 * besides kind, passes nothing to the callee and returns whatever the callee returns.
 */
package com.quanolin.app;

public final class ComposeProviderSwitch implements e5.a_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public ComposeProviderSwitch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> WatchlistComponentsUiKt$DraggableTagSortRow$5.doNothing();
            case 1 -> ApiClient.createHttpClient();
            case 2 -> ApiClient.createJson();
            case 3 -> ApiClient.createSessionStore();
            case 4 -> ApiClientKt.createMarketBackfillDispatcher();
            case 5 -> AppUtilityUiKt.emptyAction();
            case 6 -> AppUtilityUiKt.emptyHoldingAction();
            case 7 -> AppUtilityUiKt.emptyRebalanceAction();
            case 8 -> DesignSystemKt.getDefaultNeutralPalette();
            case 9 -> MainActivityKt.refreshWatchlistAction();
            case 10 -> MainActivityKt.resetLaunchState();
            case 11 -> MarketDetailUiKt.initialChartState();
            case 12 -> MarketDetailUiKt.initialTabState();
            case 13 -> MarketDetailUiKt.initialExpandedState();
            case 14 -> WatchlistComponentsUiKt.tagSettingsScreen();
            case 15 -> WatchlistComponentsUiKt.watchlistColumnHeader();
            case 16 -> WatchlistMonitorUiKt.initialSortState();
            case 17 -> WatchlistMonitorUiKt.initialFilterState();
            case 18 -> WatchlistSearchUiKt.newQueryState();
            // Kind 19 and any value outside 0 to 18, for example 25 or -1, end here and create a
            // new selected-symbols state.
            default -> WatchlistSearchUiKt.newSelectedSymbolsState();
        };
    }
}
