/*
 * Decoder contract for NBT that also exposes the format instance, whole tags and raw string bytes.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

@ExperimentalSerializationApi
interface TagDecoder : Decoder, CompositeDecoder {
    val nbt: NBT

    fun decodeTag(): Tag

    fun decodeRawString(): ByteArray
}
