/*
 * Provides the Compose UI for watchlist and portfolio monitoring: shared tab labels and preload
 * constants, a dialog that sets one alert on several stocks, and the monitor screen. The dialog
 * keeps its three inputs as remembered text state and parses them on every recomposition. It
 * passes the parsed values to the confirm button builder. The monitor screen reads the clock and
 * builds a display list, a today-rebalance strip, a prioritized card list and sync warnings from
 * the incoming cubes. It renders these top to bottom and sends every card tap to onOpen.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.Instant

/**
 * Five market tab labels, in the order they are listed.
 */
internal val WatchlistMarketTabs = listOf("全球", "沪深", "美股", "港股", "其他")

internal const val VISIBLE_CHART_PRELOAD_STOCKS = 12

internal const val VISIBLE_CHART_PRELOAD_SETTLE_MS = 120L

@Composable
internal fun BatchStockAlertDialog(
    count: Int,
    onDismiss: () -> Unit,
    onSave: (String, Double, Int) -> Unit,
) {
    // Inputs use remember, so they survive recomposition but reset when the dialog leaves
    // composition. The defaults are kind percent_above, threshold 5 and cooldown 30.
    val alertKind = remember { mutableStateOf("percent_above") }
    val thresholdText = remember { mutableStateOf("5") }
    val cooldownText = remember { mutableStateOf("30") }
    // Null whenever the text is not a number, for example an empty field. It is recomputed on each
    // recomposition, so it follows every edit.
    val thresholdValue = thresholdText.value.toDoubleOrNull()
    // Whole minutes clamped to 5..1440: "2" gives 5, "2000" gives 1440 and "30" stays 30. A
    // decimal such as "1.5" fails toIntOrNull and gives null.
    val cooldownValue =
        cooldownText.value.toIntOrNull()?.let { minutes ->
            minutes.coerceIn(5, 24 * 60)
        }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { BatchStockAlertDialogConfirm(thresholdValue, cooldownValue, onSave, alertKind, count)() },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = { Text("批量提醒") },
        text = { BatchStockAlertDialogFields(count, alertKind, thresholdText, cooldownText)() },
    )
}

@Composable
fun MonitorScreen(
    modifier: Modifier,
    cubes: List<CubeSummary>,
    status: String,
    onVerify: () -> Unit,
    onOpen: (CubeSummary) -> Unit,
    onFixMonitoring: () -> Unit = {},
) {
    // Captured once on first composition, 90 seconds ahead of that moment, and kept across
    // recompositions. By contrast, now and heartbeatNow are read fresh on every recomposition.
    val fallbackNow: Instant = remember { Instant.now().plusSeconds(90) }
    val now: Instant = Instant.now()
    val displayCubes: List<CubeSummary> = monitorDisplayCubes(cubes, now)
    // Keeps only ok cubes with at least one rebalance today, highest count first. The sort is
    // stable, so cubes with equal counts keep their displayCubes order. Counts 3, 0 and 5 give a
    // strip of 5 then 3.
    val rebalanceCubes: List<CubeSummary> =
        displayCubes
            .filter { cube -> cube.status == "ok" }
            .filter { cube -> cube.todayRebalanceCount > 0 }
            .sortedByDescending { cube -> cube.todayRebalanceCount }
    val prioritizedCubes: List<CubeSummary> = prioritizedMonitorCubes(displayCubes)
    val needsVerification: Boolean = monitorNeedsVerification(displayCubes, status)
    val heartbeatNow: Instant = Instant.now()
    val heartbeatStale: Boolean =
        isCubeRelayHeartbeatStale(displayCubes, heartbeatNow, fallbackNow)
    // Order matters: verification outranks everything, an empty list reads as Loading rather than
    // Fresh, and a stale heartbeat or any non-ok cube yields Delayed. The cards (CubeCard) show
    // each cube's own status instead, so nothing here reads this value.
    val freshness =
        when {
            needsVerification -> DataFreshness.Unavailable
            displayCubes.isEmpty() -> DataFreshness.Loading
            heartbeatStale -> DataFreshness.Delayed
            displayCubes.any { cube -> cube.status != "ok" } -> DataFreshness.Delayed
            else -> DataFreshness.Fresh
        }
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(AppBackground)
                .padding(horizontal = AppPageHorizontalPadding),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppPageVerticalPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CompactModuleHeader("组合监控")
            // The sync banner appears when either condition holds. It receives both flags
            // separately, so it can tell verification apart from an interrupted relay.
            if (needsVerification || heartbeatStale) {
                MonitorSyncInfo(
                    needsVerification = needsVerification,
                    relayInterrupted = heartbeatStale,
                    onVerify = onVerify,
                    onFixMonitoring = onFixMonitoring,
                )
            }
            if (rebalanceCubes.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "本日调仓优先",
                        color = TextPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(Modifier.weight(1f))
                    // Sum of the counts across the strip. For counts 5 and 3, the label shows 2
                    // portfolios and a total of 8.
                    val total = rebalanceCubes.sumOf { cube -> cube.todayRebalanceCount }
                    Text(
                        "${rebalanceCubes.size} 个组合 · $total 条",
                        color = WarningAmber,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(rebalanceCubes) { cube ->
                        TodayRebalanceCard(cube = cube, onOpen = { onOpen(cube) })
                    }
                }
            }
        }
        // weight(1f) gives this list all the height left under the header. The header stays fixed
        // while only the cards scroll.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(top = 8.dp, bottom = AppPageVerticalPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(prioritizedCubes) { cube ->
                CubeCard(
                    cube = cube,
                    onOpen = { onOpen(cube) },
                )
            }
        }
    }
}
