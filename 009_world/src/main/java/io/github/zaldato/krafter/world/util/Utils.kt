/*
 * Byte-array helpers: a prefix check and a little-endian 32-bit write into an existing array.
 */
package io.github.zaldato.krafter.world.util

@PublishedApi
internal fun ByteArray.startsWith(prefix: ByteArray): Boolean {
  // A prefix longer than the array cannot match, while an empty prefix always matches.
  if (prefix.size > this.size) return false
  for (i in prefix.indices) {
    if (this[i] != prefix[i]) return false
  }
  return true
}

/**
 * Fills index..index+3 lowest byte first, so 0x01020304 becomes 04 03 02 01; too small an array
 * throws.
 */
internal fun ByteArray.writeIntLe(value: Int, index: Int = 0) {
  this[index] = value.toByte()
  this[index + 1] = (value shr 8).toByte()
  this[index + 2] = (value shr 16).toByte()
  this[index + 3] = (value shr 24).toByte()
}
