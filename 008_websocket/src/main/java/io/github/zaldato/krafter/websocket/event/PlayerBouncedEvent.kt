/*
 * Serializable Event for a bounce on a block, with its height; the player may be absent from the
 * input and then defaults to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class PlayerBouncedEvent(
    val block: BlockObject,
    val bounceHeight: Int,
    val player: PlayerObject? = null,
) : Event()
