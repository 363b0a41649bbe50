/*
 * Turns a one-argument call into a call to one of fourteen functions. Each function receives the
 * two captured values and the call argument, cast to the types it needs. The kind chosen at
 * construction must match what was stored in target and callback. Each branch casts to its own
 * types, so a mismatch throws ClassCastException at invocation rather than at construction.
 */
package com.quanolin.app;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import l0.b1_2;

import p5.a0_2;

import u1.r;

import z3.d0_2;

/** One-argument callback over two captured values; kind selects the target function and how the values are cast. */
public final class MultiTypeCallback implements e5.c_2 {
    public final Object callback;
    public final Object target;
    public final int kind;

    /**
     * Fixes kind 5 for the avatar selection case. That branch casts callback back to the callback
     * type and target to the state type they were declared with here.
     */
    public MultiTypeCallback(e5.c_2 callback, b1_2 target) {
        this.kind = 5;
        this.callback = callback;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (kind) {
            case 0:
                return AccountSettingsUiKt$AccountAvatarPickerDialog$1$1.buildGridContent((String) target, (e5.c_2) callback, (x.s_2) arg0);
            case 1:
                return MainActivityKt$QuanoLinApp$21$1.onMonitorEvent((a0_2) target, (l0.a1_2) callback, (String) arg0);
            case 2:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.saveNotificationSettings((NotificationSettingsStore) target, (b1_2) callback, (NotificationSettings) arg0);
            case 3:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.routeNotificationType((d0_2) target, (Screen) callback, (String) arg0);
            case 4:
                return MarketDetailUiKt$StockDetailScreen$9$1$2.selectChartPeriod((ConcurrentHashMap) target, (StockDetailViewModel) callback, (String) arg0);
            // This branch passes callback before target, reversing the order the other branches
            // use.
            case 5:
                return AccountSettingsUiKt.selectAccountAvatar((e5.c_2) callback, (b1_2) target, (String) arg0);
            case 6:
                return CubeRelayServiceKt.isNotSeenInBoth((Set) target, (Set) callback, (RebalanceEvent) arg0);
            case 7:
                return CubeRelayServiceKt.isRecoverableOrUnseen((Instant) target, (Set) callback, (RebalanceEvent) arg0);
            case 8:
                return MarketCacheDao_Impl.putOrderBookInTransaction((MarketCacheDao_Impl) target, (CachedOrderBookEntity) callback, (j4.a_2) arg0);
            case 9:
                return MarketCacheDao_Impl.putChartInTransaction((MarketCacheDao_Impl) target, (CachedChartEntity) callback, (j4.a_2) arg0);
            case 10:
                return MarketDetailUiKt.detailItemsContent((l0.t2_2) target, (e5.e_2) callback, (w.t_2) arg0);
            case 11:
                return NotificationAndDesignUiKt.observeHistoryStore((NotificationHistoryStore) target, (b1_2) callback, (l0.g0_2) arg0);
            case 12:
                return WatchlistMonitorUiKt.watchlistItemsContent((List) target, (e5.c_2) callback, (w.t_2) arg0);
            // Every kind above 12, and any negative kind, ends here.
            default:
                return WatchlistMonitorUiKt.onRowPositioned((l0.y0_2) target, (l0.y0_2) callback, (r) arg0);
        }
    }

    /**
     * General constructor, whose parameter order is target, kind, callback. This differs from the
     * order of the kind 5 constructor.
     */
    public MultiTypeCallback(Object target, int kind, Object callback) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }
}
