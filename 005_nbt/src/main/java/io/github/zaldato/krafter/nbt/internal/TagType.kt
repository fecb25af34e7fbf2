/*
 * Ties each kind of NBT tag to a numeric ID through the enum ordinal. getById maps IDs 0 to 11 to
 * a type, and getTagType picks the type of a tag instance.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.ByteArrayTag
import io.github.zaldato.krafter.nbt.ByteTag
import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.DoubleTag
import io.github.zaldato.krafter.nbt.FloatTag
import io.github.zaldato.krafter.nbt.IntArrayTag
import io.github.zaldato.krafter.nbt.IntTag
import io.github.zaldato.krafter.nbt.ListTag
import io.github.zaldato.krafter.nbt.LongTag
import io.github.zaldato.krafter.nbt.ShortTag
import io.github.zaldato.krafter.nbt.StringTag
import io.github.zaldato.krafter.nbt.Tag

/**
 * The constant order is the ID. For example, COMPOUND has ordinal 10, so reordering the constants
 * changes every ID.
 */
enum class TagType {
    END,
    BYTE,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    BYTE_ARRAY,
    STRING,
    LIST,
    COMPOUND,
    INT_ARRAY;

    companion object {
        fun getById(id: Int): TagType {
            // IDs outside 0..11 throw IllegalArgumentException before entries is indexed.
            require(id in 0..11) { "ID :$id is not a valid ID of Tag!" }
            return entries[id]
        }

        fun getTagType(tag: Tag): TagType {
            // As an expression with no else branch, this when compiles only while it covers every
            // Tag subtype.
            return when(tag) {
                is ByteArrayTag -> BYTE_ARRAY
                is ByteTag -> BYTE
                is CompoundTag -> COMPOUND
                is DoubleTag -> DOUBLE
                is FloatTag -> FLOAT
                is IntArrayTag -> INT_ARRAY
                is IntTag -> INT
                is ListTag<*> -> LIST
                is LongTag -> LONG
                is ShortTag -> SHORT
                is StringTag -> STRING
            }
        }
    }
}
