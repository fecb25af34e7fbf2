package io.github.zaldato.krafter.world.chunk.biome

import io.github.zaldato.krafter.world.pos.Chunk2DPos

/**
 * Adds per-column grass colour, packed as 0xRRGGBB in an Int.
 */
sealed interface ChunkBiomeGrassColor : ChunkBiomeData {
    fun getGrassColor(pos: Chunk2DPos): Int

    fun setGrassColor(pos: Chunk2DPos, color: Int)
}
