/*
 * Accepts a token only if it holds a non-whitespace character.
 */
package com.quanolin.app

object MarketHubWatchlistBlankCheck : (String) -> Boolean {
    override fun invoke(token: String): Boolean = !token.isBlank()
}
