/*
 * Accumulates bytes into one SHA-256 digest; digest() returns the hash and resets it for reuse.
 */
package io.github.zaldato.krafter.crypto

import java.security.MessageDigest

class Sha256 {
    private val digest = MessageDigest.getInstance("SHA-256")

    fun update(input: ByteArray) = digest.update(input)

    fun digest(): ByteArray = digest.digest()
}
