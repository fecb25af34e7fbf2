package io.github.zaldato.krafter.nbt

import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * The main entry point to work with SNBT serialization.
 *
 * @param configuration custom configuration of the SNBT format.
 */
sealed class SNBT(
    val configuration: SNBTConfiguration,
    override val serializersModule: SerializersModule
) : StringFormat, NBTFormat {
    /**
     * Deserializes the given [string] content to a value of type [T] using the given [deserializer].
     */
    override fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T {
        TODO("Not yet implemented")
    }

    /**
     * Serializes the [value] with the given [serializer] to a string.
     */
    override fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String {
        TODO("Not yet implemented")
    }

    /**
     * Serializes the [value] with the given [serializer] into an equivalent [Tag] representation.
     */
    override fun <T> encodeToTag(serializer: SerializationStrategy<T>, value: T): Tag {
        TODO("Not yet implemented")
    }

    /**
     * Deserializes the given [tag] into a value of type [T] using the given [deserializer].
     */
    override fun <T> decodeFromTag(deserializer: DeserializationStrategy<T>, tag: Tag): T {
        TODO("Not yet implemented")
    }

    override fun <T> encodeToSink(serializer: SerializationStrategy<T>, value: T, sink: Sink) {
        TODO("Not yet implemented")
    }

    override fun <T> decodeFromSource(deserializer: DeserializationStrategy<T>, source: Source): T {
        TODO("Not yet implemented")
    }

    /**
     * Default instance of SNBT
     */
    companion object Default : SNBT(SNBTConfiguration(), EmptySerializersModule())
}

internal class SNBTImpl(configuration: SNBTConfiguration, serializersModule: SerializersModule) :
    SNBT(configuration, serializersModule)
