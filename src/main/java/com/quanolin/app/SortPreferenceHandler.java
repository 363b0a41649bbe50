/*
 * Adapts a two-argument callback, group id then sort preference, into a call that saves that
 * group's sort preference using the captured client, scope, state and preference map. Both
 * arguments are cast, so a non-String id or a preference of another type throws
 * ClassCastException.
 */
package com.quanolin.app;

import java.util.Map;

import l0.b1_2;

import p5.a0_2;

public final class SortPreferenceHandler implements e5.e_2 {
    public final a0_2 scope;
    public final ApiClient apiClient;
    public final b1_2 state;
    public final Map preferences;

    public SortPreferenceHandler(a0_2 scope, ApiClient apiClient, b1_2 state, Map preferences) {
        this.apiClient = apiClient;
        this.scope = scope;
        this.state = state;
        this.preferences = preferences;
    }

    @Override
    public final Object invoke(Object groupId, Object preference) {
        return MainActivityKt$QuanoLinApp$28$1$5$1$2.saveGroupSortPreference(
                this.apiClient,
                this.scope,
                this.state,
                this.preferences,
                (String) groupId,
                (WatchlistSortPreference) preference
        );
    }
}
