/*
 * Packs the arguments of one of two composable screen functions into shared fields and replays
 * them on each two-argument invocation, appending the two call arguments. The constructor used
 * fixes kind. The fields are reused by both layouts with different meanings, so a field's name
 * describes only its kind 0 role.
 */
package com.quanolin.app;

import l0.l_2;

/** Composable content holding either the account screen arguments (kind 0) or the stock detail arguments (kind 1). */
public final class ProfileComposableLambda implements e5.e_2 {
    public final x0.p_2 scope;
    public final int kind;
    public final Object profile;
    public final boolean enabled;
    public final Object fontSize;
    public final e5.a_2 onSave;
    public final Object onRefresh;
    public final Object onLogout;
    public final Object updateInfo;
    public final String label;
    public final Object content;
    public final int countA;
    public final int countB;

    /**
     * For kind 0, the fields hold exactly what their names say, in the order the account home
     * screen expects.
     */
    public ProfileComposableLambda(x0.p_2 scope, XueqiuProfile profile, boolean enabled, AppFontSize fontSize, e5.a_2 onSave, e5.a_2 onRefresh, e5.a_2 onLogout, AppUpdateInfo updateInfo, String label, e5.c_2 content, int countA, int countB) {
        this.kind = 0;
        this.scope = scope;
        this.profile = profile;
        this.enabled = enabled;
        this.fontSize = fontSize;
        this.onSave = onSave;
        this.onRefresh = onRefresh;
        this.onLogout = onLogout;
        this.updateInfo = updateInfo;
        this.label = label;
        this.content = content;
        this.countA = countA;
        this.countB = countB;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (kind) {
            case 0:
                return AccountSettingsUiKt.showAccountHomeScreen(scope, (XueqiuProfile) profile, enabled, (AppFontSize) fontSize, onSave, (e5.a_2) onRefresh, (e5.a_2) onLogout, (AppUpdateInfo) updateInfo, label, (e5.c_2) content, countA, countB, (l_2) arg0, (Integer) arg1);
            default:
                // Kind 1 reuses the slots: profile carries a String, fontSize the stock, onRefresh
                // the repository, onLogout the rules, updateInfo the chart and content the order
                // book. Each cast here must match the second constructor.
                return MarketDetailUiKt.stockDetailBody(scope, label, (String) profile, (WatchStock) fontSize, (MarketRepository) onRefresh, (MarketDataRules) onLogout, onSave, (StockChart) updateInfo, (OrderBook) content, enabled, countA, countB, (l_2) arg0, (Integer) arg1);
        }
    }

    /**
     * Parameter order here follows the stock detail function rather than the field order, so label
     * comes second and enabled near the end.
     */
    public ProfileComposableLambda(x0.p_2 scope, String label, String profile, WatchStock fontSize, MarketRepository onRefresh, MarketDataRules onLogout, e5.a_2 onSave, StockChart updateInfo, OrderBook content, boolean enabled, int countA, int countB) {
        this.kind = 1;
        this.scope = scope;
        this.label = label;
        this.profile = profile;
        this.fontSize = fontSize;
        this.onRefresh = onRefresh;
        this.onLogout = onLogout;
        this.onSave = onSave;
        this.updateInfo = updateInfo;
        this.content = content;
        this.enabled = enabled;
        this.countA = countA;
        this.countB = countB;
    }
}
