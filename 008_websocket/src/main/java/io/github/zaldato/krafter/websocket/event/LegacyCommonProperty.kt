package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 公共事件属性
 */
@Serializable
data class LegacyCommonProperty(
    @SerialName("AccountType")
    val accountType: Int,
    @SerialName("ActiveSessionID")
    val activeSessionID: String,
    @SerialName("AppSessionID")
    val appSessionID: String,
    @SerialName("Biome")
    val biome: Int,
    @SerialName("Build")
    val build: String,
    @SerialName("BuildNum")
    val buildNum: Int,
    @SerialName("BuildPlat")
    val buildPlat: Int,
    @SerialName("Cheevos")
    val cheevos: Boolean,
    @SerialName("ClientId")
    val clientId: String,
    @SerialName("CurrentNumDevices")
    val currentNumDevices: Int,
    @SerialName("DeviceSessionId")
    val deviceSessionId: String,
    @SerialName("Difficulty")
    val difficulty: String,
    @SerialName("Dim")
    val dim: Int,
    @SerialName("DnAPlat")
    val dnAPlat: String,
    @SerialName("GlobalMultiplayerCorrelationId")
    val globalMultiplayerCorrelationId: String,
    @SerialName("Mode")
    val mode: Int,
    @SerialName("NetworkType")
    val networkType: Int,
    @SerialName("Plat")
    val plat: String,
    @SerialName("PlayerGameMode")
    val playerGameMode: Int,
    @SerialName("Seq")
    val seq: Int,
    @SerialName("ServerId")
    val serverId: String,
    @SerialName("UserId")
    val userId: Int,
    @SerialName("WorldFeature")
    val worldFeature: Int,
    @SerialName("WorldSessionId")
    val worldSessionId: String,
    val editionType: String,
    val isTrial: Int,
    val isUnderground: Boolean,
    val locale: String,
    val vrMode: Boolean
)
