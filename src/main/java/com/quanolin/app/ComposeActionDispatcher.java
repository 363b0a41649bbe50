/*
 * Bundles an owner and a value with a caller-chosen kind and, when invoked with no arguments,
 * passes the pair to one of ten handlers. Those handlers serve the about, settings, main, market
 * detail, research, notification and watchlist screens. kind comes straight from the constructor
 * argument and is not checked, so callers must pass the number whose handler expects the owner and
 * value types they store.
 */
package com.quanolin.app;

import android.content.Context;

import java.util.HashSet;

import l0.b1_2;

public final class ComposeActionDispatcher implements e5.a_2 {
    // Selects which action is run.
    public final int kind;
    public final Object owner;
    public final Object value;


    public ComposeActionDispatcher(Object owner, int kind, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 8 each select one handler. Any other kind, negatives included, falls through
        // to the tag suggestion handler. A wrong owner or value type throws ClassCastException at
        // the cast, before the handler runs.
        switch (this.kind) {
            case 0:
                return AboutUiKt$AboutVersionCard$1.onUpdateClick((e5.c_2) this.owner, (AppUpdateInfo) this.value);
            case 1:
                return AccountSettingsUiKt$AppSettingsScreen$1$1$2$1.onFontSizeSelected((e5.c_2) this.owner, (AppFontSize) this.value);
            case 2:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.refreshNotificationPermission((Context) this.owner, (b1_2) this.value);
            case 3:
                return MarketDetailUiKt$StockAlertDialog$4.submitAlert((e5.c_2) this.owner, (StockAlert) this.value);
            case 4:
                return NotificationAndDesignUiKt$NotificationSettingsScreen$6$2$1$5$1.openSettings((u.t_2) this.owner, (Context) this.value);
            case 5:
                return WatchlistMonitorUiKt$WatchlistScreen$7$1.applySelection((w.y_2) this.owner, (HashSet) this.value);
            case 6:
                return MarketDetailUiKt.refreshDetail((StockDetailViewModel) this.owner, (b1_2) this.value);
            case 7:
                return MarketResearchUiKt.onComparisonStockClick((e5.c_2) this.owner, (StockComparisonItem) this.value);
            case 8:
                return NotificationAndDesignUiKt.onRecordTypeClick((e5.c_2) this.owner, (AppNotificationRecord) this.value);
            default:
                return WatchlistComponentsUiKt.onTagSuggestionClick((e5.c_2) this.owner, (WatchlistTagSuggestion) this.value);
        }
    }

}
