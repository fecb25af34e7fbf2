/*
 * Serializable Event holding a message with its sender and type; the receiver may be absent from
 * the input and then defaults to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class PlayerMessageEvent(
    val message: String,
    val sender: String,
    val type: String,
    val receiver: String? = null,
) : Event()
