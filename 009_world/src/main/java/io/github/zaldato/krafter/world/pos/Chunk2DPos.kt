/*
 * Names a column inside a 16x16 chunk and packs it into one index from 0 to 255.
 */
package io.github.zaldato.krafter.world.pos

data class Chunk2DPos(val x: Int, val z: Int) {
  init {
    require(x in 0..15 && z in 0..15) { "Coordinates must be in 0..15 range (x=$x, z=$z)" }
  }

  /**
   * z takes the high four bits, so x=3, z=2 gives 35.
   */
  fun toIndex(): Int = (z shl 4) or x

}
