package com.quanolin.app

import l0.l_2
import l0.p_2
import l0.t2_2

/**
 * List item that draws the allocation summary from the current holdings. An empty list is passed
 * through unchanged.
 */
internal class CubeAllocationItemLambda(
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
        CubeAllocationSummary(detailState(uiStateDelegate).holdings, composer, 0)
    }
}
