/*
 * Gathers ticking areas whose storage keys start with the ticking area prefix, mapping each
 * trailing key name to its Bedrock NBT decoded area.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import io.github.zaldato.krafter.world.util.startsWith
import kotlinx.serialization.decodeFromByteArray

fun LevelStorage.loadTickingAreas(): Map<String, TickingArea> {
    val keyPrefix = LevelKeys.TICKING_AREA_PREFIX.encodeToByteArray()
    val result = HashMap<String, TickingArea>()
    iterate(keyPrefix) { entry ->
        val key = entry.key
        if (!key.startsWith(keyPrefix)) return@iterate false
        val name = key.copyOfRange(keyPrefix.size, key.size).decodeToString()
        // A value that fails to decode throws and aborts the whole load.
        val area = NBT.Default.bedrock.decodeFromByteArray<TickingArea>(entry.value)
        result[name] = area
        true
    }
    return result
}
