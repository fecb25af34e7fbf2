/*
 * Serializable model of a village's dwellers, where each dweller holds actors with an ID,
 * timestamp, saved position and optional last-worked value.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VillageDwellers(
    @SerialName("Dwellers") var dwellers: List<Dweller>
) {
    @Serializable
    data class Dweller(
        var actors: List<DwellerActor>
    )

    @Serializable
    data class DwellerActor(
        @SerialName("ID") var id: Long,
        @SerialName("TS") var ts: Long,
        @SerialName("last_saved_pos") var lastSavedPos: List<Int>,
        @SerialName("last_worked") var lastWorked: Long? = null
    )
}
