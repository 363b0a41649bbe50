/*
 * Refreshes the cube monitor list in one of two ways: a server sync of followed cubes, or a load
 * of the stored list. The result is merged into the cubes state through stableMonitorSnapshot. The
 * sync status and each cube's status choose the status text and the issue that gets reported. They
 * also decide whether to fall back to syncCubesFromDevice. A thrown error sets the status to its
 * message and reports an error-level issue; only on a forced sync does it also fall back to the
 * device sync.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun refreshCubes(
    quiet: Boolean,
    forceSync: Boolean,
    status: MutableState<String>,
    api: ApiClient,
    cubes: MutableState<List<CubeSummary>>,
    clientLogTimes: MutableMap<String, Long>,
    scope: CoroutineScope,
    clientCubeSyncInFlight: MutableState<Boolean>,
    lastClientCubeSyncAt: MutableLongState,
    profile: MutableState<XueqiuProfile?>,
) {
    if (!quiet) status.value = if (forceSync) "正在同步雪球关注组合..." else "正在更新组合监控..."
    runCatching {
        // A plain load is wrapped as a CubeSync with status "loaded", so both paths share the
        // handling below.
        if (forceSync) api.syncFollowedCubes() else CubeSync("loaded", "已更新组合监控", api.loadCubes())
    }.onSuccess { sync ->
        cubes.value = stableMonitorSnapshot(cubes.value, sync)
        // Only these three forced-sync outcomes record the auto-sync time; any other status does
        // not.
        if (forceSync && sync.status in setOf("synced", "partial", "no_cubes")) {
            api.markCubesAutoSyncedNow(System.currentTimeMillis())
        }
        // Order matters here. A loaded non-empty list is matched first, so it reads as updated
        // even when some cubes are failing. An empty list is matched before the per-cube checks.
        status.value =
            when {
                sync.status == "loaded" && sync.cubes.isNotEmpty() -> "已更新 ${sync.cubes.size} 个关注组合"
                sync.status == "access_verification" -> "账号已绑定，雪球组合页面需要验证"
                sync.status in setOf("credential_missing", "credential_expired") -> sync.message
                sync.cubes.isEmpty() || sync.status == "no_cubes" -> "没有读到关注组合"
                sync.cubes.any { it.status == "access_verification" } -> "账号已绑定，雪球组合页面需要验证"
                sync.cubes.any { it.status != "ok" } -> "组合数据正在重试"
                else -> "已同步 ${sync.cubes.size} 个关注组合"
            }
        // Per-cube failures are reported first, keyed by the first abnormal cube's status and
        // listing at most five symbol:status pairs. Sync-level problems are reported only when no
        // cube is abnormal.
        val abnormal = sync.cubes.filter { it.status != "ok" }
        if (abnormal.isNotEmpty()) {
            reportClientIssue(
                clientLogTimes,
                api,
                "monitor_status_${abnormal.first().status}",
                "monitor",
                "组合监控异常",
                "sync=${sync.status} total=${sync.cubes.size} diagnostics=${sync.diagnostics} abnormal=${abnormal.take(5).joinToString("|") { "${it.symbol}:${it.status}" }}",
            )
        } else if (sync.status in setOf("no_cubes", "partial", "fetch_failed", "rate_limited")) {
            reportClientIssue(
                clientLogTimes,
                api,
                "monitor_sync_${sync.status}",
                "monitor",
                "关注组合同步异常",
                "status=${sync.status} message=${sync.message} diagnostics=${sync.diagnostics}",
            )
        }
        // On a forced sync, verification, a fetch failure or no cubes triggers the device sync. It
        // runs quietly when the server returned rows.
        if (forceSync && sync.status in setOf("access_verification", "fetch_failed", "no_cubes")) {
            syncCubesFromDevice(
                scope = scope,
                clientCubeSyncInFlight = clientCubeSyncInFlight,
                lastCubeSyncTime = lastClientCubeSyncAt,
                clientLogTimes = clientLogTimes,
                client = api,
                statusState = status,
                profileState = profile,
                cubesState = cubes,
                reason = "server_${sync.status}",
                quiet = sync.cubes.isNotEmpty(),
            )
        } else if (sync.cubes.any { it.status == "access_verification" }) {
            // Even without forceSync, any cube that needs verification triggers the device sync,
            // with the same reason and quiet rule.
            syncCubesFromDevice(
                scope = scope,
                clientCubeSyncInFlight = clientCubeSyncInFlight,
                lastCubeSyncTime = lastClientCubeSyncAt,
                clientLogTimes = clientLogTimes,
                client = api,
                statusState = status,
                profileState = profile,
                cubesState = cubes,
                reason = "server_${sync.status}",
                quiet = sync.cubes.isNotEmpty(),
            )
        }
    }.onFailure {
        // Rethrown so that runCatching does not turn a cancelled refresh into a status message and
        // an issue report.
        if (it is CancellationException) throw it
        val message = it.message ?: "同步失败"
        status.value = message
        reportClientIssue(
            clientLogTimes,
            api,
            "monitor_load_failed",
            "monitor",
            "组合监控刷新失败",
            "message=$message",
            level = "error",
        )
        // Only forced refreshes fall back here. With no sync result, quiet reflects the
        // cubes already shown.
        if (forceSync) {
            syncCubesFromDevice(
                scope = scope,
                clientCubeSyncInFlight = clientCubeSyncInFlight,
                lastCubeSyncTime = lastClientCubeSyncAt,
                clientLogTimes = clientLogTimes,
                client = api,
                statusState = status,
                profileState = profile,
                cubesState = cubes,
                reason = "server_exception",
                quiet = cubes.value.isNotEmpty(),
            )
        }
    }
}

/**
 * Keeps the monitor list steady across an unreliable sync: an empty result keeps the rows already
 * shown, and a cube that is not "ok" this time keeps its last shown figures, taking only the new
 * status, check time and failure count. Cubes missing from a non-empty result are dropped.
 */
internal fun stableMonitorSnapshot(current: List<CubeSummary>, sync: CubeSync): List<CubeSummary> {
    if (sync.cubes.isEmpty()) return current
    // If current holds a symbol twice, associateBy keeps the later row.
    val previous = current.associateBy { it.symbol }
    return sync.cubes.map { cube ->
        val shown = previous[cube.symbol]
        // Example: a cube returning fetch_failed with a null lastCheckedAt keeps the shown figures
        // and the old check time, and takes the new failure count. A symbol with no shown row is
        // taken as returned, even when it is failing.
        if (cube.status == "ok" || shown == null) {
            cube
        } else {
            shown.copy(
                status = cube.status,
                lastCheckedAt = cube.lastCheckedAt ?: shown.lastCheckedAt,
                consecutiveFailures = cube.consecutiveFailures,
            )
        }
    }
}
