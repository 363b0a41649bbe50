/*
 * Decides when the relay should fetch cube details and which rebalances to notify, and runs those
 * decisions from a foreground service. Planning functions turn holdings, the current time and key
 * sets kept in SharedPreferences into plans. CubeRelayService loads data through ApiClient,
 * applies the plans and writes the keys back, so later passes skip work that is already done.
 * Market hours come from closedSessionKey, which maps each symbol's local time to a session key,
 * or to null while trading; the refresh plan and the realtime check both build on it. A partial
 * wake lock is held around trading hours and rechecked on each start and on each pass that loads
 * holdings.
 */
package com.quanolin.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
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
    // Blank symbols are dropped, and the list is never empty: with none left, SH000001 is planned
    // for.
    val holdingSymbols = holdings.map { it.stockSymbol }.filterNot(String::isBlank).ifEmpty { listOf("SH000001") }

    // While any holding's market is trading, every pass refreshes and no session keys are
    // returned, since only closed sessions are tracked as done.
    if (holdingSymbols.any { symbol -> isRealtimeRefreshWindowAt(symbol, at) }) {
        return CubeRelayRefreshPlan(shouldRefresh = true)
    }

    // Each symbol adds the key of its market's latest closed session, and symbols of one market
    // share a key. Example: on a Tuesday at 16:30 Shanghai time, a CN and an HK holding give
    // CN:<date>:close and HK:<date>:close. If the CN key is already completed, only the HK key is
    // missing, so a refresh is planned.
    val closedSessionKeys = holdingSymbols.mapNotNull { symbol -> closedSessionKey(symbol, at) }.toSet()
    val missingClosedSessionKeys = closedSessionKeys - completedClosedSessions
    return CubeRelayRefreshPlan(
        shouldRefresh = missingClosedSessionKeys.isNotEmpty(),
        closedSessionKeys = missingClosedSessionKeys,
    )
}

/**
 * Parses happenedAt as an ISO instant, then as an offset date-time; unparsable text counts as not
 * recent. The window runs from 86,400 s before now to 300 s after it, so an event stamped 2 hours
 * ago is recent and one stamped 25 hours ago is not.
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
    // With no events nothing is recorded, so a later pass that does load events can still set the
    // baseline.
    if (events.isEmpty()) return RebalanceNotificationPlan(establishBaseline = false)
    // Nothing seen in any set: record every key and notify none.
    if (legacySeen.isEmpty() && historySeen.isEmpty() && systemSeen.isEmpty()) {
        return RebalanceNotificationPlan(
            establishBaseline = true,
            baselineKeys = events.map { it.eventKey }.toSet(),
        )
    }
    // An event stays only while its key is missing from the history or the system set, and while
    // it is recent or absent from the legacy set. Sorting compares the happenedAt strings, and
    // takeLast(3) keeps the last three. Of five such events, the two earliest are dropped; they
    // stay unrecorded and can come up on a later pass.
    val unseen = events
        .asSequence()
        .filter { event -> event.isNotSeenInBoth(historySeen, systemSeen) }
        .filter { event -> event.isRecoverableOrUnseen(now, legacySeen) }
        .sortedBy { it.happenedAt }
        .toList()
        .takeLast(3)
    return RebalanceNotificationPlan(establishBaseline = false, candidates = unseen)
}

/**
 * A key already in the legacy set still qualifies while its event is inside the recovery window.
 */
private fun RebalanceEvent.isRecoverableOrUnseen(now: Instant, legacySeen: Set<String>): Boolean =
    isRecentRebalanceForRecovery(happenedAt, now) || eventKey !in legacySeen

/**
 * True when the key is absent from either set; only a key present in both excludes the event.
 */
private fun RebalanceEvent.isNotSeenInBoth(historySeen: Set<String>, systemSeen: Set<String>): Boolean =
    eventKey !in historySeen || eventKey !in systemSeen

/**
 * True on weekdays inside a trading session of the symbol's market, that is exactly when
 * closedSessionKey finds no closed session.
 */
fun isRealtimeRefreshWindowAt(symbol: String, at: Instant): Boolean = closedSessionKey(symbol, at) == null

