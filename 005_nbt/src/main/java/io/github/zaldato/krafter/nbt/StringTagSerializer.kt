/*
 * Carries a StringTag through the tag encoder and decoder as a plain string, unwrapping it on
 * write and wrapping it again on read.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
object StringTagSerializer : KSerializer<StringTag> {
    /**
     * A primitive STRING kind under this object's qualified name, matching the single string it
     * writes.
     */
    override val descriptor = PrimitiveSerialDescriptor(this::class.qualifiedName!!, PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): StringTag =
        StringTag(decoder.asTagDecoder().decodeString())

    override fun serialize(encoder: Encoder, value: StringTag) =
        encoder.asTagEncoder().encodeString(value.value)
}
