package io.github.zaldato.krafter.world.pos

/**
 * A block's position inside a 16x16x16 sub-chunk, each coordinate in 0..15.
 */
data class SubChunkBlockPos(val x: Int, val y: Int, val z: Int) {
  /**
   * The index in the sub-chunk's storage order: x, then z, then y.
   */
  fun toInt(): Int = (x shl 8) or (z shl 4) or y
}
