/*
 * Replays stored arguments to one of four composable functions on each two-argument invocation.
 * Kinds 0 to 2 share one argument list for three app launch functions, while kind 3 drives a sort
 * header. The same fields carry different types depending on kind, and the constructor used
 * decides which.
 */
package com.quanolin.app;

import l0.l_2;

/** Composable content holding either app shell arguments (kinds 0-2) or sort header arguments (kind 3). */
public final class SortFieldComposable implements e5.e_2 {
    public final int kind;
    public final boolean ascending;
    public final Object text;
    public final Object primarySort;
    public final Object secondarySort;
    public final Object filter;
    public final int countA;
    public final e5.c_2 callback;
    public final int countB;

    /**
     * Sort header constructor. It hard-wires kind 3 and stores filter with the declared type the
     * header branch casts back to.
     */
    public SortFieldComposable(
        String text,
        WatchlistSortField primarySort,
        WatchlistSortField secondarySort,
        boolean ascending,
        x0.p_2 filter,
        int countA,
        e5.c_2 callback,
        int countB) {
        this.kind = 3;
        this.text = text;
        this.primarySort = primarySort;
        this.secondarySort = secondarySort;
        this.ascending = ascending;
        this.filter = filter;
        this.countA = countA;
        this.callback = callback;
        this.countB = countB;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (kind) {
            // In kinds 0 to 2, text holds the font size, primarySort the launch target and
            // secondarySort a callback, as set by the second constructor.
            case 0:
                return MainActivityKt.launchAppShell(ascending, (AppFontSize) text, (AppLaunchTarget) primarySort, (e5.a_2) secondarySort, callback, (e5.c_2) filter, countA, countB, (l_2) arg0, (Integer) arg1);
            case 1:
                return MainActivityKt.launchAppFrame(ascending, (AppFontSize) text, (AppLaunchTarget) primarySort, (e5.a_2) secondarySort, callback, (e5.c_2) filter, countA, countB, (l_2) arg0, (Integer) arg1);
            case 2:
                return MainActivityKt.launchAppContent(ascending, (AppFontSize) text, (AppLaunchTarget) primarySort, (e5.a_2) secondarySort, callback, (e5.c_2) filter, countA, countB, (l_2) arg0, (Integer) arg1);
            default:
                // These casts assume the first constructor's types. An instance built by the
                // second constructor with a kind outside 0 to 2 lands here and fails the String
                // cast on its AppFontSize.
                return WatchlistComponentsUiKt.sortHeaderText((String) text, (WatchlistSortField) primarySort, (WatchlistSortField) secondarySort, ascending, (x0.p_2) filter, countA, callback, countB, (l_2) arg0, (Integer) arg1);
        }
    }

    public SortFieldComposable(
        boolean ascending,
        AppFontSize text,
        AppLaunchTarget primarySort,
        e5.a_2 secondarySort,
        e5.c_2 callback,
        e5.c_2 filter,
        int countA,
        int countB,
        int kind) {
        this.kind = kind;
        this.ascending = ascending;
        this.text = text;
        this.primarySort = primarySort;
        this.secondarySort = secondarySort;
        this.callback = callback;
        this.filter = filter;
        this.countA = countA;
        this.countB = countB;
    }
}
