/*
 * Serializable Event for a player's death; the killer stays an untyped JsonObject, and the player
 * is nullable but has no default, so the key must still be present.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class PlayerDiedEvent(
    val cause: Int,
    val inRaid: Boolean,
    val killer: JsonObject,
    val player: PlayerObject?,
) : Event()
