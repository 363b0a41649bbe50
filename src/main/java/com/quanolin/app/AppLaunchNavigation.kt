/*
 * Builds, reads and routes requests that open MainActivity at a given destination. appLaunchTarget
 * normalizes the raw values and rejects unknown destinations, appLaunchIntent writes a target into
 * extras, Intent.appLaunchTarget reads them back through the same normalization, and
 * appLaunchScreen maps the result to a Screen.
 */
package com.quanolin.app

import android.content.Context
import android.content.Intent
import java.util.Locale

private const val EXTRA_APP_DESTINATION = "quanolin.destination"
private const val EXTRA_APP_NAME = "quanolin.name"
private const val EXTRA_APP_REQUEST_ID = "quanolin.request_id"
private const val EXTRA_APP_SYMBOL = "quanolin.symbol"

fun appLaunchTarget(
    destination: String,
    symbol: String = "",
    name: String = "",
    requestId: String = "",
): AppLaunchTarget? {
    // Matching ignores case and surrounding spaces, so " Monitor " becomes "monitor"; anything
    // outside APP_LAUNCH_DESTINATIONS yields null.
    val normalizedDestination = destination.trim().lowercase(Locale.ROOT)
    if (normalizedDestination !in APP_LAUNCH_DESTINATIONS) return null
    val normalizedSymbol = symbol.trim().uppercase(Locale.ROOT)
    // Only a cube detail launch requires a symbol; other destinations accept an empty one.
    if (normalizedDestination == APP_DESTINATION_CUBE_DETAIL && normalizedSymbol.isBlank()) return null
    val normalizedName = name.trim()
    // Without a supplied id, one is built from destination and symbol, so cube_detail with symbol
    // "xy" gives "cube_detail:XY".
    val normalizedRequestId = requestId.trim().ifBlank {
        "$normalizedDestination:$normalizedSymbol"
    }
    return AppLaunchTarget(
        destination = normalizedDestination,
        symbol = normalizedSymbol,
        name = normalizedName,
        requestId = normalizedRequestId,
    )
}

/**
 * Missing extras become empty strings, so an intent with no destination returns null.
 */
fun Intent.appLaunchTarget(): AppLaunchTarget? = appLaunchTarget(
    destination = getStringExtra(EXTRA_APP_DESTINATION).orEmpty(),
    symbol = getStringExtra(EXTRA_APP_SYMBOL).orEmpty(),
    name = getStringExtra(EXTRA_APP_NAME).orEmpty(),
    requestId = getStringExtra(EXTRA_APP_REQUEST_ID).orEmpty(),
)

fun appLaunchIntent(context: Context, target: AppLaunchTarget): Intent = Intent(context, MainActivity::class.java)
    .putExtra(EXTRA_APP_DESTINATION, target.destination)
    .putExtra(EXTRA_APP_SYMBOL, target.symbol)
    .putExtra(EXTRA_APP_NAME, target.name)
    .putExtra(EXTRA_APP_REQUEST_ID, target.requestId)
    .addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP
            or Intent.FLAG_ACTIVITY_SINGLE_TOP,
    )

fun appLaunchScreen(target: AppLaunchTarget, authenticated: Boolean): Screen {
    if (!authenticated) return Screen.Login
    return when (target.destination) {
        APP_DESTINATION_CUBE_DETAIL -> Screen.Detail
        APP_DESTINATION_NOTIFICATIONS -> Screen.Notifications
        APP_DESTINATION_MONITOR -> Screen.Home
        else -> Screen.Login
    }
}

private val APP_LAUNCH_DESTINATIONS = setOf(APP_DESTINATION_NOTIFICATIONS, APP_DESTINATION_MONITOR, APP_DESTINATION_CUBE_DETAIL, APP_DESTINATION_ACCOUNT)
const val APP_DESTINATION_NOTIFICATIONS = "notifications"
const val APP_DESTINATION_MONITOR = "monitor"
const val APP_DESTINATION_CUBE_DETAIL = "cube_detail"
const val APP_DESTINATION_ACCOUNT = "account"