// Key of the most recent closed session (lunch break or close) for the symbol's market, or null while trading.
private fun closedSessionKey(symbol: String, at: Instant): String? {
    // Uppercased so that a lowercase hk prefix still matches the market checks.
    val normalized = symbol.uppercase()
    val usEquity = isUsEquitySymbol(normalized)
    // US symbols use New York time; HK and CN both use Shanghai time, which has the same offset as
    // Hong Kong.
    val zoned = at.atZone(ZoneId.of(if (usEquity) "America/New_York" else "Asia/Shanghai"))
    val time = zoned.toLocalTime()
    val market = when {
        usEquity -> "US"
        normalized.startsWith("HK") -> "HK"
        else -> "CN"
    }
    // weekday is true on Saturday and Sunday (day values 6 and 7), and then every market yields a
    // close key.
    val weekday = zoned.dayOfWeek.value >= 6
    val closedBySession = when {
        weekday -> "close"
        market == "US" -> when {
            // Before 09:25 the previous trading day's close is reported; the US trades until
            // 16:05.
            time.isBefore(LocalTime.of(9, 25)) -> "previous_close"
            time.isBefore(LocalTime.of(16, 5)) -> null
            else -> "close"
        }
        // HK trades from 09:25, has a lunch key from 12:05 to 12:55, and trades again until 16:15.
        market == "HK" -> when {
            time.isBefore(LocalTime.of(9, 25)) -> "previous_close"
            time.isBefore(LocalTime.of(12, 5)) -> null
            time.isBefore(LocalTime.of(12, 55)) -> "lunch"
            time.isBefore(LocalTime.of(16, 15)) -> null
            else -> "close"
        }
        else -> when {
            // CN and all other symbols trade 09:25–11:35 and 12:55–15:05, with a lunch key in
            // between.
            time.isBefore(LocalTime.of(9, 25)) -> "previous_close"
            time.isBefore(LocalTime.of(11, 35)) -> null
            time.isBefore(LocalTime.of(12, 55)) -> "lunch"
            time.isBefore(LocalTime.of(15, 5)) -> null
            else -> "close"
        }
    }
    // Null means a session is trading, which is exactly what isRealtimeRefreshWindowAt tests.
    if (closedBySession == null) return null
    // Weekend and pre-open times belong to the last weekday before today: Saturday and Sunday both
    // map to Friday, and so does Monday at 08:00.
    val businessDate = if (weekday || closedBySession == "previous_close") previousTradingDate(zoned.toLocalDate()) else zoned.toLocalDate()
    // previous_close is stored as close so the key matches the one made at that day's close. For a
    // CN symbol, Friday 15:30, Saturday and Monday 08:00 all give CN:<Friday>:close, so after one
    // fetch nothing more is planned until trading resumes.
    val sessionName = if (closedBySession == "previous_close") "close" else closedBySession
    return "$market:$businessDate:$sessionName"
}

/**
 * Steps back one day, then past any Saturday or Sunday.
 */
private fun previousTradingDate(date: LocalDate): LocalDate {
    var result = date.minusDays(1)
    while (result.dayOfWeek.value >= 6) result = result.minusDays(1)
    return result
}

/**
 * Blank and empty input are handled as in cubeRelayRefreshPlan. Each window opens at 09:20 and
 * closes five minutes after closedSessionKey's last trading period (HK 16:20, US 16:10, CN 15:10),
 * and the lunch break counts, so the lock spans the whole trading day.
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
            // A weekend day in the symbol's zone keeps that symbol from holding the lock.
            if (zoned.dayOfWeek.value >= 6) return@any false
            val time = zoned.toLocalTime()
            when {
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

/**
 * The pause starts after each pass ends, so a pass's own duration adds to the period.
 */
const val CUBE_RELAY_INTERVAL_MS: Long = 60_000L

/**
 * 24 × 60 × 60 × 1,000 = 86,400,000 ms.
 */
const val FOLLOWED_CUBE_LIST_SYNC_INTERVAL_MS: Long = 24 * 60 * 60 * 1_000L

/**
 * Syncs when never synced (0 or less), when the clock reads earlier than the last sync, or once 24
 * hours have passed; a sync 23 hours ago gives false.
 */
fun shouldSyncFollowedCubeList(lastSyncMs: Long, nowMs: Long): Boolean =
    lastSyncMs <= 0L || nowMs < lastSyncMs || nowMs - lastSyncMs >= FOLLOWED_CUBE_LIST_SYNC_INTERVAL_MS

