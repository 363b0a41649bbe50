package com.quanolin.app

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId

fun cubeRelayRefreshPlan(
    holdings: List<Holding>,
    at: Instant,
    completedClosedSessions: Set<String>,
): CubeRelayRefreshPlan {
    // Blank symbols are dropped; with none left, SH000001 makes the CN schedule decide.
    val holdingSymbols = holdings.map { it.stockSymbol }.filterNot(String::isBlank).ifEmpty { listOf("SH000001") }

    // Any symbol inside its realtime window forces a refresh with no closed-session keys.
    if (holdingSymbols.any { symbol -> isRealtimeRefreshWindowAt(symbol, at) }) {
        return CubeRelayRefreshPlan(shouldRefresh = true)
    }

    val closedSessionKeys = holdingSymbols.mapNotNull { symbol -> closedSessionKey(symbol, at) }.toSet()
    // Only sessions absent from completedClosedSessions trigger a refresh.
    val missingClosedSessionKeys = closedSessionKeys - completedClosedSessions
    return CubeRelayRefreshPlan(
        shouldRefresh = missingClosedSessionKeys.isNotEmpty(),
        closedSessionKeys = missingClosedSessionKeys,
    )
}

/**
 * Accepts Instant or offset timestamps; unparseable input is false. Window runs from 24 h before
 * now to 5 min after.
 */
fun isRecentRebalanceForRecovery(happenedAt: String, now: Instant): Boolean {
    val parsed = runCatching { Instant.parse(happenedAt) }
        .recoverCatching { OffsetDateTime.parse(happenedAt).toInstant() }
        .getOrNull() ?: return false
    val future = parsed.isAfter(now.plusSeconds(300))
    val old = parsed.isBefore(now.minusSeconds(86_400))
    return !future && !old
}

fun planRebalanceNotifications(
    events: List<RebalanceEvent>,
    legacySeen: Set<String>,
    historySeen: Set<String>,
    systemSeen: Set<String>,
    now: Instant,
): RebalanceNotificationPlan {
    if (events.isEmpty()) return RebalanceNotificationPlan(seedOnly = false)
    // Nothing seen in any set: record up to the first 100 keys and notify none.
    if (legacySeen.isEmpty() && historySeen.isEmpty() && systemSeen.isEmpty()) {
        return RebalanceNotificationPlan(
            seedOnly = true,
            historySeen = events.take(100).map { it.eventKey }.toSet(),
        )
    }
    // Sorted by the happenedAt string, so order is lexical; at most the 3 last events are
    // notified.
    val unseen = events
        .asSequence()
        .filter { event -> event.isNotSeenInBoth(historySeen, systemSeen) }
        .filter { event -> event.isRecoverableOrUnseen(now, legacySeen) }
        .sortedBy { it.happenedAt }
        .toList()
        .takeLast(3)
    return RebalanceNotificationPlan(seedOnly = false, toNotify = unseen)
}

private fun RebalanceEvent.isRecoverableOrUnseen(now: Instant, legacySeen: Set<String>): Boolean =
    isRecentRebalanceForRecovery(happenedAt, now) || eventKey !in legacySeen

/**
 * True when the key is missing from either set.
 */
private fun RebalanceEvent.isNotSeenInBoth(historySeen: Set<String>, systemSeen: Set<String>): Boolean =
    eventKey !in historySeen || eventKey !in systemSeen

