/*
 * Renders the action area under the watchlist filter form: an optional error line, then a row with
 * a reset button and a save button. Both buttons pass a WatchlistFilterPreference, along with the
 * shared saving and error states, to onWatchlistFilterSubmitted. Reset sends a default preference,
 * while save builds one from the nine form field states. The saving flag is read during
 * composition, so it disables both buttons and switches the save label.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Every MutableState here comes from the caller and is shared with the form sections, so the save
 * button reads whatever those sections last wrote. matchCount is a plain Int, so a changed count
 * only shows once a new instance is composed.
 */
internal class FilterBottomActionBar(
    private val saveError: MutableState<String>,
    private val onSave: (WatchlistFilterPreference, (String?) -> Unit) -> Unit,
    private val minPriceDelegate: MutableState<String>,
    private val maxPriceDelegate: MutableState<String>,
    private val minPercentDelegate: MutableState<String>,
    private val maxPercentDelegate: MutableState<String>,
    private val boardsDelegate: MutableState<Set<String>>,
    private val minAmountWanDelegate: MutableState<String>,
    private val minTurnoverDelegate: MutableState<String>,
    private val minAmplitudeDelegate: MutableState<String>,
    private val minMarketCapitalYiDelegate: MutableState<String>,
    private val savingDelegate: MutableState<Boolean>,
    private val matchCount: Int,
) {
    @Composable
    operator fun invoke(
        appBottomActionBar: ColumnScope,
    ) {
        // Blank or whitespace-only messages show nothing. The text is emitted before the row, so
        // in the caller's column it sits above the buttons.
        if (saveError.value.isNotBlank()) {
            Text(
                text = saveError.value,
                modifier = Modifier.fillMaxWidth().testTag("filter-save-error"),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Reading the flag here subscribes this row to it, so any change to savingDelegate
            // recomposes both buttons. While it is true, neither button can start another submit.
            val saving = savingDelegate.value
            val enabled = !saving
            // Clears the filter by submitting a preference with every field left at its default.
            OutlinedButton(
                onClick = {
                    watchlistFilterSubmitEmpty(
                        onSave = onSave,
                        saveError = saveError,
                        savingDelegate = savingDelegate,
                    )
                },
                modifier = Modifier.weight(1.0f).height(46.dp).testTag("filter-reset"),
                enabled = enabled,
            ) {
                Text("重置")
            }
            // The preference is built inside onClick, so field values are read at the moment of
            // the tap rather than when the row was last composed.
            Button(
                onClick = {
                    onWatchlistFilterSubmitted(
                        onSave,
                        savingDelegate,
                        saveError,
                        watchlistFilterCurrentPreference(
                            minPriceDelegate,
                            maxPriceDelegate,
                            minPercentDelegate,
                            maxPercentDelegate,
                            boardsDelegate,
                            minAmountWanDelegate,
                            minTurnoverDelegate,
                            minAmplitudeDelegate,
                            minMarketCapitalYiDelegate,
                        ),
                    )
                },
                modifier = Modifier.weight(1.0f).height(46.dp).testTag("filter-save"),
                enabled = !savingDelegate.value,
                shape = RoundedCornerShape(AppCornerRadius),
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
            ) {
                // A new label is created on each composition and invoked with the button's
                // RowScope. It reads savingDelegate itself to swap its text.
                SaveButtonLabel(matchCount, savingDelegate)(this)
            }
        }
    }

    companion object {
        /**
         * The reset path needs only the callback and the two shared states, not the field states,
         * since its preference is fixed.
         */
        private fun watchlistFilterSubmitEmpty(
            onSave: (WatchlistFilterPreference, (String?) -> Unit) -> Unit,
            saveError: MutableState<String>,
            savingDelegate: MutableState<Boolean>
        ) {
            onWatchlistFilterSubmitted(
                onSave,
                savingDelegate,
                saveError,
                WatchlistFilterPreference(),
            )
        }
    }
}
