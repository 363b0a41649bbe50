/*
 * Replays either the account profile card or the watchlist toolbar, passing the composer and
 * changed values through. It stores two booleans, an int size and two object slots. The
 * XueqiuProfile constructor sets kind 0 and the two-action constructor sets kind 1.
 */
package com.quanolin.app;

import l0.l_2;

public final class ProfileContentLambda implements e5.e_2 {
    // Selects which composable this lambda restarts.
    public final int kind;
    /**
     * Holds a XueqiuProfile for kind 0 and the primary e5.a_2 action for kind 1.
     */
    public final Object profile;
    public final boolean expanded;
    public final boolean compact;
    /**
     * Holds the e5.c_2 onChange callback for kind 0 and the secondary e5.a_2 action for kind 1.
     * invoke casts it according to kind.
     */
    public final q4.c_2 callback;
    public final int size;


    public ProfileContentLambda(XueqiuProfile xueqiuProfile, boolean expanded, boolean compact, e5.c_2 onChange, int size) {
        this.kind = 0;
        this.profile = xueqiuProfile;
        this.expanded = expanded;
        this.compact = compact;
        this.callback = onChange;
        this.size = size;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                XueqiuProfile xueqiuProfile = (XueqiuProfile) this.profile;
                final e5.c_2 onChange = (e5.c_2) this.callback;
                return AccountUiKt.profileCard(xueqiuProfile, this.expanded, this.compact, onChange, this.size, (l_2) composer, (Integer) changed);
            default:
                final e5.a_2 primaryAction = (e5.a_2) this.profile;
                final e5.a_2 secondaryAction = (e5.a_2) this.callback;
                return WatchlistMonitorUiKt.watchlistToolbar(this.expanded, this.compact, primaryAction, secondaryAction, this.size, (l_2) composer, (Integer) changed);
        }
    }

    public ProfileContentLambda(boolean expanded, boolean compact, e5.a_2 primaryAction, e5.a_2 secondaryAction, int size) {
        this.kind = 1;
        this.expanded = expanded;
        this.compact = compact;
        this.profile = primaryAction;
        this.callback = secondaryAction;
        this.size = size;
    }

}
