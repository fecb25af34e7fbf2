/*
 * Holds a village raid's saved state as a kotlinx.serialization data class, mapping each property
 * through @SerialName to a capitalized key such as "Status" or "SpawnFails".
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is a var, so decoded state can be changed in place; the spawn point is kept as
 * three separate Float coordinates.
 */
@Serializable
data class VillageRaid (
    @SerialName("Status")
    var status: Int,
    @SerialName("GroupNum")
    var groupNum: Byte,
    @SerialName("NumGroups")
    var numGroups: Byte,
    @SerialName("Ticks")
    var ticks: Long,
    @SerialName("SpawnX")
    var spawnX: Float,
    @SerialName("SpawnY")
    var spawnY: Float,
    @SerialName("SpawnZ")
    var spawnZ: Float,
    @SerialName("Raiders")
    var raiders: List<Long>,

    @SerialName("NumRaiders")
    var numRaiders: Byte,

    @SerialName("TotalMaxHealth")
    var totalMaxHealth: Float,

    @SerialName("SpawnFails")
    var spawnFails: Byte,

    )
