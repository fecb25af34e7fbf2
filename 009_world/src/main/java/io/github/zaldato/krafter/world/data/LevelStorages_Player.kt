/*
 * Reads player records: the local player is one tag under a fixed key, while remote players are
 * the entries under the player prefix, keyed by the text after it.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import io.github.zaldato.krafter.world.loadTag
import io.github.zaldato.krafter.world.util.startsWith
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadLocalPlayer(): CompoundTag? = loadTag(LevelKeys.LOCAL_PLAYER)

public fun LevelStorage.loadRemotePlayers(): Map<String, CompoundTag> {
    val res = HashMap<String, CompoundTag>()
    val prefix = LevelKeys.PLAYER_PREFIX.encodeToByteArray()
    iterate(prefix) { (k, v) ->
        if (k.startsWith(prefix)) {
            // The bytes after the prefix are decoded as UTF-8, with malformed bytes replaced
            // rather than raising an error.
            res[k.copyOfRange(prefix.size, k.size).decodeToString()] = NBT.bedrock.decodeFromByteArray<CompoundTag>(v)
            true
        } else false
    }
    return res
}
