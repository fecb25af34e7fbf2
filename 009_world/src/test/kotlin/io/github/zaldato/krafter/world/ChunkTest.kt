/*
 * Pins the world storage formats down to the byte. The tests cover the key layout of per-chunk
 * records, the ChunkFormat record codecs, the 2D and 3D height and biome maps, bit-packed palettes
 * and the sub-chunk record versions built on them, the legacy flat block arrays, position index
 * math, the slime-chunk rule and xxhash64. Most checks write through one API and read the raw
 * bytes, or decode hand-built bytes, so a layout change fails here even if encode and decode still
 * agree with each other.
 */
package io.github.zaldato.krafter.world

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.StringTag
import io.github.zaldato.krafter.nbt.buildCompoundTag
import io.github.zaldato.krafter.nbt.compound
import io.github.zaldato.krafter.nbt.put
import io.github.zaldato.krafter.nbt.putCompoundTag
import io.github.zaldato.krafter.world.chunk.ChunkFormat
import io.github.zaldato.krafter.world.chunk.ChunkKey
import io.github.zaldato.krafter.world.chunk.ChunkVersion
import io.github.zaldato.krafter.world.chunk.Finalization
import io.github.zaldato.krafter.world.chunk.HardcodedSpawnType
import io.github.zaldato.krafter.world.chunk.Palette
import io.github.zaldato.krafter.world.chunk.blockentity.BlockEntity
import io.github.zaldato.krafter.world.chunk.blockentity.Chest
import io.github.zaldato.krafter.world.chunk.biome.Data2D
import io.github.zaldato.krafter.world.chunk.biome.Data2DLegacy
import io.github.zaldato.krafter.world.chunk.biome.Data3D
import io.github.zaldato.krafter.world.chunk.terrain.SubChunk
import io.github.zaldato.krafter.world.chunk.terrain.SubChunkLegacy
import io.github.zaldato.krafter.world.chunk.terrain.SubChunkPalette
import io.github.zaldato.krafter.world.chunk.terrain.TerrainLegacy
import io.github.zaldato.krafter.world.chunk.terrain.TerrainSubChunk
import io.github.zaldato.krafter.world.data.BlockPalette
import io.github.zaldato.krafter.world.pos.BlockPos
import io.github.zaldato.krafter.world.pos.BoundingBox
import io.github.zaldato.krafter.world.pos.Chunk2DPos
import io.github.zaldato.krafter.world.pos.ChunkBlockPos
import io.github.zaldato.krafter.world.pos.ChunkPos
import io.github.zaldato.krafter.world.pos.SubChunkBlockPos
import io.github.zaldato.krafter.world.util.xxhash64
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.io.Buffer
import kotlinx.io.readByteArray

