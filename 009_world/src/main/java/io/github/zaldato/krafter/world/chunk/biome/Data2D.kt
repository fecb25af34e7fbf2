/*
 * Reads and writes one biome byte per column in a 768-byte array: 512 height bytes, then 256 biome
 * bytes.
 */
package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.pos.Chunk2DPos

class Data2D(
    val data: ByteArray
) : AbstractChunkBiomeData(data) {
    init {
        require(data.size == DATA_2D_LENGTH)
    }

    override fun getBiomeNumericId(pos: Chunk2DPos): Int {
        return data[POS_BIOME + pos.toIndex()].toInt() and 0xff
    }

    override fun setBiomeNumericId(pos: Chunk2DPos, id: Int) {
        // Ids above 255 are rejected, and reads mask the byte to 0..255.
        require(id <= 255)
        data[POS_BIOME + pos.toIndex()] = id.toByte()
    }
}
