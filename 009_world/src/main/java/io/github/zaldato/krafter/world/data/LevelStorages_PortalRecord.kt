/*
 * Loads portal records, which are stored wrapped in SavedData; the wrapper is decoded from Bedrock
 * NBT and its data returned.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadPortals(): Portals? {
    return get(LevelKeys.PORTALS.encodeToByteArray())?.let {
        NBT.bedrock.decodeFromByteArray<SavedData<Portals>?>(it)?.data
    }
}
