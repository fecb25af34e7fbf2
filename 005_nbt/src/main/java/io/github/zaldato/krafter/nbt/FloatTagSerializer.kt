/*
 * Converts a FloatTag to and from a single float. Both directions go through the tag encoder or
 * decoder returned by asTagEncoder and asTagDecoder, not the plain Encoder or Decoder.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FloatTagSerializer : KSerializer<FloatTag> {
    /**
     * The serial name is the package plus this object's simple name, giving
     * io.github.zaldato.krafter.nbt.FloatTagSerializer.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "io.github.zaldato.krafter.nbt.${this::class.simpleName}",
        PrimitiveKind.FLOAT
    )

    override fun deserialize(decoder: Decoder): FloatTag {
        return FloatTag(decoder.asTagDecoder().decodeFloat())
    }

    override fun serialize(encoder: Encoder, value: FloatTag) {
        encoder.asTagEncoder().encodeFloat(value.value)
    }
}
