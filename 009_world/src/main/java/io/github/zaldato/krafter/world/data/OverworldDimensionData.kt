/*
 * Serializable DimensionData implementation that supplies the limboEntities list the interface
 * declares.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
class OverworldDimensionData(
    override val limboEntities: List<LimboEntity>,
) : DimensionData {
}
