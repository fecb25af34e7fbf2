/*
 * Works in place on a terrain array at offsets from TerrainLegacy. It holds one unsigned height
 * byte per column and four bytes per column for biome id and red, green and blue grass colour.
 * Unlike the other layouts it doesn't extend AbstractChunkBiomeData and doesn't check the array
 * size.
 */
package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.chunk.terrain.TerrainLegacy
import io.github.zaldato.krafter.world.pos.Chunk2DPos

class TerrainLegacyData2D(
    val data: ByteArray
) : ChunkBiomeGrassColor {
    override fun getHeightMap(pos: Chunk2DPos): Short {
        // Masking reads byte 0xC8 as 200 rather than -56.
        return (data[TerrainLegacy.POS_HEIGHT_MAP + pos.toIndex()].toInt() and 0xff).toShort()
    }

    override fun setHeightMap(pos: Chunk2DPos, height: Short) {
        // Only one byte is stored, so heights above 255 are rejected.
        require(height <= 255)
        data[TerrainLegacy.POS_HEIGHT_MAP + pos.toIndex()] = height.toByte()
    }

    override fun getBiomeNumericId(pos: Chunk2DPos): Int {
        // Entries are four bytes apart, so index 2 starts at POS_BIOME + 8.
        return data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4].toInt() and 0xff
    }

    override fun setBiomeNumericId(pos: Chunk2DPos, id: Int) {
        require(id <= 255)
        data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4] = id.toByte()
    }

    override fun getGrassColor(pos: Chunk2DPos): Int {
        // Colour bytes follow the biome id at offsets 1 to 3 of the entry.
        val r = data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4 + 1].toInt() and 0b11111111
        val g = data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4 + 2].toInt() and 0b11111111
        val b = data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4 + 3].toInt() and 0b11111111
        return (r shl 16) or (g shl 8) or b
    }

    override fun setGrassColor(pos: Chunk2DPos, color: Int) {
        // The biome id byte at offset 0 is left untouched, and only the low 24 bits of color are
        // written.
        data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4 + 1] = (color shr 16 and 0xff).toByte()
        data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4 + 2] = (color shr 8 and 0xff).toByte()
        data[TerrainLegacy.POS_BIOME + pos.toIndex() * 4 + 3] = (color and 0xff).toByte()
    }
}
