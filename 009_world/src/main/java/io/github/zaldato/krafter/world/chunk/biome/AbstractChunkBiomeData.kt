/*
 * Shared base for the byte-array biome layouts, owning the height map: two bytes per column,
 * little-endian. The companion sizes and the biome offset are checked and indexed against by the
 * subclasses.
 */
package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.pos.Chunk2DPos

sealed class AbstractChunkBiomeData(
    private val heightMap: ByteArray
) : ChunkBiomeData {
    companion object {
        /**
         * 16×16 columns at two bytes each is 512 bytes, so any biome section starts at POS_BIOME =
         * 512.
         */
        const val HEIGHT_MAP_LENGTH = 16 * 16 * 2
        const val POS_BIOME = HEIGHT_MAP_LENGTH
        const val BIOME_2D_LEGACY_LENGTH = 16 * 16 * 4
        const val DATA_2D_LEGACY_LENGTH = HEIGHT_MAP_LENGTH + BIOME_2D_LEGACY_LENGTH
        const val BIOME_2D_LENGTH = 16 * 16
        const val DATA_2D_LENGTH = HEIGHT_MAP_LENGTH + BIOME_2D_LENGTH
    }

    /**
     * One little-endian short a column.
     */
    override fun getHeightMap(pos: Chunk2DPos): Short {
        val index = pos.toIndex()
        // The low byte is masked to 0..255 while the high byte keeps its sign, so bytes 0x2C,0x01
        // give 300 and 0xFF,0xFF give -1.
        return ((heightMap[index * 2].toInt() and 0xff) or (heightMap[index * 2 + 1].toInt() shl 8)).toShort()
    }

    override fun setHeightMap(pos: Chunk2DPos, height: Short) {
        val index = pos.toIndex()
        heightMap[index * 2] = height.toByte()
        // toByte keeps only the low eight bits, so the height is stored low byte first.
        heightMap[index * 2 + 1] = (height.toInt() shr 8).toByte()
    }
}
