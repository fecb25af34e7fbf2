/*
 * Builds the byte keys under which one chunk's records are stored. Each key starts with a prefix
 * made of chunk X and Z, plus the dimension ordinal outside the overworld. A one-byte record type
 * follows, and sub-chunk records add one more index byte. The prefix is computed once per
 * instance, and each getKey call copies it into a new array. isChunkKey works the other way,
 * judging raw bytes by their length and type byte.
 */
package io.github.zaldato.krafter.world.chunk

import io.github.zaldato.krafter.world.Dimension
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.pos.ChunkPos
import io.github.zaldato.krafter.world.util.writeIntLe

// Key = 坐标前缀(8 or 12 byte) + type(1 byte) [+ 子区块索引(1 byte)]
class ChunkKey(
    val chunkX: Int,
    val chunkZ: Int,
    val dimension: Dimension,
) {
    constructor(chunkPos: ChunkPos, dimension: Dimension): this(chunkPos.x, chunkPos.z, dimension)

    /**
     * The overworld prefix is 8 bytes and other dimensions use 12, so a key's length shows whether
     * it carries a dimension.
     */
    private val chunkKeyPrefix = if (dimension == Dimension.Overworld) {
        ByteArray(2 * Int.SIZE_BYTES)
            .let {
                it.writeIntLe(chunkX, 0)
                it.writeIntLe(chunkZ, Int.SIZE_BYTES)
                it
            }
    } else {
        ByteArray(3 * Int.SIZE_BYTES)
            .let {
                it.writeIntLe(chunkX, 0)
                it.writeIntLe(chunkZ, Int.SIZE_BYTES)
                // The stored value is the enum ordinal, so reordering Dimension entries would
                // change the keys of every existing non-overworld chunk.
                it.writeIntLe(dimension.ordinal, Int.SIZE_BYTES * 2)
                it
            }
    }

    fun getKey(chunkKeyType: ChunkKeyType, subChunkIndex: Byte? = null): ByteArray {
        return getKey(chunkKeyType.id, subChunkIndex)
    }

    /**
     * A SUB_CHUNK type gives prefix plus two bytes and needs a non-null subChunkIndex, or the !!
     * throws. Any other type gives prefix plus one byte and ignores the index. For example, an
     * overworld sub-chunk key is 8+2=10 bytes and a non-overworld data key is 12+1=13.
     */
    fun getKey(chunkKeyType: Byte, subChunkIndex: Byte? = null): ByteArray {
        return if (chunkKeyType == ChunkKeyType.SUB_CHUNK.id) {
            // copyOf returns a new, zero-padded array, so the slots set below never touch the
            // cached prefix.
            chunkKeyPrefix
                .copyOf(chunkKeyPrefix.size + Byte.SIZE_BYTES * 2)
                .also {
                    it[chunkKeyPrefix.size] = chunkKeyType
                    it[chunkKeyPrefix.size + Byte.SIZE_BYTES] = subChunkIndex!!
                }
        } else {
            chunkKeyPrefix
                .copyOf(chunkKeyPrefix.size + Byte.SIZE_BYTES)
                .also {
                    it[chunkKeyPrefix.size] = chunkKeyType
                }
        }
    }

    val data3D get() = getKey(ChunkKeyType.DATA_3D)
    val loadedChunkVersion get() = getKey(ChunkKeyType.LOADED_CHUNK_VERSION)
    val data2D get() = getKey(ChunkKeyType.DATA_2D)
    val data2DLegacy get() = getKey(ChunkKeyType.DATA_2D_LEGACY)
    fun subChunk(subChunkIndex: Byte): ByteArray = getKey(ChunkKeyType.SUB_CHUNK, subChunkIndex)
    val terrainLegacy get() = getKey(ChunkKeyType.TERRAIN_LEGACY)
    val blockEntity get() = getKey(ChunkKeyType.BLOCK_ENTITY)
    val entity get() = getKey(ChunkKeyType.ENTITY)
    val pendingTick get() = getKey(ChunkKeyType.PENDING_TICK)
    val blockExtraData get() = getKey(ChunkKeyType.BLOCK_EXTRA_DATA)
    val biomeState get() = getKey(ChunkKeyType.BIOME_STATE)
    val finalizationState get() = getKey(ChunkKeyType.FINALIZED_STATE)
    val borderBlock get() = getKey(ChunkKeyType.BORDER_BLOCK)
    val hardcodedSpawnArea get() = getKey(ChunkKeyType.HARDCODED_SPAWNER)
    val randomTick get() = getKey(ChunkKeyType.RANDOM_TICK)
    val checksum get() = getKey(ChunkKeyType.CHECK_SUM)
    val generationSeed get() = getKey(ChunkKeyType.GENERATION_SEED)
    val generatedBeforeCavesAndCliffsBlending get() = getKey(ChunkKeyType.GENERATED_PRE_CAVES_AND_CLIFFS_BLENDING)
    val metaDataHash get() = getKey(ChunkKeyType.META_DATA_HASH)
    val chunkVersion get() = getKey(ChunkKeyType.CHUNK_VERSION)
    /**
     * Unlike the others, this key puts the string prefix bytes first and has no type byte after
     * the chunk prefix.
     */
    val actorDigest get() = LevelKeys.ACTOR_DIGEST_PREFIX.toByteArray() + chunkKeyPrefix

    companion object {
        /**
         * These are the ids of all ChunkKeyType entries, used as the set of accepted type bytes.
         */
        private val ChunkKeyTypeIds = ChunkKeyType.entries.map { it.id }
        // FIXME: 这种写法在key有子区块且在Nether的时候，是否有冲突的可能？
        fun isChunkKey(bytes: ByteArray) =
            when {
                // Lengths 9 and 13 are a prefix plus a type byte, so the type is the last byte.
                bytes.size == Int.SIZE_BYTES * 2 + Byte.SIZE_BYTES ||
                        bytes.size == Int.SIZE_BYTES * 3 + Byte.SIZE_BYTES -> {
                    bytes.last() in ChunkKeyTypeIds
                }

                // Lengths 10 and 14 add an index byte, so the type sits second from the end.
                bytes.size == Int.SIZE_BYTES * 2 + Byte.SIZE_BYTES * 2 ||
                        bytes.size == Int.SIZE_BYTES * 3 + Byte.SIZE_BYTES * 2 -> {
                    bytes[bytes.size - Byte.SIZE_BYTES * 2] in ChunkKeyTypeIds
                }

                else -> false
            }
    }
}
