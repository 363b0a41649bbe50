/*
 * Single-argument callback with seven behaviours chosen by variant: cube navigation, adding a
 * missing watch stock, reporting a watchlist order failure, starting a download, registering a
 * lifecycle observer, tag selection and building monitor items. It keeps four Object slots whose
 * meaning depends on variant and casts them back in invoke, so each constructor must fill the
 * slots that the matching case reads.
 */
package com.quanolin.app;

import android.content.Context;

import java.util.List;
import java.util.Map;

import e5.c_2;
import e5.e_2;
import l0.b1_2;

import p5.a0_2;

import z3.d0_2;

public final class NavigationCallbackLambda implements c_2 {

    public final int variant;
    public final Object second;
    public final Object first;
    public final Object third;
    public final Object fourth;

    /**
     * Here first is the last parameter but is stored in the first slot. Cases 1 and 2 read it as
     * b1_2, while second, third and fourth are read as a0_2, ApiClient, Map or as List, Map,
     * ApiClient.
     */
    public NavigationCallbackLambda(int variant, Object second, Object third, Object fourth, b1_2 first) {
        this.variant = variant;
        this.second = second;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Plain slot order. Case 0 reads first and second as b1_2, third as Screen and fourth as d0_2.
     * The fallback case reads first and third as List, second as DataFreshness and fourth as c_2.
     */
    public NavigationCallbackLambda(Object first, Object second, Object third, Object fourth, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fixes variant 5: the e_2 tag action goes in third and the three b1_2 values go in first,
     * second and fourth, in the order selectWatchlistTag takes them.
     */
    public NavigationCallbackLambda(e_2 onTagAction, b1_2 first, b1_2 second, b1_2 fourth) {
        this.variant = 5;
        this.third = onTagAction;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * first and second come last and are typed b1_2, as cases 3 and 4 read them. Those cases read
     * third and fourth as Context and c_2 (case 3) or as androidx.lifecycle.u_2 and Context (case
     * 4).
     */
    public NavigationCallbackLambda(Object third, Object fourth, b1_2 first, b1_2 second, int variant) {
        this.variant = variant;
        this.third = third;
        this.fourth = fourth;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.variant) {
            case 0: {
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.openCubeDetail((b1_2)this.first, (b1_2)this.second, (Screen)this.third, (d0_2)this.fourth, (CubeSummary)object);
            }
            case 1: {
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.addMissingWatchStock((a0_2)this.second, (b1_2)this.first, (ApiClient)this.third, (Map)this.fourth, (WatchStock)object);
            }
            case 2: {
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.reportWatchlistOrderFailure((List)this.second, (b1_2)this.first, (Map)this.third, (ApiClient)this.fourth, (Throwable)object);
            }
            case 3: {
                return AboutUiKt.startDownloadAction((Context)this.third, (c_2)this.fourth, (b1_2)this.first, (b1_2)this.second, (AppUpdateInfo)object);
            }
            case 4: {
                return NotificationAndDesignUiKt.registerLifecycleObserver((androidx.lifecycle.u_2)this.third, (Context)this.fourth, (b1_2)this.first, (b1_2)this.second, (l0.g0_2)object);
            }
            case 5: {
                return WatchlistMonitorUiKt.selectWatchlistTag((e_2)this.third, (b1_2)this.first, (b1_2)this.second, (b1_2)this.fourth, (WatchlistTag)object);
            }
        }
        // Any variant outside 0 to 5 builds the monitor item list from the w.t_2 argument.
        return WatchlistMonitorUiKt.buildWatchlistMonitorItems((List)this.first, (DataFreshness)this.second, (List)this.third, (c_2)this.fourth, (w.t_2)object);
    }
}
