/*
 * Looks up the dynamic-properties key and decodes its bytes as Bedrock NBT into a map of compound
 * tags; a missing key yields null.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import kotlinx.serialization.decodeFromByteArray

public fun LevelStorage.loadDynamicProperties(): Map<String, CompoundTag>? {
    return get(LevelKeys.DYNAMIC_PROPERTIES.encodeToByteArray())?.let { NBT.bedrock.decodeFromByteArray<Map<String, CompoundTag>?>(it) }
}
