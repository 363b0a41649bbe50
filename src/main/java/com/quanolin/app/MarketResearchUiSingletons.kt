/*
 * Defines fixed composable lambdas that draw short Chinese text labels, such as cancel, clear,
 * start comparison, done, set tags and create reminder. Each one is built once at file level and
 * reused, so every caller gets the same instance.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Points to the same empty row lambda, so both names share one instance.
 */
internal val research_1cf = MarketResearchLambda1
/**
 * Takes no receiver, so unlike the others it can be called outside a RowScope.
 */
internal val research_2cf: @Composable () -> Unit = {
}
internal val research_3cf: @Composable RowScope.() -> Unit = {
    Text("取消")
}
/**
 * Uses TextMuted for this label, while the other labels keep the default text color.
 */
internal val research_4cf: @Composable RowScope.() -> Unit = {
    Text("清除标签", color = TextMuted)
}
/**
 * Uses the labelMedium style from the current MaterialTheme.
 */
internal val research_5cf: @Composable RowScope.() -> Unit = {
    Text(
        text = "清除",
        style = MaterialTheme.typography.labelMedium
    )
}
internal val research_6cf: @Composable RowScope.() -> Unit = {
    Text(
        text = "开始对比",
        style = MaterialTheme.typography.labelMedium
    )
}
internal val research_7cf: @Composable RowScope.() -> Unit = {
    Text("完成")
}
internal val research_8cf: @Composable RowScope.() -> Unit = {
    Text("清除")
}
internal val research_9cf: @Composable RowScope.() -> Unit = {
    Text("设置标签")
}
internal val research_10cf: @Composable RowScope.() -> Unit = {
    Text("创建提醒")
}
