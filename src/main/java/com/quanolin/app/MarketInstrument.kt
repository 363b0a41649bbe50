/*
 * Immutable value holding one instrument's symbol, names, exchange, region and asset type.
 */
package com.quanolin.app

data class MarketInstrument(
    val symbol: String,
    val name: String,
    val nameEn: String,
    val exchange: String,
    val region: String,
    val assetType: String
)
