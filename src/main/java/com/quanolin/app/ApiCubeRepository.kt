/*
 * Implements CubeRepository by passing client event reports and the holdings and rebalance loads
 * for a cube id straight to ApiClient.
 */
package com.quanolin.app

internal class ApiCubeRepository(private val api: ApiClient) : CubeRepository {
    override fun reportClientEvent(area: String, message: String, detail: String, level: String) = api.reportClientEvent(area, message, detail, level)
    override suspend fun loadHoldings(cubeId: String) = api.loadHoldings(cubeId)
    override suspend fun loadRebalances(cubeId: String) = api.loadRebalances(cubeId)
}
