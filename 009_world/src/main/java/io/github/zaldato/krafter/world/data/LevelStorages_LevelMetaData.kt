/*
 * Loads the chunk metadata dictionary, or null if its key is absent: LevelMetaData.deserialize
 * splits the raw bytes into tags, then each tag is decoded into a LevelMetaData.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage

public fun LevelStorage.loadLevelChunkMetaDataDictionary(): List<LevelMetaData>? {
    val data = get(LevelKeys.LEVEL_CHUNK_META_DATA_DICTIONARY.encodeToByteArray()) ?: return null
    return LevelMetaData.deserialize(data).map { NBT.bedrock.decodeFromTag(LevelMetaData.serializer(), it) }
}
