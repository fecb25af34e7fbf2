/*
 * Encodes kotlinx.serialization values into binary NBT through BinaryTagWriter, with one encoder
 * instance serving the root and every nested structure. Each scalar write goes through begin,
 * which either captures the value as a pending map key or runs the pending header lambda once and
 * clears it before the payload. encodeElement sets that header for each element: a class property
 * or map value gets a named entry header, and a list gets its element type and size only before
 * its first element. A polymorphic value stores a discriminator, which the next beginStructure
 * writes as the compound's first entry.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag
import io.github.zaldato.krafter.nbt.TagEncoder

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.findPolymorphicSerializer
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.SerializersModule

@OptIn(InternalSerializationApi::class)
@ExperimentalSerializationApi
class BinaryTagEncoder(
    override val nbt: NBT,
    val writer: BinaryTagWriter
) : AbstractEncoder(), TagEncoder {
    override val serializersModule: SerializersModule = nbt.serializersModule

    /**
     * Writes what goes before the next value once its type is known: the root's or an entry's
     * header, or a list's element type and size before its first element.
     */
    private var header: ((TagType) -> Unit)? = { writer.writeTagHeader(it, "") }

    /**
     * The next value is a map key: it names the entry instead of being written.
     */
    private var mapKey = false
    /**
     * The key text from the last even map index, used as the entry name by the following odd
     * index; for {"a": 1}, index 0 stores "a" and index 1 writes an INT header named "a".
     */
    private var mapKeyName = ""
    /**
     * Set by beginCollection and copied into the list header when element 0 starts.
     */
    private var listSize = 0

    /**
     * The discriminator entry that the next compound starts with, for a sealed class.
     */
    private var discriminator: Pair<String, String>? = null

    /**
     * NaN and the infinities are written only with allowSpecialFloatingPointValues.
     */
    private fun checkFinite(finite: Boolean, value: Any) {
        if (!finite && !nbt.configuration.allowSpecialFloatingPointValues) {
            throw SerializationException("$value is not finite; allowSpecialFloatingPointValues lets it be written")
        }
    }

    /**
     * Returns whether the value's payload is to be written.
     */
    private fun begin(type: TagType, value: Any? = null): Boolean {
        // For a key, false makes the caller skip the payload, and the header is left unset until
        // encodeElement prepares the value's header.
        if (mapKey) {
            mapKey = false
            mapKeyName = value.toString()
            return false
        }
        // Clearing the header means that list elements after the first, which get no new header
        // from encodeElement, write only their payloads.
        header?.invoke(type)
        header = null
        return true
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        // MAP and class kinds both open a COMPOUND; begin's result is not checked here.
        begin(if (descriptor.kind == StructureKind.LIST) TagType.LIST else TagType.COMPOUND)
        // Written right after the compound's header so that it comes first, and cleared so that
        // nested structures do not repeat it.
        discriminator?.let { (key, serialName) ->
            writer.writeTagHeader(TagType.STRING, key)
            writer.writeString(serialName)
            discriminator = null
        }
        return this
    }

    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
        beginStructure(descriptor)
        listSize = collectionSize
        // An empty list has no element to trigger its header, so an element type of BYTE and a
        // size of 0 are written here.
        if (descriptor.kind == StructureKind.LIST && collectionSize == 0) {
            writer.writeTagType(TagType.BYTE)
            writer.writeInt(0)
        }
        return this
    }

    override fun encodeBoolean(value: Boolean) {
        if (begin(TagType.BYTE, value)) writer.writeByte(if (value) 1 else 0)
    }

    override fun encodeByte(value: Byte) {
        if (begin(TagType.BYTE, value)) writer.writeByte(value)
    }

    override fun encodeDouble(value: Double) {
        checkFinite(value.isFinite(), value)
        if (begin(TagType.DOUBLE, value)) writer.writeDouble(value)
    }

    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
        when (descriptor.kind) {
            // NBT lists hold a single type, so only element 0 writes the element type and the size
            // captured from listSize.
            StructureKind.LIST -> if (index == 0) {
                val size = listSize
                header = {
                    writer.writeTagType(it)
                    writer.writeInt(size)
                }
            }
            // An even index marks the next value as a key, and an odd index names the entry after
            // the stored key.
            StructureKind.MAP -> if (index % 2 == 0) mapKey = true else {
                val name = mapKeyName
                header = { writer.writeTagHeader(it, name) }
            }
            else -> {
                val name = descriptor.getElementName(index)
                header = { writer.writeTagHeader(it, name) }
            }
        }
        return true
    }

    /**
     * A null element is left out of its compound.
     */
    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?
    ) {
        if (value != null) encodeSerializableElement(descriptor, index, serializer, value)
    }

    override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        when {
            // Byte and int arrays become NBT array tags instead of lists, matched by identity with
            // the library's serializers.
            serializer === ByteArraySerializer() -> if (begin(TagType.BYTE_ARRAY)) writer.writeByteArray(value as ByteArray)
            serializer === IntArraySerializer() -> if (begin(TagType.INT_ARRAY)) writer.writeIntArray(value as IntArray)
            serializer is AbstractPolymorphicSerializer<*> -> {
                @Suppress("UNCHECKED_CAST")
                val actual = (serializer as AbstractPolymorphicSerializer<Any>).findPolymorphicSerializer(this, value as Any)
                // The key comes from classDiscriminator on the base descriptor, and the value is
                // the concrete class's serial name.
                discriminator = serializer.descriptor.classDiscriminator(nbt) to actual.descriptor.serialName
                actual.serialize(this, value)
            }
            else -> serializer.serialize(this, value)
        }
    }

    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        // An enum is stored as a STRING tag holding its element name.
        encodeString(enumDescriptor.getElementName(index))
    }

    @ExperimentalSerializationApi
    override fun encodeFloat(value: Float) {
        checkFinite(value.isFinite(), value)
        if (begin(TagType.FLOAT, value)) writer.writeFloat(value)
    }

    override fun encodeInt(value: Int) {
        if (begin(TagType.INT, value)) writer.writeInt(value)
    }

    override fun encodeLong(value: Long) {
        if (begin(TagType.LONG, value)) writer.writeLong(value)
    }

    override fun encodeShort(value: Short) {
        if (begin(TagType.SHORT, value)) writer.writeShort(value)
    }

    override fun encodeString(value: String) {
        if (begin(TagType.STRING, value)) writer.writeString(value)
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        // A compound ends in END; a list's size was written before its elements
        if (descriptor.kind != StructureKind.LIST) writer.writeTagType(TagType.END)
    }

    @ExperimentalSerializationApi
    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean {
        // Defaults are written only when encodeDefault is set.
        return nbt.configuration.encodeDefault
    }

    override fun encodeTag(tag: Tag) {
        // The tag's own type picks the header, and the writer serialises its payload.
        if (begin(TagType.getTagType(tag), tag)) writer.writeTagPayload(tag)
    }

    override fun encodeRawString(byteArray: ByteArray) {
        if (begin(TagType.BYTE_ARRAY)) writer.writeByteArray(byteArray)
    }
}
