/*
 * Compose building blocks for a watchlist screen: tag-assignment dialogs, a draggable stock row
 * card, sort and tag-filter menus, a saver for the tag filter, small badge and chip widgets, and a
 * portfolio summary card. The two public tag dialogs only supply strings to one private dialog.
 * That dialog shows the current tags as chips, checks a new tag name against the existing names,
 * and returns creates and assignments through callbacks. WatchlistTagFilter values leave
 * WatchlistTagFilterMenu through onSelect, and watchlistTagFilterSaver flattens them into lists
 * for saved state. The only state these functions remember is the dialog's draft tag name; every
 * other value arrives as a parameter and leaves through a callback.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Tag dialog for one watched stock. The title is the holding name and the subtitle joins symbol
 * and exchange with a middle dot, so "600519" on "SH" becomes "600519 · SH". Tags, selection,
 * existing names and all three callbacks pass through unchanged.
 */
@Composable
fun ManualTagDialog(
    holding: WatchStock,
    tags: List<WatchlistTag>,
    selectedTagIds: List<String>,
    existingTagNames: Set<String>,
    onCreate: (String) -> Unit,
    onAssign: (String) -> Unit,
    onClose: () -> Unit,
) {
    GenericManualTagDialog(
        title = holding.name,
        subtitle = "${holding.symbol} · ${holding.exchange}",
        tags = tags,
        selectedTagIds = selectedTagIds,
        existingTagNames = existingTagNames,
        createNamePrefix = "新建标签 $",
        createPlaceholder = "如：有兴趣、白酒、观察",
        createError = "标签名重复。",
        onCreate = onCreate,
        onAssign = onAssign,
        onClose = onClose,
    )
}

/**
 * Same dialog as ManualTagDialog, but for a market theme. The subtitle is the theme symbol after a
 * fixed prefix, and the create-field texts and duplicate message use theme wording.
 */
@Composable
fun ManualThemeTagDialog(
    theme: MarketInstrument,
    tags: List<WatchlistTag>,
    selectedTagIds: List<String>,
    existingTagNames: Set<String>,
    onCreate: (String) -> Unit,
    onAssign: (String) -> Unit,
    onClose: () -> Unit,
) {
    GenericManualTagDialog(
        title = theme.name,
        subtitle = "主题 ${theme.symbol}",
        tags = tags,
        selectedTagIds = selectedTagIds,
        existingTagNames = existingTagNames,
        createNamePrefix = "新建主题标签 $",
        createPlaceholder = "如：价值池、先观察",
        createError = "主题标签重名。",
        onCreate = onCreate,
        onAssign = onAssign,
        onClose = onClose,
    )
}

/**
 * Shared body of both tag dialogs. It renders three parts in order: a header, the existing tags as
 * chips, and a create field with a footer. It never adds, assigns or closes anything itself; each
 * change goes back through onCreate, onAssign or onClose, and the caller must update tags,
 * selectedTagIds and existingTagNames for the UI to reflect it.
 */
