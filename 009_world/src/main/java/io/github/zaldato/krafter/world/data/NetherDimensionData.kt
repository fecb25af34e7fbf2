/*
 * Serializable Nether DimensionData whose only state is the overridden limboEntities list.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
class NetherDimensionData(
    override val limboEntities: List<LimboEntity>
) : DimensionData
