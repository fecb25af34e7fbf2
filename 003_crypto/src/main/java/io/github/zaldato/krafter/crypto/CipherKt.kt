@file:JvmName("CipherKt")
@file:OptIn(UnsafeIoApi::class, InternalIoApi::class)

package io.github.zaldato.krafter.crypto

import kotlin.math.min

import kotlinx.io.Buffer
import kotlinx.io.InternalIoApi
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.UnsafeIoApi
import kotlinx.io.readByteArray
import kotlinx.io.unsafe.UnsafeBufferOperations

fun Cipher.sink(sink: Sink): CipherSink = CipherSink(sink, this)

fun Cipher.source(source: Source): CipherSource = CipherSource(source, this)

fun Cipher.doFinal(source: Source): Buffer =
    Buffer().let { buffer ->
        if (algorithm == CipherAlgorithm.AES256_ECB) {
            // ECB pads or unpads over the whole input, so it is finished in one call
            val input = source.readByteArray()
            val output = ByteArray(input.size + 0x10)
            buffer.write(output, 0, doFinal(input, 0, input.size, output, 0))
        } else {
            while (!source.exhausted()) {
                UnsafeBufferOperations.readFromHead(source.buffer) { input, inputOffset, inputLimit ->
                    val size = inputLimit - inputOffset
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
