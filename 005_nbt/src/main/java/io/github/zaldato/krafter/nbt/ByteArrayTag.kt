/*
 * Wraps a mutable byte array as a tag whose equality and hash follow the array contents, printed
 * as for example [B;1b,2b].
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@Serializable(ByteArrayTagSerializer::class)
public class ByteArrayTag(public val array: ByteArray) : Tag {
    /**
     * Copies the source array, so later writes through set on either tag leave the other
     * unchanged.
     */
    public constructor(tag: ByteArrayTag) : this(tag.array.copyOf())

    public val size: Int
        get() = array.size

    public operator fun set(
        index: Int,
        value: Byte,
    ) {
        array[index] = value
    }

    override fun hashCode(): Int = array.contentHashCode()

    override fun equals(other: Any?): Boolean =
        this === other || (other?.javaClass == javaClass && array.contentEquals((other as ByteArrayTag).array))

    override fun toString(): String = array.joinToString(",", "[B;", "]") { "${it}b" }
}
