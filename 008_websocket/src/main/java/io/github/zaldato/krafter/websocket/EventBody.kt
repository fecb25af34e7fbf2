/*
 * Serializable event payload holding a name, an optional measurements object and a required
 * properties object.
 */
package io.github.zaldato.krafter.websocket

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class EventBody(
    val eventName: String,
    val measurements: JsonObject?,
    val properties: JsonObject,
)
