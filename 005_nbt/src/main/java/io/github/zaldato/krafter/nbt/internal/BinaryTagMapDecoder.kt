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
    /**
     * The type read before a key is kept here for the value at the next index.
     */
    private var valueTagType = TagType.END

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Even indices are keys; each key is preceded by its value's tag type, END closes the map
        val decodeKey = currentIndex and 1 == 0
        if (decodeKey) {
            valueTagType = decodeTagType()
            if (valueTagType == TagType.END) return -1
        }
        // A key is stored as the entry's name, a string
        currentTagType = if (decodeKey) TagType.STRING else valueTagType
        // Indices count both keys and values, so entry n is at indices 2n and 2n+1.
        return currentIndex++
    }
}
