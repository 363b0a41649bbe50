/*
 * Holds three Object slots and two ints so one e5.e_2 type can drive eight two-argument UI
 * functions, chosen by kind. Four constructors fill the same fields in different parameter orders;
 * three take kind as an argument and one fixes it to 3. invoke casts each slot to the type its
 * target needs and appends the l_2 and unboxed Integer call arguments.
 */
package com.quanolin.app;

import java.util.List;

import l0.l_2;

public final class MultiUiLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final int changed;

    public final int changed2;

    /**
     * The x0.p_2 goes into first though it is the second parameter, matching kinds 1 and 2, which
     * read first as x0.p_2 and second as the Holding or OrderBook.
     */
    public MultiUiLambda(Object second, x0.p_2 first, Object third, int changed, int changed2, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
        this.changed2 = changed2;
    }

    public MultiUiLambda(List first, int changed, e5.a_2 third, e5.c_2 second, int changed2) {
        this.kind = 3;
        this.first = first;
        this.changed = changed;
        this.third = third;
        this.second = second;
        this.changed2 = changed2;
    }

    /**
     * Unlike the other constructors, this one stores the q4.c_2 content in the third slot.
     */
    public MultiUiLambda(Object first, Object second, q4.c_2 content, int changed, int changed2, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = content;
        this.changed = changed;
        this.changed2 = changed2;
    }

    /**
     * Fills the same fields as the first constructor but takes second and third ahead of the
     * x0.p_2, the order used by kinds 4, 6 and the default branch.
     */
    public MultiUiLambda(Object second, Object third, x0.p_2 first, int changed, int changed2, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        return switch (kind) {
            case 0 -> AboutUiKt.recomposeAboutScreen((x0.p_2) first, (e5.c_2) second, (e5.c_2) third, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 1 -> AppUtilityUiKt.renderHoldingRow((Holding) second, (x0.p_2) first, (e5.a_2) third, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 2 -> MarketDetailUiKt.renderOrderBook((OrderBook) second, (x0.p_2) first, (String) third, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 3 -> MarketResearchUiKt.renderBatchTagDialog((List) first, changed, (e5.a_2) third, (e5.c_2) second, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 4 -> NotificationAndDesignUiKt.showMetricBlock((String) second, (String) third, (x0.p_2) first, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 5 -> UnifiedComponentsUiKt.recomposeAppTopBar((String) first, (String) second, (e5.a_2) third, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            case 6 -> WatchlistMonitorUiKt.renderCubeSummaryCard((CubeSummary) second, (e5.a_2) third, (x0.p_2) first, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
            default -> QuanoLinNavIconsKt.invokeQuanoLinNavIcon((QuanoLinNavMark) second, (String) third, (x0.p_2) first, changed, changed2, (l_2) a1, ((Integer) a2).intValue());
        };
    }
}
