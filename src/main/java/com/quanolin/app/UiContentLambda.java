/*
 * Replays one of five two-string composables from the account, utility, notification, unified
 * components and search screens. It passes the two stored strings, count, composer and changed in
 * that order. kind is taken unchecked from the caller.
 */
package com.quanolin.app;

import l0.l_2;

public final class UiContentLambda implements e5.e_2 {
    // Selects which composable this lambda restarts.
    public final int kind;
    public final String first;
    public final String second;
    public final int count;


    public UiContentLambda(int count, int kind, String first, String second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.count = count;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Kinds 0 to 3 each pick one target. 4 and any other value, negatives included, go to
        // recomposeSearchPageMessage.
        switch (this.kind) {
            case 0:
                return AccountSettingsUiKt.accountDetailValueBridge(this.first, this.second, this.count, (l_2) composer, (Integer) changed);
            case 1:
                return AppUtilityUiKt.renderEmptyBlock(this.first, this.second, this.count, (l_2) composer, (Integer) changed);
            case 2:
                return NotificationAndDesignUiKt.showSectionTitle(this.first, this.second, this.count, (l_2) composer, (Integer) changed);
            case 3:
                return UnifiedComponentsUiKt.recomposeAppInlineMetric(this.first, this.second, this.count, (l_2) composer, (Integer) changed);
            default:
                return WatchlistSearchUiKt.recomposeSearchPageMessage(this.first, this.second, this.count, (l_2) composer, (Integer) changed);
        }
    }

}
