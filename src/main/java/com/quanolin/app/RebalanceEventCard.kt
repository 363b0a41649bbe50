package com.quanolin.app

import app.coroutines.x_2
import i0.i2_2
import i0.j2_2
import l0.l_2
import l0.p_2
import u.t_2

/**
 * Card body for one rebalance event. It shows the time, up to six trade rows and a count of the
 * rest, or a note when details are empty.
 */
internal class RebalanceEventCard(
    private val event: RebalanceEvent,
    private val onOpenStock: e5.e_2
) : e5.f_2 {
    override fun invoke(scope: Any?, composer: Any?, flags: Any?): Any? {
        invoke(scope as t_2, composer as l_2, (flags as Number).toInt())
        return q4.o_2.a
    }

    fun invoke(scope: t_2, composer: l_2, flags: Int) {
        // Nothing changed: let the composer skip this group
        if ((flags and 0x11) == 16) {
            val composerImpl = composer as p_2
            if (composerImpl.C()) {
                composerImpl.S()
                return
            }
        }
        val horizontalPadding = 10f
        val verticalPadding = 7f
        val baseModifier = x0.m_2.a
        val modifier = androidx.compose.foundation.layout.b_2.i(baseModifier, horizontalPadding, verticalPadding)
        val measurePolicy = u.r.a(u.j_2.c, x0.c_2.m, composer, 0)
        val composerImpl = composer as p_2
        val compositeKey = composerImpl.P
        val localMap = composerImpl.n()
        val materializedModifier = x0.a_2.c(composer, modifier)
        // Emit the column node and apply its measure policy, locals and modifier
        val nodeFactory = w1.i_2.b
        composerImpl.b0()
        // On insert a new node is created. Otherwise the existing node is reused and only its
        // properties are updated below.
        if (composerImpl.O) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.l0()
        }
        l0.b_2.z(w1.i_2.e, measurePolicy, composer)
        l0.b_2.z(w1.i_2.d, localMap, composer)
        val setCompositeKey = w1.i_2.f
        // The composite key is written only on insert or when it differs from the stored one.
        if (composerImpl.O || composerImpl.M() != compositeKey) {
            x_2.w(compositeKey, composerImpl, compositeKey, setCompositeKey)
        }
        l0.b_2.z(w1.i_2.c, materializedModifier, composer)
        val happenedAt = formatDateTime(event.happenedAt)
        val textMuted = getTextMuted(composer, 0)
        val typographyLocal = j2_2.a
        i0.f2_2.b(
            happenedAt, null, textMuted, 0L, null, 0L, null, 0L, 0, false, 0, 0,
            (composerImpl.l(typographyLocal) as i2_2).n, composer, 0, 0, 65530
        )
        // Each branch opens its own group with a distinct key, so switching between details and
        // the note replaces the subtree.
        if (!event.details.isEmpty()) {
            composerImpl.X(642613039)
            u.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(baseModifier, 5f))
            composerImpl.X(-1918930503)
            // Only the first six trades get rows. For example, 9 trades show 6 rows plus "还有 3
            // 项调整".
            for (trade in r4.m_2.B0(event.details, 6) as List<RebalanceTrade>) {
                composerImpl.X(-688786210)
                val inputsChanged = composerImpl.h(onOpenStock) or composerImpl.h(trade)
                var action = composerImpl.M()
                // The click action is rebuilt only when the callback or trade changes, keeping it
                // stable across recompositions.
                if (inputsChanged || action == l0.k_2.a) {
                    action = OpenTradeAction(onOpenStock, trade)
                    composerImpl.i0(action)
                }
                val onClick = action as e5.a_2
                composerImpl.q(false)
                RebalanceTradeRow(trade, onClick, composer, 0, 0)
            }
            composerImpl.q(false)
            // This limit must match the six taken above.
            if (event.details.size > 6) {
                i0.f2_2.b(
                    x_2.j(event.details.size - 6, "还有 ", " 项调整"), null,
                    getTextMuted(composer, 0), 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composerImpl.l(j2_2.a) as i2_2).n, composer, 0, 0, 65530
                )
            }
            composerImpl.q(false)
        } else {
            composerImpl.X(643141062)
            u.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(baseModifier, 8f))
            i0.f2_2.b(
                "雪球暂未返回这次调仓的具体买卖明细，雪屋会在后续刷新时继续补全。",
                null, getTextMuted(composer, 0), 0L, null, 0L, null, 0L, 0, false, 0, 0,
                (composerImpl.l(typographyLocal) as i2_2).k, composer, 6, 0, 65530
            )
            composerImpl.q(false)
        }
        // Closes the column node opened above.
        composerImpl.q(true)
    }
}
