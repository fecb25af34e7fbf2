/*
 * Exercises the world layer two ways: level.dat files and world folders in a temporary directory,
 * and LevelStorage loaders, savers and stats on a fresh MemoryLevelStorage in each test. Records
 * are written under fixed keys and read back through the typed loaders. Keys that sort just past a
 * prefix are planted to show that prefix loaders read only their own records.
 */
package io.github.zaldato.krafter.world

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.buildCompoundTag
import io.github.zaldato.krafter.nbt.int
import io.github.zaldato.krafter.nbt.put
import io.github.zaldato.krafter.nbt.string
import io.github.zaldato.krafter.world.chunk.ChunkKey
import io.github.zaldato.krafter.world.data.*
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeBytes
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.io.Buffer
import kotlinx.io.files.Path
import kotlinx.io.readByteArray
import kotlinx.serialization.encodeToByteArray

class WorldTest {
    /**
     * A new temporary folder for each test-class instance. With JUnit's default of one instance
     * per test, world folders made by one test don't show up in another test's loadWorlds.
     */
    private val dir = Files.createTempDirectory("worlds")

    /**
     * The tests read back four fields: LevelName as name, GameType 1, LastPlayed 1700000000
     * seconds and prid "p".
     */
    private fun levelTag(name: String) = buildCompoundTag {
        put("LevelName", name); put("GameType", 1); put("LastPlayed", 1700000000L); put("prid", "p")
    }

    @Test
    fun levelDatRoundTripsBesideItsLevelName() {
        val file = dir.resolve("w").createDirectories().resolve("level.dat")
        LevelData.save(10, levelTag("Mine"), Path(file.toString()))
        // With its default options, save also writes levelname.txt next to level.dat, holding
        // exactly the LevelName value.
        assertEquals("Mine", dir.resolve("w/levelname.txt").readText())
        val data = LevelData.load(Path(file.toString()))
        assertEquals(10, data.version)
        assertEquals(levelTag("Mine"), data.tag)
        assertEquals(listOf("Mine", 1, "p", 1700000000L), listOf(data.name, data.gameType, data.prid, data.lastPlayedTime))
    }

    @Test
    fun worldListLeavesLegacyWorldsOutOnlyWhenAsked() {
        // The two worlds differ only in the version saved. With ignoreLegacyWorld at its default,
        // only version 10 is listed, so version 2 counts as legacy here.
        for ((folder, version) in listOf("new" to 10, "old" to 2)) {
            val file = dir.resolve(folder).createDirectories().resolve("level.dat")
            // No levelname.txt is written. Each tag's LevelName equals its folder name, so the
            // names asserted below fit either source.
            LevelData.save(version, levelTag(folder), Path(file.toString()), withLevelName = false)
            // A 100-byte file in db. The expected size below is level.dat's size plus these 100
            // bytes.
            dir.resolve("$folder/db").createDirectories().resolve("000001.ldb").writeBytes(ByteArray(100))
        }
        dir.resolve("no world").createDirectories()
        val worlds = WorldInfo.loadWorlds(Path(dir.toString()))
        assertEquals(listOf("new"), worlds.map { it.name })
        val level = dir.resolve("new/level.dat")
        assertEquals(Files.size(level) + 100, worlds[0].size)
        assertEquals(1700000000L, worlds[0].time)
        // Sorted, because the test doesn't fix the order in which loadWorlds returns worlds.
        assertEquals(listOf("new", "old"), WorldInfo.loadWorlds(Path(dir.toString()), ignoreLegacyWorld = false).map { it.name }.sorted())
    }

    @Test
    fun genericRecordsAndPrefixLoadersStopAtThePrefixEnd() {
        val storage = MemoryLevelStorage()
        storage.saveTag("tag", levelTag("a"))
        assertEquals(levelTag("a"), storage.loadTag("tag"))
        storage.saveSerializable("entry", BiomeDataEntry(3, 0.5f))
        assertEquals(BiomeDataEntry(3, 0.5f), storage.loadSerializable<BiomeDataEntry>("entry"))
        // A key that was never saved loads as null rather than throwing.
        assertNull(storage.loadSerializable<BiomeDataEntry>("none"))

        storage.saveSerializable("p_a", Objective("c", "d", "a"))
        storage.saveSerializable("p_b", Objective("c", "d", "b"))
        // '`' is 0x60, one above '_' at 0x5F, so in unsigned byte order this record comes directly
        // after every p_ key. A loader that kept reading past the last p_ key would meet it first.
        storage["p`"] = byteArrayOf(-1) // sorts right after the prefix: never read
        // Keys come back with the prefix cut off: p_a gives a.
        assertEquals(setOf("a", "b"), storage.loadPrefix("p_").keys.map { it.decodeToString() }.toSet())
        assertEquals(mapOf("a" to Objective("c", "d", "a"), "b" to Objective("c", "d", "b")), storage.loadPrefixSerializable<String, Objective>("p_") { it.decodeToString() })
        // The same records read as NBT: an Objective's third argument shows up under the name
        // field.
        assertEquals("b", storage.loadPrefixTag("p_") { it.decodeToString() }.getValue("b")["name"]!!.string)
    }

