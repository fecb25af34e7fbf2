/*
 * Suspend extensions on MinecraftWebsocketServerSession, each building one command string from its
 * arguments and passing it to executeCommand. Arguments are inserted through string templates,
 * separated by single spaces, with no quoting, so an argument containing spaces becomes several
 * tokens. Only getLocalPlayerName reads the reply; every other function discards it.
 */
package io.github.zaldato.krafter.websocket

import kotlinx.serialization.json.jsonPrimitive

suspend fun MinecraftWebsocketServerSession.getLocalPlayerName(): String {
    // Reads the localplayername field of the reply as text; the !! throws NullPointerException
    // when that field is absent.
    return executeCommand("getlocalplayername")["localplayername"]!!.jsonPrimitive.content
}

suspend fun MinecraftWebsocketServerSession.closeChat() {
    executeCommand("closechat")
}

suspend fun MinecraftWebsocketServerSession.queryTarget(victim: String) {
    executeCommand("querytarget $victim")
}

suspend fun MinecraftWebsocketServerSession.globalPause(isPaused: Boolean) {
    executeCommand("globalpause $isPaused")
}

suspend fun MinecraftWebsocketServerSession.getEduClientInfo() {
    executeCommand("geteduclientinfo")
}

suspend fun MinecraftWebsocketServerSession.getEduServerInfo() {
    executeCommand("geteduserverinfo")
}

suspend fun MinecraftWebsocketServerSession.getTopSolidBlock(x: Int, z: Int, maxY: Int) {
    // The arguments go out in x, maxY, z order rather than parameter order: (10, 20, 64) sends
    // "gettopsolidblock 10 64 20".
    executeCommand("gettopsolidblock $x $maxY $z")
}

suspend fun MinecraftWebsocketServerSession.getChunks(dimension: String) {
    executeCommand("getchunks $dimension")
}

suspend fun MinecraftWebsocketServerSession.getChunkData(
    dimension: String,
    chunkX: Int,
    chunkZ: Int,
    height: Int
) {
    executeCommand("getchunkdata $dimension $chunkX $chunkZ $height")
}

suspend fun MinecraftWebsocketServerSession.codeBuilder() {
    executeCommand("codebuilder")
}

suspend fun MinecraftWebsocketServerSession.listD(detailMode: String) {
    executeCommand("listd $detailMode")
}

suspend fun MinecraftWebsocketServerSession.immutableWorld(value: Boolean) {
    executeCommand("immutableworld $value")
}

suspend fun MinecraftWebsocketServerSession.getSpawnPoint(playerName: String) {
    executeCommand("getspawnpoint $playerName")
}

suspend fun MinecraftWebsocketServerSession.bossBar() {
    executeCommand("bossbar")
}

suspend fun MinecraftWebsocketServerSession.ability(
    playerName: String,
    ability: String,
    value: Boolean? = null
) {
    // A null value becomes an empty string, so ability("Steve", "fly") sends "ability Steve fly "
    // with no value token.
    executeCommand("ability $playerName $ability ${value ?: ""}")
}

suspend fun MinecraftWebsocketServerSession.worldBuilder() {
    executeCommand("wb")
}
