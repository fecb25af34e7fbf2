/*
 * Holds an int array as a tag whose equality and hash follow the array contents, so two tags with
 * equal elements are equal. It prints as [I;1,2,3].
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@Serializable(with = IntArrayTagSerializer::class)
class IntArrayTag(val array: IntArray) : Tag {
    /**
     * Clones the source array, so a later set on the copy leaves the original tag unchanged.
     */
    constructor(tag: IntArrayTag) : this(tag.array.clone())

    val size get() = array.size

    override fun hashCode(): Int {
        return array.contentHashCode()
    }

    operator fun set(index: Int, value: Int) {
        array[index] = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IntArrayTag

        return array.contentEquals(other.array)
    }

    override fun toString(): String {
        return array.joinToString(",", "[I;", "]")
    }
}
