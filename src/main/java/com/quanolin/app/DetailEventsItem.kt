package com.quanolin.app

import l0.l_2
import l0.p_2

/**
 * One lazy-list item per rebalance event, drawn as a full-width card with rounded corners and the
 * card-white color.
 */
class DetailEventsItem(
    private val items: List<RebalanceEvent>,
    private val onOpenStock: e5.e_2
) : kotlin.jvm.internal.m_2(4), e5.g_2 {
    override fun invoke(scope: Any?, index: Any?, composer: Any?, flags: Any?): Any? {
        invoke(scope as w.c_2, (index as Number).toInt(), composer as l_2, (flags as Number).toInt())
        return q4.o_2.a
    }

    fun invoke(scope: w.c_2, index: Int, composer: l_2, flags: Int) {
        // Fold in whether the scope and index changed since the last composition
        var dirty: Int
        if ((flags and 6) == 0) {
            dirty = (if ((composer as p_2).h(scope)) 4 else 2) or flags
        } else {
            dirty = flags
        }
        if ((flags and 0x30) == 0) {
            dirty = dirty or (if ((composer as p_2).f(index)) 32 else 16)
        }
        val shouldCompose = (dirty and 0x93) != 146
        val composerImpl = composer as p_2
        if (composerImpl.P(dirty and 1, shouldCompose)) {
            val event = items[index]
            composerImpl.X(-1816325257)
            val shape = b0.e_2.a(appValueCornerRadius)
            val colors = i0.j1_2.i(getCardWhite(composerImpl, 0), composerImpl, 0)
            // The card body is a composable lambda capturing this event and the click callback.
            i0.j1_2.d(
                androidx.compose.foundation.layout.c_2.a, shape, colors, null, null,
                t0.i_2.d(-432698605, RebalanceEventCard(event, onOpenStock), composerImpl),
                composerImpl, 196614, 24
            )
            composerImpl.q(false)
            return
        }
        // Nothing changed, so the previous card is kept.
        composerImpl.S()
    }
}
