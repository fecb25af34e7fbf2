/*
 * Converts an IntTag to and from a single int through the tag encoder and decoder, in the same way
 * as the float serializer.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object IntTagSerializer : KSerializer<IntTag> {
    /**
     * The serial name is the package plus this object's simple name, giving
     * io.github.zaldato.krafter.nbt.IntTagSerializer.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "io.github.zaldato.krafter.nbt.${this::class.simpleName}",
        PrimitiveKind.INT
    )

    override fun deserialize(decoder: Decoder): IntTag {
        return IntTag(decoder.asTagDecoder().decodeInt())
    }

    override fun serialize(encoder: Encoder, value: IntTag) {
        encoder.asTagEncoder().encodeInt(value.value)
    }
}
