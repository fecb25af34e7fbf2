/*
 * Writes and reads a DoubleTag as one primitive double through tag encoders and decoders only.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object DoubleTagSerializer : KSerializer<DoubleTag> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("io.github.zaldato.krafter.nbt.DoubleTagSerializer", PrimitiveKind.DOUBLE)

    /**
     * asTagDecoder rejects other decoders before the value is read.
     */
    override fun deserialize(decoder: Decoder): DoubleTag = DoubleTag(decoder.asTagDecoder().decodeDouble())

    override fun serialize(
        encoder: Encoder,
        value: DoubleTag,
    ) {
        // The encoder goes through the same check before the double is written.
        encoder.asTagEncoder().encodeDouble(value.value)
    }
}
