/*
 * Holds a symbol string paired with a payload string as an immutable value.
 */
package com.quanolin.app

/**
 * As a data class, equality and hashing compare both symbol and payload.
 */
data class ClientCubePayload(
    val symbol: String,
    val payload: String
)
