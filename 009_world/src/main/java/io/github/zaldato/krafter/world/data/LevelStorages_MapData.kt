/*
 * Gathers map records under the map key prefix, indexing each by the numeric id that follows the
 * prefix and decoding its value from Bedrock NBT.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import io.github.zaldato.krafter.world.util.startsWith
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadMaps(): Map<Long, MapData> {
    val res = HashMap<Long, MapData>()
    val prefix = LevelKeys.MAP_PREFIX.encodeToByteArray()
    iterate(prefix) { (k, v) ->
        if (k.startsWith(prefix)) {
            // A suffix such as -42 becomes -42L; a suffix that is not a number makes toLong throw
            // NumberFormatException.
            res[k.copyOfRange(prefix.size, k.size).decodeToString().toLong()] = NBT.bedrock.decodeFromByteArray<MapData>(v)
            true
        } else false
    }
    return res
}
