/*
 * Cast helpers for NBT-only serializers such as TagSerializer. Each returns the receiver as
 * TagDecoder or TagEncoder. Otherwise it throws IllegalStateException through error(), naming the
 * receiver's actual class.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@ExperimentalSerializationApi
fun Decoder.asTagDecoder(): TagDecoder =
    this as? TagDecoder ?: error(
        "This serializer can be used only with NBT format." +
                "Expected Decoder to be TagDecoder, got ${this::class}"
    )

@ExperimentalSerializationApi
fun Encoder.asTagEncoder(): TagEncoder =
    this as? TagEncoder ?: error(
        "This serializer can be used only with NBT format." +
                "Expected Encoder to be TagEncoder, got ${this::class}"
    )
