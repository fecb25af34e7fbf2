/*
 * Reads binary NBT from a kotlinx-io Source, with the number format chosen by variant. Java is
 * big-endian and Bedrock is little-endian, while BedrockNetwork uses zigzag varints for ints and
 * longs and a varint for string lengths. readTagPayload reads a payload for a known type and
 * recurses into lists (element type, count, payloads) and compounds (type, name and payload
 * triples until END). Callers read the root's type and name themselves. The variant defaults to
 * Bedrock.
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
import io.github.zaldato.krafter.nbt.NBTVariant
import io.github.zaldato.krafter.nbt.ShortTag
import io.github.zaldato.krafter.nbt.StringTag
import io.github.zaldato.krafter.nbt.Tag

import kotlinx.io.Source
import kotlinx.io.readByteArray
import kotlinx.io.readIntLe
import kotlinx.io.readLongLe
import kotlinx.io.readShortLe
import kotlinx.io.readString
import kotlinx.serialization.SerializationException

class BinaryTagReader(
    private val source: Source,
    private val variant: NBTVariant = NBTVariant.Bedrock
) {
    fun readByte() = source.readByte()
    /**
     * Shorts are two fixed bytes under both Bedrock variants.
     */
    fun readShort() = if (variant == NBTVariant.Java) source.readShort() else source.readShortLe()
    fun readInt() = when (variant) {
        NBTVariant.Java -> source.readInt()
        NBTVariant.Bedrock -> source.readIntLe()
        // For example, the byte 0x03 reads as varint 3, which zigzag-decodes to -2; toInt keeps
        // the low 32 bits.
        NBTVariant.BedrockNetwork -> zigZagDecode(readVarInt()).toInt()
    }
    fun readLong() = when (variant) {
        NBTVariant.Java -> source.readLong()
        NBTVariant.Bedrock -> source.readLongLe()
        NBTVariant.BedrockNetwork -> zigZagDecode(readVarInt())
    }
    private fun readBytes(n: Int) = source.readByteArray(n)
    // Floats and doubles are fixed-size under every variant, little-endian but for Java
    fun readFloat() = Float.fromBits(if (variant == NBTVariant.Java) source.readInt() else source.readIntLe())
    fun readDouble() = Double.fromBits(if (variant == NBTVariant.Java) source.readLong() else source.readLongLe())
    fun readString(): String {
        // BedrockNetwork writes the UTF-8 length as an unsigned varint, the others as an unsigned short
        val len = if (variant == NBTVariant.BedrockNetwork) readVarInt() else readShort().toLong() and 0xFFFF
        return source.readString(len)
    }

    /**
     * Reads what BinaryTagWriter.writeVarInt writes: seven bits a byte, least significant first.
     */
    private fun readVarInt(): Long {
        var result = 0L
        var shift = 0
        do {
            val byte = readByte().toLong()
            // For example, the bytes 0xAC 0x02 give 0x2C or (2 shl 7), which is 300.
            result = result or ((byte and 0x7F) shl shift)
            shift += 7
        } while (byte and 0x80 != 0L)
        return result
    }

    /**
     * An even n maps to n/2 and an odd n maps to -(n+1)/2, so 4 gives 2 and 5 gives -3.
     */
    private fun zigZagDecode(n: Long): Long = (n ushr 1) xor -(n and 1)

    fun readByteArray(): ByteArray {
        val len = readArrayLength()
        return readBytes(len)
    }

    fun readIntArray(): IntArray {
        val len = readArrayLength()
        // Under BedrockNetwork each element is a varint of at least one byte
        source.require(len.toLong() * if (variant == NBTVariant.BedrockNetwork) 1 else Int.SIZE_BYTES)
        return IntArray(len) { readInt() }
    }

    private fun readArrayLength(): Int {
        val len = readInt()
        if (len < 0) throw SerializationException("Negative array length: $len")
        return len
    }

    fun readTagType(): TagType {
        val type = readByte().toInt()
        // The type byte is used as an ordinal, so the order of TagType must match the NBT type
        // ids.
        return TagType.entries[type]
    }

    fun readTagPayload(tagType: TagType): Tag = when (tagType) {
        // END only marks the close of a compound and is never followed by a payload.
        TagType.END -> throw SerializationException("EndTag doesn't have a payload")
        TagType.BYTE -> ByteTag(readByte())
        TagType.SHORT -> ShortTag(readShort())
        TagType.INT -> IntTag(readInt())
        TagType.LONG -> LongTag(readLong())
        TagType.FLOAT -> FloatTag(readFloat())
        TagType.DOUBLE -> DoubleTag(readDouble())
        TagType.BYTE_ARRAY -> ByteArrayTag(readByteArray())
        TagType.STRING -> StringTag(readString())
        TagType.LIST -> {
            val childType = readTagType()
            // A count of zero or below reads no elements.
            val len = readInt()
            val tags = mutableListOf<Tag>()
            for (i in 0..<len) {
                tags += readTagPayload(childType)
            }
            ListTag(tags)
        }

        TagType.COMPOUND -> {
            val tags = mutableMapOf<String, Tag>()
            while (true) {
                val type = readTagType()
                // END closes the compound without a name; a repeated name overwrites the earlier
                // entry in the map.
                if (type == TagType.END) break
                val name = readString()
                tags[name] = readTagPayload(type)
            }
            CompoundTag(tags)
        }

        TagType.INT_ARRAY -> IntArrayTag(readIntArray())
    }
}
