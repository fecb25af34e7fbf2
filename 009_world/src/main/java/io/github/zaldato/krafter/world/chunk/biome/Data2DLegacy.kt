/*
 * Handles the 1536-byte legacy layout: 512 height bytes, then four bytes per column holding the
 * biome id and the red, green and blue grass colour. Biome and colour calls touch separate bytes
 * of the same entry, never the height section.
 */
package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.pos.Chunk2DPos

class Data2DLegacy(
    val data: ByteArray
) : AbstractChunkBiomeData(data), ChunkBiomeGrassColor {
    init {
        require(data.size == DATA_2D_LEGACY_LENGTH)
    }

    override fun getBiomeNumericId(pos: Chunk2DPos): Int {
        // An entry starts at 512 + index*4, so index 3 starts at byte 524.
        return data[POS_BIOME + pos.toIndex() * 4].toInt() and 0xff
    }

    override fun setBiomeNumericId(pos: Chunk2DPos, id: Int) {
        require(id <= 255)
        data[POS_BIOME + pos.toIndex() * 4] = id.toByte()
    }

    override fun getGrassColor(pos: Chunk2DPos): Int {
        val r = data[POS_BIOME + pos.toIndex() * 4 + 1].toInt() and 0b11111111
        val g = data[POS_BIOME + pos.toIndex() * 4 + 2].toInt() and 0b11111111
        val b = data[POS_BIOME + pos.toIndex() * 4 + 3].toInt() and 0b11111111
        // Bytes 0x12,0x34,0x56 give 0x123456.
        return (r shl 16) or (g shl 8) or b
    }

    override fun setGrassColor(pos: Chunk2DPos, color: Int) {
        // Only the low 24 bits of color are stored, so any alpha byte is dropped.
        data[POS_BIOME + pos.toIndex() * 4 + 1] = (color shr 16 and 0xff).toByte()
        data[POS_BIOME + pos.toIndex() * 4 + 2] = (color shr 8 and 0xff).toByte()
        data[POS_BIOME + pos.toIndex() * 4 + 3] = (color and 0xff).toByte()
    }
}
