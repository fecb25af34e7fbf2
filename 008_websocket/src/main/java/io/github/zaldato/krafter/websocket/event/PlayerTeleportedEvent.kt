/*
 * Serializable teleport event with integer cause and item codes, the meters travelled and a player
 * snapshot.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
data class PlayerTeleportedEvent(

    val cause: Int,

    val itemType: Int,

    val metersTravelled: Double,

    // this field is optional
    val player: PlayerObject? = null,

    ) : Event()
