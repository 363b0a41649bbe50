/*
 * Wraps a DarkModeChooser in a settings card titled 主题模式 with a one-line subtitle. The chooser is
 * rebuilt from the current darkMode and callback on every run.
 */
package com.quanolin.app

internal class DarkModeSection(
    private val darkMode: Boolean,
    private val onDarkModeChanged: (Boolean) -> Unit,
) : (w.c_2, l0.l_2, Int) -> Unit {
    override fun invoke(summary: w.c_2, target: l0.l_2, lineCount: Int) {
        val dispatcher = target
        // The body runs unless the 0x11 bits of lineCount equal exactly 16 and C() is true. In
        // that case only S() is called.
        if ((lineCount and 0x11) != 16 || !(dispatcher as l0.p_2).C()) {
            val isThemeSelected = darkMode
            val composeCallback = onDarkModeChanged
            val header = "主题模式"
            val statusLabel = "选择适合当前环境的界面明暗"
            val panel = DarkModeChooser(isThemeSelected, composeCallback)
            val shouldUseDynamicColor = t0.i_2.d(736395734, panel, dispatcher)
            SettingsSectionCard(header, statusLabel, shouldUseDynamicColor, dispatcher, 0x1B6)
        } else {
            (dispatcher as l0.p_2).S()
        }
    }
}
