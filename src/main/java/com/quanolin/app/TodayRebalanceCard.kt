/*
 * Draws a warning-styled card that summarizes a cube's rebalances for today, and maps watchlist
 * header actions to icon buttons. The card sets a Material Card inside a clipped Box whose amber
 * background shows around the card as a 2dp border. Tapping anywhere on the card calls onOpen. The
 * header helper turns each WatchlistAction into a TechGlyph, uses the label as the accessibility
 * description, and builds a stable test tag from the action name.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import java.util.Locale

@Composable
fun TodayRebalanceCard(
    cube: CubeSummary,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The outer clip and the inner Card share one shape, so the border ring's corners follow the
    // card's corners exactly.
    val shape = RoundedCornerShape(AppCornerRadius)
    // The 2dp padding leaves a ring of WarningBorder visible around the Card, and that ring acts
    // as the border. Clip comes before background so the ring is cut to the rounded shape rather
    // than filling a square.
    Box(
        modifier = modifier
            .clip(shape)
            .background(WarningBorder)
            .padding(2.dp)
    ) {
        // With onClick set on the Card, its whole surface is the tap target. Zero elevation keeps
        // the card flat inside the border ring.
        Card(
            onClick = onOpen,
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = WarningSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Accent bar on the leading edge
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(52.dp)
                        .clip(RoundedCornerShape(AppPillCornerRadius))
                        .background(WarningAmber)
                )
                // weight(1f) gives the text column all the row width left after the 3dp accent
                // bar.
                Column(
                    modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A blank or whitespace-only name falls back to the symbol. For example, a
                        // name of "  " shows the symbol on both sides. The weight lets the name
                        // take the space the symbol leaves, so a long name is ellipsized while the
                        // symbol stays whole.
                        Text(
                            text = cube.name.ifBlank { cube.symbol },
                            modifier = Modifier.weight(1f),
                            color = TextPrimary,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Text(
                            text = cube.symbol,
                            color = TextMuted,
                            maxLines = 1,
                            style = AppMarketMetaStyle
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The count is shown as given, so zero appears as a zero count rather than
                        // hiding the label.
                        Text(
                            text = "今日调仓 ${cube.todayRebalanceCount} 条",
                            color = WarningAmber,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // When latestRebalanceAt is null, a fixed placeholder text is shown in
                        // place of a formatted time.
                        Text(
                            text = cube.latestRebalanceAt?.let { formatDateTime(it) } ?: "暂无调仓",
                            color = TextMuted,
                            maxLines = 1,
                            style = AppMarketMetaStyle
                        )
                    }
                    // A blank summary is replaced by a generic new-rebalance message, so this line
                    // is never empty.
                    Text(
                        text = cube.todayRebalanceSummary.ifBlank { "有新的组合调仓" },
                        color = TextMuted,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}

/**
 * The label is passed on as the contentDescription, so it is what accessibility services announce.
 * The test tag lowercases the action name with Locale.ROOT so it does not depend on the device
 * locale; for example, Compare becomes "watch-action-compare".
 */
@Composable
internal fun WatchlistHeaderIcon(
    action: WatchlistAction,
    label: String,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    // The when is used as an expression, so it must cover every WatchlistAction. A new action
    // therefore needs a glyph branch here before the code compiles.
    TechIconButton(
        glyph = when (action) {
            WatchlistAction.Search -> TechGlyph.Search
            WatchlistAction.Filter -> TechGlyph.Filter
            WatchlistAction.Tag -> TechGlyph.Tag
            WatchlistAction.Compare -> TechGlyph.Compare
            WatchlistAction.Manage -> TechGlyph.Manage
        },
        contentDescription = label,
        onClick = onClick,
        selected = selected,
        testTag = "watch-action-${action.name.lowercase(Locale.ROOT)}"
    )
}