/**
 * Five failed passes in a row switch the relay notification to the failure text.
 */
fun shouldShowCubeRelayFailure(failureCount: Int): Boolean = failureCount >= 5

private const val CUBE_RELAY_PREFS = "quanolin_cube_relay"
private const val MONITORED_SYMBOLS_KEY = "monitored_symbols"
private const val CUBE_RELAY_NOTIFICATION_ID = 946_074
/**
 * Eight hours (28,800,000 ms); the lock is acquired again with this timeout on each update inside
 * the window.
 */
private const val CUBE_RELAY_WAKE_LOCK_TIMEOUT_MS = 8 * 60 * 60 * 1_000L

/**
 * Closed-session keys whose details were fetched; the code here adds entries and never removes
 * any.
 */
private const val COMPLETED_CLOSED_SESSIONS_KEY = "completed_closed_sessions"
private const val FOLLOWED_CUBE_LIST_SYNCED_AT_KEY = "followed_cube_list_synced_at_ms"
private const val FAILURE_COUNT_KEY = "failure_count"
/**
 * The three seen-rebalance sets always get the same new keys together; the plan reads them in
 * different ways.
 */
private const val LEGACY_SEEN_REBALANCES_KEY = "notified_rebalance_keys"
private const val HISTORY_SEEN_REBALANCES_KEY = "history_rebalance_keys"
private const val SYSTEM_SEEN_REBALANCES_KEY = "system_rebalance_keys"

/**
 * Starts the relay as a foreground service when the build enables it and an account is saved.
 */
fun startCubeRelayService(context: Context) {
    // Both checks run before the start, so no foreground notification appears when either fails.
    if (!BuildConfig.ENABLE_CUBE_RELAY) return
    if (ApiClient(context).savedProfile() == null) return
    ContextCompat.startForegroundService(context, Intent(context, CubeRelayService::class.java))
}

/**
 * Runs a relay pass every CUBE_RELAY_INTERVAL_MS while started: the followed cube list is synced
 * from the device's Xueqiu session once a day, the cube details are fetched with that session and
 * the changed ones uploaded whenever cubeRelayRefreshPlan asks for it, a heartbeat is reported,
 * and new rebalances are notified as planRebalanceNotifications decides. Stops itself when no
 * account is saved.
 */
