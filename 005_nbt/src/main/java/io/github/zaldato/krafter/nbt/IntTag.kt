/*
 * Wraps an Int as a tag that prints as the bare number, so 42 prints as 42.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = IntTagSerializer::class)
value class IntTag(val value: Int) : Tag {
    override fun toString(): String {
        return value.toString()
    }
}
