/*
 * Both composables are stateless: they draw only from their parameters and report taps through the
 * callbacks they are given. MonitorListScreen derives a loading or delayed state from whether the
 * data-source label is blank, and shows the same cube list twice, first in a horizontal row and
 * then in a vertical list. MonitorSyncInfo chooses one status message and one trailing control
 * from two flags, and the verification flag takes precedence over the interruption flag.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun MonitorListScreen(
    modifier: Modifier = Modifier,
    cubes: List<CubeSummary>,
    dataSourceLabel: String,
    onRefresh: () -> Unit,
    onCubeClick: (CubeSummary) -> Unit,
    onBack: () -> Unit,
) {
    // The scroll position of the vertical list is kept with remember, so it survives recomposition
    // while the screen stays in the composition.
    val state = rememberLazyListState()
    // Without a data source label nothing has been loaded yet
    val dataFreshness = if (dataSourceLabel.isBlank()) DataFreshness.Loading else DataFreshness.Delayed

    Column(modifier = modifier.fillMaxSize().padding(horizontal = 24.dp)) {
        ContextHeader(
            title = "观察列表",
            leading = {
                TechIconButton(glyph = TechGlyph.Back, contentDescription = "返回", onClick = onBack)
            },
            trailing = {
                TechIconButton(glyph = TechGlyph.Forward, contentDescription = "刷新", onClick = onRefresh)
            },
        )

        // Data source card
        StatusBanner(
            title = dataSourceLabel,
            freshness = dataFreshness,
            message = "",
        )

        Spacer(modifier = Modifier.height(12.dp))
        // This row has no weight, so it takes its natural height. The vertical list below then
        // gets whatever height is left.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The "today-" prefix keeps these keys apart from the vertical list's plain symbol
            // keys. Within each list, every symbol must be unique, because a lazy list rejects
            // duplicate keys.
            items(cubes, key = { "today-${it.symbol}" }) { cube ->
                CubeCard(cube = cube, onOpen = { onCubeClick(cube) })
            }
        }

        // weight(1f) lets this list fill the rest of the Column's height. The 132dp bottom padding
        // lets the last card scroll above that much space at the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = state,
            contentPadding = PaddingValues(top = 12.dp, bottom = 132.dp),
        ) {
            // This leading spacer is always emitted, so the list is never empty, even when there
            // are no cubes.
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }

            if (cubes.isEmpty()) {
                // With no cubes, skeleton rows appear while loading. Once a label exists but there
                // are still no cubes, the empty-state block appears instead.
                if (dataFreshness == DataFreshness.Loading) {
                    item {
                        LoadingSkeletonRows()
                    }
                } else {
                    item {
                        EmptyBlock(
                            title = "观察列表暂无真实雪球调仓数据",
                            description = "先登录雪球，如果还是没有数据，再手动粘贴 JSON。",
                        )
                    }
                }
            }

            // When cubes is empty this adds no items, so only the header spacer and the skeleton
            // or empty block remain.
            items(cubes, key = { it.symbol }, contentType = { "cube-summary" }) { cube ->
                Spacer(modifier = Modifier.height(12.dp))
                // The spacer and the card share one item, so each card, including the first, is
                // preceded by a 12dp gap.
                CubeCard(cube = cube, onOpen = { onCubeClick(cube) })
            }
        }
    }
}

@Composable
fun MonitorSyncInfo(
    needsVerification: Boolean,
    relayInterrupted: Boolean,
    onVerify: () -> Unit,
    onFixMonitoring: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(BlueSurface),
                contentAlignment = Alignment.Center,
            ) {
                TechGlyphIcon(TechGlyph.Filter, color = BrandPrimary, modifier = Modifier.size(20.dp))
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("自动同步雪球关注组合", style = MaterialTheme.typography.titleSmall, color = TextPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // Checks run in order: if both flags are true, the verification message wins. For
                // example, needsVerification = true and relayInterrupted = true shows the
                // verification text.
                val msg = when {
                    needsVerification -> "完成雪球访问验证后会自动恢复"
                    relayInterrupted -> "超过10分钟没有检查，请允许雪屋后台持续运行"
                    else -> "交易时段每分钟检查，休市后确认一次"
                }
                Text(msg, style = MaterialTheme.typography.labelMedium, color = TextMuted, maxLines = 2)
            }
            // The trailing control follows the same precedence as the message. Verification shows
            // the button wired to onVerify, interruption alone shows the one wired to
            // onFixMonitoring, and with neither flag there is a plain label and no button.
            if (needsVerification) {
                Button(onClick = onVerify, colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary), contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp)) {
                    Text("访问验证", maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            } else if (relayInterrupted) {
                Button(onClick = onFixMonitoring, colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary), contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp)) {
                    Text("查看", maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            } else {
                Text("交易时段", style = MaterialTheme.typography.labelMedium, color = BrandPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}
