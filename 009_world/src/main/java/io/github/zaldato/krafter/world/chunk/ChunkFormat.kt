/*
 * Converts the byte layouts of chunk side records to and from Kotlin values with kotlinx.io,
 * writing multi-byte numbers little-endian. Each reader takes a count first and then that many
 * fixed-size entries. The input is either a caller's Source or a Buffer filled from a byte array.
 * For finalization and checksums, the writer produces exactly the layout its reader parses.
 */
package io.github.zaldato.krafter.world.chunk

import io.github.zaldato.krafter.world.pos.BlockPos
import io.github.zaldato.krafter.world.pos.BoundingBox
import io.github.zaldato.krafter.world.pos.Chunk2DPos
import io.github.zaldato.krafter.world.pos.ChunkBlockPos

import kotlin.Pair

import kotlinx.io.Buffer
import kotlinx.io.Source
import kotlinx.io.readByteArray
import kotlinx.io.readIntLe
import kotlinx.io.readLongLe
import kotlinx.io.readShortLe
import kotlinx.io.writeIntLe
import kotlinx.io.writeLongLe
import kotlinx.io.writeShortLe

object ChunkFormat {
    fun deserializeBlockExtraData(source: Source): Map<ChunkBlockPos, Short> {
        return buildMap<ChunkBlockPos, Short> {
            // Count and entries are little-endian, like the other records in this file.
            val len = source.readIntLe()

            var i = 0
            // A negative count reads nothing. A repeated index keeps the last state read.
            while (i < len) {
                val pos = ChunkBlockPos.fromIndex(source.readIntLe())
                val state = source.readShortLe()
                put(pos, state)
                i++
            }
        }
    }

    fun deserializeBiomeState(source: Source): Map<Byte, Byte> {
        return buildMap<Byte, Byte> {
            // The count is one signed byte, so 0x80 or above is negative and no entries are read.
            val len = source.readByte()

            var i = 0
            while (i < len) {
                val biomeId = source.readByte()
                val snowLevel = source.readByte()
                put(biomeId, snowLevel)
                i++
            }
            // Leftover bytes raise IllegalArgumentException, so the record must be exactly 1 +
            // 2·count bytes long.
            require(source.exhausted())
        }
    }

    fun deserializeFinalization(finalizationData: ByteArray): Finalization {
        require(finalizationData.size == 4)
        // Only byte 0 is used, as an enum ordinal. An ordinal past the last entry throws.
        return Finalization.entries[finalizationData[0].toInt()]
    }

    fun serializeFinalization(finalization: Finalization): ByteArray {
        return ByteArray(4).apply {
            // Bytes 1–3 stay zero, giving the 4-byte length that deserializeFinalization requires.
            this[0] = finalization.ordinal.toByte()
        }
    }

    fun deserializeHardCodedSpawner(rawData: ByteArray): ArrayList<Pair<BoundingBox, HardcodedSpawnType>> {
        val source = Buffer().apply {
            write(rawData)
        }

        val size = source.readIntLe()
        // Each area takes six 4-byte coordinates and one type byte.
        val areas = ArrayList<Pair<BoundingBox, HardcodedSpawnType>>(minOf(size, (source.size / 25).toInt()))
        for (i in 0..<size) {
            val min = BlockPos(source.readIntLe(), source.readIntLe(), source.readIntLe())
            val max = BlockPos(source.readIntLe(), source.readIntLe(), source.readIntLe())
            val type = HardcodedSpawnType.entries[source.readByte().toInt()]
            areas.add(BoundingBox(min, max) to type)
        }
        return areas
    }

    fun deserializeBorderBlocks(bytes: ByteArray): List<Chunk2DPos> {
        val size = bytes[0]
        val borderBlocks = MutableList(size.toInt()) {
            val pos: Int = bytes[it + 1].toInt()
            // Each byte packs x in the high nibble and z in the low one, and the masks also drop
            // sign extension. For example, 0x3A gives z = 10 and x = 3, passed to Chunk2DPos in
            // (z, x) order.
            val z: Int = pos and 0xF
            val x: Int = (pos and 0xF0) ushr 4
            Chunk2DPos(z, x)
        }
        return borderBlocks
    }

    fun serializeBorderBlocks(borderBlocks: List<Chunk2DPos>): ByteArray {
        val result = ByteArray(borderBlocks.size + 1)
        result[0] = borderBlocks.size.toByte()
        for ((i, pos) in borderBlocks.withIndex()) {
            result[i + 1] = pos.toIndex().toByte()
        }
        return result
    }

    fun deserializeChecksum(raw: ByteArray): HashMap<Pair<Short, Byte>, Long> {
        val checksums = hashMapOf<Pair<Short, Byte>, Long>()
        // An empty array means no checksums. serializeChecksum never produces one, because an
        // empty map still writes a 4-byte zero count.
        if (raw.isEmpty()) {
            return checksums
        }
        val data = Buffer().apply {
            write(raw)
        }
        val size = data.readIntLe()
        // Each record takes 11 bytes: a short key type, a byte subchunk index and a long hash.
        for (i in 0..<size) {
            val chunkKeyType = data.readShortLe()
            val subChunkIndex = data.readByte()
            val hash = data.readLongLe()
            checksums[chunkKeyType to subChunkIndex] = hash
        }
        return checksums
    }

    fun serializeChecksum(checksums: Map<Pair<Short, Byte>, Long>): ByteArray {
        val output = Buffer()
        output.writeIntLe(checksums.size)
        for (checksum in checksums.entries) {
            val (chunkKeyType, subChunkIndex) = checksum.key
            output.writeShortLe(chunkKeyType)
            output.writeByte(subChunkIndex)
            output.writeLongLe(checksum.value)
        }
        return output.readByteArray()
    }

    fun deserializeActorDigest(raw: ByteArray) { }
}
