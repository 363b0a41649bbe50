/*
 * Delegates the app update check straight to ApiClient.loadAppUpdate, adding nothing.
 */
package com.quanolin.app

private suspend fun loadAppUpdateCheck(client: ApiClient): AppUpdateInfo {
    return client.loadAppUpdate()
}
