/*
 * Wraps a Float as a tag that prints with an f suffix, so 1.5 prints as 1.5f.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = FloatTagSerializer::class)
value class FloatTag(val value: Float) : Tag {
    override fun toString(): String {
        return "${value}f"
    }
}
