/*
 * Shows one row of a card: a one-line status message and a save button that runs the given
 * callback. Both follow bindingAccount, so during binding the button is disabled and a fixed
 * in-progress text replaces the message.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class LoginScreenCardContent(
    private val bindingAccount: Boolean,
    private val message: String,
    private val saveCurrentCookie: () -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Binding wins over any message; otherwise a blank message or the default login prompt
        // becomes the login-success prompt, and other messages pass through unchanged.
        val resolvedMessage = when {
            bindingAccount -> "正在绑定雪球账号..."
            message.isBlank() || message == "请登录雪球并保存账号" -> "登录成功，请完成绑定"
            else -> message
        }
        // Keyed on the callback, so the same lambda is kept across recompositions until a new
        // saveCurrentCookie arrives.
        val onSaveClick = remember(saveCurrentCookie) {
            { saveCurrentCookie() }
        }

        Row(
            modifier = Modifier.padding(horizontal = 10f.dp, vertical = 8f.dp),
            horizontalArrangement = Arrangement.spacedBy(8f.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight takes the width left by the button; one line with ellipsis cuts long messages
            // instead of crowding it.
            Text(
                text = resolvedMessage,
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium
            )
            Button(
                onClick = onSaveClick,
                modifier = Modifier.height(36f.dp).testTag("login-save-bind"),
                enabled = !bindingAccount,
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
                contentPadding = PaddingValues(horizontal = 14f.dp, vertical = 0f.dp)
            ) {
                // Content is built from the binding flag and drawn in the button's row scope.
                BindingButtonContent(bindingAccount)(this)
            }
        }
    }
}
