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

import kotlinx.io.Sink
import kotlinx.io.writeIntLe
import kotlinx.io.writeLongLe
import kotlinx.io.writeShortLe

/**
 * Writes NBT values to the sink, choosing the byte order and integer encoding from the variant.
 * Java uses big-endian, Bedrock uses little-endian, and BedrockNetwork uses zigzag varints for Int
 * and Long (and lengths) and little-endian for the rest.
 */
class BinaryTagWriter(private val output: Sink, private val variant: NBTVariant) {

    /**
     * 写入 [Byte] 到输出流
     */
    fun writeByte(value: Byte) = output.writeByte(value)

    /**
     * 写入 [Short] 到输出流
     */
    fun writeShort(value: Short) {
        // Shorts are never varint-encoded, so BedrockNetwork shares the little-endian path with
        // Bedrock.
        if (variant == NBTVariant.Java) output.writeShort(value) else output.writeShortLe(value)
    }

    /**
     * 写入 [Int] 到输出流
     */
    fun writeInt(value: Int) {
        when (variant) {
            NBTVariant.Java -> output.writeInt(value)
            NBTVariant.Bedrock -> output.writeIntLe(value)
            // Widening to Long before zigzag keeps negatives small. For example, -1 becomes 1 and
            // is written as the single byte 0x01.
            NBTVariant.BedrockNetwork -> writeVarInt(zigZagEncode(value.toLong()))
        }
    }

    /**
     * 写入 [Long] 到输出流
     */
    fun writeLong(value: Long) {
        when (variant) {
            NBTVariant.Java -> output.writeLong(value)
            NBTVariant.Bedrock -> output.writeLongLe(value)
            NBTVariant.BedrockNetwork -> writeVarInt(zigZagEncode(value))
        }
    }

    /**
     * 写入 [Float] 到输出流
     */
    fun writeFloat(value: Float) {
        // Floats are four fixed bytes under every variant; only Java writes them big-endian.
        if (variant == NBTVariant.Java) output.writeInt(value.toRawBits()) else output.writeIntLe(value.toRawBits())
    }

    /**
     * 写入 [Double] 到输出流
     */
    fun writeDouble(value: Double) {
        // Doubles follow the same rule with eight fixed bytes.
        if (variant == NBTVariant.Java) output.writeLong(value.toRawBits()) else output.writeLongLe(value.toRawBits())
    }

    /**
     * 写入 [String] 到输出流
     */
    fun writeString(value: String) {
        // 长度前缀为 UTF-8 字节数
        val bytes = value.encodeToByteArray()
        // The length is counted in UTF-8 bytes, not chars. For example, "é" has one char but two
        // bytes.
        if (variant == NBTVariant.BedrockNetwork)
            writeVarInt(bytes.size.toLong())
        else
            writeShort(bytes.size.toShort())
        output.write(bytes)
    }

    /**
     * 写入 [ByteArray] 到输出流
     */
    fun writeByteArray(byteArray: ByteArray) {
        // Under BedrockNetwork the element count is itself a zigzag varint.
        writeInt(byteArray.size)
        output.write(byteArray)
    }

    /**
     * 写入 [IntArray] 到输出流
     */
    fun writeIntArray(intArray: IntArray) {
        writeInt(intArray.size)
        intArray.forEach { writeInt(it) }
    }

    /**
     * 写入 [TagType] 到输出流
     */
    fun writeTagType(type: TagType) {
        // The tag id is the enum ordinal, so the order of TagType must match the on-disk ids.
        writeByte(type.ordinal.toByte())
    }

    /**
     * 写入 [TagType] 和名表标签到输出流
     */
    fun writeTagHeader(type: TagType, name: String) {
        writeTagType(type)
        writeString(name)
    }

    /**
     * 写入具名标签到输出流
     */
    fun writeNamedTag(name: String, tag: Tag) {
        val type = TagType.getTagType(tag)
        writeTagHeader(type, name)
        writeTagPayload(tag)
    }

    /**
     * 写入标签载荷（不含名表标签）到输出流
     */
    fun writeTagPayload(tag: Tag) {
        when (tag) {
            is ByteTag -> writeByte(tag.value)
            is ShortTag -> writeShort(tag.value)
            is IntTag -> writeInt(tag.value)
            is LongTag -> writeLong(tag.value)
            is FloatTag -> writeFloat(tag.value)
            is DoubleTag -> writeDouble(tag.value)
            is StringTag -> writeString(tag.value)
            is ByteArrayTag -> writeByteArray(tag.array)
            is IntArrayTag -> writeIntArray(tag.array)
            is ListTag<*> -> {
                // An empty list still has to carry an element type, so BYTE is written. Only the
                // first element's type is written, so a list mixing tag types would have payloads
                // that do not match the header.
                writeTagType(if (tag.isEmpty()) TagType.BYTE else TagType.getTagType(tag.first()))
                writeInt(tag.size)
                for (t: Tag in tag) writeTagPayload(t)
            }
            is CompoundTag -> {
                tag.entries.forEach { (name, t) -> writeNamedTag(name, t) }
                // The END byte closes the compound, and readers rely on it to stop reading
                // entries.
                writeTagType(TagType.END)
            }
        }
    }

    /**
     * Writes seven bits per byte, least significant group first, and sets the high bit while more
     * bytes follow. For example, 300 is written as 0xAC 0x02. The unsigned shift ensures the loop
     * ends for negative inputs, which take ten bytes.
     */
    private fun writeVarInt(n: Long) {
        var temp: Long
        var value = n
        do {
            temp = value and 0x7F
            value = value ushr 7
            if (value != 0L) temp = temp or 0x80
            writeByte(temp.toByte())
        } while (value != 0L)
    }

    private fun zigZagEncode(n: Long): Long {
        // Maps signed values to unsigned ones: 0→0, -1→1, 1→2, -2→3.
        return n shl 1 xor (n shr 63)
    }
}
