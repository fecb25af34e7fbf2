/*
 * Serializable travel event; metersTravelled and newBiome have no defaults, so decoding fails when
 * either is missing.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonObject

@Serializable
data class PlayerTravelledEvent(
    val isUnderwater:Boolean?=null,
    @JsonNames("MetersTravelled")
    val metersTravelled: Double,
    @JsonNames("NewBiome")
    val newBiome: Int,
    val player: JsonObject? = null,
    val travelMethod: Int? = null,
    val vehicle: ActorObject?= null
) : Event()
