/*
 * Builds the About screen: a brand header, a version card that checks for and downloads app
 * updates, and several cards of fixed text. AboutScreen owns all update state (the checking flag,
 * the latest AppUpdateInfo, the status message and the download progress) and passes it to the
 * stateless AboutVersionCard, which reports taps back through onCheck and onDownload. A check runs
 * onCheckUpdate in a coroutine. Once the stored info is available and has a higher versionCode
 * than the installed app, a LaunchedEffect polls the download status until it leaves composition
 * or its key changes. The pure helpers at the end parse release notes and format version names and
 * byte sizes.
 */
package com.quanolin.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * A full-width row with the title taking the spare width and the value on the right; it is made
 * clickable only when onClick is given, so display-only rows get no ripple.
 */
@Composable
private fun AboutActionRow(
    title: String,
    value: String,
    showChevron: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(value, color = TextMuted, style = MaterialTheme.typography.bodySmall)
        if (showChevron) TechGlyphIcon(TechGlyph.Forward, null, BrandPrimary, Modifier.size(18.dp))
    }
}

@Composable
private fun AboutBrandHeader() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 30.dp),
        contentAlignment = Alignment.Center,
    ) {
        QuanoLinBrandLockup()
    }
}

@Composable
fun AboutScreen(
    modifier: Modifier = Modifier,
    onCheckUpdate: suspend () -> AppUpdateInfo,
    resolveDownloadUrl: (String) -> String,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Any failure or null versionName becomes an empty string, which formatAppVersion later shows
    // as "V --".
    val versionName = remember(context) {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()
    }
    // Installed code that the remote versionCode is compared against, both in checkUpdate and in
    // the filters used by the effect and the card.
    val versionCode = remember(context) { installedAppVersionCode(context) }
    var checking by remember { mutableStateOf(false) }
    var updateInfo by remember { mutableStateOf<AppUpdateInfo?>(null) }
    var updateMessage by remember { mutableStateOf("点击检查") }
    var downloadProgress by remember { mutableStateOf<AppUpdateDownloadProgress?>(null) }

    // The guard drops repeated taps while a check is in flight. The message comes from the result:
    // unavailable info means the check could not be done, and a higher code means a new version
    // was found. For example, installed 12 and remote 13 gives "found V …", while remote 12 gives
    // "up to date".
    fun checkUpdate() {
        if (checking) return
        checking = true
        updateMessage = "正在检查"
        scope.launch {
            runCatching { onCheckUpdate() }
                .onSuccess {
                    // Info is stored even when it is unavailable or not newer; the effect and the
                    // card both filter it, so download UI appears only for an available, newer
                    // version.
                    updateInfo = it
                    updateMessage = when {
                        !it.available -> "暂时无法检查"
                        it.versionCode > versionCode -> "发现 ${formatAppVersion(it.versionName)}"
                        else -> "已是最新版本"
                    }
                }
                .onFailure { updateMessage = "检查失败，请稍后重试" }
            // Reset after both outcomes, because runCatching has already absorbed any exception
            // from onCheckUpdate.
            checking = false
        }
    }

    // Keyed on versionCode rather than the whole info, so a repeat check that returns the same
    // version keeps the running loop, while a different code cancels and restarts it. The effect
    // returns at once when there is no newer available info.
    LaunchedEffect(updateInfo?.versionCode) {
        val info = updateInfo?.takeIf { it.available && it.versionCode > versionCode } ?: return@LaunchedEffect
        // Poll the system download; retryable failures get one automatic failover attempt per round.
        while (isActive) {
            // Queried on the IO dispatcher in every round, so progress always reflects the current
            // download state.
            var progress = withContext(Dispatchers.IO) { queryAppUpdateDownload(context, info.versionCode) }
            // When the query marks the download as retryable, failover is attempted with the full
            // resolved URL list. A non-null id replaces progress with a fresh Pending entry, so
            // the UI shows waiting rather than failure. A null id leaves the failed progress
            // visible.
            if (progress.canRetry) {
                withContext(Dispatchers.IO) {
                    attemptAutomaticAppUpdateFailover(
                        context,
                        info,
                        resolveAppUpdateDownloadUrls(info, resolveDownloadUrl),
                    )
                }?.let { downloadId ->
                    progress = AppUpdateDownloadProgress(
                        downloadId,
                        info.versionCode,
                        AppUpdateDownloadPhase.Pending,
                        totalBytes = info.sizeBytes,
                    )
                }
            }
            downloadProgress = progress
            // An Idle phase leaves updateMessage untouched, so the check result stays visible
            // until a download exists.
            if (progress.phase != AppUpdateDownloadPhase.Idle) {
                updateMessage = appUpdateDownloadStatusText(progress, info.versionName)
            }
            // processPendingAppUpdate runs in each round while the phase stays Successful; its
            // errors are discarded so polling continues.
            if (progress.phase == AppUpdateDownloadPhase.Successful) {
                runCatching { processPendingAppUpdate(context) }
            }
            // Polls every 600 ms while progress reports isActive, otherwise every 1500 ms.
            delay(if (progress.isActive) 600L else 1500L)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = AppPageHorizontalPadding, vertical = AppPageVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AboutBrandHeader()
        AboutVersionCard(
            versionName = formatAppVersion(versionName),
            checking = checking,
            updateMessage = updateMessage,
            updateInfo = updateInfo,
            versionCode = versionCode,
            onCheck = ::checkUpdate,
            onDownload = { info ->
                runCatching {
                    // On success, Pending progress is set at once, before the next poll; the
                    // polling loop later overwrites it with the queried state. Any exception only
                    // sets a failure message and leaves downloadProgress as it was.
                    startAppUpdateDownload(context, info, resolveAppUpdateDownloadUrls(info, resolveDownloadUrl))
                }.onSuccess { downloadId ->
                    downloadProgress = AppUpdateDownloadProgress(
                        downloadId,
                        info.versionCode,
                        AppUpdateDownloadPhase.Pending,
                        totalBytes = info.sizeBytes,
                    )
                    updateMessage = "下载任务已创建，正在等待系统下载"
                }.onFailure { updateMessage = "下载失败，请稍后重试" }
            },
            downloadProgress = downloadProgress,
        )
        // Fixed title and name/description pairs; each list becomes one card through AboutSection.
        AboutSection("个人信息收集清单", listOf(
            "账号信息" to "雪球用户ID及可获取的公开账号资料，用于建立雪屋账号。",
            "自选与组合" to "同步雪球自选和关注组合，用于行情展示与调仓提醒。",
            "设备与诊断" to "设备型号、系统版本和故障摘要，用于推送及问题排查。",
        ))
        AboutSection("第三方合作清单", listOf(
            "雪球" to "提供账号认证、自选清单和关注组合数据。",
            "TickFlow" to "提供股票行情、K线和市场深度数据。",
            "每日互动" to "仅用于投递调仓、行情提醒及新版本通知。",
        ))
        AboutSection("隐私政策", listOf(
            "使用原则" to "只收集实现功能所必需的信息，不出售个人信息。",
            "凭证保护" to "雪球凭证加密保存在服务端，不在页面、日志或通知中公开。",
            "账号退出" to "切换账号时清除本机登录凭证；可通过账号操作申请删除雪屋数据。",
        ))
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            "雪屋仅提供行情与组合变化提醒，不构成投资建议。",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = TextMuted,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Renders purely from its parameters. The download block applies the same availability and
 * versionCode filter as the polling effect, so both agree on when an update is offered.
 */
@Composable
private fun AboutVersionCard(
    versionName: String,
    checking: Boolean,
    updateMessage: String,
    updateInfo: AppUpdateInfo?,
    versionCode: Int,
    onCheck: () -> Unit,
    onDownload: (AppUpdateInfo) -> Unit,
    downloadProgress: AppUpdateDownloadProgress?,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, BorderLight),
    ) {
        AboutActionRow("当前版本", versionName)
        HorizontalDivider(color = BorderLight)
        // The chevron hides while checking; the row stays clickable, but checkUpdate ignores taps
        // until the check ends.
        AboutActionRow("检查新版本", updateMessage, showChevron = !checking, onClick = onCheck)
        if (checking) {
            // The spinner is placed in the card's column just below the check row.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 10.dp).size(22.dp),
                color = BrandPrimary,
                strokeWidth = 2.dp,
            )
        }
        val info = updateInfo?.takeIf { it.available && it.versionCode > versionCode }
        if (info != null) {
            HorizontalDivider(color = BorderLight)
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "新版本 ${formatAppVersion(info.versionName)}",
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                AppReleaseNotes(info.releaseNotes)
                Text(
                    "安装包 ${formatFileSize(info.sizeBytes)}。下载后会校验完整性，并打开系统安装确认。",
                    color = TextMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
                // A status line appears only for non-Idle progress, shown in ProfitRed when the
                // download can be retried.
                val activeProgress = downloadProgress?.takeIf { it.phase != AppUpdateDownloadPhase.Idle }
                if (activeProgress != null) {
                    Text(
                        appUpdateDownloadStatusText(activeProgress, info.versionName),
                        color = if (activeProgress.canRetry) ProfitRed else BrandPrimary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Null progress gives a null phase, which is not in the set, so the button starts
                // enabled. Paused, Failed and Idle also leave it enabled so the user can download
                // again.
                val downloadInProgress = downloadProgress?.phase in setOf(
                    AppUpdateDownloadPhase.Pending,
                    AppUpdateDownloadPhase.Running,
                    AppUpdateDownloadPhase.Successful,
                )
                Button(
                    onClick = { onDownload(info) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !downloadInProgress,
                    colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
                ) {
                    // A Running phase with no percent falls back to plain "downloading" text.
                    Text(when (downloadProgress?.phase) {
                        AppUpdateDownloadPhase.Running -> downloadProgress.percent?.let { "正在下载 ${it}%" } ?: "正在下载"
                        AppUpdateDownloadPhase.Pending -> "等待下载"
                        AppUpdateDownloadPhase.Successful -> "正在打开安装"
                        AppUpdateDownloadPhase.Paused, AppUpdateDownloadPhase.Failed -> "重新下载"
                        else -> "下载并安装"
                    })
                }
            }
        }
    }
}

/**
 * Shows a heading, then up to six bullet items, or a fallback line pointing to the website when
 * parsing yields nothing.
 */
@Composable
fun AppReleaseNotes(value: String, modifier: Modifier = Modifier) {
    // Parsing re-runs only when the notes text changes.
    val notes = remember(value) { appReleaseNoteItems(value) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            "更新内容",
            color = TextPrimary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
        )
        if (notes.isEmpty()) {
            Text("详细更新内容请查看雪屋官网。", color = TextMuted, style = MaterialTheme.typography.bodySmall)
        } else {
            notes.forEach { item ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("•", color = BrandPrimary, style = MaterialTheme.typography.bodySmall)
                    Text(
                        item,
                        modifier = Modifier.weight(1f),
                        color = TextMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun AboutSection(title: String, rows: List<Pair<String, String>>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, BorderLight),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                title,
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // A divider goes between rows but not before the first one.
            rows.forEachIndexed { index, (name, value) ->
                if (index > 0) HorizontalDivider(color = BorderLight)
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        name,
                        color = BrandStrong,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(value, color = TextMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * A literal backslash-n is turned into a real newline first. The text is then split on newlines,
 * full-width and ASCII semicolons and pipes. Leading "-", "*", "•" or "1." / "1、" markers are
 * stripped, and blanks and duplicates are dropped, keeping at most six items. For example, "1. Fix
 * crash\\n- Faster sync;Faster sync" splits into three parts, strips to "Fix crash", "Faster
 * sync", "Faster sync", and ends as two items.
 */
fun appReleaseNoteItems(value: String): List<String> {
    return value
        .replace("\\n", "\n")
        .split('\n', '；', ';', '|')
        .map { it.trim().replace(Regex("^(?:[-*•]|\\d+[.、])\\s*"), "") }
        .filter { it.isNotBlank() }
        .distinct()
        .take(6)
}

/**
 * Trims the text, strips one leading "V" and then one "v", and trims again. For example, " v1.2.0
 * " becomes "V 1.2.0", and blank input becomes "V --".
 */
fun formatAppVersion(value: String) =
    "V ${value.trim().removePrefix("V").removePrefix("v").trim().ifBlank { "--" }}"

/**
 * Uses binary units with one decimal. Locale.ROOT keeps the decimal point from depending on the
 * device locale. For example, 1572864 gives "1.5 MB", 2048 gives "2.0 KB" and 512 gives "512 B".
 */
private fun formatFileSize(byteCount: Long): String = when {
    byteCount >= 1024L * 1024L -> String.format(Locale.ROOT, "%.1f MB", byteCount / 1_048_576.0)
    byteCount >= 1024L -> String.format(Locale.ROOT, "%.1f KB", byteCount / 1024.0)
    else -> "$byteCount B"
}
