/*
 * Defines the NBT binary format: a sealed base that holds a configuration and a serializers
 * module, a companion default instance with one preset per variant, and a builder function. The
 * byte-array methods pass data through a kotlinx.io Buffer into encodeToSink or decodeFromSource.
 * These methods build a binary writer and encoder, or a reader and root decoder, for the
 * configured variant. Tag conversion also round-trips through bytes, so tags always match the
 * binary layout.
 */
package io.github.zaldato.krafter.nbt

import io.github.zaldato.krafter.nbt.internal.BinaryRootTagDecoder
import io.github.zaldato.krafter.nbt.internal.BinaryTagEncoder
import io.github.zaldato.krafter.nbt.internal.BinaryTagReader
import io.github.zaldato.krafter.nbt.internal.BinaryTagWriter
import kotlinx.io.Buffer
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.readByteArray
import kotlinx.serialization.BinaryFormat
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * The main entry point for serialization into NBT format.
 *
 * [NBT] provides NBT configuration choices, allows customized serialization and deserialization.
 */
sealed class NBT(val configuration: NBTConfiguration, override val serializersModule: SerializersModule) : BinaryFormat, NBTFormat {

    /**
     * Default [NBT] instance with the default configuration.
     * Also provides the preset instances for each [NBTVariant].
     */
    public companion object Default : NBT(NBTConfiguration(), EmptySerializersModule()) {

        /**
         * bedrock returns Default itself, so the builder's default starting point is the default
         * configuration.
         */
        val bedrock: NBT get() = Bedrock
        val bedrockNetwork: NBT get() = BedrockNetwork
        val java: NBT get() = Java

        // The default configuration already uses the Bedrock variant
        private val Bedrock: NBT = Default

        /**
         * Each preset changes only the variant; every other setting keeps its NBTConfiguration
         * default, for example classDiscriminator "type".
         */
        private val BedrockNetwork: NBT = NBTImpl(
            NBTConfiguration(
                variant = NBTVariant.BedrockNetwork
            ),
            EmptySerializersModule()
        )

        private val Java: NBT = NBTImpl(
            NBTConfiguration(
                variant = NBTVariant.Java
            ),
            EmptySerializersModule()
        )
    }

    override fun <T> decodeFromByteArray(
        deserializer: DeserializationStrategy<T>,
        bytes: ByteArray
    ): T {
        // Copying into a Buffer sends byte input through the same streaming path as
        // decodeFromSource.
        val source = Buffer()
        source.write(bytes)
        return decodeFromSource(deserializer, source)
    }

    override fun <T> encodeToByteArray(
        serializer: SerializationStrategy<T>,
        value: T
    ): ByteArray {
        // The Buffer collects everything encodeToSink writes, and readByteArray then drains all of
        // it.
        val buffer = Buffer()
        encodeToSink(serializer, value, buffer)
        return buffer.readByteArray()
    }

    /**
     * The tree is read back from the binary form, so it is exactly what encodeToSink writes.
     */
    override fun <T> encodeToTag(
        serializer: SerializationStrategy<T>,
        value: T
    ): Tag {
        val buffer = Buffer()
        encodeToSink(serializer, value, buffer)
        val reader = BinaryTagReader(buffer, configuration.variant)
        // The reader follows the order the writer emits: first the type marker, then the root
        // name, which is discarded, then the payload of that type.
        val type = reader.readTagType()
        reader.readString()
        return reader.readTagPayload(type)
    }

    /**
     * The tag is written as an unnamed root and decoded as decodeFromSource would read it.
     */
    override fun <T> decodeFromTag(
        deserializer: DeserializationStrategy<T>,
        tag: Tag
    ): T {
        val buffer = Buffer()
        // Writing a full named tag gives the stream the header that decodeRootTagName expects to
        // consume.
        BinaryTagWriter(buffer, configuration.variant).writeNamedTag("", tag)
        return decodeFromSource(deserializer, buffer)
    }

    override fun <T> encodeToSink(
        serializer: SerializationStrategy<T>,
        value: T,
        sink: Sink
    ) {
        // A new writer and encoder are made on every call, so no state carries over between
        // encodings.
        BinaryTagEncoder(this, BinaryTagWriter(sink, configuration.variant)).encodeSerializableValue(serializer, value)
    }

    override fun <T> decodeFromSource(
        deserializer: DeserializationStrategy<T>,
        source: Source
    ): T {
        val reader = BinaryTagReader(source, configuration.variant)
        val decoder = BinaryRootTagDecoder(this, reader)
        // This must run before decodeSerializableValue so that the reader is positioned at the
        // root payload.
        decoder.decodeRootTagName()
        return decoder.decodeSerializableValue(deserializer)
    }

}

/**
 * Concrete subclass used by the non-default presets and by builder results, since NBT itself is
 * sealed.
 */
internal class NBTImpl(configuration: NBTConfiguration, serializersModule: SerializersModule) :
    NBT(configuration, serializersModule)

@Suppress("FunctionName")
fun NBT(from: NBT = NBT.bedrock, buildAction: NBTBuilder.() -> Unit): NBT {
    /**
     * The builder copies every setting from the base instance, and the result is a new instance,
     * so the base is left unchanged.
     */
    val builder = NBTBuilder(from)
    builder.buildAction()
    val conf = builder.build()
    return NBTImpl(conf, builder.serializersModule)
}
