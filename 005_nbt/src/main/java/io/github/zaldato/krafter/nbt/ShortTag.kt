/*
 * Wraps a short as a tag; toString appends the suffix, e.g. 5s.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = ShortTagSerializer::class)
value class ShortTag(val value: Short) : Tag {
    override fun toString() = "${value}s"
}
