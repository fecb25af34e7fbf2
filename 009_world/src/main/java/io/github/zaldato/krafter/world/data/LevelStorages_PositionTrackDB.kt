/*
 * Reads the position tracking database from Bedrock NBT, or null if its key is absent, and clears
 * it by setting that same key to null.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadPositionTrackDB(): PositionTrackDB? {
    return get(LevelKeys.POSITION_TRACK_DB.encodeToByteArray())?.let {
        NBT.bedrock.decodeFromByteArray<PositionTrackDB?>(it)
    }
}

public fun LevelStorage.removePositionTrackDB() {
    set(LevelKeys.POSITION_TRACK_DB, null)
}
