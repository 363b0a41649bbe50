/*
 * Lets one captured value act as a one-argument callback. On invoke, kind picks one of twelve
 * functions, and source is cast to what that function takes and passed with the call argument.
 */
package com.quanolin.app;

import e1.a0_2;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import u1.r;

/** One-argument callback over a single captured value; kind selects the target function. */
public final class ValueMapper implements e5.c_2 {
    public final int kind;
    public final Object source;

    /**
     * Source is kept as Object, so nothing checks at construction that it fits the kind. A wrong
     * pairing throws ClassCastException on the first invoke.
     */
    public ValueMapper(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (kind) {
            case 0:
                return ApiClient$preloadVisibleStockCharts$2.matchesChartPeriod((Map) source, (MarketSnapshot) arg0);
            case 1:
                return MainActivityKt$QuanoLinApp$21$1.onQuoteBatch((r5.g_2) source, (List) arg0);
            case 2:
                return MarketResearchUiKt$NormalizedComparisonChart$1.drawNormalizedSeries((List) source, (g1.e_2) arg0);
            case 3:
                return ApiClientKt.formatSemanticEntry((JSONObject) source, (String) arg0);
            // This branch alone passes source without a cast, so any object is accepted for kind
            // 4.
            case 4:
                return ApiClientKt.formatCanonicalEntry(source, (String) arg0);
            // Unlike most branches, this one expects a Boolean call argument, as does kind 8.
            case 5:
                return CrashReporter.deleteFileIf((File) source, (Boolean) arg0);
            case 6:
                return MarketDetailUiKt.cubeDetailEffect((CubeDetailViewModel) source, (l0.g0_2) arg0);
            case 7:
                return MarketResearchUiKt.filterNumericInput((e5.c_2) source, (String) arg0);
            case 8:
                return NotificationAndDesignUiKt.invokePermissionCallback((e5.a_2) source, (Boolean) arg0);
            case 9:
                return TechIconSystemKt.updateGraphicsScale((l0.t2_2) source, (a0_2) arg0);
            case 10:
                return WatchlistComponentsUiKt.draggableStockRowDrag((float[]) source, (r) arg0);
            default:
                return WatchlistComponentsUiKt.stockRow((e1.o0_2) source, (a0_2) arg0);
        }
    }
}
