/*
 * Writes a ListTag as a plain list, using TagSerializer for each element. Reading uses the given
 * element serializer and rebuilds a ListTag, whose constructor fixes the child type from the first
 * element.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class ListTagSerializer<T : Tag>(private val elementSerializer: KSerializer<T>) : KSerializer<ListTag<T>> {
    override val descriptor: SerialDescriptor = SerialDescriptor(
        ListTag::class.qualifiedName!!,
        ListSerializer(elementSerializer).descriptor
    )

    override fun serialize(encoder: Encoder, value: ListTag<T>) {
        // The tag encoder that this returns is discarded, and writing continues on the original
        // encoder.
        encoder.asTagEncoder()
        ListSerializer(TagSerializer).serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): ListTag<T> {
        // As in serialize, the returned tag decoder is unused, and reading uses the original
        // decoder.
        decoder.asTagDecoder()
        return ListTag(
            ListSerializer(elementSerializer).deserialize(decoder)
        )
    }
}