@Composable
private fun GenericManualTagDialog(
    title: String,
    subtitle: String,
    tags: List<WatchlistTag>,
    selectedTagIds: List<String>,
    existingTagNames: Set<String>,
    createNamePrefix: String,
    createPlaceholder: String,
    createError: String,
    onCreate: (String) -> Unit,
    onAssign: (String) -> Unit,
    onClose: () -> Unit,
) {
    // A back press or a tap outside the dialog calls onClose. The dialog stays visible until the
    // caller stops composing it.
    Dialog(onDismissRequest = onClose) {
        Card(colors = CardDefaults.cardColors(containerColor = CardWhite), modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SectionHeader(
                    title = title,
                    subtitle = subtitle,
                    actionLabel = null,
                    onAction = null,
                )

                DetailSectionCard(
                    title = "现有标签",
                    subtitle = "点选现有标签，或在下面新建标签。",
                ) {
                    // With no tags, a hint block replaces the chip row, so the create field is the
                    // only way to proceed.
                    if (tags.isEmpty()) {
                        EmptyBlock(
                            title = "当前还没有标签",
                            description = "新建一个手动标签，例如：有兴趣、白酒、观察。",
                        )
                    } else {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            tags.forEach { tag ->
                                val checked = tag.id in selectedTagIds
                                // A tag already in selectedTagIds is drawn selected and disabled.
                                // Clicking a chip can therefore only assign a tag, never unassign
                                // it, and assigning the same tag twice through this UI is blocked.
                                FilterChip(
                                    selected = checked,
                                    onClick = { onAssign(tag.id) },
                                    label = { Text(tag.name) },
                                    enabled = !checked,
                                )
                            }
                        }
                    }
                }

                // The draft is keyed on title and createNamePrefix, so opening the dialog for
                // another object or switching between stock and theme mode starts from an empty
                // field. It uses remember, not rememberSaveable, so the text is lost on
                // configuration change.
                var draftTagName by remember(title, createNamePrefix) { mutableStateOf("") }
                val normalizedDraft = draftTagName.trim()
                // Both sides are trimmed and lowercased before comparing. For example, an existing
                // name " Watch " and a draft "watch  " both become "watch", which is flagged as a
                // duplicate. An empty draft counts as a duplicate only when some existing name is
                // blank.
                val normalizedExisting = existingTagNames.map { it.trim().lowercase() }.toSet()
                val duplicateTag = normalizedDraft.lowercase() in normalizedExisting
                OutlinedTextField(
                    value = draftTagName,
                    onValueChange = { draftTagName = it },
                    label = { Text(createNamePrefix) },
                    placeholder = { Text(createPlaceholder) },
                    singleLine = true,
                    isError = duplicateTag,
                    supportingText = { Text(if (duplicateTag) createError else "新建后会自动绑定到当前对象。") },
                )

                // The primary button is never disabled; only its label changes to "已存在" for
                // duplicates. The click handler re-checks and silently ignores blank or duplicate
                // drafts. On success it passes the trimmed name to onCreate and clears the field,
                // leaving the dialog open for another entry.
                BottomSheetActionFooter(
                    secondaryLabel = "关闭",
                    onSecondaryClick = onClose,
                    primaryLabel = if (duplicateTag) "已存在" else "新建并绑定",
                    onPrimaryClick = {
                        if (normalizedDraft.isBlank() || duplicateTag) return@BottomSheetActionFooter
                        onCreate(normalizedDraft)
                        draftTagName = ""
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Watchlist row card. It highlights the row when nearTarget is true, can be reordered by
 * long-press drag when showDragHandle is set, and offers an accessibility action when
 * onToggleSelect is given. Quote text, tags and target price are only displayed here; every action
 * is delegated to a callback.
 */
@Composable
fun DraggableStockRow(
    modifier: Modifier,
    title: String,
    subtitle: String,
    quote: WatchStockPresentation?,
    targetPrice: String,
    notifyEnabled: Boolean,
    nearTarget: Boolean,
    tagNames: List<String>,
    onOpen: () -> Unit,
    onPrice: () -> Unit,
    onNotify: () -> Unit,
    onDelete: () -> Unit,
    onTagMenu: () -> Unit,
    onDrag: () -> Unit,
    showDragHandle: Boolean,
    onToggleSelect: (() -> Unit)?,
) {
    SwipeActionCard(
        title = title,
        subtitle = subtitle,
        emphasis = nearTarget,
        accentColor = if (nearTarget) WatchlistRiseText else BrandPrimary,
        onClick = onOpen,
        modifier = modifier
            .semantics {
                // The custom accessibility action is attached only when a toggle callback exists.
                // Its lambda returns true to report the action as handled.
                if (onToggleSelect != null) {
                    customActions = listOf(
                        CustomAccessibilityAction(
                            label = "切换加入持仓",
                            action = {
                                onToggleSelect()
                                true
                            },
                        ),
                    )
                }
            }
            .then(if (showDragHandle) Modifier.pointerInput(title) {
                // Dragging starts only after a long press. Each move event is consumed and its
                // offset discarded, so nothing moves inside this composable. The caller learns
                // only that a drag ended or was cancelled, both through the same onDrag. The
                // pointerInput block is keyed on title, so it restarts when the title changes.
                detectDragGesturesAfterLongPress(
                    onDragEnd = { onDrag() },
                    onDragCancel = { onDrag() },
                ) { change, _ ->
                    change.consume()
                }
            } else Modifier),
        titleEndContent = {
            DashboardMetricRow(
                statusContent = {
                    MarketTag(
                        label = quote?.marketBadgeText.orEmpty(),
                    )
                },
                valueContent = {
                    if (quote != null) {
                        // The sign is read from the text, not from a number: only a percent string
                        // starting with "+" after trimming gets the rise colour. "+1.20%" is rise,
                        // while "-0.50%" and "0.00%" both get the fall colour.
                        val positive = quote.percentText.trim().startsWith("+")
                        Text(
                            text = quote.priceText,
                            color = if (positive) WatchlistRiseText else WatchlistFallText,
                            style = androidx.compose.ui.text.TextStyle(
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                    } else {
                        // With no quote, a muted "--" in medium weight takes the place of the
                        // price, and the trailing percent text is omitted entirely.
                        Text(
                            text = "--",
                            color = TextMuted,
                            style = androidx.compose.ui.text.TextStyle(
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Medium,
                            ),
                        )
                    }
                },
                trailingContent = {
                    if (quote != null) {
                        // The same sign rule as for the price, so the price and the percent always
                        // share one colour.
                        val positive = quote.percentText.trim().startsWith("+")
                        Text(
                            text = quote.percentText,
                            color = if (positive) WatchlistRiseText else WatchlistFallText,
                        )
                    }
                },
            )
        },
        headerEndContent = {
            if (showDragHandle) {
                // The grip glyph appears under the same condition that enables the long-press drag
                // above.
                Text(
                    text = "⋮⋮",
                    color = TextMuted,
                )
            }
            IconButton(onClick = onDelete) {
                Icon(imageVector = Icons.Filled.Delete, contentDescription = "删除")
            }
        },
        footerContent = {
            DetailQuoteDetails(
                quote = quote,
                targetPrice = targetPrice,
                tagNames = tagNames,
            )
        },
        footerActions = {
            DetailActionPrimary(
                label = if (notifyEnabled) "已关注" else "加入关注",
                onClick = onNotify,
                modifier = Modifier.weight(1f),
            )
            DetailActionSecondary(
                label = "目标价",
                onClick = onPrice,
                modifier = Modifier.weight(1f),
            )
            DetailActionSecondary(
                label = "标签",
                onClick = onTagMenu,
                modifier = Modifier.weight(1f),
            )
        },
    )
}

/**
 * Filter for the watchlist by tag: every stock, only stocks with no tag, or stocks carrying one
 * tag identified by its id.
 */
sealed interface WatchlistTagFilter {
    data object All : WatchlistTagFilter
    data object Untagged : WatchlistTagFilter
    data class Specific(val tagId: String) : WatchlistTagFilter
}

const val MAX_COMPARE_STOCKS = 4

/**
 * The filter is encoded as a plain value for saved state. All saves as null, Untagged as
 * ["untagged"], and Specific("t1") as ["specific", "t1"]. Restore reverses this, and any value of
 * unknown shape restores as All.
 */
val watchlistTagFilterSaver = Saver<WatchlistTagFilter, Any>(
    save = {
        when (it) {
            WatchlistTagFilter.All -> null
            WatchlistTagFilter.Untagged -> listOf("untagged")
            is WatchlistTagFilter.Specific -> listOf("specific", it.tagId)
        }
    },
    restore = {
        when {
            it == null -> WatchlistTagFilter.All
            // This uses list equality, so any restored list holding exactly the one element
            // "untagged" matches, whatever its concrete list class.
            it == listOf("untagged") -> WatchlistTagFilter.Untagged
            // A non-string id yields null rather than a wrong filter.
            it is List<*> && it.size >= 2 && it.getOrNull(0) == "specific" -> {
                (it.getOrNull(1) as? String)?.let(WatchlistTagFilter::Specific)
            }
            else -> WatchlistTagFilter.All
        }
    },
)

/**
 * The title column takes all remaining width. The subtitle is shown only when non-null, and the
 * trailing text button appears only when both a label and a callback are given.
 */
@Composable
fun SectionHeader(
    title: String,
    subtitle: String?,
    actionLabel: String?,
    onAction: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
            if (subtitle != null) {
                Text(subtitle, color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}

/**
 * Sort picker behind an icon button. The options come from WatchlistSortState.WatchlistSortUi as
 * code and label pairs, and the chosen code goes back through onSort. A check mark shows only on
 * the option whose code equals currentSort exactly, and the icon's content description names the
 * current sort for screen readers.
 */
@Composable
fun WatchlistSortMenu(currentSort: String, onSort: (String) -> Unit) {
    AppMenuAnchor(
        triggerContent = { toggle ->
            IconButton(onClick = toggle) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.List,
                    contentDescription = "排序：${WatchlistSortState.WatchlistSortUi.label(currentSort)}",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        content = {
            WatchlistSortState.WatchlistSortUi.options.forEach { (code, label) ->
                AppMenuItem(
                    label = label,
                    onClick = { onSort(code) },
                    trailingIcon = {
                        if (currentSort == code) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                tint = BrandPrimary,
                            )
                        }
                    },
                )
            }
        },
    )
}

/**
 * Dropdown for choosing a WatchlistTagFilter. The trigger shows an optional prefix label and the
 * current filter name. The menu lists the two fixed choices first, then one item per tag in list
 * order. Choosing an item only calls onSelect, so the caller must pass the new selectedFilter back
 * in.
 */
@Composable
fun WatchlistTagFilterMenu(
    tags: List<WatchlistTag>,
    selectedFilter: WatchlistTagFilter,
    onSelect: (WatchlistTagFilter) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
) {
    // For a Specific filter whose tag id is missing from tags, for example after that tag was
    // deleted, the trigger falls back to the generic "标签" text.
    val selectedLabel = when (selectedFilter) {
        WatchlistTagFilter.All -> "全部"
        WatchlistTagFilter.Untagged -> "无标签"
        is WatchlistTagFilter.Specific -> tags.find { it.id == selectedFilter.tagId }?.name ?: "标签"
    }
    AppMenuAnchor(
        triggerContent = { toggle ->
            Row(
                modifier = Modifier.clickable(onClick = toggle),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The prefix gets a trailing space in addition to the row's 4dp spacing.
                if (label != null) {
                    Text(
                        text = "$label ",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text(
                    text = selectedLabel,
                    style = MaterialTheme.typography.bodySmall,
                    color = BrandPrimary,
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = "选择标签过滤",
                    tint = BrandPrimary,
                    modifier = Modifier.size(16.dp),
                )
            }
        },
        modifier = modifier,
        content = {
            AppMenuItem(
                label = "全部",
                onClick = { onSelect(WatchlistTagFilter.All) },
                trailingIcon = {
                    if (selectedFilter is WatchlistTagFilter.All) {
                        Icon(imageVector = Icons.Filled.Check, contentDescription = null, tint = BrandPrimary)
                    }
                },
            )
            AppMenuItem(
                label = "无标签",
                onClick = { onSelect(WatchlistTagFilter.Untagged) },
                trailingIcon = {
                    if (selectedFilter is WatchlistTagFilter.Untagged) {
                        Icon(imageVector = Icons.Filled.Check, contentDescription = null, tint = BrandPrimary)
                    }
                },
            )
            tags.forEach { tag ->
                val isSelected = (selectedFilter as? WatchlistTagFilter.Specific)?.tagId == tag.id
                AppMenuItem(
                    label = tag.name,
                    onClick = { onSelect(WatchlistTagFilter.Specific(tag.id)) },
                    trailingIcon = {
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                tint = BrandPrimary,
                            )
                        }
                    },
                )
            }
        },
    )
}

/**
 * Fixed 14dp square in the given colour, with white single-line text centred on it, so badges line
 * up whatever the label.
 */
@Composable
fun CompactMarketBadge(label: String, color: Color) {
    Box(
        modifier = Modifier
            .size(14.dp)
            .background(color),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = WatchlistMarketBadgeStyle,
        )
    }
}

/**
 * Stateless 28dp-tall rounded chip. The selected state only changes the background, text colour
 * and weight; the caller owns the selection and flips it in onClick.
 */
@Composable
internal fun CompactTagFilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .height(28.dp)
            .clip(RoundedCornerShape(AppValueCornerRadius))
            .background(if (selected) BrandPrimary else BlueSurfaceMuted)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else TextPrimary,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Portfolio summary card. Its status comes from cube.status and the cube's label and message
 * functions. When todayRebalanceCount is above zero it adds a warning frame, a tinted surface and
 * a rebalance summary strip, and it always ends with three stats.
 */
@Composable
fun CubeCard(cube: CubeSummary, onOpen: () -> Unit) {
    val normalizedStatus = cube.status
    // Only the exact status "ok" shows the fixed monitoring text, and the same comparison feeds
    // StatusPill's flag. Every other status, including blank, shows cube.statusLabel().
    val statusText = if (normalizedStatus == "ok") "监控中" else cube.statusLabel()
    val statusMessage = cube.statusMessage()
    val hasRebalance = cube.todayRebalanceCount > 0
    // Outer box draws a 2dp warning frame around the card when there is a rebalance today.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppValueCornerRadius))
            .background(if (hasRebalance) WarningBorder else Color.Unspecified)
            .padding(if (hasRebalance) 2.dp else 0.dp),
    ) {
        // Padding the outer box by 2dp leaves a strip of its warning background visible around
        // this card as a frame. Without a rebalance the padding is 0 and the background
        // unspecified, so no frame shows.
        Card(
            onClick = onOpen,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(AppValueCornerRadius),
            colors = CardDefaults.cardColors(
                containerColor = if (hasRebalance) WarningSurface else CardWhite,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A blank name falls back to the symbol, so the row never shows an empty
                        // title. The name takes the free width and is ellipsized first, which
                        // keeps the symbol and status pill visible.
                        androidx.compose.material3.Text(
                            cube.name.ifBlank { cube.symbol },
                            color = TextPrimary,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f),
                        )
                        androidx.compose.material3.Text(
                            cube.symbol,
                            color = TextMuted,
                            maxLines = 1,
                            style = AppMarketMetaStyle,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    StatusPill(statusText, normalizedStatus == "ok")
                }
                // The warning line appears only when statusMessage() returns non-blank text.
                if (statusMessage.isNotBlank()) {
                    androidx.compose.material3.Text(
                        statusMessage,
                        color = WarningAmber,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // This is the same condition as hasRebalance. A blank summary is replaced by a
                // generic message so the strip is never empty.
                if (cube.todayRebalanceCount > 0) {
                    val summary = cube.todayRebalanceSummary.ifBlank { "有新的组合调仓" }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(AppCornerRadius))
                            .background(BlueSurface)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        androidx.compose.material3.Text(
                            "今日有调仓",
                            color = BrandPrimary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        androidx.compose.material3.Text(
                            summary,
                            color = TextPrimary,
                            maxLines = 2,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                HorizontalDivider(color = BorderLight)
                // Weights 0.6, 0.8 and 1.7 sum to 3.1, so the three stats get about 19%, 26% and
                // 55% of the width left after two 5dp gaps. The date column is widest because it
                // holds a formatted timestamp, and a null latestRebalanceAt shows "暂无调仓".
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    SmallStat("持仓", "${cube.holdingCount} 项", Modifier.weight(0.6f), true)
                    SmallStat("今日调仓", "${cube.todayRebalanceCount} 条", Modifier.weight(0.8f), true)
                    SmallStat(
                        "最近调仓",
                        cube.latestRebalanceAt?.let { formatDateTime(it) } ?: "暂无调仓",
                        Modifier.weight(1.7f),
                        true,
                    )
                }
            }
        }
    }
}
