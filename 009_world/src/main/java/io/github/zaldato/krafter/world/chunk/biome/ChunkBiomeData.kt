/*
 * Gives per-column access to a chunk's biome id and height. The x/z overloads only wrap the
 * coordinates in a Chunk2DPos, so implementations override just the four position-based methods.
 */
package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.pos.Chunk2DPos

sealed interface ChunkBiomeData {
    fun getBiomeNumericId(pos: Chunk2DPos): Int

    fun setBiomeNumericId(pos: Chunk2DPos, id: Int)

    fun getBiomeNumericId(x: Int, z: Int): Int = getBiomeNumericId(Chunk2DPos(x, z))

    fun setBiomeNumericId(x: Int, z: Int, id: Int) = setBiomeNumericId(Chunk2DPos(x, z), id)

    fun getHeightMap(pos: Chunk2DPos): Short

    fun setHeightMap(pos: Chunk2DPos, height: Short)

    fun getHeightMap(x: Int, z: Int): Short = getHeightMap(Chunk2DPos(x, z))

    fun setHeightMap(x: Int, z: Int, height: Short) = setHeightMap(Chunk2DPos(x, z), height)
}
