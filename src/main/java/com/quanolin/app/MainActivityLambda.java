/*
 * Two-argument callback that either creates a watchlist group or handles one drag step in the tag
 * sort row. The first constructor sets kind 0 and stores a coroutine scope, state holders, an
 * ApiClient and a map, which invoke passes with two String arguments to createWatchlistGroup. The
 * second constructor sets kind 1 and stores an offsets array and drag state, which invoke passes
 * with the two incoming arguments to onDrag.
 */
package com.quanolin.app;

import d1.b_2;

import java.util.Map;

import l0.b1_2;

import p5.a0_2;

public final class MainActivityLambda implements e5.e_2 {
    // Selects which callback this lambda runs.
    public final int kind;
    /**
     * These fields are reused by both kinds. source is the coroutine scope for kind 0 and the
     * float[] offsets for kind 1, and client, dispatcher, anchor and cache likewise change
     * meaning, so invoke must cast each one according to kind.
     */
    public final Object source;
    public final l0.t2_2 scope;
    public final b1_2 dispatcher;
    public final Object client;
    public final b1_2 anchor;
    public final Object cache;


    public MainActivityLambda(a0_2 coroutineScope, b1_2 groups, b1_2 selection, ApiClient apiClient, b1_2 status, Map map) {
        this.kind = 0;
        this.source = coroutineScope;
        this.scope = groups;
        this.dispatcher = selection;
        this.client = apiClient;
        this.anchor = status;
        this.cache = map;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                a0_2 coroutineScope = (a0_2) this.source;
                b1_2 groups = (b1_2) this.scope;
                ApiClient apiClient = (ApiClient) this.client;
                Map map = (Map) this.cache;
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.createWatchlistGroup(coroutineScope, groups, this.dispatcher, apiClient, this.anchor, map, (String) first, (String) second);
            default:
                float[] offsets = (float[]) this.source;
                final l0.y0_2 dragOffset = (l0.y0_2) this.dispatcher;
                final l0.z0_2 dragIndex = (l0.z0_2) this.anchor;
                final l0.t2_2 tagList = (l0.t2_2) this.client;
                final l0.t2_2 onMove = (l0.t2_2) this.cache;
                return WatchlistComponentsUiKt$DraggableTagSortRow$dragModifier$1$1.onDrag(offsets, this.scope, dragOffset, dragIndex, tagList, onMove, (q1.t_2) first, (b_2) second);
        }
    }

    public MainActivityLambda(float[] offsets, l0.t2_2 state, l0.y0_2 dragOffset, l0.z0_2 dragIndex, l0.t2_2 tagList, l0.t2_2 onMove) {
        this.kind = 1;
        this.source = offsets;
        this.scope = state;
        this.dispatcher = dragOffset;
        this.anchor = dragIndex;
        this.client = tagList;
        this.cache = onMove;
    }

}
