/*
 * Decodes a ListTag in order. decodeElementIndex hands out 0 to size-1, storing each index as a
 * decimal string in currentName. currentElement parses that string back into a list index.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.ListTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder

/**
 * 解码标签列表使用的解码器
 */
internal class TagTreeListDecoder(
    nbt: NBT,
    override val value: ListTag<*>
) : AbstractTagTreeDecoder(nbt, value) {
    private val size: Int = value.size
    /**
     * Starts at -1 so the first call returns 0.
     */
    private var currentIndex = -1

    override fun currentElement(name: String): Tag = value[name.toInt()]

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder {
        return TODO("Not yet implemented")
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // With size 2 the calls return 0, 1, then DECODE_DONE; an empty list returns DECODE_DONE
        // at once.
        return if (currentIndex < size - 1) {
            (++currentIndex).also { currentName = it.toString() }
        } else {
            DECODE_DONE
        }
    }
}
