/*
 * Wraps a FontSizeChooser in a settings card titled 字号设置 with a subtitle. The chooser is rebuilt
 * from the current fontSize and callback on every run.
 */
package com.quanolin.app

internal class FontSizeSection(
    private val fontSize: AppFontSize,
    private val onFontSizeChanged: (AppFontSize) -> Unit,
) : (w.c_2, l0.l_2, Int) -> Unit {
    override fun invoke(rowScope: w.c_2, model: l0.l_2, errorCount: Int) {
        val dispatcher = model
        // The card is built unless the 0x11 bits of errorCount equal 16 and C() is true. In that
        // case only S() is called.
        if ((errorCount and 0x11) != 16 || !(dispatcher as l0.p_2).C()) {
            val currentSize = fontSize
            val chooser = onFontSizeChanged
            val label = "字号设置"
            val dispatcherForFont = "调整 App 内文字大小，立即生效"
            val sectionFactory = FontSizeChooser(currentSize, chooser)
            val glyphSource = t0.i_2.d(-1351502771, sectionFactory, dispatcher)
            SettingsSectionCard(label, dispatcherForFont, glyphSource, dispatcher, 0x1B6)
        } else {
            (dispatcher as l0.p_2).S()
        }
    }
}
