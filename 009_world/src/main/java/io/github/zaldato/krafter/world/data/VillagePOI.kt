/*
 * Declares kotlinx.serialization models for village points of interest: a list of POI entries,
 * each pairing a villager ID with its POI instances. SerialName maps properties to capitalized
 * keys; instances has none, so its key stays the Kotlin name.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VillagePOI(
    @SerialName("POI")
    var poi: List<POI>
) {
    @Serializable
    data class POI(
        @SerialName("VillagerID")
        var villagerID: Long,
        var instances: List<POIInstance>
    )

    /**
     * Holds one point's settings and its integer X, Y, Z position; useAABB is a Byte, unlike the
     * Boolean skip, so it is encoded as a number.
     */
    @Serializable
    data class POIInstance(
        @SerialName("Capacity")
        var capacity: Long,
        @SerialName("InitEvent")
        var initEvent: String,
        @SerialName("Name")
        var name: String,
        @SerialName("OwnerCount")
        var ownerCount: Long,
        @SerialName("Radius")
        var radius: Float,
        @SerialName("Skip")
        var skip: Boolean,
        @SerialName("SoundEvent")
        var soundEvent: String,
        @SerialName("Type")
        var type: Int,
        @SerialName("UseAABB")
        var useAABB: Byte,
        @SerialName("Weight")
        var weight: Long,
        @SerialName("X")
        var x: Int,
        @SerialName("Y")
        var y: Int,
        @SerialName("Z")
        var z: Int
    )
}
