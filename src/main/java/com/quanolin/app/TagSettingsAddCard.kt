/*
 * Wraps the add-tag input row in a rounded white card, shaped to be placed as a lazy list item.
 * The pending name, its MutableState and the add callback are passed unchanged to
 * TagSettingsNameFieldCard.
 */
package com.quanolin.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class TagSettingsAddCard(
    private val normalizedName: String,
    private val onAdd: (String, String) -> Unit,
    private val name: MutableState<String
>
) {
    @Composable
    operator fun invoke(
        item: androidx.compose.foundation.lazy.LazyItemScope
    ) {
        Card(
            shape = RoundedCornerShape(AppCornerRadius),
            colors = CardDefaults.cardColors(containerColor = CardWhite)
        ) {
            // The card's ColumnScope is passed in, so the row lays out inside the card's column.
            TagSettingsNameFieldCard(normalizedName, onAdd, name).invoke(this)
        }
    }
}
