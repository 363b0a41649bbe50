/*
 * Two-argument callback that assigns a WatchlistTag either to one WatchStock or to a List of
 * symbols. It hands thirteen captured values to MainActivityKt$QuanoLinApp$28$1$5$1$2. The fields
 * hold references to the caller's coroutine scope, ApiClient, state holders, AtomicReference,
 * AtomicLong and lookup map, so every invocation of one instance works on the same objects. The
 * constructor taking selectedTags before apiClient sets kind 0, and the one taking apiClient first
 * sets kind 1.
 */
package com.quanolin.app;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import l0.b1_2;

import p5.a0_2;

public final class WatchlistTagActionLambda implements e5.e_2 {
    // Selects whether a single stock or a list of symbols is assigned.
    public final int kind;
    public final a0_2 source;
    public final ApiClient client;
    public final b1_2 selectedTags;
    public final b1_2 sortOrder;
    public final b1_2 filter;
    public final b1_2 query;
    public final AtomicReference pendingUpdate;
    public final AtomicLong requestCounter;
    public final l0.t2_2 store;
    public final b1_2 draft;
    public final b1_2 snapshot;
    public final b1_2 history;
    public final Map lookup;


    /**
     * Both constructors take the same types and differ only in their second and third parameters.
     * Passing apiClient before selectedTags picks this overload and kind 1, the symbol-list
     * assignment, while swapping those two arguments picks the single-stock form.
     */
    public WatchlistTagActionLambda(a0_2 scope, ApiClient apiClient, b1_2 selectedTags, b1_2 sortOrder, b1_2 filter, b1_2 query, AtomicReference pendingUpdate, AtomicLong requestCounter, l0.t2_2 store, b1_2 draft, b1_2 snapshot, b1_2 history, Map lookup) {
        this.kind = 1;
        this.source = scope;
        this.client = apiClient;
        this.selectedTags = selectedTags;
        this.sortOrder = sortOrder;
        this.filter = filter;
        this.query = query;
        this.pendingUpdate = pendingUpdate;
        this.requestCounter = requestCounter;
        this.store = store;
        this.draft = draft;
        this.snapshot = snapshot;
        this.history = history;
        this.lookup = lookup;
    }

    @Override
    public final Object invoke(Object first, Object tag) {
        switch (this.kind) {
            case 0:
                WatchStock watchStock = (WatchStock) first;
                // The single-stock handler receives selectedTags before the client, while the list
                // handler receives the client first, each matching the order of its own
                // constructor.
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.assignStockToTag(this.source, this.selectedTags, this.client, this.sortOrder, this.filter, this.query, this.pendingUpdate, this.requestCounter, this.store, this.draft, this.snapshot, this.history, this.lookup, watchStock, (WatchlistTag) tag);
            default:
                List list = (List) first;
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.assignSymbolsToTag(this.source, this.client, this.selectedTags, this.sortOrder, this.filter, this.query, this.pendingUpdate, this.requestCounter, this.store, this.draft, this.snapshot, this.history, this.lookup, list, (WatchlistTag) tag);
        }
    }

    public WatchlistTagActionLambda(a0_2 scope, b1_2 selectedTags, ApiClient apiClient, b1_2 sortOrder, b1_2 filter, b1_2 query, AtomicReference pendingUpdate, AtomicLong requestCounter, l0.t2_2 store, b1_2 draft, b1_2 snapshot, b1_2 history, Map lookup) {
        this.kind = 0;
        this.source = scope;
        this.selectedTags = selectedTags;
        this.client = apiClient;
        this.sortOrder = sortOrder;
        this.filter = filter;
        this.query = query;
        this.pendingUpdate = pendingUpdate;
        this.requestCounter = requestCounter;
        this.store = store;
        this.draft = draft;
        this.snapshot = snapshot;
        this.history = history;
        this.lookup = lookup;
    }

}
