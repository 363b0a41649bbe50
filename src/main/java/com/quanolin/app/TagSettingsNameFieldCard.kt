/*
 * Renders the add-tag row: a text field bound to the name state, and an add button. Typed text is
 * stored in name, but the button acts on normalizedName, which the caller supplies. After onAdd
 * runs, name is set to empty so the field clears.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TagSettingsNameFieldCard(
    private val normalizedName: String,
    private val onAdd: (String, String) -> Unit,
    private val name: MutableState<String
>
) {
    @Composable
    operator fun invoke(
        receiver: androidx.compose.foundation.layout.ColumnScope
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tag names are capped at 16 characters.
            val onNameChange = remember { { value: String -> name.value = value.take(16) } }
            // The field shows name.value and writes through onNameChange, so the shared state is
            // the single source of the typed text.
            QuanoLinInputField(
                name.value,
                onNameChange,
                "新增标签，如算力、芯片",
                Modifier.weight(1f)
            )
            // The click handler is keyed on onAdd and normalizedName so it is rebuilt when either
            // changes. Without these keys, it would keep submitting the first name it captured.
            val onAddClick = remember(onAdd, normalizedName) {
                {
                    // take(16) applies the same length cap to the submitted name. Every new tag
                    // gets the fixed colour #146CCF.
                    onAdd(normalizedName.take(16), "#146CCF")
                    name.value = ""
                }
            }
            // The button is enabled only for a non-blank name that
            // isDeprecatedDefaultWatchlistTagName does not match. For example, input of only
            // spaces keeps it disabled.
            Button(
                onClick = onAddClick,
                enabled = normalizedName.isNotBlank() && !isDeprecatedDefaultWatchlistTagName(normalizedName),
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
                shape = RoundedCornerShape(AppCornerRadius),
                modifier = Modifier.height(46.dp),
                contentPadding = PaddingValues(12.dp, 0.dp, 12.dp, 0.dp)
            ) {
                Text("添加")
            }
        }
    }
}
