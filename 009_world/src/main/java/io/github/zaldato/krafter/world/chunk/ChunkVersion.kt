/*
 * Lists chunk format versions from oldest to newest. Each entry's ordinal is its byte value in
 * toByte and toByteArray, and supportBiome3D compares ordinals. Inserting an entry mid-list would
 * therefore shift every later stored byte and move the 3D-biome cutoff.
 */
package io.github.zaldato.krafter.world.chunk

enum class ChunkVersion {
    V0_9_0,
    V0_9_2,
    V0_9_5,
    V0_17,
    V0_18,
    V_CONSOLE1_TO_0_18,
    V1_2,
    V1_2_BIS,
    V1_3,
    V1_8,
    V1_9,
    V1_10,
    V1_11_0,
    V1_11_1,
    V1_11_2,
    V1_12,
    V1_14,
    V1_15,
    V1_16_0,
    V1_16_1,
    V1_16_100_56,
    V1_16_100_58,
    V1_16_210,
    V1_17_0,
    V1_17_1,
    V1_17_20_0,
    V1_17_20_1,
    V1_17_20_2,
    V1_17_20_3,
    V1_17_30_0,
    V1_17_30_1,
    V1_17_40_0,
    V1_17_40_1,
    V1_17_40_2,
    V1_17_40_3,
    V1_17_40_4,
    V1_17_40_5,
    V1_17_40_6,
    V1_17_40_7,
    V1_18_0,
    V1_18_30;

    /**
     * This is true from V1_17_0 (ordinal 23) onward, e.g. V1_18_0 at ordinal 39.
     */
    fun supportBiome3D(): Boolean {
        return this.ordinal >= V1_17_0.ordinal
    }

    fun toByte(): Byte {
        return this.ordinal.toByte()
    }

    fun toByteArray(): ByteArray {
        return byteArrayOf(this.toByte())
    }
}
