/*
 * Serializable message pairing a typed header with a free-form JSON body.
 */
package io.github.zaldato.krafter.websocket

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Packet(val header: Header, val body: JsonObject)
