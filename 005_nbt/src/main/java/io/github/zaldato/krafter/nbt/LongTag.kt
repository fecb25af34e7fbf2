/*
 * Wraps a Long as a tag; toString appends L, so 5 prints as 5L.
 */
package io.github.zaldato.krafter.nbt

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = LongTagSerializer::class)
value class LongTag(val value: Long) : Tag {
    override fun toString() = "${value}L"
}
