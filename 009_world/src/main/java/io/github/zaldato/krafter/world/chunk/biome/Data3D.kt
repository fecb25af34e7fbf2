/*
 * Keeps biomes per block: the first 512 input bytes become a private height-map copy, and the rest
 * is read from a kotlinx.io Buffer as 25 integer palettes, one per sub-chunk. Column calls use the
 * block at the column's stored height, so they follow whatever the height map holds.
 */
package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.chunk.Palette
import io.github.zaldato.krafter.world.pos.Chunk2DPos
import io.github.zaldato.krafter.world.pos.ChunkBlockPos

import kotlinx.io.Buffer

/**
 * copyOf keeps just the height bytes, so height writes never reach the caller's array.
 */
class Data3D(data: ByteArray) : AbstractChunkBiomeData(data.copyOf(HEIGHT_MAP_LENGTH)) {
    private val biomes: MutableList<Palette<Int>> = mutableListOf()

    init {
        with(Buffer()) {
            write(data)
            skip(HEIGHT_MAP_LENGTH.toLong())
            // The range is inclusive, so 25 palettes are read in order.
            for (i in 0..24) {
                val storage = Palette.deserializeIntPalette(this)
                biomes.add(storage)
            }
        }
    }

    override fun getBiomeNumericId(pos: Chunk2DPos): Int {
        // The column's height picks which block's biome is read.
        val highest = ChunkBlockPos(pos.x, getHeightMap(pos).toInt(), pos.z)
        return getBiomeNumericId(highest)
    }

    override fun setBiomeNumericId(pos: Chunk2DPos, id: Int) {
        val highest = ChunkBlockPos(pos.x, getHeightMap(pos).toInt(), pos.z)
        setBiomeNumericId(highest, id)
    }

    fun getBiomeNumericId(pos: ChunkBlockPos): Int {
        // The pair gives the palette index and the position inside that sub-chunk.
        val (index, subChunkBlockPos) = pos.findSubChunkPos()
        val subChunkBiome = biomes[index.toInt()]
        return subChunkBiome.get(subChunkBlockPos)
    }

    fun setBiomeNumericId(pos: ChunkBlockPos, id: Int) {
        val (index, subChunkBlockPos) = pos.findSubChunkPos()
        val subChunkBiome = biomes[index.toInt()]
        subChunkBiome.set(subChunkBlockPos, id)
    }
}
