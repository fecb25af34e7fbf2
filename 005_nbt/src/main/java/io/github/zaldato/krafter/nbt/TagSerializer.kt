/*
 * Serializes Tag by skipping element-by-element encoding. It casts the encoder or decoder to the
 * NBT-specific interface and passes the whole tag through, so with any other format it throws.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@ExperimentalSerializationApi
object TagSerializer : KSerializer<Tag> {
    /**
     * Declares no elements, because the tag's structure is written and read entirely by encodeTag
     * and decodeTag.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("io.github.zaldato.krafter.nbt.Tag")

    override fun deserialize(decoder: Decoder): Tag = decoder.asTagDecoder().decodeTag()

    override fun serialize(encoder: Encoder, value: Tag) {
        encoder.asTagEncoder().encodeTag(value)
    }
}
