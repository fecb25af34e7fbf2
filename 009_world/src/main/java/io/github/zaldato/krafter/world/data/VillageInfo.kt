/*
 * Holds one village record as a mutable serializable value whose nineteen properties map
 * one-to-one onto the capitalized keys of the encoded form.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is absent; Kotlin property names can
 * change freely, but editing a SerialName changes the key read and written.
 */
@Serializable
data class VillageInfo(
    @SerialName("BDTime") var bDTime: Long,
    @SerialName("GDTime") var gDTime: Long,
    @SerialName("Initialized") var initialized: Boolean,
    @SerialName("MTick") var mTick: Long,
    @SerialName("PDTick") var pDTick: Long,
    @SerialName("RX0") var rX0: Int,
    @SerialName("RX1") var rX1: Int,
    @SerialName("RY0") var rY0: Int,
    @SerialName("RY1") var rY1: Int,
    @SerialName("RZ0") var rZ0: Int,
    @SerialName("RZ1") var rZ1: Int,
    @SerialName("Tick") var tick: Long,
    @SerialName("Version") var version: Byte,
    @SerialName("X0") var x0: Int,
    @SerialName("X1") var x1: Int,
    @SerialName("Y0") var y0: Int,
    @SerialName("Y1") var y1: Int,
    @SerialName("Z0") var z0: Int,
    @SerialName("Z1") var z1: Int
)
