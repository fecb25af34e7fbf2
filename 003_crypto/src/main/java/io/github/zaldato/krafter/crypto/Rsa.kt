/*
 * Encrypts bytes with an RSA public key parsed from a binary key blob: header fields and the
 * modulus become a JCA public key, and the input is encrypted with PKCS#1 v1.5 padding.
 */
package io.github.zaldato.krafter.crypto

import java.lang.invoke.MethodHandles
import java.lang.invoke.VarHandle
import java.math.BigInteger
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

object Rsa {
    /**
     * Reads 32-bit ints at any byte offset in little-endian order, whatever the platform's byte
     * order.
     */
    private val intVarHandle =
        MethodHandles.byteArrayViewVarHandle(IntArray::class.java, ByteOrder.LITTLE_ENDIAN)

    fun encrypt(keyBlob: ByteArray, input: ByteArray): ByteArray {
        // Blob layout: bit length at offset 12, public exponent at 16, little-endian modulus from 20
        val bitLen = intVarHandle[keyBlob, 12] as Int
        val pubExp = intVarHandle[keyBlob, 16] as Int
        // A 2048-bit key takes bytes 20 to 276; reversing gives BigInteger's big-endian order, and
        // signum 1 keeps the modulus positive.
        val modulus = keyBlob.copyOfRange(20, 20 + bitLen / 8).apply {
            reverse()
        }
        val key = run {
            val keyFactory = KeyFactory.getInstance("RSA")
            keyFactory.generatePublic(
                RSAPublicKeySpec(
                    BigInteger(1, modulus),
                    BigInteger.valueOf(pubExp.toLong())
                )
            ) as RSAPublicKey
        }
        return Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.ENCRYPT_MODE, key)
            doFinal(input)
        }
    }
}
