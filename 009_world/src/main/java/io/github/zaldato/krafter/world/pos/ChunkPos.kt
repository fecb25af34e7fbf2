package io.github.zaldato.krafter.world.pos

data class ChunkPos(
  var x: Int,
  var z: Int,
) {

  /**
   * Seeds a Mersenne Twister (MT19937) with (x * 0x1f1f1f1f) xor z and returns whether its first
   * output is divisible by 10.
   */
  fun isSlimeChunk(): Boolean {
    val MT = 1812433253 // 32 bits
    val seed = (x.toLong().toUInt() * 133666119455uL).toInt() xor z
    var mt0 = seed
    var mt1 = MT * (mt0 xor (mt0 ushr 30)) + 1
    var mt2 = mt1
    // The first output needs only state elements 0, 1 and 397, so the loop keeps just the last
    // one.
    for (i in 2..397) {
      mt2 = MT * (mt2 xor (mt2 ushr 30)) + i
    }
    var mt = (seed.toUInt() and 0x80000000u).toInt() or (mt1 and 0x7FFFFFFF)
    mt = mt2 xor (mt ushr 1)
    if ((mt1 and 1) != 0) mt = mt xor 0x9908b0df.toInt()
    mt = mt xor (mt ushr 11)
    mt = mt xor ((mt shl 7) and 0x9d2c5680.toInt())
    mt = mt xor ((mt shl 15) and 0xefc60000.toInt())
    mt = mt xor (mt ushr 18)
    return mt.toUInt().rem(10u) == 0u
  }
}
