/*
 * Reads a serializable value out of an in-memory Tag tree. Each primitive read takes the current
 * tag: the element a subclass selected through currentName, or else the whole value. It then
 * checks that tag's stored TagType and unwraps it, throwing TypeException on a mismatch.
 * beginStructure checks the current tag against the descriptor's kind and hands it to a list, map
 * or compound decoder. Decoding therefore walks the tree one level per decoder.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.ByteArrayTag
import io.github.zaldato.krafter.nbt.ByteTag
import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.IntArrayTag
import io.github.zaldato.krafter.nbt.IntTag
import io.github.zaldato.krafter.nbt.ListTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag
import io.github.zaldato.krafter.nbt.TagDecoder
import io.github.zaldato.krafter.nbt.TypeException
import io.github.zaldato.krafter.nbt.byte
import io.github.zaldato.krafter.nbt.double
import io.github.zaldato.krafter.nbt.float
import io.github.zaldato.krafter.nbt.int
import io.github.zaldato.krafter.nbt.long
import io.github.zaldato.krafter.nbt.short
import io.github.zaldato.krafter.nbt.string

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.SerializersModule

/**
 * Decodes from a [Tag] tree. Each subclass names the element that decodeElementIndex chose in
 * [currentName]; before any, the decoder's whole [value] is decoded.
 */
@OptIn(ExperimentalSerializationApi::class)
internal abstract class AbstractTagTreeDecoder(
    override val nbt: NBT,
    open val value: Tag
) : AbstractDecoder(), TagDecoder {
    override val serializersModule: SerializersModule = nbt.serializersModule

    /**
     * This stays null until the subclass selects an element, so at the root the primitive reads
     * apply to the whole value.
     */
    protected var currentName: String? = null

    abstract fun currentElement(name: String): Tag

    private fun current(): Tag = currentName?.let { currentElement(it) } ?: value

    /**
     * The current tag, once it is stored as [type]; else [TypeException].
     */
    private fun current(type: TagType): Tag = current().also { if (TagType.getTagType(it) != type) throw TypeException() }

    /**
     * checkTagType lets a LIST descriptor meet only a list, byte array or int array tag, and any
     * other descriptor only a compound. That keeps the casts below valid.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        val tag = current().also { descriptor.checkTagType(TagType.getTagType(it)) }
        return when (descriptor.kind) {
            // Arrays are turned into lists so that one list decoder reads all three forms. For
            // example, an IntArrayTag of 7, -8 becomes a ListTag of IntTag(7) and IntTag(-8).
            StructureKind.LIST -> TagTreeListDecoder(
                nbt,
                when (tag) {
                    is ByteArrayTag -> ListTag(tag.array.map { ByteTag(it) })
                    is IntArrayTag -> ListTag(tag.array.map { IntTag(it) })
                    else -> tag as ListTag<*>
                }
            )
            // Maps read a compound's entries as keys and values. Every other kind is read as a
            // compound by field names.
            StructureKind.MAP -> TagTreeMapDecoder(nbt, tag as CompoundTag)
            else -> TagTreeDecoder(nbt, tag as CompoundTag)
        }
    }

    /**
     * Any byte other than 0 decodes as true.
     */
    override fun decodeBoolean(): Boolean = current(TagType.BYTE).byte != 0.toByte()
    override fun decodeByte(): Byte = current(TagType.BYTE).byte
    override fun decodeShort(): Short = current(TagType.SHORT).short
    override fun decodeInt(): Int = current(TagType.INT).int
    override fun decodeLong(): Long = current(TagType.LONG).long
    override fun decodeFloat(): Float = current(TagType.FLOAT).float
    override fun decodeDouble(): Double = current(TagType.DOUBLE).double
    override fun decodeString(): String = current(TagType.STRING).string
    /**
     * An enum is read from a string tag holding the constant's name.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = enumDescriptor.enumIndex(decodeString())
    /**
     * Returns the current tag as it is, with no type check, so a field typed Tag gets whatever is
     * stored.
     */
    override fun decodeTag(): Tag = current()
    override fun decodeRawString(): ByteArray = (current(TagType.BYTE_ARRAY) as ByteArrayTag).array

    /**
     * Every nested value goes through decodeSerializableValuePolymorphic.
     */
    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T =
        decodeSerializableValuePolymorphic(deserializer)
}
