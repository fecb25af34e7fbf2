/*
 * Serializable event recording how many of an item were dropped, with the dropping player optional
 * and defaulting to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class ItemDroppedEvent(
    val count: Int,
    val item: ItemDescriptorObject,
    val player: PlayerObject? = null,
) : Event()
