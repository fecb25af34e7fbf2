/*
 * Holds serializable on/off flags for world mob events, each bound to a namespaced key; only
 * pillagerPatrols may be missing, then decoding as null.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobEvents(
    @SerialName("events_enabled")
    val enabled: Boolean,
    @SerialName("minecraft:ender_dragon_event")
    val enderDragon: Boolean,
    @SerialName("minecraft:pillager_patrols_event")
    val pillagerPatrols: Boolean? = null,
    @SerialName("minecraft:wandering_trader_event")
    val wanderingTrader: Boolean,
)
