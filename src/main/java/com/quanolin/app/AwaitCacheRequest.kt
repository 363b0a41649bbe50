/*
 * Suspends until the deferred cache lookup completes and returns its chart or null.
 */
package com.quanolin.app

import kotlinx.coroutines.Deferred

internal suspend fun awaitCacheRequest(cacheRequest: Deferred<StockChart?>): StockChart? = cacheRequest.await()
