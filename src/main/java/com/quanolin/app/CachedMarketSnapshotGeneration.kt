/*
 * Holds the same symbol, dataset, period and generation fields as CachedMarketSnapshotEntity,
 * without the payload.
 */
package com.quanolin.app

data class CachedMarketSnapshotGeneration(
    val symbol: String,
    val dataset: String,
    val period: String,
    val generation: Long
)
