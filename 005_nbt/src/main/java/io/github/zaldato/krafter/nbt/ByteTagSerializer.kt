/*
 * Writes and reads a ByteTag as one primitive byte, available only through tag encoders and
 * decoders.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object ByteTagSerializer : KSerializer<ByteTag> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("io.github.zaldato.krafter.nbt.ByteTagSerializer", PrimitiveKind.BYTE)

    /**
     * asTagDecoder rejects other decoders before the byte is decoded; the result is wrapped
     * without range checks, since any byte is valid.
     */
    override fun deserialize(decoder: Decoder): ByteTag = ByteTag(decoder.asTagDecoder().decodeByte())

    override fun serialize(
        encoder: Encoder,
        value: ByteTag,
    ) {
        // The encoder is checked the same way before the byte is written.
        encoder.asTagEncoder().encodeByte(value.value)
    }
}
