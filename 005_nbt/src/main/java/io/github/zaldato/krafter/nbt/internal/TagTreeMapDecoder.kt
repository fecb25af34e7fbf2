package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Map 解码器
 */
internal class TagTreeMapDecoder(
    nbt: NBT,
    override val value: CompoundTag
) : TagTreeDecoder(nbt, value) {

    /**
     * Keys are captured once so that index i always maps to the same key.
     */
    private val keyList: List<String> = value.keys.toList()
    private val size: Int = keyList.size
    private var position = -1

    fun elementName(desc: SerialDescriptor, index: Int): String {
        return keyList[index]
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Each key gets one index. With 3 keys, the calls return 0, 1, 2 and then DECODE_DONE.
        if (position < size - 1) ++position else return DECODE_DONE
        return position
    }

    override fun currentElement(tag: String): Tag = value.getValue(tag)
}
