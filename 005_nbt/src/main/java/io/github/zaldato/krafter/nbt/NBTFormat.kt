package io.github.zaldato.krafter.nbt

import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialFormat
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * Format for [NBT] instances.
 *
 */
interface NBTFormat : SerialFormat {

    /**
     * Serializes [value] into an [Tag]
     * using serialization [serializer].
     */
    fun <T> encodeToTag(serializer: SerializationStrategy<T>, value: T): Tag

    /**
     * Deserializes [tag] into a value
     * using deserialization [deserializer].
     */
    fun <T> decodeFromTag(deserializer: DeserializationStrategy<T>, tag: Tag): T

    /**
     * Serializes [value] as NBT into [sink]
     * using given serialization [serializer].
     */
    fun <T> encodeToSink(serializer: SerializationStrategy<T>, value: T, sink: Sink)

    /**
     * Deserializes NBT read from [source] into a value
     * using deserialization [deserializer].
     */
    fun <T> decodeFromSource(deserializer: DeserializationStrategy<T>, source: Source): T
}

/**
 * Serializes [value] into [sink] with the serializer of its reified type.
 */
inline fun <reified T> NBTFormat.encodeToSink(value: T, sink: Sink) = encodeToSink(serializersModule.serializer(), value, sink)

/**
 * Deserializes a value of the reified type from [source].
 */
inline fun <reified T> NBTFormat.decodeFromSource(source: Source): T = decodeFromSource(serializersModule.serializer(), source)
