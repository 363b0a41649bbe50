/*
 * Pairs a symbol and name with one raw payload string, compared by value.
 */
package com.quanolin.app

data class CapturedCubeWebPayload(
    val symbol: String,
    val name: String,
    val payload: String
)
