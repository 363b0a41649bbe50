/*
 * Resolves, once at construction, the proxies to try for one server address and tracks progress
 * through them; hasNextRoute reports whether untried proxies or failed routes remain.
 */
package net.soltezo.selector

import java.net.Proxy
import http.ServerAddress
import routing.RouteDatabase

class RouteSelector(val address: ServerAddress, val routeDatabase: RouteDatabase, routeCallback: RouteCallback) {
    var proxies: List<Proxy> = emptyList()
    private var currentProxy: Any = emptyList<Proxy>()
    private val failedRoutes = mutableListOf<Any>()
    private var proxyIndex = 0

    init {
        // A URI with no host, or a selector returning null or an empty list, falls back to a
        // single direct connection.
        proxies = address.url.toUri().run run@{
            if (this.host == null) {
                return@run listOf(Proxy.NO_PROXY)
            }
            val proxiesOrNull = address.proxySelector.select(this)
            if (proxiesOrNull.isNullOrEmpty()) {
                return@run listOf(Proxy.NO_PROXY)
            }
            return@run proxiesOrNull.toList()
        }
        proxyIndex = 0
    }

    fun hasNextRoute(): Boolean {
        return proxyIndex < proxies.size || failedRoutes.isNotEmpty()
    }

}
