/*
 * Serializable wrapper holding a replaceable list of biome entries.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class BiomeData(
    var list: List<BiomeDataEntry>
)
