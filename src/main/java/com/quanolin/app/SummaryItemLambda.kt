package com.quanolin.app

import l0.l_2
import l0.p_2
import l0.t2_2

/**
 * Summary list item. Its status, freshness and body counts all read the same state delegate.
 */
internal class SummaryItemLambda(
    private val uiStateDelegate: t2_2
) : e5.f_2 {
    override fun invoke(scope: Any?, composer: Any?, flags: Any?): Any? {
        invoke(scope as w.c_2, composer as l_2, (flags as Number).toInt())
        return q4.o_2.a
    }

    fun invoke(scope: w.c_2, composer: l_2, flags: Int) {
        // Nothing changed: let the composer skip this group
        if ((flags and 0x11) == 16) {
            val composerImpl = composer as p_2
            if (composerImpl.C()) {
                composerImpl.S()
                return
            }
        }
        val state = detailState(uiStateDelegate)
        AppInlineSummary(
            state.status,
            when {
                state.loading -> DataFreshness.Loading
                state.holdings.isEmpty() -> DataFreshness.Delayed
                else -> DataFreshness.Fresh
            },
            t0.i_2.d(-2032081800, SummaryContentLambda(uiStateDelegate), composer),
            composer,
            384
        )
    }
}
