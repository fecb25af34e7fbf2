/*
 * Decodes a class-like structure from one CompoundTag. decodeElementIndex walks the compound's
 * keys in order, maps each key to a descriptor index and records it as seen. It then hands out
 * whatever leftOutNullIndex picks from the unseen fields. Each step sets currentName, which
 * currentElement and decodeNotNullMark read. The cursor is never reset, so one instance decodes
 * its structure once.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

/**
 * [TagDecoder] 的实现
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal open class TagTreeDecoder(
    nbt: NBT,
    override val value: CompoundTag,
    private val polyDiscriminator: String? = null,
    private val polyDescriptor: SerialDescriptor? = null
) : AbstractTagTreeDecoder(nbt, value) {

    /**
     * Cursor into keys; it only moves forward.
     */
    private var position = 0
    private val keys = value.keys.toList()
    /**
     * Descriptor indices already returned from the compound's keys.
     */
    private val seen = HashSet<Int>()

    private fun coerceInputValue(descriptor: SerialDescriptor, index: Int, tag: String): Boolean {
        return false
    }

    override fun currentElement(name: String): Tag = value.getValue(name)

    /**
     * Goes through the compound's entries in order, then through the fields left out as null.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (position < keys.size) {
            val name = keys[position++]
            // A key with no matching element gives a negative index and is skipped.
            val index = descriptor.knownElementIndex(nbt, name, polyDiscriminator)
            if (index >= 0) {
                seen += index
                currentName = name
                return index
            }
        }
        // Once the keys are used up, only fields absent from seen can be returned here.
        return descriptor.leftOutNullIndex(seen).also {
            if (it >= 0) currentName = descriptor.getElementName(it)
        }
    }

    /**
     * A field reached through leftOutNullIndex has no entry in the compound, so it decodes as
     * null.
     */
    override fun decodeNotNullMark(): Boolean = currentName.let { it == null || it in value }

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder {
        return TODO("Not yet implemented")
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // Reusing this decoder keeps the polymorphic object's fields on the same compound and
        // cursor.
        return if (descriptor == polyDescriptor) this else super.beginStructure(descriptor)
    }

    override fun endStructure(descriptor: SerialDescriptor) {}
}
