/*
 * Maps a ByteArray to and from a raw string by handing it straight to the tag encoder's
 * encodeRawString and the tag decoder's decodeRawString.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
object RawStringTagSerializer : KSerializer<ByteArray> {
    /**
     * Reuses the byte-array descriptor's shape under this object's qualified name.
     */
    override val descriptor = SerialDescriptor(this::class.qualifiedName!!, ByteArraySerializer().descriptor)

    override fun deserialize(decoder: Decoder): ByteArray =
        decoder.asTagDecoder().decodeRawString()

    override fun serialize(encoder: Encoder, value: ByteArray) =
        encoder.asTagEncoder().encodeRawString(value)
}
