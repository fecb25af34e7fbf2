/*
 * Reads the mob-events record and decodes it from Bedrock NBT; a missing key and a null decoded
 * value both give null.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadMobEvents(): MobEvents? {
    return get(LevelKeys.MOB_EVENTS.encodeToByteArray())?.let {
        NBT.bedrock.decodeFromByteArray<MobEvents?>(it)
    }
}
