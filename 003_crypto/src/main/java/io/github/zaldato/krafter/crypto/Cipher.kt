package io.github.zaldato.krafter.crypto

import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Cipher(internal val algorithm: CipherAlgorithm) {

    private val cipher = javax.crypto.Cipher.getInstance(
        when (algorithm) {
            CipherAlgorithm.AES256_CFB8 -> "AES/CFB8/NoPadding"
            CipherAlgorithm.AES256_GCM_NO_AUTH -> "AES/CTR/NoPadding"
            CipherAlgorithm.AES256_ECB -> "AES/ECB/NoPadding"
        }
    )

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
                require(myIv.size >= 12) {
                    "iv length should be 12 bytes"
                }
                // GCM Compat: Need to do it by ourself
                val ctr = ByteArray(16)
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
            val plain = length
            val cipher = (0x10 - (plain and 0xF))
            val written = this.cipher.update(input, inputOffset, length, output, outputOffset)
            val tmp = ByteArray(cipher) { cipher.toByte() }
            this.cipher.doFinal(
                tmp, 0, tmp.size, output,
                outputOffset + written
            )
            return written + 0x10
        } else {
            this.cipher.doFinal(input, inputOffset, length, output, outputOffset)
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
