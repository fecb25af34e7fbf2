/*
 * Serializable event whose only payload, player, defaults to null when absent.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class PlayerTransformEvent(
    val player: PlayerObject? = null,
) : Event()
