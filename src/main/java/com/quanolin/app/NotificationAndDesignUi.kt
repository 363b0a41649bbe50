/*
 * Builds the shared card, page header and section title blocks, and the 通知 tab with its local
 * notification history. NotificationSettingsScreen loads the history once into state, then keeps
 * it current through a store listener that is registered in a DisposableEffect. A lifecycle
 * observer re-reads the battery status and re-checks the permission on each resume. Before
 * display, the records are sorted newest first, cut to 100 and grouped by local calendar day. One
 * LazyColumn shows the fixed settings items, then each day's title followed by that day's
 * NotificationRecordRow cards.
 */
package com.quanolin.app

import android.content.Context
import android.os.PowerManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * White rounded card; content is laid out in its padded column.
 */
@Composable
internal fun CardBlock(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(1.dp, BorderLight)
    ) {
        // All card content shares this padded column, so every CardBlock gets the same 8dp gap
        // between children.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content
        )
    }
}

/**
 * Header of a main module page: large title on the left, optional trailing content on the right.
 */
@Composable
internal fun CompactModuleHeader(title: String, trailing: @Composable () -> Unit = {}) {
    // The minimum height keeps the header the same size whether or not trailing content is passed.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = AppModuleHeaderHeight),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight(1f) the title takes all width the trailing content leaves, so that content
        // sits at the right edge and a long title ends in an ellipsis.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.headlineSmall
        )
        trailing()
    }
}

/**
 * Title of a list section, with a muted subtitle after it when one is given.
 */
@Composable
internal fun SectionTitle(title: String, subtitle: String = "") {
    // Bottom alignment lines up the baseline area of the larger title and the smaller subtitle.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Text(title, color = TextPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.titleSmall)
        if (subtitle.isNotBlank()) {
            // With weight(1f, fill = false) the subtitle can shrink and ellipsize when space runs
            // short, but it does not claim extra width when the text is short.
            Text(
                subtitle,
                modifier = Modifier.weight(1f, fill = false),
                color = TextMuted,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * The 通知 tab: permission card, the three type switches, battery card and the channel settings
 * button, then the local history from NotificationHistoryStore grouped by day, newest first.
 * Switch changes go to onSettingsChanged (the caller saves them through NotificationSettingsStore);
 * onPermissionChanged is called after the permission prompt and on every resume so the caller can
 * re-check the permission; a tapped record hands its type to onOpenNotificationType.
 */
@Composable
fun NotificationSettingsScreen(
    modifier: Modifier,
    permissionGranted: Boolean,
    settings: NotificationSettings,
    onPermissionChanged: () -> Unit,
    onSettingsChanged: (NotificationSettings) -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenNotificationType: (String) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on context, so a new context gets a new store, and through the keys below a fresh
    // record state and listener.
    val historyStore = remember(context) { NotificationHistoryStore(context) }
    // Holds only the initial snapshot; later changes arrive through the listener registered below.
    val records = remember(historyStore) { mutableStateOf(historyStore.load()) }
    // Read once here and again on every ON_RESUME, because the user may change the battery setting
    // in system pages.
    val backgroundProtected = remember(context) { mutableStateOf(isBackgroundProtected(context)) }
    // The launcher callback and the lifecycle observer are created once, so they read this holder
    // to call the newest onPermissionChanged rather than the first one.
    val currentOnPermissionChanged = rememberUpdatedState(onPermissionChanged)
    // The result itself is not read: the caller re-checks the permission.
    val notificationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        currentOnPermissionChanged.value()
    }
    DisposableEffect(historyStore) {
        // Each change the store reports replaces the whole record list, which recomposes the
        // history part of the screen.
        val listener = historyStore.observe { records.value = it }
        // The block must end in a DisposableEffectResult. This value is run when historyStore
        // changes or when the screen leaves composition.
        NotificationHistoryDisposable(historyStore, listener)
    }
    // Coming back from the system settings pages refreshes both status dots.
    DisposableEffect(lifecycleOwner, context) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                backgroundProtected.value = isBackgroundProtected(context)
                // Resume also happens after the permission dialog closes, so the caller may be
                // asked to re-check twice in a row.
                currentOnPermissionChanged.value()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here stops a screen that has left composition from still writing
        // state on later resumes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Only the newest 100 records are shown, and the count subtitle reports this shown count. With
    // 150 stored records it reads "100条", but 清空 and 全部已读 act on the whole store.
    val visibleRecords = records.value.sortedByDescending { it.createdAt }.take(100)
    // groupBy keeps the order in which keys first appear, so day groups come out newest day first,
    // and each group keeps its newest-first order.
    val groups = visibleRecords.groupBy { notificationRecordDay(it.createdAt) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Spacer(Modifier.height(AppPageVerticalPadding))
        CompactModuleHeader("通知")
        // weight(1f) gives the list all height left under the header, so the list scrolls rather
        // than the page.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).testTag("notification-list"),
            contentPadding = PaddingValues(bottom = AppPageVerticalPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each helper returns content that is invoked with this item's LazyItemScope.
            item { PermissionCardItem(notificationLauncher, onOpenSystemSettings, permissionGranted).invoke(this) }
            item { RebalanceToggleItem(settings, onSettingsChanged).invoke(this) }
            item { CredentialToggleItem(settings, onSettingsChanged).invoke(this) }
            item { with(NotificationSystemItem(settings, onSettingsChanged)) { invoke() } }
            item { BatteryCardItem(context, backgroundProtected).invoke(this) }
            item {
                TextButton(
                    onClick = { openNotificationChannelSettings(context) },
                    modifier = Modifier.fillMaxWidth().testTag("notification-channel-settings"),
                    content = notify_3cf
                )
            }
            item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        // With no records the subtitle is empty, and SectionTitle then leaves it
                        // out.
                        SectionTitle("通知记录", if (visibleRecords.isEmpty()) "" else "${visibleRecords.size}条")
                    }
                    if (visibleRecords.isNotEmpty()) {
                        TextButton(
                            onClick = { historyStore.markAllRead() },
                            enabled = visibleRecords.any { !it.read },
                            modifier = Modifier.testTag("notification-mark-all-read")
                        ) {
                            Text("全部已读", color = BrandPrimary)
                        }
                        TextButton(onClick = { historyStore.clear() }, modifier = Modifier.testTag("notification-clear-history")) {
                            Text("清空", color = BrandPrimary)
                        }
                    }
                }
            }
            if (visibleRecords.isEmpty()) {
                // Shown only with no records. No group items follow it, because groups is empty
                // too.
                item(content = notify_1cf)
            }
            // The group key uses the day string, which is unique because groupBy merges equal
            // days. Record keys are record ids, so two records sharing an id would break the
            // LazyColumn's unique-key rule.
            groups.forEach { (day, groupRecords) ->
                item(key = "notification-group-$day") { GroupTitleItem(day, groupRecords).invoke(this) }
                items(groupRecords, key = { it.id }, contentType = { "notification-record" }) { record ->
                    NotificationRecordRow(record = record, onOpenRecord = { onOpenNotificationType(it.type) })
                }
            }
        }
    }
}

