/*
 * Holds a village's player list for kotlinx serialization; SerialName annotations set the encoded
 * field names apart from the Kotlin property names.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VillagePlayers(
    @SerialName("Players") var players: List<Player>
) {
    @Serializable
    data class Player(
        @SerialName("S") var s: Int,
        @SerialName("ID") var id: Long
    )
}
