/*
 * Acts as a one-argument function whose behaviour is fixed by kind alone: invoke casts the
 * incoming value to the type the chosen static helper expects and returns that helper's result. It
 * captures nothing else, so instances with the same kind behave identically. Kinds 0 to 28 each
 * have their own branch; kind 29 and any other value, negatives included, fall to the default,
 * which expects a Long.
 */
package com.quanolin.app;

import android.content.Context;

import e1.a0_2;

import e5.c_2;

import j4.a_2;

import java.util.List;

import z3.h0_2;
import z3.p0_2;

public final class ValueMapper2 implements c_2 {
    public final int kind;

    /**
     * No range check is made on kind; the switch alone decides the branch.
     */
    public ValueMapper2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // A value of the wrong type here, as in every branch, throws ClassCastException
                // before the helper runs.
                return AppUpdateDownloadKt.toHexByte((Byte) value);
            case 1:
                return AppUtilityUiKt.configureRetainedLayer((a0_2) value);
            case 2:
                return CrashReporter.formatStackFrame((StackTraceElement) value);
            case 3:
                // Kinds 3, 4 and 9 all take a p0_2 and kinds 5 and 12 an h0_2, differing only in
                // the helper called.
                return MainActivityKt.popUpToParent((p0_2) value);
            case 4:
                return MainActivityKt.popUpToSwitchedTab((p0_2) value);
            case 5:
                return MainActivityKt.navigateToScreen((h0_2) value);
            case 6:
                // Kinds 6, 7, 8 and 15 all take a WatchStock.
                return MainActivityKt.formatWatchStockIssue((WatchStock) value);
            case 7:
                return MainActivityKt.formatWatchStockIssueDetail((WatchStock) value);
            case 8:
                return MainActivityKt.stockSymbolKey((WatchStock) value);
            case 9:
                return MainActivityKt.popUpToHome((p0_2) value);
            case 10:
                // A null Boolean still passes the cast; what the helper does with it is up to
                // updateBooleanSetting.
                return MainActivityKt.updateBooleanSetting((Boolean) value);
            case 11:
                return MainActivityKt.applyFontSize((AppFontSize) value);
            case 12:
                return MainActivityKt.navigateFromParentRoute((h0_2) value);
            case 13:
                return MarketCacheDao_Impl.selectAllQuotes((a_2) value);
            case 14:
                return MarketDetailUiKt.stockChartKey((StockChart) value);
            case 15:
                return MarketDetailUiKt.watchStockKey((WatchStock) value);
            case 16:
                return MarketDetailUiKt.holdingKey((Holding) value);
            case 17:
                // Kinds 17 and 18 both take a List, routed to listKey and listContentType
                // respectively.
                return MarketDetailUiKt.listKey((List) value);
            case 18:
                return MarketDetailUiKt.listContentType((List) value);
            case 19:
                return MarketDetailUiKt.rebalanceEventKey((RebalanceEvent) value);
            case 20:
                return MarketDetailUiKt.rebalanceEventContentType((RebalanceEvent) value);
            case 21:
                return NotificationAndDesignUiKt.notificationRecordKey((AppNotificationRecord) value);
            case 22:
                return NotificationAndDesignUiKt.notificationRecordContentType((AppNotificationRecord) value);
            case 23:
                return SecureAccountStore.unwrapCause((Throwable) value);
            case 24:
                return UserPreferenceStoreKt.createMigrations((Context) value);
            case 25:
                return WatchlistComponentsUiKt.graphicsLayerForDraggableRow((a0_2) value);
            case 26:
                // Kinds 26 and 28 take a Float and kind 27 an Integer.
                return WatchlistComponentsUiKt.draggableTagSortRow((Float) value);
            case 27:
                return WatchlistComponentsUiKt.draggableStockRowBorder((Integer) value);
            case 28:
                return WatchlistComponentsUiKt.draggableStockRowOffset((Float) value);
            default:
                return WatchlistDomainKt.isValidFrameIntervalNanos((Long) value);
        }
    }
}
