package io.github.zaldato.krafter.crypto

import java.math.BigInteger
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

class ECPublicKey(private val javaKey: java.security.interfaces.ECPublicKey) {
    fun asJavaKey(): java.security.interfaces.ECPublicKey {
        return javaKey
    }

    /**
     * Expects standard Base64 of an X.509 SubjectPublicKeyInfo. Bad input throws from the decoder
     * or the KeyFactory.
     */
    constructor(encodedKey: String) : this(
        KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(encodedKey))) as java.security.interfaces.ECPublicKey
    )

    fun encode(): String {
        return Base64.getEncoder().encodeToString(javaKey.encoded)
    }

    val encodedX get() = javaKey.w.affineX.getEncoded()
    val encodedY get() = javaKey.w.affineY.getEncoded()

    private fun BigInteger.getEncoded(): String {
        // toByteArray() is two's complement. A value with its top bit set comes out one byte longer
        // with a leading zero, and a small value comes out shorter.
        val orig = toByteArray()
        var bytes = orig
        // The result is exactly the curve's coordinate size: 32 bytes for P-256, 48 for P-384.
        // Leading bytes are cut, or zeros are added on the left.
        val size = (javaKey.params.curve.field.fieldSize + 7) / 8
        when {
            bytes.size > size -> {
                bytes = bytes.copyOfRange(bytes.size - size, bytes.size)
            }
            bytes.size < size -> {
                bytes = ByteArray(size)
                System.arraycopy(orig, 0, bytes, size - orig.size, orig.size)
            }
        }
        // Any '=' padding is dropped: 32 bytes give 43 Base64 characters, 48 bytes give 64.
        return Base64.getEncoder().encodeToString(bytes).removeSuffix("=")
    }
}
