/*
 * Encoder counterpart of TagDecoder. It writes whole Tag values and raw string bytes, and exposes
 * the NBT instance.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder

@ExperimentalSerializationApi
interface TagEncoder : Encoder, CompositeEncoder {
    val nbt: NBT

    fun encodeTag(tag: Tag)

    fun encodeRawString(byteArray: ByteArray)
}
