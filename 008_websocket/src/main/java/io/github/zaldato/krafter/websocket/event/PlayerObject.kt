/*
 * Holds a player's name, id, type, variant, color, position, facing and dimension for kotlinx
 * serialization.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
data class PlayerObject(
    val name: String,
    val id: Long,
    val type: String,
    val variant: Int,
    val color: String,
    val position: Position,
    val yRot: Double,
    val dimension: Int,
)
