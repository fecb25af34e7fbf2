package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.NBT

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(InternalSerializationApi::class)
@ExperimentalSerializationApi
class BinaryTagMapDecoder(
    nbt: NBT,
    reader: BinaryTagReader
) : BinaryTagDecoder(nbt, reader) {
    private var currentIndex = 0

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Even indices are keys; each key is preceded by its tag type, END closes the map
        val decodeKey = currentIndex and 1 == 0
        if (decodeKey) {
            currentTagType = decodeTagType()
            if (currentTagType == TagType.END) return -1
        }
        return currentIndex++
    }

    /**
     * A key is read while [currentTagType] holds its value's type, so only a value is checked.
     */
    override fun decodeString(): String = if (currentIndex and 1 == 1) reader.readString() else super.decodeString()
}
