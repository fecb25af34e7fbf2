package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelStorage

public fun LevelStorage.loadLevelChunkMetaDataDictionary(): List<LevelMetaData>? {
    val tag = get("LevelChunkMetaDataDictionary".encodeToByteArray()) ?: return null
    // The raw value is split into tags first, then each tag is decoded separately, keeping stored
    // order.
    val metaData = LevelMetaData.deserialize(tag).map { NBT.bedrock.decodeFromTag(LevelMetaData.serializer(), it) }
    return metaData
}
