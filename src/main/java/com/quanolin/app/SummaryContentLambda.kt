package com.quanolin.app

import l0.l_2
import l0.p_2
import l0.t2_2
import u.s0_2

/**
 * Shows the holding and rebalance-event counts as two inline metrics. An empty list shows "0"
 * rather than hiding the metric.
 */
internal class SummaryContentLambda(
    private val uiStateDelegate: t2_2
) : e5.f_2 {
    override fun invoke(scope: Any?, composer: Any?, flags: Any?): Any? {
        // Untyped bridge. The casts throw if the caller passes other types.
        invoke(scope as s0_2, composer as l_2, (flags as Number).toInt())
        return q4.o_2.a
    }

    fun invoke(scope: s0_2, composer: l_2, flags: Int) {
        // Nothing changed: let the composer skip this group
        if ((flags and 0x11) == 16) {
            val composerImpl = composer as p_2
            if (composerImpl.C()) {
                composerImpl.S()
                return
            }
        }
        AppInlineMetric("持仓", detailState(uiStateDelegate).holdings.size.toString(), composer, 6)
        AppInlineMetric("调仓", detailState(uiStateDelegate).events.size.toString(), composer, 6)
    }
}
