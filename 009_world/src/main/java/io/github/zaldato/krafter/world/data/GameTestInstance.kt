/*
 * Serializable record of integer min and max X, Y, Z bounds plus a dimension number.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * As a data class, equality compares all seven fields; SerialName fixes the stored keys apart from
 * property names.
 */
@Serializable
data class GameTestInstance(
    @SerialName("BoundsMaxX") val boundsMaxX: Int,
    @SerialName("BoundsMaxY") val boundsMaxY: Int,
    @SerialName("BoundsMaxZ") val boundsMaxZ: Int,
    @SerialName("BoundsMinX") val boundsMinX: Int,
    @SerialName("BoundsMinY") val boundsMinY: Int,
    @SerialName("BoundsMinZ") val boundsMinZ: Int,
    @SerialName("Dimension") val dimension: Int,
)
