/*
 * Pairs a batch of watched stock rows with their arrival time in nanoseconds.
 */
package com.quanolin.app

internal data class StreamedQuoteBatch(
    val rows: List<WatchStock>,
    val arrivedAtNanos: Long,
)
