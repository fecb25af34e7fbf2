/*
 * Serializable Event payload for a smelted item and its fuel source; the player is untyped JSON
 * and defaults to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class ItemSmeltedEvent(
    val fuelSource: ItemDescriptorObject,
    val item: ItemDescriptorObject,
    val player: JsonObject? = null
): Event()
