/*
 * Wraps a JCA EC private key and exposes it either directly or as Base64 of its encoded bytes.
 */
package io.github.zaldato.krafter.crypto

import java.util.Base64

class ECPrivateKey(private val javaKey: java.security.interfaces.ECPrivateKey) {
    fun asJavaKey(): java.security.interfaces.ECPrivateKey {
        return javaKey
    }

    fun encode(): String {
        return Base64.getEncoder().encodeToString(javaKey.encoded)
    }
}
