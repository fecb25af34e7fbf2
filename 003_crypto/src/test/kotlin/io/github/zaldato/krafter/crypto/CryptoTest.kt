/*
 * Tests the crypto module's ciphers, EC keys and signatures, ECDH agreement, RSA encryption and
 * SHA-256. Each check makes its own Cipher, Ecdsa or Ecdh object, because these keep state once
 * they are set up: a stream cipher carries its position from one call to the next. Cipher results
 * are checked by comparing several entry points against each other: one-shot doFinal, a sink, a
 * source and doFinal on a source. RSA and SHA-256 are checked against the JDK's cipher and a fixed
 * digest.
 */
package io.github.zaldato.krafter.crypto

import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.io.Buffer
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.write

class CryptoTest {
    /**
     * 32 bytes, the key size AES-256 needs.
     */
    private val key = ByteArray(32) { (it * 7).toByte() }
    /**
     * 1000 bytes is 62 full 16-byte blocks plus 8, so the stream modes must handle a partial last
     * block.
     */
    private val plain = ByteArray(1000) { (it * 31 + 5).toByte() }

    /**
     * Each call makes a new Cipher and sets it up, so every use starts from the beginning of the
     * stream.
     */
    private fun cipher(algorithm: CipherAlgorithm, encrypt: Boolean) = Cipher(algorithm).apply { init(encrypt, key) }

    @Test
    fun streamCiphersRoundTripDirectAndThroughSinkAndSource() {
        for (algorithm in listOf(CipherAlgorithm.AES256_CFB8, CipherAlgorithm.AES256_GCM_NO_AUTH)) {
            val encrypted = ByteArray(plain.size)
            cipher(algorithm, true).doFinal(plain, 0, plain.size, encrypted, 0)
            // Checks that the output isn't simply the input copied through.
            assertFalse(encrypted.contentEquals(plain))
            val decrypted = ByteArray(plain.size)
            cipher(algorithm, false).doFinal(encrypted, 0, encrypted.size, decrypted, 0)
            assertContentEquals(plain, decrypted, "$algorithm")

            val sunk = Buffer()
            // The buffered sink gets the data in two writes, index 0 to 600 and 600 to 1000. It
            // must give the same bytes as one doFinal.
            cipher(algorithm, true).sink(sunk).buffered().use { it.write(plain, 0, 600); it.write(plain, 600, 1000) }
            assertContentEquals(encrypted, sunk.readByteArray(), "$algorithm sink")

            val shortWrites = Buffer()
            // These are unbuffered writes of 7 bytes each, 142 chunks of 7 and a last one of 6,
            // all in one cipher stream.
            cipher(algorithm, true).sink(shortWrites).use { sink -> plain.asList().chunked(7).forEach { sink.write(Buffer().apply { write(it.toByteArray()) }, it.size.toLong()) } }
            assertContentEquals(encrypted, shortWrites.readByteArray(), "$algorithm short writes")

            val source = cipher(algorithm, false).source(Buffer().apply { write(encrypted) }).buffered()
            assertContentEquals(plain, source.readByteArray(), "$algorithm source")

            val decipher = cipher(algorithm, false)
            // doFinal on a source returns the deciphered bytes as a readable buffer.
            assertContentEquals(plain, decipher.doFinal(Buffer().apply { write(encrypted) }).readByteArray(), "$algorithm doFinal(source)")
            // doFinal(source) finishes the stream, so the next call starts again from the IV
            assertContentEquals(plain, decipher.doFinal(Buffer().apply { write(encrypted) }).readByteArray(), "$algorithm doFinal(source) again")
        }
    }

    @Test
    fun ecbPadsToABlockAndChecksThePadding() {
        // 21 bytes is one full block plus 5, which padding rounds up to 32.
        val input = plain.copyOf(21)
        val encrypted = ByteArray(32)
        cipher(CipherAlgorithm.AES256_ECB, true).doFinal(input, 0, input.size, encrypted, 0)
        val decrypted = ByteArray(32)
        // Decryption strips the padding and reports the 21 real bytes.
        val length = cipher(CipherAlgorithm.AES256_ECB, false).doFinal(encrypted, 0, 32, decrypted, 0)
        assertEquals(21, length)
        assertContentEquals(input, decrypted.copyOf(length))
        assertContentEquals(encrypted, cipher(CipherAlgorithm.AES256_ECB, true).doFinal(Buffer().apply { write(input) }).readByteArray())

        val badBlock = ByteArray(16) { 0x20 }
        val badEncrypted = ByteArray(32)
        // A full 16-byte block still gets a block of padding, so the output buffer has room for 32
        // bytes.
        cipher(CipherAlgorithm.AES256_ECB, true).doFinal(badBlock, 0, 16, badEncrypted, 0)
        assertFailsWith<IllegalArgumentException> {
            // ECB deciphers each block on its own, so the first 16 bytes decrypt back to the block
            // of 0x20 bytes. That block is then read as the padded last block. A pad length of 32
            // cannot fit in a 16-byte block, so the padding check throws.
            cipher(CipherAlgorithm.AES256_ECB, false).doFinal(badEncrypted, 0, 16, ByteArray(16), 0)
        }
    }

