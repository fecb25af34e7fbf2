/*
 * Serializable event recording an equipped item stack and its slot number, with the player
 * optional and defaulting to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class ItemEquippedEvent(
    val item : ItemStackBaseObject,
    val player : PlayerObject? = null, val slot: Int,
) : Event()
