/*
 * Decodes the elements of an NBT list in order. All of them share entryType, which the caller
 * supplies, because elements carry no headers of their own. decodeSequentially makes the framework
 * take the element count from decodeCollectionSize, which reads an int, so decodeElementIndex only
 * counts up and never signals the end.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.NBT

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(InternalSerializationApi::class)
@ExperimentalSerializationApi
class BinaryTagListDecoder(
    nbt: NBT,
    reader: BinaryTagReader,
    val entryType: TagType
) : BinaryTagDecoder(nbt, reader) {
    private var currentIndex = 0

    init {
        // Each element's payload is read as entryType.
        currentTagType = entryType
    }
    override fun endStructure(descriptor: SerialDescriptor) {
        // Nothing to consume after the last entry
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        return currentIndex++
    }

    override fun decodeSequentially(): Boolean {
        return true
    }

    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int {
        return reader.readInt()
    }
}
