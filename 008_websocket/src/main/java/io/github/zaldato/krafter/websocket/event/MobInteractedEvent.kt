/*
 * Serializable event that carries an integer interaction code, the mob as raw JSON and an optional
 * player.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class MobInteractedEvent(
    val interactionType: Int,
    val mob: JsonObject,
    val player: PlayerObject? = null
) : Event()
