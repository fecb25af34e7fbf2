package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.StringTag
import io.github.zaldato.krafter.nbt.Tag

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE

/**
 * Map 解码器
 */
internal class TagTreeMapDecoder(
    nbt: NBT,
    value: CompoundTag
) : TagTreeDecoder(nbt, value) {

    /**
     * Keys are captured once so that index i always maps to the same key.
     */
    private val keyList: List<String> = value.keys.toList()
    private val size: Int = keyList.size
    private var position = -1

    fun elementName(desc: SerialDescriptor, index: Int): String {
        return keyList[index / 2]
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Each entry gets two indices, its key's and its value's. With 3 keys, the calls return 0
        // to 5 and then DECODE_DONE.
        if (position < 2 * size - 1) ++position else return DECODE_DONE
        currentName = elementName(descriptor, position)
        return position
    }

    /**
     * An even index reads the key itself, an odd one the value under it.
     */
    override fun currentElement(name: String): Tag = if (position % 2 == 0) StringTag(name) else value.getValue(name)
}
