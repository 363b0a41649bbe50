package com.quanolin.app

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId

/** Relay checks older than this read as interrupted ("超过10分钟没有检查"). */
private val CUBE_RELAY_HEARTBEAT_STALE_AFTER: Duration = Duration.ofMinutes(10)

private val MONITOR_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

/** Accepts Instant or offset timestamps; blank or unparseable input gives null. */
private fun parseMonitorInstant(value: String?): Instant? {
    if (value.isNullOrBlank()) return null
    return runCatching { Instant.parse(value) }
        .recoverCatching { OffsetDateTime.parse(value).toInstant() }
        .getOrNull()
}

/**
 * The cubes as the monitor shows them at [now]: a "today" rebalance count whose latest rebalance
 * is not on today's Shanghai date is from an earlier day, so it is cleared with its summary.
 */
internal fun monitorDisplayCubes(cubes: List<CubeSummary>, now: Instant): List<CubeSummary> {
    val today = now.atZone(MONITOR_ZONE).toLocalDate()
    return cubes.map { cube ->
        val latest = parseMonitorInstant(cube.latestRebalanceAt)
        if (cube.todayRebalanceCount > 0 && latest != null && latest.atZone(MONITOR_ZONE).toLocalDate() != today) {
            cube.copy(todayRebalanceCount = 0, todayRebalanceSummary = "")
        } else {
            cube
        }
    }
}

/** Cubes with rebalances today come first; the sort is stable, so ties keep the given order. */
internal fun prioritizedMonitorCubes(cubes: List<CubeSummary>): List<CubeSummary> =
    cubes.sortedByDescending { cube -> cube.todayRebalanceCount > 0 }

/** Xueqiu asks for access verification, for the whole sync or for any single cube. */
internal fun monitorNeedsVerification(cubes: List<CubeSummary>, status: String): Boolean =
    status == "access_verification" || cubes.any { cube -> cube.status == "access_verification" }

/**
 * True when the newest relay check is older than ten minutes at [now]. With no check recorded
 * yet, the relay counts as stale only once [now] passes [fallbackNow]; no cubes means nothing to
 * watch.
 */
internal fun isCubeRelayHeartbeatStale(cubes: List<CubeSummary>, now: Instant, fallbackNow: Instant): Boolean {
    if (cubes.isEmpty()) return false
    val latest = cubes.mapNotNull { cube -> parseMonitorInstant(cube.relayObservedAt) }.maxOrNull()
        ?: return now.isAfter(fallbackNow)
    return Duration.between(latest, now) > CUBE_RELAY_HEARTBEAT_STALE_AFTER
}
