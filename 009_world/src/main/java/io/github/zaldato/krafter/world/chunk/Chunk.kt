/*
 * Holds the state of one chunk, identified by a ChunkKey and a ChunkVersion, with every data
 * section (terrain, biomes, entities, ticks, border blocks, spawn areas, checksums) starting as
 * null. Two sets of ChunkKeyType record which sections are loaded and which are unsaved.
 * requireLoaded rejects access to a section whose type is not in the loaded set. The companion
 * keeps one XXHash64 and one NBT instance shared by every chunk.
 */
package io.github.zaldato.krafter.world.chunk

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.chunk.biome.ChunkBiomeData
import io.github.zaldato.krafter.world.chunk.terrain.Terrain
import io.github.zaldato.krafter.world.data.LevelMetaData
import io.github.zaldato.krafter.world.pos.BoundingBox
import io.github.zaldato.krafter.world.pos.Chunk2DPos
import io.github.zaldato.krafter.world.util.XXHash64

import kotlin.Pair

class Chunk private constructor(
    val chunkKey: ChunkKey,
    val chunkVersion: ChunkVersion,
    val metaData: LevelMetaData? = null
) {

    /**
     * requireLoaded checks membership in this set, not whether a field is non-null.
     */
    private val loaded: HashSet<ChunkKeyType> = HashSet()
    private val unsaved: HashSet<ChunkKeyType> = hashSetOf()

    private var finalization: Finalization? = null
    private var terrain: Terrain? = null

    // biome
    private var biomeData: ChunkBiomeData? = null

    private var entities: MutableList<CompoundTag>? = null
    private var blockEntities: MutableList<CompoundTag>? = null
    private var randomTicks: TickQueue? = null
    private var pendingTicks: TickQueue? = null
    private var borderBlocks: MutableList<Chunk2DPos>? = null

    private var spawnAreas: MutableList<Pair<BoundingBox, HardcodedSpawnType>>? = null

    /**
     * Keyed like the map from ChunkFormat.deserializeChecksum: a key-type short paired with a
     * subchunk index byte, mapped to a 64-bit hash.
     */
    private var checksums: HashMap<Pair<Short, Byte>, Long>? = null

    private fun requireLoaded(arg: ChunkKeyType) {
        if (!loaded.contains(arg)) {
            throw Exception("")
        }
    }

    companion object {
        private val hash = XXHash64()
        private val nbt = NBT { }

        const val AREA = 256
    }
}
