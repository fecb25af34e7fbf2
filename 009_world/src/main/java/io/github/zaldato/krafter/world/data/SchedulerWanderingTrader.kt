/*
 * Mutable serializable scheduling state; existingWT defaults to null, so decoding tolerates its
 * absence.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class SchedulerWanderingTrader(
    var daysSinceLastWTSpawn: Int,
    var isSpawningWT: Boolean,
    var nextWTSpawnCheckTick: Long,
    var existingWT: Long? = null
)
