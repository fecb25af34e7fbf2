/*
 * Exposes a Source as a RawSource whose bytes are the output of a cipher's update calls, collected
 * in an internal buffer. readAtMostTo refills that buffer from the source until it holds output or
 * the source is exhausted. At that point it sets finished, calls doFinal once, and from then on
 * only drains the buffer. close() closes the wrapped source, and any later read fails.
 */
package io.github.zaldato.krafter.crypto

import kotlinx.io.Buffer
import kotlinx.io.InternalIoApi
import kotlinx.io.RawSource
import kotlinx.io.Source
import kotlinx.io.UnsafeIoApi
import kotlinx.io.unsafe.UnsafeBufferOperations

class CipherSource(
    private val source: Source, private val cipher: Cipher,
) : RawSource {
    private val buffer = Buffer()
    private var finished = false
    private var closed = false

    init {
        // AES256_ECB is rejected with IllegalArgumentException at construction.
        require(cipher.algorithm != CipherAlgorithm.AES256_ECB)
    }

    override fun readAtMostTo(sink: Buffer, byteCount: Long): Long {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }
        if (byteCount == 0L) return 0L
        if (finished) return buffer.readAtMostTo(sink, byteCount)
        // When the source ends, the loop breaks even if the buffer is still empty, so the read
        // returns -1, the end-of-stream value.
        while (buffer.size == 0L) {
            if (source.exhausted()) {
                finished = true
                doFinal()
                break
            } else {
                update()
            }
        }
        return buffer.readAtMostTo(sink, byteCount)
    }

    private fun update() {
        @OptIn(UnsafeIoApi::class, InternalIoApi::class)
        UnsafeBufferOperations.readFromHead(source.buffer) { inputBytes, startIndex, endIndex ->
            val inputSize = endIndex - startIndex
            // The same count is used as the input length, the bytes written and the bytes
            // consumed, so a head segment larger than maxSafeWriteCapacity takes several update()
            // calls.
            val outputSize = inputSize.coerceAtMost(UnsafeBufferOperations.maxSafeWriteCapacity)
            @OptIn(UnsafeIoApi::class)
            UnsafeBufferOperations.writeToTail(buffer, outputSize) { outputBytes, outputOffset, _ ->
                cipher.update(
                    inputBytes,
                    startIndex,
                    outputSize,
                    outputBytes,
                    outputOffset
                )
                outputSize
            }
            outputSize
        }
    }

    private fun doFinal() {
        cipher.doFinal()
    }

    override fun close() {
        closed = true
        source.close()
    }
}
