/*
 * Wraps a string as a tag; toString just surrounds it with double quotes.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = StringTagSerializer::class)
value class StringTag(val value: String) : Tag {
    override fun toString() = "\"$value\""
}
