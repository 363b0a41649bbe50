/*
 * Draws a row with one weighted choice button for each AppFontSize entry. Each button shows the
 * entry's label and matching glyph, and the entry equal to fontSize is marked active. Click
 * handlers are ComposeActionDispatcher instances over onFontSizeChanged and the entry, cached per
 * button. The companion passes a chosen size straight to the callback.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement

internal class FontSizeChooser(
    private val fontSize: AppFontSize,
    private val onFontSizeChanged: (AppFontSize) -> Unit,
) : (l0.l_2, Int) -> Unit {
    override fun invoke(snapshot: l0.l_2, event: Int) {
        val dispatcher: l0.l_2 = snapshot
        // Same early exit as the other choosers: low bits equal 2 and C() true means only S()
        // runs.
        if ((event and 3) == 2 && (dispatcher as l0.p_2).C()) {
            (dispatcher as l0.p_2).S()
        } else {
            val sheetState: FillElement = androidx.compose.foundation.layout.c_2.a
            val callback: u.b_2 = u.j_2.a
            val showDebugPreview = fontSize
            val session = onFontSizeChanged
            val action: u.r0_2 = u.q0_2.a(u.g_2(8), x0.c_2.j, dispatcher, 6)
            val composer = dispatcher as l0.p_2
            val i2: Int = composer.P
            val cardScope: l0.n1_2 = composer.n()
            val modifier: x0.p_2 = x0.a_2.c(dispatcher, sheetState)
            val invoke: w1.z_2 = w1.i_2.b
            val dispatcher1: g1.b_2 = composer.a_4
            // Emit the row node and apply its measure policy, locals, key hash and modifier
            composer.b0()
            if (composer.O) {
                composer.m(invoke)
            } else {
                composer.l0()
            }
            l0.b_2.z(w1.i_2.e, action, dispatcher)
            l0.b_2.z(w1.i_2.d, cardScope, dispatcher)
            val block: w1.h_2 = w1.i_2.f
            if (composer.O || composer.M() != i2) {
                a4.x_2.w(i2, composer, i2, block)
            }
            l0.b_2.z(w1.i_2.c, modifier, dispatcher)
            val specificItemIds: l0.p_2 = composer
            // X(-1153740572) opens a bracket around the whole loop. It is closed by q(false) after
            // the loop.
            specificItemIds.X(-1153740572)
            val dispatcher2: l0.p_2 = specificItemIds
            // Buttons follow the declaration order of AppFontSize.entries. Adding an enum constant
            // needs a new branch in the when below, which is exhaustive.
            var itemInfo = AppFontSize.entries
            var itemType = itemInfo.iterator()
            while (itemType.hasNext()) {
                val item = itemType.next()
                val drawerValue = item
                val oldLabelResId = when (drawerValue) {
                    AppFontSize.Small -> TechGlyph.FontSmall
                    AppFontSize.Standard -> TechGlyph.FontStandard
                    AppFontSize.Large -> TechGlyph.FontLarge
                }
                val choiceButton = drawerValue.label
                // For example, fontSize = Standard makes only the Standard button active.
                val isActive = showDebugPreview == drawerValue
                val weightFactor = 1.0f
                if (!(weightFactor > 0.0f)) {
                    v.a_2.a("invalid weight; must be greater than zero")
                }
                val oldColorResId: l0.p_2 = dispatcher2
                // Each button gets weight 1.0f, so all entries share the row width equally.
                val composer2 = LayoutWeightElement(if (weightFactor > Float.MAX_VALUE) Float.MAX_VALUE else weightFactor, true)
                oldColorResId.X(-711958332)
                // `or` evaluates both h calls every time, unlike `||`. A true result from either
                // one rebuilds the handler.
                val z = oldColorResId.h(session) or oldColorResId.h(drawerValue)
                var rowScope = oldColorResId.M()
                // A handler is built and stored with i0 when either h call is true or the slot
                // holds l0.k_2.a. Otherwise the one from M() is reused.
                if (z || rowScope === l0.k_2.a) {
                    rowScope = ComposeActionDispatcher(session, 1, drawerValue)
                    oldColorResId.i0(rowScope)
                }
                val scoredItems = rowScope as () -> Unit
                oldColorResId.q(false)
                SettingsChoiceButton(choiceButton, oldLabelResId, isActive, composer2, scoredItems, dispatcher2, 0, 0)
            }
            dispatcher2.q(false)
            // q(true) matches the b0() issued for the row node.
            composer.q(true)
        }
    }

    companion object {
        fun selectFontSize(callback: (AppFontSize) -> Unit, size: AppFontSize) {
            FontSizeChooser.applyFontSize(callback, size)
        }

        private fun applyFontSize(callback: (AppFontSize) -> Unit, size: AppFontSize) {
            callback.invoke(size)
        }
    }
}
