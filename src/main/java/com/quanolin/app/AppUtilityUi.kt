/*
 * Provides the shared building blocks of the app: small Compose cards, rows, pills, tabs and
 * loading placeholders; number, price, percent and date formatting; rules that sort stock symbols
 * into markets and judge whether a quote is fresh; helpers for the Xueqiu web login; and
 * notification and status-text helpers. The formatting helpers feed the composables, and each
 * rounds through a per-thread DecimalFormat. The login helpers work as a chain:
 * captureXueqiuCookies builds a cookie header, xueqiuCookieUserId reads a user id from it, and
 * hasLoggedInXueqiuWebSession combines that id with the page URL. The injected scripts keep their
 * state in DOM ids and window flags, so running one twice does no harm. postAppNotification
 * records history first, then checks the user's switch, the permission and the channels before it
 * posts.
 */
package com.quanolin.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.net.URI
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * A warning card with an amber dot, a title of up to two lines and a description of up to four.
 * The outlined action button appears only when both actionText and onAction are non-null, so
 * passing just one of them shows no button.
 */
@Composable
internal fun DataWarningBlock(title: String, description: String, actionText: String? = null, onAction: (() -> Unit)? = null) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = BlueSurfaceSubtle),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(1.dp, BlueBorder)
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(WarningAmber))
            // The weight makes the text column take the leftover width, so the optional button
            // keeps its minimum size at the end of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    title,
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    description,
                    color = TextMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            if (actionText != null && onAction != null) {
                OutlinedButton(
                    onClick = onAction,
                    modifier = Modifier.heightIn(min = 34.dp).widthIn(min = 68.dp),
                    colors = outlinedBlueButtonColors(),
                    border = outlinedBlueBorder(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(actionText)
                }
            }
        }
    }
}

/**
 * Stacks a semibold title over a muted description, 4dp apart, inside the shared CardBlock
 * container.
 */
@Composable
internal fun EmptyBlock(title: String, description: String) = CardBlock {
    Text(title, color = TextPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(4.dp))
    Text(description, color = TextMuted, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Bottom bar whose background is padded above the system navigation bar. Only its top corners are
 * rounded, so it sits flush with the bottom of the screen and shows a 1dp accent line above the
 * caller's content.
 */
@Composable
internal fun FloatingNavigationBar(content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .background(AppBackground)
            .navigationBarsPadding()
            .padding(top = 2.dp)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(
                topStart = AppCornerRadius,
                topEnd = AppCornerRadius,
                bottomEnd = 0.dp,
                bottomStart = 0.dp
            ),
            color = CardWhite,
            tonalElevation = 0.dp,
            shadowElevation = 3.dp,
            border = BorderStroke(1.dp, BorderLight)
        ) {
            // The column is drawn through retainedRenderLayer, so the accent line and the content
            // are composited together in one offscreen layer before they reach the screen.
            Column(Modifier.retainedRenderLayer()) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(BlueSurfaceSelected))
                content()
            }
        }
    }
}

/**
 * A clickable holding card. On the left it shows the name, falling back to the symbol when the
 * name is blank, above the symbol. On the right it shows the weight and the signed change, which
 * quoteColor colours by sign.
 */
@Composable
internal fun HoldingRow(holding: Holding, modifier: Modifier = Modifier, onClick: () -> Unit = {}) = Card(
    onClick = onClick,
    modifier = modifier,
    shape = RoundedCornerShape(AppValueCornerRadius),
    colors = CardDefaults.cardColors(containerColor = CardWhite)
) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                holding.stockName.ifBlank { holding.stockSymbol },
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
            Text(holding.stockSymbol, color = TextMuted, style = MaterialTheme.typography.labelSmall)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                "".format(holding.weight) + "%",
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall
            )
            // formatSigned puts a sign only on non-zero values, so a change of 1.5 reads "+1.50%"
            // and 0.0 reads "0.00%".
            Text(
                formatSigned(holding.change) + "%",
                color = quoteColor(holding.change, TextMuted),
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Placeholder rows shown while data loads. One animated alpha rises from 0.42 to 0.82 over 650ms
 * and then jumps back (Restart, not Reverse), so every bar in every row pulses in step. A rows
 * value of zero leaves the column empty.
 */
@Composable
internal fun LoadingSkeletonRows(rows: Int = 4) {
    val transition = rememberInfiniteTransition()
    val alpha by transition.animateFloat(
        initialValue = 0.42f,
        targetValue = 0.82f,
        animationSpec = infiniteRepeatable(tween(650), RepeatMode.Restart)
    )
    Column(verticalArrangement = Arrangement.spacedBy(WatchlistRowSpacing)) {
        // Each row copies the layout of a watchlist row: a name bar on the left, then a price bar
        // and a taller change pill pushed to the end by the weighted spacer.
        repeat(rows) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(AppCornerRadius))
                    .background(CardWhite)
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier
                        .width(92.dp)
                        .height(12.dp)
                        .clip(RoundedCornerShape(AppCompactCornerRadius))
                        .background(BlueSurfaceMuted.copy(alpha = alpha))
                )
                Spacer(Modifier.weight(1f))
                Box(
                    Modifier
                        .width(54.dp)
                        .height(12.dp)
                        .clip(RoundedCornerShape(AppCompactCornerRadius))
                        .background(NeutralSurfaceMuted.copy(alpha = alpha))
                )
                Box(
                    Modifier
                        .width(64.dp)
                        .height(24.dp)
                        .clip(RoundedCornerShape(AppValueCornerRadius))
                        .background(BlueSurfaceMuted.copy(alpha = alpha))
                )
            }
        }
    }
}

/**
 * A blank label draws nothing at all. Otherwise the width grows in steps with the length: one or
 * two characters get 40dp, three get 48dp, and longer labels get 54dp. The text is not ellipsized,
 * so a label too long for 54dp is cut at the tag's clipped edge.
 */
