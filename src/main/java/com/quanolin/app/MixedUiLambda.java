/*
 * Wraps two Object slots and two ints so one e5.e_2 type can call five two-argument UI functions,
 * each reading the slots with its own casts. The general constructor takes kind freely; the other
 * two fix kind to 4 and 2.
 */
package com.quanolin.app;

import l0.l_2;

public final class MixedUiLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final Object first;

    public final Object second;

    public final int changed;

    public final int changed2;

    public MixedUiLambda(Object first, Object second, int changed, int changed2, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.changed = changed;
        this.changed2 = changed2;
    }

    /**
     * Stores the e5.a_2 in first and the e5.f_2 in second, the order the default branch reads
     * them, with changed leading that call.
     */
    public MixedUiLambda(int changed, e5.a_2 second, e5.f_2 third, int changed2) {
        this.kind = 4;
        this.changed = changed;
        this.first = second;
        this.second = third;
        this.changed2 = changed2;
    }

    public MixedUiLambda(x0.p_2 second, e5.f_2 first, int changed, int changed2) {
        this.kind = 2;
        this.second = second;
        this.first = first;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        // Casts must match what the constructor stored; for example kind 1 needs first to be a
        // RebalanceTrade and second an e5.a_2, or a ClassCastException follows.
        return switch (kind) {
            case 0 -> AboutUiKt.recomposeAppReleaseNotes((String) first, (x0.p_2) second, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 1 -> AppUtilityUiKt.renderRebalanceTradeRow((RebalanceTrade) first, (e5.a_2) second, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 2 -> NotificationAndDesignUiKt.showCardBlock((x0.p_2) second, (e5.f_2) first, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 3 -> NotificationAndDesignUiKt.showCompactModuleHeader((String) first, (e5.e_2) second, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            default -> WatchlistMonitorUiKt.renderMonitorPanel(changed, (e5.a_2) first, (e5.f_2) second, changed2, (l_2) a1, ((Integer) a2).intValue());
        };
    }
}
