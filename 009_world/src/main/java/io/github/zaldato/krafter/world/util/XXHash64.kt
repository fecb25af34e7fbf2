package io.github.zaldato.krafter.world.util

/**
 * Hashes the whole array in a single update and returns the 64-bit digest.
 */
fun ByteArray.xxhash64(): Long =
  XXHash64().apply {
    update(this@xxhash64)
  }.digest()
