@file:JvmName("CipherKt")
@file:OptIn(UnsafeIoApi::class, InternalIoApi::class)

package io.github.zaldato.krafter.crypto

import kotlin.math.min

import kotlinx.io.Buffer
import kotlinx.io.InternalIoApi
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.UnsafeIoApi
import kotlinx.io.unsafe.UnsafeBufferOperations

fun Cipher.sink(sink: Sink): CipherSink = CipherSink(sink, this)

fun Cipher.source(source: Source): CipherSource = CipherSource(source, this)

fun Cipher.doFinal(source: Source): Buffer =
    Buffer().let { buffer ->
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
        buffer
    }
