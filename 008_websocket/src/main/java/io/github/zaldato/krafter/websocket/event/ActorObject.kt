/*
 * Holds an actor's type, variant, colour, position, rotation and dimension; no field has a
 * default, so decoding needs every key.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
data class ActorObject constructor(
    val type: String,
    val variant: Int,
    val color: String,
    val position: Position,
    val yRot: Double,
    val dimension: Int,
)
