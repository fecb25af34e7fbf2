/*
 * Wraps a double as a tag printed with a d suffix.
 */
package io.github.zaldato.krafter.nbt

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable(DoubleTagSerializer::class)
public value class DoubleTag(public val value: Double) : Tag {
    override fun toString(): String = "${value}d"
}
