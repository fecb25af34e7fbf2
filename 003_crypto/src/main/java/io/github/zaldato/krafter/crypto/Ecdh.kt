/*
 * Runs an ECDH exchange on secp384r1 and turns the raw shared secret into a 32-byte SHA-256 digest
 * of the salt followed by the secret. begin() makes a key pair, keeps the private key and returns
 * the public one. The caller then sets salt and calls computeSecret() with the peer's Base64 X.509
 * public key. privateKey, salt and the reused KeyAgreement and MessageDigest all live on the
 * instance, so concurrent calls would share them.
 */
package io.github.zaldato.krafter.crypto

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.KeyAgreement

class Ecdh {
    private val base64Encoder = Base64.getEncoder()
    private val base64Decoder = Base64.getDecoder()
    private val generator: KeyPairGenerator = KeyPairGenerator.getInstance("EC")
    private val keyFactory = KeyFactory.getInstance("EC")
    private val ecdh = KeyAgreement.getInstance("ECDH")
    private val messageDigest = MessageDigest.getInstance("SHA-256")
    private var privateKey: PrivateKey? = null
    /**
     * Set by the caller before computeSecret(); it is hashed in front of the shared secret.
     */
    var salt: ByteArray? = null

    init {
        generator.initialize(ECGenParameterSpec("secp384r1"))
    }

    /**
     * Returns the new public key as Base64 X.509 and keeps its private key for computeSecret().
     */
    fun begin(): String {
        val keyPair = generator.generateKeyPair()
        privateKey = keyPair.private
        return base64Encoder.encodeToString(keyPair.public.encoded)
    }

    fun computeSecret(remotePublicKey: String): ByteArray {
        val privateKey = this.privateKey
        val salt = this.salt
        // Both a prior begin() and a non-null salt are required; either one missing raises this
        // same exception.
        if (privateKey == null || salt == null) throw IllegalArgumentException("Call begin first")
        val keyBytes = base64Decoder.decode(remotePublicKey)
        val publicKey = keyFactory.generatePublic(X509EncodedKeySpec(keyBytes))
        ecdh.init(privateKey)
        // true marks this as the last phase, as a two-party agreement needs only one.
        ecdh.doPhase(publicKey, true)
        val sharedSecret = ecdh.generateSecret()
        // The salt goes in first, and digest(sharedSecret) appends the secret, finishes and resets
        // the digest for reuse. For example, a 48-byte P-384 secret yields 32 output bytes.
        messageDigest.update(salt)
        return messageDigest.digest(sharedSecret)
    }
}
