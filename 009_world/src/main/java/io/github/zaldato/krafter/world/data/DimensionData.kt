/*
 * Sealed serializable interface, so kotlinx can serialize each implementing subtype
 * polymorphically; every implementation exposes its list of limbo entities.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
sealed interface DimensionData {
    val limboEntities: List<LimboEntity>
}
