/*
 * Declares the sealed root of all tags, serialized by TagSerializer, plus casting accessors.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@Serializable(with = TagSerializer::class)
sealed interface Tag

/**
 * Each accessor throws ClassCastException for another kind, e.g. byte on an IntTag.
 */
val Tag.byte get() = (this as ByteTag).value

val Tag.short get() = (this as ShortTag).value

val Tag.int get() = (this as IntTag).value

val Tag.long get() = (this as LongTag).value

val Tag.float get() = (this as FloatTag).value

val Tag.double get() = (this as DoubleTag).value

val Tag.string get() = (this as StringTag).value

val Tag.compound get() = this as CompoundTag
