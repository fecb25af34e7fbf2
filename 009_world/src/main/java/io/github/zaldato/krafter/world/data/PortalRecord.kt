/*
 * Describes one portal entry in serializable form: a dimension number, three integer coordinates
 * named as a teleport target, and three boolean flags, each stored under a short key.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PortalRecord(
    @SerialName("DimId")
    var dimensionID: Int,
    @SerialName("Span")
    var span: Boolean,
    @SerialName("TpX")
    var teleportX: Int,
    @SerialName("TpY")
    var teleportY: Int,
    @SerialName("TpZ")
    var teleportZ: Int,
    @SerialName("Xa")
    var xa: Boolean,
    @SerialName("Za")
    var za: Boolean
)
