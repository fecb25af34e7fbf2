/*
 * Holds a type code, a Long entity id and three block coordinates, all mutable and serializable.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class MapItemTrackedActor(var type: Int, var entityId: Long, var blockX: Int, var blockY: Int, var blockZ: Int)
