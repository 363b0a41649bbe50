/*
 * Declares loading of holdings and rebalance events per cube id, and a non-suspending client event
 * report whose detail and level default to empty and warn.
 */
package com.quanolin.app

interface CubeRepository {
    suspend fun loadHoldings(cubeId: String): List<Holding>
    suspend fun loadRebalances(cubeId: String): List<RebalanceEvent>
    fun reportClientEvent(area: String, message: String, detail: String = "", level: String = "warn")
}
