/*
 * Wraps a single byte as a tag that can also carry a boolean, printed with a b suffix.
 */
package io.github.zaldato.krafter.nbt

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable(ByteTagSerializer::class)
public value class ByteTag(public val value: Byte) : Tag {
    public constructor(booleanValue: Boolean) : this(if (booleanValue) 1 else 0)

    /**
     * Only 0 and 1 count as booleans; ByteTag(2).booleanValue throws IllegalArgumentException.
     */
    public val booleanValue: Boolean
        get() =
            when (value) {
                0.toByte() -> false
                1.toByte() -> true
                else -> throw IllegalArgumentException("Expected value to be a boolean (0 or 1), but was $value")
            }

    override fun toString(): String = "${value}b"
}