class CubeRelayService : Service() {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; work runs on the IO
     * dispatcher until onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Lazy because applicationContext is usable only after the service is created; SYNCHRONIZED
     * because the main thread and IO coroutines both reach it.
     */
    private val api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApiClient(applicationContext) }
    private val relayPrefs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        applicationContext.getSharedPreferences(CUBE_RELAY_PREFS, Context.MODE_PRIVATE)
    }
    private var relayJob: Job? = null
    /**
     * Created on first use in updateWakeLock and released in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureNotificationChannels()
        // Runs before the enable check, so the service enters the foreground as
        // startForegroundService requires, even when it stops right away.
        ServiceCompat.startForeground(
            this,
            CUBE_RELAY_NOTIFICATION_ID,
            relayNotification(relayPrefs.getInt(FAILURE_COUNT_KEY, 0)),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
        if (!BuildConfig.ENABLE_CUBE_RELAY) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Uses symbols saved by an earlier pass; if none are saved the list is empty, and
        // shouldHoldCubeRelayWakeLock then falls back to SH000001.
        updateWakeLock(relayPrefs.getStringSet(MONITORED_SYMBOLS_KEY, null).orEmpty())
        // A second start while the loop runs leaves it running.
        if (relayJob?.isActive != true) {
            // The first pass runs before any delay, so a start relays at once.
            relayJob = scope.launch {
                while (isActive) {
                    runRelayPass()
                    delay(CUBE_RELAY_INTERVAL_MS)
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope ends the loop at its next suspension point.
        scope.cancel()
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
        super.onDestroy()
    }

    /** One relay pass; when no account is saved, the service stops instead. */
    internal suspend fun runRelayPass() {
        // Checked on every pass, so once no account is saved the service stops within about one
        // interval.
        val profile = api.savedProfile()
        if (profile == null) {
            stopSelf()
            return
        }
        val now = Instant.now()
        // A failed cookie capture becomes an empty string. That skips the list sync and turns a
        // due refresh into cookie_missing.
        val cookie = runCatching { captureXueqiuCookies("https://xueqiu.com/") }.getOrDefault("")
        // The sync time is saved only on success, so a failed sync is retried on the next pass
        // instead of a day later.
        if (cookie.isNotBlank() && shouldSyncFollowedCubeList(relayPrefs.getLong(FOLLOWED_CUBE_LIST_SYNCED_AT_KEY, 0L), now.toEpochMilli())) {
            runCatching { api.syncFollowedCubesFromXueqiuCookie(cookie, profile.userId) }
                .onSuccess { relayPrefs.edit().putLong(FOLLOWED_CUBE_LIST_SYNCED_AT_KEY, now.toEpochMilli()).apply() }
        }
        val cubes = runCatching { api.loadCubes() }
        // A failure in loadCubes or refreshCubeDetails becomes a failed status with the
        // exception's class name and message. Cancellation is rethrown, so stopping the service is
        // not reported as a failure.
        val (status, detail) = cubes.mapCatching { list -> refreshCubeDetails(list, cookie, now) }
            .getOrElse { error ->
                if (error is CancellationException) throw error
                "failed" to "${error.javaClass.simpleName}: ${error.message.orEmpty()}"
            }
        // Checked after the upload, so rebalances it brought in are seen in the same pass.
        cubes.getOrNull()?.let { list ->
            runCatching { notifyNewRebalances(list, now) }.onFailure { if (it is CancellationException) throw it }
        }
        // ok and idle reset the count, while failed and cookie_missing add one to the stored
        // value. Four failures followed by a missing cookie give 5, which shows the failure text.
        val failures = if (status == "ok" || status == "idle") 0 else relayPrefs.getInt(FAILURE_COUNT_KEY, 0) + 1
        relayPrefs.edit().putInt(FAILURE_COUNT_KEY, failures).apply()
        // Reposts the foreground notification under the same id, so its text follows the new
        // count.
        getSystemService(NotificationManager::class.java)?.notify(CUBE_RELAY_NOTIFICATION_ID, relayNotification(failures))
        // Heartbeat errors are ignored and do not change the failure count.
        runCatching { api.reportCubeRelayHeartbeat(status, detail) }
    }

    /**
     * Fetches and uploads the cube details when the plan asks for it; returns the heartbeat status
     * and detail.
     */
    private suspend fun refreshCubeDetails(cubes: List<CubeSummary>, cookie: String, now: Instant): Pair<String, String> {
        val symbols = cubes.map { it.symbol }
        // Holdings are loaded cube by cube, and one failure aborts the method so the pass reports
        // failed.
        val holdings = cubes.flatMap { cube -> api.loadHoldings(cube.symbol) }
        val holdingSymbols = holdings.map { it.stockSymbol }.filterNot(String::isBlank).toSet()
        // Saved so the next onStartCommand can set the wake lock before any pass has run.
        relayPrefs.edit().putStringSet(MONITORED_SYMBOLS_KEY, holdingSymbols).apply()
        updateWakeLock(holdingSymbols)
        val completed = relayPrefs.getStringSet(COMPLETED_CLOSED_SESSIONS_KEY, null).orEmpty().toSet()
        val plan = cubeRelayRefreshPlan(holdings, now, completed)
        // The order matters: no cubes means idle even when the plan wants a refresh, and a missing
        // cookie counts as a failure only when a refresh was due.
        return when {
            symbols.isEmpty() -> "idle" to "cubes=0"
            !plan.shouldRefresh -> "idle" to "cubes=${symbols.size} closed sessions done"
            cookie.isBlank() -> "cookie_missing" to "cubes=${symbols.size}"
            else -> {
                // If this throws, no completed keys are saved and the same sessions are planned
                // again on the next pass.
                val result = api.syncCubeDetailsFromXueqiuCookie(cookie, symbols)
                // Closed sessions count as done only once their payloads were fetched.
                relayPrefs.edit().putStringSet(COMPLETED_CLOSED_SESSIONS_KEY, completed + plan.closedSessionKeys).apply()
                "ok" to "cubes=${symbols.size} fetched=${result.fetchedCount} uploaded=${result.uploadedCount}"
            }
        }
    }

    /**
     * Posts the planned rebalances on the "rebalance" channel when that switch is on; with it off
     * they are only marked as seen. The first pass with nothing seen records a baseline.
     */
    private suspend fun notifyNewRebalances(cubes: List<CubeSummary>, now: Instant) {
        // A cube whose rebalances fail to load adds nothing, and the other cubes are still
        // planned.
        val loaded = cubes.flatMap { cube ->
            runCatching { api.loadRebalances(cube.symbol) }.getOrDefault(emptyList()).map { event -> cube to event }
        }
        val events = loaded.map { it.second }
        val legacySeen = relayPrefs.getStringSet(LEGACY_SEEN_REBALANCES_KEY, null).orEmpty().toSet()
        val historySeen = relayPrefs.getStringSet(HISTORY_SEEN_REBALANCES_KEY, null).orEmpty().toSet()
        val systemSeen = relayPrefs.getStringSet(SYSTEM_SEEN_REBALANCES_KEY, null).orEmpty().toSet()
        val plan = planRebalanceNotifications(events, legacySeen, historySeen, systemSeen, now)
        // A baseline marks every loaded key as seen and posts nothing.
        val seenKeys = if (plan.establishBaseline) {
            plan.baselineKeys
        } else {
            // Maps each event key to its cube's name, or to the symbol when the name is blank; if
            // a key repeats, the last cube wins.
            val cubeNames = loaded.associate { (cube, event) -> event.eventKey to cube.name.ifBlank { cube.symbol } }
            // Candidates are marked seen whether or not they were posted, so turning the switch on
            // later does not replay them.
            if (NotificationSettingsStore(this).load().rebalanceEnabled) {
                plan.candidates.forEach { event ->
                    postAppNotification(
                        "rebalance",
                        event.eventKey,
                        "${cubeNames[event.eventKey].orEmpty()} 调仓",
                        event.summary,
                    )
                }
            }
            plan.candidates.map { it.eventKey }.toSet()
        }
        // Skips the write when nothing new was seen.
        if (seenKeys.isEmpty()) return
        // Adding the keys to all three sets makes isNotSeenInBoth false, which keeps these events
        // out of later plans.
        relayPrefs.edit()
            .putStringSet(LEGACY_SEEN_REBALANCES_KEY, legacySeen + seenKeys)
            .putStringSet(HISTORY_SEEN_REBALANCES_KEY, historySeen + seenKeys)
            .putStringSet(SYSTEM_SEEN_REBALANCES_KEY, systemSeen + seenKeys)
            .apply()
    }

    /**
     * Synchronized because onStartCommand calls it on the main thread and refreshCubeDetails calls
     * it on an IO thread.
     */
    @Synchronized
    private fun updateWakeLock(symbols: Collection<String>) {
        val hold = shouldHoldCubeRelayWakeLock(symbols, Instant.now())
        // The lock is created once and kept; without a PowerManager nothing happens.
        val lock = wakeLock ?: getSystemService(PowerManager::class.java)
            ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "QuanoLin:CubeRelay")
            ?.apply { setReferenceCounted(false) }
            ?.also { wakeLock = it }
            ?: return
        // Not reference-counted, so each acquire needs no matching release and one release frees
        // it; outside the window it is released only if held.
        if (hold) lock.acquire(CUBE_RELAY_WAKE_LOCK_TIMEOUT_MS) else if (lock.isHeld) lock.release()
    }

    private fun relayNotification(failureCount: Int): Notification {
        // The request code equals the notification id, and FLAG_UPDATE_CURRENT keeps one
        // PendingIntent that opens the monitor destination.
        val contentIntent = PendingIntent.getActivity(
            this,
            CUBE_RELAY_NOTIFICATION_ID,
            appLaunchIntent(this, AppLaunchTarget(destination = APP_DESTINATION_MONITOR)),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Posted on the system channel; only-alert-once keeps updates after the first one silent.
        return NotificationCompat.Builder(this, "system")
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle("雪屋正在检查关注组合")
            .setContentText(
                if (shouldShowCubeRelayFailure(failureCount)) {
                    "已连续 $failureCount 次没有检查成功，请到“我的”检查雪球登录"
                } else {
                    "每分钟检查一次组合调仓"
                },
            )
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }
}
