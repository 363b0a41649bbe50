/*
 * Replays one of eight small composables from the about, settings, market detail, research,
 * notification and watchlist screens. It passes two stored objects, an int flags value and the
 * composer and changed arguments. kind comes unchecked from either constructor, and the
 * constructors differ in argument order: one takes secondary before primary, the other primary
 * before secondary.
 */
package com.quanolin.app;

import java.util.List;
import java.util.Map;

import l0.l_2;

public final class MultiScreenContentLambda implements e5.e_2 {
    // Selects which composable this lambda restarts.
    public final int kind;
    public final Object secondary;
    public final Object primary;
    public final int flags;


    public MultiScreenContentLambda(int flags, int kind, Object secondary, Object primary) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Each case casts primary and secondary to the types its target needs; for example, kind 2
        // treats primary as an OrderBook and secondary as a String. Kind 7 and any value above 7
        // or below 0 reach tagSuggestionChip.
        switch (this.kind) {
            case 0:
                return AboutUiKt.aboutSection((String) this.secondary, (List) this.primary, this.flags, (l_2) composer, (Integer) changed);
            case 1:
                return AccountSettingsUiKt.accountProfileHeader((XueqiuProfile) this.primary, (String) this.secondary, this.flags, (l_2) composer, (Integer) changed);
            case 2:
                return MarketDetailUiKt.showOrderBook((OrderBook) this.primary, (String) this.secondary, this.flags, (l_2) composer, (Integer) changed);
            case 3:
                return MarketResearchUiKt.researchSearchBar((String) this.secondary, (e5.f_2) this.primary, this.flags, (l_2) composer, (Integer) changed);
            case 4:
                return MarketResearchUiKt.researchTable((List) this.primary, (Map) this.secondary, this.flags, (l_2) composer, (Integer) changed);
            case 5:
                return NotificationAndDesignUiKt.notificationRecordItem((AppNotificationRecord) this.secondary, (e5.c_2) this.primary, this.flags, (l_2) composer, (Integer) changed);
            case 6:
                return WatchlistComponentsUiKt.cubeSummaryRow((CubeSummary) this.secondary, (e5.a_2) this.primary, this.flags, (l_2) composer, (Integer) changed);
            default:
                return WatchlistComponentsUiKt.tagSuggestionChip((WatchlistTagSuggestion) this.secondary, (e5.c_2) this.primary, this.flags, (l_2) composer, (Integer) changed);
        }
    }

    /**
     * Fills the same fields as the constructor above, with only the parameter order differing, so
     * exchanging the first two arguments between the two constructors yields the same state.
     */
    public MultiScreenContentLambda(Object primary, Object secondary, int flags, int kind, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.flags = flags;
    }

}