    @Test
    fun typedLoadersReadWhatWasSaved() {
        val storage = MemoryLevelStorage()
        // saveBiomeData, loadBiomeData and removeBiomeData share one record, so after the removal
        // the load gives null.
        storage.saveBiomeData(BiomeData(listOf(BiomeDataEntry(1, 0.5f, 0.25f))))
        assertEquals(BiomeData(listOf(BiomeDataEntry(1, 0.5f, 0.25f))), storage.loadBiomeData())
        storage.removeBiomeData()
        assertNull(storage.loadBiomeData())

        val limbo = listOf(LimboEntity(1, 2, listOf(EntityTag(3))))
        // The explicit type argument encodes the value as SavedData<DimensionData>, through the
        // base type rather than the concrete subclass.
        storage.saveSerializable<SavedData<DimensionData>>("Overworld", SavedData(OverworldDimensionData(limbo)))
        val fight = EndDragonFight(5L, true, null, null, 1, false, listOf(1, 2, 3), null)
        storage.saveSerializable<SavedData<DimensionData>>("TheEnd", SavedData(TheEndDimensionData(emptyList(), fight)))
        // Saved under "Overworld" and found by Dimension.Overworld. The second LimboEntity
        // argument reads back as chunkZ.
        assertEquals(2, assertIs<OverworldDimensionData>(storage.loadDimension(Dimension.Overworld)).limboEntities[0].chunkZ)
        assertEquals(fight, assertIs<TheEndDimensionData>(storage.loadDimension(Dimension.TheEnd)).dragonFight)
        assertNull(storage.loadDimension(Dimension.Nether))

        storage.saveSerializable("DynamicProperties", mapOf("pack" to buildCompoundTag { put("x", 1) }))
        assertEquals(1, storage.loadDynamicProperties()!!.getValue("pack")["x"]!!.int)

        storage.saveSerializable("EDU_CurrentCodingURL_s", EduCodeConnection("ws://x"))
        // 'M' is one above 'L', so this key sorts right after every EDU_CurrentCodingURL_ key and
        // must not appear in the result.
        storage["EDU_CurrentCodingURM"] = byteArrayOf(-1)
        assertEquals(mapOf("s" to EduCodeConnection("ws://x")), storage.loadEduCodeConnections())

        val decoration = Decoration(MapDecoration(1, 2, 3, 4), MapItemTrackedActor(0, 9L, 1, 2, 3))
        // The number after map_ becomes a Long key, minus sign included: map_-4 gives -4.
        storage.saveSerializable("map_-4", MapData(ByteArray(4) { it.toByte() }, mutableListOf(decoration), 0, true, 128, -4, null, -1, 0, false, null, 128, 5, 6))
        assertEquals(decoration, storage.loadMaps().getValue(-4).decorations[0])
        storage["map`"] = byteArrayOf(-1)
        assertEquals(setOf(-4L), storage.loadMaps().keys)

        storage.saveSerializable("mobevents", MobEvents(true, false, null, true))
        assertEquals(MobEvents(true, false, null, true), storage.loadMobEvents())

        // The local player has its own fixed key. Remote players share the player_ prefix, which
        // is stripped from their map keys, so player_server_1 gives server_1.
        storage.saveTag("~local_player", levelTag("me"))
        storage.saveTag("player_server_1", levelTag("other"))
        storage["player`"] = byteArrayOf(-1)
        assertEquals(levelTag("me"), storage.loadLocalPlayer())
        assertEquals(mapOf("server_1" to levelTag("other")), storage.loadRemotePlayers())

        val portal = PortalRecord(1, false, 2, 3, 4, true, false)
        storage.saveSerializable("portals", SavedData(Portals(listOf(portal))))
        assertEquals(Portals(listOf(portal)), storage.loadPortals())

        storage.saveSerializable("PositionTrackDB-LastId", PositionTrackDB("0x1", 1))
        assertEquals("0x1", storage.loadPositionTrackDB()!!.id)
        storage.removePositionTrackDB()
        assertNull(storage.loadPositionTrackDB())

        storage.saveSerializable("schedulerWT", SchedulerWanderingTrader(2, false, 100L))
        assertEquals(SchedulerWanderingTrader(2, false, 100L), storage.loadSchedulerWanderingTrader())
        storage.removeSchedulerWanderingTrader()
        assertNull(storage.loadSchedulerWanderingTrader())

        val scoreboard = ScoreBoard(listOf(Objective("dummy", "Kills", "kills")), listOf(DisplayObjectives("sidebar", "kills", 1)))
        storage.saveSerializable("scoreboard", scoreboard)
        assertEquals(scoreboard, storage.loadScoreboard())
        storage.removeScoreboard()
        assertNull(storage.loadScoreboard())

        storage.saveSerializable("structuretemplate_house", Structure(listOf(1, 2, 3)))
        storage["structuretemplate`"] = byteArrayOf(-1)
        assertEquals(listOf(1, 2, 3), storage.loadStructures().getValue("house").size)

        val area = TickingArea(0, false, 1, 2, -1, -2, "spawn", preload = true)
        storage.saveSerializable("tickingarea_a1", area)
        storage["tickingarea`"] = byteArrayOf(-1)
        assertEquals(mapOf("a1" to area), storage.loadTickingAreas())
    }

