package io.github.zaldato.krafter.world.pos

/**
 * Only x and z are range-checked; y is accepted as given.
 */
data class ChunkBlockPos(val x: Int, val y: Int, val z: Int) {
  init {
    require(x in 0..15 && z in 0..15) { "Coordinates must be in 0..15 range (x=$x, z=$z)" }
  }

  /**
   * The sub-chunk holding the block (y shr 4) and the block's position inside it.
   */
  fun findSubChunkPos(): Pair<Int, SubChunkBlockPos> = (y shr 4) to SubChunkBlockPos(x, y and 0xF, z)

  /**
   * Packs the position as x in bits 12..15, z in bits 8..11 and y in bits 0..7.
   */
  fun toIndex(): Int = (x shl 12) or (z shl 8) or y

  companion object {
    fun fromIndex(index: Int): ChunkBlockPos {
      return ChunkBlockPos((index shr 12) and 0xFF, index and 0xFF, (index shr 8) and 0xF)
    }
  }
}
