/*
 * Stores the blocks of one sub-chunk as one value shared by every position, as a full list indexed
 * by packed position, or as nothing (void), and converts that state to and from bytes. Reads and
 * writes go through get and set, which refuse a void palette; set turns a uniform palette into a
 * full list on the first write of a different value. serialize collects the distinct values, packs
 * each block's index into little-endian 32-bit words, then writes the entry count and the entries
 * as ints or bedrock NBT. deserialize reads the same order back and unpacks the indexes into a
 * full list.
 */
package io.github.zaldato.krafter.world.chunk

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.chunk.terrain.SubChunk
import io.github.zaldato.krafter.world.pos.SubChunkBlockPos
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.io.Buffer
import kotlinx.io.Source
import kotlinx.io.readByteArray
import kotlinx.io.readIntLe
import kotlinx.io.writeIntLe
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * At most one of uniformElement and record is set at a time; when both are null the palette is
 * void.
 */
class Palette<T>() {
    /**
     * A null element leaves both fields null, so the palette starts out void.
     */
    public constructor(element: T) : this() {
        this.uniformElement = element
    }
    public constructor(record: List<T>) : this() {
        require(record.count() == SubChunk.VOLUME)
        // An ArrayList argument is kept as is rather than copied, so later changes made through
        // either reference show in the other.
        this.record = (record as? ArrayList<T>) ?: ArrayList(record)
    }
    private var uniformElement: T? = null
    private var record: ArrayList<T>? = null
    public operator fun get(pos: SubChunkBlockPos): T {
        check(!isVoid())
        // When uniformElement is set, the position is not consulted at all.
        return uniformElement ?: record!![pos.toInt()]
    }
    public operator fun get(x: Int, y: Int, z: Int): T = get(SubChunkBlockPos(x, y, z))
    public operator fun set(pos: SubChunkBlockPos, element: T) {
        check(!isVoid())
        if (isUniform()) {
            // Writing the value already held keeps the compact uniform form.
            if (element == uniformElement) return
            // Expand the uniform value into a full record before changing one block
            record = ArrayList<T>(SubChunk.VOLUME).apply {
                for (index in 0 ..< SubChunk.VOLUME) {
                    add(uniformElement!!)
                }
            }
            uniformElement = null
        }
        record!![pos.toInt()] = element
    }
    public operator fun set(x: Int, y: Int, z: Int, element: T): Unit = set(SubChunkBlockPos(x, y, z), element)
    enum class PaletteFormat(val bitsPerBlock: Int, val blocksPerWord: Int, val wordCount: Int, val mask: Int) {
        // Bits per block of 127 marks an empty palette with no words or entries; serialize picks
        // by count only among 1 to 16 bits per block, so it takes this one only for a void palette.
        PALETTE_VOID(127, 0, 0, -1),
        PALETTE_UNIFORM(0, 0, 0, 0),
        PALETTE_1(1, 32, 128, 0b1 shl 0),
        PALETTE_2(2, 16, 256, (0b1 shl 2) - 1),
        PALETTE_3(3, 10, 410, (0b1 shl 3) - 1),
        PALETTE_4(4, 8, 512, (0b1 shl 4) - 1),
        PALETTE_5(5, 6, 683, (0b1 shl 5) - 1),
        PALETTE_6(6, 5, 820, (0b1 shl 6) - 1),
        PALETTE_8(8, 4, 1024, (0b1 shl 8) - 1),
        PALETTE_16(16, 2, 2048, (0b1 shl 16) - 1);
        public companion object {
            private val formats = entries.associateBy { it.bitsPerBlock }
            public fun findFormat(bitsPerBlock: Int): PaletteFormat {
                // An unknown bits-per-block value, such as 7 or 9 from a header, throws here, so
                // deserialize stops before reading any words.
                return formats[bitsPerBlock] ?: throw Exception("$bitsPerBlock not found")
            }
        }
    }
    public fun fill(element: T) {
        record = null
        uniformElement = element
    }
    public fun clear() {
        uniformElement = null
        record = null
    }
    public fun isVoid(): Boolean {
        return uniformElement == null && record == null
    }
    public fun isUniform(): Boolean {
        return uniformElement != null
    }
    public companion object {
        public fun <T> deserialize(source: Source, deserializer: DeserializationStrategy<out T>? = null): Palette<T> {
            // Low bit flags int entries, the remaining bits hold bits per block
            val byte = source.readByte().toUByte().toUInt()
            val isInt = (byte and 1u).toInt() != 0
            val bitsPerBlock = (byte shr 1).toInt()
            val format = PaletteFormat.findFormat(bitsPerBlock)
            if (format == PaletteFormat.PALETTE_VOID) {
                return Palette()
            }
            // The words come before the palette size and the entries; the uniform format has
            // wordCount 0, so nothing is read here.
            val words = source.readByteArray(format.wordCount * 4)
            val paletteSize = when (format) {
                PaletteFormat.PALETTE_UNIFORM -> 1
                else -> source.readIntLe()
            }
            require(paletteSize >= 0) { "Invalid palette size $paletteSize" }
            // The capacity is capped so that a large declared size does not preallocate, but the
            // loop still reads paletteSize entries.
            val palettes = ArrayList<T>(minOf(paletteSize, SubChunk.VOLUME))
            if (isInt) {
                for (i in 0 ..< paletteSize) {
                    // Under erasure the cast is unchecked, so the int is stored as read whatever T
                    // is.
                    palettes.add(source.readIntLe() as T)
                }
            } else {
                // Tag entries need a deserializer; a null one throws IllegalArgumentException
                // before any entry is read.
                requireNotNull(deserializer)
                for (i in 0 ..< paletteSize) {
                    palettes.add(NBT.Default.bedrock.decodeFromSource(deserializer, source))
                }
            }
            if (format == PaletteFormat.PALETTE_UNIFORM) {
                return Palette(palettes[0])
            }
            // Each little-endian word holds blocksPerWord indexes into the palette, lowest bits first
            val wordsLe = ByteBuffer.wrap(words).order(ByteOrder.LITTLE_ENDIAN)
            val listOfRecord = ArrayList<T>(SubChunk.VOLUME)
            var index = 0
            // Reads exactly SubChunk.VOLUME indexes, and the unused bits at the top of each word
            // are ignored, e.g. the top 2 bits with PALETTE_3.
            while (index < SubChunk.VOLUME) {
                val wordIndex = index / format.blocksPerWord
                // For example, with PALETTE_3 block 23 is in word 23 / 10 = 2 at shift 3 * 3 = 9,
                // so its index is (word ushr 9) and 7.
                val shift = index % format.blocksPerWord * format.bitsPerBlock
                // An index at or past the number of entries throws IndexOutOfBoundsException.
                listOfRecord.add(palettes[(wordsLe.getInt(wordIndex * 4) ushr shift) and format.mask])
                index++
            }
            return Palette(listOfRecord)
        }
        public fun deserializeIntPalette(input: Source): Palette<Int> {
            return deserialize(input)
        }
        public inline fun <reified T> deserializeTagPalette(input: Source): Palette<T> {
            return deserialize(input, NBT.Default.bedrock.serializersModule.serializer<T>())
        }
        public fun <T> serialize(palette: Palette<T>, supportSparseFormat: Boolean, serializer: SerializationStrategy<in T>? = null): ByteArray {
            val output = Buffer()
            // The distinct values in the order first seen; each block is stored as its value's index
            val palettes = (palette.record ?: listOfNotNull(palette.uniformElement)).distinct()
            val indexes = palettes.withIndex().associate { it.value to it.index }
            // Picks the first packed format whose mask holds the highest index, e.g. 5 distinct
            // values need indexes up to 4: PALETTE_3 (mask 7).
            val packedFormat = PaletteFormat.entries.first { it.bitsPerBlock in 1..16 && it.mask >= palettes.size - 1 }
            // More than 65536 distinct values fit no mask, so first above throws
            // NoSuchElementException before this choice is made.
            val format = if (supportSparseFormat) {
                when {
                    palette.isVoid() -> PaletteFormat.PALETTE_VOID
                    palette.isUniform() -> PaletteFormat.PALETTE_UNIFORM
                    else -> packedFormat
                }
            } else {
                // Without sparse support, a uniform palette is written as PALETTE_1 with every
                // word 0, size 1 and one entry.
                packedFormat
            }
            // The header byte is bits per block shifted left, with the low bit set when no
            // serializer is given. For example, PALETTE_4 with int entries gives 9, and
            // PALETTE_VOID gives 254 or 255, which deserialize reads back as 127.
            output.writeByte(((format.bitsPerBlock shl 1) or (if (serializer != null) 0 else 1)).toByte())
            if (format == PaletteFormat.PALETTE_VOID) return output.readByteArray()
            for (wordIndex in 0..<format.wordCount) {
                var word = 0
                for (i in 0..<format.blocksPerWord) {
                    val index = wordIndex * format.blocksPerWord + i
                    // Slots past the last block stay 0, and a uniform palette has no record, so
                    // every index it writes is 0.
                    if (index < SubChunk.VOLUME) word = word or ((palette.record?.let { indexes.getValue(it[index]) } ?: 0) shl (i * format.bitsPerBlock))
                }
                output.writeIntLe(word)
            }
            // A uniform palette has its one entry and no size
            if (format != PaletteFormat.PALETTE_UNIFORM) output.writeIntLe(palettes.size)
            if (serializer == null) {
                // With no serializer the header marks the entries as ints, so each entry is cast
                // to Int.
                palettes.forEach { output.writeIntLe(it as Int) }
            } else {
                palettes.forEach { NBT.Default.bedrock.encodeToSink(serializer, it, output) }
            }
            return output.readByteArray()
        }
        public fun serializeIntPalette(palette: Palette<Int>, supportSparseFormat: Boolean): ByteArray {
            // The header marks int entries, so deserializeIntPalette reads this back.
            return serialize(palette, supportSparseFormat)
        }
        public inline fun <T> serializeTagPalette(palette: Palette<Int>, supportSparseFormat: Boolean): ByteArray {
            // Entries are written through bedrock NBT with the Int serializer, so the header's low
            // bit is 0.
            return serialize(palette, supportSparseFormat, NBT.Default.bedrock.serializersModule.serializer<Int>())
        }
    }
}
