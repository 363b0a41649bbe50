/*
 * Bundles fourteen captured objects and passes them, in one fixed order, to applyTagSuggestion or
 * addStockWithName, followed by the incoming WatchStock and either a WatchlistTagSuggestion (kind
 * 0) or a String (any other kind). The constructor stores most parameters under other names, so
 * the field order in invoke, not the parameter names, gives each argument's position.
 */
package com.quanolin.app;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import e5.e_2;

import l0.b1_2;
import l0.t2_2;

import p5.a0_2;

public final class WatchStockTagHandler implements e_2 {
    public final ApiClient apiClient;
    public final b1_2 callbackState;
    public final t2_2 dataSource;
    public final b1_2 draftCode;
    public final int kind;
    public final b1_2 marketName;
    public final b1_2 query;
    public final a0_2 reference;
    public final b1_2 scope;
    public final AtomicLong stateA;
    public final AtomicReference stateB;
    public final b1_2 stateC;
    public final b1_2 stateD;
    public final b1_2 stateE;
    public final Map stateF;

    /**
     * Mapping: scope to reference, callbackState to scope, state to callbackState, stateC to
     * marketName, scopeV to apiClient, stateE to draftCode, stateF to query, stateG to stateB,
     * stateH to stateA, stateI to dataSource, and stateJ, stateK, stateL and stateM to stateC,
     * stateD, stateE and stateF.
     */
    public WatchStockTagHandler(a0_2 scope, b1_2 callbackState, b1_2 state, b1_2 stateC, ApiClient scopeV, b1_2 stateE, b1_2 stateF, AtomicReference stateG, AtomicLong stateH, t2_2 stateI, b1_2 stateJ, b1_2 stateK, b1_2 stateL, Map stateM, int kind) {
        this.kind = kind;
        this.reference = scope;
        this.scope = callbackState;
        this.callbackState = state;
        this.marketName = stateC;
        this.apiClient = scopeV;
        this.draftCode = stateE;
        this.query = stateF;
        this.stateB = stateG;
        this.stateA = stateH;
        this.dataSource = stateI;
        this.stateC = stateJ;
        this.stateD = stateK;
        this.stateE = stateL;
        this.stateF = stateM;
    }

    @Override
    public final Object invoke(Object value, Object value2) {
        switch (this.kind) {
            case 0:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.applyTagSuggestion(this.reference, this.scope, this.callbackState, this.marketName, this.apiClient, this.draftCode, this.query, this.stateB, this.stateA, this.dataSource, this.stateC, this.stateD, this.stateE, this.stateF, (WatchStock) value, (WatchlistTagSuggestion) value2);
            default:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.addStockWithName(this.reference, this.scope, this.callbackState, this.marketName, this.apiClient, this.draftCode, this.query, this.stateB, this.stateA, this.dataSource, this.stateC, this.stateD, this.stateE, this.stateF, (WatchStock) value, (String) value2);
        }
    }
}
