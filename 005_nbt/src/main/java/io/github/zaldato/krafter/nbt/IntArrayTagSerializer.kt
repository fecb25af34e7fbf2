/*
 * Writes an IntArrayTag as its raw int array with the library IntArraySerializer, after switching
 * to the tag encoder or decoder. Decoding wraps the decoded array directly in a new tag.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object IntArrayTagSerializer : KSerializer<IntArrayTag> {
    override fun deserialize(decoder: Decoder): IntArrayTag {
        return IntArrayTag(
            decoder.asTagDecoder().decodeSerializableValue(IntArraySerializer())
        )
    }

    override fun serialize(encoder: Encoder, value: IntArrayTag) {
        encoder.asTagEncoder().encodeSerializableValue(IntArraySerializer(), value.array)
    }

    /**
     * Wraps the int array descriptor under a new serial name built from the package and this
     * object's simple name.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor(
        "io.github.zaldato.krafter.nbt.${this::class.simpleName}",
        IntArraySerializer().descriptor
    )
}
