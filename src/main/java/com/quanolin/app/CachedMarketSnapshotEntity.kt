/*
 * Caches a text payload per symbol, dataset and period, with its generation, status, capability
 * and timestamps.
 */
package com.quanolin.app

data class CachedMarketSnapshotEntity(
    val symbol: String,
    val dataset: String,
    val period: String,
    val generation: Long,
    val sourceAt: String,
    val serverAt: String,
    val status: String,
    val capability: String,
    val payload: String,
    val cachedAtMs: Long
)
