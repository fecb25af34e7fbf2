/*
 * Carries a ShortTag through the tag encoder and decoder as a plain short, unwrapping it on write
 * and wrapping it again on read.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
object ShortTagSerializer : KSerializer<ShortTag> {
    /**
     * A primitive SHORT kind under this object's qualified name, matching the single short it
     * writes.
     */
    override val descriptor = PrimitiveSerialDescriptor(this::class.qualifiedName!!, PrimitiveKind.SHORT)

    override fun deserialize(decoder: Decoder): ShortTag =
        ShortTag(decoder.asTagDecoder().decodeShort())

    override fun serialize(encoder: Encoder, value: ShortTag) =
        encoder.asTagEncoder().encodeShort(value.value)
}
