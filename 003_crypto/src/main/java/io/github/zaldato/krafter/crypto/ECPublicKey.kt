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
        // toByteArray() is two's complement. A 32-byte value with its top bit set comes out as 33
        // bytes with a leading zero, and a small value comes out shorter.
        val orig = toByteArray()
        var bytes = orig
        // The result is always exactly 32 bytes. Leading bytes are cut, or zeros are added on the
        // left.
        when {
            bytes.size > 32 -> {
                bytes = bytes.copyOfRange(bytes.size - 32, bytes.size)
            }
            bytes.size < 32 -> {
                bytes = ByteArray(32)
                System.arraycopy(orig, 0, bytes, 32 - orig.size, orig.size)
            }
        }
        // 32 bytes make 44 Base64 characters ending in one '=', so 43 characters are returned.
        return Base64.getEncoder().encodeToString(bytes).removeSuffix("=")
    }
}
