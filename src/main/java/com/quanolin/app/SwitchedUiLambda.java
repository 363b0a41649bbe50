/*
 * Stores three Object slots, a q4.c_2 content value and two ints so one e5.e_2 type can call four
 * UI functions chosen by kind. Two constructors fix kind to 1 and 3 and order their parameters to
 * suit those targets; the general one takes kind as given.
 */
package com.quanolin.app;

import l0.l_2;

public final class SwitchedUiLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final q4.c_2 content;

    public final int flags;

    public final int changed;

    public SwitchedUiLambda(int flags, e5.a_2 content, e5.a_2 first, e5.a_2 second, e5.a_2 third, int changed) {
        this.kind = 1;
        this.flags = flags;
        this.content = content;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
    }

    /**
     * The WatchlistTag goes to second, the x0.p_2 to third and the String to first, which is how
     * the default branch reads them.
     */
    public SwitchedUiLambda(WatchlistTag second, x0.p_2 third, String first, e5.a_2 content, int flags, int changed) {
        this.kind = 3;
        this.second = second;
        this.third = third;
        this.first = first;
        this.content = content;
        this.flags = flags;
        this.changed = changed;
    }

    public SwitchedUiLambda(Object first, Object second, Object third, q4.c_2 content, int flags, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.content = content;
        this.flags = flags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        return switch (kind) {
            // Kind 0 needs three Strings in the slots and an e5.a_2 in content, while kind 2 reads
            // content as e5.f_2, so the stored types decide which kinds can run.
            case 0 -> AppUtilityUiKt.renderDataWarningBlock((String) first, (String) second, (String) third, (e5.a_2) content, flags, changed, (l_2) a1, ((Integer) a2).intValue());
            case 1 -> MarketResearchUiKt.renderBatchManagementPanel(flags, (e5.a_2) content, (e5.a_2) first, (e5.a_2) second, (e5.a_2) third, changed, (l_2) a1, ((Integer) a2).intValue());
            case 2 -> UnifiedComponentsUiKt.recomposeAppPageScaffold((x0.p_2) first, (e5.e_2) second, (e5.e_2) third, (e5.f_2) content, flags, changed, (l_2) a1, ((Integer) a2).intValue());
            default -> WatchlistComponentsUiKt.tagChip((WatchlistTag) second, (x0.p_2) third, (String) first, (e5.a_2) content, flags, changed, (l_2) a1, ((Integer) a2).intValue());
        };
    }
}