@Composable
internal fun MarketTag(label: String) {
    if (label.isBlank()) return
    val width = when (label.length) {
        1 -> 40.dp
        2 -> 40.dp
        3 -> 48.dp
        else -> 54.dp
    }
    Box(
        modifier = Modifier
            .width(width)
            .clip(RoundedCornerShape(AppCompactCornerRadius))
            .background(BlueSurface)
            .padding(horizontal = 4.dp, vertical = 1.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color = BrandPrimary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Visible,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * A settings row with a switch. Its test tag comes from notificationSettingKey(title), so the
 * title "系统运行状态" yields the tag "notification-toggle-system".
 */
@Composable
internal fun NotificationTypeRow(title: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    AppSettingRow(title, description) {
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.testTag("notification-toggle-${notificationSettingKey(title)}"),
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = BrandPrimary,
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = DisabledTrack,
                uncheckedBorderColor = BorderLight
            )
        )
    }
}

/**
 * Maps the titles it knows to the channel ids that ensureNotificationChannels creates. Any other
 * title falls back to the decimal hashCode of the title, which is fixed for a given string, so its
 * test tag stays the same from run to run.
 */
private fun notificationSettingKey(title: String): String = when (title) {
    "" -> "rebalance"
    "" -> "credential"
    "系统运行状态" -> "system"
    else -> title.hashCode().toString()
}

/**
 * A tappable rebalance line: an action pill, the stock name or symbol, the weight change, and the
 * price when one is known.
 */
@Composable
internal fun RebalanceTradeRow(trade: RebalanceTrade, onClick: () -> Unit = {}) {
    // rebalanceActionLabel turns the many buy and sell spellings into one label, which feeds both
    // the pill text and its enabled style.
    val label = rebalanceActionLabel(trade.action)
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        StatusPill(label, label != "" && label != "")
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(trade.stockName.ifBlank { trade.stockSymbol }, color = TextPrimary, fontWeight = FontWeight.SemiBold)
            Text(trade.stockSymbol, color = TextMuted, style = MaterialTheme.typography.labelMedium)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                "".format(trade.previousWeight) + "" + "".format(trade.targetWeight) + "%",
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            // A price of zero or below takes the second branch, so a trade without a price shows
            // no price line.
            Text(
                if (trade.price > 0.0) "" + "".format(trade.price) else "",
                color = TextMuted,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * A label with a value under it. An emphasized value stays on one line and shrinks in steps from
 * the bodyMedium size down to 9sp until it fits. A plain value keeps the full size and may wrap
 * onto a second line.
 */
@Composable
internal fun SmallStat(label: String, value: String, modifier: Modifier = Modifier, emphasized: Boolean = false) = Column(modifier) {
    Text(label, color = TextMuted, maxLines = 1, style = MaterialTheme.typography.labelMedium)
    if (emphasized) {
        BasicText(
            value,
            style = MaterialTheme.typography.bodyMedium.copy(color = TextPrimary, fontWeight = FontWeight.SemiBold),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 9.sp,
                maxFontSize = MaterialTheme.typography.bodyMedium.fontSize
            )
        )
    } else {
        Text(
            value,
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * A 12dp dot coloured by permissionColor: the brand colour when checked, amber otherwise.
 */
@Composable
internal fun StatusDot(checked: Boolean) = Box(Modifier.size(12.dp).clip(CircleShape).background(permissionColor(checked)))

/**
 * An enabled pill shows brand-coloured text on the success surface. A disabled pill shows amber
 * text on the blue surface.
 */
@Composable
internal fun StatusPill(text: String, enabled: Boolean) {
    val background = if (enabled) SuccessSurface else BlueSurface
    val foreground = if (enabled) BrandPrimary else WarningAmber
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(AppPillCornerRadius))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 5.dp)
    ) {
        Text(text, color = foreground, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * A muted label over a semibold value. Both are cut to one ellipsized line, and callers may tint
 * the value, for example with quoteColor.
 */
@Composable
internal fun StockMetric(label: String, value: String, modifier: Modifier = Modifier, color: Color = TextPrimary) =
    Column(modifier, verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(
            label,
            color = TextMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            value,
            color = color,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }

/**
 * A selected tab shows bold primary text with an 18×3dp brand underline. An unselected tab keeps
 * the same underline box but makes it transparent, so the tab height does not change when the
 * selection moves.
 */
@Composable
internal fun StockTabButton(text: String, index: Int, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .height(38.dp)
            .clip(RoundedCornerShape(AppCompactCornerRadius))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text,
            color = if (selected) TextPrimary else TextMuted,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(5.dp))
        Box(
            modifier = Modifier
                .width(18.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(AppIndicatorCornerRadius))
                .background(if (selected) BrandPrimary else Color.Transparent)
        )
    }
}

/**
 * Shows a DataWarningBlock that hides itself after durationMs, which is 5000ms by default. The
 * state and the timer are both keyed on key: recomposing with the same key neither shows the block
 * again nor restarts the timer, while a new key makes it visible and starts a fresh countdown. If
 * the block leaves the composition, the effect and its delay are cancelled.
 */
@Composable
internal fun TimedDataWarningBlock(key: String, title: String, description: String, durationMs: Long = 5000L) {
    var visible by remember(key) { mutableStateOf(true) }

    LaunchedEffect(key) {
        visible = true
        delay(durationMs)
        visible = false
    }

    if (visible) {
        DataWarningBlock(title, description)
    }
}

/**
 * Zero becomes "--". Larger magnitudes are divided before formatting: by 100,000,000 from that
 * size up, and by 10,000 from 10,000 up. For example, 250,000 passes 25.0 to the format in the
 * middle branch. abs() lets negative values reach the same branches.
 */
internal fun formatVolume(volume: Double): String = when {
    volume == 0.0 -> "--"
    abs(volume) >= 100_000_000 -> "".format(volume / 100_000_000)
    abs(volume) >= 10_000 -> "".format(volume / 10_000)
    else -> "".format(volume)
}

/**
 * A null or blank input gives an empty string. Otherwise the value is parsed as an ISO zoned
 * timestamp and moved to Asia/Shanghai (UTC+8), so 01:30Z becomes 09:30. The year shown is chosen
 * by comparing against the current year in the same zone. Any failure, in parsing or in
 * formatting, returns the input unchanged.
 */
internal fun formatDateTime(value: String?): String {
    if (value.isNullOrBlank()) return ""
    return runCatching {
        val time = ZonedDateTime.parse(value)
            .withZoneSameInstant(ZoneId.of("Asia/Shanghai"))
        val currentYear = ZonedDateTime.now(ZoneId.of("Asia/Shanghai")).year
        val pattern = if (time.year == currentYear) "" else "yyyy年M月d日 HH:mm"
        time.format(DateTimeFormatter.ofPattern(pattern))
    }.getOrDefault(value)
}

/**
 * DecimalFormat is not thread-safe, so each thread gets its own instance. The Locale.ROOT symbols
 * keep '.' as the decimal separator whatever the device locale. The "0.00" pattern always prints
 * exactly two decimals and rounds half-even.
 */
private val twoDecimalFormat = ThreadLocal.withInitial { DecimalFormat("0.00", DecimalFormatSymbols(Locale.ROOT)) }
/**
 * The same setup with no fraction digits, used by formatCompactNumber for values below 10,000.
 */
private val zeroDecimalFormat = ThreadLocal.withInitial { DecimalFormat("0", DecimalFormatSymbols(Locale.ROOT)) }

/**
 * Adds the symbol's currency unit to the compact number, except for the "--" that zero produces,
 * which stays bare.
 */
internal fun formatTradingAmount(amount: Double, symbol: String): String {
    val base = formatCompactNumber(amount)
    return if (base == "--") base else base + marketCurrencyUnit(symbol)
}

/**
 * Zero, including -0.0, which compares equal to it, returns "0.00" with no sign. Other values get
 * an explicit sign before the absolute value is formatted, so -1.5 gives "-1.50". A tiny value
 * such as 0.001 keeps its sign and gives "+0.00".
 */
internal fun formatSigned(value: Double): String {
    if (value == 0.0) return "0.00"
    val sign = if (value > 0.0) "+" else "-"
    return sign + twoDecimalFormat.get().format(abs(value))
}

/**
 * Zero means no price and shows "--". Any other value, negatives included, prints with two
 * decimals.
 */
internal fun formatPrice(value: Double): String = if (value == 0.0) "--" else twoDecimalFormat.get().format(value)

/**
 * Accepts "RRGGBB" with or without a leading '#' and with surrounding spaces, and adds full alpha,
 * so "1A2B3C" becomes 0xFF1A2B3C. Three- or eight-digit forms, non-hex text and null all return
 * default.
 */
internal fun parseColor(value: String?, default: Color): Color {
    val hex = value.orEmpty().trim().removePrefix("#")
    return if (hex.length == 6) {
        runCatching { Color(("FF$hex").toLong(16)) }.getOrDefault(default)
    } else {
        default
    }
}

/**
 * The prefix checks run from top to bottom, so the longer prefixes ("688", "300", "301") are
 * tested before the single-digit ones ("6", "3") that would also match them. The symbol is
 * upper-cased with Locale.ROOT first, so lower-case input is handled the same way.
 */
internal fun boardLabel(symbol: String): String {
    val normalized = symbol.uppercase(Locale.ROOT)
    return when {
        normalized.startsWith("") || normalized.startsWith("688") -> ""
        normalized.startsWith("") || normalized.startsWith("") || normalized.startsWith("300") || normalized.startsWith("301") -> ""
        normalized.startsWith("") -> ""
        normalized.startsWith("") || normalized.startsWith("6") -> ""
        normalized.startsWith("") || normalized.startsWith("0") || normalized.startsWith("2") || normalized.startsWith("3") -> ""
        normalized.startsWith("") || Pattern.compile("").matcher(normalized).matches() -> ""
        isUsEquitySymbol(normalized) -> ""
        else -> ""
    }
}

/**
 * Uses the same tiers as formatVolume plus one at 1,000,000,000,000. For example, 2.5e12 passes
 * 2.5 to the top branch, and zero shows "--".
 */
internal fun formatMarketCapital(value: Double): String = when {
    value == 0.0 -> "--"
    abs(value) >= 1_000_000_000_000 -> "".format(value / 1_000_000_000_000)
    abs(value) >= 100_000_000 -> "".format(value / 100_000_000)
    abs(value) >= 10_000 -> "".format(value / 10_000)
    else -> "".format(value)
}

/**
 * Adds the market's currency unit unless the base value is the "--" placeholder.
 */
internal fun formatMarketCapital(value: Double, symbol: String): String {
    val base = formatMarketCapital(value)
    return if (base == "--") base else base + marketCurrencyUnit(symbol)
}

/**
 * Uses the same zero check and the same 100,000,000 and 10,000 tiers as formatVolume.
 */
internal fun formatShareVolume(value: Double): String = when {
    value == 0.0 -> "--"
    abs(value) >= 100_000_000 -> "".format(value / 100_000_000)
    abs(value) >= 10_000 -> "".format(value / 10_000)
    else -> "".format(value)
}

/**
 * Always prints a number, so 0.0 becomes "0.00%". formatPercentMetric is the version that hides
 * zero.
 */
internal fun formatPercentNoBlank(value: Double): String = "${twoDecimalFormat.get().format(value)}%"

/**
 * Treats zero as missing data and shows "--" instead of "0.00%".
 */
internal fun formatPercentMetric(value: Double): String =
    if (value == 0.0) "--" else formatPercentNoBlank(value)

/**
 * Any price that is not positive counts as missing and shows "--". formatPrice itself only hides
 * an exact zero.
 */
internal fun formatPriceMetric(value: Double): String =
    if (value > 0.0) formatPrice(value) else "--"

/**
 * The magnitude tiers are checked before the zero case, and each tier divides before rounding, so
 * 25,000 is formatted as 2.50 before its suffix is added. Values below 10,000 are rounded
 * half-even to a whole number, so 1234.6 gives "1235". Zero shows "--".
 */
internal fun formatCompactNumber(value: Double): String = when {
    abs(value) >= 1_000_000_000_000.0 -> twoDecimalFormat.get().format(value / 1_000_000_000_000.0) + ""
    abs(value) >= 100_000_000.0 -> twoDecimalFormat.get().format(value / 100_000_000.0) + ""
    abs(value) >= 10_000.0 -> twoDecimalFormat.get().format(value / 10_000.0) + ""
    value == 0.0 -> "--"
    else -> zeroDecimalFormat.get().format(value)
}

/**
 * Returns null when updatedAt is missing or cannot be parsed, and the quote checks treat that as
 * an unusable quote.
 */
private fun updatedAtMillis(stock: WatchStock): Long? = stock.updatedAt?.let(::parseMarketTimestampMillis)

/**
 * Symbols ending in "MAIN" are rejected before the pattern is tried.
 */
internal fun isUsEquitySymbol(symbol: String): Boolean {
    val normalized = normalizeStockSymbol(symbol)
    return !normalized.endsWith("MAIN") && Pattern.compile("").matcher(normalized).matches()
}

/**
 * Prefers marketStatus and falls back to exchange when it is blank. A null stock, a blank result
 * or a value matching the filter pattern all give an empty label.
 */
internal fun displayMarketLabel(stock: WatchStock?): String {
    val raw = stock?.marketStatus.orEmpty().ifBlank { stock?.exchange.orEmpty() }.trim()
    val pure = Pattern.compile("")
    return raw.takeUnless { it.isBlank() || pure.matcher(it).matches() }.orEmpty()
}

/**
 * Four days in milliseconds (4×24×60×60×1000 = 345,600,000). isDisplayableQuote uses it as the
 * oldest a quote may be and still be shown.
 */
const val CLOSED_MARKET_QUOTE_MAX_AGE_MS = 4 * 24 * 60 * 60 * 1_000L
const val XUEQIU_LOGIN_URL = "https://xueqiu.com/login-mobile?returnUrl=https%3A%2F%2Fxueqiu.com%2F"
/**
 * The same login page with an extra query parameter. loadXueqiuLoginUrl recognizes this exact
 * string and tags the WebView for password mode.
 */
const val XUEQIU_ACCOUNT_LOGIN_URL = "https://xueqiu.com/login-mobile?returnUrl=https%3A%2F%2Fxueqiu.com%2F&quanolinMode=password"
const val XUEQIU_WEB_MODE_SMS = ""
/**
 * Stored in WebView.tag by loadXueqiuLoginUrl to record which login mode the view is in.
 */
const val XUEQIU_WEB_MODE_PASSWORD = "quanolin-password"
const val XUEQIU_HOME_URL = ""

/**
 * Tries three sources in order. First, the xq_id_token cookie is URL-decoded and its middle
 * dot-separated segment is Base64url-decoded and searched for an id field. If that gives nothing,
 * it requires xq_is_login to be "true", then tries a directly named cookie, and finally the JSON
 * in the cookiesu cookie. Every candidate id must pass isValidXueqiuUserId, and any decoding or
 * parsing failure moves on to the next source.
 */
internal fun xueqiuCookieUserId(cookie: String): String {
    val token = xueqiuCookieValue(cookie, "xq_id_token")
    runCatching {
        val payload = URLDecoder.decode(token, Charsets.UTF_8.name())
            .split(".")
            .getOrNull(1)
            .orEmpty()
        if (payload.isNotBlank()) {
            // Restores the '=' padding that Base64url text usually drops: a 10-character segment
            // gets (4 − 10 % 4) % 4 = 2 characters, and a 12-character one gets none.
            val padded = payload + "=".repeat((4 - payload.length % 4) % 4)
            val json = String(
                Base64.getUrlDecoder().decode(padded),
                Charsets.UTF_8
            )
            // Takes the first id-like key whose value has at least two digits and no leading zero,
            // quoted or not, so "user_id":"12345" matches and "id":7 does not. The return inside
            // the inline lambda leaves the whole function.
            Pattern
                .compile("\\\"(?:user_id|userId|uid|id|sub)\\\"\\s*:\\s*\\\"?([1-9]\\d+)\\\"?")
                .matcher(json)
                .takeIf { it.find() }
                ?.group(1)
                .orEmpty()
                .takeIf { it.isNotBlank() }
                ?.let { return it }
        }
    }
    // Without the xq_is_login flag set to true, the later cookies are ignored and the result is
    // empty, even if they hold an id.
    val isLogin = xueqiuCookieValue(cookie, "xq_is_login")
    if (!isLogin.equals("true", ignoreCase = true)) return ""
    val cookieUserId = xueqiuCookieValue(cookie, "").takeIf { isValidXueqiuUserId(it) }
    if (cookieUserId != null) return cookieUserId
    val cookiesu = xueqiuCookieValue(cookie, "cookiesu")
    return runCatching {
        // org.json's optString returns "" for a missing key, so absent keys fail the validity
        // check rather than stopping the search. Text that is not a JSON object ends in getOrElse
        // and returns "".
        val json = JSONObject(URLDecoder.decode(cookiesu, Charsets.UTF_8.name()))
        listOf("user_id", "userId", "uid", "")
            .asSequence()
            .mapNotNull(json::optString)
            .firstOrNull { isValidXueqiuUserId(it) }
            .orEmpty()
    }.getOrElse { "" }
}

/**
 * Splits a Cookie header on ';' and returns the trimmed text after the first '=' of the first
 * entry whose trimmed name matches exactly. So "a=1; xq_is_login=true" with the name "xq_is_login"
 * gives "true", and a value that itself contains '=' is kept whole. A missing name gives "".
 */
internal fun xueqiuCookieValue(cookie: String, name: String): String = cookie
    .split(';')
    .map(String::trim)
    .firstOrNull { it.substringBefore('=').trim() == name }
    ?.substringAfter('=', "")
    ?.trim()
    .orEmpty()

/**
 * The verification URL is built only for an id that passes isValidXueqiuUserId. Any other id gets
 * the fallback string.
 */
internal fun xueqiuCubeVerificationUrl(userId: String): String =
    if (isValidXueqiuUserId(userId)) "" + userId else ""

/**
 * A URL that java.net.URI cannot parse counts as a login page, which makes
 * hasLoggedInXueqiuWebSession answer false. Otherwise the host must match the suffix and the path
 * must contain "login", ignoring case.
 */
internal fun isXueqiuLoginPage(url: String): Boolean {
    val uri = runCatching { URI(url) }.getOrNull() ?: return true
    val host = uri.host.orEmpty()
    val path = uri.path.orEmpty()
    return host.endsWith("") && path.contains("login", ignoreCase = true)
}

/**
 * A session counts only when the WebView has left the login page and the cookies give a valid user
 * id. Either failing means not logged in.
 */
internal fun hasLoggedInXueqiuWebSession(url: String, cookie: String): Boolean =
    !isXueqiuLoginPage(url) && isValidXueqiuUserId(xueqiuCookieUserId(cookie))

/**
 * Checks a hint such as the JSON that XUEQIU_PROFILE_HINT_SCRIPT returns. Escaped quotes are
 * unescaped first, so JSON that arrives wrapped in a JavaScript string literal still matches. The
 * first id-like key found, in any letter case and with optional quotes, supplies the value, which
 * runs up to a quote, comma, brace or space. A result of "{}" has no key and gives false.
 */
internal fun xueqiuHintHasProfile(hint: String): Boolean {
    val normalized = hint
        .replace("\\\"", "\"")
    val userId = Pattern
        .compile("(?i)[\"']?(?:userId|user_id|uid|id)[\"']?\\s*:\\s*[\"']?([^\"',}\\s]+)")
        .matcher(normalized)
        .takeIf { it.find() }
        ?.group(1)
        .orEmpty()
    return isValidXueqiuUserId(userId)
}

internal fun xueqiuPayloadNeedsSessionRecovery(payload: String): Boolean {
    // Only the first 4,000 characters are scanned, which keeps the checks cheap on large HTML or
    // JSON bodies while still reaching an error field or captcha markers near the top.
    val normalized = payload.take(4_000)
    // Matches error_code 400016 whether the number is quoted or not, with any spacing around the
    // colon.
    val hasLoginErrorCode = Pattern
        .compile("(?i)\\\"error_code\\\"\\s*:\\s*\\\"?400016\\\"?")
        .matcher(normalized)
        .find()
    return hasLoginErrorCode ||
        normalized.contains("为了更好的访问体验，请进行验证") ||
        normalized.contains("") ||
        normalized.contains("") ||
        normalized.contains("aliyuncaptcha", ignoreCase = true) ||
        normalized.contains("interfaceacting.js", ignoreCase = true) ||
        normalized.contains("captcha", ignoreCase = true)
}

/**
 * Builds a single "name=value; name=value" header from the cookies WebView holds for a fixed list
 * of origins plus the current page's host. The host is added as https only when it passes
 * isTrustedXueqiuHost. CookieManager is flushed first so the latest cookies set by the page are
 * read. Entries without '=' and entries with blank names are dropped.
 */
internal fun captureXueqiuCookies(currentUrl: String): String {
    val manager = CookieManager.getInstance()
    manager.flush()
    val urls = buildList {
        add("")
        add("")
        add("")
        add("")
        // A URL that cannot be parsed, or one without a host, simply adds no extra origin.
        runCatching { URI(currentUrl).host }
            .getOrNull()
            ?.takeIf { it.isNotBlank() && isTrustedXueqiuHost(it) }
            ?.let { add("https://$it") }
    }
    // Later cookies replace earlier ones of the same name unless they would blank out a value.
    val cookies = LinkedHashMap<String, String>()
    urls
        .flatMap { url -> manager.getCookie(url).orEmpty().split(';') }
        .map(String::trim)
        .filter { it.contains("=") }
        .forEach { cookie ->
            val name = cookie.substringBefore('=').trim()
            val value = cookie.substringAfter('=', "").trim()
            val existingValue = cookies[name]?.substringAfter('=', "")?.trim().orEmpty()
            // Example: "u=" followed by "u=123" stores "u=123", but "u=123" followed by "u=" keeps
            // "u=123". The LinkedHashMap keeps the position where each name first appeared.
            if (name.isNotBlank() && (existingValue.isBlank() || value.isNotBlank())) {
                cookies[name] = cookie
            }
        }
    return cookies.values.joinToString("; ")
}

private fun isTrustedXueqiuHost(host: String): Boolean =
    host.equals("", ignoreCase = true) || host.endsWith("", ignoreCase = true)

/**
 * A parseable URL containing "undefined" anywhere returns early with its own result. An https URL
 * on a trusted host is returned unchanged. Anything else, including http links, other hosts and
 * text java.net.URI cannot parse, falls back to XUEQIU_LOGIN_URL.
 */
internal fun sanitizeXueqiuLoginUrl(url: String): String {
    val uri = runCatching { URI(url) }.getOrNull()
    if (uri != null) {
        val host = uri.host.orEmpty().lowercase(Locale.ROOT)
        if (url.contains("undefined", ignoreCase = true) || host.contains("undefined", ignoreCase = true)) {
            return ""
        }
        if (uri.scheme == "https" && isTrustedXueqiuHost(host)) {
            return url
        }
    }
    return XUEQIU_LOGIN_URL
}

/**
 * Clears web state for the whole app, not only one site: all WebStorage data, and, when a view is
 * given, its cache, history, form data and SSL choices. removeAllCookies runs asynchronously, so
 * onCleared runs only after the cookies are gone and flushed. It is posted to the view's thread
 * when there is a view, and called directly on the callback thread otherwise. Work that must see
 * an empty cookie jar belongs in onCleared.
 */
internal fun clearXueqiuWebState(view: WebView?, onCleared: () -> Unit = {}) {
    val manager = CookieManager.getInstance()
    WebStorage.getInstance().deleteAllData()
    view?.clearCache(true)
    view?.clearHistory()
    view?.clearFormData()
    view?.clearSslPreferences()
    manager.removeAllCookies { manager.flush(); view?.post { onCleared() } ?: onCleared() }
}

/**
 * Does nothing without a view. It resets the user agent to the platform default WebView string
 * before loading. The tag changes only for the two known login URLs, so any other URL keeps the
 * mode set earlier.
 */
internal fun loadXueqiuLoginUrl(view: WebView?, url: String) {
    val target = view ?: return
    target.settings.userAgentString = WebSettings.getDefaultUserAgent(target.context)
    target.tag = when (url) {
        XUEQIU_ACCOUNT_LOGIN_URL -> XUEQIU_WEB_MODE_PASSWORD
        XUEQIU_LOGIN_URL -> XUEQIU_WEB_MODE_SMS
        else -> target.tag
    }
    target.loadUrl(url)
}

/**
 * Replaces the page's login UI with a native-looking username and password form. Every 250ms, for
 * up to 30 tries (about 7.5s), it walks React fibers from up to 20 element keys and at most 10,000
 * fibers, looking for a component with state.loginForm and submit(). When found, it hides #app and
 * shows its own panel, whose button is enabled only when consent is checked and both fields are
 * filled. On click it merges the credentials into loginForm, shows #app again, then calls setState
 * and submits from the setState callback. The panel id stops a second install.
 */
const val XUEQIU_FORCE_PASSWORD_LOGIN_SCRIPT = """
(function() {
  if (document.getElementById('quanolin-password-login')) return;

  function findLoginComponent() {
    var roots = [];
    Array.prototype.slice.call(document.querySelectorAll('*')).some(function(el) {
      Object.keys(el).forEach(function(key) {
        if (key.indexOf('__reactInternalInstance$') === 0 || key.indexOf('__reactFiber$') === 0) roots.push(el[key]);
      });
      return roots.length >= 20;
    });
    var stack = roots.slice(0, 30);
    var seen = [];
    while (stack.length && seen.length < 10000) {
      var fiber = stack.pop();
      if (!fiber || seen.indexOf(fiber) >= 0) continue;
      seen.push(fiber);
      var instance = fiber.stateNode;
      if (instance && instance.state && instance.state.loginForm && typeof instance.submit === 'function') return instance;
      if (fiber.child) stack.push(fiber.child);
      if (fiber.sibling) stack.push(fiber.sibling);
      if (fiber.return) stack.push(fiber.return);
    }
    return null;
  }

  function install(instance) {
    var app = document.getElementById('app');
    if (!app || !instance || document.getElementById('quanolin-password-login')) return false;
    app.style.visibility = 'hidden';
    app.style.position = 'absolute';
    app.style.pointerEvents = 'none';
    var panel = document.createElement('div');
    panel.id = 'quanolin-password-login';
    panel.innerHTML = [
      '<div class="quanolin-pwd-title">雪球账号密码登录</div>',
      '<input id="quanolin-pwd-user" type="text" inputmode="text" autocomplete="username" placeholder="手机号或邮箱">',
      '<input id="quanolin-pwd-pass" type="password" autocomplete="current-password" placeholder="登录密码">',
      '<label class="quanolin-pwd-consent"><input id="quanolin-pwd-agree" type="checkbox">我已阅读并同意雪球用户协议和隐私政策</label>',
      '<button id="quanolin-pwd-submit" type="button" disabled>登录</button>',
      '<div class="quanolin-pwd-note">密码仅提交给雪球网页，雪屋不会保存</div>'
    ].join('');
    var style = document.createElement('style');
    style.id = 'quanolin-password-style';
    style.textContent = [
      'html,body{margin:0!important;background:#fff!important;overflow:hidden!important;}',
      '#quanolin-password-login{position:fixed;inset:0;z-index:2147483647;box-sizing:border-box;width:100%;padding:16px 22px 12px;background:#fff;font-family:sans-serif;overflow:hidden;}',
      '.quanolin-pwd-title{font-size:19px;font-weight:650;color:#172033;margin:2px 0 14px;}',
      '#quanolin-password-login input{box-sizing:border-box;width:100%;height:48px;margin:0 0 10px;padding:0 14px;border:1px solid #d7e6fa;border-radius:8px;background:#f7faff;color:#172033;font-size:17px;outline:none;}',
      '#quanolin-password-login input:focus{border-color:#146ccf;box-shadow:0 0 0 2px rgba(20,108,207,.12);}',
      '.quanolin-pwd-consent{display:flex;align-items:center;gap:8px;color:#596579;font-size:13px;margin:2px 0 12px;line-height:20px;}',
      '.quanolin-pwd-consent input{width:18px!important;height:18px!important;margin:0!important;flex:0 0 auto;accent-color:#146ccf;}',
      '#quanolin-pwd-submit{width:100%;height:46px;border:0;border-radius:8px;background:#146ccf;color:#fff;font-size:17px;font-weight:600;}',
      '#quanolin-pwd-submit:disabled{background:#a9c8eb;color:#eef5fd;}',
      '.quanolin-pwd-note{text-align:center;color:#7b8798;font-size:12px;margin-top:9px;}'
    ].join('');
    document.head.appendChild(style);
    document.body.insertBefore(panel, app);
    document.documentElement.scrollTop = 0;
    document.body.scrollTop = 0;
    window.scrollTo(0, 0);
    var agree = document.getElementById('quanolin-pwd-agree');
    var submit = document.getElementById('quanolin-pwd-submit');
    var usernameInput = document.getElementById('quanolin-pwd-user');
    var passwordInput = document.getElementById('quanolin-pwd-pass');
    var updateSubmit = function() {
      submit.disabled = !(agree.checked && usernameInput.value.trim().length > 0 && passwordInput.value.length > 0);
    };
    agree.addEventListener('change', updateSubmit);
    usernameInput.addEventListener('input', updateSubmit);
    passwordInput.addEventListener('input', updateSubmit);
    updateSubmit();
    document.getElementById('quanolin-pwd-submit').addEventListener('click', function() {
      var username = document.getElementById('quanolin-pwd-user').value.trim();
      var password = document.getElementById('quanolin-pwd-pass').value;
      if (!agree.checked || !username || !password) return;
      var loginForm = Object.assign({}, instance.state.loginForm, { username: username, password: password });
      panel.remove();
      app.style.visibility = 'visible';
      app.style.position = '';
      app.style.pointerEvents = '';
      instance.setState({ type: 1, loginForm: loginForm, disabled: false }, function() { instance.submit(); });
    });
    return true;
  }

  var tries = 0;
  var timer = setInterval(function() {
    tries += 1;
    if (install(findLoginComponent()) || tries >= 30) clearInterval(timer);
  }, 250);
})();
"""

const val XUEQIU_FOLLOWED_CUBES_SCRIPT = ""
/**
 * Returns a JSON profile hint, or "{}". It first scans window.SNB, window.__INITIAL_STATE__ and
 * every localStorage and sessionStorage value, recursing to depth 8 and parsing only strings that
 * mention user-like words. pick accepts an object that has an id or a name and also an avatar, a
 * description or a name. If nothing is found, it makes synchronous same-origin XHRs with
 * credentials to status and profile paths, using the id from the 'u' cookie, and scans each
 * successful body the same way.
 */
const val XUEQIU_PROFILE_HINT_SCRIPT = """
(function() {
  function pick(user) {
    if (!user || typeof user !== 'object') return null;
    var id = user.userId || user.user_id || user.uid || user.id || user.id_str || '';
    var name = user.screenName || user.screen_name || user.name || user.nickname || '';
    var avatar = user.avatarUrl || user.avatar_url || user.profileImageUrl || user.profile_image_url_100 || user.profile_image_url_50 || user.profile_image_url || '';
    var description = user.description || user.profile || user.intro || '';
    if ((id || name) && (avatar || description || name)) {
      return { userId: String(id || ''), screenName: String(name || ''), avatarUrl: String(avatar || ''), description: String(description || '') };
    }
    return null;
  }
  function scan(value, depth) {
    if (!value || depth > 8) return null;
    if (typeof value === 'string') {
      if (value.indexOf('screen') < 0 && value.indexOf('avatar') < 0 && value.indexOf('profile') < 0 && value.indexOf('nickname') < 0 && value.indexOf('user') < 0) return null;
      try { return scan(JSON.parse(value), depth + 1); } catch (e) { return null; }
    }
    if (Array.isArray(value)) {
      for (var i = 0; i < value.length; i++) {
        var foundArray = scan(value[i], depth + 1);
        if (foundArray) return foundArray;
      }
      return null;
    }
    if (typeof value === 'object') {
      var direct = pick(value) || pick(value.user) || pick(value.currentUser) || pick(value.profile);
      if (direct) return direct;
      var keys = Object.keys(value);
      for (var j = 0; j < keys.length; j++) {
        var foundObject = scan(value[keys[j]], depth + 1);
        if (foundObject) return foundObject;
      }
    }
    return null;
  }
  var candidates = [];
  try { candidates.push(window.SNB); } catch (e) {}
  try { candidates.push(window.__INITIAL_STATE__); } catch (e) {}
  try {
    for (var i = 0; i < localStorage.length; i++) candidates.push(localStorage.getItem(localStorage.key(i)));
  } catch (e) {}
  try {
    for (var j = 0; j < sessionStorage.length; j++) candidates.push(sessionStorage.getItem(sessionStorage.key(j)));
  } catch (e) {}
  for (var k = 0; k < candidates.length; k++) {
    var found = scan(candidates[k], 0);
    if (found) return JSON.stringify(found);
  }
  function cookieValue(name) {
    var prefix = name + '=';
    var parts = document.cookie.split(';');
    for (var c = 0; c < parts.length; c++) {
      var part = parts[c].trim();
      if (part.indexOf(prefix) === 0) return decodeURIComponent(part.substring(prefix.length));
    }
    return '';
  }
  function request(path) {
    try {
      var xhr = new XMLHttpRequest();
      xhr.open('GET', path, false);
      xhr.withCredentials = true;
      xhr.setRequestHeader('Accept', 'application/json,text/plain,*/*');
      xhr.send(null);
      if (xhr.status >= 200 && xhr.status < 300 && xhr.responseText) return xhr.responseText;
    } catch (e) {}
    return '';
  }
  var uid = cookieValue('u') || '__QUANOLIN_NATIVE_COOKIE_UID__';
  var paths = ['/v4/user/status.json', '/user/status.json'];
  if (uid) {
    paths.push('/v5/user/profile.json?user_id=' + encodeURIComponent(uid));
    paths.push('/v4/user/profile.json?user_id=' + encodeURIComponent(uid));
    paths.push('/user/profile.json?user_id=' + encodeURIComponent(uid));
    paths.push('/statuses/user_timeline.json?user_id=' + encodeURIComponent(uid) + '&count=1');
    paths.push('/u/' + encodeURIComponent(uid));
  }
  for (var p = 0; p < paths.length; p++) {
    var payload = request(paths[p]);
    var profile = scan(payload, 0);
    if (profile) return JSON.stringify(profile);
  }
  return '{}';
})();
"""

/**
 * Tidies the mobile login page, guarded by a window flag so it installs once. CSS shrinks the
 * login modal and hides footers, and elements holding listed notice or link texts are hidden
 * unless they contain an input or button. Large blocks above the first input collapse to 52px, and
 * the focused or first input is scrolled near the top once. With a visible phone field, code field
 * and login button, the button is enabled only for an 11-digit number starting 13–19 and a 4–8
 * digit code. It runs at 120ms and then every 450ms until the form is positioned or after 4
 * attempts, and skips validation while the password panel exists.
 */
const val XUEQIU_LOGIN_VIEWPORT_SCRIPT = """
(function() {
  if (window.__quanolinLoginCompactInstalled) return;
  window.__quanolinLoginCompactInstalled = true;
  document.documentElement.style.height = '100%';
  document.body.style.minHeight = '100%';
  document.body.style.paddingBottom = '160px';
  var style = document.createElement('style');
  style.textContent = [
    'input,button{font-size:18px!important;}',
    'html,body{overflow-y:auto!important;overscroll-behavior:none!important;}',
    '.container-login{min-width:0!important;width:100%!important;height:auto!important;min-height:420px!important;overflow:visible!important;}',
    '.modal__login{max-width:100vw!important;left:50%!important;top:8px!important;transform:translateX(-50%) scale(.86)!important;transform-origin:top center!important;}',
    '.modal__login .modal-body,.modal__login .modal-content{max-width:100vw!important;}',
    '[class*=banner],[class*=slogan],[class*=download]{max-height:36px!important;overflow:hidden!important;margin:0!important;}',
    'footer,[class*=footer],[class*=copyright],[class*=links],[class*=risk]{display:none!important;}'
  ].join('');
  document.head.appendChild(style);

  function hidePageNoise() {
    var patterns = /(风险提示|A股开户|雪球基金|投资者教育|京ICP|京公网安备|营业执照|加入我们|关于雪球|证券业协会|广播电视节目|出版物经营许可证|人工智能服务登记)/;
    Array.prototype.slice.call(document.querySelectorAll('a,div,p,span,section,footer')).forEach(function(el) {
      var text = (el.innerText || el.textContent || '').replace(/\s+/g, '');
      if (text && patterns.test(text) && !el.querySelector('input') && !el.querySelector('button')) {
        el.style.display = 'none';
      }
    });
  }

  function allScrollParents(el) {
    var parents = [document.scrollingElement || document.documentElement, document.documentElement, document.body];
    var node = el && el.parentElement;
    while (node && node !== document.body) {
      var overflow = window.getComputedStyle(node).overflowY;
      if ((overflow === 'auto' || overflow === 'scroll') && node.scrollHeight > node.clientHeight) {
        parents.push(node);
      }
      node = node.parentElement;
    }
    return parents;
  }

  function hideLargeBlocksAbove(firstField) {
    var firstTop = firstField.getBoundingClientRect().top;
    Array.prototype.slice.call(document.body.querySelectorAll('img,svg,canvas,section,header,div')).forEach(function(el) {
      if (el.contains(firstField)) return;
      var rect = el.getBoundingClientRect();
      if (rect.top >= 0 && rect.bottom < firstTop && rect.height > 96 && rect.width > window.innerWidth * 0.42) {
        el.style.maxHeight = '52px';
        el.style.overflow = 'hidden';
        el.style.marginTop = '0';
        el.style.marginBottom = '0';
      }
    });
  }

  function bringIntoTopHalf(target) {
    if (!target) return;
    var parents = allScrollParents(target);
    parents.forEach(function(parent) {
      try {
        var rect = target.getBoundingClientRect();
        var parentRect = parent === document.body || parent === document.documentElement || parent === document.scrollingElement
          ? { top: 0 }
          : parent.getBoundingClientRect();
        parent.scrollTop = Math.max(0, parent.scrollTop + rect.top - parentRect.top - 36);
      } catch (e) {}
    });
    target.scrollIntoView({ block: 'start', inline: 'nearest' });
    window.scrollBy(0, -36);
  }

  function compactLoginForm() {
    var inputs = Array.prototype.slice.call(document.querySelectorAll('input'));
    if (!inputs.length) return;
    hideLargeBlocksAbove(inputs[0]);
    if (!window.__quanolinLoginPositioned) {
      window.__quanolinLoginPositioned = true;
      bringIntoTopHalf(document.activeElement && document.activeElement.tagName === 'INPUT' ? document.activeElement : inputs[0]);
    }
    hidePageNoise();
  }

  function enforceVerificationLoginButton() {
    if (document.getElementById('quanolin-password-login')) return;
    var inputs = Array.prototype.slice.call(document.querySelectorAll('input')).filter(function(input) {
      return input.offsetParent !== null && input.type !== 'hidden' && input.type !== 'checkbox' && input.type !== 'password';
    });
    var phone = inputs.find(function(input) { return /(手机|手机号|phone|mobile)/i.test(input.placeholder || '') || input.type === 'tel'; });
    var code = inputs.find(function(input) { return input !== phone && /(验证码|code)/i.test(input.placeholder || ''); });
    var login = Array.prototype.slice.call(document.querySelectorAll('button')).find(function(button) {
      return button.offsetParent !== null && (button.innerText || button.textContent || '').replace(/\s+/g, '') === '登录';
    });
    if (!phone || !code || !login) return;
    var update = function() {
      var ready = /^1[3-9]\d{9}$/.test(phone.value.trim()) && /^\d{4,8}$/.test(code.value.trim());
      login.disabled = !ready;
      login.setAttribute('aria-disabled', ready ? 'false' : 'true');
      login.style.opacity = ready ? '1' : '.45';
      login.style.pointerEvents = ready ? 'auto' : 'none';
    };
    if (!login.__quanolinValidationInstalled) {
      login.__quanolinValidationInstalled = true;
      phone.addEventListener('input', update);
      code.addEventListener('input', update);
    }
    update();
  }

  var attempts = 0;
  var timer = setInterval(function() {
    attempts += 1;
    compactLoginForm();
    enforceVerificationLoginButton();
    if (attempts >= 4 || window.__quanolinLoginPositioned) clearInterval(timer);
  }, 450);
  setTimeout(function() { compactLoginForm(); enforceVerificationLoginButton(); }, 120);
})();
"""

/**
 * Turns a third-party sync status into a warning title and message, or returns null when no
 * warning is needed. Blank statuses and known success values such as "synced" or
 * "quotes_refreshed" stop early. A status containing none of the failure markers (compared
 * ignoring case) also gives null. Otherwise the text depends on scope: "orderbook", "watchlist",
 * "chart" and "cube_detail" get their own titles, and any other scope gets a generic one.
 */
internal fun thirdPartyDataWarning(scope: String, status: String): Pair<String, String>? {
    val normalized = status.trim()
    if (normalized.isBlank() || "" in normalized ||
        normalized in setOf("synced", "quotes_refreshed", "", "", "五档行情已更新") ||
        (normalized.startsWith("") && "" !in normalized && "" !in normalized) ||
        (normalized.startsWith("") && "" in normalized)
    ) return null
    val failureMarkers = listOf(
        "", "", "", "", "", "",
        "", "", "", "", ""
    )
    if (failureMarkers.none { normalized.contains(it, ignoreCase = true) }) return null
    return when (scope) {
        "orderbook" -> "五档暂不可用" to "正在重试，恢复前请以交易软件为准。"
        "watchlist" -> "自选暂不可用" to "正在重试，恢复前请以交易软件为准。"
        "chart" -> "" to "正在重试，恢复前请以交易软件为准。"
        "cube_detail" -> "组合暂不可用" to "正在重试，恢复前请以雪球为准。"
        else -> "数据暂不可用" to "正在重试，请稍后查看。"
    }
}

// Composites the content in an offscreen layer.
internal fun Modifier.retainedRenderLayer(): Modifier = this.graphicsLayer {
    // The offscreen strategy makes the content render into its own buffer even at full alpha, and
    // only then composite onto the screen. FloatingNavigationBar uses it for its content column.
    compositingStrategy = CompositingStrategy.Offscreen
}

/**
 * Brand-coloured content for outlined buttons, paired with outlinedBlueBorder, as in the
 * DataWarningBlock action.
 */
@Composable
internal fun outlinedBlueButtonColors(): ButtonColors = ButtonDefaults.outlinedButtonColors(contentColor = BrandPrimary)

@Composable
internal fun outlinedBlueBorder(): BorderStroke = BorderStroke(1.dp,
    BrandPrimary)

/**
 * Gains use ProfitRed and losses use PriceGreen. Zero, and NaN, for which both comparisons are
 * false, use fallback.
 */
internal fun quoteColor(value: Double, fallback: Color = DayNeutralPalette.textMuted): Color = when {
    value > 0 -> ProfitRed
    value < 0 -> PriceGreen
    else -> fallback
}

/**
 * The action is trimmed and lower-cased with Locale.ROOT before matching, so " BUY " and "增持" both
 * get the buy label. An unknown non-blank action is shown as given, before trimming, and a blank
 * one gets the fallback label.
 */
internal fun rebalanceActionLabel(action: String): String = when (
    action.trim().lowercase(Locale.ROOT)
) {
    "buy", "买入", "买", "add", "increase", "增持" -> ""
    "sell", "卖出", "卖", "reduce", "decrease", "减持" -> ""
    else -> action.ifBlank { "" }
}

/**
 * Symbols in the two listed market groups may be up to 75 seconds old and still count as fresh.
 * Every other symbol gets 10 seconds.
 */
internal fun quoteFreshToleranceMillis(symbol: String): Long = when (stockMarketGroup(symbol)) {
    "", "" -> 75_000L
    else -> 10_000L
}

/**
 * Tries Instant.parse first, then OffsetDateTime for forms written with an offset such as
 * "+08:00". Text with no zone or offset, or anything else that fails both parsers, gives null.
 */
internal fun parseMarketTimestampMillis(value: String): Long? = runCatching {
    Instant.parse(value).toEpochMilli()
}.recoverCatching {
    OffsetDateTime.parse(value).toInstant().toEpochMilli()
}.getOrNull()

/**
 * Upper-cases the symbol and checks the rules in order, so a five-character code starting with '0'
 * is placed in the first group before the later prefix and pattern checks are reached.
 */
internal fun stockMarketGroup(symbol: String): String {
    val normalized = symbol.uppercase()
    return when {
        normalized.startsWith("") || (normalized.startsWith("0") && normalized.length == 5) -> ""
        normalized.startsWith("") || normalized.startsWith("") || normalized.startsWith("") ||
            Pattern.compile("").matcher(normalized).matches() -> ""
        isUsEquitySymbol(normalized) -> ""
        else -> ""
    }
}

/**
 * The exchange code, trimmed and upper-cased, decides the group first. Futures and unsupported
 * trading come next, and only then does it fall back to the rules that read the symbol alone.
 */
internal fun stockMarketGroup(stock: WatchStock): String {
    val exchange = stock.exchange.trim().uppercase(Locale.ROOT)
    return when {
        exchange in setOf("", "", "", "", "", "") -> ""
        exchange in setOf("", "", "") -> ""
        exchange in setOf("", "", "", "") -> ""
        stock.assetType in setOf("future", "futures") || stock.tradingStatus == "unsupported" -> ""
        else -> stockMarketGroup(stock.symbol)
    }
}

/**
 * Picks the currency unit from the normalized symbol's prefix, with isUsEquitySymbol deciding the
 * last group.
 */
internal fun marketCurrencyUnit(symbol: String): String {
    val normalized = normalizeStockSymbol(symbol)
    return when {
        normalized.startsWith("") || normalized.startsWith("") || normalized.startsWith("") -> ""
        normalized.startsWith("") -> ""
        isUsEquitySymbol(normalized) -> ""
        else -> ""
    }
}

/**
 * A quote can be displayed when the stock exists, is flagged reliable, has a positive current
 * price and a parseable update time no more than four days old. For example, a quote updated three
 * days ago is shown and one updated five days ago is not. An update time in the future gives a
 * negative age, which passes.
 */
internal fun isDisplayableQuote(
    stock: WatchStock?,
    marketOpen: Boolean? = null,
    currentMillis: Long = Instant.now().toEpochMilli()
): Boolean {
    if (stock == null || !stock.quoteReliable || stock.current <= 0.0) return false
    val updatedAt = updatedAtMillis(stock) ?: return false
    return currentMillis - updatedAt <= CLOSED_MARKET_QUOTE_MAX_AGE_MS
}

/**
 * Like isDisplayableQuote, but the age limit is the market's tolerance: with 75 seconds, a quote
 * 60 seconds old is fresh; with 10 seconds, it is stale. Negative ages from future time stamps
 * also count as fresh.
 */
internal fun isFreshReliableQuote(
    stock: WatchStock,
    currentMillis: Long = Instant.now().toEpochMilli(),
    toleranceMillis: Long = quoteFreshToleranceMillis(stock.symbol)
): Boolean {
    if (!stock.quoteReliable || stock.current <= 0.0) return false
    val updatedAtMillis = updatedAtMillis(stock) ?: return false
    val age = currentMillis - updatedAtMillis
    return age <= toleranceMillis
}

/**
 * Reads the clock once and compares every stock against that same moment. It is true as soon as
 * any stock is fresh, and false for an empty list. A non-null toleranceMillis replaces the
 * per-symbol tolerance for all stocks.
 */
internal fun hasRecentQuoteUpdate(
    stocks: List<WatchStock>,
    toleranceMillis: Long? = null
): Boolean {
    val currentMillis = Instant.now().toEpochMilli()
    return stocks.any { stock ->
        isFreshReliableQuote(stock, currentMillis, toleranceMillis ?: quoteFreshToleranceMillis(stock.symbol))
    }
}

/**
 * Before Android 13 posting notifications needs no runtime permission, so the answer there is
 * always true.
 */
internal fun Context.isNotificationPermissionGranted(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED

internal fun permissionColor(granted: Boolean): Color =
    if (granted) BrandPrimary else WarningAmber

/**
 * From Android 8 this opens the app's notification settings page. Earlier versions have no such
 * page, so it opens the app details screen instead.
 */
@SuppressLint("InlinedApi")
internal fun notificationSettingsIntent(context: Context): Intent =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    } else {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
    }

/**
 * Creates the three channels whose ids postAppNotification uses. Creating a channel with an id
 * that already exists does not create a second one, and the user's chosen importance for it is
 * kept, so calling this before every post is harmless.
 */
internal fun Context.ensureNotificationChannels() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    // The !! throws if the system returns no NotificationManager.
    val manager = getSystemService(NotificationManager::class.java)!!
    manager.createNotificationChannel(
        NotificationChannel("rebalance", "", NotificationManager.IMPORTANCE_HIGH)
    )
    manager.createNotificationChannel(
        NotificationChannel("credential", "", NotificationManager.IMPORTANCE_DEFAULT)
    )
    manager.createNotificationChannel(
        NotificationChannel("system", "系统运行状态", NotificationManager.IMPORTANCE_LOW)
    )
}

/**
 * Keeps the notification in the local history and posts it on the channel of its type
 * ("rebalance", "credential", anything else on "system") when that type's switch is on and the
 * permission is granted; tapping it opens the notifications tab.
 */
internal fun Context.postAppNotification(type: String, id: String, title: String, body: String) {
    NotificationHistoryStore(this).append(id, title, body, type)
    val settings = NotificationSettingsStore(this).load()
    val channelId = when (type) {
        "rebalance", "credential" -> type
        else -> "system"
    }
    val enabled = when (channelId) {
        "rebalance" -> settings.rebalanceEnabled
        "credential" -> settings.credentialEnabled
        else -> settings.systemEnabled
    }
    // The history entry is already written, so a notification blocked here by the user's switch or
    // a missing permission still appears in the app's list.
    if (!enabled || !isNotificationPermissionGranted()) return
    ensureNotificationChannels()
    // Using id.hashCode() as the request code gives each notification id its own PendingIntent.
    // FLAG_UPDATE_CURRENT refreshes the extras when an id is posted again, and FLAG_IMMUTABLE is
    // required from Android 12.
    val contentIntent = PendingIntent.getActivity(
        this,
        id.hashCode(),
        appLaunchIntent(this, AppLaunchTarget(destination = APP_DESTINATION_NOTIFICATIONS, requestId = id)),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
    val notification = NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.ic_launcher_monochrome)
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(contentIntent)
        .setAutoCancel(true)
        .build()
    // Posting again with the same id, or with an id whose hashCode collides, replaces the earlier
    // notification instead of adding another.
    getSystemService(NotificationManager::class.java)?.notify(id.hashCode(), notification)
}

/**
 * Maps each known cube status code to its short label. An unknown code is shown as it is.
 */
internal fun CubeSummary.statusLabel(): String = when (status) {
    "credential_missing" -> ""
    "credential_expired" -> "雪球登录已过期"
    "access_verification" -> ""
    "pending" -> ""
    "rate_limited" -> ""
    "ok" -> ""
    "fetch_failed" -> ""
    else -> status
}

/**
 * The longer explanation that goes with statusLabel. Unknown codes take the else branch.
 */
internal fun CubeSummary.statusMessage(): String = when (status) {
    "credential_missing" -> "需要重新绑定雪球账号，雪屋不会展示未确认的组合变化。"
    "credential_expired" -> "需要重新绑定雪球账号，雪屋不会展示未确认的组合变化。"
    "access_verification" -> "账号已绑定，但雪球组合页面需要重新确认。点上方“打开验证”处理。"
    "pending" -> "服务端会在 1 分钟轮询中继续核验组合数据。"
    "rate_limited" -> "雪球暂时限制访问，雪屋会自动退后重试。"
    "ok" -> ""
    "fetch_failed" -> "上次没有从雪球确认到可信组合数据，暂不作为有效监控结果展示。"
    else -> ""
}

/**
 * After the marker checks, a blank message takes its own branch, and any other message is cut to
 * its first 18 UTF-16 characters.
 */
internal fun String.oneLineAccountMessage(): String {
    val message = trim()
    return when {
        "" in message -> ""
        "" in message -> "正在检测账号"
        "" in message || "" in message -> "账号检测未完成"
        "" in message -> "雪球账号已绑定"
        message.isBlank() -> ""
        else -> message.take(18)
    }
}

/**
 * Returns a title and a help text for a watchlist sync problem, or null when nothing should be
 * shown. For "fetch_failed" and "quote_unavailable", a non-blank diagnostics text replaces the
 * default help. An unknown status shows help only when the list is empty and diagnostics is
 * non-blank, so a partly synced list shows nothing.
 */
internal fun watchlistSyncHelp(status: String, diagnostics: String, count: Int): Pair<String, String>? {
    val text = diagnostics.trim()
    return when (status) {
        "credential_missing", "credential_expired" ->
            "需要绑定雪球账号" to "到“我的”登录雪球并保存绑定，绑定成功后会自动同步自选股。"
        "rate_limited" ->
            "雪球访问过于频繁" to "雪屋正在自动退避重试，请稍后再看；如果长时间未恢复，到“我的”重新检测账号。"
        "access_verification" ->
            "需要完成雪球验证" to "到“我的”打开雪球页面，完成验证后点击保存并检测，雪屋会重新同步自选股。"
        "no_stocks" ->
            "没有读到雪球自选股" to "请确认雪球账号已经登录并有自选股，完成后回到雪屋重新检测账号。"
        "fetch_failed", "quote_unavailable" ->
            "自选同步未完成" to text.ifBlank { "雪屋正在自动重试；如果一直不完整，请到“我的”重新检测雪球账号。" }
        else -> if (count == 0 && text.isNotBlank()) {
            "自选同步未完成" to text
        } else {
            // A status the code does not recognize, on a non-empty list or with blank diagnostics,
            // needs no help text.
            null
        }
    }
}

/**
 * The text shown is diagnostics if it is non-blank, otherwise message. It is used only for
 * statuses without their own fixed guidance, and when both are blank a generic auto-sync hint is
 * shown.
 */
internal fun watchlistEmptyGuide(status: String, message: String, diagnostics: String): String =
    diagnostics.trim().ifBlank { message.trim() }.let { text ->
        when (status) {
            "credential_missing", "credential_expired" ->
                "请先到“我的”绑定雪球账号，绑定成功后会自动同步自选股。"
            "access_verification" ->
                "雪球要求访问验证。请到“我的”打开雪球页面完成验证，再点击保存并检测。"
            "rate_limited" ->
                "雪球访问过于频繁，雪屋会自动重试；长时间未恢复时请重新检测账号。"
            "no_stocks" ->
                "没有读到自选股。请确认雪球账号里已有自选股，再回雪屋重新检测账号。"
            else -> text.ifBlank { "雪屋正在自动同步；如果长时间没有数据，请到“我的”重新检测账号。" }
        }
    }