    @Test
    fun statsSortsEveryKey() {
        val storage = MemoryLevelStorage()
        // One raw record for each key form that stats sorts. Values are a single zero byte, and
        // only the keys are asserted.
        for (key in listOf("actorprefix\u0001\u0002", "EDU_CurrentCodingURL_e", "map_7", "player_p", "structuretemplate_s",
            "tickingarea_t", "VILLAGE_v1_INFO", "VILLAGE_v1_POI", "volumeinstancedata_i", "BiomeData", "~local_player", "digpabcdefgh", "junk")) {
            storage[key] = byteArrayOf(0)
        }
        // Two chunk records at x 1, z 2, but in different dimensions. They count as two chunks.
        storage[ChunkKey(1, 2, Dimension.Nether).data3D] = byteArrayOf(0)
        storage[ChunkKey(1, 2, Dimension.Overworld).subChunk(-4)] = byteArrayOf(0)
        val stats = storage.stats()
        // The bytes after actorprefix are kept raw: 1, 2.
        assertContentEquals(byteArrayOf(1, 2), stats.actors.single())
        // VILLAGE_v1_INFO and VILLAGE_v1_POI are two records of one village, listed once as v1.
        // map_7 parses to 7L.
        assertEquals(
            listOf(listOf("e"), listOf(7L), listOf("p"), listOf("s"), listOf("t"), listOf("v1"), listOf("i"), 2),
            listOf(stats.eduCodeConnections, stats.maps, stats.players, stats.structures, stats.tickingAreas, stats.villages, stats.volumeInstances, stats.chunkCount)
        )
        // Fixed-name keys land in keys rather than in a per-id list.
        assertEquals(setOf("BiomeData", "~local_player", "digpabcdefgh"), stats.keys.toSet())
        assertEquals(listOf("junk"), stats.unknownKeys.map { it.decodeToString() })
    }

    @Test
    fun metaDataDictionaryRoundTripsAndChecksItsHashes() {
        val storage = MemoryLevelStorage()
        val metaData = LevelMetaData("1.21", "Overworld", 42L, 1, null, DimensionHeightRange(-64, 320), "1.20", DimensionHeightRange(-64, 320), 1, 0)
        val bytes = LevelMetaData.serialize(listOf(metaData, metaData.copy(dimensionName = "Nether")))
        storage["LevelChunkMetaDataDictionary"] = bytes
        assertEquals(listOf("Overworld", "Nether"), storage.loadLevelChunkMetaDataDictionary()!!.map { it.dimensionName })
        // a changed byte in the first entry's NBT: the last letter of "Overworld"
        val at = bytes.toList().windowed(9).indexOf("Overworld".encodeToByteArray().toList()) + 8
        // copyOf leaves bytes as serialized. it[at]++ turns the d into e, so the NBT stays
        // readable but no longer matches its hash.
        val changed = bytes.copyOf().also { it[at]++ }
        assertFailsWith<BadHashException> { LevelMetaData.deserialize(changed) }
        assertEquals(2, LevelMetaData.deserialize(changed, skipHashCheck = true).size)
    }
}
