/*
 * Signs and verifies with ECDSA over SHA-256 or SHA-384. Signatures are exchanged in the JWS raw
 * form, r followed by s, each padded to 32 or 48 bytes, rather than the DER form the JCA Signature
 * uses. sign() converts DER output with derToRaw, and verify() rebuilds DER with rawToDer before
 * checking. initSign or initVerify must be called first. The single Signature object keeps that
 * mode between calls.
 */
package io.github.zaldato.krafter.crypto

import java.security.Signature
import java.security.SignatureException

class Ecdsa(algorithm: String) {
    private val signature: Signature
    private val ecNumberSize: Int

    init {
        when (algorithm) {
            "ES256" -> {
                signature = Signature.getInstance("SHA256withECDSA")
                ecNumberSize = 32
            }
            "ES384" -> {
                signature = Signature.getInstance("SHA384withECDSA")
                ecNumberSize = 48
            }
            else -> throw UnsupportedOperationException(algorithm)
        }
    }

    fun initVerify(publicKey: ECPublicKey) {
        signature.initVerify(publicKey.asJavaKey())
    }

    fun verify(content: ByteArray, sign: ByteArray): Boolean {
        signature.update(content)
        return signature.verify(rawToDer(sign))
    }

    fun initSign(privateKey: ECPrivateKey) {
        signature.initSign(privateKey.asJavaKey())
    }

    fun sign(content: ByteArray): ByteArray {
        signature.update(content)
        val derSign = signature.sign()
        return derToRaw(derSign)
    }

    /**
     * Counts the leading zero bytes of one number, then subtracts one if the next byte has its top
     * bit set. That extra zero is needed to keep a DER INTEGER positive. For example, 00 00 85…
     * gives 1, so one zero stays, and 9A… gives -1, so a zero must be added.
     */
    private fun countPadding(bytes: ByteArray, fromIndex: Int, toIndex: Int): Int {
        var padding = 0
        while (fromIndex + padding < toIndex && bytes[fromIndex + padding].toInt() == 0) {
            ++padding
        }
        // Remove a padding byte if it's highest bit is set
        return if (bytes[fromIndex + padding].toInt() and 0xff > 0x7f) padding - 1 else padding
    }

    /**
     * Builds SEQUENCE { INTEGER r, INTEGER s } from the raw halves. For ES256, with r starting
     * 0x9A and s starting 0x12, this gives rLength 33 and sLength 32. The length is then 2+33+2+32
     * = 69, so a 71-byte array in short form.
     */
    private fun rawToDer(rawSign: ByteArray): ByteArray {
        val rPadding = countPadding(rawSign, 0, ecNumberSize)
        val sPadding = countPadding(rawSign, ecNumberSize, rawSign.size)
        val rLength = ecNumberSize - rPadding
        val sLength = ecNumberSize - sPadding

        val length = 2 + rLength + 2 + sLength

        var derSignature: ByteArray
        var offset: Int
        // DER needs the long form, with a 0x81 marker byte, once the content length exceeds 127.
        if (length > 0x7f) {
            derSignature = ByteArray(3 + length)
            derSignature[1] = 0x81.toByte()
            offset = 2
        } else {
            derSignature = ByteArray(2 + length)
            offset = 1
        }

        derSignature[0] = 0x30.toByte()
        derSignature[offset++] = (length and 0xff).toByte()
        derSignature[offset++] = 0x02
        derSignature[offset++] = rLength.toByte()
        if (rPadding < 0) {
            derSignature[offset++] = 0
            System.arraycopy(rawSign, 0, derSignature, offset, ecNumberSize)
            offset += ecNumberSize
        } else {
            // With non-negative padding, rLength never exceeds ecNumberSize, so this copies
            // rLength bytes starting after the dropped leading zeros.
            val copyLength = ecNumberSize.coerceAtMost(rLength)
            System.arraycopy(rawSign, rPadding, derSignature, offset, copyLength)
            offset += copyLength
        }
        derSignature[offset++] = 0x02
        derSignature[offset++] = sLength.toByte()
        if (sPadding < 0) {
            derSignature[offset++] = 0
            System.arraycopy(rawSign, ecNumberSize, derSignature, offset, ecNumberSize)
        } else {
            System.arraycopy(
                rawSign, ecNumberSize + sPadding,
                derSignature, offset, ecNumberSize.coerceAtMost(sLength)
            )
        }
        return derSignature
    }

    private fun derToRaw(derSign: ByteArray): ByteArray {
        // Requires a leading SEQUENCE tag and rejects input whose length equals a raw signature's
        // length.
        val derEncoded = derSign[0] == 0x30.toByte() && derSign.size != ecNumberSize * 2
        if (!derEncoded) throw SignatureException("Invalid DER signature format.")

        val joseSignature = ByteArray(ecNumberSize * 2)

        // Skip the SEQUENCE tag and the 0x81 long-form length marker, if present.
        var offset = 1
        if (derSign[1] == 0x81.toByte()) {
            offset++
        }

        // Get the length of the (r,s)-sequence.
        val encodedLength = derSign[offset++].toInt() and 0xff

        // The declared content length must match exactly the bytes that follow it.
        if (encodedLength != derSign.size - offset) throw SignatureException("Invalid DER signature format.")

        // Decode the 'r' component.
        offset++ // Skip 02: ASN.1 INTEGER.
        val rlength = derSign[offset++].toInt()
        if (rlength > ecNumberSize + 1) throw SignatureException("Invalid DER signature format.")
        // A positive padding leaves that many zero bytes on the left of the output, since the new
        // array is zero-filled. A padding of -1 skips the DER sign byte. For example, rlength 33
        // for ES256 copies 32 bytes from offset+1 to index 0, and rlength 31 copies 31 bytes to
        // index 1.
        val rpadding = ecNumberSize - rlength
        // Pad the R component to the required length.
        System.arraycopy(
            derSign, offset + 0.coerceAtLeast(-rpadding),
            joseSignature, rpadding.coerceAtLeast(0), rlength + rpadding.coerceAtMost(0)
        )

        // Moves past r's bytes and the INTEGER tag that opens s.
        offset += rlength + 1 // Skip 02: ASN.1 INTEGER.

        // Decode the 's' component.
        val slength = derSign[offset++].toInt()
        if (slength > ecNumberSize + 1) throw SignatureException("Invalid DER signature format.")
        val spadding = ecNumberSize - slength
        // Pad the 'S' component to the required length.
        System.arraycopy(
            derSign, offset + 0.coerceAtLeast(-spadding),
            joseSignature, ecNumberSize + spadding.coerceAtLeast(0), slength + spadding.coerceAtMost(0)
        )
        return joseSignature
    }
}
