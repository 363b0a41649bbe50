/*
 * One stock position in a cube; holdings with a blank stockSymbol are skipped when deciding
 * whether detail polling continues.
 */
package com.quanolin.app

data class Holding(
    val stockName: String,
    val stockSymbol: String,
    val weight: Double,
    val change: Double,
)
