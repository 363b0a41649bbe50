/*
 * Draws an account home page and an app settings page in Jetpack Compose. AccountHomeScreen shows
 * an identity card and three navigation rows, and keeps a local flag that opens an avatar picker
 * dialog; picking an avatar reports the id to the caller and closes the dialog. AppSettingsScreen
 * is a lazy list of section cards with a dark mode toggle, a font size toggle and, only when
 * compact is true, a code field whose button passes the code to a caller callback and shows the
 * string sent back. The chosen avatar, theme and font size stay with the caller: changes go out
 * through callbacks and return as parameters, while these composables keep only transient state
 * from remember. Private helpers give the cards, rows, divider and buttons their shared styling.
 */
package com.quanolin.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Lists every entry of accountAvatarOptions as a tappable row, ringing the current one in
 * BrandPrimary and the rest in BlueBorder. The dialog never closes itself; closing is left to the
 * caller's onDismiss and onSelect.
 */
@Composable
private fun AccountAvatarPickerDialog(
    selectedId: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    // selectedId is resolved through accountAvatarOption first, so the highlight compares each
    // option id with the id of the resolved option rather than with the raw string.
    val selected = accountAvatarOption(selectedId)
    // Compose fires onDismissRequest on a back press or a tap outside the dialog; here it only
    // forwards to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(AppCornerRadius),
            colors = CardDefaults.cardColors(containerColor = CardWhite),
            border = BorderStroke(1.dp, BlueBorder),
            modifier = Modifier
                .fillMaxWidth()
                .testTag("account-avatar-picker")
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The whole row width is the tap target, and tapping reports the option id even
                // when that option is already selected.
                accountAvatarOptions.forEach { option ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(option.id) },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // clip comes before border, so the image is cut to a circle and the 2dp
                        // ring is drawn along the same circle.
                        Image(
                            painter = painterResource(option.drawableRes),
                            contentDescription = option.label,
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .border(
                                    2.dp,
                                    if (option.id == selected.id) BrandPrimary else BlueBorder,
                                    CircleShape
                                )
                        )
                        Text(option.label, color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}

/**
 * Read-only card of connection details. Blank profile fields and a blank message are replaced with
 * fixed placeholder text through ifBlank, so no row ever shows an empty value.
 */
@Composable
fun AccountConnectionInfoCard(
    profile: XueqiuProfile,
    message: String
) {
    Card(
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, BorderLight),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .testTag("account-connection-details")
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                "账号连接",
                color = TextPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall
            )
            // ifBlank treats whitespace as blank too, so a screenName of "  " shows the fallback
            // text instead.
            AccountDetailValue("雪球账号", profile.screenName.ifBlank { "已绑定" })
            AccountDetailValue("雪球 ID", profile.userId.ifBlank { "正在同步" })
            // Unlike the two rows above, this value is a fixed string and does not depend on
            // profile.
            AccountDetailValue("自动同步", "自选股与关注组合")
            Text(
                text = message.ifBlank { "账号状态正常" },
                color = BrandPrimary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * The label takes weight 1f, absorbing all spare width and pushing the value to the right edge;
 * the value stays on one line and is cut with an ellipsis when too long.
 */
@Composable
private fun AccountDetailValue(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = TextMuted,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = value,
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * selectedAvatarId defaults to the first option's id, and first() throws on an empty list, so
 * accountAvatarOptions must not be empty when the default is used.
 */
@Composable
fun AccountHomeScreen(
    modifier: Modifier,
    profile: XueqiuProfile,
    darkMode: Boolean,
    fontSize: AppFontSize,
    onAccount: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    availableUpdate: AppUpdateInfo? = null,
    selectedAvatarId: String = accountAvatarOptions.first().id,
    onAvatarSelected: (String) -> Unit = {}
) {
    // remember, not rememberSaveable, so the dialog's open state is lost when the screen leaves
    // composition or the activity is recreated.
    var showPicker by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The Column pads only horizontally, so this Spacer supplies the top gap.
        Spacer(Modifier.height(AppPageVerticalPadding))
        CompactModuleHeader("我的")
        // Tapping the avatar only raises the picker flag; the identity card never changes the
        // selection itself.
        AccountIdentityCard(
            profile = profile,
            selectedId = selectedAvatarId,
            onAvatarClick = { showPicker = true }
        )
        Text(
            "个人与应用",
            modifier = Modifier.padding(start = 2.dp, top = 4.dp),
            color = TextMuted,
            style = MaterialTheme.typography.labelMedium
        )
        Card(
            shape = RoundedCornerShape(AppCornerRadius),
            colors = CardDefaults.cardColors(containerColor = CardWhite),
            border = BorderStroke(1.dp, BorderLight),
            modifier = Modifier
                .fillMaxWidth()
                .testTag("account-useful-links")
        ) {
            Column {
                AccountNavigationRow(TechGlyph.Account, "雪球账号与同步", "管理账号连接、会话验证和自动同步", onAccount)
                SettingsDivider()
                // The subtitle is built from both parameters, for example darkMode true with a
                // fontSize label of X gives "夜间模式 · X字号".
                AccountNavigationRow(TechGlyph.Settings, "设置", "${if (darkMode) "夜间模式" else "日间模式"} · ${fontSize.label}字号", onSettings)
                SettingsDivider()
                // A non-null availableUpdate switches both title and subtitle to update wording,
                // and the title shows versionName passed through formatAppVersion. onAbout is the
                // same callback in either case.
                AccountNavigationRow(
                    glyph = TechGlyph.About,
                    title = availableUpdate?.let { "发现新版本 ${formatAppVersion(it.versionName)}" } ?: "关于雪屋",
                    subtitle = if (availableUpdate != null) "查看更新内容并下载" else "版本 0.6.57 · 隐私、服务与更新",
                    onClick = onAbout
                )
            }
        }
    }
    // The dialog is emitted outside the Column because Dialog opens its own window. onSelect
    // reports the id before closing, and selectedAvatarId is passed on unchanged, so the ring
    // moves only after the caller feeds the new id back in.
    if (showPicker) {
        AccountAvatarPickerDialog(
            selectedId = selectedAvatarId,
            onDismiss = { showPicker = false },
            onSelect = { id -> onAvatarSelected(id); showPicker = false }
        )
    }
}

/**
 * The name falls back to a placeholder when screenName is blank. The connected badge and status
 * line are fixed text and are drawn the same whatever the profile holds.
 */
@Composable
private fun AccountIdentityCard(
    profile: XueqiuProfile,
    selectedId: String,
    onAvatarClick: () -> Unit
) {
    val name = profile.screenName.ifBlank { "雪球用户" }
    val avatar = accountAvatarOption(selectedId)
    Card(
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = BlueSurfaceSubtle),
        border = BorderStroke(1.dp, BlueBorder),
        modifier = Modifier
            .fillMaxWidth()
            .testTag("account-identity-card")
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // clickable follows clip, so the press ripple is drawn inside the circle; the test tag
            // marks this image as the current avatar.
            Image(
                painter = painterResource(avatar.drawableRes),
                contentDescription = "当前头像：${avatar.label}，点击切换",
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .border(2.dp, BlueBorder, CircleShape)
                    .clickable(onClick = onAvatarClick)
                    .testTag("account-avatar-current")
            )
            // Weight 1f gives the name column the space left between avatar and badge, so a long
            // name ellipsizes instead of pushing the badge out.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    name,
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    "雪球账号已连接，雪屋正在保持数据同步",
                    color = TextMuted,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(
                "已连接",
                modifier = Modifier
                    .clip(RoundedCornerShape(AppPillCornerRadius))
                    .background(BlueSurface)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                color = BrandPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * clickable is applied before padding, so the padded area around the icon and text also responds
 * to taps. The trailing arrow's content description is built by prefixing the row title.
 */
@Composable
private fun AccountNavigationRow(glyph: TechGlyph, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TechIconTile(glyph)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                color = TextPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                subtitle,
                color = TextMuted,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall
            )
        }
        TechGlyphIcon(TechGlyph.Forward, "进入$title", BrandPrimary, Modifier.size(16.dp))
    }
}

/**
 * Theme and font size are not stored here: each button reports the new value through its callback,
 * and the screen redraws when the caller passes it back. onApproveOpsLogin receives the typed code
 * and a callback that writes its reply into the on-screen result.
 */
@Composable
fun AppSettingsScreen(
    modifier: Modifier,
    darkMode: Boolean,
    fontSize: AppFontSize,
    compact: Boolean,
    onDarkModeChanged: (Boolean) -> Unit,
    onFontSizeChanged: (AppFontSize) -> Unit,
    onApproveOpsLogin: (String, (String) -> Unit) -> Unit
) {
    // Text typed into the code field; it is lost when the screen leaves composition.
    var opsCode by remember { mutableStateOf("") }
    // Last reply handed to the approval callback; blank means nothing is shown.
    var approveResult by remember { mutableStateOf("") }
    // Kept in step with opsCode inside onValueChange and controls whether the button and result
    // appear.
    var opsEnabled by remember { mutableStateOf(false) }
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding),
        contentPadding = PaddingValues(vertical = AppPageVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            SettingsSectionCard(
                "界面快换",
                "外观与字号会即时应用。"
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // selected is always false, so this button is never highlighted; its label and
                    // glyph name the mode a tap switches to, and the tap sends !darkMode.
                    SettingsChoiceButton(
                        text = if (darkMode) "切换日间" else "切换夜间",
                        glyph = if (darkMode) TechGlyph.ThemeLight else TechGlyph.ThemeDark,
                        selected = false,
                        modifier = Modifier.weight(1f),
                        onClick = { onDarkModeChanged(!darkMode) }
                    )
                }
            }
        }
        item {
            SettingsSectionCard(
                "字号",
                "字号会即时应用。"
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The button shows as selected only at the Small size and toggles between
                    // Standard and Small. Any other AppFontSize value goes to Small on click.
                    SettingsChoiceButton(
                        text = if (fontSize == AppFontSize.Small) "标准字号" else "紧凑字号",
                        glyph = TechGlyph.Search,
                        selected = fontSize == AppFontSize.Small,
                        modifier = Modifier.weight(1f),
                        onClick = { onFontSizeChanged(if (fontSize == AppFontSize.Small) AppFontSize.Standard else AppFontSize.Small) }
                    )
                }
            }
        }
        // The tools card is added to the list only when compact is true; otherwise its remembered
        // state is simply never shown.
        if (compact) {
            item {
                SettingsSectionCard(
                    "运维工具",
                    "用于授权维护人员处理登录请求，需要凭据才能使用。"
                ) {
                    // Each edit stores the text and recomputes opsEnabled with an inclusive range:
                    // 3 characters gives false, 4 through 8 give true, 9 gives false again. The
                    // field itself accepts any length.
                    OutlinedTextField(
                        value = opsCode,
                        onValueChange = {
                            opsCode = it
                            opsEnabled = it.length in 4..8
                        },
                        modifier = Modifier.fillMaxWidth().testTag("settings-ops-code")
                    )
                    if (opsEnabled) {
                        // Each tap passes the current opsCode and a lambda that stores whatever
                        // string the caller sends back, whenever the caller chooses to invoke it.
                        Button(
                            onClick = { onApproveOpsLogin(opsCode) { result -> approveResult = result } },
                            enabled = opsCode.length >= 4,
                            modifier = Modifier.fillMaxWidth().testTag("ops-approve"),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary)
                        ) {
                            TechGlyphIcon(TechGlyph.Account, null, Color.White, Modifier.size(16.dp))
                            Text("批准一次登录", color = Color.White)
                        }
                        // An earlier reply stays in approveResult until a new one arrives;
                        // shortening the code out of range hides it but does not clear it.
                        if (approveResult.isNotBlank()) {
                            Text(approveResult, color = TextMuted, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * selected drives the container, content, border, icon and text colors together. The test tag is
 * built from text, so it changes with the label, for example "settings-choice-切换夜间".
 */
@Composable
private fun SettingsChoiceButton(
    text: String,
    glyph: TechGlyph,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val background = if (selected) BrandPrimary else BlueSurfaceSubtle
    Button(
        onClick = onClick,
        modifier = modifier
            .height(42.dp)
            .testTag("settings-choice-$text"),
        shape = RoundedCornerShape(AppTechIconCornerRadius),
        colors = ButtonDefaults.buttonColors(
            containerColor = background,
            contentColor = if (selected) Color.White else BrandPrimary
        ),
        border = BorderStroke(1.dp, if (selected) BrandPrimary else BlueBorder),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
    ) {
        TechGlyphIcon(glyph, null, if (selected) Color.White else BrandPrimary, Modifier.size(17.dp))
        Text(
            text,
            modifier = Modifier.padding(start = 5.dp),
            color = if (selected) Color.White else TextPrimary,
            maxLines = 1
        )
    }
}

/**
 * A 1dp full-width Spacer painted BorderLight separates rows in place of a divider component.
 */
@Composable
private fun SettingsDivider() {
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(BorderLight)
    )
}

/**
 * Puts a bold title and muted description above the content slot inside one padded Column.
 */
@Composable
private fun SettingsSectionCard(
    title: String,
    description: String,
    content: @Composable () -> Unit
) {
    Card(
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, BorderLight),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 11.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    title,
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(description, color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
            // content runs inside that Column, so several children in the slot stack with 9dp
            // spacing below the title block.
            content()
        }
    }
}
