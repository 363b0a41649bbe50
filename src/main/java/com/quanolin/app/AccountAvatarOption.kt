/*
 * Holds one avatar choice: id, label, drawable resource and snow-pool membership.
 */
package com.quanolin.app

import androidx.annotation.DrawableRes

data class AccountAvatarOption(
    val id: String,
    val label: String,
    @param:DrawableRes @field:DrawableRes val drawableRes: Int,
    val snowStyle: Boolean,
)
