/*
 * Wraps a JCE AES cipher for three modes and adds kotlinx-io helpers. init picks the mode and
 * builds the IV, update passes bytes straight through, and the array doFinal ends the stream,
 * adding or stripping block padding by hand for ECB. The Source-based doFinal drains a whole
 * source through these calls into a new Buffer. init must run before update or doFinal.
 */
@file:OptIn(UnsafeIoApi::class, InternalIoApi::class)

package io.github.zaldato.krafter.crypto

import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.math.min

import kotlinx.io.Buffer
import kotlinx.io.InternalIoApi
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.UnsafeIoApi
import kotlinx.io.readByteArray
import kotlinx.io.unsafe.UnsafeBufferOperations

class Cipher(internal val algorithm: CipherAlgorithm) {

    /**
     * Every transformation uses NoPadding. GCM_NO_AUTH runs as plain CTR with a counter block
     * built in init, and doFinal pads ECB itself.
     */
    private val cipher = javax.crypto.Cipher.getInstance(
        when (algorithm) {
            CipherAlgorithm.AES256_CFB8 -> "AES/CFB8/NoPadding"
            CipherAlgorithm.AES256_GCM_NO_AUTH -> "AES/CTR/NoPadding"
            CipherAlgorithm.AES256_ECB -> "AES/ECB/NoPadding"
        }
    )

    /**
     * Set by init, and read by doFinal to choose between adding and removing ECB padding.
     */
    private var encrypt = false

    fun init(encrypt: Boolean, key: ByteArray, iv: ByteArray? = null) {
        this.encrypt = encrypt
        val secretKey = SecretKeySpec(key, "AES")
        val cipherMode = if (encrypt) {
            javax.crypto.Cipher.ENCRYPT_MODE
        } else {
            javax.crypto.Cipher.DECRYPT_MODE
        }
        when (algorithm) {
            CipherAlgorithm.AES256_CFB8 -> {
                // IV is the first 16 bytes of the key
                val newKey = key.copyOf(16)
                cipher.init(
                    cipherMode, secretKey, IvParameterSpec(newKey)
                )
            }

            CipherAlgorithm.AES256_GCM_NO_AUTH -> {
                // As noauth
                val myIv = iv ?: key
                // Only the first 12 bytes are used, so a null iv falls back to the key's first 12
                // bytes, and a longer iv is cut short.
                require(myIv.size >= 12) {
                    "iv length should be 12 bytes"
                }
                // GCM Compat: Need to do it by ourself
                val ctr = ByteArray(16)
                // GCM uses counter 1 for the tag, so starting the data at counter 2 gives GCM's
                // ciphertext without a tag.
                ctr[15] = 2 // initial counter value
                myIv.copyInto(ctr, 0, 0, 12) // IV
                cipher.init(
                    cipherMode, secretKey, IvParameterSpec(ctr)
                )
            }

            CipherAlgorithm.AES256_ECB -> {
                cipher.init(cipherMode, secretKey)
            }
        }
    }

    /**
     * The count is dropped. CFB8 and CTR emit one byte per input byte, while ECB emits only whole
     * 16-byte blocks and holds the rest back.
     */
    fun update(input: ByteArray, inputOffset: Int, length: Int, output: ByteArray, outputOffset: Int) {
        cipher.update(input, inputOffset, length, output, outputOffset)
    }

    fun doFinal(
        input: ByteArray,
        inputOffset: Int,
        length: Int,
        output: ByteArray,
        outputOffset: Int
    ): Int {
        if (algorithm != CipherAlgorithm.AES256_ECB) {
            return cipher.doFinal(input, inputOffset, length, output, outputOffset)
        }
        // ECB
        if (encrypt) {
            // Always adds 1 to 16 bytes, each equal to the pad length: 20 bytes get 12 bytes of
            // 12, and 32 bytes get a full block of 16.
            val padding = 0x10 - (length and 0xF)
            val written = cipher.update(input, inputOffset, length, output, outputOffset)
            val paddingBlock = ByteArray(padding) { padding.toByte() }
            cipher.doFinal(
                paddingBlock, 0, paddingBlock.size, output,
                outputOffset + written
            )
            // update held back 4 of 20 bytes, and those 4 plus 12 padding bytes make one final
            // block, so 16 + 16 = 32.
            return written + 0x10
        } else {
            cipher.doFinal(input, inputOffset, length, output, outputOffset)
            // The last plaintext byte is the pad length, so 32 bytes ending in 12 return 20. Only
            // values 0 to 16 pass, because bytes from 0x80 read as negative.
            val padding = output[outputOffset + length - 1]
            if (padding > 0x10 || padding < 0) {
                throw IllegalArgumentException("Invalid padding: $padding")
            }
            return length - padding
        }
    }

    fun doFinal() {
        cipher.doFinal()
    }

}

fun Cipher.sink(sink: Sink): CipherSink = CipherSink(sink, this)

fun Cipher.source(source: Source): CipherSource = CipherSource(source, this)

fun Cipher.doFinal(source: Source): Buffer =
    Buffer().let { buffer ->
        if (algorithm == CipherAlgorithm.AES256_ECB) {
            // ECB pads or unpads over the whole input, so it is finished in one call
            val input = source.readByteArray()
            // One block of extra room holds the padding, and only the count doFinal returns is
            // written.
            val output = ByteArray(input.size + 0x10)
            buffer.write(output, 0, doFinal(input, 0, input.size, output, 0))
        } else {
            while (!source.exhausted()) {
                UnsafeBufferOperations.readFromHead(source.buffer) { input, inputOffset, inputLimit ->
                    val size = inputLimit - inputOffset
                    // The cap keeps the write within one tail segment. The same count is consumed,
                    // since these modes output one byte per input byte.
                    val outputSize = min(
                        size,
                        UnsafeBufferOperations.maxSafeWriteCapacity
                    )
                    UnsafeBufferOperations.writeToTail(buffer, outputSize) { output, outputOffset, _ ->
                        this@doFinal.update(
                            input, inputOffset, outputSize,
                            output, outputOffset
                        )
                        outputSize
                    }
                    outputSize
                }
            }
            // Finishes the stream as doFinal(input, ...) does, so the cipher starts again from its IV
            doFinal()
        }
        buffer
    }