// Key of the most recent closed session (lunch break or close) for the symbol's market, or null while trading.
private fun closedSessionKey(symbol: String, at: Instant): String? {
    val normalized = symbol.uppercase()
    val usEquity = isUsEquitySymbol(normalized)
    // HK symbols also use Asia/Shanghai, which has the same UTC+8 offset.
    val zoned = at.atZone(ZoneId.of(if (usEquity) "America/New_York" else "Asia/Shanghai"))
    val time = zoned.toLocalTime()
    val market = when {
        usEquity -> "US"
        normalized.startsWith("HK") -> "HK"
        else -> "CN"
    }
    // weekday is true on Saturday and Sunday (ISO values 6 and 7).
    val weekday = zoned.dayOfWeek.value >= 6
    val closedBySession = when {
        weekday -> "close"
        market == "US" -> when {
            // Before 9:25 the latest closed session is the previous trading day's close.
            time.isBefore(LocalTime.of(9, 25)) -> "previous_close"
            time.isBefore(LocalTime.of(16, 5)) -> null
            else -> "close"
        }
        market == "HK" -> when {
            time.isBefore(LocalTime.of(9, 25)) -> "previous_close"
            time.isBefore(LocalTime.of(12, 5)) -> null
            time.isBefore(LocalTime.of(12, 55)) -> "lunch"
            time.isBefore(LocalTime.of(16, 15)) -> null
            else -> "close"
        }
        else -> when {
            time.isBefore(LocalTime.of(9, 25)) -> "previous_close"
            time.isBefore(LocalTime.of(11, 35)) -> null
            time.isBefore(LocalTime.of(12, 55)) -> "lunch"
            time.isBefore(LocalTime.of(15, 5)) -> null
            else -> "close"
        }
    }
    if (closedBySession == null) return null
    // Only weekends are skipped, not holidays. Monday 08:00 Shanghai gives "CN:<previous
    // Friday>:close".
    val businessDate = if (weekday || closedBySession == "previous_close") previousTradingDate(zoned.toLocalDate()) else zoned.toLocalDate()
    val sessionName = if (closedBySession == "previous_close") "close" else closedBySession
    return "$market:$businessDate:$sessionName"
}

private fun previousTradingDate(date: LocalDate): LocalDate {
    var result = date.minusDays(1)
    while (result.dayOfWeek.value >= 6) result = result.minusDays(1)
    return result
}

/**
 * Weekdays only, from 9:20 local until 10 minutes (US, CN) or 20 minutes (HK) after close.
 */
fun shouldHoldCubeRelayWakeLock(symbols: Collection<String>, at: Instant): Boolean =
    symbols
        .filterNot(String::isBlank)
        .ifEmpty { listOf("SH000001") }
        .any { symbol ->
            val normalized = symbol.uppercase()
            val zoned = at.atZone(
                ZoneId.of(
                    if (isUsEquitySymbol(normalized)) {
                        "America/New_York"
                    } else {
                        "Asia/Shanghai"
                    },
                ),
            )
            if (zoned.dayOfWeek.value >= 6) return@any false
            val time = zoned.toLocalTime()
            when {
                // HK prefix is checked before the US test.
                normalized.startsWith("HK") -> {
                    !time.isBefore(LocalTime.of(9, 20)) && time.isBefore(LocalTime.of(16, 20))
                }
                isUsEquitySymbol(normalized) -> {
                    !time.isBefore(LocalTime.of(9, 20)) && time.isBefore(LocalTime.of(16, 10))
                }
                else -> {
                    !time.isBefore(LocalTime.of(9, 20)) && time.isBefore(LocalTime.of(15, 10))
                }
            }
        }

const val CUBE_RELAY_INTERVAL_MS: Long = 60_000L

const val FOLLOWED_CUBE_LIST_SYNC_INTERVAL_MS: Long = 24 * 60 * 60 * 1_000L

/**
 * Syncs when never synced, when the clock went backwards, or after 24 h.
 */
fun shouldSyncFollowedCubeList(lastSyncMs: Long, nowMs: Long): Boolean =
    lastSyncMs <= 0L || nowMs < lastSyncMs || nowMs - lastSyncMs >= FOLLOWED_CUBE_LIST_SYNC_INTERVAL_MS

/**
 * Shown from the fifth failure onward.
 */
fun shouldShowCubeRelayFailure(failureCount: Int): Boolean = failureCount >= 5

private const val CUBE_RELAY_PREFS = "quanolin_cube_relay"
private const val MONITORED_SYMBOLS_KEY = "monitored_symbols"
private const val CUBE_RELAY_NOTIFICATION_ID = 946_074
private const val CUBE_RELAY_WAKE_LOCK_TIMEOUT_MS = 8 * 60 * 60 * 1_000L
