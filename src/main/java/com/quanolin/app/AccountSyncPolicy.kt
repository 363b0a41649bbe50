/*
 * A sync counts as successful only when it imported items and reports an accepted status.
 */
package com.quanolin.app

fun isSuccessfulAccountDataSync(status: String, imported: Int): Boolean =
    imported > 0 && status in setOf("synced", "partial", "quotes_refreshed")
