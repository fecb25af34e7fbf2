/*
 * Encrypts bytes written to it into the wrapped sink's buffer, passing the cipher whole 16-byte
 * blocks only. write loops over update, which either completes a pending partial block or encrypts
 * the aligned part of the source's head segment directly. Leftover bytes wait in blockBuffer until
 * doFinal, which close runs once if it has not run yet. flush does not emit those pending bytes.
 */
package io.github.zaldato.krafter.crypto

import java.io.EOFException

import kotlin.math.min

import kotlinx.io.Buffer
import kotlinx.io.InternalIoApi
import kotlinx.io.RawSink
import kotlinx.io.Sink
import kotlinx.io.UnsafeIoApi
import kotlinx.io.unsafe.UnsafeBufferOperations

@OptIn(UnsafeIoApi::class, InternalIoApi::class)
class CipherSink(
    private val sink: Sink,
    private val cipher: Cipher
) : RawSink {

    private var closed = false

    private var finalized = false

    /**
     * Holds the bytes of an unfinished block, and bufferSize counts them, staying between 0 and 15
     * between calls.
     */
    private val blockBuffer = ByteArray(0x10)

    private var bufferSize = 0

    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        require(byteCount >= 0 && byteCount <= source.size) {
            "byteCount ($byteCount) are not within the range [0..size(${source}.size))"
        }

        var remaining = byteCount
        while (remaining > 0) {
            // One pass may stop at a block boundary or a segment end, so it can consume fewer
            // bytes than remain.
            val consumed = update(source, remaining)
            remaining -= consumed.toLong()
        }
    }

    private fun update(
        source: Buffer,
        remaining: Long
    ): Int {
        val remainingInt = remaining.toInt()
        if (bufferSize > 0) {
            // Fill the pending partial block first
            val shouldUpdate = bufferSize + remainingInt >= 0x10
            val shouldRead = if (shouldUpdate) {
                0x10 - bufferSize
            } else {
                remainingInt
            }
            var bytesRead = 0
            // readAtMostTo can stop at a segment end, so reading repeats until shouldRead bytes
            // have arrived.
            do {
                val read = source.readAtMostTo(
                    blockBuffer,
                    bufferSize + bytesRead, bufferSize + shouldRead
                )
                if (read == -1) {
                    throw EOFException("Source exhausted!")
                }
                bytesRead += read
            } while (bytesRead < shouldRead)
            bufferSize += bytesRead
            if (shouldUpdate) {
                UnsafeBufferOperations.writeToTail(sink.buffer, 0x10) { output, outputOffset, _ ->
                    cipher.update(
                        blockBuffer, 0,
                        0x10, output,
                        outputOffset
                    )
                    0x10
                }
                bufferSize = 0
            }
            return bytesRead
        } else {
            return UnsafeBufferOperations.readFromHead(source) { input, inputOffset, inputLimit ->
                val size = min(
                    min(remainingInt, inputLimit - inputOffset),
                    UnsafeBufferOperations.maxSafeWriteCapacity
                )
                // Only whole blocks are encrypted; the rest is kept in blockBuffer
                val endRemaining = size and 0x0F
                val alignedSize = size - endRemaining
                if (alignedSize > 0) {
                    UnsafeBufferOperations.writeToTail(sink.buffer, alignedSize) { output, outputOffset, _ ->
                        cipher.update(
                            input, inputOffset,
                            alignedSize, output,
                            outputOffset
                        )
                        alignedSize
                    }
                }
                if (endRemaining > 0) {
                    input.copyInto(
                        blockBuffer, 0, inputOffset + alignedSize,
                        inputOffset + size
                    )
                    bufferSize = endRemaining
                }
                size
            }
        }
    }

    override fun flush() {
        sink.flush()
    }

    fun doFinal() {
        finalized = true
        // Stream modes with nothing pending only reset the cipher. Otherwise 16 bytes are
        // reserved, and the count Cipher.doFinal returns is kept, so 5 pending ECB bytes become
        // one padded block.
        if (bufferSize == 0 && cipher.algorithm != CipherAlgorithm.AES256_ECB) {
            cipher.doFinal()
        } else {
            UnsafeBufferOperations.writeToTail(sink.buffer, 0x10) { output, outputOffset, _ ->
                cipher.doFinal(
                    blockBuffer, 0,
                    bufferSize, output,
                    outputOffset
                )
            }
        }
    }

    override fun close() {
        if (closed) return
        closed = true
        var thrown: Throwable? = null
        if (!finalized) {
            finalized = true
            try {
                doFinal()
            } catch (e: Throwable) {
                thrown = e
            }
        }
        // The wrapped sink is closed even when finalizing fails, and the first error is rethrown.
        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) {
                thrown = e
            }
        }
        thrown?.let { throw it }
    }

}
