/*
 * Creates EC key pairs on P-256 or P-384. The constructor maps the curve name to its JCA name and
 * initializes one KeyPairGenerator. Each generate() call then returns a fresh pair wrapped in this
 * package's key classes.
 */
package io.github.zaldato.krafter.crypto

import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec

class ECKeyPairGenerator(curve: String) {
    private val generator: KeyPairGenerator = KeyPairGenerator.getInstance("EC").also {
        // Only the exact strings "P-256" and "P-384" are accepted; any other value throws
        // CryptoException before a generator exists.
        val curveName = when (curve) {
            "P-256" -> "secp256r1"
            "P-384" -> "secp384r1"
            else -> throw CryptoException("Unsupported curve: $curve")
        }
        it.initialize(ECGenParameterSpec(curveName))
    }

    fun generate(): ECKeyPair {
        val keyPair = generator.generateKeyPair()
        val publicKey = ECPublicKey(keyPair.public as java.security.interfaces.ECPublicKey)
        val privateKey = ECPrivateKey(keyPair.private as java.security.interfaces.ECPrivateKey)
        return ECKeyPair(publicKey, privateKey)
    }
}
