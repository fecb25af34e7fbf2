/*
 * Holds one named ticking area: its dimension, X/Z bounds with a circle flag, and four optional
 * settings that are null when unset.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys come from the SerialName values, and defaulted fields may be absent when
 * decoding.
 */
@Serializable
data class TickingArea(
    @SerialName("Dimension") var dimension: Int,
    @SerialName("IsCircle") var isCircle: Boolean,
    @SerialName("MaxX") var maxX: Int,
    @SerialName("MaxZ") var maxZ: Int,
    @SerialName("MinX") var minX: Int,
    @SerialName("MinZ") var minZ: Int,
    @SerialName("Name") var name: String,

    @SerialName("Preload") var preload: Boolean? = null,          // 是否常加载
    @SerialName("IsAlwaysActive") var isAlwaysActive: Boolean? = null, // 是否始终激活
    @SerialName("MaxDistToPlayers") var maxDistanceToPlayers: Float? = null, // 到玩家最大距离
    @SerialName("EntityId") var entityId: Long? = null,           // 绑定实体ID
)
