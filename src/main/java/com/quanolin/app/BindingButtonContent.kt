/*
 * Renders a small label-style Text whose wording is one of two fixed strings, chosen by the
 * bindingAccount flag given at construction.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class BindingButtonContent(
    private val bindingAccount: Boolean,
) {
    @Composable
    operator fun invoke(button: RowScope) {
        // The RowScope argument is not used; invoke only forwards to Content, so an instance can
        // be called like a function inside a Row.
        Content()
    }

    @Composable
    private fun Content() {
        // bindingAccount is a val, so the label stays fixed for this instance and changes only
        // when a new instance is built with the other flag.
        val text = if (bindingAccount) "\u7ed1\u5b9a\u4e2d" else "\u4fdd\u5b58\u5e76\u7ed1\u5b9a"
        Text(text = text, style = MaterialTheme.typography.labelMedium)
    }
}
