/*
 * Replays either the notification settings content or the watchlist search results with eight
 * stored arguments plus the composer and changed values. The constructor taking
 * NotificationSettings sets kind 0, and the one taking a List and a Set sets kind 1. The fields
 * items, selection and action change type with kind and are cast back in invoke.
 */
package com.quanolin.app;

import java.util.List;
import java.util.Set;

import l0.l_2;

public final class NotificationDesignLambda implements e5.e_2 {
    // Selects which composable this lambda restarts.
    public final int kind;
    public final x0.p_2 config;
    /**
     * Holds a NotificationSettings for kind 0 and a List for kind 1.
     */
    public final Object items;
    public final boolean checked;
    /**
     * Holds an e5.a_2 action for kind 0 and a Set for kind 1.
     */
    public final Object selection;
    /**
     * Holds an e5.a_2 action for kind 0 and an e5.f_2 action for kind 1.
     */
    public final q4.c_2 action;
    public final e5.c_2 primaryAction;
    public final e5.c_2 secondaryAction;
    public final int count;


    public NotificationDesignLambda(x0.p_2 modifier, List list, boolean checked, Set set, e5.f_2 threeArgAction, e5.c_2 primaryAction, e5.c_2 secondaryAction, int count) {
        this.kind = 1;
        this.config = modifier;
        this.items = list;
        this.checked = checked;
        this.selection = set;
        this.action = threeArgAction;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.count = count;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // For both kinds, the arguments reach the target in the same order its constructor
        // received them, with composer and changed appended last.
        switch (this.kind) {
            case 0:
                NotificationSettings notificationSettings = (NotificationSettings) this.items;
                final e5.a_2 selectionAction = (e5.a_2) this.selection;
                final e5.a_2 otherAction = (e5.a_2) this.action;
                return NotificationAndDesignUiKt.notificationSettingsContent(this.config, this.checked, notificationSettings, selectionAction, this.primaryAction, otherAction, this.secondaryAction, this.count, (l_2) composer, (Integer) changed);
            default:
                List list = (List) this.items;
                final Set set = (Set) this.selection;
                final e5.f_2 threeArgAction = (e5.f_2) this.action;
                return WatchlistSearchUiKt.searchResults(this.config, list, this.checked, set, threeArgAction, this.primaryAction, this.secondaryAction, this.count, (l_2) composer, (Integer) changed);
        }
    }

    public NotificationDesignLambda(x0.p_2 modifier, boolean checked, NotificationSettings notificationSettings, e5.a_2 selectionAction, e5.c_2 primaryAction, e5.a_2 otherAction, e5.c_2 secondaryAction, int count) {
        this.kind = 0;
        this.config = modifier;
        this.checked = checked;
        this.items = notificationSettings;
        this.selection = selectionAction;
        this.primaryAction = primaryAction;
        this.action = otherAction;
        this.secondaryAction = secondaryAction;
        this.count = count;
    }

}
