/*
 * Collects structure templates whose storage keys begin with the template prefix, keyed by the
 * text after that prefix.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import io.github.zaldato.krafter.world.util.startsWith
import kotlinx.serialization.decodeFromByteArray

fun LevelStorage.loadStructures(): Map<String, Structure> {
    val keyPrefix = LevelKeys.STRUCTURE_TEMPLATE_PREFIX.encodeToByteArray()
    val result = HashMap<String, Structure>()
    iterate(keyPrefix) { entry ->
        val key = entry.key
        // The lambda returns false at the first key lacking the prefix and true for each match.
        if (!key.startsWith(keyPrefix)) return@iterate false
        // The UTF-8 bytes after the prefix become the name, so the prefix followed by tower yields
        // tower.
        val name = key.copyOfRange(keyPrefix.size, key.size).decodeToString()
        val structure = NBT.Default.bedrock.decodeFromByteArray<Structure>(entry.value)
        result[name] = structure
        true
    }
    return result
}