class ChunkTest {
    /**
     * Each int is cut to its low byte, so 0xff becomes -1; source wraps the same bytes in a Buffer
     * for decoders that read a stream.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }
    private fun source(vararg values: Int) = Buffer().apply { write(bytes(*values)) }

    @Test
    fun chunkKeysAndRecordFormats() {
        // x and z are four-byte little-endian ints (1 gives 1, 0, 0, 0 and -1 gives four 0xff
        // bytes), the Overworld key adds no dimension bytes, and a one-byte record tag follows.
        assertContentEquals(bytes(1, 0, 0, 0, -1, -1, -1, -1, 0x2b), ChunkKey(1, -1, Dimension.Overworld).data3D)
        val subChunk = ChunkKey(ChunkPos(1, -1), Dimension.Nether).subChunk(-4)
        // The Nether adds the dimension int 1 before the tag, and a sub-chunk key appends its
        // signed index byte, here -4.
        assertContentEquals(bytes(1, 0, 0, 0, -1, -1, -1, -1, 1, 0, 0, 0, 0x2f, -4), subChunk)
        // The actor digest key is "digp" followed by x, z and dimension 2 for TheEnd, with no tag
        // byte.
        assertContentEquals("digp".encodeToByteArray() + bytes(1, 0, 0, 0, -1, -1, -1, -1, 2, 0, 0, 0), ChunkKey(1, -1, Dimension.TheEnd).actorDigest)
        assertTrue(ChunkKey.isChunkKey(subChunk) && ChunkKey.isChunkKey(ChunkKey(5, 6, Dimension.TheEnd).checksum))
        // A name key and a two-byte array are both rejected as chunk keys.
        assertFalse(ChunkKey.isChunkKey("BiomeData".encodeToByteArray()) || ChunkKey.isChunkKey(bytes(1, 2)))

        // Finalization is stored as a four-byte little-endian int, which is 2 for DONE.
        assertContentEquals(bytes(2, 0, 0, 0), ChunkFormat.serializeFinalization(Finalization.DONE))
        assertEquals(Finalization.NEEDS_POPULATION, ChunkFormat.deserializeFinalization(ChunkFormat.serializeFinalization(Finalization.NEEDS_POPULATION)))
        val border = listOf(Chunk2DPos(3, 10), Chunk2DPos(15, 0))
        assertEquals(border, ChunkFormat.deserializeBorderBlocks(ChunkFormat.serializeBorderBlocks(border)))
        // Count 1, then the tag 0x2f as a little-endian short, the sub-chunk index -4, and the
        // hash as a little-endian long, so 0x0102030405060708 appears as 8 down to 1.
        val checksum = bytes(1, 0, 0, 0, 0x2f, 0, -4, 8, 7, 6, 5, 4, 3, 2, 1)
        val checksums = mapOf((0x2f.toShort() to (-4).toByte()) to 0x0102030405060708L)
        assertEquals(checksums, ChunkFormat.deserializeChecksum(checksum))
        assertContentEquals(checksum, ChunkFormat.serializeChecksum(checksums))
        // An empty record decodes to an empty map rather than failing.
        assertEquals(emptyMap(), ChunkFormat.deserializeChecksum(ByteArray(0)))

        // Count 1, then the key 0x1205 as a little-endian int, which is the ChunkBlockPos index of
        // (1, 5, 2) checked below, then the value 7 as a short.
        assertEquals(mapOf(ChunkBlockPos(1, 5, 2) to 7.toShort()), ChunkFormat.deserializeBlockExtraData(source(1, 0, 0, 0, 5, 0x12, 0, 0, 7, 0)))
        // One count byte, then key and value byte pairs: (1, 3) and (2, 4).
        assertEquals(mapOf(1.toByte() to 3.toByte(), 2.toByte() to 4.toByte()), ChunkFormat.deserializeBiomeState(source(2, 1, 3, 2, 4)))
        // The count promises one pair, but a stray byte 9 follows it, and that is rejected.
        assertFailsWith<IllegalArgumentException> { ChunkFormat.deserializeBiomeState(source(1, 1, 3, 9)) }
        // Count 1, then min x, y, z and max x, y, z as little-endian ints (1, -2, 3 and 4, 5, 6),
        // then the type byte 2.
        val spawner = bytes(1, 0, 0, 0, 1, 0, 0, 0, -2, -1, -1, -1, 3, 0, 0, 0, 4, 0, 0, 0, 5, 0, 0, 0, 6, 0, 0, 0, 2)
        assertEquals(listOf(BoundingBox(BlockPos(1, -2, 3), BlockPos(4, 5, 6)) to HardcodedSpawnType.WITCH_HUT), ChunkFormat.deserializeHardCodedSpawner(spawner))
        // The encoded chest has a "type" discriminator and stores findable and isMovable under the
        // keys Findable and isMovable.
        val chest = NBT.encodeToTag(BlockEntity.serializer(), Chest(1, 64, -2, findable = true, isMovable = false)).compound
        assertEquals(setOf("type", "x", "y", "z", "Findable", "isMovable"), chest.keys)
        assertEquals(StringTag("Chest"), chest["type"])
        assertEquals(64, assertIs<Chest>(NBT.decodeFromTag(BlockEntity.serializer(), chest)).y)
    }

    @Test
    fun biomeAndHeightDataByColumnAndBlock() {
        // 768 bytes hold 256 two-byte heights (512 bytes), then 256 biome bytes.
        val data2D = Data2D(ByteArray(768))
        data2D.setHeightMap(3, 2, 300)
        data2D.setBiomeNumericId(3, 2, 200)
        // Column (3, 2) is index 2 * 16 + 3 = 35, so its height sits at bytes 70 and 71 as
        // little-endian 300 = 0x012C, and its biome at 512 + 35; 200 is stored as a signed byte
        // but reads back as 200, and (2, 3) stays untouched.
        assertEquals(listOf(300, 200, 0), listOf(data2D.getHeightMap(3, 2).toInt(), data2D.getBiomeNumericId(3, 2), data2D.getHeightMap(2, 3).toInt()))
        assertEquals(listOf(0x2c, 1), listOf(data2D.data[70].toInt(), data2D.data[71].toInt()))
        assertEquals(200.toByte(), data2D.data[512 + 35])

        // 512 height bytes, then four bytes per column: a biome byte and three color bytes, so
        // column (1, 0) covers bytes 516 to 519.
        val legacy = Data2DLegacy(ByteArray(1536))
        legacy.setHeightMap(15, 15, -64)
        legacy.setBiomeNumericId(1, 0, 7)
        legacy.setGrassColor(Chunk2DPos(1, 0), 0x123456)
        assertEquals(listOf(-64, 7, 0x123456), listOf(legacy.getHeightMap(15, 15).toInt(), legacy.getBiomeNumericId(1, 0), legacy.getGrassColor(Chunk2DPos(1, 0))))
        assertContentEquals(bytes(7, 0x12, 0x34, 0x56), legacy.data.copyOfRange(516, 520))

        // The legacy terrain record exposes a 2D view whose setters and getters work on the same
        // array.
        val terrain = TerrainLegacy(ByteArray(83200)).data2D
        terrain.setHeightMap(2, 1, 100)
        terrain.setBiomeNumericId(2, 1, 4)
        terrain.setGrassColor(Chunk2DPos(2, 1), 0xabcdef)
        assertEquals(listOf(100, 4, 0xabcdef), listOf(terrain.getHeightMap(2, 1).toInt(), terrain.getBiomeNumericId(2, 1), terrain.getGrassColor(Chunk2DPos(2, 1))))

        // Column (1, 2) stands 70 high: sub-chunk 4, y 6 inside it
        val heights = ByteArray(512).also { it[66] = 70 }
        // One block of the fifth sub-chunk gets biome 9; all the others hold 1.
        val packed = Palette(List(4096) { 1 }).apply { set(1, 6, 2, 9) }
        val data = Buffer().apply {
            write(heights)
            // 25 biome palettes follow the heights; only index 4 is the packed one, and the rest
            // each hold the single value 1.
            repeat(25) { write(Palette.serializeIntPalette(if (it == 4) packed else Palette(1), true)) }
        }
        val data3D = Data3D(data.readByteArray())
        // A column's 2D biome is read at its height, so (1, 2) finds 9 at sub-chunk 4, y 6, while
        // (2, 1), whose height byte is still 0, finds 1.
        assertEquals(listOf(70, 9, 1), listOf(data3D.getHeightMap(1, 2).toInt(), data3D.getBiomeNumericId(1, 2), data3D.getBiomeNumericId(2, 1)))
        // y 200 lies in sub-chunk 12 at y 8, a single-value palette, yet the block above keeps 1,
        // so the write affects one block only.
        data3D.setBiomeNumericId(ChunkBlockPos(0, 200, 0), 5)
        assertEquals(5, data3D.getBiomeNumericId(ChunkBlockPos(0, 200, 0)))
        assertEquals(1, data3D.getBiomeNumericId(ChunkBlockPos(0, 201, 0)))
    }

    @Test
    fun palettesAndSubChunksRoundTrip() {
        // Values 0, 1 and 2 need 2 bits, and the header byte holds the bit width shifted left by
        // one, with the low bit set because the second argument is true: 0x05.
        val twoBits = Palette.serializeIntPalette(Palette(List(4096) { it % 3 }), true)
        // Sixteen 2-bit values fill each little-endian 32-bit word from the low bits up: the first
        // four values 0, 1, 2, 0 give 0b00100100 = 0x24.
        assertContentEquals(bytes(0x05, 0x24, 0x49, 0x92, 0x24), twoBits.copyOf(5))
        // 4096 / 16 = 256 words of 4 bytes follow the header, then the entry count 3 and the
        // values 0, 1 and 2 as little-endian ints.
        assertContentEquals(bytes(3, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0), twoBits.copyOfRange(1 + 256 * 4, twoBits.size))
        // The entry counts map to bit widths: 64 entries still take 6 bits, 256 take 8, and 4096
        // take 16.
        for ((count, bits) in listOf(2 to 1, 4 to 2, 8 to 3, 16 to 4, 32 to 5, 64 to 6, 256 to 8, 4096 to 16)) {
            // 7 is odd and each count is a power of two, so (it * 7 + 3) % count hits every
            // residue, and each palette holds exactly count entries.
            val record = List(4096) { (it * 7 + 3) % count }
            val bytes = Palette.serializeIntPalette(Palette(record), false)
            assertEquals(bits, (bytes[0].toInt() and 0xff) shr 1)
            val read = Palette.deserializeIntPalette(Buffer().apply { write(bytes) })
            // Rebuilds the position from the list index as x = it shr 8, z = (it shr 4) and 15, y
            // = it and 15, the same order toInt packs.
            assertEquals(record, List(4096) { read[SubChunkBlockPos(it shr 8, it and 15, (it shr 4) and 15)] })
        }
        // A single value takes width 0: the header byte 1, then the value 7 as an int, with no
        // words.
        assertContentEquals(bytes(1, 7, 0, 0, 0), Palette.serializeIntPalette(Palette(7), true))
        assertEquals(7, Palette.deserializeIntPalette(source(1, 7, 0, 0, 0))[15, 15, 15])
        // An empty palette is the lone byte 0xff, and it decodes as void.
        assertContentEquals(bytes(0xff), Palette.serializeIntPalette(Palette(), true))
        assertTrue(Palette.deserializeIntPalette(source(0xff)).isVoid())

        val stone = BlockPalette("minecraft:stone", 0, 1)
        val air = BlockPalette("minecraft:air", 0, 1)
        val blocks = Palette(List(4096) { if (it < 100) stone else air })
        val subChunk = SubChunkPalette(arrayListOf(blocks, Palette(air)), -2)
        val stored = subChunk.serialize()
        // The record begins with version 9, the layer count 2 and the sub-chunk index -2.
        assertEquals(listOf(9, 2, -2), stored.take(3).map { it.toInt() })
        val read = assertIs<SubChunkPalette>(SubChunk.deserialize(stored))
        // (0, 5, 0) packs to index 5, which is below 100 and so stone; (0, 5, 7) packs to 7 * 16 +
        // 5 = 117, which is air.
        assertEquals("minecraft:stone", read.getBlockPalette(SubChunkBlockPos(0, 5, 0), 0).name)
        assertEquals("minecraft:air", read.getBlockPalette(SubChunkBlockPos(0, 5, 7), 0).name)
        // Writing the decoded sub-chunk again gives the same bytes.
        assertContentEquals(stored, read.serialize())
        val tagPalette = Palette.deserializeTagPalette<BlockPalette>(Buffer().apply { write(Palette.serialize(blocks, true, BlockPalette.serializer())) })
        assertEquals("minecraft:stone", tagPalette[0, 0, 0].name)
        // A version 1 record has no layer count and holds one layer, while version 8 gives the
        // count 1 explicitly; both must decode to the same single stone layer.
        for (version in listOf(1, 8)) {
            val layer = Palette.serialize(Palette(stone), true, BlockPalette.serializer())
            val data = if (version == 1) byteArrayOf(1) + layer else byteArrayOf(8, 1) + layer
            val palette = assertIs<SubChunkPalette>(SubChunk.deserialize(data))
            assertEquals(listOf(1, "minecraft:stone"), listOf(palette.layerCount, palette.getBlockPalette(SubChunkBlockPos(1, 2, 3), 0).name))
        }
        val gameForms = listOf(
            buildCompoundTag { put("name", "minecraft:stone"); putCompoundTag("states") { put("stone_type", "granite") }; put("version", 18090528) },
            buildCompoundTag { put("name", "minecraft:wool"); put("val", 14.toShort()) },
        )
        // Entries alternate by index, so y 0 gets the granite form and y 1 the wool form.
        val gameRecord = byteArrayOf(8, 1) + Palette.serialize(Palette(List(4096) { gameForms[it % 2] }), true, CompoundTag.serializer())
        val gameLayer = assertIs<SubChunkPalette>(SubChunk.deserialize(gameRecord))
        val granite = gameLayer.getBlockPalette(SubChunkBlockPos(0, 0, 0), 0)
        val wool = gameLayer.getBlockPalette(SubChunkBlockPos(0, 1, 0), 0)
        // Fields missing from a stored tag read as null: granite has no val, and wool has no
        // states or version.
        assertEquals(listOf("minecraft:stone", StringTag("granite"), 18090528, null), listOf(granite.name, granite.states!!["stone_type"], granite.version, granite.data))
        assertEquals(listOf("minecraft:wool", 14.toShort(), null, null), listOf(wool.name, wool.data, wool.version, wool.states))

        // A first byte of 0 selects the legacy form, followed by 10240 zeroed bytes.
        val legacy = assertIs<SubChunkLegacy>(SubChunk.deserialize(ByteArray(1 + 10240)))
        var pos = ChunkBlockPos(15, 5, 2)
        legacy.setBlockNumericId(ChunkBlockPos(1, 0, 0), 7)
        // Block (1, 0, 0) maps to byte 256 of the id array, so x steps by 256.
        assertEquals(7, legacy.data[256].toInt())
        // Id 200 doesn't fit in a signed byte but still reads back as 200.
        legacy.setBlockNumericId(pos, 200); legacy.setBlockData(pos, 9); legacy.setSkyLight(pos, 15); legacy.setBlockLight(pos, 4)
        assertEquals(listOf(200, 9, 15, 4), listOf(legacy.getBlockNumericId(pos), legacy.getBlockData(pos).toInt(), legacy.getSkyLight(pos).toInt(), legacy.getBlockLight(pos).toInt()))
        // Writing the block data at (15, 5, 2) leaves the block just below it at 0.
        assertEquals(0, legacy.getBlockData(ChunkBlockPos(15, 4, 2)).toInt())
        pos = ChunkBlockPos(8, 5, 2)
        val terrain = TerrainLegacy(ByteArray(83200))
        terrain.setBlockNumericId(pos, 3); terrain.setBlockData(pos, 1); terrain.setSkyLight(pos, 2); terrain.setBlockLight(pos, 14)
        assertEquals(listOf(3, 1, 2, 14), listOf(terrain.getBlockNumericId(pos), terrain.getBlockData(pos).toInt(), terrain.getSkyLight(pos).toInt(), terrain.getBlockLight(pos).toInt()))
        // Legacy terrain ids run with x stepping by 2048, z by 128 and y by 1, so (8, 5, 2) lands
        // at 8 * 2048 + 2 * 128 + 5.
        assertEquals(3, terrain.rawData[8 * 2048 + 2 * 128 + 5].toInt())

        val storage = MemoryLevelStorage()
        val key = ChunkKey(0, 0, Dimension.Overworld)
        // Sub-chunks are stored only at indices -4 and 3, one palette record and one legacy
        // record.
        storage[key.subChunk(-4)] = stored
        storage[key.subChunk(3)] = ByteArray(1 + 10240)
        val chunk = TerrainSubChunk.deserialize(storage, key, ChunkVersion.entries.last())!!
        // The stored sub-chunks come back in ascending index order, each decoded to the type its
        // version byte selects.
        assertEquals(listOf(SubChunkPalette::class, SubChunkLegacy::class), chunk.subChunks.map { it::class })
    }

    @Test
    fun positionsSlimeChunksAndHashes() {
        // (1 + 4) / 2 = 2 and (0 + 10) / 2 = 5, and -3 and 0 give -1, not -2.
        assertEquals(BlockPos(2, -1, 5), BoundingBox(BlockPos(1, -3, 0), BlockPos(4, 0, 10)).center())
        // The index packs x shl 12, z shl 8 and y: 0x1000 + 0x200 + 5.
        assertEquals(0x1205, ChunkBlockPos(1, 5, 2).toIndex())
        assertEquals(ChunkBlockPos(1, 5, 2), ChunkBlockPos.fromIndex(0x1205))
        // y 37 = 2 * 16 + 5, so the block is in sub-chunk 2 at y 5, with x and z unchanged.
        assertEquals(2 to SubChunkBlockPos(3, 5, 4), ChunkBlockPos(3, 37, 4).findSubChunkPos())
        // A column index is z * 16 + x, here 2 * 16 + 3.
        assertEquals(35, Chunk2DPos(3, 2).toIndex())
        assertEquals(0x3 shl 8 or (4 shl 4) or 5, SubChunkBlockPos(3, 5, 4).toInt())

        // seed 5489 (x 0, z 5489): MT19937's first output is 3499211612, not divisible by 10
        assertFalse(ChunkPos(0, 5489).isSlimeChunk())
        // Scans x from -3 to 3 and, within each x, z from -3 to 3, so the expected list is ordered
        // by x, then by z.
        val slime = (-3..3).flatMap { x -> (-3..3).map { z -> ChunkPos(x, z) } }.filter { it.isSlimeChunk() }
        assertEquals(listOf(ChunkPos(-3, -2), ChunkPos(-3, -1), ChunkPos(-1, 0), ChunkPos(0, -2), ChunkPos(1, -2), ChunkPos(3, 0), ChunkPos(3, 1)), slime)

        // Fixed expected digests for empty input and for "a" pin the hash output exactly, not just
        // its stability.
        assertEquals(0xEF46DB3751D8E999uL.toLong(), ByteArray(0).xxhash64())
        assertEquals(0xD24EC4F1A98C6E5BuL.toLong(), "a".encodeToByteArray().xxhash64())
    }
}
