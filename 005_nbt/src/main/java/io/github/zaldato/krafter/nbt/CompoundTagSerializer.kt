/*
 * Serializes a CompoundTag as a map of string keys to tags, with TagSerializer handling each
 * value, and works only with tag encoders and decoders.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object CompoundTagSerializer : KSerializer<CompoundTag> {
    /**
     * Gives the map descriptor the compound's own serial name, so formats see a string-to-tag map.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor =
        SerialDescriptor(
            "io.github.zaldato.krafter.nbt.CompoundTag",
            mapSerialDescriptor<String, Tag>(),
        )

    override fun serialize(
        encoder: Encoder,
        value: CompoundTag,
    ) {
        // Fails early if the encoder is not a tag encoder
        encoder.asTagEncoder()
        // Passing the CompoundTag directly works because it is a Map; entries are written in its
        // insertion order.
        MapSerializer(String.serializer(), TagSerializer).serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): CompoundTag {
        // Fails early if the decoder is not a tag decoder
        decoder.asTagDecoder()
        // The decoded map is copied into a new CompoundTag through putAll; if a key repeats, the
        // later value wins.
        return CompoundTag(MapSerializer(String.serializer(), TagSerializer).deserialize(decoder))
    }
}
