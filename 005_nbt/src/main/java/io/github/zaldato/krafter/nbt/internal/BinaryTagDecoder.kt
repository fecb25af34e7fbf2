package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag
import io.github.zaldato.krafter.nbt.TagDecoder
import io.github.zaldato.krafter.nbt.TagNames
import io.github.zaldato.krafter.nbt.TypeException

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.SerializersModule

/**
 * Decodes one value of [currentTagType] from the stream; as a structure, a compound read into a
 * class by its entries' names.
 */
@ExperimentalSerializationApi
open class BinaryTagDecoder(
    override val nbt: NBT,
    val reader: BinaryTagReader
) : AbstractDecoder(), TagDecoder {
    override val serializersModule: SerializersModule = nbt.serializersModule

    /**
     * The type of the value decoded next.
     */
    var currentTagType: TagType = TagType.END

    /**
     * Set once this compound's END is read; after that no more bytes of this compound are read.
     */
    private var ended = false
    /**
     * Indices already read, so leftOutNullIndex does not report a field that was present.
     */
    private val seen = HashSet<Int>()

    fun decodeTagType(): TagType = reader.readTagType()

    /**
     * currentTagType must already hold the type of the value being begun.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = when (descriptor.checkTagType(currentTagType)) {
        // A list's payload starts with its element type.
        TagType.LIST -> BinaryTagListDecoder(nbt, reader, decodeTagType())
        // An array is read as a list whose element type is implied
        TagType.BYTE_ARRAY -> BinaryTagListDecoder(nbt, reader, TagType.BYTE)
        TagType.INT_ARRAY -> BinaryTagListDecoder(nbt, reader, TagType.INT)
        TagType.COMPOUND ->
            if (descriptor.kind == StructureKind.MAP) BinaryTagMapDecoder(nbt, reader) else BinaryTagDecoder(nbt, reader)
        else -> throw SerializationException("Expected a list or a compound for ${descriptor.serialName}, got $currentTagType")
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Each entry is a type, a name and a payload. END has no name and closes the compound.
        while (!ended) {
            currentTagType = decodeTagType()
            if (currentTagType == TagType.END) {
                ended = true
                break
            }
            // An unknown name throws unless it may be ignored. A negative index means the entry is
            // skipped.
            val index = descriptor.knownElementIndex(nbt, reader.readString())
            if (index >= 0) {
                seen += index
                return index
            }
            // An unknown entry that may be ignored is read and dropped
            reader.readTagPayload(currentTagType)
        }
        // After END, each nullable field without a default that never appeared is reported once,
        // then DECODE_DONE.
        return descriptor.leftOutNullIndex(seen)
    }

    /**
     * Past the compound's END only the fields left out as null are still asked for.
     */
    override fun decodeNotNullMark(): Boolean = !ended

    /**
     * The reader, once the value read next is stored as [type]; else [TypeException]. A value read
     * through an NBTTransformingSerializer is read as a [Tag] and checked after its transform.
     */
    private fun read(type: TagType): BinaryTagReader = reader.also { if (currentTagType != type) throw TypeException() }

    override fun decodeBoolean(): Boolean = read(TagType.BYTE).readByte() != 0.toByte()
    override fun decodeByte(): Byte = read(TagType.BYTE).readByte()
    override fun decodeShort(): Short = read(TagType.SHORT).readShort()
    override fun decodeInt(): Int = read(TagType.INT).readInt()
    override fun decodeLong(): Long = read(TagType.LONG).readLong()
    override fun decodeFloat(): Float = read(TagType.FLOAT).readFloat()
    override fun decodeDouble(): Double = read(TagType.DOUBLE).readDouble()
    override fun decodeString(): String = read(TagType.STRING).readString()
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = enumDescriptor.enumIndex(decodeString())
    override fun decodeTag(): Tag = reader.readTagPayload(currentTagType)
    override fun decodeRawString(): ByteArray = read(TagType.BYTE_ARRAY).readByteArray()

    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T =
        decodeSerializableValuePolymorphic(deserializer)
}

/**
 * Reads the root: its type and name, then its value.
 */
@ExperimentalSerializationApi
class BinaryRootTagDecoder(nbt: NBT, reader: BinaryTagReader) : BinaryTagDecoder(nbt, reader) {
    fun decodeRootTagName(): String {
        // The root's name follows its type and comes before its value.
        currentTagType = decodeTagType()
        return reader.readString()
    }
}

/**
 * The element named [name], also by its @TagNames when useAlternativeNames; an unknown name fails
 * unless ignoreUnknownKeys or it is [ignored] (a class discriminator).
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun SerialDescriptor.knownElementIndex(nbt: NBT, name: String, ignored: String? = null): Int {
    var index = getElementIndex(name)
    if (index == CompositeDecoder.UNKNOWN_NAME && nbt.configuration.useAlternativeNames) {
        // Alternative names are tried only when the serial name is unknown. The first element
        // whose TagNames contains the name wins.
        index = (0..<elementsCount).firstOrNull { i ->
            getElementAnnotations(i).any { it is TagNames && name in it.name }
        } ?: CompositeDecoder.UNKNOWN_NAME
    }
    // The ignored name returns UNKNOWN_NAME without throwing, so the caller drops the entry.
    if (index == CompositeDecoder.UNKNOWN_NAME && name != ignored && !nbt.configuration.ignoreUnknownKeys) {
        throw SerializationException("Unknown key '$name' in $serialName")
    }
    return index
}

/**
 * The next nullable field without a default that the compound left out, or DECODE_DONE.
 */
internal fun SerialDescriptor.leftOutNullIndex(seen: MutableSet<Int>): Int =
    (0..<elementsCount).firstOrNull {
        // Optional fields keep their defaults. Only nullable fields with no default are filled
        // with null; Sample.absent is an example.
        it !in seen && !isElementOptional(it) && getElementDescriptor(it).isNullable
    }?.also { seen += it } ?: CompositeDecoder.DECODE_DONE

/**
 * The [found] type, or [TypeException] when a structure stored as it is begun for this descriptor.
 * A list may also be stored as an array.
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun SerialDescriptor.checkTagType(found: TagType): TagType {
    // A list descriptor also accepts byte and int arrays.
    val expected = if (kind == StructureKind.LIST) listOf(TagType.LIST, TagType.BYTE_ARRAY, TagType.INT_ARRAY) else listOf(TagType.COMPOUND)
    return found.also { if (it !in expected) throw TypeException() }
}

/**
 * Enums are stored by their constant's name.
 */
internal fun SerialDescriptor.enumIndex(name: String): Int =
    getElementIndex(name).also { if (it < 0) throw SerializationException("$serialName has no value '$name'") }
