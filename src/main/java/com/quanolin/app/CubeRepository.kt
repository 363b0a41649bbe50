package com.quanolin.app

/**
 * Loads suspend and return result types; reportClientEvent doesn't suspend and defaults to level
 * "warn".
 */
interface CubeRepository {
    suspend fun loadHoldings(cubeId: String): CubeHoldingsFetchResult
    suspend fun loadRebalances(cubeId: String): CubeRebalanceFetchResult
    fun reportClientEvent(source: String, event: String, detail: String = "", level: String = "warn")
}
