/*
 * Defines fixed composable lambdas for notification screens: an empty-list item, plus row content
 * with a permission or settings label.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver lets it be used as an item in a lazy list. It shows a title and an
 * explanation when there are no records.
 */
internal val notify_1cf: @Composable LazyItemScope.() -> Unit = {
    EmptyBlock("暂无通知记录", "调仓、凭证和系统通知会按时间集中显示在这里。")
}
private val notify_2cf: @Composable RowScope.() -> Unit = {
    Text("开启通知权限")
}
/**
 * Sets a 19dp glyph before brand-colored text. A null contentDescription means screen readers skip
 * the icon.
 */
internal val notify_3cf: @Composable RowScope.() -> Unit = {
    TechGlyphIcon(
        glyph = TechGlyph.Filter,
        contentDescription = null,
        color = BrandPrimary,
        modifier = Modifier.size(19.dp)
    )
    Text("打开系统通知分类设置", color = BrandPrimary)
}
/**
 * Private, so it can be used only in this file. It has the same layout as notify_3cf.
 */
private val notify_4cf: @Composable RowScope.() -> Unit = {
    TechGlyphIcon(
        glyph = TechGlyph.Filter,
        contentDescription = null,
        color = BrandPrimary,
        modifier = Modifier.size(19.dp)
    )
    Text("设置后台持续运行", color = BrandPrimary)
}
