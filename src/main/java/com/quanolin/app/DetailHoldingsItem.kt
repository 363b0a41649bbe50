package com.quanolin.app

import app.coroutines.x_2
import androidx.compose.foundation.layout.LayoutWeightElement
import l0.l_2
import l0.p_2

/**
 * One lazy-list row of holdings laid out side by side with equal weight. Each holding opens its
 * stock on click.
 */
class DetailHoldingsItem(
    private val items: List<List<Holding>>,
    private val onOpenStock: e5.e_2
) : kotlin.jvm.internal.m_2(4), e5.g_2 {
    override fun invoke(scope: Any?, index: Any?, composer: Any?, flags: Any?): Any? {
        invoke(scope as w.c_2, (index as Number).toInt(), composer as l_2, (flags as Number).toInt())
        return q4.o_2.a
    }

    fun invoke(scope: w.c_2, index: Int, composer: l_2, flags: Int) {
        // Fold in whether the scope and index changed since the last composition
        var dirty: Int
        // The composer is consulted only when the caller has not already marked the scope: 4 means
        // changed, 2 means unchanged.
        if ((flags and 6) == 0) {
            dirty = (if ((composer as p_2).h(scope)) 4 else 2) or flags
        } else {
            dirty = flags
        }
        if ((flags and 0x30) == 0) {
            dirty = dirty or (if ((composer as p_2).f(index)) 32 else 16)
        }
        // Skipping is allowed only when the masked flags equal 146. That requires 2 (unchanged
        // scope) and 16 (unchanged index) set, and the low bit clear.
        val shouldCompose = (dirty and 0x93) != 146
        val composerImpl = composer as p_2
        if (composerImpl.P(dirty and 1, shouldCompose)) {
            val rowItems = items[index]
            composerImpl.X(-1817236657)
            val fillMaxWidth = androidx.compose.foundation.layout.c_2.a
            val measurePolicy = u.q0_2.a(u.g_2(6f), x0.c_2.j, composerImpl, 6)
            val compositeKey = composerImpl.P
            val localMap = composerImpl.n()
            val materializedModifier = x0.a_2.c(composerImpl, fillMaxWidth)
            // Emit the row node and apply its measure policy, locals and modifier
            val nodeFactory = w1.i_2.b
            composerImpl.b0()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.l0()
            }
            l0.b_2.z(w1.i_2.e, measurePolicy, composerImpl)
            l0.b_2.z(w1.i_2.d, localMap, composerImpl)
            val setCompositeKey = w1.i_2.f
            if (composerImpl.O || composerImpl.M() != compositeKey) {
                x_2.w(compositeKey, composerImpl, compositeKey, setCompositeKey)
            }
            l0.b_2.z(w1.i_2.c, materializedModifier, composerImpl)
            composerImpl.X(1454575796)
            for (holding in rowItems) {
                if (!(1.0f > 0f)) {
                    v.a_2.a("invalid weight; must be greater than zero")
                }
                // Every holding gets weight 1, so the holdings share the row equally.
                val element = LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true)
                composerImpl.X(-1918965615)
                val inputsChanged = composerImpl.h(onOpenStock) or composerImpl.h(holding)
                var action = composerImpl.M()
                // The click action is rebuilt only when the callback or holding changes.
                if (inputsChanged || action == l0.k_2.a) {
                    action = OpenHoldingAction(onOpenStock, holding)
                    composerImpl.i0(action)
                }
                val onClick = action as e5.a_2
                composerImpl.q(false)
                HoldingRow(holding, element, onClick, composerImpl, 0, 0)
            }
            composerImpl.q(false)
            composerImpl.X(1454586089)
            // A lone holding still takes only half the row
            if (rowItems.size == 1) {
                if (!(1.0f > 0f)) {
                    v.a_2.a("invalid weight; must be greater than zero")
                }
                // The spacer's weight must match the holdings' weight for the two halves to stay
                // equal.
                u.c_2.a(
                    composerImpl,
                    LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true)
                )
            }
            composerImpl.q(false)
            // Closes the row node opened above.
            composerImpl.q(true)
            composerImpl.q(false)
            return
        }
        // Nothing changed, so the previous output is kept.
        composerImpl.S()
    }
}
