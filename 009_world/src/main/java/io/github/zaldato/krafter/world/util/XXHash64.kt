package io.github.zaldato.krafter.world.util

import net.jpountz.xxhash.XXHashFactory

/**
 * Hashes the whole array in a single update and returns the 64-bit digest.
 */
fun ByteArray.xxhash64(): Long =
  XXHash64().apply {
    update(this@xxhash64)
  }.digest()

/**
 * Streaming xxHash64 with seed 0, handed on to lz4-java's implementation.
 */
class XXHash64 {
  private val hash = XXHashFactory.fastestInstance().newStreamingHash64(0)

  fun update(bytes: ByteArray) = hash.update(bytes, 0, bytes.size)

  fun digest(): Long = hash.value
}
