/*
 * Serializes a ByteArrayTag as its plain byte array by delegating to the built-in byte-array
 * serializer, while refusing any encoder or decoder that is not a tag one.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object ByteArrayTagSerializer : KSerializer<ByteArrayTag> {
    /**
     * Reuses the byte-array descriptor's shape under its own serial name, so formats treat the tag
     * exactly like a ByteArray.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = SerialDescriptor(
        "io.github.zaldato.krafter.nbt.ByteArrayTagSerializer",
        ByteArraySerializer().descriptor
    )

    override fun deserialize(decoder: Decoder): ByteArrayTag {
        // asTagDecoder rejects non-tag decoders before any bytes are read.
        val array = decoder.asTagDecoder().decodeSerializableValue(ByteArraySerializer())
        return ByteArrayTag(array)
    }

    override fun serialize(
        encoder: Encoder,
        value: ByteArrayTag,
    ) {
        // Writes the backing array itself, not a copy.
        encoder.asTagEncoder().encodeSerializableValue(ByteArraySerializer(), value.array)
    }
}
