/*
 * Collects the education code connections stored under a shared key prefix, naming each by the
 * rest of its key and decoding its value from Bedrock NBT.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import io.github.zaldato.krafter.world.util.startsWith
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadEduCodeConnections(): Map<String, EduCodeConnection> {
    val res = HashMap<String, EduCodeConnection>()
    val prefix = LevelKeys.EDU_CODE_CONNECTION_PREFIX.encodeToByteArray()
    iterate(prefix) { (k, v) ->
        if (k.startsWith(prefix)) {
            res[k.copyOfRange(prefix.size, k.size).decodeToString()] = NBT.bedrock.decodeFromByteArray<EduCodeConnection>(v)
            true
        } else false
    }
    return res
}
