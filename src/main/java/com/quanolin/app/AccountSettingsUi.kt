/*
 * Shows a modal dialog for choosing an account avatar from `accountAvatarOptions`, laid out as a
 * five-column grid of circular images, with a footer summarising the current choice. The grid
 * highlights the option whose id equals `selectedId`, while the footer reads the separate
 * `selected` object, so the caller keeps the two in step. A tap only reports the option id through
 * `onSelect`; the dialog stays open until the caller stops showing it or `onDismiss` fires from
 * the close button or an outside dismissal.
 */
package com.quanolin.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun AccountAvatarPickerDialog(
    selectedId: String,
    selected: AccountAvatarOption,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Card {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The title column takes weight 1f, so it absorbs the spare width and pushes the
                // close button to the right edge of the header.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(
                            text = "选择默认头像",
                            color = TextPrimary,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            text = "6 个雪屋主题 · 4 个吉利主题",
                            color = TextMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // This button calls the same `onDismiss` as the dialog's own dismiss request,
                    // so closing by button or by tapping outside behaves identically.
                    TechIconButton(
                        TechGlyph.Clear,
                        "关闭头像选择",
                        onDismiss,
                        size = 34.dp,
                    )
                }
                // The fixed 128dp height fits two rows of 52dp avatars plus one 10dp gap (2 × 52 +
                // 10 = 114dp). If the list ever needs more rows, they scroll inside the grid
                // instead of growing the dialog.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(128.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying items by `id` keeps each cell's identity across recompositions. Lazy
                    // grids require these keys to be unique, so every option id must be distinct.
                    items(
                        items = accountAvatarOptions,
                        key = { it.id },
                    ) { option ->
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The selected avatar gets a 3dp brand-coloured ring and every other
                            // avatar a 1dp light ring. Applying the clip before the border and
                            // clickable keeps both the ring and the press ripple circular.
                            Image(
                                painter = painterResource(option.drawableRes),
                                contentDescription = option.label,
                                modifier = Modifier
                                    .size(52.dp)
                                    .clip(CircleShape)
                                    .border(
                                        width = if (option.id == selectedId) 3.dp else 1.dp,
                                        color = if (option.id == selectedId) BrandPrimary else BorderLight,
                                        shape = CircleShape,
                                    )
                                    .clickable { onSelect(option.id) }
                                    .testTag("account-avatar-option-" + option.id),
                            )
                        }
                    }
                }
                // The footer reflects `selected` rather than `selectedId`, so it changes only when
                // the caller passes a new option object after handling `onSelect`.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(AppControlCornerRadius))
                        .background(BlueSurfaceSubtle)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The `snowStyle` flag drives both the glyph here and the theme label at the
                    // end of the row, so the two always agree for a given option.
                    TechIconTile(
                        if (selected.snowStyle) TechGlyph.Account else TechGlyph.About,
                        size = 28.dp,
                    )
                    Text(
                        text = selected.label,
                        modifier = Modifier.padding(start = 8.dp),
                        color = TextPrimary,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The weighted spacer takes the remaining width, so the theme label sits at
                    // the far right whatever the length of the option label.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = if (selected.snowStyle) "雪屋主题" else "吉利主题",
                        color = BrandPrimary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
