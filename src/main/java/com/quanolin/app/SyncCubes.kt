package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Two routines that sync followed cubes into the app state, one from the device's Xueqiu cookies
// and one from a web page payload, with their shared guards and reporting.
internal fun syncCubesFromDevice(
    scope: CoroutineScope,
    clientCubeSyncInFlight: MutableState<Boolean>,
    lastCubeSyncTime: MutableLongState,
    clientLogTimes: MutableMap<String, Long>,
    client: ApiClient,
    statusState: MutableState<String>,
    profileState: MutableState<XueqiuProfile?>,
    cubesState: MutableState<List<CubeSummary>>,
    reason: String,
    quiet: Boolean,
) {
    val now = System.currentTimeMillis()
    // A running sync drops every new call, quiet or not, before the throttle is checked.
    if (clientCubeSyncInFlight.value) return
    // Quiet syncs run at most once a minute.
    if (quiet && now - lastCubeSyncTime.longValue < 60_000L) return
    if (!shouldInitializeDeviceCookieFallback(quiet)) return
    val cookie = captureXueqiuCookies("https://xueqiu.com/")
    // A blank cookie returns before the flag and timestamp are set, so the next call may try again
    // straight away.
    if (cookie.isBlank()) {
        reportClientIssue(
            clientLogTimes = clientLogTimes,
            client = client,
            key = "monitor_client_cookie_missing",
            stage = "monitor",
            title = "手机端缺少雪球 Cookie",
            detail = "reason=$reason",
        )
        return
    }
    // The flag and timestamp are set before launching, so a call made before the coroutine runs is
    // already blocked. The timestamp also counts failed attempts, so quiet retries wait the full
    // minute.
    clientCubeSyncInFlight.value = true
    lastCubeSyncTime.longValue = now
    scope.launch {
        // Quiet syncs skip this progress message, but the result message below is shown either
        // way.
        if (!quiet) statusState.value = "正在用本机雪球登录状态同步组合..."
        try {
            runCatching {
                // With no profile loaded, an empty user id is passed.
                val userId = profileState.value?.userId.orEmpty()
                client.syncFollowedCubesFromXueqiuCookie(cookie, userId)
            }.onSuccess { sync ->
                val currentSummaries = cubesState.value
                // The sync result is merged with the current list rather than replacing it.
                val stableSummaries = stableMonitorSnapshot(currentSummaries, sync)
                cubesState.value = stableSummaries
                // A partial result with at least one "ok" cube still counts as an automatic sync.
                if (sync.status == "synced" || sync.cubes.any { it.status == "ok" }) {
                    client.markCubesAutoSyncedNow(System.currentTimeMillis())
                }
                statusState.value =
                    when {
                        // A "synced" status wins even when the cube list is empty.
                        sync.status == "synced" -> "已同步 ${sync.cubes.size} 个关注组合"
                        sync.cubes.isEmpty() -> "没有读到关注组合"
                        else -> if (sync.cubes.any { it.status != "ok" }) "组合数据正在重试" else sync.message
                    }
                // The status is part of the key, so each outcome is throttled separately, once a
                // minute.
                reportClientIssue(
                    clientLogTimes = clientLogTimes,
                    client = client,
                    key = "monitor_client_sync_${sync.status}",
                    stage = "monitor",
                    title = "本机组合同步完成",
                    detail = "reason=$reason status=${sync.status} cubes=${sync.cubes.size} diagnostics=${sync.diagnostics}",
                    level = "info",
                    minIntervalMillis = 60_000L,
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (!quiet) statusState.value = error.message ?: "需要雪球验证"
                reportClientIssue(
                    clientLogTimes = clientLogTimes,
                    client = client,
                    key = "monitor_client_sync_failed",
                    stage = "monitor",
                    title = "手机端关注组合同步失败",
                    detail = "reason=$reason message=${error.message.orEmpty()}",
                    level = "error",
                )
            }
        } finally {
            // Reached however the sync ends, so the next sync is unblocked.
            clientCubeSyncInFlight.value = false
        }
    }
}

internal fun syncCubesFromWebPayload(
    scope: CoroutineScope,
    clientCubeSyncInFlight: MutableState<Boolean>,
    lastCubeSyncTime: MutableLongState,
    statusState: MutableState<String>,
    client: ApiClient,
    cubesState: MutableState<List<CubeSummary>>,
    clientLogTimes: MutableMap<String, Long>,
    reason: String,
    rawPayload: String,
    quiet: Boolean,
    onVerified: (() -> Unit)? = null,
) {
    val now = System.currentTimeMillis()
    if (clientCubeSyncInFlight.value) return
    // Quiet syncs run at most once every 20 seconds.
    if (quiet && now - lastCubeSyncTime.longValue < 20_000L) return
    // Unlike the device path, no cookie check comes first. Only the in-flight flag and the
    // 20-second quiet window gate this sync.
    clientCubeSyncInFlight.value = true
    lastCubeSyncTime.longValue = now
    scope.launch {
        if (!quiet) statusState.value = "正在从雪球页面同步关注组合..."
        try {
            runCatching {
                client.syncFollowedCubesFromXueqiuWebPayload(rawPayload)
            }.onSuccess { sync ->
                val currentSummaries = cubesState.value
                val stableSummaries = stableMonitorSnapshot(currentSummaries, sync)
                cubesState.value = stableSummaries
                if (sync.status == "synced" || sync.cubes.any { it.status == "ok" }) {
                    client.markCubesAutoSyncedNow(System.currentTimeMillis())
                    // onVerified runs only on the same success condition that marks the auto-sync.
                    onVerified?.invoke()
                }
                statusState.value =
                    when {
                        sync.status == "synced" -> "已同步 ${sync.cubes.size} 个关注组合"
                        sync.cubes.isEmpty() -> "没有读到关注组合"
                        else -> if (sync.cubes.any { it.status != "ok" }) "组合数据正在重试" else sync.message
                    }
                reportClientIssue(
                    clientLogTimes = clientLogTimes,
                    client = client,
                    key = "monitor_web_sync_${sync.status}",
                    stage = "monitor",
                    title = "雪球页面组合同步完成",
                    detail = "reason=$reason status=${sync.status} cubes=${sync.cubes.size} diagnostics=${sync.diagnostics}",
                    level = "info",
                    minIntervalMillis = 60_000L,
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (!quiet) statusState.value = error.message ?: "需要雪球验证"
                reportClientIssue(
                    clientLogTimes = clientLogTimes,
                    client = client,
                    key = "monitor_web_sync_failed",
                    stage = "monitor",
                    title = "雪球页面关注组合同步失败",
                    detail = "reason=$reason message=${error.message.orEmpty()}",
                    level = "warn",
                )
            }
        } finally {
            clientCubeSyncInFlight.value = false
        }
    }
}
