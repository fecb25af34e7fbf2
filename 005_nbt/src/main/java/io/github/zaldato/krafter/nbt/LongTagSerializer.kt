/*
 * Connects LongTag to kotlinx.serialization as a LONG primitive whose descriptor is named after
 * this serializer's qualified class name. Both directions first switch the generic encoder or
 * decoder to its tag form, then write or read only the raw long.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LongTagSerializer : KSerializer<LongTag> {
    override val descriptor = PrimitiveSerialDescriptor(
        LongTagSerializer::class.qualifiedName!!,
        PrimitiveKind.LONG
    )

    override fun deserialize(decoder: Decoder): LongTag {
        val input = decoder.asTagDecoder()
        // The long that was read is wrapped again, so decoding yields a LongTag rather than a bare
        // Long.
        return LongTag(input.decodeLong())
    }

    override fun serialize(encoder: Encoder, value: LongTag) {
        val output = encoder.asTagEncoder()
        output.encodeLong(value.value)
    }
}
