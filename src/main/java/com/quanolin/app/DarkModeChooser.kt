/*
 * Draws a row of two equally weighted choice buttons, 日间 with the ThemeLight glyph and 夜间 with the
 * ThemeDark glyph, for the darkMode flag. Exactly one button is active: light when darkMode is
 * false, dark when it is true. Each button's click handler is an ArgThunk over onDarkModeChanged,
 * with index 0 for light and 1 for dark. The handler is kept in a cached slot and rebuilt only
 * when needed. The companion maps light to false and dark to true.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement

internal class DarkModeChooser(
    private val darkMode: Boolean,
    private val onDarkModeChanged: (Boolean) -> Unit,
) : (l0.l_2, Int) -> Unit {
    /**
     * When the low two bits of event equal 2 and C() returns true, only S() is called and nothing
     * is drawn. Any other event value builds the whole row.
     */
    override fun invoke(snapshot: l0.l_2, event: Int) {
        val dispatcher: l0.l_2 = snapshot
        if ((event and 3) == 2 && (dispatcher as l0.p_2).C()) {
            (dispatcher as l0.p_2).S()
        } else {
            val sheetState: FillElement = androidx.compose.foundation.layout.c_2.a
            val callback: u.b_2 = u.j_2.a
            val showDebugPreview = darkMode
            val session = onDarkModeChanged
            val action: u.r0_2 = u.q0_2.a(u.g_2(8), x0.c_2.j, dispatcher, 6)
            val composer = dispatcher as l0.p_2
            // P is read before b0() so that it can be compared with M() further down. a4.x_2.w
            // then runs only when O is set or the two values differ.
            val i2: Int = composer.P
            val cardScope: l0.n1_2 = composer.n()
            val modifier: x0.p_2 = x0.a_2.c(dispatcher, sheetState)
            val invoke: w1.z_2 = w1.i_2.b
            val dispatcher1: g1.b_2 = composer.a_4
            // Emit the row node and apply its measure policy, locals, key hash and modifier
            composer.b0()
            // O picks between m(invoke) and l0() for the row node. The calls after this apply to
            // the row in both cases.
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
            // The light button is active when darkMode is false. For example, darkMode = false
            // gives light active and dark inactive.
            val isActive = showDebugPreview != true
            val weightFactor = 1.0f
            // weightFactor is fixed at 1.0f, so this check never fires and the clamp leaves 1.0f.
            // Both buttons therefore get the same weight and split the row width evenly.
            if (!(weightFactor > 0.0f)) {
                v.a_2.a("invalid weight; must be greater than zero")
            }
            val glyph = TechGlyph.ThemeLight
            val layoutWeightElement = LayoutWeightElement(
                if (weightFactor > Float.MAX_VALUE) Float.MAX_VALUE else weightFactor,
                true
            )
            val dispatcher2: l0.p_2 = composer
            // X(-1153755355) and q(false) bracket the cached-handler lookup. The dark button uses
            // its own constant, -1153750908.
            dispatcher2.X(-1153755355)
            val z = dispatcher2.h(session)
            var weightedPriorityIndices = dispatcher2.M()
            // The stored handler from M() is reused unless h(session) is true or the slot holds
            // l0.k_2.a. In either of those cases a new ArgThunk(session, 0) is created and stored
            // with i0.
            if (z || weightedPriorityIndices === l0.k_2.a) {
                weightedPriorityIndices = ArgThunk(session, 0)
                dispatcher2.i0(weightedPriorityIndices)
            }
            val count = weightedPriorityIndices as () -> Unit
            dispatcher2.q(false)
            SettingsChoiceButton(
                "日间",
                glyph,
                isActive,
                layoutWeightElement,
                count,
                dispatcher2,
                0x36,
                0
            )
            val oldLabelResId = TechGlyph.ThemeDark
            if (!(weightFactor > 0.0f)) {
                v.a_2.a("invalid weight; must be greater than zero")
            }
            val oldColorResId: l0.p_2 = composer
            val composer2 = LayoutWeightElement(
                if (weightFactor > Float.MAX_VALUE) Float.MAX_VALUE else weightFactor,
                true
            )
            oldColorResId.X(-1153750908)
            val rowScope: Boolean = oldColorResId.h(session)
            var scoredItems = oldColorResId.M()
            // Same caching rule as the light button, but index 1 marks the dark choice.
            if (rowScope || scoredItems === l0.k_2.a) {
                scoredItems = ArgThunk(session, 1)
                oldColorResId.i0(scoredItems)
            }
            val choiceButton = scoredItems as () -> Unit
            oldColorResId.q(false)
            // darkMode itself is the active flag here, the opposite of isActive above.
            SettingsChoiceButton(
                "夜间",
                oldLabelResId,
                showDebugPreview,
                composer2,
                choiceButton,
                dispatcher,
                0x36,
                0
            )
            // q(true) follows both buttons and matches the b0() issued at the start of the row.
            composer.q(true)
        }
    }

    /**
     * The light and dark helpers call the callback with false and true, which matches the
     * active-state logic in invoke.
     */
    companion object {
        fun selectLightMode(callback: (Boolean) -> Unit) {
            DarkModeChooser.setLightMode(callback)
        }

        fun selectDarkMode(callback: (Boolean) -> Unit) {
            DarkModeChooser.setDarkMode(callback)
        }

        private fun setLightMode(callback: (Boolean) -> Unit) {
            callback.invoke(false)
        }

        private fun setDarkMode(callback: (Boolean) -> Unit) {
            callback.invoke(true)
        }
    }
}
