/*
 * Serializable packet header; request ID and event name are optional and default to null.
 */
package io.github.zaldato.krafter.websocket

import kotlinx.serialization.Serializable

@Serializable
class Header(
    val requestId: String? = null,
    val messagePurpose: ReceiveMessagePurpose,
    val version: Int,
    val eventName: String? = null
)