/**
 * One history record: unread dot, title with its time, and the body; tapping hands the record to
 * onOpenRecord.
 */
@Composable
internal fun NotificationRecordRow(record: AppNotificationRecord, onOpenRecord: (AppNotificationRecord) -> Unit) {
    // The whole card is the tap target; the row itself decides nothing about the record's type.
    Card(
        onClick = { onOpenRecord(record) },
        modifier = Modifier.fillMaxWidth().testTag("notification-record-${record.id}"),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, BorderLight)
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A read record keeps its dot but makes it transparent, so titles of read and unread
            // rows stay aligned.
            Box(
                Modifier
                    .padding(top = 6.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (record.read) Color.Transparent else BrandPrimary)
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) with an ellipsis keeps the time label fully visible next to a
                    // long title.
                    Text(
                        record.title,
                        modifier = Modifier.weight(1f),
                        color = TextPrimary,
                        fontWeight = if (record.read) FontWeight.Medium else FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(notificationRecordTime(record.createdAt), color = TextMuted, style = MaterialTheme.typography.labelSmall)
                }
                // A blank body adds no line, so a title-only record makes a shorter card.
                if (record.body.isNotBlank()) {
                    Text(
                        record.body,
                        color = TextMuted,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Formatters are immutable and can be shared across calls; this day pattern also sorts in date
 * order as plain text.
 */
private val notificationDayFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
private val notificationTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Days follow the device's current zone. Records at 23:50 and 00:10 local time land in different
 * groups even though they are 20 minutes apart, and a zone change can move records between groups.
 */
private fun notificationRecordDay(createdAt: Long): String =
    notificationDayFormatter.format(Instant.ofEpochMilli(createdAt).atZone(ZoneId.systemDefault()))

private fun notificationRecordTime(createdAt: Long): String =
    notificationTimeFormatter.format(Instant.ofEpochMilli(createdAt).atZone(ZoneId.systemDefault()))

/**
 * A missing PowerManager gives null, and null == true is false, so it counts as not protected.
 */
private fun isBackgroundProtected(context: Context): Boolean =
    context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true

// The app's notification page lists the channels, so they are created first.
private fun openNotificationChannelSettings(context: Context) {
    context.ensureNotificationChannels()
    // Any exception from starting the settings activity is swallowed, so the tap then does nothing
    // and shows no message.
    runCatching { context.startActivity(notificationSettingsIntent(context)) }
}
