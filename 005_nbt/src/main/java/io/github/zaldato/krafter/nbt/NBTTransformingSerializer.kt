package io.github.zaldato.krafter.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A [KSerializer] that transforms the serialized structure of custom serializer [tSerializer] on the fly.
 *
 * This class provides the infrastructure that transforms [Tag], i.e. converts the input before deserializing it
 * via [transformDeserialize] or transforms the output before serializing it via [transformSerialize].
 */
abstract class NBTTransformingSerializer<T : Any> (private val tSerializer: KSerializer<T>) : KSerializer<T> {
    /**
     * The exact same serial descriptor as the one of [tSerializer].
     */
    override val descriptor: SerialDescriptor
        get() = tSerializer.descriptor

    /**
     * Transforms the representation that the [NBT] produced before decoding it using
     * the [deserialization strategy][tSerializer] for the wrapped type.
     */
    protected open fun transformDeserialize(tag: Tag): Tag = tag

    /**
     * Transforms the representation produced by the [serialization strategy][tSerializer] of the wrapped type.
     * Once this function has executed, the [NBT] proceeds encoding this transformed element.
     */
    protected open fun transformSerialize(tag: Tag): Tag = tag

    /**
     * Adds [transformSerialize] satisfying the contract of [SerializationStrategy] to the given [encoder].
     */
    final override fun serialize(encoder: Encoder, value: T) {
        // Encodes the value to a whole Tag first, so the transform can see and rewrite its full
        // structure. The result is then written as one tag.
        val output = encoder.asTagEncoder()
        val element = output.nbt.encodeToTag(tSerializer, value)
        output.encodeTag(transformSerialize(element))
    }

    /**
     * Decodes a [Tag], [transforms][transformDeserialize] it
     * and deserializes the result using [tSerializer].
     */
    final override fun deserialize(decoder: Decoder): T {
        // Reads the entire tag before decoding, so the transform runs on the complete input. The
        // wrapped serializer then decodes from that tag, not from the stream.
        val input = decoder.asTagDecoder()
        val element = input.decodeTag()
        return input.nbt.decodeFromTag(tSerializer, transformDeserialize(element))
    }
}