    @Test
    fun ecKeysAndSignatures() {
        for ((curve, algorithm) in listOf("P-256" to "ES256", "P-384" to "ES384")) {
            val pair = ECKeyPairGenerator(curve).generate()
            // Rebuilding the key from its encoded form must give an equal Java key.
            val publicKey = ECPublicKey(pair.publicKey.encode())
            assertEquals(pair.publicKey.asJavaKey(), publicKey.asJavaKey())
            // encodedX is standard Base64 of the X coordinate. BigInteger(1, ...) reads it as an
            // unsigned big-endian number.
            assertEquals(publicKey.asJavaKey().w.affineX, BigInteger(1, Base64.getDecoder().decode(publicKey.encodedX)))
            val message = "message for $curve".encodeToByteArray()
            val signature = Ecdsa(algorithm).apply { initSign(pair.privateKey) }.sign(message)
            // Signatures are r and s joined as raw bytes, 32 bytes each on P-256 and 48 each on
            // P-384, so 64 and 96 in all.
            assertEquals(if (curve == "P-256") 64 else 96, signature.size)
            assertTrue(Ecdsa(algorithm).apply { initVerify(publicKey) }.verify(message, signature))
            // Changing one byte of the message must make verification fail.
            message[0] = (message[0] + 1).toByte()
            assertFalse(Ecdsa(algorithm).apply { initVerify(publicKey) }.verify(message, signature))
        }
        // P-521 is refused as soon as the generator is built.
        assertFailsWith<CryptoException> { ECKeyPairGenerator("P-521") }
    }

    @Test
    fun ecdhPartiesAgreeOnASaltedKey() {
        val salt = ByteArray(16) { it.toByte() }
        val server = Ecdh()
        val client = Ecdh()
        val serverKey = server.begin()
        val clientKey = client.begin()
        // computeSecret throws until a salt has been set.
        assertFailsWith<IllegalArgumentException> { server.computeSecret(clientKey) }
        server.salt = salt
        client.salt = salt
        // Each side passes in the public key the other side's begin returned. With the same salt,
        // both sides get the same 32 bytes.
        val secret = server.computeSecret(clientKey)
        assertEquals(32, secret.size)
        assertContentEquals(secret, client.computeSecret(serverKey))
    }

    @Test
    fun rsaEncryptsWithABlobAndSha256Digests() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val public = pair.public as RSAPublicKey
        // toByteArray is big-endian and may start with a zero sign byte. Keeping the last 256
        // bytes drops that byte, and reversing makes the modulus little-endian.
        val modulus = public.modulus.toByteArray().let { it.copyOfRange(it.size - 256, it.size) }.reversedArray()
        // The blob has 20 header bytes, with the bit length at offset 12 and the public exponent
        // at 16, both little-endian. The modulus follows at offset 20.
        val blob = ByteBuffer.allocate(20 + 256).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(12, 2048).putInt(16, public.publicExponent.toInt()).put(20, modulus).array()
        val encrypted = Rsa.encrypt(blob, "secret".encodeToByteArray())
        // The JDK decrypts it with PKCS#1 v1.5 padding, which shows Rsa.encrypt uses that padding.
        val decrypted = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding")
            .apply { init(javax.crypto.Cipher.DECRYPT_MODE, pair.private) }.doFinal(encrypted)
        assertEquals("secret", decrypted.decodeToString())

        val digest = Sha256().apply { update("abc".encodeToByteArray()) }.digest()
        // This is the well-known SHA-256 digest of "abc". padStart puts back any leading zeros
        // that BigInteger drops.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", BigInteger(1, digest).toString(16).padStart(64, '0'))
    }
}
