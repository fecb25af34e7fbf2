/*
 * Extension functions that read, write and delete a level's biome and dimension records, encoding
 * values through the bedrock format of NBT.Default; they compile into the Java facade class
 * LevelStorages.
 */
@file:JvmName("LevelStorages")
@file:JvmMultifileClass

package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.Dimension
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage

import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

fun LevelStorage.loadBiomeData(): BiomeData? {
    return get(LevelKeys.BIOME_DATA.toByteArray())?.let {
        // A missing key returns null without decoding.
        NBT.Default.bedrock.decodeFromByteArray<BiomeData?>(it)
    }
}

fun LevelStorage.saveBiomeData(biomeData: BiomeData) {
    put(LevelKeys.BIOME_DATA.toByteArray(), NBT.Default.bedrock.encodeToByteArray(biomeData))
}

fun LevelStorage.removeBiomeData() {
    remove(LevelKeys.BIOME_DATA)
}

fun LevelStorage.loadDimension(dimension: Dimension): DimensionData? {
    // Dimension records are keyed by the bytes of the dimension's name.
    return get(dimension.name.toByteArray())?.let {
        // Stored dimensions are wrapped in SavedData, so only the inner data is returned, or null
        // when nothing decoded.
        NBT.Default.bedrock.decodeFromByteArray<SavedData<DimensionData>?>(it)
    }?.data
}
