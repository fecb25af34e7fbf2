/*
 * One serializable biome record; foliageSnow defaults to null when absent.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class BiomeDataEntry(
    var id: Byte,
    var snowAccumulation: Float,
    var foliageSnow: Float? = null
)
