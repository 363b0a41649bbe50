/*
 * Holds login state with account and display fields, all defaulted except loggedIn.
 */
package com.quanolin.app

data class XueqiuProfile(
    val loggedIn: Boolean,
    val accountId: String = "",
    val accountToken: String = "",
    val userId: String = "",
    val screenName: String = "",
    val description: String = "",
    val avatarUrl: String = "",
)
