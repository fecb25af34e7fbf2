/*
 * Serializable Event payload for an item interaction, with a count, the item stack, a method code
 * and an optional player that defaults to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class ItemInteractedEvent(
    val count: Int,
    val item: ItemStackBaseObject,
    val method: Int,
    val player: PlayerObject? = null
): Event()
