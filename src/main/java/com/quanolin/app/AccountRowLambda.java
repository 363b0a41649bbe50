/*
 * Holds the arguments for one of two row composables and, when invoked with composer and changed
 * values, passes them to either AccountUiKt.accountActionRow or
 * MarketResearchUiKt.researchOptionRow and returns that call's result. The constructor used fixes
 * kind: the List constructor sets 1 and the action constructor sets 0.
 */
package com.quanolin.app;

import java.util.List;

import l0.l_2;

public final class AccountRowLambda implements e5.e_2 {
    // Selects which composable this lambda restarts.
    public final int kind;
    public final String title;
    public final String subtitle;
    /**
     * Holds a List when kind is 1 and an e5.a_2 action when kind is 0. invoke casts it back
     * according to kind, so a value of the other type fails there with ClassCastException.
     */
    public final Object options;
    public final boolean enabled;
    public final e5.c_2 onClick;
    public final int count;


    public AccountRowLambda(String title, String subtitle, List list, boolean enabled, e5.c_2 onClick, int count) {
        this.kind = 1;
        this.title = title;
        this.subtitle = subtitle;
        this.options = list;
        this.enabled = enabled;
        this.onClick = onClick;
        this.count = count;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                e5.a_2 action = (e5.a_2) this.options;
                return AccountUiKt.accountActionRow(this.title, this.subtitle, this.enabled, this.onClick, action, this.count, (l_2) composer, (Integer) changed);
            default:
                List list = (List) this.options;
                return MarketResearchUiKt.researchOptionRow(this.title, this.subtitle, list, this.enabled, this.onClick, this.count, (l_2) composer, (Integer) changed);
        }
    }

    public AccountRowLambda(String title, String subtitle, boolean enabled, e5.c_2 onClick, e5.a_2 action, int count) {
        this.kind = 0;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.onClick = onClick;
        this.options = action;
        this.count = count;
    }

}
