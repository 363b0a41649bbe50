/*
 * Exposes the client's absoluteBackendUrl as a bound (String) -> String function.
 */
package com.quanolin.app

private fun absoluteBackendUrlReference(client: ApiClient): (String) -> String {
    return client::absoluteBackendUrl
}
