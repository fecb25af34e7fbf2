package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 末地龙战信息
@Serializable
data class EndDragonFight(
    @SerialName("DragonUUID")
    val dragonUUID: Long?,
    @SerialName("DragonKilled")
    val dragonKilled: Boolean?,
    @SerialName("DragonSpawned")
    val dragonSpawned: Boolean?,
    @SerialName("PreviouslyKilled")
    val previouslyKilled: Boolean?,
    @SerialName("DragonFightVersion")
    val dragonFightVersion: Byte?,
    @SerialName("IsRespawning")
    val isRespawning: Boolean?,
    @SerialName("ExitPortalLocation")
    val exitPortalLocation: List<Int>?,
    @SerialName("Gateways")
    val gateways: List<Int>?,
)
